/*
 * Describes a city entry with a display name, latitude, longitude and place id, taken from JSON by
 * Gson and passed between components as a Parcelable. The name and place id can also be set in
 * code, while the coordinates come only from JSON or a parcel.
 */
package com.obretia.ride_allinone.presenter.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PopularCity implements Parcelable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("latitude")
    @Expose
    private double latitude;
    @SerializedName("longitude")
    @Expose
    private double longitude;
    @SerializedName("place_id")
    @Expose
    private String placeId;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written as name, latitude, longitude, placeId; the Parcel constructor mirrors this
        // order, and the two doubles must stay between the two strings for the reads to line up.
        parcel.writeString(this.name);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeString(this.placeId);
    }

    public PopularCity() {
    }

    protected PopularCity(Parcel in) {
        this.name = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.placeId = in.readString();
    }

    /**
     * Creator is the Parcelable.Creator type, reachable unqualified because the class implements
     * Parcelable.
     */
    public static final Creator<PopularCity> CREATOR = new Creator<PopularCity>() {
        @Override
        public PopularCity createFromParcel(Parcel source) {
            return new PopularCity(source);
        }

        @Override
        public PopularCity[] newArray(int size) {
            return new PopularCity[size];
        }
    };
}
