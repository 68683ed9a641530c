// Stand-in for FirebaseCrashlytics (Firebase Crashlytics SDK): nothing is sent, everything goes to the log
// (tag CrashlyticsStandIn).
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Sends nothing, unlike Crashlytics: messages, exceptions, keys and user id only go to Logcat.
 */
public class FirebaseCrashlytics {
    private static final String TAG = "CrashlyticsStandIn";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recordException", throwable);
    }

    public void setCustomKey(String key, String value) {
        Log.v(TAG, key + " = " + value);
    }

    public void setCustomKey(String key, int value) {
        Log.v(TAG, key + " = " + value);
    }

    public void setUserId(String identifier) {
        Log.v(TAG, "userId = " + identifier);
    }
}
