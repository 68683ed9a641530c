/*
 * Lets the user pick Bluetooth or Wi-Fi for the OBD link from the hud slot, and start connecting.
 * onCreateView loads the drawables and colors. onResume finds the views through the activity,
 * paints the stored settings.connectionType and attaches three click listeners. The two type rows
 * repaint themselves, set selectedIndex and call commitConnection, which writes the type into
 * settings, loginPrefs and the data store. The connect row disconnects and commits again, then
 * opens the connection or tutorial screen; on Android 12 and later it first needs the Bluetooth
 * permissions when Bluetooth is chosen.
 */
package app.screens;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.rallanix.rallanix.R;

import base.BaseFragment;

/**
 * Bluetooth or Wi-Fi chooser shown in the hud slot when no vehicle is connected. Index 0 means
 * Bluetooth and 1 means Wi-Fi, as stored in settings.connectionType.
 */
public class ConnectionTypeFragment extends BaseFragment {
    /**
     * Log tag used only by commitConnection; the connect listener logs under its own tag.
     */
    private static final String TAG = "z";

    private RelativeLayout bluetoothLayout;
    private RelativeLayout wifiLayout;
    private RelativeLayout obdConnectLayout;
    private ImageView     bluetoothIcon;
    private ImageView     wifiIcon;
    private TextView      bluetoothText;
    private TextView      wifiText;
    private Drawable      selectedBackground;
    private Drawable      unselectedBackground;
    private int           selectedTextColor;
    private int           unselectedTextColor;
    private Drawable      bluetoothIconSelected;
    private Drawable      bluetoothIconUnselected;
    private Drawable      wifiIconSelected;
    private Drawable      wifiIconUnselected;
    /**
     * Holds 0 for Bluetooth or 1 for Wi-Fi, and is always set just before commitConnection, which
     * copies it into settings.connectionType.
     */
    private int           selectedIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // All looks are resolved once per view creation and only swapped between the two rows
        // afterwards, so they must be loaded before onResume calls selectBluetooth or selectWifi.
        selectedBackground   = activity.getApplicationContext().getResources().getDrawable(R.drawable.boutonfonce);
        unselectedBackground = activity.getApplicationContext().getResources().getDrawable(R.drawable.boutonblueshade);

        selectedTextColor      = activity.getResources().getColor(R.color.texteBlanc);
        unselectedTextColor    = activity.getResources().getColor(R.color.noirBouton);
        bluetoothIconSelected   = activity.getResources().getDrawable(R.drawable.bblanc);
        bluetoothIconUnselected = activity.getResources().getDrawable(R.drawable.bnoir);
        wifiIconSelected        = activity.getResources().getDrawable(R.drawable.wblanc);
        wifiIconUnselected      = activity.getResources().getDrawable(R.drawable.wnoir);

        // The layout goes into the container given by the parent with attachToRoot false, because
        // the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.hudconnection, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any failure while finding views or wiring listeners, such as a missing id or a failed
        // cast, is printed and the remaining setup is skipped, so later listeners stay unattached.
        try {
            // Lookups go through the activity rather than this fragment's own root, so the first
            // view with each id anywhere in the activity's hierarchy is the one used.
            bluetoothLayout = (RelativeLayout) activity.findViewById(R.id.bluetoothSelected);
            wifiLayout      = (RelativeLayout) activity.findViewById(R.id.wifiSelected);
            obdConnectLayout = (RelativeLayout) activity.findViewById(R.id.connexionOBD);

            bluetoothText = (TextView) activity.findViewById(R.id.bluetoothSelectedText);
            wifiText      = (TextView) activity.findViewById(R.id.wifiSelectedText);

            bluetoothIcon = (ImageView) activity.findViewById(R.id.bluetoothSelectedIm);
            wifiIcon      = (ImageView) activity.findViewById(R.id.wifiSelectedIm);


            // Only 0 selects Bluetooth; any other stored value, not just 1, shows Wi-Fi and sets
            // selectedIndex to 1, which the next commit then saves.
            if (activity.settings.connectionType == 0) {
                selectBluetooth();
                selectedIndex = 0;
            } else {
                selectWifi();
                selectedIndex = 1;
            }

            bluetoothLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // selectedIndex is assigned before commitConnection because that method reads
                    // it; in the reverse order the previous choice would be saved.
                    selectBluetooth();
                    selectedIndex = 0;
                    commitConnection();
                }
            });

            wifiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectWifi();
                    selectedIndex = 1;
                    commitConnection();
                }
            });

            obdConnectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current link is dropped first. commitConnection then saves the displayed
                    // choice again, even if no row was tapped, so the pushed profile matches what
                    // the user sees.
                    activity.disconnect();
                    commitConnection();
                    Log.e("tuto"," main "+activity.loginPrefs.isTutoSeen());
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    // VERSION_CODES.S is API 31. Below it, and for Wi-Fi on any version, the next
                    // screen opens without a permission check.
                    if(currentapiVersion >= android.os.Build.VERSION_CODES.S)
                    {
                        // Bluetooth on Android 12+ needs runtime permissions before connecting
                        if(activity.settings.connectionType == 0) {
                            String [] permissions = new String[]{Manifest.permission.BLUETOOTH_CONNECT,Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION};
                            // All four permissions must be granted. If even one is missing, all
                            // four are requested with request code 0 and this tap opens no screen.
                            if ((activity.hasPermission(Manifest.permission.BLUETOOTH_CONNECT)
                                    && activity.hasPermission(Manifest.permission.BLUETOOTH_SCAN)
                                    && activity.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                                    && activity.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))) {
                                if(activity.loginPrefs.isTutoSeen())
                                {
                                    activity.showFragment(new ConnexionFragment());
                                }        else{
                                    activity.showFragment(new TutorialFragment());
                                }
                                }
                            else {
                                activity.requestPermissions(permissions, 0);
                            }
                        }
                        else{
                            if(activity.loginPrefs.isTutoSeen())
                            {
                                activity.showFragment(new ConnexionFragment());
                            }        else    {
                                activity.showFragment(new TutorialFragment());
                            }
                        }
                    }
                    else{
                        if(activity.loginPrefs.isTutoSeen())
                        {
                            activity.showFragment(new ConnexionFragment());
                        }        else{
                         activity.showFragment(new TutorialFragment());
                        }
                    }
                }
            });
        } catch(Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Marks Bluetooth as chosen. Its row gets the drawable held in unselectedBackground,
     * selectedTextColor and the selected icon, and the Wi-Fi row gets the opposite set; selectWifi
     * mirrors this row for row.
     */
    private void selectBluetooth() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        bluetoothLayout.setBackground(unselectedBackground);
        wifiLayout.setBackground(selectedBackground);

        bluetoothText.setTextColor(selectedTextColor);
        bluetoothIcon.setImageDrawable(bluetoothIconSelected);

        wifiText.setTextColor(unselectedTextColor);
        wifiIcon.setImageDrawable(wifiIconUnselected);

        // setElevation exists from API 21. The long 20L widens to 20.0 pixels, so the chosen row
        // sits 20 pixels above the other row at 0.
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
            bluetoothLayout.setElevation(20L);
            wifiLayout.setElevation(0L);
        }
    }

    private void selectWifi() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        bluetoothLayout.setBackground(selectedBackground);
        wifiLayout.setBackground(unselectedBackground);

        bluetoothText.setTextColor(unselectedTextColor);
        bluetoothIcon.setImageDrawable(bluetoothIconUnselected);

        wifiText.setTextColor(selectedTextColor);
        wifiIcon.setImageDrawable(wifiIconSelected);

        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
            wifiLayout.setElevation(20L);
            bluetoothLayout.setElevation(0L);
        }
    }

    // Saves the chosen connection type and reconnects the OBD service with it
    private void commitConnection() {
        // The profile is updated and saved before pushProfile, so the service binds and connects
        // with the new type.
        activity.settings.connectionType = selectedIndex;
        activity.settings.saveTo(activity.loginPrefs);

        this.activity.dataStore.setProfile(activity.settings);
        try {
            // A push failure is recorded in Crashlytics and not rethrown, so the new type stays in
            // settings and loginPrefs even when the push fails.
            activity.dataStore.pushProfile(activity);
        }catch(Exception e)  {
            FirebaseCrashlytics.getInstance().recordException(e);
            // The user id is set after recordException, so it is attached to the reports that
            // follow rather than to this exception.
            FirebaseCrashlytics.getInstance().setUserId(activity.settings.email);
        }
        Log.e(TAG, activity.settings.interfaceType + "");
    }

}
