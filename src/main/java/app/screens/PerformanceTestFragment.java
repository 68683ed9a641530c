/*
 * Acceleration test screen: it builds a title from the car's brand and year, and its single start
 * control toggles activity.speedTestActive. Starting clears earlier measurements, then raises the
 * flag and relabels the button with the stop text. Stopping lowers the flag and calls
 * resetTestState.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseFragment;

import fr.rallanix.rallanix.R;

/**
 * Acceleration test screen. When settings.unit is 1, the labels and title use the I-suffixed strings;
 * any other value keeps the layout defaults.
 */
public class PerformanceTestFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		activity.currentScreen = "other";
		return inflater.inflate(R.layout.performances2, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.statusText.setText(getResources().getString(R.string.performances));
		activity.settingsButton.setVisibility(View.VISIBLE);
		activity.bottomLayout.setVisibility(View.VISIBLE);
		final TextView performancestitre1 = (TextView) activity.findViewById(R.id.performancestitre1);
		// The parts are joined by single spaces: titrePerf1, brand, year, titrePerf2. The unit
		// branch below replaces the whole title with the titrePerf2I variant.
		final String titre1 = activity.getResources().getString(R.string.titrePerf1) + " " + activity.car.brand + " " + activity.car.year + " " + activity.getResources().getString(R.string.titrePerf2);
		performancestitre1.setText(titre1);
		// The control is looked up before the unit branch; only the listener below uses it.
		final LinearLayout demarrerTest = (LinearLayout) activity.findViewById(R.id.demarrerTest);
		if(activity.settings.unit==1){
			final TextView r0 = (TextView) activity.findViewById(R.id.r0);
			r0.setText(R.string.vitesseI);
			final TextView r1 = (TextView) activity.findViewById(R.id.r1);
			r1.setText(R.string.distanceI);
			final TextView r2 = (TextView) activity.findViewById(R.id.r2);
			r2.setText(R.string.tempsI);
			// The five rows k3 to k7 get k100I, k80I, k60I, k40I and k20I, in that order.
			final TextView k3 = (TextView) activity.findViewById(R.id.k3);
			k3.setText(R.string.k100I);
			final TextView k4 = (TextView) activity.findViewById(R.id.k4);
			k4.setText(R.string.k80I);
			final TextView k5 = (TextView) activity.findViewById(R.id.k5);
			k5.setText(R.string.k60I);
			final TextView k6 = (TextView) activity.findViewById(R.id.k6);
			k6.setText(R.string.k40I);
			final TextView k7 = (TextView) activity.findViewById(R.id.k7);
			k7.setText(R.string.k20I);
			final String titre2 = activity.getResources().getString(R.string.titrePerf1) + " " + activity.car.brand + " " + activity.car.year + " " + activity.getResources().getString(R.string.titrePerf2I);
			performancestitre1.setText(titre2);
		}
		demarrerTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// In the start branch, measurements are cleared before speedTestActive turns on,
				// so a new run does not start with values left from an earlier one.
				if( activity.speedTestActive) {
					activity.speedTestActive = false;
					// On stop, resetTestState is the only step after clearing the flag; the button
					// label is changed only in the start branch.
					activity.resetTestState();
				}else{
					activity.resetMeasurements();
					activity.speedTestActive=true;
					final TextView demarrerTestT = (TextView) activity.findViewById(R.id.performanceTA);
					demarrerTestT.setText(activity.getResources().getString(R.string.arreterText));
				}
			}
		});
	}
}
