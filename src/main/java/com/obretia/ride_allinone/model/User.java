/*
 * A rider summary that Gson fills through the SerializedName keys, or that the JSONObject
 * constructor reads by hand using the same keys. It travels between screens as a Parcel. The copy,
 * JSON and parcel constructors all call the full constructor, and writeToParcel must keep the
 * order that User(Parcel) reads. isSameContent compares what a row shows and leaves out the
 * counts. getDisplayName uses the joined first and last name and falls back to the username.
 */
package com.obretia.ride_allinone.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * A rider as the server sends it inside lists, comments and media: id, names, photo and counts.
 */
public class User implements Parcelable {
    /**
     * Delegates to the protected parcel constructor, which reads the fields in writeToParcel's
     * order.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel parcel) {
            return new User(parcel);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * The fields are public so Gson can set them. A field without SerializedName, such as id or
     * username, uses the JSON key of its own name.
     */
    public long id;
    public String username;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("following_count")
    public long following;
    @SerializedName("photo")
    public String pictureUrl;
    @SerializedName("background_image")
    public String backgroundImage;
    @SerializedName("followers_count")
    public long followers;
    @SerializedName("learned_trick_count")
    public long tricksCount;

    public User(long id, String username, String firstName, String lastName, long following, String pictureUrl,
                String backgroundImage, long followers, long tricksCount) {
        this.id = id;
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
        this.following = following;
        this.pictureUrl = pictureUrl;
        this.backgroundImage = backgroundImage;
        this.followers = followers;
        this.tricksCount = tricksCount;
    }

    /**
     * Only the id is set; the strings stay null and the counts stay 0.
     */
    public User(long id) {
        this.id = id;
    }

    /**
     * Copies every field, so reassigning a field on either object afterwards does not affect the
     * other.
     */
    public User(User user) {
        this(user.id, user.username, user.firstName, user.lastName, user.following, user.pictureUrl,
                user.backgroundImage, user.followers, user.tricksCount);
    }

    /** Reads the keys the server uses; missing ones stay empty (null or 0). */
    public User(JSONObject json) {
        // optLong gives 0 for a missing key, and opt gives null for a missing or JSON null key.
        // For example {"id":5} gives id 5, null names and photos, and every count 0.
        this(json.optLong("id"), opt(json, "username"), opt(json, "first_name"), opt(json, "last_name"),
                json.optLong("following_count"), opt(json, "photo"), opt(json, "background_image"),
                json.optLong("followers_count"), json.optLong("learned_trick_count"));
    }

    protected User(Parcel parcel) {
        // The longs and strings are read in exactly the order writeToParcel writes them: id, three
        // strings, following, two strings, followers, tricksCount.
        this(parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readLong(),
                parcel.readString(), parcel.readString(), parcel.readLong(), parcel.readLong());
    }

    private static String opt(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(username);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeLong(following);
        parcel.writeString(pictureUrl);
        parcel.writeString(backgroundImage);
        parcel.writeLong(followers);
        parcel.writeLong(tricksCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public long getFollowing() {
        return following;
    }

    public long getFollowersCount() {
        return followers;
    }

    /** Same id, names and pictures. */
    public boolean isSameContent(User user) {
        // The counts are not compared, so a change in followers, following or tricks alone still
        // counts as the same content. TextUtils.equals treats two nulls as equal.
        return user != null && id == user.id && TextUtils.equals(username, user.username)
                && TextUtils.equals(firstName, user.firstName) && TextUtils.equals(lastName, user.lastName)
                && TextUtils.equals(pictureUrl, user.pictureUrl) && TextUtils.equals(backgroundImage, user.backgroundImage);
    }

    /** First and last name joined by a space. */
    public String getName() {
        // A missing part becomes empty before the join, and trim removes the spare space. First
        // "A" with a null last name gives "A", and two nulls give "".
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    /** The name, or the username when no name is set. */
    public String getDisplayName() {
        String name = getName();
        // Returns null when there is no first name, no last name and no username.
        return name.isEmpty() ? username : name;
    }
}
