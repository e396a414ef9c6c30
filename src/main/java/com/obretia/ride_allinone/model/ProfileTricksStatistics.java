/*
 * Holds trick-learning counts for one discipline, together with the id and date of the last
 * learned trick and a per-category breakdown. The JSON constructor reads the top-level counts, the
 * nested last_learned_trick object and the categories array. It creates one nested
 * ProfileTrickCategoryStatistics per array element, in array order. Both classes write and read
 * their Parcel fields in one fixed order. The category list is framed by a count, so an empty or
 * null list is sent as zero and read back as an empty list.
 */
package com.obretia.ride_allinone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ProfileTricksStatistics implements Parcelable {
    public final long disciplineId;
    public final long totalTrickCount;
    public final long learnedTrickCount;
    public final String lastLearnedDate;
    public final long lastLearnedTrickId;
    public final List<ProfileTrickCategoryStatistics> categories;

    private ProfileTricksStatistics(Parcel in) {
        disciplineId = in.readLong();
        totalTrickCount = in.readLong();
        learnedTrickCount = in.readLong();
        // The trick id is read before the date to match writeToParcel, even though the fields are
        // declared the other way round.
        lastLearnedTrickId = in.readLong();
        lastLearnedDate = in.readString();
        int len = in.readInt();
        categories = new ArrayList<>(len);
        // No array follows a zero count, so reading it only when len is positive keeps later reads
        // aligned.
        if (len>0) {
            Parcelable[] parcelables = in.readParcelableArray(User.class.getClassLoader());
            for (Parcelable r : parcelables) {
                categories.add((ProfileTrickCategoryStatistics) r);
            }
        }
    }

    public static class ProfileTrickCategoryStatistics implements Parcelable {
        public final long categoryId;
        public final long totalTrickCount;
        public final long learnedTrickCount;

        /**
         * Package-private; reached through the nested CREATOR when the outer class reads its
         * category array.
         */
        ProfileTrickCategoryStatistics(Parcel in) {
            categoryId = in.readLong();
            totalTrickCount = in.readLong();
            learnedTrickCount = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(categoryId);
            dest.writeLong(totalTrickCount);
            dest.writeLong(learnedTrickCount);
        }

        public static final Creator<ProfileTrickCategoryStatistics> CREATOR = new Creator<ProfileTrickCategoryStatistics>() {
            public ProfileTrickCategoryStatistics createFromParcel(Parcel source) { return new ProfileTrickCategoryStatistics(source); }
            public ProfileTrickCategoryStatistics[] newArray(int size) { return new ProfileTrickCategoryStatistics[size]; }
        };

        public ProfileTrickCategoryStatistics(JsonObjectWrapper json) throws JSONException {
            categoryId = json.getLong("category_id");
            totalTrickCount = json.getLong("total_trick_count");
            learnedTrickCount = json.getLong("learned_trick_count");
        }
    }

    public ProfileTricksStatistics(JsonObjectWrapper json) throws JSONException {
        disciplineId = json.getLong("discipline_id");
        totalTrickCount = json.getLong("total_trick_count");
        learnedTrickCount = json.getLong("learned_trick_count");
        // The last learned trick's id and date come from this nested object rather than the top
        // level.
        JsonObjectWrapper last = json.getJSONObject("last_learned_trick");
        lastLearnedTrickId = last.getLong("trick_id");
        lastLearnedDate = last.getText("learned_date");
        JsonArrayWrapper jsonArray = json.getJSONArray("categories");
        // Categories keep the order of the JSON array.
        categories = new ArrayList<>();
        for (int i=0; i<jsonArray.length(); i++) {
            categories.add(new ProfileTrickCategoryStatistics(jsonArray.getJSONObject(i)));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(disciplineId);
        dest.writeLong(totalTrickCount);
        dest.writeLong(learnedTrickCount);
        dest.writeLong(lastLearnedTrickId);
        dest.writeString(lastLearnedDate);
        // A null categories list is written as count zero and the array is skipped, matching the
        // reader's len check.
        int len = this.categories==null?0:this.categories.size();
        dest.writeInt(len);
        ProfileTrickCategoryStatistics[] categories = new ProfileTrickCategoryStatistics[len];
        if(len>0) {
            dest.writeParcelableArray(this.categories.toArray(categories), 0);
        }
    }

    public static final Creator<ProfileTricksStatistics> CREATOR = new Creator<ProfileTricksStatistics>() {
        public ProfileTricksStatistics createFromParcel(Parcel source) { return new ProfileTricksStatistics(source); }
        public ProfileTricksStatistics[] newArray(int size) { return new ProfileTricksStatistics[size]; }
    };
}
