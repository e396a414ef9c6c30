/*
 * Holds one coach entry parsed by Gson from JSON keys such as "user" and "price_short", and
 * carries it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must stay in step: both handle user, about, offer, priceShort and priceFull in that order, and
 * CREATOR is the entry point the platform uses to rebuild the object.
 */
package com.obretia.ride_allinone.presenter.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Coach implements Parcelable {
    @SerializedName("user")
    @Expose
    private UserCoach user;
    @SerializedName("about")
    @Expose
    private String about;
    @SerializedName("offer")
    @Expose
    private String offer;
    @SerializedName("price_short")
    @Expose
    private String priceShort;
    @SerializedName("price_full")
    @Expose
    private String priceFull;

    public String getAbout() {
        return about;
    }

    public String getOffer() {
        return offer;
    }

    public String getPriceFull() {
        return priceFull;
    }

    public UserCoach getUser() {
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null user is written as a null marker and readParcelable then yields null, so a coach
        // without a nested user survives the round trip.
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.about);
        dest.writeString(this.offer);
        dest.writeString(this.priceShort);
        dest.writeString(this.priceFull);
    }

    public Coach() {
    }

    protected Coach(Parcel in) {
        this.user = in.readParcelable(UserCoach.class.getClassLoader());
        this.about = in.readString();
        this.offer = in.readString();
        this.priceShort = in.readString();
        this.priceFull = in.readString();
    }

    public static final Parcelable.Creator<Coach> CREATOR = new Parcelable.Creator<Coach>() {
        @Override
        public Coach createFromParcel(Parcel source) {
            return new Coach(source);
        }

        @Override
        public Coach[] newArray(int size) {
            return new Coach[size];
        }
    };
}
