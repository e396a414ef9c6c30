/*
 * Holds one comment on user content, built either from a server JSON object or from a Parcel. The
 * id, author, text and date are fixed. The removed state, reply and like counts and the user's
 * like are mutable, and can be refreshed together through updateFrom or changed one at a time
 * through setters. The submit date string also serves as the Named title.
 */
package com.obretia.ride_allinone.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.databinding.font.Named;

import org.json.JSONException;

public class Comment implements Parcelable, Named {
    public final long id;
    public final User user;
    public final String comment;
    public final String submitDate;
    private boolean removed;
    private int replyCount;
    private int likeCount;
    private boolean userLiked;

    public Comment(long id, User user, String comment, String submitDate, boolean removed, int replyCount, int likeCount, boolean userLiked) {
        this.id = id;
        this.user = user;
        this.comment = comment;
        this.submitDate = submitDate;
        this.removed = removed;
        this.replyCount = replyCount;
        this.likeCount = likeCount;
        this.userLiked = userLiked;
    }

    /**
     * Requires user, id and is_removed, and returns null when any of them causes a JSONException.
     * reply_count, like_count and user_liked are optional and default to 0, 0 and false.
     */
    public static Comment fromJson(JsonObjectWrapper jsonResponse) {
        try {
            User user = new User(jsonResponse.getJSONObject("user"));
            // submit_date is read as a number and stored as its Double.toString form. For example,
            // 1500000000 becomes "1.5E9", and a missing date becomes "NaN".
            return new Comment(jsonResponse.getLong("id"),
                user,
                jsonResponse.optNullableString("comment"),
                Double.toString(jsonResponse.optDouble("submit_date")),
                jsonResponse.getBoolean("is_removed"),
                jsonResponse.optInt("reply_count"),
                jsonResponse.optInt("like_count"),
                jsonResponse.optBoolean("user_liked")
            );

        } catch (JSONException je) {
            je.printStackTrace();
        }
        return null;
    }

    public static Comment fromJsonString(String comment) {
        try {
            return fromJson(new JsonObjectWrapper(comment));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isUserLiked() {
        return userLiked;
    }

    /**
     * Copies only the mutable fields; this comment's id, user, text and date stay as they were.
     */
    public void updateFrom(Comment newComment) {
        this.removed = newComment.isRemoved();
        this.replyCount = newComment.getReplyCount();
        this.likeCount = newComment.getLikeCount();
        this.userLiked = newComment.isUserLiked();
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setUserLiked(boolean userLiked) {
        this.userLiked = userLiked;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the order in which the Parcel constructor reads; booleans are
        // written as 1 or 0.
        out.writeLong(id);
        out.writeParcelable(user, 0);
        out.writeString(comment);
        out.writeString(submitDate);
        out.writeInt(removed ? 1 : 0);
        out.writeInt(replyCount);
        out.writeInt(likeCount);
        out.writeInt(userLiked ? 1 : 0);
    }

    protected Comment(Parcel in) {
        id = in.readLong();
        user = in.readParcelable(User.class.getClassLoader());
        comment = in.readString();
        submitDate = in.readString();
        removed = in.readInt() == 1;
        replyCount = in.readInt();
        likeCount = in.readInt();
        userLiked = in.readInt() == 1;
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        public Comment[] newArray(int i) {
            return new Comment[i];
        }
    };

    @Override
    public String getTitle() {
        // The title is the submit date string, not the comment text.
        return submitDate;
    }
}
