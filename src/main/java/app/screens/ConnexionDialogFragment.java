/*
 * Lets the user pick a vehicle brand, fuel type and model year from three spinners, then asks for
 * confirmation in a popup before the connection starts. Each spinner position is saved to
 * activity.loginPrefs and restored from it. onResume marks the activity as connecting, builds the
 * three adapters, attaches the selection listeners, restores the saved positions and wires the
 * connect and cancel buttons. The choice lives in the selected* fields until confirmation copies
 * it into activity.car and calls activity.continueStartup(). Cancelling disconnects and replaces
 * the screen with a fresh instance.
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

import app.dtc.ActionListener;
import app.dtc.CarBrandAdapter;
import app.dtc.FuelType;

import fr.rallanix.rallanix.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.droidsonroids.gif.GifTextView;
import app.base.BaseFragment;

/**
 * Same vehicle choice as ConnexionFragment, but connect first goes through
 * activity.showModelPopup. The screen is locked and the connection started only from the
 * listener's onYes.
 */
public class ConnexionDialogFragment extends BaseFragment {
    /**
     * Used only for the error-level log of the current year in onResume.
     */
    private static final String TAG = "p";
    /**
     * Kept as a field rather than a local because the popup listener hides it later from inside
     * onYes.
     */
    RelativeLayout connectButton;

    Spinner brandSpinner;
    Spinner energySpinner;
    Spinner yearSpinner;

    /**
     * Written only by the spinner callbacks. Each stays null until its spinner reports a
     * selection, and onYes copies them as they stand.
     */
    String selectedBrand;
    FuelType selectedEnergy;
    String selectedYear;

    /**
     * Not the same view as activity.statusText: this is the layout's textUpper view, hidden until
     * confirmation. The activity's own status line gets the connection string in onResume.
     */
    TextView statusText;
    GifTextView loadBar;


    /**
     * SRC_ATOP paints texteBlanc over only the opaque pixels of each spinner background, keeping
     * the drawable's shape and transparency. All three spinner fields must already be assigned, so
     * the first call comes after the lookups in onResume. Every selection callback calls it again.
     */
    private void tintSpinners() {
        brandSpinner.getBackground().setColorFilter(getResources().getColor(R.color.texteBlanc), PorterDuff.Mode.SRC_ATOP);
        energySpinner.getBackground().setColorFilter(getResources().getColor(R.color.texteBlanc), PorterDuff.Mode.SRC_ATOP);
        yearSpinner.getBackground().setColorFilter(getResources().getColor(R.color.texteBlanc), PorterDuff.Mode.SRC_ATOP);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // This sets the same connexion4 tag and layout as ConnexionFragment, so currentScreen
        // alone does not tell the two screens apart.
        activity.currentScreen = "connexion4";
        return inflater.inflate(R.layout.connexion4, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // These flags are reset on every resume, not only the first, so returning to this screen
        // always leaves the activity in the connecting state with measuring and scanning off.
        activity.measuring = false;
        activity.scanning = false;
        activity.connecting = true;
        activity.statusText.setText(getResources().getString(R.string.connexion));
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);

        // The lookups go through the activity rather than this fragment's view. By onResume the
        // inflated layout is attached, so these ids resolve. Both views start hidden and only
        // onYes shows them.
        statusText = activity.findViewById(R.id.textUpper);
        loadBar = activity.findViewById(R.id.loadBar);
        statusText.setVisibility(View.INVISIBLE);
        loadBar.setVisibility(View.INVISIBLE);

        //Dropdown choix vehicule
        energySpinner = activity.findViewById(R.id.spinnerEnergie);
        yearSpinner = activity.findViewById(R.id.spinnerAnnee);
        // Entries come from the nrj array in resource order. The chosen position later becomes a
        // FuelType by ordinal, so the array order must match the enum's declaration order.
        ArrayAdapter adapterEnergie = ArrayAdapter.createFromResource(activity, R.array.nrj, R.layout.customspinnerfixed2);
        adapterEnergie.setDropDownViewResource(R.layout.customspinnerdropdown2);
        energySpinner.setAdapter(adapterEnergie);

        List<String> years = new ArrayList<>();
        // The loop counts down from the current year. With N years past 2000 it adds N entries,
        // the current year first and 2001 last. Index 0 is therefore always the current year, and
        // a saved index names a position, not a fixed year.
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

        // Brand names from the marques array go to CarBrandAdapter together with the drawable
        // array below, in the order listed there.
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

        // Each pick stores the brand string and writes its position to loginPrefs. setSelection
        // below reads that position back on the next resume.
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
        // Restores the position saved on an earlier visit. A fresh instance created by cancel
        // therefore shows the same brand again.
        brandSpinner.setSelection(activity.loginPrefs.getSpinnerCar());

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                tintSpinners();
                // The year is kept as the displayed string, not a number, and reaches activity.car
                // in that form.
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
                // Position i is used as an ordinal: entry 0 of nrj becomes FuelType.values()[0],
                // entry 1 becomes values()[1], and so on. A position past the enum's last constant
                // throws ArrayIndexOutOfBoundsException.
                selectedEnergy = FuelType.values()[i];
                activity.loginPrefs.setSpinnerNrj(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                tintSpinners();
            }
        });
        // The listener is set before this call, so a restored energy position also fills
        // selectedEnergy without any tap.
        energySpinner.setSelection(activity.loginPrefs.getSpinnerNrj());

        connectButton = activity.findViewById(R.id.connectionBtn);
        RelativeLayout cancelButton = activity.findViewById(R.id.cancelBtn);
        // Made visible on every resume, since onYes leaves it invisible.
        connectButton.setVisibility(View.VISIBLE);
        // Brand and year are passed as they stand at the tap. onYes reads the fields again when
        // it runs and copies whatever is selected then.
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showModelPopup(new ActionListener() {
                    // Declining does nothing. The button stays visible and the spinners stay
                    // enabled, so the vehicle can be changed and connect tapped again.
                    @Override
                    public void onNo() {

                    }

                    // Hiding the button and disabling the spinners blocks a second connection and
                    // keeps the vehicle fixed. activity.car is filled before continueStartup()
                    // runs.
                    @Override
                    public void onYes() {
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
                }, selectedBrand, selectedYear);
            }
        });
        // Cancelling stops the connection and opens this screen again, unlocked.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // disconnect() runs before the new instance is shown. That instance restores all
                // three spinner positions from loginPrefs, so the previous choice reappears.
                activity.disconnect();
                activity.showFragment(new ConnexionDialogFragment());
            }
        });
    }
}
