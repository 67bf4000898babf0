// Stand-in for Firebase Crashlytics, a crash-reporting service that can't be had here: it keeps
// the user id and the log lines on this device's log instead of sending them.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i("Crashlytics", userId + ": " + message);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
