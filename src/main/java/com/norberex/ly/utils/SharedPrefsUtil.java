/*
 * Every getter and setter opens the same private preferences file through prefs, then reads it
 * with the caller's default or writes it through an editor.
 */
package com.norberex.ly.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写应用的SharedPreferences文件(Constants.Share.SHARE_NAME)
 */
public class SharedPrefsUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constants.Share.SHARE_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply changes the in-memory values at once and saves them to disk in the background, so
        // a read right after a put already sees the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * An unset key gives "".
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
