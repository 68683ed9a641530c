/*
 * Distance test screen, built like the acceleration screen: a title from the car's brand and year
 * with titrePerf22, labels that depend on the unit, and one control that toggles
 * activity.distanceTestActive. Starting clears measurements, raises the flag and shows the stop
 * text in demarrerTestT. Stopping lowers the flag and calls resetTestState.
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
 * Distance test screen. When settings.unit is 1, four rows get the I-suffixed distance labels and
 * the title uses titrePerf22I.
 */
public class PerformanceTestFragmentAlt extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		activity.currentScreen = "other";
		return inflater.inflate(R.layout.performances22, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.statusText.setText(getResources().getString(R.string.performances));
		activity.settingsButton.setVisibility(View.VISIBLE);
		activity.bottomLayout.setVisibility(View.VISIBLE);
		final TextView performancestitre = (TextView) activity.findViewById(R.id.performancestitre);
		// Same joining as the acceleration title, but the last part is titrePerf22; the unit
		// branch replaces the title whole.
		final String titre1 = activity.getResources().getString(R.string.titrePerf1) + " " + activity.car.brand + " " + activity.car.year + " " + activity.getResources().getString(R.string.titrePerf22);
		performancestitre.setText(titre1);
		if(activity.settings.unit==1){
			final TextView r0 = (TextView) activity.findViewById(R.id.r0);
			r0.setText(R.string.vitesseI);
			final TextView r1 = (TextView) activity.findViewById(R.id.r1);
			r1.setText(R.string.distanceI);
			final TextView r2 = (TextView) activity.findViewById(R.id.r2);
			r2.setText(R.string.tempsI);
			// Only four rows, k3 to k6, get m400I, m300I, m200I and m100I; k7 is not set here,
			// unlike on the acceleration screen.
			final TextView k3 = (TextView) activity.findViewById(R.id.k3);
			k3.setText(R.string.m400I);
			final TextView k4 = (TextView) activity.findViewById(R.id.k4);
			k4.setText(R.string.m300I);
			final TextView k5 = (TextView) activity.findViewById(R.id.k5);
			k5.setText(R.string.m200I);
			final TextView k6 = (TextView) activity.findViewById(R.id.k6);
			k6.setText(R.string.m100I);
			final String titre2 = activity.getResources().getString(R.string.titrePerf1) + " " + activity.car.brand + " " + activity.car.year + " " + activity.getResources().getString(R.string.titrePerf22I);
			performancestitre.setText(titre2);
		}
		// The control is looked up after the unit branch; the order has no effect, since nothing
		// in that branch uses it.
		final LinearLayout demarrerTest = (LinearLayout) activity.findViewById(R.id.demarrerTest);
		demarrerTest.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Toggled by distanceTestActive, which is separate from speedTestActive. Both
				// screens still call the same start and stop methods.
				if(activity.distanceTestActive) {
					activity.distanceTestActive = false;
					activity.resetTestState();
				}else{
					// As on the acceleration screen, measurements are cleared before the flag is
					// raised.
					activity.resetMeasurements();
					activity.distanceTestActive=true;
					// The label view here is demarrerTestT, while the acceleration screen writes
					// to performanceTA.
					final TextView demarrerTestT = (TextView) activity.findViewById(R.id.demarrerTestT);
					demarrerTestT.setText(activity.getResources().getString(R.string.arreterText));
				}
			}
		} );

	}
}
