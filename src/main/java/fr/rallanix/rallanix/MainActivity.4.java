package fr.rallanix.rallanix;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.rallanix.rallanix.Services.BluetoothLeService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import app.screens.ChangePasswordFragment;
import app.screens.CodeDefautWaitFragment;
import app.screens.CodeEntryFragment;
import app.screens.ConnexionBluetoothFragment;
import app.screens.ConnexionDialogFragment;
import app.screens.ConnexionFragment;
import app.screens.ConnexionWifiFragment;
import app.screens.DiagnosticFragment;
import app.screens.IntroFragment;
import app.screens.LiveMeasuresFragment;
import app.screens.MainMenuFragment;
import app.screens.MeasureSelectFragment;
import app.screens.SettingsFragment;
import app.screens.SignUpFragment;
import app.screens.TutorialFragment;
import startup.StartupFragment;

import app.dtc.ActionListener;
import app.dtc.DismissCallback;
import app.dtc.ForgotPasswordHandler2;
import app.dtc.LoginPrefs;
import app.dtc.ReadinessDecoder;
import app.dtc.BleManager;
import app.dtc.DtcDescriptions;
import app.dtc.UserProfile;
import app.dtc.Car;
import app.dtc.AccountManager;

import base.BaseActivity;

public class MainActivity extends BaseActivity {

    protected PowerManager.WakeLock mWakeLock;

    public BluetoothSocket bluetoothSocket;
    public Socket wifiSocket;
    BluetoothDevice bluetoothDevice;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothLeService bleService;
    ArrayList deviceList;
    ArrayList deviceObjects;
    Boolean connectionFlag;
    public ReadinessDecoder commandManager;
    public DtcDescriptions helper;
    public UserProfile settings;
    public ArrayList cars;
    public AccountManager dataStore;

    public RelativeLayout mainLayout;
    public TextView ignoreText;
    public RelativeLayout bottomLayout;
    public TextView statusText;
    public RelativeLayout settingsButton;
    public ListView listView;
    private LinearLayout contentContainer;

    public ForgotPasswordHandler2 commandHandler;

    public int mode = 0;

    public static PinpointManager pinpointManager;
    public ArrayList history;

    /**
     * Holds the current screen name, such as "diagnostic" or "reglages". onBackPressed and
     * onResume branch on it. "other" matches no named case.
     */
    public String connectionState = "other";
    public BleManager obdConnection = null;
    public LoginPrefs dataAdapter;

    int attempts;

    public boolean inFullScreen;
    double[] samples;
    long elapsedMs;
    long deltaMs;
    double distanceKm;
    long lastTickMs;
    double averageValue;
    public boolean hasSeenIntro;
    public boolean bleBound;
    public boolean testStarted;
    public boolean testRunning;
    public boolean testPending;

    // drops the response headers and frame indexes, then turns each hex byte into a character
    public String decodeVin(String response) {
        String vin = "";
        // Each header and frame index is removed as a literal substring wherever it appears. The
        // result is split on single spaces, so leftover or doubled spaces yield empty tokens.
        String[] parts = response.replace("49 02 01", "").replace("49 02 02", "").replace("49 02 03", "").replace("49 02 04", "")
                .replace("49 02 05", "").replace("49 00 00", "").replace("014", "").replace("0:", "").replace("1:", "")
                .replace("2:", "").split(" ");
        ArrayList values = new ArrayList();
        for (int i = 0; i < parts.length; i++) {
            try {
                // Tokens that are not valid hex are skipped silently. For "49 02 01 57 44 42", the
                // header is stripped and the leading empty token fails to parse. 0x57, 0x44 and
                // 0x42 give "WDB". Empty input returns "".
                values.add(Integer.valueOf(Integer.parseInt(parts[i], 16)));
            } catch (Exception e) {}
        }
        for (int i = 0; i < values.size(); i++) {
            try {
                vin = vin + String.valueOf(Character.toChars(((Integer) values.get(i)).intValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return vin;
    }

    /**
     * samples must be non-null with at least 5 entries. Otherwise the loop throws, and nothing
     * catches it.
     */
    public void resetMeasurements() { // reset the measurements
        deltaMs = 0;
        elapsedMs = 0;
        distanceKm = 0;
        averageValue = 0;
        for (int i = 0; i < 5; i++) {
            samples[i] = 0;
        }
        // Each group of fields is reset in its own try. findViewById returns null for views not in
        // the current layout, which would otherwise stop the remaining groups.
        try{
            TextView text202 = (TextView) findViewById(R.id.m100);
            text202.setText("--");
            TextView text203 = (TextView) findViewById(R.id.m200);
            text203.setText("--");
            TextView text204 = (TextView) findViewById(R.id.m300);
            text204.setText("--");
            TextView text205 = (TextView) findViewById(R.id.m400);
            text205.setText("--");
        }catch(Exception ea11){}

        try{
            TextView text202b = (TextView) findViewById(R.id.k20);
            text202b.setText("--");
            TextView text203b = (TextView) findViewById(R.id.k40);
            text203b.setText("--");
            TextView text204b = (TextView) findViewById(R.id.k60);
            text204b.setText("--");
            TextView text205b = (TextView) findViewById(R.id.k80);
            text205b.setText("--");
            TextView text206b = (TextView) findViewById(R.id.k100);
            text206b.setText("--");
        }catch(Exception ea11){}

        try{
            TextView text402 = (TextView) findViewById(R.id.r3);
            text402.setText("--");
            TextView text403 = (TextView) findViewById(R.id.r4);
            text403.setText("--");
            TextView text404 = (TextView) findViewById(R.id.r5);
            text404.setText("--");
        }catch(Exception ea11){}

    }

    public void saveCarLocally(UserProfile user, Car car1) {
        try {


            JSONObject JsonBefore = new JSONObject();
            // The caller's profile object keeps "*" as its password after this call, not only the
            // written copy.
            user.password = "*";
            JsonBefore.put("user", user.toJson());
            JsonBefore.put("car", Car.toJson(car1));

            writeCarFile(System.currentTimeMillis(), JsonBefore.toString(), this);
            startMinutePing();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void cancel(View v) {
        // All pending request flags are cleared before returning to the diagnostic screen.
        isSecure = false;
        fuelRequested = false;
        fuelRequestedAlt = false;
        cancelled = false;
        Fragment fragment = null;
        fragment = new DiagnosticFragment();
        showFragment(fragment);
    }

    PopupWindow accelPopup;
    public boolean stopRequested;
    public boolean cancelled;
    public boolean clearRequested;
    public boolean pendingRestore;
    public boolean fuelRequested;
    public boolean fuelRequestedAlt;
    public boolean isSecure;

    public void saveDebugData(UserProfile user, Car car1) {
        try {

            JSONObject JsonBefore = new JSONObject();
            user.password = "*";
            JsonBefore.put("user", user.toJson());
            JsonBefore.put("car", Car.toJson(car1));

            writeDebugFile(System.currentTimeMillis(), JsonBefore.toString(), this);
            startMinutePing();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * -1 means no saved entry is selected.
     */
    private int selectedPosition = -1;

    public void effacerSauvegarde(View v) {
        // remove the selected saved entry, if any
        if (selectedPosition != -1) {
            cars.remove(selectedPosition);
            Car.saveAll(dataAdapter, cars);
            // Back to -1 so a second tap does not delete the entry that has shifted into the same
            // slot.
            selectedPosition = -1;
        }
        showPopup(getResources().getString(R.string.info), getResources().getString(R.string.ereaseR));

    }


    public boolean debugMode;

    @Override
    public void showFragment(Fragment fragment) {
        try{
        // Flags and visibility are reset before each screen so values set for the previous
        // fragment do not carry over.
        debugMode = false;
        inFullScreen = false;
        mainLayout.setVisibility(View.VISIBLE);
        ignoreText.setVisibility(View.GONE);
            if (fragment instanceof IntroFragment) {
                mainLayout.setVisibility(View.GONE);
            }
        if (fragment instanceof LiveMeasuresFragment || fragment instanceof MeasureSelectFragment) {
            inFullScreen = true;
        }

        if (fragment instanceof ConnexionDialogFragment) {
            debugMode = true;
        }

        if (fragment instanceof SignUpFragment) {
            bottomLayout.setVisibility(View.GONE);
            ignoreText.setVisibility(View.VISIBLE);
        }
            super.showFragment(fragment);
        }
        catch(Exception ez){
            ez.printStackTrace();
        }}

    public void addCarToHistory(Car car){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("car", Car.toJson(car));
            // Appends to the queue kept in LoginPrefs and writes the whole array back as a string.
            JSONArray toSend = dataAdapter.getToSend();
            toSend.put(jsonObject);
            dataAdapter.setToSend(toSend.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
            // Runs even when appending to the queue failed.
            startMinutePing();
    }

    public void writeCommentFile(Long date, String comment, Context context) {


        JSONObject JsonBefore = new JSONObject();
        // The shared settings profile loses its password for the rest of the session. The comment
        // file is built from the car and settings fields, not from parameters.
        settings.password = "*";
        try {
            JsonBefore.put("user", settings.toJson());
            JsonBefore.put("car", Car.toJson(car));
            JsonBefore.put("commentaire", comment);
        }catch(Exception eb){
            eb.printStackTrace();
        }
        String dir = context.getApplicationContext().getFilesDir().toString();
        File pth = new File(dir);
        pth.mkdirs();
        // One file per millisecond timestamp, opened in append mode, so two writes with the same
        // date end up in one file.
        String path = dir+"/avis/"+Long.toString(date)+".json";
        File f = new File(path);

        try {
            FileOutputStream out = new FileOutputStream(f, true);
            out.write(JsonBefore.toString().getBytes());
            out.close();
        }catch (Exception e){}
        startMinutePing();

    }

    protected void writeCarFile(Long date, String data, Context context) {

        String dir = context.getApplicationContext().getFilesDir().toString();
        File pth = new File(dir);
        pth.mkdirs();
        String path = dir+"/cars/"+Long.toString(date)+".json";
        File f = new File(path);

        try {
            FileOutputStream out = new FileOutputStream(f, true);
            out.write(data.getBytes());
            out.close();
        }catch (Exception e){}


    }

    public void writeDebugFile(Long date, String data, Context context) {

        String dir = context.getApplicationContext().getFilesDir().toString();
        File pth = new File(dir);
        pth.mkdirs();
        String path = dir+"/debug/"+Long.toString(date)+".json";
        File f = new File(path);

        try {
            FileOutputStream out = new FileOutputStream(f, true);
            out.write(data.getBytes());
            out.close();
        }catch (Exception e){}
        startMinutePing();

    }
    public Car car;
    @Override
    public void onBackPressed() {

        // A back press is mapped per screen. Home and sign-up send the task to the background.
        if((connectionState == "accueil") || (connectionState == "signUp")) {
            moveTaskToBack(true);
            Fragment fragment = null;
            fragment = new MainMenuFragment();
            showFragment(fragment);
            super.onBackPressed();
        }else if((connectionState == "code") || (connectionState == "changePass")){
            moveTaskToBack(true);
        }else if((connectionState == "freeze") || (connectionState == "etat")|| (connectionState == "codeDefauts")|| (connectionState == "complete")){
            Fragment fragment = null;
            fragment = new DiagnosticFragment();
            showFragment(fragment);
        }else if(connectionState == "connexion4"){
        }else if((connectionState == "connexion5")|| (connectionState == "reglages")){
            Fragment fragment = null;
            fragment = new MainMenuFragment();
            showFragment(fragment);
        }

else if(connectionState == "diagnostic"){
            // The system back runs before the main menu is shown.
            super.onBackPressed();
            Fragment fragment = null;
            fragment = new MainMenuFragment();
            showFragment(fragment);

        }else if(connectionState == "activitéParams"){
            // Leaving the settings flow clears the state so onResume does not route back into it.
            connectionState = "other";
            Fragment fragment = null;
            fragment = new ConnexionWifiFragment();
            showFragment(fragment);
        }

        else {
            getFragmentManager().popBackStack();
            super.onBackPressed();
        }
    }

    public void onCLickPlusInfo(View v){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:app@site.example")); // only email apps should handle this
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Rapport");
        emailIntent.putExtra(Intent.EXTRA_TEXT, Car.toJson(car).toString());
        try {
            // The chooser wraps the mailto intent. With no matching app, a toast is shown instead.
            startActivity(Intent.createChooser(emailIntent, "Send email using..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        history = new ArrayList();
        mainLayout = (RelativeLayout) findViewById(R.id.bar);

        commandManager = new ReadinessDecoder(this);
        helper = new DtcDescriptions(this);
        car = new Car();
        cars = Car.loadAll(this);
        dataAdapter = new LoginPrefs(this);
        settings = new UserProfile();
        dataStore = new AccountManager(this);
        AWSMobileClient.getInstance().initialize(this).execute();
        PinpointConfiguration pinpointConfig = new PinpointConfiguration(
                getApplicationContext(),
                AWSMobileClient.getInstance().getCredentialsProvider(),
                AWSMobileClient.getInstance().getConfiguration());
        pinpointManager = new PinpointManager(pinpointConfig);
        // Starting and stopping a session records one session event, and submitEvents then sends
        // the queued events.
        pinpointManager.getSessionClient().startSession();
        pinpointManager.getSessionClient().stopSession();
        pinpointManager.getAnalyticsClient().submitEvents();

        // Layout views exist only after this call.
        setContentView(R.layout.activity_main);

        contentContainer = (LinearLayout) findViewById(R.id.container);


        Fragment fragment = null;
        fragment = new StartupFragment();
        showFragment(fragment);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // The lock may already be released by onPause, or never created. The resulting
            // exception is caught.
            mWakeLock.release();
        }catch(Exception eo73){
            eo73.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
        mWakeLock.release();
        } catch (Exception eo73) {
            eo73.printStackTrace();
        }
    }


    /**
     * Every element must be a String, or a ClassCastException is thrown.
     */
    String[] toStringArray(ArrayList history) {
        int size = history.size();
        String[] myArray = new String[size];
        for (int i = 0; i < size; i++) {
            myArray[i] = (String) history.get(i);
        }
        return myArray;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Coarse location is always required. BLUETOOTH_CONNECT and BLUETOOTH_SCAN are checked
        // only from Android 12 (S), where they exist as runtime permissions.
        if ((!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
                || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && (!hasPermission(Manifest.permission.BLUETOOTH_CONNECT)))
                || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && (!hasPermission(Manifest.permission.BLUETOOTH_SCAN)))
        ) {
            DismissCallback aList = new DismissCallback() {
                @Override
                public void onDismiss() {
                    // Dismissing the popup opens this app's system settings page so the user can
                    // grant the permissions there.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            };

            showActionPopup(getResources().getString(R.string.info), getResources().getString(R.string.mustAuthorize1), aList);
        } else {
            // The tutorial is shown until it has been marked as seen, and the connection screen
            // after that.
            if(dataAdapter.isTutoSeen()){
                Fragment fragment = null;
                fragment = new ConnexionFragment();
                showFragment(fragment);
            }else {
                Fragment fragment = null;
                fragment = new TutorialFragment();
                showFragment(fragment);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Views are looked up and listeners rebound on every resume.
        mainLayout = (RelativeLayout) findViewById(R.id.bar);
        ignoreText = (TextView) findViewById(R.id.ignore);
        bottomLayout = (RelativeLayout) findViewById(R.id.home);
        statusText = (TextView) findViewById(R.id.titleToolbar);
        settingsButton = (RelativeLayout) findViewById(R.id.reglages);


        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaving for another screen while the car is not enabled asks any running loop to
                // stop.
                if(car.enabled == false){
                    stopRequested = true;
                }
                if(getCurrentFocus() != null){
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                showFragment(new SettingsFragment());
            }
        });
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(car.enabled == false){
                    stopRequested = true;
                }
                if(getCurrentFocus() != null){
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                Fragment fragment = null;
                fragment = new MainMenuFragment();
                showFragment(fragment);
            }
        });
        ignoreText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(car.enabled == false){
                    stopRequested = true;
                }
                if(getCurrentFocus() != null){
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                Fragment fragment = null;
                fragment = new MainMenuFragment();
                showFragment(fragment);
            }
        });


        PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new screen-dim wake lock is taken on each resume and released in onPause, so the
        // screen stays on only while visible.
        this.mWakeLock = mPowerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "blobus" + ":" + "blobos");
        mWakeLock.acquire();

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getLargeMemoryClass();

        // settings.email must be non-null. An empty email reports a placeholder user id.
        if (settings.email.equalsIgnoreCase("")){
            FirebaseCrashlytics.getInstance().setUserId("anonymous@anonymous.com");
        }
        else{ FirebaseCrashlytics.getInstance().setUserId(settings.email);}

        Fragment fragment = null;
         // Priority order is pending registration code, then lost password, then logged-in state,
         // then guest.
         if(dataAdapter.isRegisterState()){
             fragment = new CodeEntryFragment();
         } else if (dataAdapter.isMdpPerdu()) {
             fragment = new ChangePasswordFragment();
         }
         else if(dataAdapter.isLoggedIn()){
             if(connectionState.equalsIgnoreCase("activitéParams")){
                 // Returning from settings reopens the connection screen for interfaceType: 0 is
                 // Bluetooth, any other value is Wi-Fi.
                 if(settings.interfaceType == 0){
                     fragment = new ConnexionBluetoothFragment();
                 }else{
                     fragment = new ConnexionWifiFragment();
                 }
             }else {
                 settings.loadFrom(dataAdapter);
                 fragment = new MainMenuFragment();
             }
         }else{
             if(connectionState.equalsIgnoreCase("activitéParams")) {
                 if(settings.interfaceType == 0) {
                 fragment = new ConnexionBluetoothFragment();
             }else{
                 fragment = new ConnexionWifiFragment();
                 }
             }else if(connectionState.equalsIgnoreCase("reglages")){
                 fragment = new MainMenuFragment();
             }else {
                 settings.loadFrom(dataAdapter);
                 // The intro is shown only while hasSeenIntro is false.
                 if (hasSeenIntro) {
                     fragment = new MainMenuFragment();
                 }
                 else {
                     fragment = new IntroFragment();
                 }
             }
         }
        showFragment(fragment);


    }


    public void reset(View v) {
        // The fault list is emptied before the user answers, so it stays empty even if the popup
        // is cancelled.
        car.defaults.clear();
        showConfirmPopup(getResources().getString(R.string.info), getResources().getString(R.string.voyantConfirmation),
                getResources().getString(R.string.effacement), getResources().getString(R.string.annuler), new ActionListener() {

                    @Override
                    public void onStop() {
                        // onStop is the callback that starts the clearing. It raises
                        // clearRequested and shows the waiting screen.
                        clearRequested = true;
                        Fragment fragment2 = null;
                        fragment2 = new CodeDefautWaitFragment();
                        showFragment(fragment2);
                    }

                    @Override
                    public void onStart() {

                    }

                });

    }

    public void resetTestState() {
        testStarted = false;
        testRunning = false;
        testPending = false;
        // Either button may be absent from the current layout, and accelPopup may be null. Each
        // step is guarded on its own.
        try {
            TextView mmm = (TextView) findViewById(R.id.demarrerTestT);
            mmm.setText(getResources().getString(R.string.demarrerText));
        } catch (Exception yu7) {
        }
        try {
            TextView mmm = (TextView) findViewById(R.id.performanceTA);
            mmm.setText(getResources().getString(R.string.demarrerText));
        } catch (Exception eks) {
        }
        try {
            accelPopup.dismiss();
        }catch (Exception edsd){}

        // -1 marks that no attempt is in progress.
        attempts = -1;
    }

    public void save(View v) {
        // Reversing, appending, then reversing again puts the new entry at index 0. For [A, B]
        // adding C, the steps are [B, A], then [B, A, C], then [C, A, B].
        Collections.reverse(cars);
        // carToSave is the same object as the live car, so clearing its lists here also clears
        // them on the screen's current car.
        Car carToSave = car;
        carToSave.timeStamp = System.currentTimeMillis();
        carToSave.tempsDA.clear();
        carToSave.temps100.clear();
        cars.add(carToSave);
        Collections.reverse(cars);
        Car.saveAll(dataAdapter, cars);
        showPopup(getResources().getString(R.string.info), getResources().getString(R.string.savedR));
        addCarToHistory(carToSave);
    }


    public void savePerf100(View v) {
        Collections.reverse(cars);
        // Keeps temps100 and drops the acceleration times and fault data. statuses and freezes
        // take the values a freshly built Car starts with.
        Car carToSave = car;
        Car carTemp = new Car();
        carToSave.timeStamp = System.currentTimeMillis();
        carToSave.tempsDA.clear();
        carToSave.defaults.clear();
        carToSave.defaultsConf.clear();
        carToSave.defaultsPerm.clear();
        carToSave.statuses = carTemp.statuses;
        carToSave.freezes = carTemp.freezes;
        cars.add(carToSave);
        Collections.reverse(cars);

        Car.saveAll(dataAdapter, cars);
        showPopup(getResources().getString(R.string.info), getResources().getString(R.string.savedR));
        addCarToHistory(carToSave);
    }


    public void savePerf400(View v) {
        Collections.reverse(cars);
        // Mirror of savePerf100: keeps tempsDA and drops temps100 and the fault data.
        Car carToSave = car;
        Log.e("carToSave before", carToSave.tempsDA.toString());
        Car carTemp = new Car();
        carToSave.timeStamp = System.currentTimeMillis();
        carToSave.temps100.clear();
        carToSave.defaults.clear();
        carToSave.defaultsConf.clear();
        carToSave.defaultsPerm.clear();
        carToSave.statuses = carTemp.statuses;
        carToSave.freezes = carTemp.freezes;
        cars.add(carToSave);
        Collections.reverse(cars);

        Car.saveAll(dataAdapter, cars);
        showPopup(getResources().getString(R.string.info), getResources().getString(R.string.savedR));
        addCarToHistory(carToSave);
        Log.e("carToSave after", carToSave.tempsDA.toString());
    }



    public void share(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String on = Car.toJson(car).toString();
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Rapport");
        sendIntent.putExtra(Intent.EXTRA_TEXT, on);
        startActivity(Intent.createChooser(sendIntent, "Partager"));
    }

    public void disconnect() {
        // Flags are set before the links are closed. Each close has its own try so one failure
        // does not skip the others.
        stopRequested = true;
        car.enabled = false;
        try {
            if (bleBound) {
                obdConnection.unregister();
                obdConnection.unbind();
                obdConnection = null;
            }
        }catch(Exception eml){eml.printStackTrace();}
        try {
            // Only a connected Bluetooth socket is closed.
            if ((bluetoothSocket != null)&&(bluetoothSocket.isConnected())) {
                bluetoothSocket.close();
            }
        } catch (Exception em) {
            em.printStackTrace();
        }
        try {
            // wifiSocket may be null when Wi-Fi was never used. The exception is caught.
            wifiSocket.close();
        } catch (Exception em) {
            em.printStackTrace();
        }

    }

    public void openLink(String code) {
        try {
        String fullUrl = "https://link.app.example?device=android&applang="+appLanguage+"&sc="+code;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(fullUrl));
        startActivity(browserIntent);
        } catch (Exception ee5) {
            // A missing browser or a bad URL is reported to Crashlytics instead of crashing.
            FirebaseCrashlytics.getInstance().recordException(ee5);
        }
    }



    public void continueStartup(){
        stopRequested = false;
        // Branches on connectionType, a separate field from the interfaceType used in onResume. 0
        // means Bluetooth, anything else goes through the Wi-Fi SSID check.
        if (settings.connectionType == 0) {
            connectBluetooth(false, null);
        } else {
            checkWifiSsid();
        }
    }

    public void versCGU(View v) {
        String CGU = "https://www.site.example/pages/conditions-generales-d-utilisation-de-lapplication";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(CGU));
        startActivity(i);
    }
    public void versPirvacy(View v) {
        String CGU = "https://www.site.example/pages/privacy";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(CGU));
        startActivity(i);
    }
}
