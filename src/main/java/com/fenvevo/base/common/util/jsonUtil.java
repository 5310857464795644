package com.fenvevo.base.common.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** JSON and hashing helpers. */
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

    /** Lower-case hex SHA-256 of the text's UTF-8 bytes. */
    public static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
