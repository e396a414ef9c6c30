/*
 * A JSONObject whose getters for nested objects and arrays convert the stored value to the wrapper
 * type the first time and put it back under the same name. The three string helpers differ only in
 * how they treat a missing name or a JSON null: getText throws, optNullableString gives null, and
 * getTextOr gives the fallback.
 */
package com.obretia.ride_allinone.model;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject whose nested objects and arrays come back wrapped (and stay stored wrapped, so
 * changes to them show in this object), with string getters that require a value, allow a
 * missing one (null), or fall back to a default.
 */
public class JsonObjectWrapper extends JSONObject {

    public JsonObjectWrapper() {
    }

    public JsonObjectWrapper(String json) throws JSONException {
        super(json);
    }

    /** Shares the values of json. */
    public JsonObjectWrapper(JSONObject json) throws JSONException {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt returns the stored value unchanged, so nested objects and arrays are shared with
            // json.
            put(key, json.opt(key));
        }
    }

    @Override
    public JsonObjectWrapper getJSONObject(String name) throws JSONException {
        JSONObject json = super.getJSONObject(name);
        if (!(json instanceof JsonObjectWrapper)) {
            json = new JsonObjectWrapper(json);
            // Writing the wrapper back replaces the plain object, so later reads and edits all go
            // through the same wrapped instance.
            put(name, json);
        }
        return (JsonObjectWrapper) json;
    }

    @Override
    public JsonObjectWrapper optJSONObject(String name) {
        try {
            // Gives null instead of throwing when the name is missing or holds something that is
            // not an object.
            return super.optJSONObject(name) == null ? null : getJSONObject(name);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public JsonArrayWrapper getJSONArray(String name) throws JSONException {
        JSONArray array = super.getJSONArray(name);
        if (!(array instanceof JsonArrayWrapper)) {
            array = new JsonArrayWrapper(array);
            // Same write-back as for objects, so later reads return this same JsonArrayWrapper.
            put(name, array);
        }
        return (JsonArrayWrapper) array;
    }

    @Override
    public JsonArrayWrapper optJSONArray(String name) {
        try {
            // Gives null when the name is missing or its value is not an array.
            return super.optJSONArray(name) == null ? null : getJSONArray(name);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The string value; throws when the name is missing. */
    public String getText(String name) throws JSONException {
        return getString(name);
    }

    /** The string value, or null when the name is missing or null. */
    public String optNullableString(String name) {
        return getTextOr(name, null);
    }

    /** The string value, or fallback when the name is missing or null. */
    public String getTextOr(String name, String fallback) {
        // isNull is true for a missing name and for a JSON null value, so both give the fallback.
        // Any other value, a number for example, comes back as its string form.
        return isNull(name) ? fallback : optString(name);
    }
}
