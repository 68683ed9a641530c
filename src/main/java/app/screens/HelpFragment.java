/*
 * Shows the help menu. One button opens HomeFragment, one row opens ConnexionDialogFragment, and
 * two guide rows each record a connection type before opening TutorialFragment. The chosen type
 * goes through selectedGuide into activity.settings.connectionType. saveGuideChoice then saves it
 * to loginPrefs, hands it to the data store and pushes it with pushProfile, in that order.
 */
package app.screens;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import base.BaseFragment;
import fr.rallanix.rallanix.R;

/**
 * Fragment depuis lequel on pourra accéder au manuel de l'application, et au tutoriel afin de savoir comment
 * se connecter à un autre type d'interface
 */

public class HelpFragment extends BaseFragment {

    private static final String TAG = "b";

    /**
     * Reset on each resume to the stored connectionType. The guide rows overwrite it with 0 or 1
     * just before saveGuideChoice reads it.
     */
    private int selectedGuide;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity.currentScreen = "other";
        return inflater.inflate(R.layout.aide, container, false);
    }

    /**
     * The local prefs are written before the profile is handed to the data store and pushed, so
     * the device copy holds the choice before any push starts.
     */
    private void saveGuideChoice() {
        activity.settings.connectionType = selectedGuide;
        activity.settings.saveTo(activity.loginPrefs);
        activity.dataStore.setProfile(activity.settings);
        activity.dataStore.pushProfile(activity);
        Log.e(TAG,""+activity.settings.interfaceType);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.statusText.setText(getResources().getString(R.string.manuel));
        activity.settingsButton.setVisibility(View.VISIBLE);
        activity.bottomLayout.setVisibility(View.VISIBLE);

        // Reading the stored value here keeps selectedGuide in step with settings changed while
        // this screen was away.
        selectedGuide = activity.settings.connectionType;

        final Button tuto_util = (Button) activity.findViewById(R.id.tutoUtilisation);
        tuto_util.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showFragment(new HomeFragment());
            }
        });

        final RelativeLayout guide_bluetooth = (RelativeLayout) activity.findViewById(R.id.guideBluetooth);
        guide_bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guideBluetooth row stores 0 and the guideWifi row below stores 1. The
                // tutorial opens only after the choice has been saved.
                selectedGuide=0;
                saveGuideChoice();
                activity.showFragment(new TutorialFragment());
            }
        });

        final RelativeLayout guide_wifi = (RelativeLayout) activity.findViewById(R.id.guideWifi);
        guide_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedGuide=1;
                saveGuideChoice();
                activity.showFragment(new TutorialFragment());
            }
        });

        final RelativeLayout diag_conn = (RelativeLayout) activity.findViewById(R.id.diagnitiqueConnexion);
        diag_conn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showFragment(new ConnexionDialogFragment());
            }
        });
    }

}
