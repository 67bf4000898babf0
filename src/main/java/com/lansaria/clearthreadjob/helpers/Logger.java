package com.lansaria.clearthreadjob.helpers;

import android.util.Log;

public class Logger {

    /** Logs the message under tag; a level of "dev" logs at debug level, any other at info. */
    public static void Logger(String tag, String level, String message) {
        if ("dev".equals(level)) {
            Log.d(tag, message);
        } else {
            Log.i(tag, message);
        }
    }
}
