package fr.rallanix.rallanix.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.dtc.AccountManager;
import app.dtc.LoginPrefs;
import app.dtc.UserProfile;

/**
 * Background upload: runs AccountManager.syncOnTimer when started, on refresh(), and then every
 * minute while the service lives.
 */
public class MinutePing extends Service {
    public static MinutePing instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        refresh();
        return START_STICKY;
    }

    /** Syncs now with the saved profile, then again one minute later. */
    public void refresh() {
        handler.removeCallbacks(tick);
        UserProfile profile = new UserProfile();
        profile.loadFrom(new LoginPrefs(this));
        AccountManager accountManager = new AccountManager(this);
        accountManager.setProfile(profile);
        accountManager.syncOnTimer();
        handler.postDelayed(tick, 60000);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
