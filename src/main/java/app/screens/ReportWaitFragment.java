/*
 * Waiting screen for the full report. On resume it marks the codes, readiness and freeze steps as
 * requested, shows the car's brand and year, and starts a thread that sleeps one minute. The
 * thread then reads the activity flags. Only if all are still set and activity.failed is false
 * does it post to the main thread to show CompleteReportFragment. onPause interrupts the thread,
 * so leaving within the minute cancels the switch.
 */
package app.screens;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseFragment;
import fr.rallanix.rallanix.R;

public class ReportWaitFragment extends BaseFragment{
    // The waiting thread of the current visit; pausing the screen stops it.
    private Thread waitThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity.currentScreen="connexion4";
        return inflater.inflate(R.layout.rapportcomplet,container,false);
    }

    @Override
    public void onResume() {
        super.onResume();


        activity.statusText.setText(getResources().getString(R.string.rapportCompletTitre));
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);
        activity.fullReportMode=true;
        activity.codesRequested=true;
        activity.readinessRequested=true;
        activity.freezeRequested=true;

        // After one minute, open the complete report if every step is still active and no error occurred
        Runnable r = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(60000);
                    // The flags are read after the sleep on the background thread. Anything that
                    // clears one of them during that minute stops the report from opening, for
                    // example SettingsFragment setting fullReportMode to false.
                    final boolean result=activity.fullReportMode&&activity.codesRequested && activity.readinessRequested &&!activity.failed &&activity.freezeRequested;
                    Log.e("Complet Res",""+result);
                    // Fragment changes must run on the main thread, hence the post through a
                    // Handler on the main Looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (result) {
                                activity.showFragment(new CompleteReportFragment());
                            }
                        }
                    });
                }catch (Exception e) {}
            }
        };
        waitThread = new Thread(r);
        waitThread.start();

        TextView rapportCompletText=(TextView) activity.findViewById(R.id.textUpper);
        rapportCompletText.setText(activity.getResources().getString(R.string.rapportcomplet)+" "+activity.car.brand+" "+activity.car.year);


    }

    @Override
    public void onPause() {
        super.onPause();
        // The interrupt wakes Thread.sleep with InterruptedException. The empty catch absorbs it,
        // so nothing is posted.
        waitThread.interrupt();
    }
}
