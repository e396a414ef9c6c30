/*
 * An immutable place made of city, region, country and a display name. It is built from a server
 * JSON object or restored from a Parcel. fromJson turns absent keys and JSON nulls alike into null
 * fields. The parcel holds the four strings in declaration order, and CREATOR reads them back in
 * that same order.
 */
package com.obretia.ride_allinone.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A place as the server names it: city, region and country, plus a display name.
 */
public class Location implements Parcelable {
    /**
     * Reads the strings in the order writeToParcel writes them. Changing one order without the
     * other puts values into the wrong fields.
     */
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel parcel) {
            return new Location(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    public final String city;
    public final String region;
    public final String country;
    public final String name;

    public Location(String city, String region, String country, String name) {
        this.city = city;
        this.region = region;
        this.country = country;
        this.name = name;
    }

    /** A null object gives an empty location; missing keys stay null. */
    public static Location fromJson(JSONObject json) {
        if (json == null) {
            // The fallback for a null object is a location whose four fields are all null.
            return new Location(null, null, null, null);
        }
        return new Location(opt(json, "city"), opt(json, "region"), opt(json, "country"), opt(json, "name"));
    }

    private static String opt(JSONObject json, String name) {
        // Checking isNull first keeps a missing key or a JSON null as Java null instead of a
        // string from optString.
        return json.isNull(name) ? null : json.optString(name);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(city);
        parcel.writeString(region);
        parcel.writeString(country);
        parcel.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
