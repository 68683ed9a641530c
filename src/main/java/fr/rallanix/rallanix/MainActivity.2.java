package fr.rallanix.rallanix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.rallanix.rallanix.Services.BluetoothLeService;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import org.json.JSONObject;
import app.screens.MainMenuFragment;
import app.screens.SaveDetailFragment;

import app.dtc.ActionListener;
import app.dtc.BleManager;
import app.dtc.Car;
import app.dtc.Obd2OxygenDecoder;
import app.dtc.ReadinessDecoder;
import app.dtc.UserProfile;

import base.BaseActivity;

public class MainActivity extends BaseActivity
{
    public ArrayList cars;
    public Car car;
    public UserProfile settings;
    public ReadinessDecoder commandManager;
    public Obd2OxygenDecoder oxyReport;

    /**
     * Multiplier for the wait after a command in non-zero modes, at 50 ms per unit.
     */
    private int retryCount = 1;
    public TextView ignoreText;
    public RelativeLayout bottomLayout;
    public BluetoothAdapter bluetoothAdapter;
    String tag = MainActivity.class.getSimpleName();
    protected PowerManager.WakeLock wakeLock;

    public BleManager obdConnection = null;
    public BluetoothSocket bluetoothSocket;
    private ConnectTask2 bluetoothTask;
    public BluetoothLeService bleService;

    public ArrayList commandQueue;

    BluetoothDevice bluetoothDevice;
    private final BroadcastReceiver bluetoothReceiver;
    private int selectedPosition = -1;

    private LinearLayout listeServeursContainer;

    public Boolean caughtException;
    public boolean readingPaused;
    private boolean closing;
    public boolean isSending;
    public boolean cancelled;
    public boolean clearRequested;
    public boolean calibrationReceived;
    public boolean fuelRequested;
    public boolean fuelRequestedAlt;
    public boolean isPaused;
    public boolean isSecure;
    public boolean stopRequested;
    public boolean inFullScreen;
    public boolean ignoreErrors;
    public boolean bleActive;
    public boolean dirty;
    public boolean rpmQueryEnabled;
    PopupWindow accelPopup;
    public boolean accelPopupShown;
    /**
     * Step of the acceleration test. -1 waits for the vehicle to stop, 0 takes the first speed
     * sample, 1 to 5 time each threshold, and the last step publishes the results and resets.
     */
    int attempts;
    /**
     * Slot attempts-1 holds the result for the current step. A slot is shown only once it is above
     * 0.
     */
    double[] samples;
    long elapsedMs;
    double distanceKm;
    public boolean debugMode;

    /**
     * The "no" button (btnNon) calls listener.onStart() and the "yes" button (btnOui) calls
     * listener.onStop(), and both then close the popup. Callers must put the affirmative action in
     * onStop.
     */
    public void showConfirmPopup(String title, final String message, final String yesStr, final String noStr, final ActionListener listener){
        /* création de la vue à partir du layout */
        View popupView = getLayoutInflater().inflate(R.layout.popup2, null);
        /* creation du PoppWindow avec la vue */
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        /* affichage du popup */
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        TextView mainText=popupView.findViewById(R.id.titrePopup);
        TextView bodyText=popupView.findViewById(R.id.textePopup);

        /* recuperation des boutons depuis la vue */
        Button button2=(Button) popupView.findViewById(R.id.btnNon);
        Button button1=(Button) popupView.findViewById(R.id.btnOui);

        button2.setText(noStr);
        button1.setText(yesStr);

        mainText.setText(title);
        bodyText.setText(message);

        /* affectation du listener pour la fermeture du popup
         * lors du clic sur le bouton.*/
        button2.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                listener.onStart();
                popupWindow.dismiss();
            }
        });

        button1.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                listener.onStop();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Same callback mapping as showConfirmPopup, but the button labels are not set here, so they
     * keep the texts from the popup2 layout.
     */
    public void showActionPopup(String title, String text, final ActionListener listener){

        /* création de la vue à partir du layout */
        View popupView = getLayoutInflater().inflate(R.layout.popup2, null);
        /* creation du PoppWindow avec la vue */
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        /* affichage du popup */
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        TextView mainText=popupView.findViewById(R.id.titrePopup);
        TextView bodyText=popupView.findViewById(R.id.textePopup);

        /* recuperation des boutons depuis la vue */
        final Button button2=(Button) popupView.findViewById(R.id.btnNon);
        final Button button1=(Button) popupView.findViewById(R.id.btnOui);

        mainText.setText(title);
        bodyText.setText(text);

        /* affectation du listener pour la fermeture du popup
         * lors du clic sur le bouton.*/
        button2.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                listener.onStart();
                popupWindow.dismiss();
            }
        });

        button1.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                listener.onStop();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Cancel only closes the popup and never calls the listener. The listener's onStop runs only
     * after a non-empty sub-model has been stored on car.
     */
    public void showModelPopup(final ActionListener listener, String make, String model){
        final String message;
        /* création de la vue à partir du layout */
        View popupView = getLayoutInflater().inflate(R.layout.popup3, null);
        /* creation du PoppWindow avec la vue */
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        /* affichage du popup */
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        TextView bodyText=popupView.findViewById(R.id.textePopup);
        message = getResources().getString(R.string.indiquerModele) + " " + make + " " + model;
        bodyText.setText(message);

        final EditText subModel = popupView.findViewById(R.id.subModel);

        /* recuperation des boutons depuis la vue */
        Button button2=(Button) popupView.findViewById(R.id.btnNon);
        Button button1=(Button) popupView.findViewById(R.id.btnOui);

        /* affectation du listener pour la fermeture du popup
         * lors du clic sur le bouton.*/
        button2.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                popupWindow.dismiss();
            }
        });

        button1.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if(!subModel.getText().toString().isEmpty()) {
                    // quote() wraps the text in double quotes and escapes it. The 255-character
                    // cap applies to that quoted form, so the stored value is never longer than
                    // 255 characters.
                    String tmp = JSONObject.quote(subModel.getText().toString().trim());
                    tmp = tmp.substring(0, Math.min(tmp.length(), 255));
                    car.subModel = tmp;
                    listener.onStop();
                    popupWindow.dismiss();
                }else{
                    // Empty input leaves the popup open and repeats the prompt as a toast.
                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The connection is torn down before the menu fragment replaces the current screen.
     */
    public void returnToHome() {
        disconnect();
        Fragment fragment = new MainMenuFragment();
        showFragment(fragment);
    }

    /**
     * Sends one command and returns a two-element array. The send goes over BLE when bleActive is
     * set, otherwise over the classic socket. A send failure or an interrupted wait returns
     * "exception" in both slots without reading any reply.
     */
    public String[] sendObdCommand(String command, int mode) {

        String[] response = {"Empty", "Empty"};

        // In debug mode every command, and every send error message, is appended to commandQueue
        // in the order it happens.
        if (debugMode) commandQueue.add(command);

        // Mode 0 always waits 300 ms before reading. Other modes wait retryCount × 50 ms, which is
        // 50 ms while retryCount stays at 1.
        int sleepDuration = (mode == 0) ? 300 : retryCount * 50;

        try {
            if(bleActive){
                sendCommandWithDelay(command, mode);
            }else{
                sendCommand(command);
            }
        } catch (Exception e) {
            if(debugMode) commandQueue.add(e.getMessage());
            // Only an IOException closes the socket, and only if it is still connected, so that
            // reconnect() later opens a fresh one.
            if (e instanceof IOException) {
                try {
                    if (bluetoothSocket != null && bluetoothSocket.isConnected()) {
                        bluetoothSocket.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            e.printStackTrace();
            response[0] = "exception";
            response[1] = "exception";
            FirebaseCrashlytics.getInstance().recordException(e);
            return response;
        }

        try {
            Thread.sleep(sleepDuration);
        } catch (Exception e) {
            e.printStackTrace();
            response[0] = "exception";
            response[1] = "exception";
            FirebaseCrashlytics.getInstance().recordException(e);
            return response;
        }

        try {
            // If parsing throws, response still holds the initial array, so the slots written
            // below are the only values returned.
            response = parseResponse(mode);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            // Only mode 0 reports a parse failure as "exception". Other modes get the two fixed
            // numeric strings below instead.
            if(mode == 0) {
                response[0] = "exception";
                response[1] = "exception";
            }else{
                response[0] = "3094843098";
                response[1] = "429879879";

            }
        }

        return response;
    }

    public boolean hasPermission(String perm) {
        return ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED;
    }

    /* le premier chiffre hexadécimal donne le système (P, C, B, U) et le préfixe du code */
    String decodeTroubleCode(String response, String usageRef){
        // The response must hold at least two characters, and the first must be a hex digit, or
        // this throws before the switch.
        String[] straightCode = {String.valueOf(response.charAt(0)),String.valueOf(response.charAt(1))};
        String firstCode = "";
        // The top two bits of the first digit pick the letter (00 P, 01 C, 10 B, 11 U). The low
        // two bits give the code's first digit. For example, 0x9 = 1001 gives "B1", and 0xE = 1110
        // gives "U2".
        switch (Integer.parseInt(straightCode[0], 16)) {

            case 0:
                firstCode = "P0";
                break;
            case 8:
                firstCode = "B0";
                break;
            case 4:
                firstCode = "C0";
                break;
            case 12:
                firstCode = "U0";
                break;
            case 1:
                firstCode = "P1";
                break;
            case 9:
                firstCode = "B1";
                break;
            case 5:
                firstCode = "C1";
                break;
            case 13:
                firstCode = "U1";
                break;
            case 2:
                firstCode = "P2";
                break;
            case 10:
                firstCode = "B2";
                break;
            case 6:
                firstCode = "C2";
                break;
            case 14:
                firstCode = "U2";
                break;
            case 3:
                firstCode = "P3";
                break;
            case 11:
                firstCode = "B3";
                break;
            case 7:
                firstCode = "C3";
                break;
            case 15:
                firstCode = "U3";
                break;
            default:
                firstCode = "";
        }
        // The second response digit and usageRef are appended as-is. For example, response "01"
        // with usageRef "33" gives "P0133".
        return firstCode.isEmpty()?"NO DATA":firstCode+straightCode[1]+usageRef;
    }

    /**
     * Both buttons end on the home screen. The settings button (onStop) first opens the system
     * Bluetooth settings.
     */
    void showBluetoothDisabledPopup() {
        String titre = getResources().getString(R.string.info);
        String text = getResources().getString(R.string.pasDansLaListeAction);
        String yesStr = getResources().getString(R.string.reglages);
        String noStr = getResources().getString(R.string.annuler);
        showConfirmPopup(titre, text, yesStr, noStr, new ActionListener() {
            @Override
            public void onStart() {
                returnToHome();
            }

            @Override
            public void onStop() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
                returnToHome();
            }
        });
    }

    /**
     * p indexes cars and must be in range, since the log line reads that entry before the fragment
     * is built. selectedPosition records the same index.
     */
    public void showSaveDetail(int p) {
        Log.e(tag, "p: " + Car.toJson((Car) cars.get(p)).toString());
        Fragment fragment = new SaveDetailFragment();
        ((SaveDetailFragment) fragment).setIndex(p);
        selectedPosition = p;
        showFragment(fragment);
    }

    protected void openClassicSocket() {
        Log.e(tag, "openBluetoothClassicSocket");
        try {
            // This is the standard Serial Port Profile UUID used for RFCOMM links. It only creates
            // the socket; connecting is left to the reading code.
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure both flags are reset before the error is shown, so a later attempt starts
            // from a cleared state.
            caughtException = false;
            readingPaused = false;
            showConnectionError();
        }
    }

    public void reconnect() {
        try {
            // With connection type 0, an already connected obdConnection is reused. Otherwise any
            // connected stale socket is closed before a new one is opened. Every other connection
            // type goes straight to reading.
            if (settings.connectionType == 0) {
                if (obdConnection != null && obdConnection.isConnected()) {
                    startReading();
                } else {
                    if (bluetoothSocket != null && bluetoothSocket.isConnected()) {
                        Log.e(tag, "Closing socket");
                        bluetoothSocket.close();
                    }
                    openClassicSocket();
                    startReading();
                }

            } else {
                startReading();
            }
        } catch (Exception e) {
            e.printStackTrace();
            caughtException = false;
            readingPaused = false;
            showConnectionError();

        }

    }

    /**
     * Speed-threshold test at 20, 40, 60, 80 and 100, shown in k20 to k100. The r3, r4 and r5
     * views at the end are updated outside any try, so they must exist in the current layout. r4
     * shows distance in whole metres: distanceKm 0.4023 shows "402". r5 shows seconds: elapsedMs
     * 5230 shows "5.23".
     */
    public void updateGaugeHigh(double v){
        switch(attempts){
            case -1:
                checkVehicleStopped(v);
                break;
            case 0:
                onSpeedSample(v);
                break;
            case 1:
                accumulateSamples(20, v);
                try {
                    // A missing result view is ignored so the test can run on layouts without it.
                    if (samples[0]>0.0) ((TextView) findViewById(R.id.k20)).setText(String.format(Locale.US, "%.2f", samples[0]));
                }catch (Exception e){}
                break;
            case 2:
                accumulateSamples(40, v);
                try {
                    if (samples[1]>0.0) ((TextView) findViewById(R.id.k40)).setText(String.format(Locale.US, "%.2f", samples[1]));
                }catch (Exception e){}
                break;
            case 3:
                accumulateSamples(60, v);
                try {
                    if (samples[2]>0.0) ((TextView) findViewById(R.id.k60)).setText(String.format(Locale.US, "%.2f", samples[2]));
                }catch (Exception e){}
                break;
            case 4:
                accumulateSamples(80, v);
                try {
                    if (samples[3]>0.0) ((TextView) findViewById(R.id.k80)).setText(String.format(Locale.US, "%.2f", samples[3]));
                }catch (Exception e){}
                break;
            case 5:
                accumulateSamples(100, v);
                try {
                    if (samples[4]>0.0) ((TextView) findViewById(R.id.k100)).setText(String.format(Locale.US, "%.2f", samples[4]));
                }catch (Exception e){}
                break;
            case 6:
                publishSamples();
                resetTestState();
                break;
            default:
                resetTestState();
                break;

        }

        ((TextView) findViewById(R.id.r3)).setText(String.valueOf(String.format(Locale.US, "%.0f", v)));
        ((TextView) findViewById(R.id.r4)).setText(String.valueOf(String.format(Locale.US, "%.0f", (distanceKm * 1000))));
        ((TextView) findViewById(R.id.r5)).setText(String.valueOf(String.format(Locale.US, "%.2f", (elapsedMs * 0.001))));
    }

    /**
     * Same steps as updateGaugeHigh with thresholds 5, 15, 30, 45 and 60 written to the same k20
     * to k100 views. Here r4 shows the distance unscaled to three decimals: 0.4023 shows "0.402".
     */
    public void updateGaugeLow(double v){
        switch(attempts){
            case -1:
                checkVehicleStopped(v);
                break;
            case 0:
                onSpeedSample(v);
                break;
            case 1:
                accumulateSamples(5, v);
                try {
                    if (samples[0]>0.0) ((TextView) findViewById(R.id.k20)).setText(String.format(Locale.US, "%.2f", samples[0]));
                }catch (Exception e){}
                break;
            case 2:
                accumulateSamples(15, v);
                try {
                    if (samples[1]>0.0) ((TextView) findViewById(R.id.k40)).setText(String.format(Locale.US, "%.2f", samples[1]));
                }catch (Exception e){}
                break;
            case 3:
                accumulateSamples(30, v);
                try {
                    if (samples[2]>0.0) ((TextView) findViewById(R.id.k60)).setText(String.format(Locale.US, "%.2f", samples[2]));
                }catch (Exception e){}
                break;
            case 4:
                accumulateSamples(45, v);
                try {
                    if (samples[3]>0.0) ((TextView) findViewById(R.id.k80)).setText(String.format(Locale.US, "%.2f", samples[3]));
                }catch (Exception e){}
                break;
            case 5:
                accumulateSamples(60, v);
                try {
                    if (samples[4]>0.0) ((TextView) findViewById(R.id.k100)).setText(String.format(Locale.US, "%.2f", samples[4]));
                }catch (Exception e){}
                break;
            case 6:
                publishSamples();
                resetTestState();
                break;
            default:
                resetTestState();
                break;

        }

        ((TextView) findViewById(R.id.r3)).setText(String.valueOf(String.format(Locale.US, "%.0f", v)));
        ((TextView) findViewById(R.id.r4)).setText(String.valueOf(String.format(Locale.US, "%.3f", (distanceKm))));
        ((TextView) findViewById(R.id.r5)).setText(String.valueOf(String.format(Locale.US, "%.2f", (elapsedMs * 0.001))));

    }

    /**
     * Distance test with four targets, 0.1 to 0.4 in the same unit as distanceKm, shown in m100 to
     * m400. It publishes at step 5 instead of 6. r4 shows distance × 1000 with no decimals.
     */
    public void updateGaugeMidLow(double v){
        switch(attempts){
            case -1:
                checkVehicleStopped(v);
                break;
            case 0:
                onSpeedSample(v);
                break;
            case 1:
                accumulateDistance(0.1,v);
                try {
                    if (samples[0]>0.0) ((TextView) findViewById(R.id.m100)).setText(String.format(Locale.US, "%.2f", samples[0]));
                }catch (Exception e){}
                break;
            case 2:
                accumulateDistance(0.2, v);
                try {
                    if (samples[1]>0.0) ((TextView) findViewById(R.id.m200)).setText(String.format(Locale.US, "%.2f", samples[1]));
                }catch (Exception e){}
                break;
            case 3:
                accumulateDistance(0.3, v);
                try {
                    if (samples[2]>0.0) ((TextView) findViewById(R.id.m300)).setText(String.format(Locale.US, "%.2f", samples[2]));
                }catch (Exception e){}
                break;
            case 4:
                accumulateDistance(0.4, v);
                try {
                    if (samples[3]>0.0) ((TextView) findViewById(R.id.m400)).setText(String.format(Locale.US, "%.2f", samples[3]));
                }catch (Exception e){}
                break;
            case 5:
                publishSamples();
                resetTestState();
            default:
                resetTestState();
                break;

        }

        ((TextView) findViewById(R.id.r3)).setText(String.valueOf(String.format(Locale.US, "%.0f", v)));
        ((TextView) findViewById(R.id.r4)).setText(String.valueOf(String.format(Locale.US, "%.0f", (distanceKm * 1000))));
        ((TextView) findViewById(R.id.r5)).setText(String.valueOf(String.format(Locale.US, "%.2f", (elapsedMs * 0.001))));

    }

    /**
     * Distance test with targets of 1/16, 1/8, 3/16 and 1/4, shown in the m100 to m400 views and
     * published at step 5. r4 shows the unscaled distance to three decimals.
     */
    public void updateGaugeMidHigh(double v){
        switch(attempts) {
            case -1:
                checkVehicleStopped(v);
                break;
            case 0:
                onSpeedSample(v);
                break;
            case 1:
                accumulateDistance(0.0625, v);
                try {
                    if (samples[0]>0.0) ((TextView) findViewById(R.id.m100)).setText(String.format(Locale.US, "%.2f", samples[0]));
                }catch (Exception e){}
                break;
            case 2:
                accumulateDistance(0.125, v);
                try {
                    if (samples[1]>0.0) ((TextView) findViewById(R.id.m200)).setText(String.format(Locale.US, "%.2f", samples[1]));
                }catch (Exception e){}
                break;
            case 3:
                accumulateDistance(0.1875, v);
                try {
                    if (samples[2]>0.0) ((TextView) findViewById(R.id.m300)).setText(String.format(Locale.US, "%.2f", samples[2]));
                }catch (Exception e){}
                break;
            case 4:
                accumulateDistance(0.25, v);
                try {
                    if (samples[3]>0.0) ((TextView) findViewById(R.id.m400)).setText(String.format(Locale.US, "%.2f", samples[3]));
                }catch (Exception e){}
                break;
            case 5:
                publishSamples();
                resetTestState();
            default:
                resetTestState();
                break;

        }

        ((TextView) findViewById(R.id.r3)).setText(String.valueOf(String.format(Locale.US, "%.0f", v)));
        ((TextView) findViewById(R.id.r4)).setText(String.valueOf(String.format(Locale.US, "%.3f", (distanceKm))));
        ((TextView) findViewById(R.id.r5)).setText(String.valueOf(String.format(Locale.US, "%.2f", (elapsedMs * 0.001))));

    }


    /* attend l'arrêt du véhicule avant de passer à l'étape suivante du test */
    public void checkVehicleStopped(double _v){
        // Runs only when dirty or rpmQueryEnabled is set. The step advances only on an exact speed
        // of 0. While the vehicle moves, accelPopupShown keeps the stop prompt from being shown
        // more than once.
        if(dirty | rpmQueryEnabled) {
            if (_v == 0) {
                try {
                    // accelPopup may never have been shown, so a failed dismiss is ignored and the
                    // step still advances.
                    accelPopup.dismiss();
                } catch (Exception e) {

                }
                accelPopupShown = false;
                ++attempts;
            } else if (!accelPopupShown) {
                accelPopup = showPopup(getResources().getString(R.string.mettreVehiculeArret), "");
                accelPopupShown = true;
            }
        }

    }

}
