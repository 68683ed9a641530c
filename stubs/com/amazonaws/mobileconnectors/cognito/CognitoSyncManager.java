// Stand-in for CognitoSyncManager (AWS Android SDK, Cognito Sync): each dataset is a local SharedPreferences file
// named "CognitoSync_<dataset>".
package com.amazonaws.mobileconnectors.cognito;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;

public class CognitoSyncManager {
    private final Context context;

    /**
     * provider and configuration are ignored here; the SDK uses them to reach Cognito Sync.
     */
    public CognitoSyncManager(Context context, CognitoCachingCredentialsProvider provider, AWSConfiguration configuration) {
        this.context = context;
    }

    public Dataset openOrCreateDataset(String datasetName) {
        return new Dataset(context.getSharedPreferences("CognitoSync_" + datasetName.replaceAll("[^A-Za-z0-9._-]", "_"), Context.MODE_PRIVATE));
    }
}
