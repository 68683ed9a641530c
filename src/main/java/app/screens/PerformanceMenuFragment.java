/*
 * Menu for two performance tests. Each resume clears the test state, switches labels when
 * settings.unit is 1, and embeds HudConnectFragment or ConnectionTypeFragment in the hud area,
 * depending on car.enabled. Both test entries go through openIfConnected, which checks car.enabled
 * again at click time. So a connection lost after resume still blocks the test screens.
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

public class PerformanceMenuFragment extends BaseFragment {

	/**
	 * Test screens open only while car.enabled is true; otherwise the not-connected info alert
	 * is shown.
	 */
	private void openIfConnected(final BaseFragment fragment) {
		if (activity.car.enabled) {
			activity.showFragment(fragment);
		} else {
			final String title = activity.getResources().getString(R.string.info);
			final String msg = activity.getResources().getString(R.string.pasConnecte);
			activity.showPopup( title, msg );
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		activity.currentScreen = "other";
		return inflater.inflate(R.layout.performance1, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.statusText.setText(getResources().getString(R.string.performances));
		activity.settingsButton.setVisibility(View.VISIBLE);
		activity.bottomLayout.setVisibility(View.VISIBLE);
		// resetTestState runs each time the menu comes back into view, before the labels and the
		// child screen are set.
		activity.resetTestState();

		final TextView haut = (TextView) activity.findViewById(R.id.haut);
		final TextView test1 = (TextView) activity.findViewById(R.id.test11);
		final TextView test2 = (TextView) activity.findViewById(R.id.test22);
		// Only the value 1 switches to the I-suffixed strings; any other value keeps the layout
		// text.
		if(activity.settings.unit==1) {
			haut.setText(R.string.performance1I);
			test1.setText(R.string.test1I);
			test2.setText(R.string.test2I);
		}
		// The child screen is chosen once per resume from car.enabled. It is not swapped if that
		// flag changes while the menu stays shown.
		if(activity.car.enabled) {
			showChildFragment( new HudConnectFragment(), R.id.hud );
		} else {
			showChildFragment( new ConnectionTypeFragment(), R.id.hud );
		}
		final RelativeLayout testPerf1 = (RelativeLayout) activity.findViewById( R.id.test1 );
		testPerf1.setOnClickListener( new View.OnClickListener() {
			public void onClick( final View view )
			{

				// A new fragment is built on each click, even when the popup is shown instead.
				openIfConnected(new PerformanceTestFragment());

			}
		} );

		final RelativeLayout testPerf2 = (RelativeLayout) activity.findViewById( R.id.test2 );
		testPerf2.setOnClickListener( new View.OnClickListener() {
			public void onClick( final View view )
			{
				openIfConnected(new PerformanceTestFragmentAlt());

			}
		} );

	}
}
