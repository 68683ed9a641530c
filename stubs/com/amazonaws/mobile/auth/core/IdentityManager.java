// Stand-in for IdentityManager (AWS Android SDK, auth-core): one local credentials provider; getUserID answers on
// the main thread.
package com.amazonaws.mobile.auth.core;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

public class IdentityManager {
    private static IdentityManager defaultIdentityManager;

    private final CognitoCachingCredentialsProvider provider = new CognitoCachingCredentialsProvider();

    public static synchronized IdentityManager getDefaultIdentityManager() {
        // Created on first call in this stub; the SDK returns whatever setDefaultIdentityManager
        // stored, which may be null.
        if (defaultIdentityManager == null) {
            defaultIdentityManager = new IdentityManager();
        }
        return defaultIdentityManager;
    }

    public CognitoCachingCredentialsProvider getUnderlyingProvider() {
        return provider;
    }

    public String getCachedUserID() {
        return provider.getIdentityId();
    }

    public void signOut() {
        provider.clear();
    }

    public void getUserID(final IdentityHandler handler) {
        new Handler(Looper.getMainLooper()).post(() -> handler.onIdentityId(provider.getIdentityId()));
    }
}
