/*
 * Shows the same privacy policy layout as the sign-up version. Here the back control returns to
 * SettingsFragment, and its text is replaced with the valider string.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseFragment;

import fr.rallanix.rallanix.R;

public class PrivacyPolicyValidateFragment extends BaseFragment {

    // ouverture xml
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Same currentScreen value as the sign-up version, so this tag alone does not tell the two
        // screens apart.
        activity.currentScreen = "privacy";
        return inflater.inflate(R.layout.privacypolicy, container, false);
    }

    // une fois le xml cree
    @Override
    public void onResume() {
        super.onResume();
        activity.statusText.setText(getResources().getString(R.string.privacyTitre));
        activity.bottomLayout.setVisibility( View.VISIBLE );
        activity.settingsButton.setVisibility( View.INVISIBLE );
        final RelativeLayout backToInsc= (RelativeLayout) activity.findViewById( R.id.backToInsc );
        backToInsc.setOnClickListener( new View.OnClickListener() {
            @Override

            public void onClick(final View view) {
                activity.showFragment(new SettingsFragment());
            }
        } );
        // The text sits on the same backToInsc control used by the sign-up screen; it is replaced
        // on every resume, so the layout's own label never shows here.
        final TextView backToInscText= (TextView) activity.findViewById( R.id.backToInscText );
        backToInscText.setText(activity.getResources().getString(R.string.valider));
    }

}
