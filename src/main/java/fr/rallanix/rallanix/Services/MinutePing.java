/*
 * Every refresh builds a fresh profile from LoginPrefs and a fresh AccountManager, runs a sync,
 * sends the queued entries one at a time and schedules the next refresh a minute later. The static
 * instance is set in onCreate and cleared in onDestroy.
 */
package fr.rallanix.rallanix.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.dtc.AccountManager;
import app.dtc.CallbackBase;
import app.dtc.LoginPrefs;
import app.dtc.UserProfile;

import com.amazonaws.models.nosql.UserDataDO;

import org.json.JSONArray;

/**
 * Background upload: runs AccountManager.syncOnTimer when started, on refresh(), and then every
 * minute while the service lives.
 */
public class MinutePing extends Service {
    public static MinutePing instance;

    /**
     * Bound to the main looper, so every tick runs on the main thread.
     */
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
        // Asks the system to restart the service after it is killed, which calls onStartCommand
        // and so refresh again.
        return START_STICKY;
    }

    /** Syncs now with the saved profile, then again one minute later. */
    public void refresh() {
        // Drops any pending tick first, so calling refresh early never leaves two timers running.
        handler.removeCallbacks(tick);
        LoginPrefs prefs = new LoginPrefs(this);
        UserProfile profile = new UserProfile();
        profile.loadFrom(prefs);
        AccountManager accountManager = new AccountManager(this);
        accountManager.setProfile(profile);
        accountManager.syncOnTimer();
        sendQueue(accountManager, prefs);
        handler.postDelayed(tick, 60000);
    }

    /** Saves the first car of the "toSend" queue as a user data row (signed in only), drops it, then sends the next. */
    private void sendQueue(final AccountManager accountManager, final LoginPrefs prefs) {
        JSONArray toSend = prefs.getToSend();
        if (toSend.length() == 0) return;
        final UserDataDO data = new UserDataDO();
        data.setData(toSend.optString(0));
        accountManager.saveUserDataIfSignedIn(new CallbackBase() {
            @Override
            public void onError(Exception ex) {
                // On failure the queue is left as it is, and the entry is tried again at the next
                // refresh.
                ex.printStackTrace();
            }

            @Override
            public void onSuccess() {
                // Rereads the queue because it may have changed while the save ran, and removes
                // the head only if it is still the entry just sent; the next head is then sent,
                // until the queue is empty.
                JSONArray rest = prefs.getToSend();
                if (data.getData().equals(rest.optString(0))) rest.remove(0);
                prefs.setToSend(rest.toString());
                sendQueue(accountManager, prefs);
            }
        }, data);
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
