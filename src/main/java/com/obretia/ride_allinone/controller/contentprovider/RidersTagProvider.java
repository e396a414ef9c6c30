/*
 * Content provider that holds no data and reports one MIME type, read from a string resource, for
 * every URI. query and insert return null, and delete and update report zero affected rows.
 */
package com.obretia.ride_allinone.controller.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obretia.ride_allinone.R;

public class RidersTagProvider extends ContentProvider
{
   @Override
   public boolean onCreate()
   {
      // Returning true reports successful creation; there is nothing to initialise.
      return true;
   }

   @Override
   public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1)
   {
      return null;
   }

   @Override
   public String getType(Uri uri)
   {
      // The uri is ignored, so every URI maps to the same type.
      return getContext().getString(R.string.ridersHashtagMime);
   }

   @Override
   public Uri insert(Uri uri, ContentValues contentValues)
   {
      return null;
   }

   @Override
   public int delete(Uri uri, String s, String[] strings)
   {
      return 0;
   }

   @Override
   public int update(Uri uri, ContentValues contentValues, String s, String[] strings)
   {
      return 0;
   }
}
