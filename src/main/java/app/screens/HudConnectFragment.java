/*
 * Hud slot content used while a vehicle is connected. It shows the car's brand and year and a
 * change link that drops the current link and restarts the connection flow.
 */
package app.screens;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.rallanix.rallanix.R;

import base.BaseFragment;

public class HudConnectFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.hudconnect, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are found through the activity on each resume, and setOnClickListener replaces any
        // listener attached by an earlier resume.
        TextView changer = (TextView)activity.findViewById(R.id.changer);
        TextView vehicleName = (TextView)activity.findViewById(R.id.nomsVehicule);
        // Brand and year are joined by a single space, so a brand X and year Y show as X Y.
        vehicleName.setText(activity.car.brand + " " + activity.car.year);
        changer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is reset before either screen opens. Users who ticked the
                // tutorial's seen box go straight to ConnexionFragment, others see the tutorial first.
                activity.disconnect();
                Log.e("tuto"," main "+activity.loginPrefs.isTutoSeen());
                if(activity.loginPrefs.isTutoSeen())
                {
                    activity.showFragment(new ConnexionFragment());
                }
                else{

                    activity.showFragment(new TutorialFragment());
                }
            }
        });
    }

}
