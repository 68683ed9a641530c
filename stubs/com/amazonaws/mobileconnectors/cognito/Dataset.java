// Stand-in for Dataset (AWS Android SDK, Cognito Sync): values stay in local SharedPreferences; synchronize()
// reports onSuccess on the main thread.
package com.amazonaws.mobileconnectors.cognito;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.ArrayList;
import java.util.List;

public class Dataset {
    public interface SyncCallback {
        void onSuccess(Dataset dataset, List<Record> updatedRecords);

        boolean onConflict(Dataset dataset, List<SyncConflict> conflicts);

        boolean onDatasetDeleted(Dataset dataset, String datasetName);

        boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames);

        void onFailure(DataStorageException dse);
    }

    private final SharedPreferences prefs;

    Dataset(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void synchronize(final SyncCallback callback) {
        // Never pulls or pushes, and never calls onConflict, onDatasetDeleted, onDatasetsMerged or
        // onFailure, unlike the SDK's network sync.
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(this, new ArrayList<Record>()));
    }
}
