/*
 * Extends User with profile details (disciplines, location name, age, birth date, gender, email,
 * date joined, text fields and social links), built from JSON, copied from a plain User, or
 * carried through a Parcel. fromJson maps a JSON object onto the full constructor's arguments. The
 * parcel constructor reads back what writeToParcel writes after User's own fields, so super must
 * run first on both sides and the two must keep the same order. age and dateJoined are fixed at
 * construction; every other profile field except email has a setter.
 */
package com.obretia.ride_allinone.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.profile.BioField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

public class ExtendedUser extends User
{
  public static final Parcelable.Creator<ExtendedUser> CREATOR = new Parcelable.Creator<ExtendedUser>()
  {
    @Override
    public ExtendedUser createFromParcel(Parcel parcel)
    {
      return new ExtendedUser(parcel);
    }

    @Override
    public ExtendedUser[] newArray(int size)
    {
      return new ExtendedUser[size];
    }
  };
  public final int age;
  private String about;
  private String awards;
  private String birthDate;
  public final String dateJoined;
  /**
   * Null after the User copy constructor; writeToParcel then writes a count of 0 and the parcel
   * copy gets an empty list.
   */
  private Collection<String> disciplines;
  private String email;
  private String facebook;
  private String gear;
  /**
   * Defaults to NOT_FILLED, which the User copy constructor keeps; the full constructor stores
   * whatever it is given, and writeToParcel reads its value, so it must not be null when
   * parcelled.
   */
  private BioField.Gender gender = BioField.Gender.NOT_FILLED;
  private String instagram;
  private String locationName;
  private String snapchat;
  private String twitter;
  private String vk;
  private String websiteUrl;
  private String youtube;

  public ExtendedUser(long id, String firstName, String lastName, String username, long followingCount, long followersCount, long learnedTrickCount, Collection<String> disciplines, String photo, String backgroundImage, String locationName, int age, String birthDate, BioField.Gender gender, String email, String dateJoined, String about, String gear, String awards, String websiteUrl, String facebook, String instagram, String snapchat, String twitter, String vk, String youtube)
  {
    // User's constructor takes username before the names and followingCount before the images, an
    // order that differs from this constructor's own parameters.
    super(id, username, firstName, lastName, followingCount, photo, backgroundImage, followersCount, learnedTrickCount);
    this.disciplines = disciplines;
    this.locationName = locationName;
    this.age = age;
    this.birthDate = birthDate;
    this.gender = gender;
    this.email = email;
    this.dateJoined = dateJoined;
    this.about = about;
    this.gear = gear;
    this.awards = awards;
    this.websiteUrl = websiteUrl;
    this.facebook = facebook;
    this.instagram = instagram;
    this.snapchat = snapchat;
    this.twitter = twitter;
    this.vk = vk;
    this.youtube = youtube;
  }

  private ExtendedUser(Parcel parcel)
  {
    super(parcel);
    // The count written by writeToParcel decides whether a string list follows; 0 means none was
    // written.
    int disciplineCount = parcel.readInt();
    if (disciplineCount > 0)
    {
      List<String> disciplineList = new ArrayList<>(disciplineCount);
      this.disciplines = disciplineList;
      // readStringList fills the list object that is already stored in disciplines.
      parcel.readStringList(disciplineList);
    }
    else
    {
      this.disciplines = new ArrayList<>(0);
    }
    this.locationName = parcel.readString();
    this.age = parcel.readInt();
    this.birthDate = parcel.readString();
    // The key is mapped back to a gender through fromValue, the same as in fromJson.
    String genderKey = parcel.readString();
    this.gender = BioField.Gender.fromValue(genderKey);
    this.email = parcel.readString();
    this.dateJoined = parcel.readString();
    this.about = parcel.readString();
    this.gear = parcel.readString();
    this.awards = parcel.readString();
    this.websiteUrl = parcel.readString();
    this.facebook = parcel.readString();
    this.instagram = parcel.readString();
    this.snapchat = parcel.readString();
    this.twitter = parcel.readString();
    this.vk = parcel.readString();
    this.youtube = parcel.readString();
  }

  public ExtendedUser(User user)
  {
    // Only the User part is copied: the profile strings and disciplines stay null, and gender
    // stays NOT_FILLED.
    super(user);
    this.age = -1;
    this.dateJoined = null;
  }

  public static ExtendedUser fromJson(JsonObjectWrapper json)
    throws JSONException
  {
    // A missing disciplines array gives an empty list, not null; entries keep their JSON order.
    JsonArrayWrapper disciplineArray = json.optJSONArray("disciplines");
    List<String> disciplineList = new ArrayList<>();
    if (disciplineArray != null)
      for (int i = 0; i < disciplineArray.length(); i++)
        disciplineList.add(disciplineArray.getStringAt(i));
    // A missing age becomes -1, which is the same marker the User copy constructor uses. A missing
    // gender is passed to fromValue as an empty string. The location is text in users/{id} and a
    // place ({city, region, country}) in profile/me, which gives its city.
    return new ExtendedUser(json.getLong("id"), json.getText("first_name"), json.getText("last_name"), json.getText("username"), json.optLong("following_count"), json.optLong("followers_count"), json.optLong("learned_trick_count"), disciplineList, json.getText("photo"), json.optNullableString("background_image"), json.optJSONObject("location") != null ? Location.fromJson(json.optJSONObject("location")).city : json.optNullableString("location"), json.optInt("age", -1), json.optNullableString("birth_date"), BioField.Gender.fromValue(json.getTextOr("gender", "")), json.optNullableString("email"), json.optNullableString("date_joined"), json.optNullableString("about"), json.optNullableString("gear"), json.optNullableString("awards"), json.optNullableString("website_url"), json.optNullableString("facebook"), json.optNullableString("instagram"), json.optNullableString("snapchat"), json.optNullableString("twitter"), json.optNullableString("vk"), json.optNullableString("youtube"));
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  public String getAbout()
  {
    return this.about;
  }

  public String getAwards()
  {
    return this.awards;
  }

  public String getBirthDate()
  {
    return this.birthDate;
  }

  public Collection<String> getDisciplines()
  {
    return this.disciplines;
  }

  public String getEmail()
  {
    return this.email;
  }

  public String getFacebook()
  {
    return this.facebook;
  }

  public String getGear()
  {
    return this.gear;
  }

  public BioField.Gender getGender()
  {
    return this.gender;
  }

  public String getInstagram()
  {
    return this.instagram;
  }

  public String getLocationName()
  {
    return this.locationName;
  }

  public String getSnapchat()
  {
    return this.snapchat;
  }

  public String getTwitter()
  {
    return this.twitter;
  }

  public String getVk()
  {
    return this.vk;
  }

  public String getWebsiteUrl()
  {
    return this.websiteUrl;
  }

  public String getYoutube()
  {
    return this.youtube;
  }

  /**
   * TextUtils.isEmpty is true for null and for an empty string, so this is true only when all six
   * social fields are null or empty; websiteUrl is not checked.
   */
  public boolean hasNoSocialLinks()
  {
    return (TextUtils.isEmpty(this.facebook)) && (TextUtils.isEmpty(this.snapchat)) && (TextUtils.isEmpty(this.twitter)) && (TextUtils.isEmpty(this.vk)) && (TextUtils.isEmpty(this.instagram)) && (TextUtils.isEmpty(this.youtube));
  }

  /**
   * True as soon as any of facebook, snapchat, twitter or vk holds text.
   */
  public boolean hasSocialLinks()
  {
    return (!TextUtils.isEmpty(this.facebook)) || (!TextUtils.isEmpty(this.snapchat)) || (!TextUtils.isEmpty(this.twitter)) || (!TextUtils.isEmpty(this.vk));
  }

  public void setAbout(String about)
  {
    this.about = about;
  }

  public void setAwards(String awards)
  {
    this.awards = awards;
  }

  public void setBirthDate(String birthDate)
  {
    this.birthDate = birthDate;
  }

  public void setDisciplines(Collection<String> disciplines)
  {
    this.disciplines = disciplines;
  }

  public void setFacebook(String facebook)
  {
    this.facebook = facebook;
  }

  public void setGear(String gear)
  {
    this.gear = gear;
  }

  public void setGender(BioField.Gender gender)
  {
    this.gender = gender;
  }

  public void setInstagram(String instagram)
  {
    this.instagram = instagram;
  }

  public void setLocationName(String locationName)
  {
    this.locationName = locationName;
  }

  public void setSnapchat(String snapchat)
  {
    this.snapchat = snapchat;
  }

  public void setTwitter(String twitter)
  {
    this.twitter = twitter;
  }

  public void setVk(String vk)
  {
    this.vk = vk;
  }

  public void setWebsiteUrl(String websiteUrl)
  {
    this.websiteUrl = websiteUrl;
  }

  public void setYoutube(String youtube)
  {
    this.youtube = youtube;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // User's fields must go first, since the parcel constructor calls super(parcel) before reading
    // anything here.
    super.writeToParcel(parcel, flags);
    parcel.writeInt(this.disciplines == null ? 0 : this.disciplines.size());
    // Copied into an ArrayList because writeStringList takes a List while disciplines may be any
    // Collection.
    if ((this.disciplines != null) && (this.disciplines.size() > 0))
      parcel.writeStringList(new ArrayList<>(this.disciplines));
    parcel.writeString(this.locationName);
    parcel.writeInt(this.age);
    parcel.writeString(this.birthDate);
    // gender must be non-null here, since its value field is read.
    parcel.writeString(this.gender.value);
    parcel.writeString(this.email);
    parcel.writeString(this.dateJoined);
    parcel.writeString(this.about);
    parcel.writeString(this.gear);
    parcel.writeString(this.awards);
    parcel.writeString(this.websiteUrl);
    parcel.writeString(this.facebook);
    parcel.writeString(this.instagram);
    parcel.writeString(this.snapchat);
    parcel.writeString(this.twitter);
    parcel.writeString(this.vk);
    parcel.writeString(this.youtube);
  }
}
