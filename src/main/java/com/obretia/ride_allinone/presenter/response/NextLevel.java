/*
 * Holds four counters for learned tricks, tips, answers and replies, parsed from a "next_level"
 * JSON object and nested inside Level. Each counter is a long, so an absent JSON key leaves it 0.
 */
package com.obretia.ride_allinone.presenter.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NextLevel implements Parcelable {
    @SerializedName("learned_tricks")
    @Expose
    public long learnedTricks;
    @SerializedName("tips")
    @Expose
    public long tips;
    @SerializedName("answers")
    @Expose
    public long answers;
    @SerializedName("replies")
    @Expose
    public long replies;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is learnedTricks, tips, answers, replies, unlike Level, which writes
        // answers first; since all four are longs, a mismatch with the constructor would swap
        // values without any error.
        dest.writeLong(this.learnedTricks);
        dest.writeLong(this.tips);
        dest.writeLong(this.answers);
        dest.writeLong(this.replies);
    }

    public NextLevel() {
    }

    protected NextLevel(Parcel in) {
        this.learnedTricks = in.readLong();
        this.tips = in.readLong();
        this.answers = in.readLong();
        this.replies = in.readLong();
    }

    public static final Parcelable.Creator<NextLevel> CREATOR = new Parcelable.Creator<NextLevel>() {
        @Override
        public NextLevel createFromParcel(Parcel source) {
            return new NextLevel(source);
        }

        @Override
        public NextLevel[] newArray(int size) {
            return new NextLevel[size];
        }
    };
}
