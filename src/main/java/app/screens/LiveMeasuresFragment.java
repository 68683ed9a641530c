/*
 * Shows the live-measure list: a header marker string followed by one Measure row per selected
 * index into activity.readinessDecoder, each row starting with "--" in both value slots. The
 * chosen indices live in activity.selectedMeasures. This screen seeds that list with defaults when
 * it is empty, and ConnexionStatusFragment clears it.
 */
package app.screens;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.dtc.Measure;
import app.dtc.MeasureListAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.rallanix.rallanix.R;

import java.util.ArrayList;

import app.base.BaseFragment;

public class LiveMeasuresFragment extends BaseFragment {

    private static final String TAG = "p0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //Affichage page
        activity.currentScreen = "other";
        return inflater.inflate(R.layout.tempsreel, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        ArrayList<Object> data = new ArrayList<>();
        data.add("autresMesures");
        //Affichage des premiers parametres (par defaut ou selectionnes)
        try {
            // With no prior choice, the first min(5, codeList size) indices are taken and stored.
            // For example, 3 codes give 0, 1, 2 and 12 codes give 0 to 4. Later visits then take
            // the else branch with the stored indices.
            if (activity.selectedMeasures.size() == 0) {
                for (int i = 0; i < Math.min(5, activity.readinessDecoder.codeList.size()); i++) {
                    activity.selectedMeasures.add(i);
                    data.add(new Measure(activity.readinessDecoder.descriptionListAlt.get(i),
                            activity.readinessDecoder.descriptionList.get(i),
                            "--", "--"));
                }
            } else {
                for (int i = 0; i < activity.selectedMeasures.size(); i++) {
                    data.add(new Measure(activity.readinessDecoder.descriptionListAlt.get(activity.selectedMeasures.get(i)),
                            activity.readinessDecoder.descriptionList.get(activity.selectedMeasures.get(i)),
                            "--", "--"));
                }
            }
            // activity.listView is shared with the selection screen and is pointed at whichever
            // screen's list was resumed last.
            activity.listView = activity.findViewById(R.id.listeTempsReel);
            MeasureListAdapter adapter = new MeasureListAdapter(activity, R.layout.liste_tempsreel, data);
            activity.listView.setAdapter(adapter);
            Log.e(TAG, activity.readinessDecoder.codeList.toString());
        } catch (Exception e) {
            // Any exception while building the rows is sent to Crashlytics and swallowed, so the
            // screen stays open without the new adapter.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
