/*
 * Holds one trick entry for a profile: its id, display name, category name, formatted
 * last-modified text and media count, all fixed at construction. fromJson turns a JSON object into
 * an entry by resolving the trick id through TrickRepository. The Parcel methods let the entry
 * travel between components.
 */
package com.obretia.ride_allinone.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.obretia.ride_allinone.controller.exception.RidersException;

import org.json.JSONException;

import app.databinding.font.Trick;

import app.prefs.AppUtils;

import app.prefs.TrickRepository;

public class ProfileTrickItem implements Parcelable {

    public final String name;
    public final String category;
    public final long trickId;
    public final String lastModified;
    public final long mediaCount;

    /**
     * Reads in writeToParcel order, which differs from the public constructor's argument order.
     */
    private ProfileTrickItem(Parcel in) {
        name = in.readString();
        category = in.readString();
        trickId = in.readLong();
        lastModified = in.readString();
        mediaCount = in.readLong();
    }

    public ProfileTrickItem(long trickId, String name, String category, String lastModified, long mediaCount) throws JSONException, RidersException {
        this.trickId = trickId;
        this.name = name;
        this.category = category;
        this.lastModified = lastModified;
        this.mediaCount = mediaCount;
    }

    public static ProfileTrickItem fromJson(JsonObjectWrapper json, Context context) throws JSONException, RidersException {
        long trickId = json.getLong("trick");
        // The Trick object is fetched only for its category id; the name and category strings are
        // resolved separately with the given context.
        Trick trick = TrickRepository.getTrick(trickId);
        String name = TrickRepository.getTrickName(trickId, context);
        String category = TrickRepository.getCategoryName(trick.getCategoryId(), context);
        // lastModified stores text already formatted for display, not the raw last_modified value.
        String lastModified = AppUtils.formatTimestampDate(json.getText("last_modified"), context);
        long mediaCount = json.getLong("media_count");
        return new ProfileTrickItem(trickId, name, category, lastModified, mediaCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must mirror the Parcel constructor: name, category, id, date, count.
        dest.writeString(name);
        dest.writeString(category);
        dest.writeLong(trickId);
        dest.writeString(lastModified);
        dest.writeLong(mediaCount);
    }

    public static final Creator<ProfileTrickItem> CREATOR = new Creator<ProfileTrickItem>() {
        public ProfileTrickItem createFromParcel(Parcel source) { return new ProfileTrickItem(source); }
        public ProfileTrickItem[] newArray(int size) { return new ProfileTrickItem[size]; }
    };
}
