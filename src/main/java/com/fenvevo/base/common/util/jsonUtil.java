package com.fenvevo.base.common.util;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON helpers. */
public final class jsonUtil {
    private jsonUtil() {
    }

    /** The value under key as text (an object or array as its JSON), or null when absent. */
    public static String getString(JSONObject json, String key) {
        return json.optString(key, null);
    }

    /** The boolean under key, or defaultValue when absent; a value of another type throws ClassCastException. */
    public static Boolean getBool(JSONObject json, String key, Boolean defaultValue) {
        return json.has(key) ? (Boolean) json.opt(key) : defaultValue;
    }

    public static void setString(JSONObject json, String key, String value) {
        put(json, key, value);
    }

    public static void setObject(JSONObject json, String key, JSONObject value) {
        put(json, key, value);
    }

    public static void setInt(JSONObject json, String key, int value) {
        put(json, key, value);
    }

    public static void setBool(JSONObject json, String key, boolean value) {
        put(json, key, value);
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
