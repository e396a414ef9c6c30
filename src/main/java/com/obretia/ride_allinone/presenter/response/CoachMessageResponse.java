/*
 * Holds a chat message and its sender's email, mapped to the JSON keys "message" and
 * "sender_email" and filled through setters, with Parcelable support to pass it between
 * components.
 */
package com.obretia.ride_allinone.presenter.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CoachMessageResponse implements Parcelable {
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("sender_email")
    @Expose
    private String senderEmail;

    /**
     * There are no getters, so the values leave this object only through Gson's reflective field
     * access or the parcel.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // senderEmail is written before message, unlike the field order; the Parcel constructor
        // also reads senderEmail first, and both sides must change together.
        dest.writeString(this.senderEmail);
        dest.writeString(this.message);
    }

    public CoachMessageResponse() {
    }

    protected CoachMessageResponse(Parcel in) {
        this.senderEmail = in.readString();
        this.message = in.readString();
    }

    public static final Parcelable.Creator<CoachMessageResponse> CREATOR = new Parcelable.Creator<CoachMessageResponse>() {
        @Override
        public CoachMessageResponse createFromParcel(Parcel source) {
            return new CoachMessageResponse(source);
        }

        @Override
        public CoachMessageResponse[] newArray(int size) {
            return new CoachMessageResponse[size];
        }
    };
}
