/*
 * Holds a paywall title and its list of bullet lines, parsed from JSON and passed between
 * components as a Parcelable.
 */
package com.obretia.ride_allinone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PaywallInfo
  implements Parcelable
{
  public static final Parcelable.Creator<PaywallInfo> CREATOR = new Parcelable.Creator<PaywallInfo>()
  {
    @Override
    public PaywallInfo createFromParcel(Parcel parcel)
    {
      return new PaywallInfo(parcel);
    }

    @Override
    public PaywallInfo[] newArray(int size)
    {
      return new PaywallInfo[size];
    }
  };
  public final List<String> bullets;
  public final String title;

  public PaywallInfo(String title, List<String> bullets)
  {
    this.title = title;
    this.bullets = bullets;
  }

  /**
   * Reads the title and then the bullets, the same order that writeToParcel uses.
   */
  protected PaywallInfo(Parcel parcel)
  {
    this.title = parcel.readString();
    this.bullets = parcel.createStringArrayList();
  }

  /**
   * Reads paywall_bullets in order and then paywall_title; for example, bullets ["a","b"] become a
   * two-item list. Any JSONException is printed and gives null, so callers must check for null.
   */
  public static PaywallInfo fromJson(JsonObjectWrapper json)
  {
    try
    {
      List<String> bulletList = new ArrayList<>();
      JSONArray bulletArray = json.getJSONArray("paywall_bullets");
      for (int i = 0; i < bulletArray.length(); i++)
      {
        bulletList.add(bulletArray.getString(i));
      }
      return new PaywallInfo(json.getString("paywall_title"), bulletList);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Null comes back both when the string cannot be parsed and when fromJson itself fails.
   */
  public static PaywallInfo fromJsonString(String jsonString)
  {
    try
    {
      return fromJson(new JsonObjectWrapper(jsonString));
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public String toString()
  {
    return "PaywallInfo{paywallTitle='" + this.title + '\'' + ", paywallBullets=" + this.bullets + '}';
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(this.title);
    parcel.writeStringList(this.bullets);
  }
}
