/*
 * Wraps one page of coach results: the CoachItem list plus "next" and "previous" strings taken
 * from the JSON response. The list travels through the parcel with CoachItem.CREATOR, so each item
 * is rebuilt by CoachItem's own Parcel constructor.
 */
package com.obretia.ride_allinone.presenter.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoachesResponse implements Parcelable {
    @SerializedName("next")
    @Expose
    private String next;
    @SerializedName("previous")
    @Expose
    private String previous;
    @SerializedName("results")
    @Expose
    private List<CoachItem> results = null;

    public List<CoachItem> getResults() {
        return results;
    }

    public String getNext() {
        return next;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.next);
        dest.writeString(this.previous);
        dest.writeTypedList(this.results);
    }

    public CoachesResponse() {
    }

    protected CoachesResponse(Parcel in) {
        this.next = in.readString();
        this.previous = in.readString();
        this.results = in.createTypedArrayList(CoachItem.CREATOR);
    }

    public static final Parcelable.Creator<CoachesResponse> CREATOR = new Parcelable.Creator<CoachesResponse>() {
        @Override
        public CoachesResponse createFromParcel(Parcel source) {
            return new CoachesResponse(source);
        }

        @Override
        public CoachesResponse[] newArray(int size) {
            return new CoachesResponse[size];
        }
    };
}
