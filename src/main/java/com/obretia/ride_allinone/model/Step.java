/*
 * Holds one titled instruction step, built from a JSON object or passed between Android components
 * as a Parcelable, and compares steps by their text.
 */
package com.obretia.ride_allinone.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;

public class Step implements Parcelable {

    public static final Creator<Step> CREATOR = new Creator<Step>() {
        @Override
        public Step createFromParcel(Parcel source) {
            return new Step(source);
        }

        @Override
        public Step[] newArray(int size) {
            return new Step[size];
        }
    };
    public final String title;
    public final String description;

    /**
     * A null array gives an empty Step array, not null; otherwise element i of the JSON becomes
     * element i of the result.
     */
    public static Step[] fromJsonArray(JsonArrayWrapper in) throws JSONException {
        Step[] ret = new Step[in == null ? 0 : in.length()];
        if (in != null) {
            for (int i = 0; i < in.length(); i++) {
                ret[i] = new Step(in.getJSONObject(i));
            }
        }
        return ret;
    }

    public Step(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public Step(JsonObjectWrapper json) throws JSONException {
        title = json.getText("title");
        description = json.getText("description");
    }

    /**
     * TextUtils.equals treats two null strings as equal, so steps with a missing title or
     * description can still match.
     */
    public boolean isSameContent (Step step) {
        return step != null && TextUtils.equals(title, step.title) && TextUtils.equals(description, step.description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private Parcel constructor reads title then description, so this write order must
        // match it.
        dest.writeString(this.title);
        dest.writeString(this.description);
    }

    private Step(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
    }
}
