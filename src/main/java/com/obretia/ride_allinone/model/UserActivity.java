/*
 * Builds one notification entry, either from a server JSON object through fromJson or as a bare
 * time marker through createTimeMarker. The entry is passed between Android components as a
 * Parcelable. The write and read sides keep the same field order. The trick translation itself is
 * not parcelled: only its locale travels, and the parcel constructor fetches the translation again
 * from TrickRepository. getTitle returns the timestamp, and the server's title is read through
 * getHeading.
 */
package com.obretia.ride_allinone.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.databinding.font.Named;
import app.databinding.font.TrickTranslation;
import app.prefs.AppUtils;
import app.prefs.TrickRepository;

import com.obretia.ride_allinone.controller.exception.RidersException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the notifications list (profile/related_activity): who did what (interaction and
 * reply type) to which media, comment, question or trick. A time marker has only a timestamp.
 */
public class UserActivity implements Named, Parcelable {
    /**
     * Parcel.readParcelable and typed array creation go through this creator, which hands the
     * parcel to the private constructor below.
     */
    public static final Parcelable.Creator<UserActivity> CREATOR = new Parcelable.Creator<UserActivity>() {
        @Override
        public UserActivity createFromParcel(Parcel parcel) {
            return new UserActivity(parcel);
        }

        @Override
        public UserActivity[] newArray(int size) {
            return new UserActivity[size];
        }
    };

    private long id;
    private String timestamp;
    private String interactionType;
    /**
     * Starts as "" rather than null, so a time marker, which sets only the timestamp, still
     * returns a non-null reply type.
     */
    private String replyType = "";
    private String title;
    private String message;
    private long trickId;
    private User user;
    private String[] userPictures;
    private String commentJson;
    private Question question;
    private Explorable explorable;
    private TrickTranslation trickTranslation;

    /**
     * Used only by createTimeMarker and fromJson, which fill the fields themselves. Any field they
     * skip keeps its default.
     */
    private UserActivity() {
    }

    /** The translation is looked up again by trick id and locale. */
    private UserActivity(Parcel parcel) {
        // Reads must follow writeToParcel's order exactly. Moving or adding one field on only one
        // side shifts every value after it.
        id = parcel.readLong();
        timestamp = parcel.readString();
        interactionType = parcel.readString();
        replyType = parcel.readString();
        title = parcel.readString();
        message = parcel.readString();
        trickId = parcel.readLong();
        user = parcel.readParcelable(User.class.getClassLoader());
        userPictures = parcel.createStringArray();
        commentJson = parcel.readString();
        question = parcel.readParcelable(Question.class.getClassLoader());
        explorable = parcel.readParcelable(Explorable.class.getClassLoader());
        // A null locale means the sender had no translation. In that case no lookup is made and
        // the translation stays null.
        String locale = parcel.readString();
        try {
            trickTranslation = locale == null ? null : TrickRepository.getTranslation(trickId, locale);
        } catch (RidersException e) {
            // A failed lookup leaves the entry without a translation instead of failing the whole
            // unparcel.
            trickTranslation = null;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(timestamp);
        parcel.writeString(interactionType);
        parcel.writeString(replyType);
        parcel.writeString(title);
        parcel.writeString(message);
        parcel.writeLong(trickId);
        parcel.writeParcelable(user, flags);
        parcel.writeStringArray(userPictures);
        parcel.writeString(commentJson);
        parcel.writeParcelable(question, flags);
        parcel.writeParcelable(explorable, flags);
        // Only the locale string is written. The receiving side rebuilds the translation from the
        // trick id and this locale.
        parcel.writeString(trickTranslation == null ? null : trickTranslation.getLocale());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** A separator row: timestamp is "TIMESTAMP" or "OLDER_TIMESTAMP". */
    public static UserActivity createTimeMarker(String timestamp) {
        UserActivity marker = new UserActivity();
        marker.timestamp = timestamp;
        return marker;
    }

    /** Null when the entry cannot be read or names a trick this app does not know. */
    public static UserActivity fromJson(JSONObject json, Context context) {
        try {
            JsonObjectWrapper wrapper = new JsonObjectWrapper(json);
            UserActivity activity = new UserActivity();
            // Every read sits in one try block, so a JSONException or RidersException from any
            // step discards the whole entry, not just that field.
            activity.id = wrapper.optLong("id");
            activity.timestamp = wrapper.getText("timestamp");
            activity.interactionType = wrapper.optNullableString("interaction_type");
            activity.replyType = wrapper.getTextOr("reply_type", "");
            activity.title = wrapper.optNullableString("title");
            activity.message = wrapper.optNullableString("message");
            activity.trickId = wrapper.optLong("trick_id");
            JsonObjectWrapper user = wrapper.optJSONObject("user");
            activity.user = user == null ? null : new User(user);
            JsonArrayWrapper pictures = wrapper.optJSONArray("user_pictures");
            if (pictures != null) {
                // The array is sized from the JSON array and filled in order. If the key is
                // absent, userPictures stays null rather than empty.
                activity.userPictures = new String[pictures.length()];
                for (int i = 0; i < pictures.length(); i++) {
                    activity.userPictures[i] = pictures.getStringAt(i);
                }
            }
            JsonObjectWrapper comment = wrapper.optJSONObject("comment");
            // The comment is kept as raw JSON text, not parsed into an object.
            activity.commentJson = comment == null ? null : comment.toString();
            JsonObjectWrapper question = wrapper.optJSONObject("question");
            activity.question = question == null ? null : Question.fromJson(question);
            JsonObjectWrapper media = wrapper.optJSONObject("action_object");
            if (media != null) {
                // A content type of "photo" selects PHOTO. Any other value, or none, selects
                // VIDEO. The entry's timestamp and the screen size are passed into the media
                // parser.
                activity.explorable = ("photo".equals(wrapper.optNullableString("action_object_content_type"))
                        ? Explorable.ExplorableType.PHOTO : Explorable.ExplorableType.VIDEO)
                        .fromJson(media, null, 0, activity.timestamp, AppUtils.getScreenSize(context), null);
            }
            // A trick id of 0 is treated as "no trick" and skips the lookup. A RidersException
            // from the lookup lands in the catch below and the method returns null.
            if (activity.trickId != 0) {
                activity.trickTranslation = TrickRepository.getTranslation(activity.trickId, context);
            }
            return activity;
        } catch (JSONException | RidersException e) {
            // The error is only printed. Callers get null and must skip the entry themselves.
            e.printStackTrace();
            return null;
        }
    }

    public long getId() {
        return id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getInteractionType() {
        return interactionType;
    }

    public String getReplyType() {
        return replyType;
    }

    /** As for every Named list item, the title is the paging key: the timestamp. */
    @Override
    public String getTitle() {
        return timestamp;
    }

    /** The server's title of the entry (a card's heading). */
    public String getHeading() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public long getTrickId() {
        return trickId;
    }

    public User getUser() {
        return user;
    }

    public String[] getUserPictures() {
        // Returns the stored array itself, so changes a caller makes to it show in this entry.
        return userPictures;
    }

    public String getCommentJson() {
        return commentJson;
    }

    public Question getQuestion() {
        return question;
    }

    public Explorable getExplorable() {
        return explorable;
    }

    public TrickTranslation getTrickTranslation() {
        return trickTranslation;
    }
}
