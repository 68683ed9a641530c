package app.screens;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BaseFragment;

import fr.rallanix.rallanix.R;

public class CodeDefautWaitFragment extends BaseFragment {
	// The waiting thread of the current visit; pausing the screen stops it.
	private Thread waitThread;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.codedefautattente, container, false);

	}

	@Override
	public void onResume() {
		super.onResume();
		activity.statusText.setText(getResources().getString(R.string.codeDefautTitre));
		activity.settingsButton.setVisibility(View.VISIBLE);
		activity.bottomLayout.setVisibility(View.VISIBLE);
		// Cleared again by FaultCodesFragment, which cancels the delayed switch below.
		activity.codesRequested=true;

		// Waits 60000 ms (one minute) on a background thread, then checks on the main looper. It
		// switches screens only if no read, connect, scan or disconnect is flagged and codes are
		// still awaited. Each resume starts a new waiting thread, which onPause interrupts.
		Runnable r=new Runnable() {
			@Override
			public void run() {
				// test avec delai d'un patientage pour connection OBD
				try {
					Thread.sleep(60000);
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						public void run() {
							if ((!activity.codesReading) && (!activity.obdConnecting) && (!activity.obdScanning) && (!activity.obdDisconnected) && (activity.codesRequested)){
								activity.showFragment(new FaultCodesFragment());
							}
						}
					});
				} catch (Exception e) {
					}

			}};
		waitThread=new Thread(r);

		waitThread.start();

		final TextView textUpper = (TextView) activity.findViewById(R.id.textUpper);
		final String tAttenteCode= activity.getResources().getString(R.string.codedefautAttente) + " " + activity.car.brand + " " + activity.car.year;
		textUpper.setText(tAttenteCode);
	}

	@Override
	public void onPause() {
		super.onPause();
		waitThread.interrupt();
	}


}
