/*
 * Models one element of a coach listing, pairing a Coach with the UserCoach, discipline id,
 * location and distance strings from the same JSON object. Gson fills the fields by their
 * serialized names, and the Parcelable methods let a CoachItem, including its nested Coach, travel
 * in a Bundle or Intent.
 */
package com.obretia.ride_allinone.presenter.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CoachItem implements Parcelable {
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("distance")
    @Expose
    private String distance;
    @SerializedName("coach")
    @Expose
    private Coach coach;
    @SerializedName("user")
    @Expose
    private UserCoach user;
    /**
     * A primitive long, so a missing "discipline_id" key leaves it 0 rather than null.
     */
    @SerializedName("discipline_id")
    @Expose
    private long disciplineId;

    public Coach getCoach() {
        return coach;
    }

    public long getDisciplineId() {
        return disciplineId;
    }

    public String getDistance() {
        return distance;
    }

    public String getLocation() {
        return location;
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
        // The write order is coach, disciplineId, location, distance, user, which differs from the
        // field order; the Parcel constructor reads in exactly this order, and swapping any step
        // there would misread the values that follow.
        dest.writeParcelable(this.coach, flags);
        dest.writeLong(this.disciplineId);
        dest.writeString(this.location);
        dest.writeString(this.distance);
        dest.writeParcelable(this.user, flags);
    }

    public CoachItem() {
    }

    protected CoachItem(Parcel in) {
        this.coach = in.readParcelable(Coach.class.getClassLoader());
        this.disciplineId = in.readLong();
        this.location = in.readString();
        this.distance = in.readString();
        this.user = in.readParcelable(UserCoach.class.getClassLoader());
    }

    public static final Parcelable.Creator<CoachItem> CREATOR = new Parcelable.Creator<CoachItem>() {
        @Override
        public CoachItem createFromParcel(Parcel source) {
            return new CoachItem(source);
        }

        @Override
        public CoachItem[] newArray(int size) {
            return new CoachItem[size];
        }
    };
}
