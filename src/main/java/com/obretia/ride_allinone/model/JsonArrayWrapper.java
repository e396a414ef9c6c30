/*
 * A JSONArray that turns a plain JSONObject element into a JsonObjectWrapper the first time it is
 * read and writes the wrapper back at that index. Later reads return the same instance, so edits
 * made through it show in the array.
 */
package com.obretia.ride_allinone.model;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONArray whose objects come back as JsonObjectWrapper (stored back wrapped).
 */
public class JsonArrayWrapper extends JSONArray {

    public JsonArrayWrapper() {
    }

    public JsonArrayWrapper(String json) throws JSONException {
        super(json);
    }

    /** Shares the values of array. */
    public JsonArrayWrapper(JSONArray array) {
        // Copies element references one at a time. Nested objects and arrays are shared with the
        // given array, not copied.
        for (int i = 0; i < array.length(); i++) {
            put(array.opt(i));
        }
    }

    public JsonArrayWrapper(Collection<String> values) {
        super(values);
    }

    @Override
    public JsonObjectWrapper getJSONObject(int index) throws JSONException {
        JSONObject json = super.getJSONObject(index);
        if (!(json instanceof JsonObjectWrapper)) {
            json = new JsonObjectWrapper(json);
            // Writing the wrapper back means each index is converted only once.
            put(index, json);
        }
        return (JsonObjectWrapper) json;
    }

    @Override
    public JsonObjectWrapper optJSONObject(int index) {
        try {
            // Asking the base optJSONObject first gives null for a missing index or a non-object
            // element, where getJSONObject would throw.
            return super.optJSONObject(index) == null ? null : getJSONObject(index);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getStringAt(int index) throws JSONException {
        return getString(index);
    }
}
