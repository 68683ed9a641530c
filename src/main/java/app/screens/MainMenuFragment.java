/*
 * Main hub screen. It marks the intro as seen, chooses which connection fragment fills the hudhud
 * container, and binds six menu tiles. Five tiles open another screen through showFragment, and
 * the commander tile calls activity.openLink with the key "home". The fragment choice is made
 * again on each resume from activity.car.enabled, so coming back here reflects the current value.
 */
package app.screens;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import base.BaseFragment;
import fr.rallanix.rallanix.R;

/**
 * Fragment servant à accéder aux menus principaux (Diagnostic auto, Performances, Reglages, Manuel, Sauvegarde,Commander)
 */

public class MainMenuFragment extends BaseFragment {

    private static final String TAG = "a";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        activity.currentScreen= "accueil";
        // Set when the view is created, so it is already true by the time the menu first resumes.
        activity.hasSeenIntro = true;
        return inflater.inflate(R.layout.mainmenu, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.currentScreen= "accueil";
        Log.e(TAG,"ON RESUME");
        activity.statusText.setText(getResources().getString(R.string.accueil));
        activity.bottomLayout.setVisibility(View.INVISIBLE);
        // Each resume clears inSubMenu and hides the bottom bar.
        activity.inSubMenu = false;


        /*
            Si la connexion est déjà établie, l'écran affiche directement la connexion HUD.
         */
        if(activity.car.enabled){
            showChildFragment(new HudConnectFragment(),  R.id.hudhud);
        }else{
            // Otherwise ConnectionTypeFragment fills the same R.id.hudhud container. The choice is
            // repeated on every resume, not only on creation.
            showChildFragment(new ConnectionTypeFragment(),  R.id.hudhud);
        }


        // Tile listeners are set on each resume and replace the previous ones, so no tile ever
        // holds two.
        final ImageView diagnostic = (ImageView) activity.findViewById(R.id.diagnostic);
        diagnostic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showFragment(new DiagnosticFragment());
            }
        });

        final ImageView performances = (ImageView) activity.findViewById(R.id.performances);
        performances.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { activity.showFragment(new PerformanceMenuFragment()); }
        });


        final ImageView sauvegarde = (ImageView) activity.findViewById(R.id.sauvegarde);
        sauvegarde.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { activity.showFragment(new SaveListFragment()); }
        });

        final ImageView manuel = (ImageView) activity.findViewById(R.id.manuel);
        manuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showFragment(new HelpFragment());
            }
        });

        final ImageView commander = (ImageView) activity.findViewById(R.id.commander);
        commander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openLink("home");
            }
        });

        final ImageView reglagesM = (ImageView) activity.findViewById(R.id.reglagesM);
        reglagesM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { activity.showFragment(new SettingsFragment()); }
        });
    }

}
