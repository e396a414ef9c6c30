/*
 * Extends Comment with the id of the trick it belongs to, appending that id after Comment's own
 * Parcel data. Instances come from an existing Comment plus a trick id, from explicit values, or
 * from JSON, where parsing failures yield null instead of an exception.
 */
package com.obretia.ride_allinone.model;

import android.os.Parcel;

import org.json.JSONException;

/**
 * A question is a comment made on a trick.
 */

public class Question extends Comment {

    public final long trickId;

    public Question(Comment comment, long trickId) {
       super (
            comment.id,
            comment.user,
            comment.comment,
            comment.submitDate,
            comment.isRemoved(),
            comment.getReplyCount(),
            comment.getLikeCount(),
            comment.isUserLiked()
       );
       this.trickId = trickId;
    }

    /**
     * Note the argument order: trickId sits between numReplies and numLikes, unlike in the
     * superclass constructor.
     */
    public Question(long id, User user, String message, String timestamp, boolean isRemoved, int numReplies, long trickId, int numLikes, boolean liked) {
        super (id, user, message, timestamp, isRemoved, numReplies, numLikes, liked);
        this.trickId = trickId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.trickId);
    }

    private Question(Parcel in) {
        super(in);
        // super(in) consumes Comment's fields first, so trickId is the next value, matching its
        // last place in writeToParcel.
        this.trickId = in.readLong();
    }

    public static Question fromJson(JsonObjectWrapper comment) {
        try {
            // The nested user object is read with a throwing getter, so its absence ends in the
            // null return below.
            User user = new User(comment.getJSONObject("user"));
            // id, comment and is_removed use throwing getters, while reply count, trick id, like
            // count and liked flag use opt getters; submit_date is stored as Double.toString text,
            // so 1500000000.0 becomes "1.5E9".
            return new Question(
                    comment.getLong("id"),
                    user,
                    comment.getText("comment"),
                    Double.toString(comment.optDouble("submit_date")),
                    comment.getBoolean("is_removed"),
                    comment.optInt("reply_count"),
                    comment.optLong("trick_id"),
                    comment.optInt("like_count"),
                    comment.optBoolean("user_liked")
            );
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Question fromJsonString2(String json) {
        try {
            // A string that is not valid JSON also yields null rather than an exception.
            return Question.fromJson(new JsonObjectWrapper(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
