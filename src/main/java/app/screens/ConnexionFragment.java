/*
 * Lets the user choose a vehicle brand, fuel type and model year on three spinners and starts the
 * connection as soon as connect is tapped. Each spinner position is remembered in
 * activity.loginPrefs. onResume sets the activity's connection flags, builds the adapters,
 * attaches the listeners, restores the saved positions and wires the two buttons. The selected*
 * fields carry the choice from the listeners to the click handler. That handler copies the choice
 * into activity.car and calls activity.continueStartup(); cancel disconnects and shows a fresh
 * instance.
 */
package app.screens;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.dtc.CarBrandAdapter;
import app.dtc.FuelType;

import fr.rallanix.rallanix.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.droidsonroids.gif.GifTextView;
import app.base.BaseFragment;

public class ConnexionFragment extends BaseFragment {
    /**
     * Only the current-year log line in onResume uses this tag.
     */
    private static final String TAG = "o";
    /**
     * A field, not a local, so the click handler can hide it after the tap.
     */
    RelativeLayout connectButton;

    Spinner brandSpinner;
    Spinner energySpinner;
    Spinner yearSpinner;

    /**
     * Set only inside the spinner listeners. A field is null until its spinner first reports a
     * selection, and the connect tap copies whatever is there into activity.car.
     */
    String selectedBrand;
    FuelType selectedEnergy;
    String selectedYear;

    /**
     * A separate view from activity.statusText: textUpper in this layout. It stays hidden until
     * connect is tapped.
     */
    TextView statusText;
    GifTextView loadBar;


    /**
     * Colors every spinner background with texteBlanc using SRC_ATOP, which tints only the
     * drawable's opaque pixels. The three spinner fields must be set first; onResume calls it only
     * after its lookups, and each listener calls it again after a change.
     */
    private void tintSpinners() {
        brandSpinner.getBackground().setColorFilter(getResources().getColor(R.color.texteBlanc), PorterDuff.Mode.SRC_ATOP);
        energySpinner.getBackground().setColorFilter(getResources().getColor(R.color.texteBlanc), PorterDuff.Mode.SRC_ATOP);
        yearSpinner.getBackground().setColorFilter(getResources().getColor(R.color.texteBlanc), PorterDuff.Mode.SRC_ATOP);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Uses the same connexion4 screen tag and layout as ConnexionDialogFragment.
        activity.currentScreen = "connexion4";
        return inflater.inflate(R.layout.connexion4, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Run on every resume, so coming back to this screen always puts the activity into the
        // connecting state with measuring and scanning cleared.
        activity.measuring = false;
        activity.scanning = false;
        activity.connecting = true;
        activity.statusText.setText(getResources().getString(R.string.connexion));
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);

        // Found through the activity's view hierarchy, which by onResume contains this fragment's
        // inflated layout. Both stay invisible until the connect tap.
        statusText = activity.findViewById(R.id.textUpper);
        loadBar = activity.findViewById(R.id.loadBar);
        statusText.setVisibility(View.INVISIBLE);
        loadBar.setVisibility(View.INVISIBLE);

        //Dropdown choix vehicule
        energySpinner = activity.findViewById(R.id.spinnerEnergie);
        yearSpinner = activity.findViewById(R.id.spinnerAnnee);
        // The order of the nrj array matters: the energy listener maps each position to FuelType
        // by ordinal.
        ArrayAdapter adapterEnergie = ArrayAdapter.createFromResource(activity, R.array.nrj, R.layout.customspinnerfixed2);
        adapterEnergie.setDropDownViewResource(R.layout.customspinnerdropdown2);
        energySpinner.setAdapter(adapterEnergie);

        List<String> years = new ArrayList<>();
        // The year list counts down from the current year to 2001. For example, when the current
        // year is 2000 plus 3, it holds three entries, newest first. The saved year index is a
        // position in this list.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Log.e(TAG, Integer.toString(year));
        for(int i = 0; i < Math.abs(year-2000); i++){
            years.add(Integer.toString(year-i));
        }

        String[] array = new String[years.size()];
        years.toArray(array);
        ArrayAdapter adapterAnnee = new ArrayAdapter(activity, R.layout.customspinnerfixed2, array);
        adapterAnnee.setDropDownViewResource(R.layout.customspinnerdropdown2);
        yearSpinner.setAdapter(adapterAnnee);

        // Brand names and the drawable array below are both handed to CarBrandAdapter, in the
        // order they are listed.
        String brands[] = getResources().getStringArray(R.array.marques);
        brandSpinner = activity.findViewById(R.id.spinnerModel);
        ArrayAdapter brandAdapter = new CarBrandAdapter(activity, R.layout.customspinnerfixed, brands, new int[]
                {R.drawable.abarth, R.drawable.acura, R.drawable.aixam, R.drawable.alfaromeo,
                R.drawable.amg, R.drawable.astonmartin, R.drawable.audi, R.drawable.austin,
                R.drawable.bentley, R.drawable.bmw, R.drawable.brabus, R.drawable.bugatti,
                R.drawable.buick, R.drawable.cadillac, R.drawable.changhe, R.drawable.chevrolet,
                R.drawable.chrysler, R.drawable.citroen, R.drawable.dacia, R.drawable.daewoo,
                R.drawable.daihatsu, R.drawable.dodge, R.drawable.faw, R.drawable.ferrari,
                R.drawable.fiat, R.drawable.ford, R.drawable.geely, R.drawable.genesis,
                R.drawable.gmc, R.drawable.greatwall, R.drawable.hawtai, R.drawable.holden,
                R.drawable.honda, R.drawable.hummer, R.drawable.hyundai, R.drawable.infiniti,
                R.drawable.isuzu, R.drawable.iveco, R.drawable.jaguar, R.drawable.jeep,
                R.drawable.kia, R.drawable.lada, R.drawable.lamborghini, R.drawable.lancia,
                R.drawable.landrover, R.drawable.lexus, R.drawable.lincoln, R.drawable.lotus,
                R.drawable.maserati, R.drawable.maybach, R.drawable.mazda, R.drawable.mclaren,
                R.drawable.mercedesbenz, R.drawable.mercury, R.drawable.mg, R.drawable.mini,
                R.drawable.mitsubishi, R.drawable.nissan, R.drawable.oldsmobile, R.drawable.opel,
                R.drawable.perodua, R.drawable.peugeot, R.drawable.pininfarina, R.drawable.plymouth,
                R.drawable.pontiac, R.drawable.porsche, R.drawable.proton, R.drawable.ram,
                R.drawable.renault, R.drawable.renaultsamsung, R.drawable.rollsroyce, R.drawable.rover,
                R.drawable.saab, R.drawable.saturn, R.drawable.scion, R.drawable.seat,
                R.drawable.skoda, R.drawable.smart, R.drawable.soueast, R.drawable.ssangyong,
                R.drawable.subaru, R.drawable.suzuki, R.drawable.tata, R.drawable.tesla,
                R.drawable.toyota, R.drawable.vauxhall, R.drawable.volkswagen, R.drawable.volvo});

        brandAdapter.setDropDownViewResource(R.layout.customspinnerdropdown);
        brandSpinner.setAdapter(brandAdapter);

        tintSpinners();

        // The listener is attached before the saved index is applied, so the restored position
        // also fills selectedBrand and is written back to settings.
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                tintSpinners();
                selectedBrand = (String) parent.getItemAtPosition(i);
                activity.loginPrefs.setSpinnerCar(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                tintSpinners();
            }
        });
        // Applies the brand position stored on an earlier visit, so the last brand chosen comes
        // back.
        brandSpinner.setSelection(activity.loginPrefs.getSpinnerCar());

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                tintSpinners();
                // Kept as the displayed year text; activity.car.year receives this string.
                selectedYear = (String) parent.getItemAtPosition(i);
                activity.loginPrefs.setSpinnerYear(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                tintSpinners();
            }
        });
        yearSpinner.setSelection(activity.loginPrefs.getSpinnerYear());

        //Dropdown choix energie
        energySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                tintSpinners();
                // The spinner position doubles as the FuelType ordinal, so position 2 gives
                // FuelType.values()[2]. Any position beyond the enum's size throws
                // ArrayIndexOutOfBoundsException.
                selectedEnergy = FuelType.values()[i];
                activity.loginPrefs.setSpinnerNrj(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                tintSpinners();
            }
        });
        energySpinner.setSelection(activity.loginPrefs.getSpinnerNrj());

        connectButton = activity.findViewById(R.id.connectionBtn);
        RelativeLayout cancelButton = activity.findViewById(R.id.cancelBtn);
        // Shown on each resume, because a connect tap leaves it invisible.
        connectButton.setVisibility(View.VISIBLE);
        // Hiding the button stops a second tap from starting another connection. Disabling the
        // spinners keeps the choice fixed while connecting. The selections reach activity.car
        // before continueStartup() runs.
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Masquer bouton pour verrou affichage
                connectButton.setVisibility(View.INVISIBLE);
                //Clear screen and prepare for final page
                brandSpinner.setEnabled(false);
                energySpinner.setEnabled(false);
                yearSpinner.setEnabled(false);
                statusText.setVisibility(View.VISIBLE);
                loadBar.setVisibility(View.VISIBLE);
                //Rempli les champs vehicule
                activity.car.brand = selectedBrand;
                activity.car.energy = selectedEnergy;
                activity.car.year = selectedYear;
                //Lancer tentative de connexion
                activity.continueStartup();
            }
        });
        // Cancelling stops the connection and opens this screen again, with the button shown and
        // the spinners enabled.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is stopped before the fresh instance appears. That instance
                // reloads the three saved spinner positions from loginPrefs.
                activity.disconnect();
                activity.showFragment(new ConnexionFragment());
            }
        });



    }
}
