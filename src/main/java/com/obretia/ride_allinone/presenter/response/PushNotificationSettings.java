/*
 * Holds twelve on/off push notification preferences, each a public boolean filled by Gson from
 * keys such as "likes" and "friend_learned_trick". The object is parceled as twelve byte writes in
 * declaration order, and the Parcel constructor reads them back in that same order;
 * ProfileResponse carries an instance of it.
 */
package com.obretia.ride_allinone.presenter.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushNotificationSettings implements Parcelable {
    /**
     * The fields are public and primitive, so a key missing from the JSON leaves that preference
     * false.
     */
    @SerializedName("likes")
    @Expose
    public boolean likes;
    @SerializedName("following")
    @Expose
    public boolean following;
    @SerializedName("comments")
    @Expose
    public boolean comments;
    @SerializedName("comment_replies")
    @Expose
    public boolean commentReplies;
    @SerializedName("trick_question_like")
    @Expose
    public boolean trickQuestionLike;
    @SerializedName("trick_answer_like")
    @Expose
    public boolean trickAnswerLike;
    @SerializedName("answer_for_liked_question")
    @Expose
    public boolean answerForLikedQuestion;
    @SerializedName("new_question")
    @Expose
    public boolean newQuestion;
    @SerializedName("mentions")
    @Expose
    public boolean mentions;
    @SerializedName("explore")
    @Expose
    public boolean explore;
    @SerializedName("friend_registration")
    @Expose
    public boolean friendRegistration;
    @SerializedName("friend_learned_trick")
    @Expose
    public boolean friendLearnedTrick;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written with writeByte as 1 or 0, one call per field, in declaration order.
        dest.writeByte(this.likes ? (byte) 1 : (byte) 0);
        dest.writeByte(this.following ? (byte) 1 : (byte) 0);
        dest.writeByte(this.comments ? (byte) 1 : (byte) 0);
        dest.writeByte(this.commentReplies ? (byte) 1 : (byte) 0);
        dest.writeByte(this.trickQuestionLike ? (byte) 1 : (byte) 0);
        dest.writeByte(this.trickAnswerLike ? (byte) 1 : (byte) 0);
        dest.writeByte(this.answerForLikedQuestion ? (byte) 1 : (byte) 0);
        dest.writeByte(this.newQuestion ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mentions ? (byte) 1 : (byte) 0);
        dest.writeByte(this.explore ? (byte) 1 : (byte) 0);
        dest.writeByte(this.friendRegistration ? (byte) 1 : (byte) 0);
        // friendLearnedTrick is the last write; a new flag should be appended here and read at the
        // matching position at the end of the Parcel constructor.
        dest.writeByte(this.friendLearnedTrick ? (byte) 1 : (byte) 0);
    }

    public PushNotificationSettings() {
    }

    protected PushNotificationSettings(Parcel in) {
        // Any non-zero byte counts as true; the reads mirror the writes one for one, so removing
        // or reordering a single line shifts every later flag onto the wrong field without any
        // error.
        this.likes = in.readByte() != 0;
        this.following = in.readByte() != 0;
        this.comments = in.readByte() != 0;
        this.commentReplies = in.readByte() != 0;
        this.trickQuestionLike = in.readByte() != 0;
        this.trickAnswerLike = in.readByte() != 0;
        this.answerForLikedQuestion = in.readByte() != 0;
        this.newQuestion = in.readByte() != 0;
        this.mentions = in.readByte() != 0;
        this.explore = in.readByte() != 0;
        this.friendRegistration = in.readByte() != 0;
        // After this read the parcel position sits just past this object's data, which lets a
        // containing class such as ProfileResponse continue with its own next field.
        this.friendLearnedTrick = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PushNotificationSettings> CREATOR = new Parcelable.Creator<PushNotificationSettings>() {
        @Override
        public PushNotificationSettings createFromParcel(Parcel source) {
            return new PushNotificationSettings(source);
        }

        @Override
        public PushNotificationSettings[] newArray(int size) {
            return new PushNotificationSettings[size];
        }
    };
}
