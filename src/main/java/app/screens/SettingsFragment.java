/*
 * Settings screen. It shows account details or a sign-up button depending on login state, fills
 * four spinners from activity.settings, and holds each pick in a field. The picks are applied and
 * stored only when the confirm button is pressed, which then opens the main menu. Other buttons
 * open sign-up, the privacy policy, the comment screen or a help page in a browser. Clearing
 * fullReportMode on resume also stops ReportWaitFragment from opening the complete report.
 */
package app.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.base.BaseFragment;
import fr.rallanix.rallanix.R;

public class SettingsFragment extends BaseFragment {

    /**
     * These four fields hold the spinner choices. They are reloaded from activity.settings on every
     * onResume, so unsaved picks are dropped when the screen comes back.
     */
    private int interfaceType =0;
    private int connectionType =0;
    private int protocol =0;
    private int units =0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        activity.currentScreen="reglages";
        return inflater.inflate(R.layout.reglages,container,false);

    }

    @Override
    public void onResume() {
        super.onResume();

        activity.statusText.setText(getResources().getString(R.string.reglages));

        // INVISIBLE hides the settings button and bottom bar but, unlike GONE, keeps their space
        // in the layout.
        activity.settingsButton.setVisibility(View.INVISIBLE);
        activity.bottomLayout.setVisibility(View.INVISIBLE);
        // ReportWaitFragment requires this flag to be true when its minute ends, so entering
        // settings stops a pending complete report.
        activity.fullReportMode=false;
        TextView nickname=activity.findViewById(R.id.nickname);
        TextView email=activity.findViewById(R.id.email);
        LinearLayout disconnectLayout=activity.findViewById(R.id.disconnect);
        ImageView profileImage=activity.findViewById(R.id.roundProfile);
        Button connectButton=activity.findViewById(R.id.seconnecter);

        // Login state decides which group of views is visible: the profile fields and disconnect
        // row, or the connect button. The disconnect listener below switches to the second group
        // without leaving the screen.
        if (activity.loginPrefs.isLoggedIn()) {
            nickname.setVisibility(View.VISIBLE);
            email.setVisibility(View.VISIBLE);
            disconnectLayout.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.VISIBLE);
            connectButton.setVisibility(View.INVISIBLE);
            nickname.setText(activity.settings.nickname);
            email.setText(activity.settings.email);

        } else {
            nickname.setVisibility(View.INVISIBLE);
            email.setVisibility(View.INVISIBLE);
            disconnectLayout.setVisibility(View.INVISIBLE);
            profileImage.setVisibility(View.INVISIBLE);
            connectButton.setVisibility(View.VISIBLE);

        }

        // Seeding the fields from settings means that pressing confirm without touching a spinner
        // writes back the stored values unchanged.
        interfaceType=activity.settings.interfaceType;
        connectionType=activity.settings.connectionType;
        protocol=activity.settings.protocol;
        units=activity.settings.unit;


        // Sign-up replaces this screen without writing the spinner picks to settings.
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(new SignUpFragment());
            }
        });


        disconnectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The views are switched to the logged-out layout directly. The current settings
                // are then handed to dataStore before resetProfile is called.
                nickname.setVisibility(View.INVISIBLE);
                email.setVisibility(View.INVISIBLE);
                disconnectLayout.setVisibility(View.INVISIBLE);
                profileImage.setVisibility(View.INVISIBLE);
                connectButton.setVisibility(View.VISIBLE);
                activity.dataStore.setProfile(activity.settings);
                activity.dataStore.resetProfile();
            }
        });

        //Type de connexion
        Spinner connectionTypeSpinner = activity.findViewById(R.id.spinnerConnexionT);
        // Each spinner takes its entries from a string array. The item order in that array defines
        // which number gets stored.
        ArrayAdapter<CharSequence> connectionTypeAdapter = ArrayAdapter.createFromResource(activity, R.array.connectionType, R.layout.customspinnerfixed3);
        connectionTypeAdapter.setDropDownViewResource(R.layout.customspinnerdropdown3);
        connectionTypeSpinner.setAdapter(connectionTypeAdapter);
        // The stored value is used as a position, so it must lie within the connectionType array.
        // Android may call onItemSelected once after setup with this same position, which leaves
        // the field unchanged.
        connectionTypeSpinner.setSelection(activity.settings.connectionType);
        connectionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Only the field changes. activity.settings keeps the old value until confirm.
                connectionType=pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        //Protocole
        Spinner protocolSpinner = activity.findViewById(R.id.spinnerPropotcole);
        ArrayAdapter<CharSequence> protocolAdapter = ArrayAdapter.createFromResource(activity, R.array.protocoles, R.layout.customspinnerfixed3);
        protocolAdapter.setDropDownViewResource(R.layout.customspinnerdropdown3);
        protocolSpinner.setAdapter(protocolAdapter);
        protocolSpinner.setSelection(activity.settings.protocol);
        protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                protocol=pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        //Unites
        Spinner unitsSpinner = activity.findViewById(R.id.spinnerUnits);
        ArrayAdapter<CharSequence> unitsAdapter = ArrayAdapter.createFromResource(activity, R.array.unitsA, R.layout.customspinnerfixed3);
        unitsAdapter.setDropDownViewResource(R.layout.customspinnerdropdown3);
        unitsSpinner.setAdapter(unitsAdapter);
        unitsSpinner.setSelection(activity.settings.unit);
        unitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                units=pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        //Type interface
        Spinner interfaceTypeSpinner = activity.findViewById(R.id.spinnerTypeI);
        ArrayAdapter<CharSequence> interfaceTypeAdapter = ArrayAdapter.createFromResource(activity, R.array.interfaceType, R.layout.customspinnerfixed3);
        interfaceTypeAdapter.setDropDownViewResource(R.layout.customspinnerdropdown3);
        interfaceTypeSpinner.setAdapter(interfaceTypeAdapter);
        // The picks are stored as positions, so reordering any of these resource arrays changes
        // what previously stored numbers mean.
        interfaceTypeSpinner.setSelection(activity.settings.interfaceType);
        interfaceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                interfaceType=pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        Button valider = activity.findViewById(R.id.valider);
        valider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only here do the held picks reach activity.settings. They are saved to preferences,
                // then passed to the account manager, before the main menu is shown.
                activity.settings.interfaceType=interfaceType;
                activity.settings.connectionType=connectionType;
                activity.settings.protocol=protocol;
                activity.settings.unit=units;
                activity.settings.saveTo(activity.loginPrefs);
                activity.dataStore.setProfile(activity.settings);
                activity.dataStore.pushProfile(activity);
                activity.showFragment(new MainMenuFragment());

            }
        });
        RelativeLayout legal = activity.findViewById(R.id.cgu);
        legal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address carries activity.appLanguage as a query parameter and is opened by
                // whichever app handles ACTION_VIEW for it.
                String url="https://link.app-helpdesk.example?device=android&applang="+activity.appLanguage+"&sc=help";
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // startActivity throws ActivityNotFoundException if no installed app can handle
                // the intent.
                startActivity(browserIntent);
            }
        });

        RelativeLayout privacyPolicy = activity.findViewById(R.id.conf);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(new PrivacyPolicyValidateFragment());
            }
        });

        RelativeLayout comments = activity.findViewById(R.id.avis);
        comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(new CommentFragment());
            }
        });

    }
}
