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
import android.view.LayoutInflater;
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

/**
 * Screen that finds the OBD adapter over Bluetooth or Wi-Fi, sends it commands, turns trouble code
 * replies into decoded codes and times acceleration runs; most state is kept in the public fields
 * below.
 */
public class MainActivity extends BaseActivity {
    public Car car;
    public BluetoothSocket bluetoothSocket;
    public Socket wifiSocket;
    BluetoothDevice bluetoothDevice;
    public BluetoothAdapter bluetoothAdapter;
    public ListView listView;
    public AccountManager dataStore;
    public TextView statusText;
    public TextView ignoreText;
    public RelativeLayout settingsButton;
    public static PinpointManager pinpointManager;
    public int mode = 0;
    private int retryCount = 1;
    public String connectionState = "other";
    private int selectedPosition = -1;
    public UserProfile settings;
    public BleManager obdConnection = null;
    public ArrayList history;
    String tag = MainActivity.class.getSimpleName();
    public DtcDescriptions helper;
    private ConnectTask2 bluetoothTask;
    Boolean connectionFlag = Boolean.FALSE;
    public ReadinessDecoder commandManager;
    public Obd2OxygenDecoder oxyReport;
    protected PowerManager.WakeLock wakeLock;
    ArrayList deviceList = new ArrayList();
    ArrayList deviceAddresses = new ArrayList();
    ArrayList deviceObjects = new ArrayList();
    public BluetoothLeService bleService = null;
    public ForgotPasswordHandler2 commandHandler = null;
    public boolean debugMode = false;
    public ArrayList commandQueue = new ArrayList();
    public Boolean caughtException = Boolean.FALSE;
    public boolean readingPaused = false;
    public boolean stopRequested = false;
    public ArrayList cars;
    private boolean failed = false;
    public boolean cancelled = false;
    public boolean clearRequested = false;
    public boolean ready = false;
    public boolean isPaused = false;
    public boolean calibrationReceived = false;
    public boolean fuelRequested = false;
    public boolean fuelRequestedAlt = false;
    public boolean isSecure = false;
    public LoginPrefs dataAdapter;
    private LinearLayout contentContainer;
    public boolean inFullScreen = false;
    public boolean isSending = false;
    public boolean ignoreErrors = false;
    public boolean hasSeenIntro = false;
    public RelativeLayout mainLayout;
    public RelativeLayout bottomLayout;
    public boolean bleActive = false;
    PopupWindow accelPopup;
    /**
     * Follows adapter state, discovery results and pairing requests; it only reacts to the actions
     * tested below and ignores the rest.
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
                // Any state other than STATE_ON, including a missing extra read as
                // Integer.MIN_VALUE, switches the adapter back on.
                MainActivity.this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                MainActivity.this.bluetoothAdapter.enable();
                return;
            }
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                return;
            }
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Once connectionFlag is set, the end of discovery leaves the current connection
                // attempt alone.
                if (MainActivity.this.connectionFlag.booleanValue()) {
                    return;
                }
                // An empty result offers a retry; any found device leads to
                // showBluetoothDisabledPopup instead.
                if (MainActivity.this.deviceAddresses.isEmpty()) {
                    MainActivity.this.showConnectionErrorRetry();
                    return;
                } else {
                    MainActivity.this.showBluetoothDisabledPopup();
                    return;
                }
            }
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The three lists are appended together so that one index refers to the same
                // device in each of them.
                MainActivity.this.deviceList.add(bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress());
                MainActivity.this.deviceAddresses.add(bluetoothDevice.getAddress());
                MainActivity.this.deviceObjects.add(bluetoothDevice);
                return;
            }
            if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                Log.d("Pairing", "ReceivedPairing");
                BluetoothDevice requestingDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only a request from the device the user selected is answered; addresses are
                // compared ignoring case.
                if (requestingDevice == null || MainActivity.this.bluetoothDevice == null
                        || !requestingDevice.getAddress().equalsIgnoreCase(MainActivity.this.bluetoothDevice.getAddress())) {
                    return;
                }
                MainActivity.this.connectionFlag = Boolean.FALSE;
                // Answers the pairing request with the adapter's PIN through the hidden device methods
                try {
                    if (Build.VERSION.SDK_INT >= 19) {
                        byte[] code = "1234".getBytes();
                        MainActivity.this.bluetoothDevice.getClass().getMethod("setPin", byte[].class).invoke(MainActivity.this.bluetoothDevice, code);
                        MainActivity.this.bluetoothDevice.getClass().getMethod("setPairingConfirmation", Boolean.TYPE).invoke(MainActivity.this.bluetoothDevice, Boolean.TRUE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shown on API 19+ whether or not the reflective calls above succeeded, since
                // their failure is only printed.
                if (Build.VERSION.SDK_INT >= 19) {
                    MainActivity mainActivity = MainActivity.this;
                    mainActivity.showPopup(mainActivity.getResources().getString(R.string.info), MainActivity.this.getResources().getString(R.string.pairingComplete));
                }
            }
        }
    };
    /**
     * Starts at -1; onSpeedSample raises it and the accumulate methods write samples[attempts -
     * 1], so it has to be between 1 and 5 when they store a value.
     */
    int attempts = -1;
    /**
     * Five timing slots in seconds, filled in order by accumulateSamples and accumulateDistance.
     */
    double[] samples = new double[5];
    long elapsedMs = 0;
    long deltaMs = 0;
    double distanceKm = 0.0d;
    long lastTickMs = 0;
    double averageValue = 0.0d;
    public boolean rpmQueryEnabled = false;
    public boolean dirty = false;
    public boolean accelPopupShown = false;
    // Collects the hex bytes following a 43/47/4A response header and decodes them two by two
    private ArrayList parseIsoCodes(String str) {
        String[] strArr = str.split(" ");
        ArrayList arrayList = new ArrayList();
        int i = 0;
        boolean z = false;
        int i2 = 0;
        for (int i3 = 0; i3 < strArr.length; i3++) {
            if ((i == 0 && strArr[i3].equalsIgnoreCase("43")) || (i == 0 && strArr[i3].equalsIgnoreCase("47")) || (i == 0 && strArr[i3].equalsIgnoreCase("4A"))) {
                try {
                    Integer.parseInt(strArr[i3], 16);
                    arrayList.add(strArr[i3]);
                    z = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (i > 0) {
                try {
                    Integer.parseInt(strArr[i3], 16);
                    arrayList.add(strArr[i3]);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // The counter goes up on the header's own token, so every later token, a second 43
            // included, is taken by the i > 0 branch.
            if (z) {
                i++;
            }
        }
        // The byte after the header is read as a hex count; it is only reported to Crashlytics and
        // never limits decoding.
        if (arrayList.size() > 1) {
            i2 = Integer.valueOf((String) arrayList.get(1), 16).intValue();
        }
        ArrayList arrayList3 = new ArrayList();
        // Drops the header and count. With fewer than two entries the exception is swallowed and
        // the list ends empty, so no codes are returned.
        try {
            arrayList.remove(0);
            arrayList.remove(0);
        } catch (Exception unused) {
        }
        if (arrayList.size() != 0) {
            // Integer division already happened inside round, so an odd trailing byte is never
            // decoded.
            for (int i4 = 0; i4 < Math.round(arrayList.size() / 2); i4++) {
                try {
                    String str2 = (String) arrayList.get(i4 * 2);
                    String str3 = (String) arrayList.get((i4 * 2) + 1);
                    if (str2.equalsIgnoreCase("00") && str2.equalsIgnoreCase(str3)) {
                        break;
                    }
                    arrayList3.add(decodeTroubleCode(str2, str3));
                } catch (Exception e3) {
                    e3.printStackTrace();
                    FirebaseCrashlytics.getInstance().setCustomKey("Raw Codes", arrayList.toString());
                    FirebaseCrashlytics.getInstance().setCustomKey("length", i2);
                    FirebaseCrashlytics.getInstance().log(str);
                    FirebaseCrashlytics.getInstance().recordException(e3);
                    break;
                }
            }
        }
        // Every call, even a clean one, sends a non-fatal report holding the raw reply, protocol
        // and decoded codes.
        FirebaseCrashlytics.getInstance().setCustomKey("RawData", str);
        FirebaseCrashlytics.getInstance().setCustomKey("Protocole", this.car.protocol);
        FirebaseCrashlytics.getInstance().setCustomKey("Raw Codes", arrayList.toString());
        FirebaseCrashlytics.getInstance().setCustomKey("DecodedCodes", arrayList3.toString());
        FirebaseCrashlytics.getInstance().setCustomKey("length", i2);
        FirebaseCrashlytics.getInstance().recordException(new Exception("getCodeIso"));
        return arrayList3;
    }
    // Decodes byte pairs, skipping the first byte of every 7-byte frame
    private ArrayList parseNonIsoCodes(String str, int i) {
        ArrayList arrayList = new ArrayList();
        String[] strArr = str.split(" ");
        int i2 = 0;
        do {
            try {
                // An odd token count leaves a pair without its second byte. The index error ends
                // the loop through the catch, which reports the raw reply.
                int i3 = i2 % 7;
                if (i3 == 0) {
                    i2++;
                } else {
                    String str2 = strArr[i2];
                    String str3 = strArr[i2 + 1];
                    if (str2.equalsIgnoreCase("00") && str2.equalsIgnoreCase(str3)) {
                        break;
                    }
                    arrayList.add(decodeTroubleCode(str2, str3));
                    i2 += 2;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().setCustomKey("Raw Codes", str);
                FirebaseCrashlytics.getInstance().setCustomKey("length", i);
                FirebaseCrashlytics.getInstance().log(str);
                FirebaseCrashlytics.getInstance().recordException(e);
                break;
            }
        } while (i2 < strArr.length);
        FirebaseCrashlytics.getInstance().setCustomKey("RawData", str);
        FirebaseCrashlytics.getInstance().setCustomKey("Protocole", this.car.protocol);
        FirebaseCrashlytics.getInstance().setCustomKey("DecodedCodes", arrayList.toString());
        FirebaseCrashlytics.getInstance().setCustomKey("length", i);
        FirebaseCrashlytics.getInstance().recordException(new Exception("getCodeNonIso"));
        Log.e("Byte", arrayList.toString());
        return arrayList;
    }
    /**
     * Each call clears both published lists and copies the unit setting, even when neither timing
     * mode is on.
     */
    private void onSpeedSample(double d) {
        Car car = this.car;
        car.tempsDA.clear();
        this.car.temps100.clear();
        this.car.unit = this.settings.unit;
        if (this.dirty | this.rpmQueryEnabled) {
            // A standstill sample restarts the clock, so a run is timed from the moment the car
            // starts moving. The prompt is shown once until a moving sample arrives.
            if (d == 0.0d) {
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
                // The popup is null if no standstill was seen yet; the exception is swallowed.
                this.accelPopup.dismiss();
            } catch (Exception unused) {
            }
            this.attempts++;
        }
    }
    private void startMinutePing() {
        if (MinutePing.instance == null) {
            startService(new Intent(this, MinutePing.class));
        } else {
            MinutePing.instance.refresh();
        }
    }
    /**
     * Locale.US keeps a dot as the decimal separator whatever the device language. An empty slot
     * is shown as "--". One mode publishes the first 4 slots and the other all 5, both from the
     * same array.
     */
    private void publishSamples() {
        if (this.rpmQueryEnabled) {
            for (int i = 0; i < 4; i++) {
                double d = this.samples[i];
                if (d != 0.0d) {
                    this.car.tempsDA.add(String.format(Locale.US, "%.2f", d));
                } else {
                    this.car.tempsDA.add("--");
                }
            }
        }
        if (this.dirty) {
            for (int i2 = 0; i2 < 5; i2++) {
                double d2 = this.samples[i2];
                if (d2 != 0.0d) {
                    this.car.temps100.add(String.format(Locale.US, "%.2f", Double.valueOf(d2)));
                } else {
                    this.car.temps100.add("--");
                }
            }
        }
        saveCarLocally(this.settings, this.car);
    }
    /**
     * d is the speed threshold and d2 the new speed in km/h; timing stops after 60 s by setting
     * attempts to 6.
     */
    private void accumulateSamples(double d, double d2) {
        if (this.elapsedMs < 60000) {
            this.deltaMs = System.currentTimeMillis() - this.lastTickMs;
            this.lastTickMs = System.currentTimeMillis();
            long j = this.elapsedMs;
            long j2 = this.deltaMs;
            long j3 = j + j2;
            this.elapsedMs = j3;
            double d3 = this.distanceKm;
            // Left-rectangle integration using the previous speed over the elapsed milliseconds.
            // Example: 90 km/h held for 1000 ms adds 90 × 1000 / 3.6E6 = 0.025 km.
            double d4 = this.averageValue * j2;
            Double.isNaN(d4);
            this.distanceKm = d3 + (d4 / 3.6E6d);
            this.averageValue = d2;
            if (d2 > d) {
                double[] dArr = this.samples;
                int i = this.attempts;
                double d5 = j3;
                Double.isNaN(d5);
                // Milliseconds to seconds, e.g. 12340 ms is stored as 12.34.
                dArr[i - 1] = d5 * 0.001d;
                this.attempts = i + 1;
                return;
            }
            return;
        }
        this.attempts = 6;
    }
    /**
     * Same timing as accumulateSamples, but the stored time is when the distance covered passes d
     * kilometres; after 60 s attempts becomes 5.
     */
    private void accumulateDistance(double d, double d2) {
        if (this.elapsedMs < 60000) {
            this.deltaMs = System.currentTimeMillis() - this.lastTickMs;
            this.lastTickMs = System.currentTimeMillis();
            long j = this.elapsedMs;
            long j2 = this.deltaMs;
            long j3 = j + j2;
            this.elapsedMs = j3;
            double d3 = this.distanceKm;
            double d4 = this.averageValue * j2;
            Double.isNaN(d4);
            double d5 = d3 + (d4 / 3.6E6d);
            this.distanceKm = d5;
            this.averageValue = d2;
            if (d5 > d) {
                double[] dArr = this.samples;
                int i = this.attempts;
                double d6 = j3;
                Double.isNaN(d6);
                dArr[i - 1] = d6 * 0.001d;
                this.attempts = i + 1;
                return;
            }
            return;
        }
        this.attempts = 5;
    }
    /**
     * connectionType 0 writes to the Bluetooth socket and 1 to the Wi-Fi socket; any other value
     * sends nothing. A carriage return ends every command.
     */
    private void sendCommand(String str) throws IOException {
        int i = this.settings.connectionType;
        if (i == 0) {
            OutputStream outputStream = this.bluetoothSocket.getOutputStream();
            outputStream.write((str + "\r").getBytes());
            outputStream.flush();
            return;
        }
        if (i == 1) {
            OutputStream outputStream2 = this.wifiSocket.getOutputStream();
            outputStream2.write((str + "\r").getBytes());
            outputStream2.flush();
        }
    }
    /**
     * Same terminator as sendCommand, sent over the BLE link together with the given int.
     */
    private void sendCommandWithDelay(String str, int i) {
        this.obdConnection.sendCommand(str + "\r", i);
    }
    private void showConnectionError() {
        try {
            showConfirmPopup(getApplication().getResources().getString(R.string.info), getApplication().getResources().getString(R.string.connexionError), getApplication().getResources().getString(R.string.retry), getApplication().getResources().getString(R.string.annuler), new ActionListener() {
                @Override
                public void onStart() {
                    MainActivity.this.returnToHome();
                }
                @Override
                public void onStop() {
                    try {
                        // Retrying resumes startup only in the "connexion4" state; otherwise both
                        // buttons lead home.
                        if (MainActivity.this.connectionState == "connexion4") {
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
    private void showConnectionErrorRetry() {
        try {
            showConfirmPopup(getApplication().getResources().getString(R.string.info), getApplication().getResources().getString(R.string.connexionError), getApplication().getResources().getString(R.string.retry), getApplication().getResources().getString(R.string.annuler), new ActionListener() {
                @Override
                public void onStart() {
                    MainActivity.this.returnToHome();
                }
                @Override
                public void onStop() {
                    MainActivity.this.continueStartup();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks the user to confirm that the named network or device is their adapter before connecting
     * to it.
     */
    private void confirmDevice(String str) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String str2 = getApplication().getResources().getString(R.string.areYousure) + " " + str + " " + getApplication().getResources().getString(R.string.isyouOBD);
            String string = getApplication().getResources().getString(R.string.oui);
            String string2 = getApplication().getResources().getString(R.string.annuler);
            showConfirmPopup(getApplication().getResources().getString(R.string.info), str2, string, string2, new ActionListener() {
                @Override
                public void onStart() {
                    MainActivity.this.returnToHome();
                }
                @Override
                public void onStop() {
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
    private void showDeviceChooser(final ArrayList arrayList, final ArrayList arrayList2, final ArrayList arrayList3, BluetoothAdapter bluetoothAdapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.select_dialog_singlechoice, (String[]) arrayList.toArray(new String[arrayList.size()]));
        builder.setTitle(R.string.bluetoothselection);
        builder.setSingleChoiceItems(arrayAdapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                int checkedItemPosition = ((AlertDialog) dialogInterface).getListView().getCheckedItemPosition();
                // Indexes the device objects with the row of the display list; this needs both
                // lists built in the same order.
                MainActivity.this.bluetoothDevice = (BluetoothDevice) arrayList3.get(checkedItemPosition);
                MainActivity.this.reconnect();
            }
        });
        builder.setPositiveButton(R.string.notList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.this.showBluetoothDisabledPopup();
            }
        });
        builder.show();
    }
    private void discoverDevices() {
        this.bleActive = false;
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        ArrayList arrayList3 = new ArrayList();
        int i = 0;
        try {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!defaultAdapter.isEnabled()) {
                // Waits a second after enabling so the bonded device query sees an active adapter;
                // this blocks the calling thread.
                defaultAdapter.enable();
                Thread.sleep(1000L);
            }
            Set<BluetoothDevice> bondedDevices = defaultAdapter.getBondedDevices();
            if (bondedDevices.size() > 0) {
                for (BluetoothDevice bluetoothDevice : bondedDevices) {
                    arrayList.add(bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress());
                    arrayList2.add(bluetoothDevice.getAddress());
                    arrayList3.add(bluetoothDevice);
                    // With several matching names, the last one seen is the one kept.
                    if (bluetoothDevice.getName().equalsIgnoreCase("RallaNix") || bluetoothDevice.getName().equalsIgnoreCase("OBDII")) {
                        i++;
                        this.bluetoothDevice = bluetoothDevice;
                    }
                }
                // Connects directly only when exactly one known adapter is paired
                if (i != 1 || this.bluetoothDevice == null) {
                    showDeviceChooser(arrayList, arrayList2, arrayList3, defaultAdapter);
                } else {
                    reconnect();
                }
            } else {
                showBluetoothDisabledPopup();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            final Exception exc = e;
            // The text of the exception tells a missing BLUETOOTH_CONNECT permission apart from
            // any other Bluetooth failure.
            showActionPopup(getApplication().getResources().getString(R.string.info), (!e.toString().contains("android.permission.BLUETOOTH_CONNECT") ? getApplication().getResources().getString(R.string.noBluetooth) : getApplication().getResources().getString(R.string.mustAuthorize)) , new DismissCallback() {
                @Override
                public void onDismiss() {
                    MainActivity.this.returnToHome();
                    // After going home, opens this app's settings page so the permission can be
                    // granted.
                    if (exc.toString().contains("android.permission.BLUETOOTH_CONNECT")) {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", MainActivity.this.getPackageName(), null));
                        MainActivity.this.startActivity(intent);
                    }
                }
            });
        }
    }
    private void checkWifiSsid() {
        // WifiManager returns the SSID in double quotes, which are removed before comparing. A
        // null SSID is shown as "Wifi" in the confirmation.
        String ssid = ((WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
        if (ssid != null) {
            ssid = ssid.replace("\"", "").trim();
        } else {
            ssid = "Wifi";
        }
        // A network with another name is not refused; the user is asked to confirm it.
        if (!ssid.equalsIgnoreCase("RallaNix")) {
            confirmDevice(ssid);
        } else {
            reconnect();
        }
    }
    /**
     * Full-screen focusable popup; it is returned so callers such as onSpeedSample can dismiss it
     * themselves.
     */
    public PopupWindow showPopup(String str, String str2) {
        LayoutInflater layoutInflater = (LayoutInflater) getLayoutInflater();
        View inflate = layoutInflater.inflate(R.layout.popup, (ViewGroup) null);
        final PopupWindow popupWindow = new PopupWindow(inflate, -1, -1, true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(inflate, Gravity.CENTER, 0, 0);
        TextView textView = inflate.findViewById(R.id.titrePopup);
        TextView textView2 = inflate.findViewById(R.id.textePopup);
        Button button = inflate.findViewById(R.id.btnPopup);
        textView.setText(str);
        textView2.setText(str2);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }
    public PopupWindow showActionPopup(String str, String str2, final DismissCallback dismissCallback) {
        LayoutInflater layoutInflater = (LayoutInflater) getLayoutInflater();
        View inflate = layoutInflater.inflate(R.layout.popup, (ViewGroup) null);
        final PopupWindow popupWindow = new PopupWindow(inflate, -1, -1, true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(inflate, Gravity.CENTER, 0, 0);
        TextView textView = inflate.findViewById(R.id.titrePopup);
        TextView textView2 = inflate.findViewById(R.id.textePopup);
        Button button = inflate.findViewById(R.id.btnPopup);
        textView.setText(str);
        textView2.setText(str2);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The callback runs before the popup is dismissed.
                dismissCallback.onDismiss();
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }
}
