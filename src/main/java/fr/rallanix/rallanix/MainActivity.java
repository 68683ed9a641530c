/*
 * Runs the app's screen flow in one activity and drives an OBD-II adapter that speaks ELM327 text
 * commands over a classic Bluetooth socket, a BLE link through BleManager, or a Wi-Fi socket.
 * continueStartup picks the link and reconnect prepares it. startReading then runs InitTask, which
 * opens the socket, sends the AT setup and the supported-PID queries, and starts ConnectTask2.
 * ConnectTask2 loops on a background thread and picks what to send from volatile request flags,
 * which the reply handlers clear again. Every reply passes through sendObdCommand and
 * parseResponse into a String array whose first element is a tag, and each task's onProgressUpdate
 * dispatches on that tag on the UI thread to fill car and the views. The activity also times
 * acceleration and distance runs from speed replies, saves cars as JSON files and preference
 * lists, and builds the popups used across the app.
 */
package fr.rallanix.rallanix;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.rallanix.rallanix.Services.BluetoothLeService;
import fr.rallanix.rallanix.Services.MinutePing;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import app.dtc.ActionListener;
import app.dtc.DismissCallback;
import app.dtc.ForgotPasswordHandler2;
import app.dtc.LoginPrefs;
import app.dtc.ReadinessDecoder;
import app.dtc.BleManager;
import app.dtc.DtcDescriptions;
import app.dtc.Obd2OxygenDecoder;
import app.dtc.UserProfile;
import app.dtc.Car;
import app.dtc.AccountManager;

import base.BaseActivity;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import java.util.UUID;
import org.json.JSONObject;
import app.screens.MainMenuFragment;
import app.screens.SaveDetailFragment;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import org.json.JSONArray;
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
import app.screens.MeasureSelectFragment;
import app.screens.SettingsFragment;
import app.screens.SignUpFragment;
import app.screens.TutorialFragment;
import startup.StartupFragment;
import android.os.AsyncTask;
import android.widget.ImageView;
import app.screens.FaultCodesFragment;
import app.screens.CompleteReportFragment;
import app.screens.OxyListFragment;
import app.screens.EtatGeneralFragment;
import app.screens.FreezeCodesFragment;
import app.dtc.ResultCallback;
import app.screens.ConnexionDoneFragment;
import app.screens.ConnexionStatusFragment;

/**
 * The volatile booleans below are read by the background loops in ConnectTask2 and InitTask and
 * written from the UI thread, which is how requests and stop signals cross between threads; most
 * other public fields are read and written directly by other classes.
 */
public class MainActivity extends BaseActivity {
    /**
     * The live car being read: InitTask empties its vin, ConnectTask2's handlers replace its code
     * lists, statuses and freezes, and the save methods store copies of it rather than the object
     * itself.
     */
    public Car car;
    /**
     * RFCOMM socket created by openClassicSocket and connected by InitTask; commands use it when
     * connectionType is 0 and bleActive is false.
     */
    public BluetoothSocket bluetoothSocket;
    /**
     * Opened by InitTask from the saved host and port when connectionType is 1; disconnect closes
     * it, and InitTask closes any previous one before opening a new one.
     */
    public Socket wifiSocket;
    /**
     * Device chosen by discoverDevices or showDeviceChooser; openClassicSocket builds its socket
     * from it, and the pairing branch of the receiver answers only requests coming from this
     * address.
     */
    BluetoothDevice bluetoothDevice;
    public BluetoothAdapter bluetoothAdapter;
    public ListView listView;
    public AccountManager dataStore;
    public TextView statusText;
    public TextView ignoreText;
    public RelativeLayout settingsButton;
    public static PinpointManager pinpointManager;
    /**
     * First data byte of the 01 01 reply tagged 29898, stored through parseFirstByte;
     * parseNonIsoCodes receives it but only writes it into its Crashlytics keys.
     */
    public int statusByte = 0;
    /**
     * Scales the wait before reading for every pid other than 0; no code in this class changes it,
     * so that wait stays 50 ms.
     */
    private int retryCount = 1;
    /**
     * Screen key compared by onBackPressed, onResume and showConnectionError; this class writes it
     * only when onBackPressed leaves "activitéParams" for "other".
     */
    public String currentScreen = "other";
    /**
     * Index into cars of the save opened by showSaveDetail, or -1 when none; effacerSauvegarde
     * removes that entry, and sharedCar returns it only while a SaveDetailFragment fills the
     * container.
     */
    private int selectedPosition = -1;
    public UserProfile settings;
    /**
     * BLE link; null until connectBluetooth builds it, and disconnect unbinds it and sets it back
     * to null when bleBound is true.
     */
    public BleManager obdConnection = null;
    /**
     * Indexes into readinessDecoder.codeList polled while inFullScreen is true; the position of an
     * entry, not its value, decides which list row its reply is written to.
     */
    public ArrayList<Integer> selectedMeasures;
    String tag = MainActivity.class.getSimpleName();
    public DtcDescriptions dtcDescriptions;
    /**
     * Reading loop started by InitTask on its "Start" progress; each start replaces the reference
     * with a new task.
     */
    private ConnectTask2 bluetoothTask;
    /**
     * While TRUE, the discovery-finished broadcast is ignored; a pairing request from the selected
     * device sets it back to FALSE.
     */
    Boolean connectionFlag = Boolean.FALSE;
    public ReadinessDecoder readinessDecoder;
    public Obd2OxygenDecoder oxyReport;
    protected PowerManager.WakeLock wakeLock;
    /**
     * Filled together with the two lists below by ACTION_FOUND, so one index names, addresses and
     * holds the same discovered device; when discovery ends only deviceAddresses is checked, for
     * emptiness.
     */
    ArrayList deviceList = new ArrayList();
    ArrayList deviceAddresses = new ArrayList();
    ArrayList deviceObjects = new ArrayList();
    public BluetoothLeService bleService = null;
    public ForgotPasswordHandler2 commandHandler = null;
    /**
     * When true, sendObdCommand appends each command, exception message and raw reply to
     * commandQueue; showFragment sets it true only for ConnexionDialogFragment and false for every
     * other fragment, and InitTask clears it after "Start".
     */
    public boolean debugMode = false;
    public ArrayList commandQueue = new ArrayList();
    /**
     * Set by InitTask once its connect block finishes without an exception; the error paths set it
     * and readingPaused back to false.
     */
    public Boolean linkOpened = Boolean.FALSE;
    public boolean readingPaused = false;
    /**
     * Stop signal for whichever background loop is running; the loop that sees it sets it back to
     * false before leaving, so a later loop is not stopped by the same request. disconnect raises
     * it, and so do the toolbar buttons while car.enabled is false.
     */
    public volatile boolean stopRequested = false;
    public ArrayList cars;
    /**
     * Set when a task's error counter reaches 3 or InitTask cannot open the link; ConnectTask2
     * leaves its loop on it and InitTask's "Start" then shows the error instead of starting the
     * loop. Both task constructors clear it.
     */
    public volatile boolean failed = false;
    /**
     * While true and noDataReceived is false, each loop pass reads stored codes; it also gates the
     * code decoding in parseResponse. The clear reply sets it and cancel clears it.
     */
    public volatile boolean codesRequested = false;
    /**
     * Set by the confirm button of reset; each loop pass sends 04 until the reply tagged 3
     * arrives, and only that handler clears it.
     */
    public volatile boolean clearRequested = false;
    public boolean ready = false;
    /**
     * Marks the 01 01 readiness request as sent, so it goes out once per readinessRequested; it is
     * set both before sending and when the tag 4 reply is handled.
     */
    public volatile boolean readinessSent = false;
    /**
     * Same one-shot marker for the 01 41 freeze request and its tag 5 reply.
     */
    public volatile boolean freezeSent = false;
    public volatile boolean readinessRequested = false;
    public volatile boolean freezeRequested = false;
    /**
     * Makes the code, readiness and freeze handlers stay on the current screen; the freeze reply
     * then opens CompleteReportFragment instead. cancel clears it.
     */
    public volatile boolean fullReportMode = false;
    public LoginPrefs loginPrefs;
    private LinearLayout contentContainer;
    /**
     * True only while the last fragment shown is LiveMeasuresFragment or MeasureSelectFragment;
     * the loop then polls selectedMeasures and skips the dashboard polling.
     */
    public volatile boolean inFullScreen = false;
    /**
     * One-shot request for the three supported-PID groups 01 00, 01 20 and 01 40; the loop clears
     * it after sending them.
     */
    public volatile boolean isSending = false;
    /**
     * Starts the oxygen-sensor sweep; the loop clears it when the sweep ends or cannot start, and
     * clearing it from elsewhere stops the sweep between two commands.
     */
    public volatile boolean oxygenRequested = false;
    /**
     * onResume shows MainMenuFragment instead of IntroFragment to a logged-out user once this is
     * true.
     */
    public boolean hasSeenIntro = false;
    /**
     * Screen flags that the screens set or read and the activity keeps for them.
     */
    public boolean codesReading, obdConnecting, obdScanning, obdDisconnected;
    public boolean liveActive, dialogOpen, inSubMenu;
    public boolean measuring, scanning, connecting;
    public ArrayList readings = new ArrayList();
    public Object selection;
    /**
     * Language code of the default locale when the activity was built, such as fr; openLink passes
     * it as the applang parameter.
     */
    public String appLanguage = Locale.getDefault().getLanguage();
    /**
     * Toolbar bar; showFragment makes it visible for every fragment except IntroFragment, and
     * onResume looks it up again.
     */
    public RelativeLayout mainLayout;
    public RelativeLayout bottomLayout;
    /**
     * Chooses the transport: true sends through sendBleCommand and reads BleManager's buffer,
     * false uses the classic or Wi-Fi socket. A successful BLE scan or an already connected
     * BleManager sets it; discoverDevices and disconnect clear it.
     */
    public boolean bleActive = false;
    /**
     * Current prompt of the timing run, kept so the next step can dismiss it; every dismiss call
     * sits in a try because it is null before the first prompt.
     */
    PopupWindow accelPopup;
    /**
     * Reacts to adapter state, discovery and pairing broadcasts; each branch returns, so one
     * intent runs only the branch for its own action.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Keeps Bluetooth switched on
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE) == BluetoothAdapter.STATE_ON) {
                    return;
                }
                // A missing EXTRA_STATE reads as Integer.MIN_VALUE and also reaches this enable
                // call, as does every state other than STATE_ON, turning off included.
                MainActivity.this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                MainActivity.this.bluetoothAdapter.enable();
                return;
            }
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                return;
            }
            // Ends discovery quietly while connectionFlag is TRUE. Otherwise no device found gives
            // the retry dialog, and any device found gives the Bluetooth settings popup, since
            // discovered devices are not offered for selection here.
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if (MainActivity.this.connectionFlag.booleanValue()) {
                    return;
                }
                if (MainActivity.this.deviceAddresses.isEmpty()) {
                    MainActivity.this.showConnectionErrorRetry();
                    return;
                } else {
                    MainActivity.this.showBluetoothDisabledPopup();
                    return;
                }
            }
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice foundDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A device found twice is added twice, and a device without a name prints as
                // "null" in its label.
                MainActivity.this.deviceList.add(foundDevice.getName() + "\n" + foundDevice.getAddress());
                MainActivity.this.deviceAddresses.add(foundDevice.getAddress());
                MainActivity.this.deviceObjects.add(foundDevice);
                return;
            }
            if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                Log.d("Pairing", "ReceivedPairing");
                BluetoothDevice requestingDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Requests from other devices, and any request before a device has been picked,
                // are left to the system.
                if (requestingDevice == null || MainActivity.this.bluetoothDevice == null
                        || !requestingDevice.getAddress().equalsIgnoreCase(MainActivity.this.bluetoothDevice.getAddress())) {
                    return;
                }
                MainActivity.this.connectionFlag = Boolean.FALSE;
                // Answers the pairing request with the adapter's PIN through the hidden device methods
                try {
                    // Reflection reaches setPin and setPairingConfirmation on the device object;
                    // any failure is only printed, and the info popup below still shows on API 19
                    // and up.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        byte[] pin = "1234".getBytes();
                        MainActivity.this.bluetoothDevice.getClass().getMethod("setPin", byte[].class).invoke(MainActivity.this.bluetoothDevice, pin);
                        MainActivity.this.bluetoothDevice.getClass().getMethod("setPairingConfirmation", boolean.class).invoke(MainActivity.this.bluetoothDevice, Boolean.TRUE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MainActivity.this.showPopup(MainActivity.this.getResources().getString(R.string.info), MainActivity.this.getResources().getString(R.string.pairingComplete));
                }
            }
        }
    };
    /**
     * Starts at -1; onSpeedSample raises it and the accumulate methods write samples[testStep -
     * 1], so it has to be between 1 and 5 when they store a value.
     */
    int testStep = -1;
    /**
     * Times in seconds, one slot per target: speed runs fill five, distance runs four. A slot
     * still at 0 counts as not reached and is published as "--"; resetMeasurements zeroes all
     * five.
     */
    double[] samples = new double[5];
    /**
     * Run time in milliseconds summed from deltaMs; accumulateSamples and accumulateDistance stop
     * adding once it reaches 60000.
     */
    long elapsedMs = 0;
    /**
     * Time between the last two speed replies, measured against lastTickMs.
     */
    long deltaMs = 0;
    /**
     * Distance covered, summed as previous speed × deltaMs / 3.6e6. With km/h this is kilometres:
     * 36 km/h for 1000 ms adds 36 × 1000 / 3.6e6 = 0.01 km. The non-metric gauges feed mph, so it
     * then holds miles.
     */
    double distanceKm = 0.0d;
    /**
     * Time of the last sample; onSpeedSample stamps it on every zero-speed reply, so timing counts
     * from the last moment the car was seen stopped.
     */
    long lastTickMs = 0;
    /**
     * Speed of the previous sample; each interval is credited with the speed at its start, so the
     * first moving interval after a stop adds no distance.
     */
    double previousSpeed = 0.0d;
    /**
     * Distance-run request; while set, the loop polls 01 0D under tag 111111 and skips the
     * dashboard polling. resetTestState clears it.
     */
    public volatile boolean distanceTestActive = false;
    /**
     * Speed-run request; while set, the loop polls 01 0D under tag 222222 and skips the dashboard
     * polling. resetTestState clears it.
     */
    public volatile boolean speedTestActive = false;
    /**
     * Keeps the stop and start prompts from being opened again on every reply while the car stays
     * in the same state.
     */
    public boolean accelPopupShown = false;
    // Collects the hex bytes following a 43/47/4A response header and decodes them two by two
    private ArrayList parseIsoCodes(String reply) {
        // Tokens are split on single spaces; a CAN multi-frame reply brings frame labels such as
        // "1:", which fail the hex parse below and are skipped, while a label before the header is
        // never counted.
        String[] tokens = reply.split(" ");
        ArrayList bytes = new ArrayList();
        int tokensSinceHeader = 0;
        boolean headerFound = false;
        int count = 0;
        for (int t = 0; t < tokens.length; t++) {
            // A header is recognised only while tokensSinceHeader is 0, so the first 43, 47 or 4A
            // is kept and every later hex token follows it. Example: "43 02 01 33 02 20" keeps all
            // six tokens.
            if ((tokensSinceHeader == 0 && tokens[t].equalsIgnoreCase("43")) || (tokensSinceHeader == 0 && tokens[t].equalsIgnoreCase("47")) || (tokensSinceHeader == 0 && tokens[t].equalsIgnoreCase("4A"))) {
                try {
                    Integer.parseInt(tokens[t], 16);
                    bytes.add(tokens[t]);
                    headerFound = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tokensSinceHeader > 0) {
                try {
                    Integer.parseInt(tokens[t], 16);
                    bytes.add(tokens[t]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The counter goes up on the header's own token, so every later token, a second 43
            // included, is taken by the tokensSinceHeader > 0 branch.
            if (headerFound) {
                tokensSinceHeader++;
            }
        }
        // count reads the byte after the header, 02 in the example, which is 2; it only goes into
        // the Crashlytics keys, and the loop below works from the list length instead.
        if (bytes.size() > 1) {
            count = Integer.valueOf((String) bytes.get(1), 16).intValue();
        }
        ArrayList codes = new ArrayList();
        try {
            // Drops the header and the count byte, leaving "01 33 02 20" in the example; with
            // fewer than two kept tokens a remove throws and the empty catch keeps whatever is
            // left.
            bytes.remove(0);
            bytes.remove(0);
        } catch (Exception unused) {
        }
        if (bytes.size() != 0) {
            // bytes.size() / 2 is integer division before Math.round, so an odd trailing byte is
            // ignored: five bytes give two pairs. The example gives P0133 from 01 33 and P0220
            // from 02 20.
            for (int pair = 0; pair < Math.round(bytes.size() / 2); pair++) {
                try {
                    String firstByte = (String) bytes.get(pair * 2);
                    String secondByte = (String) bytes.get((pair * 2) + 1);
                    // A 00 00 pair is padding after the last code, so decoding stops there.
                    if (firstByte.equalsIgnoreCase("00") && firstByte.equalsIgnoreCase(secondByte)) {
                        break;
                    }
                    codes.add(decodeTroubleCode(firstByte, secondByte));
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().setCustomKey("Raw Codes", bytes.toString());
                    FirebaseCrashlytics.getInstance().setCustomKey("length", count);
                    FirebaseCrashlytics.getInstance().log(reply);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    break;
                }
            }
        }
        // Every call, successful or not, records a non-fatal "getCodeIso" exception carrying the
        // reply, the protocol, the kept bytes and the decoded list.
        FirebaseCrashlytics.getInstance().setCustomKey("RawData", reply);
        FirebaseCrashlytics.getInstance().setCustomKey("Protocole", this.car.protocol);
        FirebaseCrashlytics.getInstance().setCustomKey("Raw Codes", bytes.toString());
        FirebaseCrashlytics.getInstance().setCustomKey("DecodedCodes", codes.toString());
        FirebaseCrashlytics.getInstance().setCustomKey("length", count);
        FirebaseCrashlytics.getInstance().recordException(new Exception("getCodeIso"));
        return codes;
    }
    // Decodes byte pairs, skipping the first byte of every 7-byte frame
    private ArrayList parseNonIsoCodes(String reply, int statusByte) {
        ArrayList codes = new ArrayList();
        String[] tokens = reply.split(" ");
        int index = 0;
        do {
            try {
                // Indexes 0, 7, 14 and so on are skipped, so each 7-token frame gives one leading
                // byte and three code pairs. Example: "43 01 33 00 00 00 00" skips 43, decodes 01
                // 33 as P0133, then stops at 00 00.
                if (index % 7 == 0) {
                    index++;
                } else {
                    String firstByte = tokens[index];
                    // A reply that ends after the first byte of a pair throws here; the catch
                    // records the reply and returns the codes decoded so far.
                    String secondByte = tokens[index + 1];
                    if (firstByte.equalsIgnoreCase("00") && firstByte.equalsIgnoreCase(secondByte)) {
                        break;
                    }
                    codes.add(decodeTroubleCode(firstByte, secondByte));
                    index += 2;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().setCustomKey("Raw Codes", reply);
                FirebaseCrashlytics.getInstance().setCustomKey("length", statusByte);
                FirebaseCrashlytics.getInstance().log(reply);
                FirebaseCrashlytics.getInstance().recordException(e);
                break;
            }
        } while (index < tokens.length);
        FirebaseCrashlytics.getInstance().setCustomKey("RawData", reply);
        FirebaseCrashlytics.getInstance().setCustomKey("Protocole", this.car.protocol);
        FirebaseCrashlytics.getInstance().setCustomKey("DecodedCodes", codes.toString());
        FirebaseCrashlytics.getInstance().setCustomKey("length", statusByte);
        // Like parseIsoCodes, every call records a non-fatal exception, here named
        // "getCodeNonIso", with statusByte as the length key.
        FirebaseCrashlytics.getInstance().recordException(new Exception("getCodeNonIso"));
        Log.e("Byte", codes.toString());
        return codes;
    }
    /**
     * Handles step 0 of a timing run, which waits for the first nonzero speed after the car has
     * stopped. Each call empties both timing lists of car and copies the unit setting, even when
     * no run is active.
     */
    private void onSpeedSample(double speed) {
        this.car.tempsDA.clear();
        this.car.temps100.clear();
        this.car.unit = this.settings.unit;
        if (this.speedTestActive | this.distanceTestActive) {
            // Zero speed restamps lastTickMs and shows the start prompt once; the step advances
            // only on the first reply with a nonzero speed, so elapsed time counts from the last
            // zero reply.
            if (speed == 0.0d) {
                this.lastTickMs = System.currentTimeMillis();
                if (!this.accelPopupShown) {
                    this.accelPopupShown = true;
                    this.accelPopup = showPopup(getResources().getString(R.string.okAccel), "");
                    return;
                }
                return;
            }
            this.accelPopupShown = false;
            try {
                this.accelPopup.dismiss();
            } catch (Exception unused) {
            }
            // Moves to step 1, where the first accumulate call measures its interval from
            // lastTickMs.
            this.testStep++;
        }
    }
    /**
     * Starts the MinutePing service when it has no instance yet, otherwise asks the running one to
     * refresh; every save and most file writes in this class end with this call.
     */
    private void startMinutePing() {
        if (MinutePing.instance == null) {
            startService(new Intent(this, MinutePing.class));
        } else {
            MinutePing.instance.refresh();
        }
    }
    /**
     * Copies the times into car as strings with two decimals and a dot, "--" for unreached slots,
     * then writes the car to a local file. Example: samples[0] = 3.456 becomes "3.46".
     */
    private void publishSamples() {
        if (this.distanceTestActive) {
            // Distance runs have four targets, so the fifth slot is not published for them.
            for (int i = 0; i < 4; i++) {
                double sample = this.samples[i];
                if (sample != 0.0d) {
                    this.car.tempsDA.add(String.format(Locale.US, "%.2f", sample));
                } else {
                    this.car.tempsDA.add("--");
                }
            }
        }
        if (this.speedTestActive) {
            for (int i = 0; i < 5; i++) {
                double sample = this.samples[i];
                if (sample != 0.0d) {
                    this.car.temps100.add(String.format(Locale.US, "%.2f", sample));
                } else {
                    this.car.temps100.add("--");
                }
            }
        }
        saveCarLocally(this.settings, this.car);
    }
    /**
     * threshold is the speed threshold and speed the new speed in km/h; timing stops after 60 s by
     * setting testStep to 6.
     */
    private void accumulateSamples(double threshold, double speed) {
        if (this.elapsedMs < 60000) {
            // The first call after step 0 measures from the stop time stamped by onSpeedSample.
            this.deltaMs = System.currentTimeMillis() - this.lastTickMs;
            this.lastTickMs = System.currentTimeMillis();
            this.elapsedMs += this.deltaMs;
            // 3.6e6 is milliseconds per hour, so speed per hour × ms / 3.6e6 gives distance in the
            // same unit as the speed.
            this.distanceKm += this.previousSpeed * this.deltaMs / 3.6E6d;
            this.previousSpeed = speed;
            // Only the current step's threshold is checked, so one reply fills at most one slot: a
            // jump from 15 to 45 km/h fills the 20 km/h slot now and the 40 km/h slot on the next
            // reply, with that reply's time.
            if (speed > threshold) {
                // testStep is 1 to 5 here, so slots 0 to 4 are written. Example: at step 1 with
                // elapsedMs 3450, samples[0] becomes 3.45 s.
                this.samples[this.testStep - 1] = this.elapsedMs * 0.001d;
                this.testStep++;
                return;
            }
            return;
        }
        // Step 6 makes the next speed reply publish the results and reset the run in
        // updateGaugeHigh or updateGaugeLow.
        this.testStep = 6;
    }
    /**
     * Same timing as accumulateSamples, but the stored time is when the distance covered passes
     * targetDistance kilometres; after 60 s testStep becomes 5.
     */
    private void accumulateDistance(double targetDistance, double speed) {
        if (this.elapsedMs < 60000) {
            this.deltaMs = System.currentTimeMillis() - this.lastTickMs;
            this.lastTickMs = System.currentTimeMillis();
            this.elapsedMs += this.deltaMs;
            this.distanceKm += this.previousSpeed * this.deltaMs / 3.6E6d;
            this.previousSpeed = speed;
            // Compares total distance, so the targets are cumulative: in the metric run 0.1, 0.2,
            // 0.3 and 0.4 km from the start.
            if (this.distanceKm > targetDistance) {
                this.samples[this.testStep - 1] = this.elapsedMs * 0.001d;
                this.testStep++;
                return;
            }
            return;
        }
        // Step 5 is the publishing step of the distance gauges, so a run that passes 60 s ends
        // with the slots it reached.
        this.testStep = 5;
    }
    /**
     * Writes the command and a carriage return to the socket chosen by connectionType: 0
     * Bluetooth, 1 Wi-Fi, and any other value sends nothing. InitTask's AT commands already end in
     * a carriage return, so they go out with two.
     */
    private void sendCommand(String command) throws IOException {
        int connectionType = this.settings.connectionType;
        if (connectionType == 0) {
            OutputStream outputStream = this.bluetoothSocket.getOutputStream();
            outputStream.write((command + "\r").getBytes());
            outputStream.flush();
            return;
        }
        if (connectionType == 1) {
            OutputStream outputStream = this.wifiSocket.getOutputStream();
            outputStream.write((command + "\r").getBytes());
            outputStream.flush();
        }
    }
    /**
     * Same terminator as sendCommand, sent over the BLE link together with the pid that tags the
     * reply.
     */
    private void sendBleCommand(String command, int pid) {
        this.obdConnection.sendCommand(command + "\r", pid);
    }
    /**
     * Retry dialog after a failed link: on the "connexion4" screen retry runs continueStartup
     * again, and on any other screen both buttons return home, which also disconnects.
     */
    private void showConnectionError() {
        try {
            showConfirmPopup(getApplication().getResources().getString(R.string.info), getApplication().getResources().getString(R.string.connexionError), getApplication().getResources().getString(R.string.retry), getApplication().getResources().getString(R.string.annuler), new ActionListener() {
                @Override
                public void onNo() {
                    MainActivity.this.returnToHome();
                }
                @Override
                public void onYes() {
                    try {
                        if (MainActivity.this.currentScreen.equals("connexion4")) {
                            MainActivity.this.continueStartup();
                        } else {
                            MainActivity.this.returnToHome();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same dialog after a discovery that found nothing; here retry always restarts the connection
     * through continueStartup.
     */
    private void showConnectionErrorRetry() {
        try {
            showConfirmPopup(getApplication().getResources().getString(R.string.info), getApplication().getResources().getString(R.string.connexionError), getApplication().getResources().getString(R.string.retry), getApplication().getResources().getString(R.string.annuler), new ActionListener() {
                @Override
                public void onNo() {
                    MainActivity.this.returnToHome();
                }
                @Override
                public void onYes() {
                    MainActivity.this.continueStartup();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks whether the named device, the SSID on Wi-Fi, is the adapter; yes calls reconnect, which
     * for Wi-Fi goes straight to startReading, and no returns home.
     */
    private void confirmDevice(String name) {
        try {
            String message = getApplication().getResources().getString(R.string.areYousure) + " " + name + " " + getApplication().getResources().getString(R.string.isyouOBD);
            String yesStr = getApplication().getResources().getString(R.string.oui);
            String noStr = getApplication().getResources().getString(R.string.annuler);
            showConfirmPopup(getApplication().getResources().getString(R.string.info), message, yesStr, noStr, new ActionListener() {
                @Override
                public void onNo() {
                    MainActivity.this.returnToHome();
                }
                @Override
                public void onYes() {
                    try {
                        MainActivity.this.reconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Single-choice list of bonded devices; picking a row sets bluetoothDevice from devices at the
     * checked position and calls reconnect, so names and devices must share one order, as
     * discoverDevices builds them.
     */
    private void showDeviceChooser(final ArrayList names, final ArrayList addresses, final ArrayList devices, BluetoothAdapter bluetoothAdapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.select_dialog_singlechoice, (String[]) names.toArray(new String[names.size()]));
        builder.setTitle(R.string.bluetoothselection);
        builder.setSingleChoiceItems(arrayAdapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                int checkedItemPosition = ((AlertDialog) dialogInterface).getListView().getCheckedItemPosition();
                MainActivity.this.bluetoothDevice = (BluetoothDevice) devices.get(checkedItemPosition);
                MainActivity.this.reconnect();
            }
        });
        // The button for a device missing from the list leads to the Bluetooth settings popup.
        builder.setPositiveButton(R.string.notList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                MainActivity.this.showBluetoothDisabledPopup();
            }
        });
        builder.show();
    }
    /**
     * Classic Bluetooth path, used when BLE fails or is not available; bleActive is cleared first
     * so later commands go through the RFCOMM socket.
     */
    private void discoverDevices() {
        this.bleActive = false;
        ArrayList names = new ArrayList();
        ArrayList addresses = new ArrayList();
        ArrayList devices = new ArrayList();
        int knownAdapters = 0;
        try {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            // enable() returns before the adapter is on, so the calling thread waits one second
            // before reading the bonded devices.
            if (!defaultAdapter.isEnabled()) {
                defaultAdapter.enable();
                Thread.sleep(1000L);
            }
            Set<BluetoothDevice> bondedDevices = defaultAdapter.getBondedDevices();
            if (bondedDevices.size() > 0) {
                for (BluetoothDevice pairedDevice : bondedDevices) {
                    names.add(pairedDevice.getName() + "\n" + pairedDevice.getAddress());
                    addresses.add(pairedDevice.getAddress());
                    devices.add(pairedDevice);
                    // The name check is case-insensitive and covers two adapter names; the last
                    // matching device is kept in bluetoothDevice.
                    if ("RallaNix".equalsIgnoreCase(pairedDevice.getName()) || "OBDII".equalsIgnoreCase(pairedDevice.getName())) {
                        knownAdapters++;
                        this.bluetoothDevice = pairedDevice;
                    }
                }
                // Connects directly only when exactly one known adapter is paired
                if (knownAdapters != 1 || this.bluetoothDevice == null) {
                    showDeviceChooser(names, addresses, devices, defaultAdapter);
                } else {
                    reconnect();
                }
            } else {
                // No bonded device at all sends the user toward the Bluetooth settings.
                showBluetoothDisabledPopup();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // The missing BLUETOOTH_CONNECT permission is recognised from the exception text; that
            // case asks for authorisation and, after the popup, opens the app's settings page. Any
            // other failure reports that Bluetooth is unavailable, and both go home first.
            showActionPopup(getApplication().getResources().getString(R.string.info), (!e.toString().contains("android.permission.BLUETOOTH_CONNECT") ? getApplication().getResources().getString(R.string.noBluetooth) : getApplication().getResources().getString(R.string.mustAuthorize)) , new DismissCallback() {
                @Override
                public void onDismiss() {
                    MainActivity.this.returnToHome();
                    if (e.toString().contains("android.permission.BLUETOOTH_CONNECT")) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", MainActivity.this.getPackageName(), null));
                        MainActivity.this.startActivity(intent);
                    }
                }
            });
        }
    }
    private void checkWifiSsid() {
        // getSSID wraps a known network name in double quotes, which are stripped before the
        // comparison; a null SSID is labelled "Wifi" for the question.
        String ssid = ((WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
        if (ssid != null) {
            ssid = ssid.replace("\"", "").trim();
        } else {
            ssid = "Wifi";
        }
        // Only a case-insensitive match with the adapter's network name connects without asking;
        // every other name goes through confirmDevice.
        if (!ssid.equalsIgnoreCase("RallaNix")) {
            confirmDevice(ssid);
        } else {
            reconnect();
        }
    }
    /**
     * Shows a full-screen, focusable one-button popup and returns it, so callers such as the
     * timing run can close it themselves; the button only closes it.
     */
    public PopupWindow showPopup(String title, String message) {
        View popupView = getLayoutInflater().inflate(R.layout.popup, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        TextView mainText = popupView.findViewById(R.id.titrePopup);
        TextView bodyText = popupView.findViewById(R.id.textePopup);
        Button button = popupView.findViewById(R.id.btnPopup);
        mainText.setText(title);
        bodyText.setText(message);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }
    /**
     * Same popup, but the button runs dismissCallback before closing; a callback that shows
     * another screen therefore runs while this popup is still open.
     */
    public PopupWindow showActionPopup(String title, String message, final DismissCallback dismissCallback) {
        View popupView = getLayoutInflater().inflate(R.layout.popup, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        TextView mainText = popupView.findViewById(R.id.titrePopup);
        TextView bodyText = popupView.findViewById(R.id.textePopup);
        Button button = popupView.findViewById(R.id.btnPopup);
        mainText.setText(title);
        bodyText.setText(message);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                dismissCallback.onDismiss();
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    private LinearLayout listeServeursContainer;
    private boolean closing;

    /**
     * The "no" button (btnNon) calls listener.onNo() and the "yes" button (btnOui) calls
     * listener.onYes(), and both then close the popup. Callers must put the affirmative action in
     * onYes.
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
        Button noButton=(Button) popupView.findViewById(R.id.btnNon);
        Button yesButton=(Button) popupView.findViewById(R.id.btnOui);

        noButton.setText(noStr);
        yesButton.setText(yesStr);

        mainText.setText(title);
        bodyText.setText(message);

        /* affectation du listener pour la fermeture du popup
         * lors du clic sur le bouton.*/
        noButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                listener.onNo();
                popupWindow.dismiss();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                listener.onYes();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Two-button popup that keeps the button labels of the popup2 layout; otherwise it works like
     * showConfirmPopup, calling the listener before closing.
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
        final Button noButton=(Button) popupView.findViewById(R.id.btnNon);
        final Button yesButton=(Button) popupView.findViewById(R.id.btnOui);

        mainText.setText(title);
        bodyText.setText(text);

        /* affectation du listener pour la fermeture du popup
         * lors du clic sur le bouton.*/
        noButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                listener.onNo();
                popupWindow.dismiss();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                listener.onYes();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Cancel only closes the popup and never calls the listener. The listener's onYes runs only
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
        Button noButton=(Button) popupView.findViewById(R.id.btnNon);
        Button yesButton=(Button) popupView.findViewById(R.id.btnOui);

        /* affectation du listener pour la fermeture du popup
         * lors du clic sur le bouton.*/
        noButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                popupWindow.dismiss();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // The emptiness check uses the text as typed, while the stored value is trimmed.
                if(!subModel.getText().toString().isEmpty()) {
                    // JSONObject.quote adds surrounding double quotes and escapes, so car.subModel
                    // stores the quoted text: abc is stored with its quotes, five characters in
                    // all.
                    String quoted = JSONObject.quote(subModel.getText().toString().trim());
                    // The 255-character cap is applied after quoting, so it counts the quotes and
                    // any escape characters.
                    quoted = quoted.substring(0, Math.min(quoted.length(), 255));
                    car.subModel = quoted;
                    listener.onYes();
                    popupWindow.dismiss();
                }else{
                    // An empty field keeps the popup open and repeats the prompt as a toast.
                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Disconnects first, which stops the background loops and closes the links, then shows the
     * main menu.
     */
    public void returnToHome() {
        disconnect();
        Fragment fragment = new MainMenuFragment();
        showFragment(fragment);
    }

    /**
     * Sends one command and returns the parsed reply, whose first element is the tag the progress
     * handlers dispatch on. It runs on the calling task's thread and blocks for the wait below and
     * for the whole read in parseResponse.
     */
    public String[] sendObdCommand(String command, int pid) {

        // Stays {"Empty", "Empty"} only if no step below replaces it; parseResponse itself never
        // returns an empty array.
        String[] response = {"Empty", "Empty"};

        if (debugMode) commandQueue.add(command);

        // Pid 0 always waits 300 ms before reading. Other pids wait retryCount × 50 ms, which is
        // 50 ms while retryCount stays at 1.
        int sleepDuration = (pid == 0) ? 300 : retryCount * 50;

        try {
            if(bleActive){
                sendBleCommand(command, pid);
            }else{
                sendCommand(command);
            }
        } catch (Exception e) {
            if(debugMode) commandQueue.add(e.getMessage());
            // An I/O failure closes a connected Bluetooth socket, so the next reconnect finds it
            // closed and creates a new one.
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
            // "exception" as first element feeds the error counters in onProgressUpdate; three of
            // them in one task set failed.
            response[0] = "exception";
            response[1] = "exception";
            FirebaseCrashlytics.getInstance().recordException(e);
            return response;
        }

        try {
            // The wait gives the adapter time to answer before parseResponse starts; the socket
            // read still blocks until the prompt arrives.
            Thread.sleep(sleepDuration);
        } catch (Exception e) {
            e.printStackTrace();
            response[0] = "exception";
            response[1] = "exception";
            FirebaseCrashlytics.getInstance().recordException(e);
            return response;
        }

        try {
            response = parseResponse(pid);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            // Only pid 0 reports a parse failure as "exception". Other pids get the two fixed
            // numeric strings below instead.
            if(pid == 0) {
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
    String decodeTroubleCode(String firstByte, String secondByte){
        // firstByte must hold at least two characters, and the first must be a hex digit, or
        // this throws before the switch.
        String[] digits = {String.valueOf(firstByte.charAt(0)),String.valueOf(firstByte.charAt(1))};
        String prefix = "";
        // The top two bits of the first hex digit pick the letter and the low two bits the digit
        // after it: 0–3 give P0–P3, 4–7 C0–C3, 8–B B0–B3, C–F U0–U3. Example: first digit 9,
        // binary 1001, gives B1.
        switch (Integer.parseInt(digits[0], 16)) {

            case 0:
                prefix = "P0";
                break;
            case 8:
                prefix = "B0";
                break;
            case 4:
                prefix = "C0";
                break;
            case 12:
                prefix = "U0";
                break;
            case 1:
                prefix = "P1";
                break;
            case 9:
                prefix = "B1";
                break;
            case 5:
                prefix = "C1";
                break;
            case 13:
                prefix = "U1";
                break;
            case 2:
                prefix = "P2";
                break;
            case 10:
                prefix = "B2";
                break;
            case 6:
                prefix = "C2";
                break;
            case 14:
                prefix = "U2";
                break;
            case 3:
                prefix = "P3";
                break;
            case 11:
                prefix = "B3";
                break;
            case 7:
                prefix = "C3";
                break;
            case 15:
                prefix = "U3";
                break;
            default:
                prefix = "";
        }
        // The second digit of firstByte and secondByte are appended as-is. For example, firstByte
        // "01" with secondByte "33" gives "P0133".
        return prefix.isEmpty()?"NO DATA":prefix+digits[1]+secondByte;
    }

    /**
     * Both buttons end on the home screen. The settings button (onYes) first opens the system
     * Bluetooth settings.
     */
    void showBluetoothDisabledPopup() {
        String titre = getResources().getString(R.string.info);
        String text = getResources().getString(R.string.pasDansLaListeAction);
        String yesStr = getResources().getString(R.string.reglages);
        String noStr = getResources().getString(R.string.annuler);
        showConfirmPopup(titre, text, yesStr, noStr, new ActionListener() {
            @Override
            public void onNo() {
                returnToHome();
            }

            @Override
            public void onYes() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
                returnToHome();
            }
        });
    }

    /**
     * position indexes cars and must be in range, since the log line reads that entry before the
     * fragment is built. selectedPosition records the same index.
     */
    public void showSaveDetail(int position) {
        Log.e(tag, "p: " + Car.toJson((Car) cars.get(position)).toString());
        SaveDetailFragment fragment = new SaveDetailFragment();
        fragment.setIndex(position);
        selectedPosition = position;
        showFragment(fragment);
    }

    /**
     * Only creates the RFCOMM socket for bluetoothDevice with the standard Serial Port Profile
     * UUID; InitTask connects it. bluetoothSocket is replaced only when creation succeeds, which
     * reconnect checks by comparing references.
     */
    protected void openClassicSocket() {
        Log.e(tag, "openBluetoothClassicSocket");
        try {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
        } catch (Exception e) {
            e.printStackTrace();
            linkOpened = false;
            readingPaused = false;
            showConnectionError();
        }
    }

    /**
     * Prepares the chosen link and starts InitTask. For Bluetooth a connected BLE link is used as
     * it is; otherwise any open classic socket is closed and a new one created.
     */
    public void reconnect() {
        try {
            if (settings.connectionType == 0) {
                if (obdConnection != null && obdConnection.isConnected()) {
                    startReading();
                } else {
                    if (bluetoothSocket != null && bluetoothSocket.isConnected()) {
                        Log.e(tag, "Closing socket");
                        bluetoothSocket.close();
                    }
                    BluetoothSocket previousSocket = bluetoothSocket;
                    openClassicSocket();
                    // A socket that could not be created has already shown the error.
                    if (bluetoothSocket != previousSocket) {
                        startReading();
                    }
                }

            } else {
                // Wi-Fi opens its socket inside InitTask, so nothing is prepared here.
                startReading();
            }
        } catch (Exception e) {
            // A failure while closing the old socket lands here and shows the retry dialog without
            // starting InitTask.
            e.printStackTrace();
            linkOpened = false;
            readingPaused = false;
            showConnectionError();

        }

    }

    /**
     * Metric speed run fed by tag 222222 replies in km/h: step -1 waits for a stop, 0 for the
     * start, 1 to 5 time the passes of 20, 40, 60, 80 and 100 km/h, and 6 publishes and resets.
     * Example: at step 1 a reply of 25 km/h 2.8 s in stores 2.80 in k20 and moves to step 2.
     */
    public void updateGaugeHigh(double v){
        switch(testStep){
            case -1:
                checkVehicleStopped(v);
                break;
            case 0:
                onSpeedSample(v);
                break;
            case 1:
                accumulateSamples(20, v);
                try {
                    // The time is shown only once its slot is reached; a missing view, as on
                    // another screen, is ignored.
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
                // Any other step, including values past 6, resets the run.
                resetTestState();
                break;

        }

        ((TextView) findViewById(R.id.r3)).setText(String.format(Locale.US, "%.0f", v));
        ((TextView) findViewById(R.id.r4)).setText(String.format(Locale.US, "%.0f", (distanceKm * 1000)));
        ((TextView) findViewById(R.id.r5)).setText(String.format(Locale.US, "%.2f", (elapsedMs * 0.001)));
    }

    /**
     * Non-metric speed run: parseResponse has already turned the speed into mph, so the five
     * thresholds 5, 15, 30, 45 and 60 are mph and fill the same k20 to k100 views. distanceKm then
     * sums miles and is shown with three decimals rather than as metres.
     */
    public void updateGaugeLow(double v){
        switch(testStep){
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

        ((TextView) findViewById(R.id.r3)).setText(String.format(Locale.US, "%.0f", v));
        ((TextView) findViewById(R.id.r4)).setText(String.format(Locale.US, "%.3f", (distanceKm)));
        ((TextView) findViewById(R.id.r5)).setText(String.format(Locale.US, "%.2f", (elapsedMs * 0.001)));

    }

    /**
     * Metric distance run fed by tag 111111: steps 1 to 4 record the time at 100, 200, 300 and 400
     * m in m100 to m400, and step 5 publishes and resets. The distance readout shows metres.
     */
    public void updateGaugeMidLow(double v){
        switch(testStep){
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
                // Step 5 publishes, resets, then runs the reset of the default branch as well,
                // since no break ends this case.
                publishSamples();
                resetTestState();
            default:
                resetTestState();
                break;

        }

        ((TextView) findViewById(R.id.r3)).setText(String.format(Locale.US, "%.0f", v));
        ((TextView) findViewById(R.id.r4)).setText(String.format(Locale.US, "%.0f", (distanceKm * 1000)));
        ((TextView) findViewById(R.id.r5)).setText(String.format(Locale.US, "%.2f", (elapsedMs * 0.001)));

    }

    /**
     * Non-metric distance run with speeds in mph, so the targets are miles: 0.0625, 0.125, 0.1875
     * and 0.25 are 1/16, 1/8, 3/16 and 1/4 mile, and distance is shown in miles with three
     * decimals.
     */
    public void updateGaugeMidHigh(double v){
        switch(testStep) {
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

        ((TextView) findViewById(R.id.r3)).setText(String.format(Locale.US, "%.0f", v));
        ((TextView) findViewById(R.id.r4)).setText(String.format(Locale.US, "%.3f", (distanceKm)));
        ((TextView) findViewById(R.id.r5)).setText(String.format(Locale.US, "%.2f", (elapsedMs * 0.001)));

    }


    /* attend l'arrêt du véhicule avant de passer à l'étape suivante du test */
    public void checkVehicleStopped(double speed){
        // Runs only when speedTestActive or distanceTestActive is set. The step advances only on an exact speed
        // of 0. While the vehicle moves, accelPopupShown keeps the stop prompt from being shown
        // more than once.
        if(speedTestActive | distanceTestActive) {
            if (speed == 0) {
                try {
                    accelPopup.dismiss();
                } catch (Exception e) {

                }
                accelPopupShown = false;
                ++testStep;
            } else if (!accelPopupShown) {
                accelPopup = showPopup(getResources().getString(R.string.mettreVehiculeArret), "");
                accelPopupShown = true;
            }
        }

    }

    //  Reads data from OBD And parses it
    String[] parseResponse(int pid) throws IOException, InterruptedException {
        // Collects the reply as tag and value entries; several branches below can match one reply,
        // so only the first element decides how onProgressUpdate handles it, and later entries
        // follow in match order.
        ArrayList data = new ArrayList();
        String rawData;
        StringBuffer rawDataBuffer;

        // Socket path: reads one byte at a time until the adapter's '>' prompt, which is not kept.
        if (!bleActive) {
            InputStream mmInputStream;
            if (settings.connectionType == 0) {
                mmInputStream = bluetoothSocket.getInputStream();
            } else {
                mmInputStream = wifiSocket.getInputStream();
            }

            rawDataBuffer = new StringBuffer();
            byte b;
            char c;
            // The 60 s limit is checked after each byte, so it ends a reply that keeps streaming
            // without a prompt; a read() with no incoming bytes keeps blocking.
            long timer, timeout = 60000;

            timer = System.currentTimeMillis();

            int read;
            while ((read = mmInputStream.read()) != '>') {
                b = (byte) read;
                // End of stream: the adapter closed the link, so no prompt will come.
                if (read == -1) {
                    data.add("exception");
                    data.add("exception");
                    break;
                }

                // Past 1000 characters the buffer is emptied and filling restarts, so only the
                // text after the last reset is parsed.
                if (rawDataBuffer.length() > 1000)
                    rawDataBuffer.delete(0, rawDataBuffer.length());

                c = (char) b;
                rawDataBuffer.append(c);

                if ((System.currentTimeMillis() - timer) > timeout) {
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("TimeOut");
                    data.add("exception");
                    data.add("exception");
                    break;
                }
            }

            rawData = rawDataBuffer.toString();
            // Newlines become spaces so multi-line replies parse as one space-separated string.
            rawData = rawData.trim().replace("\n", " ");
        } else {
            // BLE path: polls every 10 ms for as long as isResponseComplete stays false.
            while (true) {
                if (obdConnection.isResponseComplete()) {
                    break;
                } else {
                    Thread.sleep(10);
                }
            }

            byte[] bytes;
            bytes = obdConnection.getFreshResult();
            // getTextIndex replaces the argument, so on BLE the reply is tagged with whatever pid
            // BleManager reports for it.
            pid = obdConnection.getTextIndex();
            obdConnection.resetBuffers(false);

            if (bytes != null && bytes.length != 0) {
                // The prompt character becomes a space and is trimmed away with the surrounding
                // blanks.
                rawData = (new String(bytes, StandardCharsets.US_ASCII))
                        .replace('>', ' ').trim();
            } else {
                rawData = null;
            }
            rawData = rawData.replace("\n", " ");
        }
        Log.e("rawData", rawData);

        if (debugMode) {
            commandQueue.add(rawData);
        }

        // 0x251CC is 152012, the tag InitTask gives ATDPN, so the protocol reply is passed on
        // whole as ["152012", reply].
        if (pid == 0x251CC) {
            data.add(Integer.toString(pid));
            data.add(rawData);
        }

        // Adapter error texts add an "exception" pair; when it is the first entry, the task counts
        // it as an error.
        if (rawData.contains("ERR")) {
            data.add("exception");
            data.add("exception");
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(rawData);
        }

        // A SEARCHING... banner before the data is removed so the header checks below can match at
        // the start.
        if (rawData.contains("SEARCHING..."))
            rawData = rawData.replace("SEARCHING...", " ").trim();

        if (rawData.contains("ALERT")) {
            data.add("exception");
            data.add("exception");
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(rawData);
        }
        if (rawData.contains("UNABLE")) {
            data.add("exception");
            data.add("exception");
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(rawData);
        }

        // Any reply with a capital V gets a Voltage entry; for ATRV, such as "12.6V", it is the
        // only entry, and onProgressUpdate strips the V before showing it.
        if (rawData.contains("V")) {
            data.add("Voltage");
            data.add(rawData);
        }
        // ELM327 identification
        if (rawData.contains("ELM")) {
            data.add("ELM");
        }

        // NO DATA to the code reads, tags 2987 to 2989, becomes a header with zero bytes, so the
        // code branches below still run and hand an empty list to the handler, which empties the
        // matching list of car. Example: tag 2987 gives "43 00 00 00 00 00", whose first pair 00
        // 00 stops decoding at once.
        if (rawData.contains("NO DATA")) {
            switch (pid) {
                case 2987:
                    rawData = "43 00 00 00 00 00";
                    break;
                case 2988:
                    rawData = "47 00 00 00 00 00";
                    break;
                case 2989:
                    rawData = "4A 00 00 00 00 00";
                    break;
                default:
                    // Any other pid reports [pid, "NO DATA"] with no unit entry after it.
                    data.add(String.valueOf(pid));
                    data.add("NO DATA");
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(rawData);
                    break;
            }
        }

        // Adds an "OK" entry for AT command acknowledgements; no handler in this class acts on it.
        if (rawData.contains("OK")) {
            data.add("OK");
        }

        // Supported-PID bitmap for 01–20: every "41 00" is removed, so replies from several ECUs
        // keep only their bitmap bytes, and the rest goes to parseGroup00.
        if (rawData.startsWith("41 00")) {
            data.add("41 00");
            rawData = rawData.replace("41 00", " ");
            data.add(rawData);
        }

        // 41 41 and 41 01 replies carry the request's pid as tag, such as 4 for readiness, 5 for
        // freeze data and 29898 for the status byte, followed by the bytes after the header.
        if (rawData.startsWith("41 41")) {
            data.add(String.valueOf(pid));
            rawData = rawData.replace("41 41", " ");
            data.add(rawData);
        }

        if (rawData.startsWith("41 01")) {
            data.add(String.valueOf(pid));
            rawData = rawData.replace("41 01", " ");
            data.add(rawData);
        }

        // BUSY also adds an "OK" entry and is logged.
        if (rawData.contains("BUSY")) {
            data.add("OK");
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(rawData);

        }

        // Same handling as 41 00 for the 21–40 and 41–60 groups; once rewritten, rawData no longer
        // starts with its header.
        if (rawData.startsWith("41 20")) {
            data.add("41 20");
            rawData = rawData.replace("41 20", " ");
            data.add(rawData);
        }

        if (rawData.startsWith("41 40")) {
            data.add("41 40");
            rawData = rawData.replace("41 40", " ");
            data.add(rawData);
        }

        if (rawData.startsWith("41 60")) {
            data.add("41 60");
            rawData = rawData.replace("41 60", " ");
            data.add(rawData);
        }

        // A VIN reply (non-CAN frames, or CAN's byte count "014" and numbered lines) is returned at
        // once, so that its character bytes are not read as other replies.
        if (rawData.startsWith("49 02") || rawData.startsWith("014 0: 49 02")) {
            data.add("49 02");
            data.add(rawData);
            return toStringArray(data);
        }

        // A reply containing 49 00 00 is also tagged 49 02, but does not return early.
        if (rawData.contains("49 00 00")) {
            data.add("49 02");
            data.add(rawData);
        }

        // Fuel system status text is looked up by the first byte as a decimal string: "41 03 02
        // 00" looks up key "2".
        if (rawData.contains("41 03")) {
            data.add("41 03");
            String[] temp = rawData.replace("41 03", " ").trim().split(" ");
            data.add(getApplicationContext().getResources().getString(R.string.FuelSystemStatus) + ": "
                    + (String) readinessDecoder.pid0103Map.get(String.valueOf(Integer.parseInt(temp[0], 16))) + "\n");
        }

        // Secondary
        if (rawData.contains("41 12")) {
            data.add("41 12");
            // The whole rest must be one hex byte here; a longer rest fails to parse and the
            // exception leaves parseResponse for sendObdCommand to handle.
            rawData = rawData.replace("41 12", " ").trim();
            data.add(getApplicationContext().getResources().getString(R.string.CommandedSec) + ": "
                    + (String) readinessDecoder.pid0112Map.get(String.valueOf(Integer.parseInt(rawData, 16))) + "\n");
        }

        // Fuel Type
        if (rawData.contains("41 51")) {
            data.add("41 51");
            // Fuel type text is looked up by the byte's decimal value in the same way.
            rawData = rawData.replace("41 51", " ").trim();
            data.add(getApplicationContext().getResources().getString(R.string.fuelType) + ": "
                    + (String) readinessDecoder.pid0151Map.get(String.valueOf(Integer.parseInt(rawData, 16))) + "\n");
        }

        // From here most value branches add the pid as tag, then the formatted value, then the
        // unit. Load is A/2.55: byte 80 (128) gives 50 %.
        if (rawData.contains("41 04")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 04", " ").trim().split(" ");

            int engineLoad = Integer.parseInt(tempArray[0], 16);

            String formatedData = String.format(Locale.US, "%.0f",
                   (engineLoad / 2.55));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 05")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 05", " ").trim().split(" ");

            int engineCoolantTemp = Integer.parseInt(tempArray[0], 16);
            String formatedData;

            // Coolant is A − 40: byte 5A (90) gives 50 °C, or 122 °F when unit is not 0.
            if (settings.unit == 0) {
                formatedData = String.format(Locale.US, "%.0f",
                        (engineCoolantTemp - 40.0));
                data.add(formatedData);
                data.add("\u00b0C");
            } else {
                formatedData = String.format(Locale.US, "%.0f",
                        (((engineCoolantTemp - 40.0) * 1.8) + 32));
                data.add(formatedData);
                data.add("\u00b0F");
            }

        }

        if (rawData.contains("41 06")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 06", " ").trim().split(" ");

            int shortTermFuelTrim = Integer.parseInt(tempArray[0], 16);

            // Trim is A/1.28 − 100: byte 80 gives 0.0 %, byte 00 gives −100.0 %, byte FF about
            // 99.2 %.
            String formatedData = String.format(Locale.US, "%.1f",
                    ((shortTermFuelTrim / 1.28) - 100));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 07")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 07", " ").trim().split(" ");

            int longTermFuelTrim = Integer.parseInt(tempArray[0], 16);

            String formatedData = String.format(Locale.US, "%.1f",
                    ((longTermFuelTrim / 1.28) - 100));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 08")) {
            data.add(String.valueOf(pid));

            // Bank 2 trims use the same formula as bank 1.
            String[] tempArray = rawData.replace("41 08", " ").trim().split(" ");

            int shortTermFuelTrim = Integer.parseInt(tempArray[0], 16);

            String formatedData = String.format(Locale.US, "%.1f",
                    ((shortTermFuelTrim / 1.28) - 100));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 09")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 09", " ").trim().split(" ");

            int longTermFuelTrim = Integer.parseInt(tempArray[0], 16);

            String formatedData = String.format(Locale.US, "%.1f",
                    ((longTermFuelTrim / 1.28) - 100));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 0A")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 0A", " ").trim().split(" ");

            int fuelPressure = Integer.parseInt(tempArray[0], 16);
            String formatedData;

            if (settings.unit == 0) {
                // Fuel pressure is 3 kPa per count: byte 64 (100) gives 300 kPa, or 44 psi.
                formatedData = String.format(Locale.US, "%.0f",
                        (fuelPressure * 3.0));
                data.add(formatedData);
                data.add("kPa");
            } else {
                formatedData = String.format(Locale.US, "%.0f",
                        (fuelPressure * 3.0) * 0.14503773773020923);
                data.add(formatedData);
                data.add("psi");
            }

        }

        if (rawData.contains("41 0B")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 0B", " ").trim().split(" ");

            int manifoldPressure = Integer.parseInt(tempArray[0], 16);
            String formatedData;

            if (settings.unit == 0) {
                // Manifold pressure is the byte itself in kPa: 65 (101) reads 101 kPa.
                formatedData = String.format(Locale.US, "%d",
                        manifoldPressure);
                data.add(formatedData);
                data.add("kPa");
            } else {
                formatedData = String.format(Locale.US, "%.0f",
                        manifoldPressure * 0.14503773773020923);
                data.add(formatedData);
                data.add("psi");
            }

        }

        // RPM is (256A + B)/4, written as 64A + B/4: "41 0C 1A F8" gives 26 × 64 + 248 / 4 = 1726.
        // RPM and speed match only at the start of the reply, unlike most branches.
        if (rawData.startsWith("41 0C")) {
            data.add(String.valueOf(pid));
            String[] tempArray = rawData.replace("41 0C", " ").trim().split(" ");

            int engineRPMA = Integer.parseInt(tempArray[0], 16);
            int engineRPMB = Integer.parseInt(tempArray[1], 16);

            String formatedData = String.format(Locale.US, "%.0f",
                    (((engineRPMA * 64.0) + (engineRPMB * 0.25))));
            data.add(formatedData);
            data.add(getApplication().getResources().getString(R.string.rpm));
        }

        if (rawData.startsWith("41 0D")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 0D", " ").trim().split(" ");

            int vehicleSpeed = Integer.parseInt(tempArray[0], 16);
            String formatedData;

            // Speed is A in km/h; with unit not 0 it becomes mph, which the non-metric timing
            // gauges then work in. 64 (100) gives 62 mph.
            if (settings.unit == 0) {
                formatedData = String.format(Locale.US, "%d",
                        vehicleSpeed);
                data.add(formatedData);
                data.add("km/h");
            } else {
                formatedData = String.format(Locale.US, "%.0f",
                        vehicleSpeed * 0.6213711922);
                data.add(formatedData);
                data.add("mph");
            }

        }

        if (rawData.contains("41 0E")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 0E", " ").trim().split(" ");

            int timingAdvance = Integer.parseInt(tempArray[0], 16);

            // Timing advance is A/2 − 64 degrees: byte 80 (128) gives 0.
            String formatedData = String.format(Locale.US, "%.0f",
                    ((double) timingAdvance * (1 / 2.0)) - 64);
            data.add(formatedData);
            data.add("\u00B0");

        }

        if (rawData.contains("41 0F")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 0F", " ").trim().split(" ");

            int intakeAirTemp = Integer.parseInt(tempArray[0], 16);
            String formatedData;

            // Intake air uses A − 40 like coolant: 3C (60) gives 20 °C, or 68 °F.
            if (settings.unit == 0) {
                formatedData = String.format(Locale.US, "%.0f",
                        (intakeAirTemp - 40.0));
                data.add(formatedData);
                data.add("\u00b0C");
            } else {
                formatedData = String.format(Locale.US, "%.0f",
                        (((intakeAirTemp - 40.0) * 1.8) + 32));
                data.add(formatedData);
                data.add("\u00b0F");
            }

        }

        if (rawData.contains("41 10")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 10", " ").trim().split(" ");

            int mafRateA = Integer.parseInt(tempArray[0], 16);
            int mafRateB = Integer.parseInt(tempArray[1], 16);
            String formatedData;

            // Air flow is (256A + B)/100 g/s: 01 F4 (500) gives 5.00 g/s.
            if (settings.unit == 0) {
                formatedData = String.format(Locale.US, "%.2f",
                        (((mafRateA * 256.0) + mafRateB) / 100.0));
                data.add(formatedData);
                data.add("g/s");
            } else {
                formatedData = String.format(Locale.US, "%.2f",
                        (((mafRateA * 256.0) + mafRateB) / 100.0 * 0.132277));
                data.add(formatedData);
                data.add("lb/min");
            }

        }

        if (rawData.contains("41 11")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 11", " ").trim().split(" ");

            int throttlePosition = Integer.parseInt(tempArray[0], 16);

            // Throttle is A/2.55: FF gives 100 %.
            String formatedData = String.format(Locale.US, "%.0f",
                    (throttlePosition / 2.55));
            data.add(formatedData);
            data.add("%");

        }

        // Raw responses passed on unparsed for command 9999
        if (pid == 9999) {
            // contains matches anywhere, so one reply can add several of these pairs; the oxygen
            // sweep only reads the second element, which is the raw reply when one of them matched
            // first.
            if (rawData.contains("41 13")) {
                data.add("41 13");
                data.add(rawData);
            }
            if (rawData.contains("41 1D")) {
                data.add("41 1D");
                data.add(rawData);
            }
            if (rawData.contains("45")) {
                data.add("45");
                data.add(rawData);
            }
            if (rawData.contains("46")) {
                data.add("46");
                data.add(rawData);
            }

        }
        if (rawData.contains("41 14")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 14", " ").trim().split(" ");

            int o2 = Integer.parseInt(tempArray[0], 16);
            int o2t1 = Integer.parseInt(tempArray[1], 16);
            // A trim byte of FF or 00 means the sensor is not used for trim, so only the voltage
            // A/200 is shown with unit V; otherwise the voltage carries its V and the trim follows
            // on a new line. Example: 64 80 gives 0.500V and 0%.
            if (o2t1 != 255 && o2t1 != 0) {
                String o2Voltage = String.format(Locale.US, "%.3fV", (o2 / 200.0));
                data.add(o2Voltage);
                String o2FuelTrim = String.format(Locale.US, "\n%.0f", ((o2t1 / 1.28) - 100));
                data.add(o2FuelTrim + "%");
            } else {
                String o2Voltage = String.format(Locale.US, "%.3f", (o2 / 200.0));
                data.add(o2Voltage);
                data.add("V");
            }
        }

        /* O2 */

        // O2 Sensor 2 Voltage / Short term fuel trim
        if (rawData.contains("41 15")) {
            // Sensors 2 to 8 repeat the sensor 1 decoding under their own header; each needs two
            // bytes after it or the parse throws.
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 15", " ").trim().split(" ");

            int o2 = Integer.parseInt(tempArray[0], 16);
            int o2t1 = Integer.parseInt(tempArray[1], 16);
            if (o2t1 != 255 && o2t1 != 0) {
                String o2Voltage = String.format(Locale.US, "%.3fV", (o2 / 200.0));
                data.add(o2Voltage);
                String o2FuelTrim = String.format(Locale.US, "\n%.0f", ((o2t1 / 1.28) - 100));
                data.add(o2FuelTrim + "%");
            } else {
                String o2Voltage = String.format(Locale.US, "%.3f", (o2 / 200.0));
                data.add(o2Voltage);
                data.add("V");
            }
        }

        // O2 Sensor 3 Voltage / Short term fuel trim
        if (rawData.contains("41 16")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 16", " ").trim().split(" ");

            int o2 = Integer.parseInt(tempArray[0], 16);
            int o2t1 = Integer.parseInt(tempArray[1], 16);
            if (o2t1 != 255 && o2t1 != 0) {
                String o2Voltage = String.format(Locale.US, "%.3fV", (o2 / 200.0));
                data.add(o2Voltage);
                String o2FuelTrim = String.format(Locale.US, "\n%.0f", ((o2t1 / 1.28) - 100));
                data.add(o2FuelTrim + "%");
            } else {
                String o2Voltage = String.format(Locale.US, "%.3f", (o2 / 200.0));
                data.add(o2Voltage);
                data.add("V");
            }
        }

        // O2 Sensor 4 Voltage / Short term fuel trim
        if (rawData.contains("41 17")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 17", " ").trim().split(" ");

            int o2 = Integer.parseInt(tempArray[0], 16);
            int o2t1 = Integer.parseInt(tempArray[1], 16);
            if (o2t1 != 255 && o2t1 != 0) {
                String o2Voltage = String.format(Locale.US, "%.3fV", (o2 / 200.0));
                data.add(o2Voltage);
                String o2FuelTrim = String.format(Locale.US, "\n%.0f", ((o2t1 / 1.28) - 100));
                data.add(o2FuelTrim + "%");
            } else {
                String o2Voltage = String.format(Locale.US, "%.3f", (o2 / 200.0));
                data.add(o2Voltage);
                data.add("V");
            }
        }

        // O2 Sensor 5 Voltage / Short term fuel trim
        if (rawData.contains("41 18")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 18", " ").trim().split(" ");

            int o2 = Integer.parseInt(tempArray[0], 16);
            int o2t1 = Integer.parseInt(tempArray[1], 16);
            if (o2t1 != 255 && o2t1 != 0) {
                String o2Voltage = String.format(Locale.US, "%.3fV", (o2 / 200.0));
                data.add(o2Voltage);
                String o2FuelTrim = String.format(Locale.US, "\n%.0f", ((o2t1 / 1.28) - 100));
                data.add(o2FuelTrim + "%");
            } else {
                String o2Voltage = String.format(Locale.US, "%.3f", (o2 / 200.0));
                data.add(o2Voltage);
                data.add("V");
            }
        }

        // O2 Sensor 6 Voltage / Short term fuel trim
        if (rawData.contains("41 19")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 19", " ").trim().split(" ");

            int o2 = Integer.parseInt(tempArray[0], 16);
            int o2t1 = Integer.parseInt(tempArray[1], 16);
            if (o2t1 != 255 && o2t1 != 0) {
                String o2Voltage = String.format(Locale.US, "%.3fV", (o2 / 200.0));
                data.add(o2Voltage);
                String o2FuelTrim = String.format(Locale.US, "\n%.0f", ((o2t1 / 1.28) - 100));
                data.add(o2FuelTrim + "%");
            } else {
                String o2Voltage = String.format(Locale.US, "%.3f", (o2 / 200.0));
                data.add(o2Voltage);
                data.add("V");
            }
        }

        // O2 Sensor 7 Voltage / Short term fuel trim
        if (rawData.contains("41 1A")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 1A", " ").trim().split(" ");

            int o2 = Integer.parseInt(tempArray[0], 16);
            int o2t1 = Integer.parseInt(tempArray[1], 16);
            if (o2t1 != 255 && o2t1 != 0) {
                String o2Voltage = String.format(Locale.US, "%.3fV", (o2 / 200.0));
                data.add(o2Voltage);
                String o2FuelTrim = String.format(Locale.US, "\n%.0f", ((o2t1 / 1.28) - 100));
                data.add(o2FuelTrim + "%");
            } else {
                String o2Voltage = String.format(Locale.US, "%.3f", (o2 / 200.0));
                data.add(o2Voltage);
                data.add("V");
            }
        }

        // O2 Sensor 8 Voltage / Short term fuel trim
        if (rawData.contains("41 1B")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 1B", " ").trim().split(" ");

            int o2 = Integer.parseInt(tempArray[0], 16);
            int o2t1 = Integer.parseInt(tempArray[1], 16);
            if (o2t1 != 255 && o2t1 != 0) {
                String o2Voltage = String.format(Locale.US, "%.3fV", (o2 / 200.0));
                data.add(o2Voltage);
                String o2FuelTrim = String.format(Locale.US, "\n%.0f", ((o2t1 / 1.28) - 100));
                data.add(o2FuelTrim + "%");
            } else {
                String o2Voltage = String.format(Locale.US, "%.3f", (o2 / 200.0));
                data.add(o2Voltage);
                data.add("V");
            }
        }

        /* O2 Ends */


        if (rawData.contains("41 1F")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 1F", " ").trim().split(" ");

            int runTimeA = Integer.parseInt(tempArray[0], 16);
            int runTimeB = Integer.parseInt(tempArray[1], 16);

            // Run time is 256A + B seconds: 01 2C gives 300 s.
            String formatedData = String.format(Locale.US, "%.0f",
                    ((runTimeA * 256.0) + (runTimeB)));
            data.add(formatedData);
            data.add("s");
        }

        if (rawData.contains("41 21")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 21", " ").trim().split(" ");

            int kmTravelledA = Integer.parseInt(tempArray[0], 16);
            int kmTravelledB = Integer.parseInt(tempArray[1], 16);

            // Distance with the warning lamp on is 256A + B, always in km.
            String formatedData = String.format(Locale.US, "%.0f",
                    ((kmTravelledA * 256.0) + (kmTravelledB)));
            data.add(formatedData);
            data.add(" km");
        }

        if (rawData.contains("41 22")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 22", " ").trim().split(" ");

            int fuelRailPressureA = Integer.parseInt(tempArray[0], 16);
            int fuelRailPressureB = Integer.parseInt(tempArray[1], 16);
            String formatedData;

            if (settings.unit == 0) {
                // Rail pressure is (256A + B) × 0.079 kPa: 03 E8 (1000) gives 79.000.
                formatedData = String.format(Locale.US, "%.3f", (((fuelRailPressureA * 256.0) + (fuelRailPressureB)) * 0.079));
                data.add(formatedData);
                data.add("kPa");
            } else {
                formatedData = String.format(Locale.US, "%.3f",
                        (((fuelRailPressureA * 256.0) + fuelRailPressureB) * 0.079) * 0.14503773773020923);
                data.add(formatedData);
                data.add("psi");
            }

        }

        if (rawData.contains("41 23")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 23", " ").trim().split(" ");

            int fuelRailPressureA = Integer.parseInt(tempArray[0], 16);
            int fuelRailPressureB = Integer.parseInt(tempArray[1], 16);
            String formatedData;

            if (settings.unit == 0) {
                // Gauge rail pressure is (256A + B) × 10 kPa: 00 64 (100) gives 1000 kPa.
                formatedData = String.format(Locale.US, "%.0f", (((fuelRailPressureA * 256.0) + (fuelRailPressureB)) * 10));
                data.add(formatedData);
                data.add("kPa");
            } else {
                formatedData = String.format(Locale.US, "%.0f",
                        (((fuelRailPressureA * 256.0) + fuelRailPressureB) * 10) * 0.14503773773020923);
                data.add(formatedData);
                data.add("psi");
            }

        }

        // 0x24 Wide Range O2S Voltage
        if (rawData.contains("41 24")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 24", " ").trim().split(" ");

            int airFuelRatioA = Integer.parseInt(tempArray[0], 16);
            int airFuelRatioB = Integer.parseInt(tempArray[1], 16);
            int airFuelRatioC = Integer.parseInt(tempArray[2], 16);
            int airFuelRatioD = Integer.parseInt(tempArray[3], 16);

            // Equivalence ratio is (256A + B) × 2/65536, that is /32768: 80 00 gives 1.000. The
            // voltage uses (256C + D) × 8/65536: 80 00 gives 4.000V on a new line.
            String formatedData = String.format(Locale.US, "%.3f",
                    (((airFuelRatioA * 256.0) + (airFuelRatioB)) * 3.0517578125e-05));
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "\n%.3fV",
                    (((airFuelRatioC * 256.0) + (airFuelRatioD)) * 0.0001220703125));
            data.add(formatedData1);

        }

        if (rawData.contains("41 25")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 25", " ").trim().split(" ");

            // 41 25 to 41 2B repeat the 41 24 decoding for the other sensors; each needs four
            // bytes after the header or the parse throws out of parseResponse.
            int airFuelRatioA = Integer.parseInt(tempArray[0], 16);
            int airFuelRatioB = Integer.parseInt(tempArray[1], 16);
            int airFuelRatioC = Integer.parseInt(tempArray[2], 16);
            int airFuelRatioD = Integer.parseInt(tempArray[3], 16);

            String formatedData = String.format(Locale.US, "%.3f",
                    (((airFuelRatioA * 256.0) + (airFuelRatioB)) * 3.0517578125e-05));
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "\n%.3fV",
                    (((airFuelRatioC * 256.0) + (airFuelRatioD)) * 0.0001220703125));
            data.add(formatedData1);

        }

        if (rawData.contains("41 26")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 26", " ").trim().split(" ");

            int airFuelRatioA = Integer.parseInt(tempArray[0], 16);
            int airFuelRatioB = Integer.parseInt(tempArray[1], 16);
            int airFuelRatioC = Integer.parseInt(tempArray[2], 16);
            int airFuelRatioD = Integer.parseInt(tempArray[3], 16);

            String formatedData = String.format(Locale.US, "%.3f",
                    (((airFuelRatioA * 256.0) + (airFuelRatioB)) * 3.0517578125e-05));
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "\n%.3fV",
                    (((airFuelRatioC * 256.0) + (airFuelRatioD)) * 0.0001220703125));
            data.add(formatedData1);

        }

        if (rawData.contains("41 27")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 27", " ").trim().split(" ");

            int airFuelRatioA = Integer.parseInt(tempArray[0], 16);
            int airFuelRatioB = Integer.parseInt(tempArray[1], 16);
            int airFuelRatioC = Integer.parseInt(tempArray[2], 16);
            int airFuelRatioD = Integer.parseInt(tempArray[3], 16);

            String formatedData = String.format(Locale.US, "%.3f",
                    (((airFuelRatioA * 256.0) + (airFuelRatioB)) * 3.0517578125e-05));
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "\n%.3fV",
                    (((airFuelRatioC * 256.0) + (airFuelRatioD)) * 0.0001220703125));
            data.add(formatedData1);

        }

        if (rawData.contains("41 28")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 28", " ").trim().split(" ");

            int airFuelRatioA = Integer.parseInt(tempArray[0], 16);
            int airFuelRatioB = Integer.parseInt(tempArray[1], 16);
            int airFuelRatioC = Integer.parseInt(tempArray[2], 16);
            int airFuelRatioD = Integer.parseInt(tempArray[3], 16);

            String formatedData = String.format(Locale.US, "%.3f",
                    (((airFuelRatioA * 256.0) + (airFuelRatioB)) * 3.0517578125e-05));
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "\n%.3fV",
                    (((airFuelRatioC * 256.0) + (airFuelRatioD)) * 0.0001220703125));
            data.add(formatedData1);
        }

        if (rawData.contains("41 29")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 29", " ").trim().split(" ");

            int airFuelRatioA = Integer.parseInt(tempArray[0], 16);
            int airFuelRatioB = Integer.parseInt(tempArray[1], 16);
            int airFuelRatioC = Integer.parseInt(tempArray[2], 16);
            int airFuelRatioD = Integer.parseInt(tempArray[3], 16);

            String formatedData = String.format(Locale.US, "%.3f",
                    (((airFuelRatioA * 256.0) + (airFuelRatioB)) * 3.0517578125e-05));
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "\n%.3fV",
                    (((airFuelRatioC * 256.0) + (airFuelRatioD)) * 0.0001220703125));
            data.add(formatedData1);

        }

        if (rawData.contains("41 2A")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 2A", " ").trim().split(" ");

            int airFuelRatioA = Integer.parseInt(tempArray[0], 16);
            int airFuelRatioB = Integer.parseInt(tempArray[1], 16);
            int airFuelRatioC = Integer.parseInt(tempArray[2], 16);
            int airFuelRatioD = Integer.parseInt(tempArray[3], 16);

            String formatedData = String.format(Locale.US, "%.3f",
                    (((airFuelRatioA * 256.0) + (airFuelRatioB)) * 3.0517578125e-05));
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "\n%.3fV",
                    (((airFuelRatioC * 256.0) + (airFuelRatioD)) * 0.0001220703125));
            data.add(formatedData1);

        }

        if (rawData.contains("41 2B")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 2B", " ").trim().split(" ");

            int airFuelRatioA = Integer.parseInt(tempArray[0], 16);
            int airFuelRatioB = Integer.parseInt(tempArray[1], 16);
            int airFuelRatioC = Integer.parseInt(tempArray[2], 16);
            int airFuelRatioD = Integer.parseInt(tempArray[3], 16);

            String formatedData = String.format(Locale.US, "%.3f",
                    (((airFuelRatioA * 256.0) + (airFuelRatioB)) * 3.0517578125e-05));
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "\n%.3fV",
                    (((airFuelRatioC * 256.0) + (airFuelRatioD)) * 0.0001220703125));
            data.add(formatedData1);

        }

        if (rawData.contains("41 2C")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 2C", " ").trim().split(" ");

            int egrCommandedEGR = Integer.parseInt(tempArray[0], 16);

            // Commanded EGR is A/2.55: 33 (51) gives 20 %.
            String formatedData = String.format(Locale.US, "%.0f",
                    (egrCommandedEGR / 2.55));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 2D")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 2D", " ").trim().split(" ");

            int egrError = Integer.parseInt(tempArray[0], 16);

            // EGR error is A/1.28 − 100: byte 80 gives 0 %.
            String formatedData = String.format(Locale.US, "%.0f",
                    ((egrError / 1.28) - 100));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 2F")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 2F", " ").trim().split(" ");

            int fuelLevelInput = Integer.parseInt(tempArray[0], 16);

            // Fuel level is A/2.55: 80 (128) gives 50 %.
            String formatedData = String.format(Locale.US, "%.0f",
                    (fuelLevelInput / 2.55));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 30")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 30", " ").trim().split(" ");

            int warmUpsSinceLastErrorCodeCleared = Integer.parseInt(tempArray[0], 16);

            // Warm-ups since the codes were cleared are the raw count, with an empty unit.
            String formatedData = String.format(Locale.US, "%d",
                    (warmUpsSinceLastErrorCodeCleared));
            data.add(formatedData);
            data.add("");

        }

        if (rawData.contains("41 31")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 31", " ").trim().split(" ");

            int distanceTravelledAfterCodesClearedA = Integer.parseInt(tempArray[0], 16);
            int distanceTravelledAfterCodesClearedB = Integer.parseInt(tempArray[1], 16);

            // Distance since the codes were cleared is 256A + B km: 01 00 gives 256 km.
            String formatedData = String.format(Locale.US, "%.0f",
                    ((distanceTravelledAfterCodesClearedA * 256.0) + (distanceTravelledAfterCodesClearedB)));
            data.add(formatedData);
            data.add("km");

        }

        if (rawData.contains("41 32")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 32", " ").trim().split(" ");

            // The (byte) cast makes A signed, so the pressure can be negative: FF 00 gives −256 ×
            // 0.25 = −64.00 Pa.
            int evporativeSystemVaporPressureA = (byte) Integer.parseInt(tempArray[0], 16);
            int evporativeSystemVaporPressureB = Integer.parseInt(tempArray[1], 16);
            String formatedData;

            if (settings.unit == 0) {
                formatedData = String.format(Locale.US, "%.2f",
                        (((evporativeSystemVaporPressureA * 256.0) + (evporativeSystemVaporPressureB)) * 0.25));
                data.add(formatedData);
                data.add("Pa");
            } else {
                formatedData = String.format(Locale.US, "%.2f",
                        (((evporativeSystemVaporPressureA * 256.0) + (evporativeSystemVaporPressureB)) * 3.625943443255231e-05));
                data.add(formatedData);
                data.add("psi");
            }

        }

        if (rawData.contains("41 33")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 33", " ").trim().split(" ");

            int barometricPressure = Integer.parseInt(tempArray[0], 16);
            String formatedData;

            if (settings.unit == 0) {
                // Barometric pressure is A kPa: 64 gives 100 kPa, or 15 psi.
                formatedData = String.format(Locale.US, "%d",
                        barometricPressure);
                data.add(formatedData);
                data.add("kPa");
            } else {
                formatedData = String.format(Locale.US, "%.0f",
                        (barometricPressure * 0.14503773773020923));
                data.add(formatedData);
                data.add("psi");
            }

        }

        if (rawData.contains("41 34")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 34", " ").trim().split(" ");

            // Ratio as in 41 24; the current is C + D/256 − 128 mA: 80 00 gives 0mA.
            int o2lamba = Integer.parseInt(tempArray[0], 16) * 256;
            int o2lmbda1 = Integer.parseInt(tempArray[1], 16);
            int o2current = Integer.parseInt(tempArray[2], 16);
            int o2current2 = Integer.parseInt(tempArray[3], 16);

            String formatedData = String.format(Locale.US, "%.3f",
                    (((double) (o2lamba + o2lmbda1) * 3.0517578125e-05)));
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "\n%.0fmA",
                    (((double) (o2current + ((double) o2current2 / 256) - 128))));
            data.add(formatedData1);

        }

        if (rawData.contains("41 35")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 35", " ").trim().split(" ");

            // 41 35 to 41 3B repeat the 41 34 decoding for the other sensors.
            int o2lamba = Integer.parseInt(tempArray[0], 16) * 256;
            int o2lmbda1 = Integer.parseInt(tempArray[1], 16);
            int o2current = Integer.parseInt(tempArray[2], 16);
            int o2current2 = Integer.parseInt(tempArray[3], 16);

            String formatedData = String.format(Locale.US, "%.3f",
                    (((double) (o2lamba + o2lmbda1) * 3.0517578125e-05)));
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "\n%.0fmA",
                    (((double) (o2current + ((double) o2current2 / 256) - 128))));
            data.add(formatedData1);

        }

        if (rawData.contains("41 36")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 36", " ").trim().split(" ");

            int o2lamba = Integer.parseInt(tempArray[0], 16) * 256;
            int o2lmbda1 = Integer.parseInt(tempArray[1], 16);
            int o2current = Integer.parseInt(tempArray[2], 16);
            int o2current2 = Integer.parseInt(tempArray[3], 16);

            String formatedData = String.format(Locale.US, "%.3f",
                    (((double) (o2lamba + o2lmbda1) * 3.0517578125e-05)));
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "\n%.0fmA",
                    (((double) (o2current + ((double) o2current2 / 256) - 128))));
            data.add(formatedData1);

        }

        if (rawData.contains("41 37")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 37", " ").trim().split(" ");

            int o2lamba = Integer.parseInt(tempArray[0], 16) * 256;
            int o2lmbda1 = Integer.parseInt(tempArray[1], 16);
            int o2current = Integer.parseInt(tempArray[2], 16);
            int o2current2 = Integer.parseInt(tempArray[3], 16);

            String formatedData = String.format(Locale.US, "%.3f",
                    (((double) (o2lamba + o2lmbda1) * 3.0517578125e-05)));
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "\n%.0fmA",
                    (((double) (o2current + ((double) o2current2 / 256) - 128))));
            data.add(formatedData1);

        }

        if (rawData.contains("41 38")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 38", " ").trim().split(" ");

            int o2lamba = Integer.parseInt(tempArray[0], 16) * 256;
            int o2lmbda1 = Integer.parseInt(tempArray[1], 16);
            int o2current = Integer.parseInt(tempArray[2], 16);
            int o2current2 = Integer.parseInt(tempArray[3], 16);

            String formatedData = String.format(Locale.US, "%.3f",
                    (((double) (o2lamba + o2lmbda1) * 3.0517578125e-05)));
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "\n%.0fmA",
                    (((double) (o2current + ((double) o2current2 / 256) - 128))));
            data.add(formatedData1);

        }

        if (rawData.contains("41 39")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 39", " ").trim().split(" ");

            int o2lamba = Integer.parseInt(tempArray[0], 16) * 256;
            int o2lmbda1 = Integer.parseInt(tempArray[1], 16);
            int o2current = Integer.parseInt(tempArray[2], 16);
            int o2current2 = Integer.parseInt(tempArray[3], 16);

            String formatedData = String.format(Locale.US, "%.3f",
                    (((double) (o2lamba + o2lmbda1) * 3.0517578125e-05)));
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "\n%.0fmA",
                    (((double) (o2current + ((double) o2current2 / 256) - 128))));
            data.add(formatedData1);

        }

        if (rawData.contains("41 3A")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 3A", " ").trim().split(" ");

            int o2lamba = Integer.parseInt(tempArray[0], 16) * 256;
            int o2lmbda1 = Integer.parseInt(tempArray[1], 16);
            int o2current = Integer.parseInt(tempArray[2], 16);
            int o2current2 = Integer.parseInt(tempArray[3], 16);

            String formatedData = String.format(Locale.US, "%.3f",
                    (((double) (o2lamba + o2lmbda1) * 3.0517578125e-05)));
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "\n%.0fmA",
                    (((double) (o2current + ((double) o2current2 / 256) - 128))));
            data.add(formatedData1);

        }

        if (rawData.contains("41 3B")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 3B", " ").trim().split(" ");

            int o2lamba = Integer.parseInt(tempArray[0], 16) * 256;
            int o2lmbda1 = Integer.parseInt(tempArray[1], 16);
            int o2current = Integer.parseInt(tempArray[2], 16);
            int o2current2 = Integer.parseInt(tempArray[3], 16);

            String formatedData = String.format(Locale.US, "%.3f",
                    (((double) (o2lamba + o2lmbda1) * 3.0517578125e-05)));
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "\n%.0fmA",
                    (((double) (o2current + ((double) o2current2 / 256) - 128))));
            data.add(formatedData1);

        }

        if (rawData.contains("41 3C")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 3C", " ").trim().split(" ");

            // Catalyst temperature is (256A + B)/10 − 40: 0F A0 (4000) gives 360.0 °C.
            int catalystTemperatureB1S1A = Integer.parseInt(tempArray[0], 16);
            int catalystTemperatureB1S1B = Integer.parseInt(tempArray[1], 16);
            String formatedData;

            if (settings.unit == 0) {
                formatedData = String.format(Locale.US, "%.1f",
                        (((catalystTemperatureB1S1A * 256.0) + catalystTemperatureB1S1B) * 0.1) - 40);
                data.add(formatedData);
                data.add("\u00b0C");
            } else {
                formatedData = String.format(Locale.US, "%.1f",
                        (((((catalystTemperatureB1S1A * 256.0) + catalystTemperatureB1S1B) * 0.1) - 40) * 1.8) + 32);
                data.add(formatedData);
                data.add("\u00b0F");
            }

        }

        if (rawData.contains("41 3D")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 3D", " ").trim().split(" ");

            // The other three catalyst readings use the same formula and unit switch.
            int catalystTemperatureB2S1A = Integer.parseInt(tempArray[0], 16);
            int catalystTemperatureB2S1B = Integer.parseInt(tempArray[1], 16);
            String formatedData;

            if (settings.unit == 0) {
                formatedData = String.format(Locale.US, "%.1f",
                        (((catalystTemperatureB2S1A * 256.0) + catalystTemperatureB2S1B) * 0.1) - 40);
                data.add(formatedData);
                data.add("\u00b0C");
            } else {
                formatedData = String.format(Locale.US, "%.1f",
                        (((((catalystTemperatureB2S1A * 256.0) + catalystTemperatureB2S1B) * 0.1) - 40) * 1.8) + 32);
                data.add(formatedData);
                data.add("\u00b0F");
            }

        }

        if (rawData.contains("41 3E")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 3E", " ").trim().split(" ");

            int catalystTemperatureB1S2A = Integer.parseInt(tempArray[0], 16);
            int catalystTemperatureB1S2B = Integer.parseInt(tempArray[1], 16);
            String formatedData;

            if (settings.unit == 0) {
                formatedData = String.format(Locale.US, "%.1f",
                        (((catalystTemperatureB1S2A * 256.0) + catalystTemperatureB1S2B) * 0.1) - 40);
                data.add(formatedData);
                data.add("\u00b0C");
            } else {
                formatedData = String.format(Locale.US, "%.1f",
                        (((((catalystTemperatureB1S2A * 256.0) + catalystTemperatureB1S2B) * 0.1) - 40) * 1.8) + 32);
                data.add(formatedData);
                data.add("\u00b0F");
            }

        }

        if (rawData.contains("41 3F")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 3F", " ").trim().split(" ");

            int catalystTemperatureB2S2A = Integer.parseInt(tempArray[0], 16);
            int catalystTemperatureB2S2B = Integer.parseInt(tempArray[1], 16);
            String formatedData;

            if (settings.unit == 0) {
                formatedData = String.format(Locale.US, "%.1f",
                        (((catalystTemperatureB2S2A * 256.0) + catalystTemperatureB2S2B) * 0.1) - 40);
                data.add(formatedData);
                data.add("\u00b0C");
            } else {
                formatedData = String.format(Locale.US, "%.1f",
                        (((((catalystTemperatureB2S2A * 256.0) + catalystTemperatureB2S2B) * 0.1) - 40) * 1.8) + 32);
                data.add(formatedData);
                data.add("\u00b0F");
            }

        }

        // Control module voltage
        if (rawData.contains("41 42")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 42", " ").trim().split(" ");
            int controlModuleVoltageA = Integer.parseInt(tempArray[0], 16);
            int controlModuleVoltageB = Integer.parseInt(tempArray[1], 16);

            // Module voltage is (256A + B)/1000: 30 D4 (12500) gives 12.500 V.
            String formatedData = String.format(Locale.US, "%.3f",
                    (((controlModuleVoltageA * 256.0) + controlModuleVoltageB) * 0.001));
            data.add(formatedData);
            data.add("V");
        }

        // Absolute load value
        if (rawData.contains("41 43")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 43", " ").trim().split(" ");
            int absoluteLoadvalueA = Integer.parseInt(tempArray[0], 16);
            int absoluteLoadvalueB = Integer.parseInt(tempArray[1], 16);

            // Absolute load divides the two-byte value by 2.55, so it can go past 100 %: 01 00
            // gives 100.392.
            String formatedData = String.format(Locale.US, "%.3f",
                    (((absoluteLoadvalueA * 256.0) + absoluteLoadvalueB) / 2.55));
            data.add(formatedData);
            data.add("%");
        }

        // Commanded equivalence ratio
        if (rawData.contains("41 44")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 44", " ").trim().split(" ");
            int fuelAirCommandedA = Integer.parseInt(tempArray[0], 16);
            int fuelAirCommandedB = Integer.parseInt(tempArray[1], 16);

            // Commanded ratio is (256A + B) × 2/65536: 80 00 gives 1.000, with an empty unit.
            String formatedData = String.format(Locale.US, "%.3f",
                    (((fuelAirCommandedA * 256.0) + fuelAirCommandedB) * 2) / 65536);
            data.add(formatedData);
            data.add("");
        }

        // Relative throttle position
        if (rawData.contains("41 45")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 45", " ").trim().split(" ");

            int relativeThrottlePosition = Integer.parseInt(tempArray[0], 16);

            // Relative throttle is A/2.55.
            String formatedData = String.format(Locale.US, "%.0f",
                    relativeThrottlePosition / 2.55);
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 46")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 46", " ").trim().split(" ");

            int ambientAirTemp = Integer.parseInt(tempArray[0], 16);
            String formatedData;
            // Ambient air temperature uses A − 40 like the other temperatures.
            if (settings.unit == 0) {
                formatedData = String.format(Locale.US, "%.0f",
                        (ambientAirTemp - 40.0));
                data.add(formatedData);
                data.add("\u00b0C");
            } else {
                formatedData = String.format(Locale.US, "%.0f",
                        (((ambientAirTemp - 40.0) * 1.8) + 32));
                data.add(formatedData);
                data.add("\u00b0F");
            }
        }

        if (rawData.contains("41 47")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 47", " ").trim().split(" ");

            int absoluteThrottlePosition = Integer.parseInt(tempArray[0], 16);

            // Absolute throttle, pedal positions and the commanded actuator from here to 41 4C all
            // use A/2.55.
            String formatedData = String.format(Locale.US, "%.0f",
                    (absoluteThrottlePosition / 2.55));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 48")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 48", " ").trim().split(" ");

            int absoluteThrottlePositionB = Integer.parseInt(tempArray[0], 16);

            String formatedData = String.format(Locale.US, "%.0f",
                    (absoluteThrottlePositionB / 2.55));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 49")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 49", " ").trim().split(" ");

            int absolutePedalPositionD = Integer.parseInt(tempArray[0], 16);

            String formatedData = String.format(Locale.US, "%.0f",
                    (absolutePedalPositionD / 2.55));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 4A")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 4A", " ").trim().split(" ");

            int absolutePedalPositionE = Integer.parseInt(tempArray[0], 16);

            String formatedData = String.format(Locale.US, "%.0f",
                    (absolutePedalPositionE / 2.55));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 4B")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 4B", " ").trim().split(" ");

            int absolutePedalPositionF = Integer.parseInt(tempArray[0], 16);

            String formatedData = String.format(Locale.US, "%.0f",
                    (absolutePedalPositionF / 2.55));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 4C")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 4C", " ").trim().split(" ");

            int commandedThrottleActuator = Integer.parseInt(tempArray[0], 16);

            String formatedData = String.format(Locale.US, "%.0f",
                    (commandedThrottleActuator / 2.55));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 4D")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 4D", " ").trim().split(" ");

            int mil_On_time_A = Integer.parseInt(tempArray[0], 16);
            int mil_On_time_B = Integer.parseInt(tempArray[1], 16);

            // Minutes with the lamp on are 256A + B; the unit text starts with a space.
            String formatedData = String.format(Locale.US, "%.0f",
                    (((mil_On_time_A * 256.0) + mil_On_time_B)));
            data.add(formatedData);
            data.add(" min");
        }

        if (rawData.contains("41 4E")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 4E", " ").trim().split(" ");
            int timeSinceErroCodeCleared_A = Integer.parseInt(tempArray[0], 16);
            int timeSinceErroCodeCleared_B = Integer.parseInt(tempArray[1], 16);

            // Minutes since the codes were cleared are 256A + B.
            String formatedData = String.format(Locale.US, "%.0f",
                    (((timeSinceErroCodeCleared_A * 256.0) + timeSinceErroCodeCleared_B)));
            data.add(formatedData);
            data.add("min");

        }

        if (rawData.contains("41 50")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 50", " ").trim().split(" ");
            int maxValueMAFSensor = Integer.parseInt(tempArray[0], 16);

            // Maximum air flow is A × 10 g/s, with the unit on a new line: 0A gives 100.
            String formatedData = String.format(Locale.US, "%.0f",
                    ((maxValueMAFSensor * 10.0)));
            data.add(formatedData);
            data.add("\ng/s");

        }

        if (rawData.contains("41 52")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 52", " ").trim().split(" ");
            int ethanoleFuelPercentage = Integer.parseInt(tempArray[0], 16);

            // Ethanol share is A/2.55.
            String formatedData = String.format(Locale.US, "%.0f",
                    (ethanoleFuelPercentage / 2.55));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 53")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 53", " ").trim().split(" ");
            int evaporativeSystemPressureA = Integer.parseInt(tempArray[0], 16);
            int evaporativeSystemPressureB = Integer.parseInt(tempArray[1], 16);
            String formatedData;

            if (settings.unit == 0) {
                // Evap pressure is (256A + B)/200 kPa: 00 C8 (200) gives 1.000.
                formatedData = String.format(Locale.US, "%.3f",
                        (((evaporativeSystemPressureA * 256.0) + (evaporativeSystemPressureB)) / 200));
                data.add(formatedData);
                data.add("kPa");
            } else {
                formatedData = String.format(Locale.US, "%.3f",
                        ((((evaporativeSystemPressureA * 256.0) + (evaporativeSystemPressureB)) * 0.14503773773020923) / 200));
                data.add(formatedData);
                data.add("psi");
            }

        }

        if (rawData.contains("41 54")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 54", " ").trim().split(" ");
            int evaporativeSystemPressureA = Integer.parseInt(tempArray[0], 16);
            int evaporativeSystemPressureB = Integer.parseInt(tempArray[1], 16);
            String formatedData;

            if (settings.unit == 0) {
                // This pressure is (256A + B) − 32767 Pa, so 7F FF (32767) reads 0.
                formatedData = String.format(Locale.US, "%.3f",
                        ((evaporativeSystemPressureA * 256.0) + (evaporativeSystemPressureB) - 32767));
                data.add(formatedData);
                data.add("Pa");
            } else {
                formatedData = String.format(Locale.US, "%.3f",
                        (((evaporativeSystemPressureA * 256.0) + (evaporativeSystemPressureB) - 32767) * 0.00014503773773020924));
                data.add(formatedData);
                data.add("psi");
            }

        }

        if (rawData.contains("41 55")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 55", " ").trim().split(" ");
            int shortTermSecondaryOxygenSensorTrim = Integer.parseInt(tempArray[0], 16);
            int longTermSecondaryOxygenSensorTrim = Integer.parseInt(tempArray[1], 16);

            // Each trim is byte/1.28 − 100 with the % already appended, so no separate unit entry
            // follows the two values.
            String formatedData = String.format(Locale.US, "%.1f",
                    ((shortTermSecondaryOxygenSensorTrim / 1.28) - 100)) + "%";
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "%.1f",
                    ((longTermSecondaryOxygenSensorTrim / 1.28) - 100)) + "%";
            data.add(formatedData1);

        }

        if (rawData.contains("41 56")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 56", " ").trim().split(" ");
            int shortTermSecondaryOxygenSensorTrim = Integer.parseInt(tempArray[0], 16);
            int longTermSecondaryOxygenSensorTrim = Integer.parseInt(tempArray[1], 16);

            // 41 56 to 41 58 repeat this for the other banks.
            String formatedData = String.format(Locale.US, "%.1f",
                    ((shortTermSecondaryOxygenSensorTrim / 1.28) - 100)) + "%";
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "%.1f",
                    ((longTermSecondaryOxygenSensorTrim / 1.28) - 100)) + "%";
            data.add(formatedData1);

        }

        if (rawData.contains("41 57")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 57", " ").trim().split(" ");
            int shortTermSecondaryOxygenSensorTrim = Integer.parseInt(tempArray[0], 16);
            int longTermSecondaryOxygenSensorTrim = Integer.parseInt(tempArray[1], 16);

            String formatedData = String.format(Locale.US, "%.1f",
                    ((shortTermSecondaryOxygenSensorTrim / 1.28) - 100)) + "%";
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "%.1f",
                    ((longTermSecondaryOxygenSensorTrim / 1.28) - 100)) + "%";
            data.add(formatedData1);

        }

        if (rawData.contains("41 58")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 58", " ").trim().split(" ");
            int shortTermSecondaryOxygenSensorTrim = Integer.parseInt(tempArray[0], 16);
            int longTermSecondaryOxygenSensorTrim = Integer.parseInt(tempArray[1], 16);

            String formatedData = String.format(Locale.US, "%.1f",
                    ((shortTermSecondaryOxygenSensorTrim / 1.28) - 100)) + "%";
            data.add(formatedData);

            String formatedData1 = String.format(Locale.US, "%.1f",
                    ((longTermSecondaryOxygenSensorTrim / 1.28) - 100)) + "%";
            data.add(formatedData1);

        }

        if (rawData.contains("41 59")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 59", " ").trim().split(" ");
            int fuelRailPressureA = Integer.parseInt(tempArray[0], 16);
            int fuelRailPressureB = Integer.parseInt(tempArray[1], 16);
            String formatedData;

            if (settings.unit == 0) {
                formatedData = String.format(Locale.US, "%.0f",
                        (((fuelRailPressureA * 256.0) + fuelRailPressureB) * 10));
                data.add(formatedData);
                data.add("kPa");
            } else {
                // The psi factor 1.45 is the 10 kPa step times 0.145 psi per kPa.
                formatedData = String.format(Locale.US, "%.0f",
                        (((fuelRailPressureA * 256.0) + fuelRailPressureB) * 1.4503773773020923));
                data.add(formatedData);
                data.add("psi");
            }

        }

        if (rawData.contains("41 5A")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 5A", " ").trim().split(" ");
            int relativeAcceleratorPedalPosition = Integer.parseInt(tempArray[0], 16);

            // Relative pedal position is A/2.55.
            String formatedData = String.format(Locale.US, "%.0f",
                    (relativeAcceleratorPedalPosition / 2.55));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 5B")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 5B", " ").trim().split(" ");
            String formatedData;
            int hybridBatteryPackRemainingLife = Integer.parseInt(tempArray[0], 16);
            // Both unit settings give the same percentage.
            if (settings.unit == 0) {
                formatedData = String.format(Locale.US, "%.0f",
                        (hybridBatteryPackRemainingLife / 2.55));
                data.add(formatedData);
                data.add("%");
            } else {
                formatedData = String.format(Locale.US, "%.0f",
                        (hybridBatteryPackRemainingLife / 2.55));
                data.add(formatedData);
                data.add("%");
            }

        }

        if (rawData.contains("41 5C")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 5C", " ").trim().split(" ");
            int engineOilTemperature = Integer.parseInt(tempArray[0], 16);
            String formatedData;

            if (settings.unit == 0) {
                // Oil temperature is A − 40: 82 (130) gives 90 °C.
                formatedData = String.format(Locale.US, "%.0f",
                        (engineOilTemperature - 40.0));
                data.add(formatedData);
                data.add("\u00b0C");
            } else {
                formatedData = String.format(Locale.US, "%.0f",
                        (((engineOilTemperature - 40.0) * 1.8) + 32));
                data.add(formatedData);
                data.add("\u00b0F");
            }

        }

        if (rawData.contains("41 5D")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 5D", " ").trim().split(" ");
            int fuelInjectionTimingA = Integer.parseInt(tempArray[0], 16);
            int fuelInjectionTimingB = Integer.parseInt(tempArray[1], 16);

            // Injection timing is (256A + B)/128 − 210 degrees: 69 00 (26880) gives 0.000.
            String formatedData = String.format(Locale.US, "%.3f",
                    (((fuelInjectionTimingA * 256.0) + fuelInjectionTimingB) /
                            128.0) - 210);
            data.add(formatedData);
            data.add("\u00B0");

        }

        if (rawData.contains("41 5E")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 5E", " ").trim().split(" ");
            int engineFuelRateA = Integer.parseInt(tempArray[0], 16);
            int engineFuelRateB = Integer.parseInt(tempArray[1], 16);
            String formatedData;

            if (settings.unit == 0) {
                // Fuel rate is (256A + B)/20 L/h: 00 C8 (200) gives 10.00.
                formatedData = String.format(Locale.US, "%.2f",
                        (((engineFuelRateA * 256.0) + engineFuelRateB) /
                                20.0));
                data.add(formatedData);
                data.add("L/h");
            } else {
                formatedData = String.format(Locale.US, "%.2f",
                        ((((engineFuelRateA * 256.0) + engineFuelRateB) *
                                0.0044028675) / 20.0));
                data.add(formatedData);
                data.add("gpm");
            }

        }

        // A reply starting with 44 (the clear's answer) adds a pid entry with no value.
        if (rawData.startsWith("44")) {
            data.add(String.valueOf(pid));
        }

        try {
            // Error-code replies are parsed only while codesRequested is true; otherwise these headers
            // add nothing here. The header starts the reply, or frame 0 of a CAN multi-frame reply.
            if ((rawData.startsWith("43") || rawData.contains("0: 43")) && codesRequested) {
                data.add("Error_Codes");

                // CAN protocols go through parseIsoCodes; any other protocol uses parseNonIsoCodes
                // with the current statusByte.
                if (car.protocol.contains("CAN")) {
                    data.addAll(parseIsoCodes(rawData));
                } else {
                    data.addAll(parseNonIsoCodes(rawData, statusByte));
                }
            }

            // Confirmed (47) and permanent (4A) codes always use parseIsoCodes; ConnectTask2 asks
            // for them only on CAN.
            if ((rawData.startsWith("47") || rawData.contains("0: 47")) && codesRequested) {
                data.add("Error Codes Comfirme");
                data.addAll(parseIsoCodes(rawData));
            }

            if ((rawData.startsWith("4A") || rawData.contains("0: 4A")) && codesRequested) {
                data.add("Error Codes Permanent");
                data.addAll(parseIsoCodes(rawData));
            }
        } catch (Exception ex) {
            // A decoding failure is only recorded; entries added before it, such as the tag, are
            // still returned.
            ex.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("rawData", rawData);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(rawData);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
        }

        // An unrecognised reply becomes ["Empty", "Empty"], which no handler here acts on.
        if (data.isEmpty()) {
            data.add("Empty");
            data.add("Empty");
        }

        return toStringArray(data);
    }

    /**
     * Dim-screen wake lock created and acquired in onResume; onPause and onDestroy release it.
     */
    protected PowerManager.WakeLock mWakeLock;
    /**
     * disconnect tears down the BLE link only when this is true, then clears it together with
     * bleActive.
     */
    public boolean bleBound;
    /**
     * resetTestState clears these three.
     */
    public boolean testStarted;
    public boolean testRunning;
    public boolean testPending;

    // drops the response headers and frame indexes, then turns each hex byte but 00 into a character
    public String decodeVin(String response) {
        String vin = "";
        // Headers, the CAN byte count 014 and the frame labels 0: to 2: are removed as substrings
        // before splitting; empty tokens left by double spaces fail the hex parse and are skipped.
        String[] parts = response.replace("49 02 01", "").replace("49 02 02", "").replace("49 02 03", "").replace("49 02 04", "")
                .replace("49 02 05", "").replace("49 00 00", "").replace("014", "").replace("0:", "").replace("1:", "")
                .replace("2:", "").split(" ");
        ArrayList values = new ArrayList();
        for (int i = 0; i < parts.length; i++) {
            try {
                int value = Integer.parseInt(parts[i], 16);
                // A 00 byte pads the first non-CAN frame and is never a VIN character.
                if (value != 0) {
                    values.add(Integer.valueOf(value));
                }
            } catch (Exception e) {}
        }
        for (int i = 0; i < values.size(); i++) {
            try {
                // Each byte value becomes one character, so the hex token 31 adds '1'.
                vin = vin + String.valueOf(Character.toChars(((Integer) values.get(i)).intValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return vin;
    }

    public void resetMeasurements() { // reset the measurements
        // Leaves testStep and lastTickMs alone; step 0 of the next run stamps lastTickMs again.
        deltaMs = 0;
        elapsedMs = 0;
        distanceKm = 0;
        previousSpeed = 0;
        for (int i = 0; i < 5; i++) {
            samples[i] = 0;
        }
        // Each view group has its own try, so a screen holding only the distance rows or only the
        // speed rows still gets reset.
        try{
            ((TextView) findViewById(R.id.m100)).setText("--");
            ((TextView) findViewById(R.id.m200)).setText("--");
            ((TextView) findViewById(R.id.m300)).setText("--");
            ((TextView) findViewById(R.id.m400)).setText("--");
        }catch(Exception e){}

        try{
            ((TextView) findViewById(R.id.k20)).setText("--");
            ((TextView) findViewById(R.id.k40)).setText("--");
            ((TextView) findViewById(R.id.k60)).setText("--");
            ((TextView) findViewById(R.id.k80)).setText("--");
            ((TextView) findViewById(R.id.k100)).setText("--");
        }catch(Exception e){}

        try{
            ((TextView) findViewById(R.id.r3)).setText("--");
            ((TextView) findViewById(R.id.r4)).setText("--");
            ((TextView) findViewById(R.id.r5)).setText("--");
        }catch(Exception e){}

    }

    /**
     * Writes the user and the car as one JSON file under files/cars named by the current time in
     * ms, then pings the service; the user's "mdp" field becomes "*" and the user object is stored
     * as a JSON string.
     */
    public void saveCarLocally(UserProfile user, Car carToSave) {
        try {


            JSONObject JsonBefore = new JSONObject();
            JsonBefore.put("user", new JSONObject(user.toJson()).put("mdp", "*").toString());
            JsonBefore.put("car", Car.toJson(carToSave));

            writeCarFile(System.currentTimeMillis(), JsonBefore.toString(), this);
            startMinutePing();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops the report, readiness, freeze and code requests so the loop goes back to dashboard
     * polling, then shows the diagnostic menu; readinessSent and freezeSent keep their values.
     */
    public void cancel(View v) {
        fullReportMode = false;
        readinessRequested = false;
        freezeRequested = false;
        codesRequested = false;
        Fragment fragment = null;
        fragment = new DiagnosticFragment();
        showFragment(fragment);
    }
    public boolean pendingRestore;

    /**
     * Same content as saveCarLocally, written under files/debug.
     */
    public void saveDebugData(UserProfile user, Car carToSave) {
        try {

            JSONObject JsonBefore = new JSONObject();
            JsonBefore.put("user", new JSONObject(user.toJson()).put("mdp", "*").toString());
            JsonBefore.put("car", Car.toJson(carToSave));

            writeDebugFile(System.currentTimeMillis(), JsonBefore.toString(), this);
            startMinutePing();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void effacerSauvegarde(View v) {
        // remove the selected saved entry, if any
        if (selectedPosition != -1) {
            cars.remove(selectedPosition);
            // The shortened list is persisted before the index is forgotten.
            Car.saveAll(loginPrefs, cars);
            selectedPosition = -1;
        }
        // The confirmation popup shows even when no save was selected.
        showPopup(getResources().getString(R.string.info), getResources().getString(R.string.ereaseR));

    }

    /**
     * Posts to the UI thread, so the background tasks may call this and hideLoading directly.
     */
    public void showLoading() {
        runOnUiThread(new Runnable() {
            public void run() {
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            public void run() {
                findViewById(R.id.loading).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showFragment(Fragment fragment) {
        try{
        // Each call resets debugMode and inFullScreen before setting them, so they hold only while
        // the matching fragment is the last one shown; the flags change before the fragment
        // reaches the base class.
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

        // Sign-up hides the bottom home bar and shows ignoreText in its place.
        if (fragment instanceof SignUpFragment) {
            bottomLayout.setVisibility(View.GONE);
            ignoreText.setVisibility(View.VISIBLE);
        }
            super.showFragment(fragment);
        }
        catch(Exception e){
            // A failure before the base call is only printed, and the fragment is not shown.
            e.printStackTrace();
        }}

    /**
     * Appends the car to loginPrefs' toSend array and stores the array back as text; the service
     * ping runs even when that fails.
     */
    public void addCarToHistory(Car car){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("car", Car.toJson(car));
            JSONArray toSend = loginPrefs.getToSend();
            toSend.put(jsonObject);
            loginPrefs.setToSend(toSend.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
            startMinutePing();
    }

    public void writeCommentFile(Long date, String comment, Context context) {


        // Writes under files/avis; only the date argument names the file.
        JSONObject JsonBefore = new JSONObject();
        // The comment file is built from the car and settings fields, not from parameters.
        try {
            JsonBefore.put("user", new JSONObject(settings.toJson()).put("mdp", "*").toString());
            JsonBefore.put("car", Car.toJson(car));
            JsonBefore.put("commentaire", comment);
        }catch(Exception e){
            e.printStackTrace();
        }
        String dir = context.getApplicationContext().getFilesDir().toString();
        File pth = new File(dir, "avis");
        pth.mkdirs();
        String path = dir+"/avis/"+Long.toString(date)+".json";
        File f = new File(path);

        try {
            // Files are opened in append mode, so two writes in the same millisecond end up in one
            // file.
            FileOutputStream out = new FileOutputStream(f, true);
            out.write(JsonBefore.toString().getBytes());
            out.close();
        }catch (Exception e){}
        startMinutePing();

    }

    /**
     * Unlike the other writers it does not ping the service; saveCarLocally does that after
     * calling it. Write errors are ignored.
     */
    protected void writeCarFile(Long date, String data, Context context) {

        String dir = context.getApplicationContext().getFilesDir().toString();
        File pth = new File(dir, "cars");
        pth.mkdirs();
        String path = dir+"/cars/"+Long.toString(date)+".json";
        File f = new File(path);

        try {
            FileOutputStream out = new FileOutputStream(f, true);
            out.write(data.getBytes());
            out.close();
        }catch (Exception e){}


    }

    /**
     * Same layout as writeCarFile under files/debug, followed by a service ping.
     */
    public void writeDebugFile(Long date, String data, Context context) {

        String dir = context.getApplicationContext().getFilesDir().toString();
        File pth = new File(dir, "debug");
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
    @Override
    public void onBackPressed() {

        // Home and sign-up move the task to the background, then still show the main menu and run
        // the default back handling.
        if((currentScreen.equals("accueil")) || (currentScreen.equals("signUp"))) {
            moveTaskToBack(true);
            Fragment fragment = null;
            fragment = new MainMenuFragment();
            showFragment(fragment);
            super.onBackPressed();
        }else if((currentScreen.equals("code")) || (currentScreen.equals("changePass"))){
            moveTaskToBack(true);
        }else if((currentScreen.equals("freeze")) || (currentScreen.equals("etat"))|| (currentScreen.equals("codeDefauts"))|| (currentScreen.equals("complete"))){
            // Report screens go back to the diagnostic menu.
            Fragment fragment = null;
            fragment = new DiagnosticFragment();
            showFragment(fragment);
        }else if(currentScreen.equals("connexion4")){
        }else if((currentScreen.equals("connexion5"))|| (currentScreen.equals("reglages"))){
            // Back does nothing on connexion4; connexion5 and settings return to the main menu.
            Fragment fragment = null;
            fragment = new MainMenuFragment();
            showFragment(fragment);
        }

else if(currentScreen.equals("diagnostic")){
            super.onBackPressed();
            Fragment fragment = null;
            fragment = new MainMenuFragment();
            showFragment(fragment);

        }else if(currentScreen.equals("activitéParams")){
            // The screen key is reset first, so onResume no longer treats the app as returning
            // from the settings.
            currentScreen = "other";
            Fragment fragment = null;
            fragment = new ConnexionWifiFragment();
            showFragment(fragment);
        }

        else {
            // Other screens pop the fragment back stack and then run the default handling.
            getFragmentManager().popBackStack();
            super.onBackPressed();
        }
    }

    /**
     * Opens an email draft whose body is the JSON of sharedCar, the opened save or the live car;
     * without an email app a toast says so.
     */
    public void onCLickPlusInfo(View v){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:app@site.example")); // only email apps should handle this
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Rapport");
        emailIntent.putExtra(Intent.EXTRA_TEXT, Car.toJson(sharedCar()).toString());
        try {
            startActivity(Intent.createChooser(emailIntent, "Send email using..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Decoders, the car list and the preferences are built before the layout, since the
        // fragments shown later read them from this activity.
        selectedMeasures = new ArrayList();

        readinessDecoder = new ReadinessDecoder(this);
        dtcDescriptions = new DtcDescriptions(this);
        car = new Car();
        cars = Car.loadAll(this);
        loginPrefs = new LoginPrefs(this);
        settings = new UserProfile();
        dataStore = new AccountManager(this);
        AWSMobileClient.getInstance().initialize(this).execute();
        PinpointConfiguration pinpointConfig = new PinpointConfiguration(
                getApplicationContext(),
                AWSMobileClient.getInstance().getCredentialsProvider(),
                AWSMobileClient.getInstance().getConfiguration());
        pinpointManager = new PinpointManager(pinpointConfig);
        // The analytics client starts and stops a session right away, then submits the recorded
        // events.
        pinpointManager.getSessionClient().startSession();
        pinpointManager.getSessionClient().stopSession();
        pinpointManager.getAnalyticsClient().submitEvents();

        setContentView(R.layout.activity_main);
        mainLayout = (RelativeLayout) findViewById(R.id.bar);
        ignoreText = (TextView) findViewById(R.id.ignore);
        bottomLayout = (RelativeLayout) findViewById(R.id.home);

        contentContainer = (LinearLayout) findViewById(R.id.container);


        Fragment fragment = null;
        // StartupFragment is shown first; onResume, which runs after onCreate, then replaces it
        // with the fragment its checks choose.
        fragment = new StartupFragment();
        showFragment(fragment);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Releases the lock taken in onResume; a null or already released lock throws and is
            // only printed.
            mWakeLock.release();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
        // Same release on pause, so the screen may dim while the activity is in the background.
        mWakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Casts each element, so only lists of Strings may be passed; parseResponse's lists hold
     * nothing else.
     */
    String[] toStringArray(ArrayList list) {
        int size = list.size();
        String[] array = new String[size];
        for (int i = 0; i < size; i++) {
            array[i] = (String) list.get(i);
        }
        return array;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Checks the needed permissions again on any result: coarse location always, plus
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN from Android 12 (API 31). Missing any of them leads
        // to the app settings; otherwise the tutorial shows, or the connection screen once the
        // tutorial has been seen.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
                || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && (!hasPermission(Manifest.permission.BLUETOOTH_CONNECT)))
                || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && (!hasPermission(Manifest.permission.BLUETOOTH_SCAN)))
        ) {
            DismissCallback openSettings = new DismissCallback() {
                @Override
                public void onDismiss() {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            };

            showActionPopup(getResources().getString(R.string.info), getResources().getString(R.string.mustAuthorize1), openSettings);
        } else {
            if(loginPrefs.isTutoSeen()){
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
        // Views are looked up again on every resume before the listeners are set.
        mainLayout = (RelativeLayout) findViewById(R.id.bar);
        ignoreText = (TextView) findViewById(R.id.ignore);
        bottomLayout = (RelativeLayout) findViewById(R.id.home);
        statusText = (TextView) findViewById(R.id.titleToolbar);
        settingsButton = (RelativeLayout) findViewById(R.id.reglages);


        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only while car.enabled is false do the buttons raise stopRequested, so an
                // InitTask still connecting stops at its next check; a started reading keeps
                // polling behind the new screen.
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
        // The home bar and ignoreText follow the same rule and then show the main menu.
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
        // A new dim-screen wake lock is created and acquired on every resume and released in
        // onPause, which keeps the screen on while the activity is shown.
        this.mWakeLock = mPowerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "blobus" + ":" + "blobos");
        mWakeLock.acquire();

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getLargeMemoryClass();

        // An empty email sets a fixed placeholder user id in Crashlytics.
        if (settings.email.equalsIgnoreCase("")){
            FirebaseCrashlytics.getInstance().setUserId("anonymous@anonymous.com");
        }
        else{ FirebaseCrashlytics.getInstance().setUserId(settings.email);}

        Fragment fragment = null;
         // Preference checks run in order getRegisterState, isMdpPerdu, then isLoggedIn, and the
         // first true one picks the screen; with "activitéParams" as screen key, the connection
         // screen for the chosen link opens again.
         if(loginPrefs.getRegisterState()){
             settings.loadFrom(loginPrefs);
             fragment = new CodeEntryFragment();
         } else if (loginPrefs.isMdpPerdu()) {
             fragment = new ChangePasswordFragment();
         }
         else if(loginPrefs.isLoggedIn()){
             if(currentScreen.equalsIgnoreCase("activitéParams")){
                 // Returning from settings reopens the connection screen for connectionType: 0 is
                 // Bluetooth, any other value is Wi-Fi.
                 if(settings.connectionType == 0){
                     fragment = new ConnexionBluetoothFragment();
                 }else{
                     fragment = new ConnexionWifiFragment();
                 }
             }else {
                 // settings is reloaded from the preferences here but not on the "activitéParams"
                 // path, which keeps the settings held in memory.
                 settings.loadFrom(loginPrefs);
                 fragment = new MainMenuFragment();
             }
         }else{
             if(currentScreen.equalsIgnoreCase("activitéParams")) {
                 if(settings.connectionType == 0) {
                 fragment = new ConnexionBluetoothFragment();
             }else{
                 fragment = new ConnexionWifiFragment();
                 }
             }else if(currentScreen.equalsIgnoreCase("reglages")){
                 // Logged out and coming from the settings screen: back to the main menu without
                 // reloading.
                 fragment = new MainMenuFragment();
             }else {
                 settings.loadFrom(loginPrefs);
                 // Logged out otherwise: the intro shows until hasSeenIntro is set.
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
        // Confirmation before clearing the codes; the cancel button does nothing.
        showConfirmPopup(getResources().getString(R.string.info), getResources().getString(R.string.voyantConfirmation),
                getResources().getString(R.string.effacement), getResources().getString(R.string.annuler), new ActionListener() {

                    @Override
                    public void onYes() {
                        // onYes is the callback that starts the clearing. It empties the fault
                        // list, raises clearRequested and shows the waiting screen.
                        car.defaults.clear();
                        clearRequested = true;
                        Fragment fragment = null;
                        fragment = new CodeDefautWaitFragment();
                        showFragment(fragment);
                    }

                    @Override
                    public void onNo() {

                    }

                });

    }

    public void resetTestState() {
        testStarted = false;
        testRunning = false;
        testPending = false;
        // A finished or left test stops polling; the next run starts from the button (resetMeasurements).
        speedTestActive = distanceTestActive = false;
        try {
            ((TextView) findViewById(R.id.demarrerTestT)).setText(getResources().getString(R.string.demarrerText));
        } catch (Exception e) {
        }
        try {
            ((TextView) findViewById(R.id.performanceTA)).setText(getResources().getString(R.string.demarrerText));
        } catch (Exception e) {
        }
        try {
            accelPopup.dismiss();
        }catch (Exception e){}

        // Back to -1, so the next speed reply first waits for the car to stop.
        testStep = -1;
    }

    public void save(View v) {
        // Reversing, appending and reversing again puts the new save first: [A, B] becomes [B, A],
        // then [B, A, C], then [C, A, B].
        Collections.reverse(cars);
        // carToSave is a copy of the live car, so later reads and runs leave this save alone.
        Car carToSave = Car.fromJson(Car.toJson(car).toString());
        carToSave.timeStamp = System.currentTimeMillis();
        // A diagnostic save keeps neither timing list.
        carToSave.tempsDA.clear();
        carToSave.temps100.clear();
        cars.add(carToSave);
        Collections.reverse(cars);
        Car.saveAll(loginPrefs, cars);
        showPopup(getResources().getString(R.string.info), getResources().getString(R.string.savedR));
        addCarToHistory(carToSave);
    }


    public void savePerf100(View v) {
        Collections.reverse(cars);
        // Keeps temps100 and drops the acceleration times and fault data. statuses and freezes
        // take the values a freshly built Car starts with. The copy leaves the live car alone.
        Car carToSave = Car.fromJson(Car.toJson(car).toString());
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

        Car.saveAll(loginPrefs, cars);
        showPopup(getResources().getString(R.string.info), getResources().getString(R.string.savedR));
        addCarToHistory(carToSave);
    }


    /**
     * Counterpart of savePerf100: keeps tempsDA, drops temps100 and the three fault lists, and
     * takes statuses and freezes from a freshly built Car, on a copy of the live car.
     */
    public void savePerf400(View v) {
        Collections.reverse(cars);
        Car carToSave = Car.fromJson(Car.toJson(car).toString());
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

        Car.saveAll(loginPrefs, cars);
        showPopup(getResources().getString(R.string.info), getResources().getString(R.string.savedR));
        addCarToHistory(carToSave);
        Log.e("carToSave after", carToSave.tempsDA.toString());
    }



    /** The save whose detail is shown, else the connected car: what share and onCLickPlusInfo send. */
    private Car sharedCar() {
        boolean detail = getSupportFragmentManager().findFragmentById(R.id.container) instanceof SaveDetailFragment;
        return detail && selectedPosition != -1 ? (Car) cars.get(selectedPosition) : car;
    }

    /**
     * Sends the JSON of sharedCar as plain text through the system chooser.
     */
    public void share(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String report = Car.toJson(sharedCar()).toString();
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Rapport");
        sendIntent.putExtra(Intent.EXTRA_TEXT, report);
        startActivity(Intent.createChooser(sendIntent, "Partager"));
    }

    /**
     * Stops the background loop at its next check, marks the car as not connected and closes every
     * link.
     */
    public void disconnect() {
        stopRequested = true;
        car.enabled = false;
        try {
            if (bleBound) {
                obdConnection.unregister();
                obdConnection.unbind();
                obdConnection = null;
                // Later commands go to the classic or Wi-Fi socket again.
                bleBound = bleActive = false;
            }
        }catch(Exception e){e.printStackTrace();}
        try {
            if ((bluetoothSocket != null)&&(bluetoothSocket.isConnected())) {
                bluetoothSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A Wi-Fi socket that was never opened is null; the resulting exception is only
            // printed.
            wifiSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a web page with the device type, the app language and the given code as query
     * parameters; a failure to open it is recorded to Crashlytics.
     */
    public void openLink(String code) {
        try {
        String fullUrl = "https://link.app.example?device=android&applang="+appLanguage+"&sc="+code;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(fullUrl));
        startActivity(browserIntent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }



    public void continueStartup(){
        // Clears any stop left from an earlier disconnect before a new connection starts.
        stopRequested = false;
        // Branches on connectionType: 0 means Bluetooth, anything else goes through the Wi-Fi SSID
        // check.
        if (settings.connectionType == 0) {
            // Bluetooth tries BLE first; bleOnly false lets a failed scan fall back to classic
            // discovery, and the null callback makes success call reconnect.
            connectBluetooth(false, null);
        } else {
            checkWifiSsid();
        }
    }

    /**
     * Opens the terms page in the browser; versPirvacy below opens the privacy page the same way.
     */
    public void versCGU(View v) {
        String url = "https://www.site.example/pages/conditions-generales-d-utilisation-de-lapplication";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    public void versPirvacy(View v) {
        String url = "https://www.site.example/pages/privacy";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    private ConnectTask2 connectTask;
    public RelativeLayout rootLayout;
    public TextView textView;
    public AccountManager accountManager;
    public ArrayList itemList;
    BluetoothDevice device;
    private LinearLayout linearLayout;
    private int currentStep = 1;
    ArrayList deviceNameList;
    public BluetoothLeService mBluetoothLeService;
    public ForgotPasswordHandler2 forgotPasswordHandler;
    /**
     * Once true, the loop stops sending the code commands even while codesRequested stays set; the
     * code handlers set it when the list is complete or no code is stored.
     */
    public volatile boolean noDataReceived;
    int attemptCount;

    /**
     * Tries BLE first through BleManager; callback, when given, receives the outcome, otherwise
     * success calls reconnect.
     */
    public void connectBluetooth(boolean bleOnly, ResultCallback callback) {
        Log.e(tag, "connectBluetooth");
        try {

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // enable() returns before the adapter is on, so the thread waits a second before
            // scanning.
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
                Thread.sleep(1000);
            }

            // BLE scanning is only tried from API 21 up. Below that, bleOnly set means neither
            // discovery nor the callback runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.e(tag, "BLUEACTION " + (obdConnection == null));
                if (obdConnection == null) {
                    // The BleManager is built once and kept, so later calls reuse it and scan
                    // again only when it is not connected.
                    obdConnection = new BleManager(bluetoothAdapter, bleService, this);
                    obdConnection.scan(bluetoothAdapter, new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            // Marks BLE as the transport before reconnect, so sendObdCommand and
                            // parseResponse take the BLE path.
                            bleActive = true;
                            if (callback != null) {
                                callback.onSuccess();
                            } else {
                                reconnect();
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // When bleOnly is false, a failed scan falls back to classic
                            // discovery. When bleOnly is true, the failure goes to the caller
                            // instead, and nothing happens if callback is null.
                            if (!bleOnly) {
                                discoverDevices();
                            } else if (callback != null) {
                                callback.onFailure(e);
                            }
                        }
                    });
                } else {
                    Log.e(tag, "BLUEACTION " + obdConnection.isConnected());
                    if (obdConnection.isConnected()) {
                        bleActive = true;
                        if (callback != null) {
                            callback.onSuccess();
                        } else {
                            reconnect();
                        }
                    } else {
                        obdConnection.scan(bluetoothAdapter, new ResultCallback() {
                            @Override
                            public void onSuccess() {
                                bleActive = true;
                                if (callback != null) {
                                    callback.onSuccess();
                                } else {
                                    reconnect();
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {
                                if (!bleOnly) {
                                    discoverDevices();
                                } else if (callback != null) {
                                    callback.onFailure(e);
                                }
                            }
                        });
                    }
                }
            } else if (!bleOnly) {
                discoverDevices();
            }

        } catch (final Exception ex) {
            // Any failure, such as a missing adapter or a refused permission, disconnects and
            // shows a popup; the permission case opens the app settings after it.
            disconnect();
            FirebaseCrashlytics.getInstance().recordException(ex);
            String title = getApplication().getResources().getString(R.string.info);
            String message;
            if (ex.toString().contains("android.permission.BLUETOOTH_CONNECT")) {
                message = getApplication().getResources().getString(R.string.mustAuthorize);
            } else {
                message = getApplication().getResources().getString(R.string.noBluetooth);
                ex.printStackTrace();
            }
            showActionPopup(title, message, new DismissCallback() {
                @Override
                public void onDismiss() {
                    returnToHome();
                    if (ex.toString().contains("android.permission.BLUETOOTH_CONNECT")) {
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(i);
                    }

                }
            });
        }
    }

    /**
     * Each call starts a new InitTask; its "go" arguments are not read.
     */
    public void startReading() {
        InitTask initTask = new InitTask(this);
        initTask.execute(new String[]{"go", "go", "go"});
    }

    /**
     * Background polling loop for one reading session. doInBackground decides each pass what to
     * send from the activity's flags and publishes every reply, and onProgressUpdate handles each
     * one on the UI thread, updating car, the flags and the views.
     */
    private static class ConnectTask2 extends AsyncTask<String, String, String> {
        /**
         * Counts error replies; some good replies reset it, and reaching exactly 3 sets failed.
         */
        int errorCount = 0;
        double lastFirstValue = 0;
        double lastSecondValue = 0;
        ImageView leftImage = null;
        ImageView rightImage = null;
        MainActivity activity;

        /**
         * Starting a session drops code and clear requests made earlier, as well as any old stop
         * or failure.
         */
        public ConnectTask2(MainActivity activity) {
            this.activity = activity;
            this.activity.failed = false;
            this.activity.codesRequested = false;
            this.activity.clearRequested = false;
            this.activity.stopRequested = false;
        }

        @Override
        protected String doInBackground(String... params) {
            activity.getApplicationContext();
            // The loop has no pause of its own; its pace comes from the waits in sendObdCommand
            // and the sleeps below.
            while (true) {
                // The stop request is consumed here, so it does not also stop the next task.
                if (activity.stopRequested) {
                    Log.d("Stop", String.valueOf(activity.stopRequested));
                    activity.stopRequested = false;
                    break;
                }
                if (activity.codesRequested && !activity.noDataReceived) {

                    try {
                        // A one-second wait starts each round of code reads, which repeats every
                        // pass until noDataReceived is set.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // On non-CAN the 01 01 reply goes to tag 29898, whose branch stores its first
                    // byte in statusByte before the code reads.
                    if (!activity.car.protocol.contains("CAN")) {
                        publishProgress(activity.sendObdCommand("01 01", 29898));
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                        }
                    }


                    // 2987, 2988 and 2989 are the tags whose NO DATA replies parseResponse turns
                    // into empty code lists.
                    publishProgress(activity.sendObdCommand("03", 2987));
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                    if (activity.car.protocol.contains("CAN")) {
                        // Confirmed and permanent codes are read only on CAN; the permanent reply
                        // is the one that opens FaultCodesFragment there.
                        publishProgress(activity.sendObdCommand("07", 2988));
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                        }
                        publishProgress(activity.sendObdCommand("0A", 2989));
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                        }
                    }
                }
                if (activity.clearRequested) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The reply to 04 starts with 44, which parseResponse tags 3; until that
                    // arrives the clear is sent again on each pass.
                    publishProgress(activity.sendObdCommand("04", 3));

                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // One-shot request. readinessSent is set here, before the "4" branch runs, so the next
                // pass does not ask again; EtatGeneralFragment and CompleteReportFragment reset it.
                if (activity.readinessRequested && !activity.readinessSent) {
                    activity.readinessSent = true;
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    publishProgress(activity.sendObdCommand("01 01", 4));
                }
                // One-shot request, like the one above: freezeSent is set here, before the
                // "5" branch runs.
                if (activity.freezeRequested && !activity.freezeSent) {
                    activity.freezeSent = true;
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    publishProgress(activity.sendObdCommand("01 41", 5));
                }

                if (activity.isSending) {
                    // Tag 300 is not used for dispatch: these replies are tagged 41 00, 41 20 and
                    // 41 40 by parseResponse and go to the readiness decoder.
                    publishProgress(activity.sendObdCommand("01 00", 300));
                    publishProgress(activity.sendObdCommand("01 20", 300));
                    publishProgress(activity.sendObdCommand("01 40", 300));
                    activity.isSending = false;
                }

                if (activity.inFullScreen) {
                    for (int h = 0; h < activity.selectedMeasures.size(); h++) {
                        try {
                            // selectedMeasures holds indexes into codeList. Index h is sent with tag 200 +
                            // h so the list-row branch in onProgressUpdate can find the row again.
                            publishProgress(activity.sendObdCommand("01 " + activity.readinessDecoder.codeList.get(activity.selectedMeasures.get(h)), h + 200));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (activity.oxygenRequested) {
                    // A fresh decoder for each sweep, built for the car's protocol.
                    activity.oxyReport = new Obd2OxygenDecoder(activity.car.protocol, activity);

                    String proto = "CAN";
                    String error = "noOxyPossible";
                    String lastReply = "";
                    // Non-CAN first asks for 05 00, then for the first entry of otherCodes. CAN
                    // only asks for the otherCodes entry. A reply shorter than two elements is
                    // passed on as an empty string, and lastReply records "Empty ?".
                    if (!activity.car.protocol.contains("CAN")) {
                        proto = "NON CAN";
                        if (activity.readinessDecoder.otherCodes.size() != 0) {
                            String[] result = activity.sendObdCommand("05 00", 9999);
                            if (result.length < 2) {
                                lastReply = "Empty ?";
                                activity.oxyReport.parseSupportedTests("");
                            } else {
                                lastReply = result[1];
                                activity.oxyReport.parseSupportedTests(result[1]);
                            }
                            String sensorsPid = (String) activity.readinessDecoder.otherCodes.get(0);
                            String[] result2 = activity.sendObdCommand("01 " + sensorsPid, 9999);
                            if (result2.length < 2) {
                                lastReply = "Empty ?";
                                activity.oxyReport.parseSupportedPids("");
                            } else {
                                lastReply = result2[1];
                                activity.oxyReport.parseSupportedPids(result2[1]);
                            }
                        } else {
                            activity.oxygenRequested = false;
                        }
                    } else {
                        if (activity.readinessDecoder.otherCodes.size() != 0) {
                            String sensorsPid = (String) activity.readinessDecoder.otherCodes.get(0);
                            String[] result3 = activity.sendObdCommand("01 " + sensorsPid, 9999);
                            if (result3.length < 2) {
                                lastReply = "Empty ?";
                                activity.oxyReport.parseSupportedPids("");
                            } else {
                                lastReply = result3[1];
                                activity.oxyReport.parseSupportedPids(result3[1]);
                            }
                        }
                    }

                    // commands is filled by parseSupportedPids; an empty list means no sensor
                    // command could be built, and the failure is published with the last reply and
                    // protocol for the log.
                    if (activity.oxyReport.commands.size() != 0) {

                        for (int i = 0; i < activity.oxyReport.commands.size(); i++) {
                            // Clearing oxygenRequested from the UI ends the sensor sweep early. The
                            // result is still published as "oxyDone" with whatever sensors were
                            // decoded so far.
                            if (!activity.oxygenRequested) {
                                break;
                            }
                            String[] result2 = activity.sendObdCommand((String) activity.oxyReport.commands.get(i), 9999);
                            Log.e("DEBE", String.valueOf(i));
                            // As above, a reply shorter than two elements is passed on as an empty string.
                            activity.oxyReport.decodeResponse(result2.length < 2 ? "" : result2[1]);
                        }
                        activity.oxygenRequested = false;
                        // "oxyDone" lets onProgressUpdate show the sensor list or the no-sensor
                        // popup.
                        publishProgress("oxyDone");

                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    } else {
                        activity.oxygenRequested = false;
                        publishProgress(new String[]{error, "", lastReply, proto});
                    }


                }

                // Dashboard polling runs only when no other request or mode is active: coolant as
                // tag 11, RPM as 12, intake air as 13, and battery voltage, which parseResponse
                // tags Voltage.
                if (!activity.codesRequested && !activity.clearRequested && !activity.readinessRequested && !activity.freezeRequested && !activity.fullReportMode && !activity.inFullScreen && !activity.speedTestActive && !activity.distanceTestActive && !activity.oxygenRequested) {
                    publishProgress(activity.sendObdCommand("01 05", 11));
                    publishProgress(activity.sendObdCommand("01 0C", 12));
                    publishProgress(activity.sendObdCommand("01 0F", 13));
                    publishProgress(activity.sendObdCommand("ATRV", 14));
                }

                if (activity.distanceTestActive) {
                    publishProgress(activity.sendObdCommand("01 0D", 111111));
                }

                if (activity.speedTestActive) {
                    publishProgress(activity.sendObdCommand("01 0D", 222222));
                }
                // After three errors the loop publishes hasCaughtException and ends.
                if (activity.failed) {
                    publishProgress("hasCaughtException");
                    break;
                }
            }
            cancel(true);
            return "Read";
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Each progress array comes from one reply and its first element is the tag; several
            // checks below can run for the same tag, so 12 is both checked for errors and shown.
            if (progress[0].equalsIgnoreCase("exception")) {
                errorCount++;
                if (errorCount == 3)
                    activity.failed = true;
            }
            // A dashboard RPM reply with any second element resets the counter; a one-element
            // array counts as an error.
            if (progress[0].equalsIgnoreCase("12")) {
                try {
                    // throws when the response carries no value
                    progress[1].equalsIgnoreCase("NO DATA");
                    errorCount = 0;
                } catch (Exception e) {
                    errorCount++;
                    if (errorCount == 3)
                        activity.failed = true;
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
            if (progress[0].equalsIgnoreCase("1")) {
                try {
                    // throws when the response carries no value
                    progress[1].equalsIgnoreCase("NO DATA");
                    errorCount = 0;
                } catch (Exception e) {
                    errorCount++;
                    if (errorCount == 3)
                        activity.failed = true;
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
            // This is the only branch that clears clearRequested. It also sets codesRequested, which
            // turns the loop's next passes into fault-code reads after the clear.
            if (progress[0].equalsIgnoreCase("3")) {
                activity.clearRequested = false;
                activity.codesRequested = true;
            }

            // The link is treated as lost: the retry dialog opens and car is marked not connected.
            if (progress[0].equalsIgnoreCase("hasCaughtException")) {
                activity.showConnectionError();
                activity.linkOpened = false;
                activity.readingPaused = false;
                activity.car.enabled = false;
            }

            if (progress[0].equalsIgnoreCase("2")) {
                try {
                    // "NO DATA" means no stored codes. The old list is emptied and the repeated
                    // code read stops. With fullReportMode set, the report flow stays on its current
                    // screen.
                    if (progress[1].equalsIgnoreCase("NO DATA")) {
                        activity.noDataReceived = true;
                        activity.car.defaults.clear();
                        if (!activity.fullReportMode) {
                            activity.showFragment(new FaultCodesFragment());
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    errorCount++;
                    if (errorCount == 3)
                        activity.failed = true;
                }
            }
            // Each code list is replaced whole, so a code no longer stored on the car disappears
            // on the next read.
            if (progress[0].equalsIgnoreCase("Error Codes Comfirme")) {
                activity.car.defaultsConf.clear();
                for (int i = 1; i < progress.length; i++) {
                    try {
                        activity.car.defaultsConf.add(progress[i]);
                        errorCount = 0;
                    } catch (Exception e) {
                        errorCount++;
                        if (errorCount == 3)
                            activity.failed = true;
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }

            if (progress[0].equalsIgnoreCase("Error Codes Permanent")) {
                activity.car.defaultsPerm.clear();
                for (int i = 1; i < progress.length; i++) {
                    try {
                        activity.car.defaultsPerm.add(progress[i]);
                        errorCount = 0;
                    } catch (Exception e) {
                        errorCount++;
                        if (errorCount == 3)
                            activity.failed = true;
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                // On CAN this is the last of the three code replies, so the fault screen opens
                // only after all lists are filled.
                if (!activity.fullReportMode) {
                    activity.noDataReceived = true;
                    activity.showFragment(new FaultCodesFragment());
                }
            }

            if (progress[0].equalsIgnoreCase("Error_Codes")) {
                activity.car.defaults.clear();
                // Non-CAN cars are never asked for 07 and 0A, so no lists of a car read before stay.
                if (!activity.car.protocol.contains("CAN")) {
                    activity.car.defaultsConf.clear();
                    activity.car.defaultsPerm.clear();
                }
                for (int i = 1; i < progress.length; i++) {
                    try {
                        activity.car.defaults.add(progress[i]);
                        errorCount = 0;
                    } catch (Exception e) {
                        errorCount++;
                        if (errorCount == 3)
                            activity.failed = true;
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                // On CAN the fault screen waits for the permanent-code reply.
                if (!activity.fullReportMode) {
                    if (!activity.car.protocol.contains("CAN")) {
                        activity.noDataReceived = true;
                        activity.showFragment(new FaultCodesFragment());
                    }
                }
            }
            // Readiness reply: parsed into car.statuses; a parse failure keeps the old statuses
            // and is recorded.
            if (progress[0].equalsIgnoreCase("4")) {
                activity.readinessSent = true;

                try {
                    activity.car.statuses = activity.readinessDecoder.parseReadinessStatus(progress[1]);
                } catch (Exception ce) {
                    FirebaseCrashlytics.getInstance().recordException(ce);
                }
                if (!activity.fullReportMode) {
                    activity.showFragment(new EtatGeneralFragment());
                }
            }

            if (progress[0].equalsIgnoreCase("5")) {

                activity.freezeSent = true;

                try {
                    activity.car.freezes = activity.readinessDecoder.parseReadinessStatusAlt(progress[1]);
                } catch (Exception ce) {
                    FirebaseCrashlytics.getInstance().recordException(ce);
                }
                // In the fullReportMode flow this reply is the last step, so the full report is shown
                // instead of the freeze-frame screen.
                if (activity.fullReportMode) {
                    activity.showFragment(new CompleteReportFragment());
                } else {
                    activity.showFragment(new FreezeCodesFragment());
                }
            }

            // Shows the battery voltage without its V.
            if (progress[0].equalsIgnoreCase("Voltage")) {
                try {
                    ((TextView) activity.findViewById(R.id.tensionBat)).setText(progress[1].replace("V", ""));
                } catch (Exception e) {
                }
            }

            // Dashboard values: each tag writes value and unit into its own views; off the
            // dashboard the views are missing and the exception is ignored.
            if (progress[0].equalsIgnoreCase("12")) {
                try {
                    TextView obdValue = (TextView) activity.findViewById(R.id.regimeMot);
                    TextView unit = (TextView) activity.findViewById(R.id.regimeMotUnit);
                    obdValue.setText(progress[1]);
                    unit.setText(progress[2]);
                } catch (Exception e) {
                }
            }
            if (progress[0].equalsIgnoreCase("13")) {
                try {
                    TextView obdValue = (TextView) activity.findViewById(R.id.tempAd);
                    TextView unit = (TextView) activity.findViewById(R.id.tempsAdUnit);
                    obdValue.setText(progress[1]);
                    unit.setText(progress[2]);
                } catch (Exception e) {
                }
            }

            if (progress[0].equalsIgnoreCase("11")) {
                try {
                    TextView obdValue = (TextView) activity.findViewById(R.id.tempRefroissement);
                    TextView unit = (TextView) activity.findViewById(R.id.tempRefroissementUnit);
                    obdValue.setText(progress[1]);
                    unit.setText(progress[2]);
                } catch (Exception e) {
                }
            }

            // matches needs the whole tag to fit, so only three-digit tags 200 to 299 land here;
            // tags 2 and 222222 do not.
            if (progress[0].matches("2\\d\\d")) {
                try {
                    int pos = Integer.valueOf(progress[0]) - 200;
                    int firstVisiblePosition = activity.listView.getFirstVisiblePosition();

                    // Example: selectedMeasures index 3 is sent as tag 203, so pos is 3. With first visible
                    // row 2, this gives child index 2. Rows that have scrolled off the screen give
                    // null and are skipped.
                    int childIndex = pos - firstVisiblePosition + 1; // my position code
                    View v = activity.listView.getChildAt(childIndex);
                    if (v != null) {
                        TextView obdValue = (TextView) v.findViewById(R.id.valeur);
                        TextView unit = (TextView) v.findViewById(R.id.unite);
                        obdValue.setText(progress[1]);
                        unit.setText(progress[2]);
                    }
                } catch (Exception e) {
                }
            }

            // Supported-PID groups go to the readiness decoder; a parse failure counts toward the
            // three errors.
            if (progress[0].equalsIgnoreCase("41 00")) {
                try {
                    activity.readinessDecoder.parseGroup00(progress[1]);

                } catch (Exception ce) {
                    errorCount++;
                    if (errorCount == 3)
                        activity.failed = true;
                    ce.printStackTrace();
                }
            }

            if (progress[0].equalsIgnoreCase("41 20")) {
                try {
                    activity.readinessDecoder.parseGroup20(progress[1]);
                } catch (Exception ce) {
                    errorCount++;
                    if (errorCount == 3)
                        activity.failed = true;
                    ce.printStackTrace();
                }
            }

            if (progress[0].equalsIgnoreCase("41 40")) {
                try {
                    activity.readinessDecoder.parseGroup40(progress[1]);
                } catch (Exception ce) {
                    errorCount++;
                    if (errorCount == 3)
                        activity.failed = true;
                    ce.printStackTrace();
                }
            }

            // Distance-run speed replies: unit 0 uses the metric targets, any other value the mile
            // targets. A NO DATA reply fails Double.valueOf and is ignored.
            if (progress[0].equalsIgnoreCase("111111")) {
                try {
                    if (activity.settings.unit == 0) {
                        activity.updateGaugeMidLow(Double.valueOf(progress[1]));
                    } else {
                        activity.updateGaugeMidHigh(Double.valueOf(progress[1]));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Speed-run replies, routed the same way between the km/h and mph thresholds.
            if (progress[0].equalsIgnoreCase("222222")) {
                try {
                    if (activity.settings.unit == 0) {
                        activity.updateGaugeHigh(Double.valueOf(progress[1]));
                    } else {
                        activity.updateGaugeLow(Double.valueOf(progress[1]));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Stores the first status byte for the non-CAN code read that follows it.
            if (progress[0].equalsIgnoreCase("29898")) {
                try {
                    activity.statusByte = activity.readinessDecoder.parseFirstByte(progress[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // The log keys take elements 1 to 3 published with this tag: an empty string, the last
            // reply and the protocol label.
            if (progress[0].equalsIgnoreCase("noOxyPossible")) {
                FirebaseCrashlytics.getInstance().setCustomKey("Commands 01:", activity.readinessDecoder.codeList.toString());
                FirebaseCrashlytics.getInstance().setCustomKey("Command getPid: ", activity.readinessDecoder.otherCodes.toString());

                FirebaseCrashlytics.getInstance().setCustomKey("Log 1", progress[1]);
                FirebaseCrashlytics.getInstance().setCustomKey("Log 2", progress[2]);
                FirebaseCrashlytics.getInstance().setCustomKey("Log 3", progress[3]);

                FirebaseCrashlytics.getInstance().recordException(new Exception("oxy"));


                String title = activity.getResources().getString(R.string.info);
                String message = activity.getResources().getString(R.string.noXy);

                activity.showActionPopup(title, message, new DismissCallback() {
                    @Override
                    public void onDismiss() {
                        activity.showFragment(new DiagnosticFragment());
                    }
                });


            }

            // An empty sensor list after a sweep shows the same popup as a sweep that could not
            // start; otherwise the sensor list screen opens.
            if (progress[0].equalsIgnoreCase("oxyDone")) {
                if (activity.oxyReport.sensors.isEmpty()) {
                    activity.showActionPopup(activity.getResources().getString(R.string.info), activity.getResources().getString(R.string.noXy), new DismissCallback() {
                        @Override
                        public void onDismiss() {
                            activity.showFragment(new DiagnosticFragment());
                        }
                    });

                } else {
                    activity.showFragment(new OxyListFragment());

                }
            }

        }
    }

    public boolean retryPending;


    /**
     * Opens the chosen link, sends the adapter setup and the first vehicle queries, and on its
     * final "Start" progress starts ConnectTask2 or reports the failure.
     */
    private static class InitTask extends AsyncTask<String, String, String> {
        MainActivity activity;
        /**
         * Counts errors during setup; the third sets failed, which makes "Start" show the error
         * instead of starting the loop.
         */
        int errorCount = 0;


        /**
         * Clears the flags left by an earlier run, so an old stop request or failure cannot end or
         * fail this one, and the VIN of the car read before.
         */
        public InitTask(MainActivity activity) {
            Log.d("init", "init");
            this.activity = activity;
            activity.failed = false;
            activity.stopRequested = false;
            activity.car.vin = "";
        }


        @Override
        protected String doInBackground(String... params) {
            Log.d("Init", "DoInBackground");

            activity.getApplicationContext();
            try {


                if (activity.settings.connectionType == 0) { // BLUETOOTH
                    // Up to five classic connect attempts, each after a one-second wait; on BLE
                    // the loop only logs.
                    for (int i = 0; i < 5; i++) {
                        Log.d("Init", "DoInBackground CONNECT");
                        if (!activity.bleActive) {
                            try {
                                Log.d("Init", "DoInBackground bSocket CONNECT " + activity.bluetoothSocket.getRemoteDevice().getBondState());
                                Thread.sleep(1000);
                                activity.bluetoothSocket.connect();
                                Log.d("Init", "DoInBackground bSocket CONNECTED");
                            } catch (Exception e) {
                                // A failed connect closes the socket and creates a new one for the
                                // next attempt; if that close throws, the outer catch sets failed.
                                activity.bluetoothSocket.close();
                                activity.openClassicSocket();
                                e.printStackTrace();
                            }

                            if (activity.bluetoothSocket.isConnected()) {
                                Log.i("BLUETOOH", "CONNECTED");
                                break;
                            } else {
                                Log.i("BLUETOOTH", "NOT CONNECTED");
                            }
                        } else {
                            Log.i("BLUETOOTH LE", "HERE");
                        }

                    }

                } else if (activity.settings.connectionType == 1) { // WIFI
                    if (activity.wifiSocket != null){
                        activity.wifiSocket.close();
                    }
                    // Socket(host, port) connects at once, blocking this background thread until
                    // it succeeds or throws.
                    activity.wifiSocket = new Socket(activity.loginPrefs.getWifiHost(), activity.loginPrefs.getWifiPort());
                }

                // Reached whenever no exception leaves the block above, whether or not the classic
                // socket ended up connected.
                activity.linkOpened = true;

            } catch (Exception e) {
                // A failure sets failed, yet the setup commands below are still sent; their errors
                // come back as exception replies.
                e.printStackTrace();

                activity.failed = true;

            }

            Log.i("STATE MAIN", String.valueOf(activity.stopRequested));

            // A stop check follows every command; a stop ends the task without publishing "Start",
            // and the flag is consumed.
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }

            // Start

            publishProgress(activity.sendObdCommand("ATD\r", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }

            // ATD restores the adapter defaults and ATZ resets it; pid 0 gives every setup command
            // a 300 ms wait before its reply is read.
            publishProgress(activity.sendObdCommand("ATZ\r", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }

            // ATI returns the adapter's identification, which parseResponse tags ELM.
            publishProgress(activity.sendObdCommand("ATI\r", 0));

            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }

            // ATM0 turns the adapter's memory off, and ATTP0 follows.
            publishProgress(activity.sendObdCommand("ATM0\r", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }

            publishProgress(activity.sendObdCommand("ATTP0\r", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }

            // ATSP0 plus the protocol setting in lowercase hex: protocol 6 sends ATSP06, protocol
            // 10 ATSP0a. Its reply is not published.
            activity.sendObdCommand("ATSP0" + Integer.toHexString(activity.settings.protocol) + "\r", 0);
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }

            // ATH0 turns headers off and ATE0, sent twice, turns echo off, so replies start with
            // the response bytes that parseResponse matches.
            publishProgress(activity.sendObdCommand("ATH0\r", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }

            publishProgress(activity.sendObdCommand("ATE0\r", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }

            publishProgress(activity.sendObdCommand("ATE0\r", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }

            // ATAT0 turns adaptive timing off and ATSTFF sets the longest response timeout.
            publishProgress(activity.sendObdCommand("ATAT0\r", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }

            publishProgress(activity.sendObdCommand("ATSTFF\r", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }
            // A first 01 00 makes the adapter settle on a protocol, which ATDPN then reports under
            // tag 152012.
            publishProgress(activity.sendObdCommand("01 00", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }
            // the reply is tagged "152012" so that the protocol number can be recognised
            publishProgress(activity.sendObdCommand("ATDPN\r", 152012));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }
            publishProgress(activity.sendObdCommand("ATDP\r", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }
            // 01 00, 01 20 and 01 40 fill the readiness decoder's supported-PID groups through
            // their tags.
            publishProgress(activity.sendObdCommand("01 00", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }
            publishProgress(activity.sendObdCommand("01 00", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }
            publishProgress(activity.sendObdCommand("01 00", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }
            publishProgress(activity.sendObdCommand("01 20", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }
            publishProgress(activity.sendObdCommand("01 40", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }
            // The VIN: its reply reaches the "49 02" branch below; a car without one answers NO DATA.
            publishProgress(activity.sendObdCommand("09 02", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }
            publishProgress(activity.sendObdCommand("ATRV\r", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            } else {
                // "Start" is published only when no stop was requested at the last check.
                publishProgress(new String[]{"Start"});
            }
            cancel(true);
            return "initialize";
        }


        @Override
        protected void onProgressUpdate(String... values) {
            // Final step: without a failure the reading loop starts, car is marked connected and
            // the status screen shows; with one, the retry dialog shows, or ConnexionDoneFragment
            // while debugMode is on.
            if (values[0].equalsIgnoreCase("Start")) {

                if (!activity.failed) {

                    activity.bluetoothTask = new ConnectTask2(activity);
                    activity.bluetoothTask.execute("go", "go", "go");
                    activity.car.enabled = true;

                    FirebaseCrashlytics.getInstance().setCustomKey("brand", activity.car.brand);
                    FirebaseCrashlytics.getInstance().setCustomKey("year", activity.car.year);

                    activity.showFragment(new ConnexionStatusFragment());


                } else {
                    if (!activity.debugMode) {
                        activity.showConnectionError();
                    } else {
                        activity.showFragment(new ConnexionDoneFragment());
                    }
                }

                // debugMode is switched off after the first "Start", whatever the outcome.
                if (activity.debugMode) {
                    activity.debugMode = false;
                }

            }
            // Parse failures of the supported-PID groups count toward the three errors.
            if (values[0].equalsIgnoreCase("41 00")) {
                try {
                    activity.readinessDecoder.parseGroup00(values[1]);
                } catch (Exception e) {
                    errorCount = errorCount + 1;

                    if (errorCount == 3) {
                        activity.failed = true;
                    }
                    e.printStackTrace();
                }
            }
            if (values[0].equalsIgnoreCase("41 20")) {
                try {
                    activity.readinessDecoder.parseGroup20(values[1]);
                } catch (Exception e) {
                    errorCount = errorCount + 1;
                    if (errorCount == 3) {
                        activity.failed = true;
                    }

                    e.printStackTrace();
                }
            }
            if (values[0].equalsIgnoreCase("41 40")) {

                try {
                    activity.readinessDecoder.parseGroup40(values[1]);
                } catch (Exception e) {
                    errorCount = errorCount + 1;
                    if (errorCount == 3) {
                        activity.failed = true;
                    }
                    e.printStackTrace();
                }
            }

            // On the third error this also clears linkOpened and readingPaused along with
            // setting failed.
            if (values[0].equalsIgnoreCase("exception")) {
                errorCount = errorCount + 1;
                if (errorCount == 3) {
                    activity.linkOpened = false;
                    activity.readingPaused = false;
                    activity.failed = true;
                }
            }

            if (values[0].equalsIgnoreCase("41 03")) {

            }

            if (values[0].equalsIgnoreCase("41 12")) {

            }

            if (values[0].equalsIgnoreCase("41 51")) {

            }

            if (values[0].equalsIgnoreCase("49 02")) {
                try {
                    // The VIN replaces the empty value the constructor set; a failure counts as an
                    // error.
                    activity.car.vin = activity.decodeVin(values[1]);

                } catch (Exception e) {
                    errorCount = errorCount + 1;
                    if (errorCount == 3) {
                        activity.failed = true;
                    }
                    e.printStackTrace();
                }
            }

            // ATDPN answers with the protocol number, prefixed with A when it was chosen
            // automatically, and charAt(1) takes the digit after it: "A6" gives protocol number 6
            // and name protocoles[6]. A one-character reply, or a number outside the array, falls
            // back to entry 0.
            if (values[0].equalsIgnoreCase("152012")) {
                final String[] protocoles = activity.getResources().getStringArray(R.array.protocoles);
                try {
                    activity.car.protocolNumber = Character.toString(values[1].charAt(1));
                    activity.car.protocol = protocoles[Integer.parseInt(activity.car.protocolNumber, 16)];
                } catch (Exception e) {
                    activity.car.protocolNumber = "0";
                    activity.car.protocol = protocoles[0];
                }
            }


        }

    }
}
