/*
 * Shows the privacy policy from the sign-up flow. The settings button is hidden and the back
 * control leads to SignUpFragment.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import base.BaseFragment;

import fr.rallanix.rallanix.R;

public class PrivacyPolicyFragment extends BaseFragment {

	// ouverture xml
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// This screen shares the "privacy" tag and the privacypolicy layout with the screen opened
		// from settings; only the back target and its label differ.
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
				// A fresh sign-up screen is built on each click, and no state is passed to it.
				activity.showFragment(new SignUpFragment());
			}
		} );
	}

}
