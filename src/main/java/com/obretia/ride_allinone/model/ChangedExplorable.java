/*
 * Pairs an Explorable with a flag saying whether it changed, and carries both through a Parcel.
 * The type value is written first so the reader can choose the class loader for the concrete type.
 */
package com.obretia.ride_allinone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChangedExplorable implements Parcelable {
    public final Explorable explorable;
    public final boolean changed;


    public ChangedExplorable(Explorable explorable, boolean changed) {
        this.explorable = explorable;
        this.changed = changed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(explorable.getType().getValue());
        out.writeParcelable(explorable, 0);
        out.writeInt(changed ? 1 : 0);
    }

    private ChangedExplorable(Parcel in) {

        // A PHOTO type value selects the Photo loader. Any other value, including VIDEO, falls
        // back to the ExploreVideo loader.
        String className = in.readString();
        if (Explorable.ExplorableType.PHOTO.getValue().equals(className)) {
            explorable = in.readParcelable(Photo.class.getClassLoader());
        }
        else
            explorable = in.readParcelable(ExploreVideo.class.getClassLoader());

        // Fields are read in the order writeToParcel wrote them: type, then explorable, then the
        // flag, where 1 means true.
        changed = in.readInt() == 1;
    }


    public static final Parcelable.Creator<ChangedExplorable> CREATOR
            = new Parcelable.Creator<ChangedExplorable>() {
        public ChangedExplorable createFromParcel(Parcel in) {
            return new ChangedExplorable(in);
        }

        public ChangedExplorable[] newArray(int size) {
            return new ChangedExplorable[size];
        }
    };
}
