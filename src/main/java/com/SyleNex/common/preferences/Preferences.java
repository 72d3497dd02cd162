/*
 * Wraps one private SharedPreferences file with typed getters and setters keyed by string; each
 * call fetches the file from the context, and every setter saves with apply, so a read right after
 * a write already sees the new value.
 */
package com.SyleNex.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's shared preferences.
 */
public class Preferences {

    private static SharedPreferences getPreferences(Context context) {
        // The file name is the package name plus "_preferences", so a package "a.b" uses
        // "a.b_preferences".
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static int get(Context context, String key, int defaultValue) {
        // Android throws ClassCastException when the key holds another type, so a key must be read
        // with the type it was written with.
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void put(Context context, String key, String value) {
        // apply updates memory at once and writes the disk in the background, reporting no
        // failure.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Makes the e-mail the stored user's, for a switch of the user on this device.
     */
    public static void resetEmailPref(Context context, String email) {
        put(context, "USER_EMAIL", email);
    }

    public static long get(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }
}
