/*
 * Stores and reads strings in the private shared preferences file named by NAME.
 */
package com.weldenor.conferencesystem.utils;

import android.content.Context;

public class SPUtils {

    private static final String NAME = "conferencesystem";

    public static void setPrefString(Context context, String key, String value) {
        // apply writes to disk in the background, but a getPrefString that follows in the same
        // process already sees the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
