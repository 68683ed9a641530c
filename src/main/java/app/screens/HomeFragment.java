/*
 * Start screen: inflates intro1, marks the activity's current screen as accueil and wires two
 * buttons, one opening the tutorial fragment and one calling activity.openLink.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import fr.rallanix.rallanix.R;

import app.base.BaseFragment;

public class HomeFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        activity.currentScreen = "accueil";

        return inflater.inflate(R.layout.intro1, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again here because onResume also runs when this screen comes back into view without
        // a new onCreateView call, and the other screens overwrite currentScreen with their own
        // tags.
        activity.currentScreen = "accueil";

        // The start button opens the tutorial fragment in the app. The order button opens the
        // "tuto" page through openLink instead.
        RelativeLayout start = activity.findViewById(R.id.dejaInterface2);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(new TutorialFragment());
            }
        });


        Button command = activity.findViewById(R.id.commanderInterface2);
        command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openLink("tuto");
            }
        });


    }
}
