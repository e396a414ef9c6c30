package com.obretia.ride_allinone.controller.fragments.find;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable sport entry with a mutable selection flag and a reference to the FindSportFragment
 * that owns it. Parcelling carries the id, name and selected flag but not the fragment, so
 * getSport returns null on a restored instance.
 */
public class SportItemModel implements Parcelable
{
   public final long sportId;
   public final String sportName;
   FindSportFragment sport;
   private boolean selected;

   /**
    * Leaves selected at its default, false.
    */
   public SportItemModel(long sportId, String sportName, FindSportFragment sport)
   {
      this.sportId = sportId;
      this.sportName = sportName;
      this.sport = sport;
   }

   public FindSportFragment getSport()
   {
      return sport;
   }

   public boolean isSelected()
   {
      return selected;
   }

   public void setSelected(boolean selected)
   {
      this.selected = selected;
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      dest.writeLong(this.sportId);
      dest.writeString(this.sportName);
      // The boolean is stored as byte 1 or 0, and reading treats any non-zero byte as true.
      dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
   }

   public SportItemModel(long sportId, String sportName, FindSportFragment sport, boolean selected)
   {
      this.sportId = sportId;
      this.sportName = sportName;
      this.sport = sport;
      this.selected = selected;
   }

   protected SportItemModel(Parcel in)
   {
      // Reads in the same order writeToParcel writes: long id, name, then the selection byte.
      this.sportId = in.readLong();
      this.sportName = in.readString();
      this.selected = in.readByte() != 0;
   }

   public static final Creator<SportItemModel> CREATOR = new Creator<SportItemModel>()
   {
      @Override
      public SportItemModel createFromParcel(Parcel source)
      {
         return new SportItemModel(source);
      }

      @Override
      public SportItemModel[] newArray(int size)
      {
         return new SportItemModel[size];
      }
   };
}
