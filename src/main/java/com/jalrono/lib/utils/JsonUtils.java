package com.jalrono.lib.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reads from org.json objects. No method throws; a missing, null or mistyped value gives
 * null.
 */
public class JsonUtils {

    /**
     * True when the object has the key with a non-null value.
     */
    public static boolean isParsable(JSONObject object, String key) {
        return object != null && object.has(key) && !object.isNull(key);
    }

    /**
     * Numbers come back as their text, so a fare of 450 gives "450".
     */
    public static String getStringVal(JSONObject object, String key) {
        return isParsable(object, key) ? object.opt(key).toString() : null;
    }

    public static Integer getIntegerVal(JSONObject object, String key) {
        try {
            return isParsable(object, key) ? object.getInt(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public static Long getLongVal(JSONObject object, String key) {
        try {
            return isParsable(object, key) ? object.getLong(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public static Double getDoubleVal(JSONObject object, String key) {
        try {
            return isParsable(object, key) ? object.getDouble(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public static Boolean getBooleanVal(JSONObject object, String key) {
        try {
            return isParsable(object, key) ? object.getBoolean(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONArray getJsonArray(JSONObject object, String key) {
        return object == null ? null : object.optJSONArray(key);
    }

    public static JSONObject getJsonObject(JSONObject object, String key) {
        return object == null ? null : object.optJSONObject(key);
    }
}
