// Stand-in for com.amazonaws.mobile.auth.core.internal.util.ThreadUtils (AWS Android SDK): runs now on the main thread, else posts to it.
package com.amazonaws.mobile.auth.core.internal.util;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {
    private ThreadUtils() {
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
