/*
 * Lists every entry of activity.readinessDecoder.descriptionList in the shared activity.listView,
 * using the same adapter and row layout as the live screen but without a header entry. A confirm
 * button opens LiveMeasuresFragment.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.dtc.MeasureListAdapter;

import fr.rallanix.rallanix.R;

import java.util.ArrayList;

import app.base.BaseFragment;

public class MeasureSelectFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        activity.currentScreen = "other";
        return inflater.inflate(R.layout.tempsreelsel, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        //Affichage choix des parametres
        ArrayList<Object> data = new ArrayList<>();
        //Ajout des different element de la liste
        data.addAll(activity.readinessDecoder.descriptionList);
        // Reassigning the shared activity.listView points it at this screen's list while the
        // selection screen is shown.
        activity.listView = activity.findViewById(R.id.listeTempsReel);
        MeasureListAdapter adapter = new MeasureListAdapter(activity, R.layout.liste_tempsreel, data);
        activity.listView.setAdapter(adapter);

        Button validerSel = activity.findViewById(R.id.validerSel);
        validerSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming goes back to the live screen, which reads the selection kept in
                // selectedMeasures; nothing is saved here.
                activity.showFragment(new LiveMeasuresFragment());
            }
        });
    }
}
