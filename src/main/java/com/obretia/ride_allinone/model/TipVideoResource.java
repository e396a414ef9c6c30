/*
 * Describes one encoded stream of a tip video, giving its resolution, format and URL, parsed from
 * a JSON array or carried through a Parcel. TipVideo uses matches to compare stream lists, and its
 * player choice reads format and resolution.
 */
package com.obretia.ride_allinone.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;

public class TipVideoResource implements Parcelable {
    public final String resolution;
    public final long resourceId;
    public final String videoUrl;
    public final String format;


    public TipVideoResource(JsonObjectWrapper obj) throws JSONException {
        super();
        // A null object fails as a JSONException, so parseResources callers handle one exception
        // type.
        if (obj == null) {
            throw new JSONException("JSONObject is null");
        }
        this.resourceId = obj.getLong("id");
        this.resolution = obj.getText("resolution");
        this.format = obj.getText("format");
        this.videoUrl = obj.getText("video_url");
    }

    /**
     * Null input yields an empty array, never null; one bad element aborts the whole parse.
     */
    public static TipVideoResource[] parseResources(JsonArrayWrapper arr) throws JSONException {
        if (arr == null) {
            return new TipVideoResource[0];
        }
        final TipVideoResource[] res = new TipVideoResource[arr.length()];
        for (int i = 0; i < arr.length(); i++) {
            res[i] = new TipVideoResource(arr.getJSONObject(i));
        }
        return res;
    }

    /**
     * All four fields must agree; TextUtils.equals counts two null strings as equal.
     */
    public boolean matches(TipVideoResource another) {
        return another != null &&
                TextUtils.equals(resolution, another.resolution) &&
                resourceId == another.resourceId &&
                TextUtils.equals(videoUrl, another.videoUrl) &&
                TextUtils.equals(format, another.format);
    }

    public static final Creator<TipVideoResource> CREATOR = new Creator<TipVideoResource>() {
        @Override
        public TipVideoResource createFromParcel(Parcel in) {
            return new TipVideoResource(in);
        }

        @Override
        public TipVideoResource[] newArray(int size) {
            return new TipVideoResource[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these fields in this same order.
        dest.writeString(this.resolution);
        dest.writeLong(this.resourceId);
        dest.writeString(this.videoUrl);
        dest.writeString(this.format);
    }

    protected TipVideoResource(Parcel in) {
        this.resolution = in.readString();
        this.resourceId = in.readLong();
        this.videoUrl = in.readString();
        this.format = in.readString();
    }
}
