/*
 * Models a full user profile from JSON: identity and name fields, social counts, per-discipline
 * Level entries, follower and following id lists, tricks, push notification settings, Features,
 * location, biography text and social handles. Gson fills the private fields by their serialized
 * keys, and getFeatures is the only accessor. The whole object can be sent through a Parcel;
 * writeToParcel and the Parcel constructor walk the same fixed sequence of all 37 fields, so any
 * field added must be written and read at matching positions.
 */
package com.obretia.ride_allinone.presenter.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import app.databinding.font.Trick;

public class ProfileResponse implements Parcelable {
    @SerializedName("disciplines")
    @Expose
    private List<Long> disciplines = null;

    /**
     * Mapped from the JSON key "id"; as a long it is 0 when the key is absent.
     */
    @SerializedName("id")
    @Expose
    private long userId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("following_count")
    @Expose
    private long followingCount;
    @SerializedName("followers_count")
    @Expose
    private long followersCount;
    @SerializedName("learned_trick_count")
    @Expose
    private long learnedTrickCount;
    @SerializedName("media_count")
    @Expose
    private long mediaCount;
    @SerializedName("tip_count")
    @Expose
    private long tipCount;
    @SerializedName("levels")
    @Expose
    private List<Level> levels = null;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("is_supervisor")
    @Expose
    private boolean isSupervisor;
    /**
     * Kept as a double and parceled with writeDouble, so a numeric value with a fractional part is
     * carried unchanged.
     */
    @SerializedName("date_joined")
    @Expose
    private double dateJoined;
    @SerializedName("follower_ids")
    @Expose
    private List<Long> followerIds = null;
    @SerializedName("following_ids")
    @Expose
    private List<Long> followingIds = null;
    @SerializedName("tricks")
    @Expose
    private List<Trick> tricks = null;
    @SerializedName("push_notification_settings")
    @Expose
    private PushNotificationSettings pushNotificationSettings;
    @SerializedName("features")
    @Expose
    private Features features;
    @SerializedName("photo")
    @Expose
    private String photo;
    @SerializedName("background_image")
    @Expose
    private String backgroundImage;
    /**
     * Uses the fully qualified model Location type, and the constructor parcels it back with that
     * class's loader.
     */
    @SerializedName("location")
    @Expose
    private com.obretia.ride_allinone.model.Location location;
    @SerializedName("website_url")
    @Expose
    private String websiteUrl;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("birth_date")
    @Expose
    private String birthDate;
    @SerializedName("age")
    @Expose
    private long age;
    @SerializedName("about")
    @Expose
    private String about;
    @SerializedName("gear")
    @Expose
    private String gear;
    @SerializedName("awards")
    @Expose
    private String awards;
    @SerializedName("chat_enabled")
    @Expose
    private boolean chatEnabled;
    @SerializedName("facebook")
    @Expose
    private String facebook;
    @SerializedName("instagram")
    @Expose
    private String instagram;
    @SerializedName("snapchat")
    @Expose
    private String snapchat;
    @SerializedName("twitter")
    @Expose
    private String twitter;
    @SerializedName("vk")
    @Expose
    private String vk;
    @SerializedName("youtube")
    @Expose
    private String youtube;


    public Features getFeatures() {
        return features;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // userId goes first even though disciplines is the first declared field; disciplines is
        // written later, after features, and the constructor reads it at that same later position.
        dest.writeLong(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.username);
        dest.writeLong(this.followingCount);
        dest.writeLong(this.followersCount);
        dest.writeLong(this.learnedTrickCount);
        dest.writeLong(this.mediaCount);
        dest.writeLong(this.tipCount);
        // writeList writes a length and then each element with its type tag; a null list gets a -1
        // length.
        dest.writeList(this.levels);
        dest.writeString(this.email);
        // Booleans are stored as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.isSupervisor ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.dateJoined);
        dest.writeList(this.followerIds);
        dest.writeList(this.followingIds);
        // Each Trick element is written through writeValue, so the element type must be one the
        // Parcel can encode.
        dest.writeList(this.tricks);
        dest.writeParcelable(this.pushNotificationSettings, flags);
        dest.writeParcelable(this.features, flags);
        dest.writeList(this.disciplines);
        dest.writeString(this.photo);
        dest.writeString(this.backgroundImage);
        dest.writeParcelable(this.location, flags);
        dest.writeString(this.websiteUrl);
        dest.writeString(this.gender);
        dest.writeString(this.birthDate);
        dest.writeLong(this.age);
        dest.writeString(this.about);
        dest.writeString(this.gear);
        dest.writeString(this.awards);
        dest.writeByte(this.chatEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.facebook);
        dest.writeString(this.instagram);
        dest.writeString(this.snapchat);
        dest.writeString(this.twitter);
        dest.writeString(this.vk);
        dest.writeString(this.youtube);
    }

    public ProfileResponse() {
    }

    protected ProfileResponse(Parcel in) {
        this.userId = in.readLong();
        this.name = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.username = in.readString();
        this.followingCount = in.readLong();
        this.followersCount = in.readLong();
        this.learnedTrickCount = in.readLong();
        this.mediaCount = in.readLong();
        this.tipCount = in.readLong();
        // A fresh ArrayList is created before each readList because readList appends into an
        // existing list; when the writer stored a null list, its -1 length adds nothing, so a null
        // levels list comes back empty rather than null.
        this.levels = new ArrayList();
        in.readList(this.levels, Level.class.getClassLoader());
        this.email = in.readString();
        this.isSupervisor = in.readByte() != 0;
        this.dateJoined = in.readDouble();
        this.followerIds = new ArrayList();
        // followerIds and followingIds are read in the order they were written, followers first;
        // swapping them would exchange the two lists without error.
        in.readList(this.followerIds, Long.class.getClassLoader());
        this.followingIds = new ArrayList();
        in.readList(this.followingIds, Long.class.getClassLoader());
        this.tricks = new ArrayList();
        in.readList(this.tricks, Trick.class.getClassLoader());
        this.pushNotificationSettings = in.readParcelable(PushNotificationSettings.class.getClassLoader());
        // features is rebuilt through Features' own Parcel constructor and is null if it was null
        // when written.
        this.features = in.readParcelable(Features.class.getClassLoader());
        this.disciplines = new ArrayList();
        // disciplines is read here, after features and before photo, matching its position in
        // writeToParcel.
        in.readList(this.disciplines, Long.class.getClassLoader());
        this.photo = in.readString();
        this.backgroundImage = in.readString();
        this.location = in.readParcelable(com.obretia.ride_allinone.model.Location.class.getClassLoader());
        this.websiteUrl = in.readString();
        this.gender = in.readString();
        this.birthDate = in.readString();
        this.age = in.readLong();
        this.about = in.readString();
        this.gear = in.readString();
        this.awards = in.readString();
        // chatEnabled uses the same 1-or-0 byte encoding as isSupervisor.
        this.chatEnabled = in.readByte() != 0;
        this.facebook = in.readString();
        this.instagram = in.readString();
        this.snapchat = in.readString();
        this.twitter = in.readString();
        this.vk = in.readString();
        // youtube is the last value; reading fewer or more fields than were written would leave
        // the parcel position wrong for whatever is read next from the same parcel.
        this.youtube = in.readString();
    }

    public static final Parcelable.Creator<ProfileResponse> CREATOR = new Parcelable.Creator<ProfileResponse>() {
        @Override
        public ProfileResponse createFromParcel(Parcel source) {
            return new ProfileResponse(source);
        }

        @Override
        public ProfileResponse[] newArray(int size) {
            return new ProfileResponse[size];
        }
    };
}
