/*
 * Holds a coach's profile parsed from JSON by Gson, with each @SerializedName giving the JSON key
 * for its field, and lets Android pass it between components as a Parcelable. writeToParcel
 * flattens all seventeen fields in a fixed order. The protected Parcel constructor, reached
 * through CREATOR, reads them back in that same order. Only some fields have getters; the others
 * are set by Gson or the Parcel and are not read anywhere in this class.
 */
package com.obretia.ride_allinone.presenter.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserCoach implements Parcelable {

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * The JSON key is id, not user_id, and a missing key leaves the default 0.
     */
    @Expose
    @SerializedName("id")
    private long userId;

    @Expose
    @SerializedName("first_name")
    private String firstName;

    @Expose
    @SerializedName("last_name")
    private String lastName;

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("photo")
    private String photo;

    @Expose
    @SerializedName("background_image")
    private String backgroundImage;

    @Expose
    @SerializedName("location")
    private String location;

    @Expose
    @SerializedName("about")
    private String about;

    @Expose
    @SerializedName("website_url")
    private String websiteUrl;

    @Expose
    @SerializedName("chat_enabled")
    private boolean chatEnabled;

    @Expose
    @SerializedName("facebook")
    private String facebook;

    @Expose
    @SerializedName("instagram")
    private String instagram;

    @Expose
    @SerializedName("snapchat")
    private String snapchat;

    @Expose
    @SerializedName("twitter")
    private String twitter;

    @Expose
    @SerializedName("vk")
    private String vk;

    @Expose
    @SerializedName("youtube")
    private String youtube;

    /**
     * Gives Gson a no-argument constructor to create the instance before it sets the fields by
     * reflection.
     */
    public UserCoach() {
    }

    public long getUserId() {
        return userId;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getSnapchat() {
        return snapchat;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getVk() {
        return vk;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only primitives and strings, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: each write here must match the read at the same position
        // in the Parcel constructor, or every later field is read from the wrong slot.
        dest.writeLong(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.username);
        dest.writeString(this.photo);
        dest.writeString(this.backgroundImage);
        dest.writeString(this.location);
        dest.writeString(this.about);
        dest.writeString(this.websiteUrl);
        // chatEnabled travels as a single byte, 1 for true and 0 for false, and the constructor
        // turns it back into a boolean by testing for nonzero.
        dest.writeByte(this.chatEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.facebook);
        dest.writeString(this.instagram);
        dest.writeString(this.snapchat);
        dest.writeString(this.twitter);
        dest.writeString(this.vk);
        dest.writeString(this.youtube);
    }

    protected UserCoach(Parcel in) {
        this.userId = in.readLong();
        this.name = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.username = in.readString();
        this.photo = in.readString();
        this.backgroundImage = in.readString();
        this.location = in.readString();
        this.about = in.readString();
        this.websiteUrl = in.readString();
        this.chatEnabled = in.readByte() != 0;
        this.facebook = in.readString();
        this.instagram = in.readString();
        this.snapchat = in.readString();
        this.twitter = in.readString();
        this.vk = in.readString();
        this.youtube = in.readString();
    }

    /**
     * Android requires this public static CREATOR field to rebuild UserCoach objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<UserCoach> CREATOR = new Parcelable.Creator<UserCoach>() {
        @Override
        public UserCoach createFromParcel(Parcel source) {
            return new UserCoach(source);
        }

        @Override
        public UserCoach[] newArray(int size) {
            return new UserCoach[size];
        }
    };
}
