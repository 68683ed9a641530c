// Stand-in for AWSConfiguration (AWS Android SDK): reads no awsconfiguration.json, only keeps the Context so the
// local stores know where to put their files.
package com.amazonaws.mobile.config;

import android.content.Context;

public class AWSConfiguration {
    private final Context context;

    public AWSConfiguration(Context context) {
        this.context = context;
    }

    /** Stand-in only. */
    public Context getContext() {
        return context;
    }
}
