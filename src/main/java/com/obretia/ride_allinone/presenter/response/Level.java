/*
 * Describes a user's standing in one discipline: a numeric level, a progress value, rank text, a
 * color string, counts of answers, learned tricks, tips and replies, and a nested NextLevel with
 * the same four counters. Gson fills the public fields directly, and the Parcelable methods copy
 * them in declaration order, ending with nextLevel.
 */
package com.obretia.ride_allinone.presenter.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Level implements Parcelable {
    @SerializedName("discipline_id")
    @Expose
    public long disciplineId;
    @SerializedName("level")
    @Expose
    public long level;
    @SerializedName("progress")
    @Expose
    public double progress;
    @SerializedName("rank_text")
    @Expose
    public String rankText;
    @SerializedName("color")
    @Expose
    public String color;
    @SerializedName("answers")
    @Expose
    public long answers;
    @SerializedName("learned_tricks")
    @Expose
    public long learnedTricks;
    @SerializedName("tips")
    @Expose
    public long tips;
    @SerializedName("replies")
    @Expose
    public long replies;
    @SerializedName("next_level")
    @Expose
    public NextLevel nextLevel;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.disciplineId);
        dest.writeLong(this.level);
        // The reader calls readDouble at this same position; changing the type or order of any
        // step here or in the Parcel constructor corrupts every field after it.
        dest.writeDouble(this.progress);
        dest.writeString(this.rankText);
        dest.writeString(this.color);
        dest.writeLong(this.answers);
        dest.writeLong(this.learnedTricks);
        dest.writeLong(this.tips);
        dest.writeLong(this.replies);
        // A missing "next_level" object is written as a null marker and read back as null, so
        // nextLevel can be null after unparceling.
        dest.writeParcelable(this.nextLevel, flags);
    }

    public Level() {
    }

    protected Level(Parcel in) {
        this.disciplineId = in.readLong();
        this.level = in.readLong();
        this.progress = in.readDouble();
        this.rankText = in.readString();
        this.color = in.readString();
        this.answers = in.readLong();
        this.learnedTricks = in.readLong();
        this.tips = in.readLong();
        this.replies = in.readLong();
        this.nextLevel = in.readParcelable(NextLevel.class.getClassLoader());
    }

    public static final Parcelable.Creator<Level> CREATOR = new Parcelable.Creator<Level>() {
        @Override
        public Level createFromParcel(Parcel source) {
            return new Level(source);
        }

        @Override
        public Level[] newArray(int size) {
            return new Level[size];
        }
    };
}
