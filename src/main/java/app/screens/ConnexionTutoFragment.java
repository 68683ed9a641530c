/*
 * Restores the tutorial-seen checkbox from loginPrefs on resume, then on Next saves it and picks
 * the next connection screen. On the Bluetooth path on Lollipop or later, it shows a loading
 * indicator while connectBluetooth runs. It then opens ConnexionFragment on success or the manual
 * ConnexionBluetoothFragment on failure. Older versions go straight to the manual screen.
 */
package app.screens;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import app.base.BaseFragment;
import app.dtc.ResultCallback;
import fr.rallanix.rallanix.R;

/**
 * Tutorial step of the connection flow. The Next button stores the checkbox value and then routes
 * by the user's connectionType.
 */
public class ConnexionTutoFragment extends BaseFragment {


    /**
     * Tag for the two settings log lines in the click handler; the checkbox log line uses the
     * fixed tag "tuto" instead.
     */
    private String logTag = ConnexionTutoFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);
        activity.currentScreen = "other";
        return inflater.inflate(R.layout.connexion2, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.statusText.setText(getResources().getString(R.string.connexion));
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);


        final CheckBox tutoSeen = (CheckBox) activity.findViewById(R.id.tutoseen);

        // The checkbox is restored from the stored value on each resume, so it shows whatever was
        // saved by the last Next tap on any of the connection screens that share this preference.
        tutoSeen.setChecked(activity.loginPrefs.isTutoSeen());



        RelativeLayout next = (RelativeLayout) activity.findViewById(R.id.btnSuiv);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.loginPrefs.setTutoSeen(tutoSeen.isChecked());

                Log.e("tuto", "is checked " + tutoSeen.isChecked() + " main " + activity.loginPrefs.isTutoSeen());

                Log.e(logTag, "user interfaceType" + activity.settings.interfaceType);
                Log.e(logTag, "user connxion" + activity.settings.connectionType);

                // connectionType 1 goes to the Wi-Fi screen. Every other value takes the Bluetooth
                // path.
                if(activity.settings.connectionType == 1) {
                    activity.showFragment(new ConnexionWifiFragment());

                } else {
                    // Below Lollipop no automatic connection is tried, and the user is sent
                    // directly to the manual Bluetooth instructions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        activity.showLoading();
                        // Both callbacks call hideLoading before switching screens, so the loading
                        // indicator shown just above is cleared whether the connection succeeds or
                        // fails.
                        activity.connectBluetooth(true, new ResultCallback() {
                            @Override
                            public void onFailure(final Exception e) {
                                activity.hideLoading();
                                activity.showFragment(new ConnexionBluetoothFragment());

                            }

                            @Override
                            public void onSuccess() {
                                activity.hideLoading();
                                activity.showFragment(new ConnexionFragment());

                            }
                        });


                    } else {
                        activity.showFragment(new ConnexionBluetoothFragment());
                    }

                }
            }
        });

    }







}
