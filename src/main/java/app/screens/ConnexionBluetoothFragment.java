/*
 * Shows the Bluetooth connection instructions and restores the tutorial-seen checkbox from
 * loginPrefs each time the screen resumes. The Next button writes the checkbox back to loginPrefs
 * and opens ConnexionFragment. Tapping the picture opens the system Bluetooth settings.
 */
package app.screens;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import app.base.BaseFragment;
import fr.rallanix.rallanix.R;

public class ConnexionBluetoothFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);
        activity.currentScreen = "other";
        return inflater.inflate(R.layout.connexion3bis, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.statusText.setText(getResources().getString(R.string.connexion));
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);

        // Views are looked up and listeners bound in onResume, so they are set up again each time
        // the screen comes back, for example after returning from Bluetooth settings.
        final CheckBox tutoSeen = (CheckBox) activity.findViewById(R.id.tutoseen);

        tutoSeen.setChecked(activity.loginPrefs.isTutoSeen());


        RelativeLayout next = (RelativeLayout) activity.findViewById(R.id.btnSuiv);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checkbox value is stored only when Next is tapped; leaving the screen any
                // other way keeps the previously stored value.
                activity.loginPrefs.setTutoSeen(tutoSeen.isChecked());

                Log.e("tuto", "is checked " + tutoSeen.isChecked() + " main " + activity.loginPrefs.isTutoSeen());
                activity.showFragment(new ConnexionFragment());
            }
        });

        RelativeLayout pictureClick = (RelativeLayout) activity.findViewById(R.id.image);
        pictureClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onResume never resets currentScreen, so "activitéParams" stays in place after
                // returning from settings until onCreateView runs again.
                activity.currentScreen = "activitéParams";
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }
        });
    }
}
