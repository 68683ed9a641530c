/*
 * Shows the freeze frame results held in car.freezes, turned into rows by ResultStatus.toMapList,
 * in the same list layout as the general state screen. On resume it clears the freeze flags,
 * appends two marker rows and saves the car locally.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.dtc.CodeListAdapter;
import app.dtc.ResultStatus;
import fr.rallanix.rallanix.R;

import java.util.ArrayList;

import base.BaseFragment;

public class FreezeCodesFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity.currentScreen = "freeze";
        return inflater.inflate(R.layout.codesfragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.statusText.setText(this.getResources().getString(R.string.donneesGeleesTitre));
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);
        // Clearing freezeRequested stops any later delayed post from FreezeWaitFragment from opening
        // this screen again.
        activity.freezeRequested = false;
        // freezeSent is cleared together with freezeRequested, so both flags are back at false
        // whenever this screen is shown.
        activity.freezeSent = false;
        ((TextView)activity.findViewById(R.id.subCode)).setText(getResources().getString(R.string.freezesoustitre) + " "+activity.car.brand+" "+activity.car.year);
        ListView list = (ListView) activity.findViewById(R.id.listCode);
        ArrayList<String> results = ResultStatus.toMapList(activity.car.freezes);
        // The marker strings always follow the real rows, so the list holds at least these two
        // entries even with no freeze data.
        results.add("endListExplications");
        results.add("endListStack");
        final CodeListAdapter adapter = new CodeListAdapter(activity, R.layout.list_code, results);
        list.setAdapter(adapter);
        activity.saveCarLocally(activity.settings, activity.car);
    }


}
