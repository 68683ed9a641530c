/*
 * Landing screen with two choices. The dejaInterface2 row opens SignUpFragment, and the
 * commanderInterface2 button calls activity.openLink with the key "tuto".
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import base.BaseFragment;
import fr.rallanix.rallanix.R;

/**
 * Fragment servant à choisir entre s'enregistrer et acheter un kit
 */

public class IntroFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity.currentScreen= "accueil";
        return inflater.inflate(R.layout.intro1, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // currentScreen is set again here because onResume can run without a new onCreateView, for
        // example when the activity returns to the foreground.
        activity.currentScreen= "accueil";
        final RelativeLayout je_connais = (RelativeLayout) activity.findViewById(R.id.dejaInterface2);
        je_connais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showFragment(new SignUpFragment());
            }
        });

        final Button achat = (Button) activity.findViewById(R.id.commanderInterface2);
        achat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openLink("tuto");
            }
        });

    }
}
