/*
 * Wraps the private SharedPreferences file "chitu_sdk". getInstance builds a new wrapper on every
 * call, but all wrappers share one file. put uses apply, which updates memory at once and writes
 * to disk later, so a get right after put already sees the new value.
 */
package com.lorsadex.mobile.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings, in one SharedPreferences file.
 */
public class SpHelperUtil {
    private final SharedPreferences preferences;

    private SpHelperUtil(Context context) {
        preferences = context.getSharedPreferences("chitu_sdk", Context.MODE_PRIVATE);
    }

    public static SpHelperUtil getInstance(Context context) {
        return new SpHelperUtil(context);
    }

    /**
     * Stores a Boolean, Integer, Long or String; null removes the key.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is stored as its toString, so 1.5 becomes "1.5" and must be read back
            // with a String default.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * Reads the value as the type of the default, which is returned when the key is not stored.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        Object value;
        // The default's class picks the type: get(k, "") reads a String and get(k, 0) reads an
        // int. A key stored as another type makes SharedPreferences throw ClassCastException. A
        // null default takes the String path.
        if (defaultValue instanceof Boolean) {
            value = preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            value = preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            value = preferences.getLong(key, (Long) defaultValue);
        } else {
            value = preferences.getString(key, (String) defaultValue);
        }
        // This cast is unchecked; T follows the default's type.
        return (T) value;
    }
}
