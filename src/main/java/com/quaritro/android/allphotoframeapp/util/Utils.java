/*
 * Thin wrappers over the default SharedPreferences, with String, long and boolean overloads picked
 * by the type of the default value (a null String default needs a cast). Also a conversion from
 * milliseconds to minutes and a helper that turns null into an empty string.
 */
package com.quaritro.android.allphotoframeapp.util;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

/**
 * Default-preference helpers and small conversions.
 */
public class Utils {

    public static String getPref(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void setPref(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background, so
        // a getPref right afterwards already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static long getPref(Context context, String key, long defValue) {
        // Reading a key that was stored with another type throws ClassCastException instead of
        // returning the default.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defValue);
    }

    public static void setPref(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static boolean getPref(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void setPref(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static long convertMillToMinutes(long millis) {
        // Truncates: 119999 ms gives 1 minute.
        return TimeUnit.MILLISECONDS.toMinutes(millis);
    }

    public static String nullSafe(String value) {
        return value == null ? "" : value;
    }
}
