/*
 * Carries the "pro" flag from a profile's JSON features object and stores it in a parcel as a
 * single byte.
 */
package com.obretia.ride_allinone.presenter.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Features implements Parcelable {
    @SerializedName("pro")
    @Expose
    public boolean pro;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stored as 1 or 0; the reader treats any non-zero byte as true, so writing true and
        // reading it back gives true.
        dest.writeByte(this.pro ? (byte) 1 : (byte) 0);
    }

    public Features() {
    }

    protected Features(Parcel in) {
        this.pro = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Features> CREATOR = new Parcelable.Creator<Features>() {
        @Override
        public Features createFromParcel(Parcel source) {
            return new Features(source);
        }

        @Override
        public Features[] newArray(int size) {
            return new Features[size];
        }
    };
}
