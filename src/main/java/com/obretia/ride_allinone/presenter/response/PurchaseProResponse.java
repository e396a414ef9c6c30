/*
 * Holds the "pro" flag returned for a pro purchase and exposes it through getPro, with Parcelable
 * support that stores the flag as one byte.
 */
package com.obretia.ride_allinone.presenter.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PurchaseProResponse implements Parcelable {

    @SerializedName("pro")
    @Expose
    private boolean pro;

    public boolean getPro() {
        return pro;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as 1 or 0 and read back as true for any non-zero byte, so the value round-trips
        // exactly.
        dest.writeByte(this.pro ? (byte) 1 : (byte) 0);
    }

    public PurchaseProResponse() {
    }

    protected PurchaseProResponse(Parcel in) {
        this.pro = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PurchaseProResponse> CREATOR = new Parcelable.Creator<PurchaseProResponse>() {
        @Override
        public PurchaseProResponse createFromParcel(Parcel source) {
            return new PurchaseProResponse(source);
        }

        @Override
        public PurchaseProResponse[] newArray(int size) {
            return new PurchaseProResponse[size];
        }
    };
}
