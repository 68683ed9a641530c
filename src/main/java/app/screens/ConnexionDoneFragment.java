/*
 * Final step of the connection flow, run on every resume. It clears readings, marks the current
 * car as not new, shows a thank-you message and adds the car to history. The diagnostic button
 * then attaches commandQueue to the car as its debugLog, saves debug data with the user settings
 * and opens MainMenuFragment.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseFragment;
import fr.rallanix.rallanix.R;

public class ConnexionDoneFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);
        activity.currentScreen = "connexion5";
        return inflater.inflate(R.layout.connexion5, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.statusText.setText(getResources().getString(R.string.connexion));
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);

        // readings are emptied on each resume, before the car is stored or the diagnostic button
        // is used.
        activity.readings.clear();


        // isNew is cleared before addCarToHistory, so the saved car carries false.
        activity.car.isNew = false;
        String message = activity.getResources().getString(R.string.merciPourMoi);
        TextView statusTextView = (TextView) activity.findViewById(R.id.texteEtatConnexion);
        statusTextView.setText(message);


        // This runs in onResume, so coming back to this screen calls addCarToHistory again with
        // the same car object; how a repeat is handled is up to addCarToHistory.
        activity.addCarToHistory(activity.car);

        RelativeLayout diagVehicle = (RelativeLayout) activity.findViewById(R.id.diagVehicule);
        diagVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current diagnostic is attached to the car before saveDebugData receives it.
                activity.car.debugLog = activity.commandQueue;
                // The settings are passed along with the car so that saveDebugData gets both the
                // user profile and the car that now carries commandQueue.
                activity.saveDebugData(activity.settings, activity.car);
                activity.showFragment(new MainMenuFragment());

            }
        });
    }

}
