/*
 * Shows the general state results held in car.statuses as a list, under a subtitle with the
 * vehicle's brand and year. On resume it clears the readiness flags, builds the rows with
 * ResultState.toMapList, appends two marker rows and saves the car locally.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.dtc.CodeListAdapter;
import app.dtc.ResultState;
import fr.rallanix.rallanix.R;

import java.util.ArrayList;

import base.BaseFragment;

public class EtatGeneralFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity.currentScreen = "etat";
        return inflater.inflate(R.layout.codesfragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.statusText.setText(this.getResources().getString(R.string.etatGeneralTitre));
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);
        // Clearing readinessRequested stops any later delayed post from ConnectionWaitFragment from
        // opening this screen again.
        activity.readinessRequested = false;
        // readinessSent is cleared together with readinessRequested, so both flags are back at
        // false whenever this screen is shown.
        activity.readinessSent = false;
        ((TextView)activity.findViewById(R.id.subCode)).setText(getResources().getString(R.string.etatsoustitre) + " "+activity.car.brand+" "+activity.car.year);
        ListView list = (ListView) activity.findViewById(R.id.listCode);
        ArrayList<String> results = ResultState.toMapList(activity.car.statuses);
        // The two marker strings always come after the real rows, so the adapter gets at least two
        // entries even when statuses yields none.
        results.add("endListExplications");
        results.add("endListStack");
        final CodeListAdapter adapter = new CodeListAdapter(activity, R.layout.list_code, results);
        list.setAdapter(adapter);
        // The car, with the statuses just shown, is stored locally each time this screen resumes.
        activity.saveCarLocally(activity.settings, activity.car);
    }
}
