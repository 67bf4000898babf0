/*
 * Reads and writes boolean flags in the app's private preferences file named by Utils.PREFERENCES;
 * a missing key reads as false, and apply writes saves in the background.
 */
package com.lansaria.clearthreadjob.helpers;

import android.content.Context;

public class PreferenceManager {

    public static boolean LoadBooleanPreferences(Context context, String key) {
        return context.getSharedPreferences(Utils.PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void SaveBooleanPreferences(Context context, String key, boolean value) {
        context.getSharedPreferences(Utils.PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
