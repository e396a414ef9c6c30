/*
 * Pairs a message string with a signature string, set in code through setters and serialized by
 * Gson under the keys "message" and "signature"; it can also be passed through a parcel.
 */
package com.obretia.ride_allinone.presenter.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PurchaseProVerifyBody implements Parcelable {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("signature")
    @Expose
    private String signature;

    /**
     * There are no getters; the fields are read only by Gson reflection or the parcel writer.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // message is written before signature, and the Parcel constructor reads them in the same
        // order; both are strings, so swapping one side would exchange them silently.
        dest.writeString(this.message);
        dest.writeString(this.signature);
    }

    public PurchaseProVerifyBody() {
    }

    protected PurchaseProVerifyBody(Parcel in) {
        this.message = in.readString();
        this.signature = in.readString();
    }

    public static final Parcelable.Creator<PurchaseProVerifyBody> CREATOR = new Parcelable.Creator<PurchaseProVerifyBody>() {
        @Override
        public PurchaseProVerifyBody createFromParcel(Parcel source) {
            return new PurchaseProVerifyBody(source);
        }

        @Override
        public PurchaseProVerifyBody[] newArray(int size) {
            return new PurchaseProVerifyBody[size];
        }
    };
}
