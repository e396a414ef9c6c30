/*
 * Holds a list of SKU strings read from JSON and passed between components as a Parcelable.
 */
package com.obretia.ride_allinone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PaywallSku
  implements Parcelable
{
  public static final Parcelable.Creator<PaywallSku> CREATOR = new Parcelable.Creator<PaywallSku>()
  {
    @Override
    public PaywallSku createFromParcel(Parcel parcel)
    {
      return new PaywallSku(parcel);
    }

    @Override
    public PaywallSku[] newArray(int size)
    {
      return new PaywallSku[size];
    }
  };
  public final List<String> skus;

  public PaywallSku(List<String> skus)
  {
    this.skus = skus;
  }

  protected PaywallSku(Parcel parcel)
  {
    this.skus = parcel.createStringArrayList();
  }

  /**
   * Copies paywall_skus in array order; any JSONException is printed and the method returns null
   * rather than a partial list.
   */
  public static PaywallSku fromJson(JsonObjectWrapper json)
  {
    try
    {
      List<String> skuList = new ArrayList<>();
      JSONArray skuArray = json.getJSONArray("paywall_skus");
      for (int i = 0; i < skuArray.length(); i++)
      {
        skuList.add(skuArray.getString(i));
      }
      return new PaywallSku(skuList);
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
  public static PaywallSku fromJsonString(String jsonString)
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
    return "PaywallSku{paywallSkus=" + this.skus + '}';
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // Only the list is written, and the parcel constructor reads it back with
    // createStringArrayList.
    parcel.writeStringList(this.skus);
  }
}
