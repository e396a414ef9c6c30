/*
 * Holds a trick entry with its approval state, decline reason, category, discipline and
 * difficulty, built from JSON and passed between components as a Parcelable. The JSON constructor
 * and the parcel constructor fill the same final fields, and the parcel side must read in the
 * order writeToParcel writes.
 */
package com.obretia.ride_allinone.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.trick.DifficultyLevel;

import org.json.JSONException;

public class PendingTrick
  implements Parcelable
{
  public static final Parcelable.Creator<PendingTrick> CREATOR = new Parcelable.Creator<PendingTrick>()
  {
    @Override
    public PendingTrick createFromParcel(Parcel parcel)
    {
      return new PendingTrick(parcel);
    }

    @Override
    public PendingTrick[] newArray(int size)
    {
      return new PendingTrick[size];
    }
  };
  public final boolean approved;
  public final long categoryId;
  public final String categorySuggest;
  public final String declineReason;
  public final DifficultyLevel difficulty;
  public final long disciplineId;
  public final long id;
  public final String title;

  /**
   * Reads fields in writeToParcel's order, which differs from the JSON constructor's order; only
   * the parcel pair has to match.
   */
  private PendingTrick(Parcel parcel)
  {
    this.id = parcel.readLong();
    this.title = parcel.readString();
    this.categoryId = parcel.readLong();
    this.categorySuggest = parcel.readString();
    // Difficulty travels as its key string and is turned back into a level by fromKey, the same
    // route the JSON constructor takes.
    this.difficulty = DifficultyLevel.fromKey(parcel.readString());
    // approved travels as "true" or "false" text; parseBoolean gives true only for "true",
    // ignoring case.
    this.approved = Boolean.parseBoolean(parcel.readString());
    this.declineReason = parcel.readString();
    this.disciplineId = parcel.readLong();
  }

  public PendingTrick(JsonObjectWrapper json)
    throws JSONException
  {
    this.id = json.getLong("id");
    this.title = json.getText("title");
    this.categoryId = json.optLong("category");
    this.disciplineId = json.optLong("discipline");
    this.categorySuggest = json.optNullableString("category_suggest");
    this.difficulty = DifficultyLevel.fromKey(json.getText("difficulty"));
    this.approved = json.optBoolean("is_approved");
    this.declineReason = json.optNullableString("decline_reason");
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeLong(this.id);
    parcel.writeString(this.title);
    parcel.writeLong(this.categoryId);
    parcel.writeString(this.categorySuggest);
    // difficulty must be non-null here, since its key is read.
    parcel.writeString(this.difficulty.key);
    parcel.writeString(Boolean.toString(this.approved));
    parcel.writeString(this.declineReason);
    parcel.writeLong(this.disciplineId);
  }
}
