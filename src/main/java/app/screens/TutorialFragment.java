/*
 * One step of the connection flow. On resume it sets the title, shows the bottom bar and settings
 * button, and wires the next button. That button stores whether the tutoseen box is checked, then
 * opens ConnexionTutoFragment.
 */
package app.screens;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import app.base.BaseFragment;
import fr.rallanix.rallanix.R;

public class TutorialFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity.currentScreen="other";
        return inflater.inflate(R.layout.connexion1,container,false);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.statusText.setText(getResources().getString(R.string.connexion));
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);
        CheckBox checkBox = activity.findViewById(R.id.tutoseen);
        RelativeLayout next = activity.findViewById(R.id.btnSuiv);
        next.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The box is read at click time and written on every press, so an
                        // unchecked box sets the flag back to false. The log line reads the flag
                        // back immediately to show the stored value.
                        activity.loginPrefs.setTutoSeen(checkBox.isChecked());
                        Log.e("tuto","is checked "+checkBox.isChecked()+" main "+activity.loginPrefs.isTutoSeen());
                        activity.showFragment(new ConnexionTutoFragment());
                    }
                }
        );
    }

}
