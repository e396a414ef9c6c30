/*
 * Parcelable list entry for a city choice. select passes the city to the owning
 * FindLocationFragment unless the entry is blank. Parcelling writes cityId, sortOrder and city in
 * that order, and the constructor from Parcel reads them back in the same order.
 */
package com.obretia.ride_allinone.controller.fragments.find;

import android.os.Parcel;
import android.os.Parcelable;

import com.obretia.ride_allinone.presenter.response.PopularCity;

public class LocationItemModel implements Parcelable
{
   public final PopularCity city;
   public final int sortOrder;
   public final int cityId;
   /**
    * Not written to the Parcel, so an instance restored from a Parcel has a null listener.
    */
   FindLocationFragment listener;

   LocationItemModel(int cityId, int sortOrder, PopularCity city, FindLocationFragment listener)
   {
      this.sortOrder = sortOrder;
      this.cityId = cityId;
      this.city = city;
      this.listener = listener;
   }

   public void select()
   {
      // Blank entries ignore taps and never reach the listener.
      if (isBlank())
      {
         return;
      }
      listener.onCityPicked(city);
   }

   public boolean isBlank()
   {
      // Blank only when both name and place id equal "". A null name or place id does not count as
      // blank.
      return "".equals(city.getName()) && "".equals(city.getPlaceId());
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      dest.writeInt(this.cityId);
      dest.writeInt(this.sortOrder);
      dest.writeParcelable(this.city, flags);
   }

   protected LocationItemModel(Parcel in)
   {
      // The read order must match writeToParcel exactly, or the values land in the wrong fields.
      this.cityId = in.readInt();
      this.sortOrder = in.readInt();
      this.city = in.readParcelable(PopularCity.class.getClassLoader());
   }

   public static final Creator<LocationItemModel> CREATOR = new Creator<LocationItemModel>()
   {
      @Override
      public LocationItemModel createFromParcel(Parcel source)
      {
         return new LocationItemModel(source);
      }

      @Override
      public LocationItemModel[] newArray(int size)
      {
         return new LocationItemModel[size];
      }
   };
}
