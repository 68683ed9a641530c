// Stand-in for com.amazonaws.mobile.util.ThreadUtils (AWS Mobile Hub helper code): same as the auth-core ThreadUtils.
package com.amazonaws.mobile.util;

public final class ThreadUtils {
    private ThreadUtils() {
    }

    public static void runOnUiThread(Runnable runnable) {
        com.amazonaws.mobile.auth.core.internal.util.ThreadUtils.runOnUiThread(runnable);
    }
}
