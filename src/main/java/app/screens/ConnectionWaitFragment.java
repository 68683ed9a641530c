package app.screens;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.rallanix.rallanix.R;

import base.BaseFragment;

/**
 * Waiting screen for the general state. The polling loop reads 01 01 into car.statuses and opens
 * EtatGeneralFragment; failing that, a background thread opens it after 60 seconds.
 */
public class ConnectionWaitFragment extends BaseFragment {
    // The waiting thread of the current visit; pausing the screen stops it.
    private Thread waitThread;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity.currentScreen = "connexion4";
        return inflater.inflate(R.layout.etatattente, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.statusText.setText(this.getResources().getString(R.string.etatGeneralTitre));
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);
        // The delayed post navigates only while this flag is true. EtatGeneralFragment clears it.
        activity.readinessRequested = true;
        // Wait a minute, then show the results if still on this screen
        Runnable r = new Runnable() {
            public void run() {
                try {
                    // 60000 ms is 60 s.
                    Thread.sleep(60000);
                    // View changes must run on the main thread, so navigation is posted to the
                    // main looper.
                    new Handler(Looper.getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Skips navigation if a live session, an open dialog, a cancel
                                    // or a freeze wait came up during the minute.
                                    if(!activity.liveActive && activity.readinessRequested && !activity.freezeRequested && !activity.dialogOpen && !activity.codesRequested)
                                        activity.showFragment(new EtatGeneralFragment());
                                }
                            });
                }     catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // A new thread starts on every resume and posts its navigation when its minute ends,
        // unless onPause has interrupted it.
        waitThread = new Thread(r);
        waitThread.start();
        ((TextView)activity.findViewById(R.id.textUpper)).setText(activity.getResources().getString(R.string.etatsoustitre) +" "+activity.car.brand+" "+activity.car.year);
    }

    @Override
    public void onPause() {
        super.onPause();
        waitThread.interrupt();
    }
}
