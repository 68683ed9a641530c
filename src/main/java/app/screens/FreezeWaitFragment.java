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
 * Waiting screen for freeze frame data. The polling loop reads 01 41 into car.freezes and opens
 * FreezeCodesFragment; failing that, a background thread opens it after 60 seconds.
 */
public class FreezeWaitFragment extends BaseFragment {
    // The waiting thread of the current visit; pausing the screen stops it.
    private Thread waitThread;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity.currentScreen = "connexion4";
        return inflater.inflate(R.layout.donneegeleesattente, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.statusText.setText(this.getResources().getString(R.string.donneesGeleesTitre));
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);
        // The delayed post navigates only while this flag is true. FreezeCodesFragment clears it.
        activity.freezeRequested = true;
        // Wait a minute, then show the results if still on this screen
        Runnable r = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(60000);
                    new Handler(Looper.getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // readinessRequested must be false here. While a general state
                                    // wait is pending, this result does not navigate.
                                    if(!activity.liveActive && !activity.readinessRequested && activity.freezeRequested && !activity.codesRequested && !activity.dialogOpen)
                                        activity.showFragment(new FreezeCodesFragment());
                                }
                            });
                } catch(Exception e) {

                }
            }
        };
        // A new thread starts on every resume and posts its navigation when its minute ends,
        // unless onPause has interrupted it.
        waitThread = new Thread(r);
        waitThread.start();
        ((TextView) activity.findViewById(R.id.textUpper)).setText(activity.getResources().getString(R.string.donnesgeleesrecherche) + " " + activity.car.brand + " " + activity.car.year);
    }

    @Override
    public void onPause() {
        super.onPause();
        waitThread.interrupt();
    }

}
