/*
 * Reads and writes string values in one private SharedPreferences file, reached through the
 * context passed in on each call. Reading a missing key gives the empty string rather than null.
 */
package io.zaldara.cqandroid_lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesLib {
    private static final String PREFERENCES_NAME = "carrot_lib_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        // apply() writes to disk in the background, but getString sees the new value at once
        // through the in-memory copy.
        getPreferences(context).edit().putString(key, value).apply();
    }
}
