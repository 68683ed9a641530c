/*
 * Shows a waiting message with the car's brand and year, sets oxygenRequested to true and starts a
 * background thread that sleeps three minutes. When the sleep ends, the flag check and the popup
 * run on the main looper. onPause interrupts the thread; the InterruptedException is caught and
 * ignored, so nothing is posted. oxygenRequested is shared with the activity, so if it is cleared
 * during the wait, no popup appears.
 */
package app.screens;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazonaws.mobile.util.ThreadUtils;

import app.base.BaseFragment;
import app.dtc.DismissCallback;
import fr.rallanix.rallanix.R;

/**
 * Waiting screen for the oxygen sensor. After 3 minutes, if oxygenRequested is still true, an info
 * popup is shown and its dismissal opens the diagnostic screen.
 */
public class OxyWaitFragment extends BaseFragment {
    // The waiting thread of the current visit; pausing the screen stops it.
    private Thread waitThread;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);
        activity.currentScreen = "connexion4";
        return inflater.inflate(R.layout.sondeoxyattente, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.statusText.setText(getResources().getString(R.string.sondeaOxigene));
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);

        TextView details = (TextView) activity.findViewById(R.id.textUpper);
        details.setText(activity.getResources().getString(R.string.sondeoxyattente) + " "+ activity.car.brand + " " + activity.car.year);

        // Set to true on every resume. The popup depends on its value when the timer ends, not on
        // its value now.
        activity.oxygenRequested = true;

        // Each onResume starts its own thread and timer, and onPause interrupts it, so only the
        // current visit's 3-minute check can show the popup.
        Runnable r = new Runnable() {
            public void run() {


                try {
                    // 180000 ms is 3 minutes. An interrupt during the sleep throws
                    // InterruptedException, which the outer catch swallows, so the post below is
                    // skipped.
                    Thread.sleep(180000);

                    // The result is posted to the main looper because showActionPopup and the
                    // resource lookups touch views, which Android only allows on the UI thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {

                            // The flag is read on the main thread after the delay, so a change
                            // made while the thread slept is seen here.
                            if(activity.oxygenRequested) {
                                String titre = activity.getResources().getString(R.string.info);
                                String label = activity.getResources().getString(R.string.noXy);
                                activity.showActionPopup(titre, label, new DismissCallback() {
                                    @Override
                                    public void onDismiss() {

                                        // The dismiss callback switches to the UI thread again
                                        // before opening DiagnosticFragment; any exception from
                                        // showFragment is caught and ignored.
                                        ThreadUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    activity.showFragment(new DiagnosticFragment());

                                                } catch (Exception e) {

                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {

                }


            }
        };

        waitThread = new Thread(r);
        waitThread.start();

    }

    @Override
    public void onPause() {
        super.onPause();
        // waitThread is assigned in onResume, which runs before onPause, so it is set here.
        // Interrupting it after the runnable has already been posted does not cancel that post.
        waitThread.interrupt();
    }
}
