// Stand-in for AWSMobileClient (AWS Android SDK, mobile-client): initialize(context).execute() keeps a local
// AWSConfiguration; the credentials provider is the one of the stand-in IdentityManager.
package com.amazonaws.mobile.client;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.auth.core.IdentityManager;
import com.amazonaws.mobile.config.AWSConfiguration;

public class AWSMobileClient {
    private static AWSMobileClient instance;

    private AWSConfiguration configuration;

    public static synchronized AWSMobileClient getInstance() {
        if (instance == null) {
            instance = new AWSMobileClient();
        }
        return instance;
    }

    public InitializeBuilder initialize(Context context) {
        return new InitializeBuilder(context);
    }

    public CognitoCachingCredentialsProvider getCredentialsProvider() {
        return IdentityManager.getDefaultIdentityManager().getUnderlyingProvider();
    }

    public AWSConfiguration getConfiguration() {
        return configuration;
    }

    public class InitializeBuilder {
        private final Context context;

        InitializeBuilder(Context context) {
            this.context = context;
        }

        public void execute() {
            // Only the configuration is set here; the SDK's execute also creates an
            // IdentityManager and makes it the default.
            configuration = new AWSConfiguration(context);
        }
    }
}
