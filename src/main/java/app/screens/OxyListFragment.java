package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.base.BaseFragment;
import app.dtc.OxyAdapter;
import app.dtc.OxyReading;
import fr.rallanix.rallanix.R;

import java.util.ArrayList;

/**
 * Oxygen sensor results. The list mixes String header rows with OxyReading rows, so OxyAdapter
 * must handle both types.
 */
public class OxyListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);
        activity.currentScreen = "etat";
        return inflater.inflate(R.layout.oxyfragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();


        ListView listView = (ListView) activity.findViewById(R.id.listCode);

        activity.statusText.setText(getResources().getString(R.string.sondeaOxigene));
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);

        ArrayList<Object> listAll = new ArrayList<>();

        // These hold the last header's pair and start at 0. A first reading with sensor 0 and bank
        // 0 therefore gets no header.
        int lastSensorNumber = 0;
        int lastBankNumber = 0;

        // Any exception, such as a failed cast, stops the loop and is recorded. The rows added so
        // far are kept.
        try {

            for (int i = 0; i < activity.oxyReport.sensors.size(); i++) {

                OxyReading reading = (OxyReading) activity.oxyReport.sensors.get(i);


                int sensorNumber = reading.sensor;
                int bankNumber = reading.bank;

                // A header is added when the pair changes and the bank is below 5. Readings
                // (1,1),(1,1),(2,1) give "sensor 1 bank 1", two rows, "sensor 2 bank 1", one row.
                // For bank 5 or more, no header is added and the last pair is not updated.
                if(sensorNumber != lastSensorNumber || bankNumber != lastBankNumber) {

                    if(bankNumber < 5) {

                        String sensor = activity.getResources().getString(R.string.sensor);
                        String bank = activity.getResources().getString(R.string.bank);
                        listAll.add(sensor + " "+ sensorNumber + " " + bank + " " + bankNumber);
                        lastSensorNumber = sensorNumber;
                        lastBankNumber = bankNumber;

                    }
                }

                listAll.add(reading);

            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        // The sentinel row is always appended, including when the results are empty or the loop
        // failed.
        listAll.add("endListStack");

        OxyAdapter adapter = new OxyAdapter(activity, R.layout.list_code, listAll);
        listView.setAdapter(adapter);
    }
}
