/*
 * Shows the connection result for the vehicle in activity.car and leads on to the diagnostic
 * screen. Each resume marks the car enabled and empties activity.selectedMeasures, so the
 * live-measure screen falls back to its default entries. It then builds the welcome text from the
 * brand and, when present, the VIN.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.rallanix.rallanix.R;

import app.base.BaseFragment;

public class ConnexionStatusFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        activity.currentScreen = "connexion5";
        return inflater.inflate(R.layout.connexion5, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.statusText.setText(getResources().getString(R.string.connexion));
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);
        activity.selectedMeasures.clear();
        activity.car.enabled = true;
        // With an empty VIN the text is one line: the votre string, the brand, then the
        // estdesomais string. A non-empty VIN adds a second line with the numeroINE label. car.vin
        // must be non-null, since isEmpty() is called on it.
        String welcomeText = activity.getResources().getString(R.string.votre) + " " + activity.car.brand + " " + activity.getResources().getString(R.string.estdesomais);
        if (!activity.car.vin.isEmpty()){
            welcomeText += "\n" + activity.getResources().getString(R.string.numeroINE) + " " + activity.car.vin;
        }

        TextView statusTextView = activity.findViewById(R.id.texteEtatConnexion);
        statusTextView.setText(welcomeText);

        RelativeLayout toVehicDiagBtn = activity.findViewById(R.id.diagVehicule);
        toVehicDiagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(new DiagnosticFragment());
            }
        });

    }
}
