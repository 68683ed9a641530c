/*
 * Lists every saved car on each resume. Cars are reloaded into activity.cars, a copy of that list
 * is passed to CodeListAdapter, and a single noSave item is shown when nothing is stored.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.base.BaseFragment;
import app.dtc.Car;
import app.dtc.CodeListAdapter;
import fr.rallanix.rallanix.R;

import java.util.ArrayList;

public class SaveListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity.currentScreen="other";
        return inflater.inflate(R.layout.codesfragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.statusText.setText(getResources().getString(R.string.sauvegarde));
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);
        TextView subCode = (TextView) activity.findViewById(R.id.subCode);
        subCode.setText(getResources().getString(R.string.choixSavegarde));

        ListView listCodes = activity.findViewById(R.id.listCode);

        // Saved cars are reloaded from storage on each resume. SaveDetailFragment indexes into
        // this same activity.cars list.
        activity.cars = Car.loadAll(activity);
        // A copy, so adding the noSave placeholder never puts a string into activity.cars, where
        // SaveDetailFragment casts entries to Car.
        ArrayList items = new ArrayList(activity.cars);

        if(items.isEmpty()){
            items.add("noSave");
        }

        CodeListAdapter codeListAdapter = new CodeListAdapter(activity, R.layout.list_code, items);


        listCodes.setAdapter(codeListAdapter);
    }
}
