/*
 * Represents one tip for a trick, with its author, text, ordered steps, videos and vote counts,
 * read from JSON, sent back as JSON and passed between components as a Parcelable. The JSON
 * constructor, toJson and the Parcel pair each handle their own set of fields: toJson sends only
 * steps, video ids, the draft flag, language, description and edit deadline. isContentEqual
 * compares two tips field by field through the private step, video and user helpers, leaving out
 * id and trickId. All fields are final, so a changed tip is a new instance.
 */
package com.obretia.ride_allinone.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.prefs.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tip implements Parcelable {

    public static final Creator<Tip> CREATOR = new Creator<Tip>() {
        @Override
        public Tip createFromParcel(Parcel source) {
            return new Tip(source);
        }

        @Override
        public Tip[] newArray(int size) {
            return new Tip[size];
        }
    };
    public final String description;
    public final Step[] steps;
    public final int likeCount;
    public final int dislikeCount;
    public final boolean isDraft;
    public final long id;
    public final TipVideo[] videos;
    public final boolean userLiked;
    public final boolean userDisliked;
    public final String language;
    public final User user;
    public final long trickId;
    public final String editDeadline;

    /**
     * A null array gives an empty result; each JSON element becomes a Tip through the
     * JsonObjectWrapper constructor.
     */
    public static Tip[] fromJsonArray(JsonArrayWrapper in) throws JSONException {
        Tip[] ret = new Tip[in == null ? 0 : in.length()];
        if (in != null) {
            for (int i = 0; i < in.length(); i++) {
                ret[i] = new Tip(in.getJSONObject(i));
            }
        }
        return ret;
    }

    public Tip(long id, long trickId, boolean isDraft, String language, User user, String description, Step[] steps,
               TipVideo[] videos, int likeCount, int dislikeCount, boolean userLiked, boolean userDisliked,
               String editDeadline) {
        this.id = id;
        this.trickId = trickId;
        this.isDraft = isDraft;
        this.language = language;
        this.user = user;
        this.description = description;
        this.videos = videos;
        this.likeCount = likeCount;
        this.dislikeCount = dislikeCount;
        this.userLiked = userLiked;
        this.userDisliked = userDisliked;
        this.steps = steps;
        this.editDeadline = editDeadline;
    }

    /**
     * Parses the response text as a single JSON object and reads it as in the constructor below.
     */
    public Tip(String response) throws JSONException {
        this(new JsonObjectWrapper(response));
    }

    public Tip(JsonObjectWrapper json) throws JSONException {
        id = json.getLong("id");
        trickId = json.getLong("trick_id");
        language = json.getText("language");
        user = new User(json.getJSONObject("user"));
        description = json.getText("description");
        // steps and videos use optJSONArray, so a missing key reaches the parsers as null;
        // Step.fromJsonArray turns that into an empty array.
        steps = Step.fromJsonArray(json.optJSONArray("steps"));
        likeCount = json.getInt("like_count");
        dislikeCount = json.getInt("dislike_count");
        isDraft = json.getBoolean("is_draft");
        userLiked = json.getBoolean("user_liked");
        userDisliked = json.getBoolean("user_disliked");
        videos = TipVideo.parseArray(json.optJSONArray("videos"));
        editDeadline = json.optNullableString("edit_deadline");
    }

    /**
     * Both null counts as equal and one null as unequal; otherwise the lengths must match and each
     * pair at the same index must have the same title and description.
     */
    private boolean stepsEqual (Step[] steps) {
        if (this.steps == null || steps == null) {
            return this.steps == null && steps == null;
        }
        if (steps.length == this.steps.length) {
            for (int i = 0; i < this.steps.length; ++i) {
                if (!this.steps[i].isSameContent(steps[i])) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Same rule as stepsEqual, comparing videos pairwise with sameAs.
     */
    private boolean videosEqual (TipVideo[] videos) {
        if (this.videos == null || videos == null) {
            return this.videos == null && videos == null;
        }
        if (videos.length == this.videos.length) {
            for (int i = 0; i < this.videos.length; ++i) {
                if (!this.videos[i].sameAs(videos[i])) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Identical references, including both null, match at once; otherwise the comparison is
     * delegated to this tip's user.
     */
    private boolean isSameUser (User user) {
        return this.user == user || this.user.isSameContent(user);
    }

    public JsonObjectWrapper toJson() throws JSONException {
        JsonObjectWrapper json = new JsonObjectWrapper();
        // steps is always sent, as an empty array when this tip has none, while videos is added
        // only when non-null.
        JSONArray steps = new JsonArrayWrapper();
        if (this.steps != null) {
            for (Step step: this.steps) {
                JSONObject jsonStep = new JsonObjectWrapper();
                jsonStep.put("title", step.title);
                jsonStep.put("description", step.description);
                steps.put(jsonStep);
            }
        }
        if (videos != null) {
            JSONArray videos = new JsonArrayWrapper();
            for (TipVideo video: this.videos) {
                JSONObject jsonObject = new JsonObjectWrapper();
                // Only each video's id is sent, not its other fields.
                jsonObject.put("id", video.id);
                videos.put(jsonObject);
            }
            json.put("videos", videos);
        }
        json.put("steps", steps);
        json.put("is_draft", isDraft);
        json.put("language", language);
        json.put("description", description);
        json.put("edit_deadline", editDeadline);
        return json;
    }

    /**
     * With no votes the result is 100%; otherwise, for example, 3 likes and 1 dislike pass 3 and 4
     * to AppUtils.percentOf and a percent sign is appended.
     */
    public String getLikePercentage() {
        if (likeCount + dislikeCount == 0) {
            return "100%";
        } else {
            return Integer.toString(AppUtils.percentOf(likeCount, likeCount + dislikeCount)) + "%";
        }
    }

    /**
     * The argument's stepsEqual and videosEqual are called with this tip's arrays; id and trickId
     * are not compared, so tips differing only there count as equal.
     */
    public boolean isContentEqual(Tip tip) {
        return tip != null && tip.isDraft == isDraft && TextUtils.equals(language, tip.language) &&
                isSameUser(tip.user) &&
                TextUtils.equals(description, tip.description) &&
                tip.stepsEqual(steps) &&
                tip.videosEqual(videos) &&
                TextUtils.equals(editDeadline, tip.editDeadline) &&
                tip.likeCount == likeCount &&
                tip.dislikeCount == dislikeCount &&
                tip.userLiked == userLiked && tip.userDisliked == userDisliked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Tip(Parcel) constructor reads fields in exactly this order, so both must change
        // together.
        dest.writeLong(id);
        dest.writeLong(trickId);
        dest.writeString(language);
        dest.writeParcelable(user, flags);
        dest.writeString(description);
        dest.writeTypedArray(steps, flags);
        dest.writeInt(likeCount);
        dest.writeInt(dislikeCount);
        // Booleans travel as the strings true or false and are parsed back with
        // Boolean.parseBoolean.
        dest.writeString(Boolean.toString(isDraft));
        dest.writeString(Boolean.toString(userLiked));
        dest.writeString(Boolean.toString(userDisliked));
        dest.writeParcelableArray(videos, 0);
        dest.writeString(editDeadline);
    }

    protected Tip(Parcel in) {
        this.id = in.readLong();
        this.trickId = in.readLong();
        this.language = in.readString();
        // The User class loader lets the nested parcelable be resolved when unparcelled.
        this.user = in.readParcelable(User.class.getClassLoader());
        this.description = in.readString();
        this.steps = in.createTypedArray(Step.CREATOR);
        this.likeCount = in.readInt();
        this.dislikeCount = in.readInt();
        this.isDraft = Boolean.parseBoolean(in.readString());
        this.userLiked = Boolean.parseBoolean(in.readString());
        this.userDisliked = Boolean.parseBoolean(in.readString());
        // readParcelableArray returns Parcelable[], so each element is cast to TipVideo; a null
        // array becomes an empty one, so a tip written with null videos comes back with an empty
        // array, which videosEqual treats as different from null.
        Parcelable[] parcels = in.readParcelableArray(TipVideo.class.getClassLoader());
        this.videos = new TipVideo[parcels == null ? 0 : parcels.length];
        if (parcels != null) {
            for (int i = 0; i < parcels.length; ++i) {
                videos[i] = (TipVideo) parcels[i];
            }
        }
        editDeadline = in.readString();
    }
}
