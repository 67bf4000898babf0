package com.lansaria.clearthreadjob.helpers;

import android.content.Context;

public class Utils {
    public static final String PREFERENCES = "ClearThreadJob";

    /** A string stored by saveStringToSp, or null. */
    public static String getStringFromSp(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void saveStringToSp(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
