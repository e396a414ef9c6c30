/*
 * Holds a geocoding result reduced to a city name and a place id, both read by Gson from "city"
 * and "place_id" and copied through a parcel as two strings.
 */
package com.obretia.ride_allinone.presenter.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Geocode implements Parcelable {
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("place_id")
    @Expose
    private String placeId;

    public String getCity() {
        return city;
    }

    public String getPlaceId() {
        return placeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // city must come before placeId here and in the Parcel constructor, because both are
        // strings and a swapped order would silently exchange the values instead of failing.
        dest.writeString(this.city);
        dest.writeString(this.placeId);
    }

    public Geocode() {
    }

    protected Geocode(Parcel in) {
        this.city = in.readString();
        this.placeId = in.readString();
    }

    public static final Parcelable.Creator<Geocode> CREATOR = new Parcelable.Creator<Geocode>() {
        @Override
        public Geocode createFromParcel(Parcel source) {
            return new Geocode(source);
        }

        @Override
        public Geocode[] newArray(int size) {
            return new Geocode[size];
        }
    };
}
