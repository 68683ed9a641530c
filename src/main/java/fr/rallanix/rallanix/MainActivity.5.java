package fr.rallanix.rallanix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import fr.rallanix.rallanix.Services.BluetoothLeService;
import java.util.ArrayList;
import app.screens.FaultCodesFragment;
import app.screens.CompleteReportFragment;
import app.screens.OxyListFragment;
import app.screens.DiagnosticFragment;
import app.screens.EtatGeneralFragment;
import app.screens.FreezeCodesFragment;
import app.dtc.ForgotPasswordHandler2;
import app.dtc.ResultCallback;
import app.dtc.LoginPrefs;
import app.dtc.BleManager;
import app.dtc.Obd2OxygenDecoder;
import app.dtc.ReadinessDecoder;
import app.dtc.UserProfile;
import app.dtc.Car;
import app.dtc.AccountManager;
import app.dtc.DismissCallback;

import base.BaseActivity;

public class MainActivity extends BaseActivity {
    private ConnectTask connectTask;
    public ReadinessDecoder commandManager;
    public Obd2OxygenDecoder oxyReport;
    public ArrayList history;
    public ListView listView;
    public LoginPrefs loginPrefs;
    public RelativeLayout rootLayout;
    public TextView textView;
    public Car car;
    public UserProfile settings;
    public AccountManager accountManager;
    public ArrayList itemList;
    public BluetoothAdapter bluetoothAdapter;
    BluetoothDevice device;
    private LinearLayout linearLayout;
    String tag = MainActivity.class.getSimpleName();
    private int selectedPosition = -1;
    public int mode = 0;
    private int currentStep = 1;
    public BleManager obdConnection = null;
    ArrayList deviceList;
    ArrayList deviceNameList;
    public BluetoothLeService mBluetoothLeService;
    public ForgotPasswordHandler2 forgotPasswordHandler;
    public Boolean caughtException;
    public boolean readingPaused;
    public boolean stopRequested;
    private boolean failed;
    public boolean cancelled;
    public boolean clearRequested;
    public boolean noDataReceived;
    public boolean isPaused;
    public boolean calibrationReceived;
    public boolean fuelRequested;
    public boolean fuelRequestedAlt;
    public boolean isSecure;
    public boolean inFullScreen;
    public boolean isSending;
    public boolean ignoreErrors;
    public boolean bleActive;
    int attemptCount;
    public boolean rpmQueryEnabled;
    public boolean dirty;

    public void connectBluetooth(boolean fb, ResultCallback callback) {
        Log.e(tag, "connectBluetooth");
        try {

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // enable() only starts turning the adapter on. The one-second sleep gives it time
            // before the scan; if the adapter is still off, the scan can fail and end up in the
            // catch.
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
                Thread.sleep(1000);
            }

            // BLE scanning is only tried from API 21 up. Below that, fb set means neither
            // discovery nor the callback runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.e(tag, "BLUEACTION " + String.valueOf(obdConnection == null));
                if (obdConnection == null) {
                    obdConnection = new BleManager(bluetoothAdapter, mBluetoothLeService, this);
                    obdConnection.startScan(bluetoothAdapter, new ResultCallback() {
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
                            // When fb is false, a failed scan falls back to classic discovery.
                            // When fb is true, the failure goes to the caller instead, and nothing
                            // happens if callback is null.
                            if (!fb) {
                                discoverDevices();
                            } else if (callback != null) {
                                callback.onFailure(e);
                            }
                        }
                    });
                } else {
                    Log.e(tag, "BLUEACTION " + String.valueOf(obdConnection.isConnected()));
                    // An existing connection that is still up is reused without a new scan. A null
                    // callback means reconnect() continues the flow.
                    if (obdConnection.isConnected()) {
                        bleActive = true;
                        if (callback != null) {
                            callback.onSuccess();
                        } else {
                            reconnect();
                        }
                    } else {
                        obdConnection.startScan(bluetoothAdapter, new ResultCallback() {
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
                                if (!fb) {
                                    discoverDevices();
                                } else if (callback != null) {
                                    callback.onFailure(e);
                                }
                            }
                        });
                    }
                }
            } else if (!fb) {
                discoverDevices();
            }

        } catch (final Exception ex) {
            // The connection is reset before the popup, so a later call builds a fresh BleManager.
            resetConnection();
            FirebaseCrashlytics.getInstance().recordException(ex);
            String title = getApplication().getResources().getString(R.string.info);
            String message;
            // A missing BLUETOOTH_CONNECT permission shows up in the exception text. In that case
            // the dismiss handler opens this app's settings page so the permission can be granted.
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

    public void startReading() {
        InitTask initTask = new InitTask(this);
        initTask.execute(new String[]{"go", "go", "go"});
    }

    /**
     * Background loop that rereads the activity's flags on every pass and sends one group of
     * requests per active flag. Results come back through publishProgress and are applied on the
     * main thread in onProgressUpdate.
     */
    private static class ConnectTask extends AsyncTask<String, String, String> {
        int errorCount = 0;
        double lastFirstValue = 0;
        double lastSecondValue = 0;
        ImageView leftImage = null;
        ImageView rightImage = null;
        MainActivity activity;

        /**
         * Clears the flags a previous task may have left set, so a new task starts in the default
         * polling mode.
         */
        public ConnectTask(MainActivity activity) {
            this.activity = activity;
            this.activity.failed = false;
            this.activity.cancelled = false;
            this.activity.clearRequested = false;
            this.activity.stopRequested = false;
        }

        @Override
        protected String doInBackground(String... params) {
            activity.getApplicationContext();
            while (true) {
                // The stop flag is consumed here, so a later task does not stop on its first pass.
                if (activity.stopRequested) {
                    Log.d("Stop", String.valueOf(activity.stopRequested));
                    activity.stopRequested = false;
                    break;
                }
                // Repeats the fault-code read on every pass until noDataReceived is set. That
                // happens on a "NO DATA" reply to tag "2", when the permanent list arrives, or, on
                // non-CAN protocols, when the "Error_Codes" list arrives.
                if (activity.cancelled && !activity.noDataReceived) {

                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // On non-CAN the 01 01 reply goes to tag 29898, whose branch stores its first
                    // byte in mode before the code reads.
                    if (!activity.car.protocol.contains("CAN")) {
                        publishProgress(activity.sendObdCommand("01 01", 29898));
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                        }
                    }


                    publishProgress(activity.sendObdCommand("03", 2987));
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                    if (activity.car.protocol.contains("CAN")) {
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
                    // The clear is sent again on every pass until the "3" branch of
                    // onProgressUpdate clears clearRequested. The 1000 ms sleep gives the adapter
                    // time to finish before the next request.
                    publishProgress(activity.sendObdCommand("04", 3));

                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // One-shot request. The "4" branch sets isPaused, which stops this block from
                // firing again until isPaused is reset elsewhere.
                if (activity.fuelRequested && !activity.isPaused) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    publishProgress(activity.sendObdCommand("01 01", 4));
                }
                // One-shot request. The "5" branch sets calibrationReceived, which stops this
                // block from repeating.
                if (activity.fuelRequestedAlt && !activity.calibrationReceived) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    publishProgress(activity.sendObdCommand("01 41", 5));
                }

                // Asks for the three supported-PID groups once. The replies are parsed by the "41
                // 00", "41 20" and "41 40" branches.
                if (activity.isSending) {
                    publishProgress(activity.sendObdCommand("01 00", 300));
                    publishProgress(activity.sendObdCommand("01 20", 300));
                    publishProgress(activity.sendObdCommand("01 40", 300));
                    activity.isSending = false;
                }

                if (activity.inFullScreen) {
                    for (int h = 0; h < activity.history.size(); h++) {
                        try {
                            // history holds indexes into codeList. Index h is sent with tag 200 +
                            // h so the list-row branch in onProgressUpdate can find the row again.
                            publishProgress(activity.sendObdCommand("01 " + activity.commandManager.codeList.get((Integer) activity.history.get(h)), h + 200));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (activity.ignoreErrors) {
                    // A new decoder is built on every oxygen request, so sensors from an earlier
                    // run never carry over.
                    activity.oxyReport = new Obd2OxygenDecoder(activity.car.protocol, activity);

                    String proto = "CAN";
                    String error = "noOxyPossible";
                    String comm = "";
                    // Non-CAN first asks for 05 00, then for the first entry of otherCodes. CAN
                    // only asks for the otherCodes entry. A reply shorter than two elements is
                    // passed on as an empty string, and comm records "Empty ?".
                    if (!activity.car.protocol.contains("CAN")) {
                        proto = "NON CAN";
                        if (activity.commandManager.otherCodes.size() != 0) {
                            String[] result = activity.sendObdCommand("05 00", 9999);
                            if (result.length < 2) {
                                comm = "Empty ?";
                                activity.oxyReport.parseExtendedPids("");
                            } else {
                                comm = result[1];
                                activity.oxyReport.parseExtendedPids(result[1]);
                            }
                            String commf = (String) activity.commandManager.otherCodes.get(0);
                            String[] result2 = activity.sendObdCommand(commf, 9999);
                            if (result2.length < 2) {
                                comm = "Empty ?";
                                activity.oxyReport.parseSupportedPids("");
                            } else {
                                comm = result2[1];
                                activity.oxyReport.parseSupportedPids(result2[1]);
                            }
                        } else {
                            // With no otherCodes the new decoder parses nothing. Its command list
                            // stays empty, so this pass ends in the "noOxyPossible" report.
                            activity.ignoreErrors = false;
                        }
                    } else {
                        if (activity.commandManager.otherCodes.size() != 0) {
                            String commf = (String) activity.commandManager.otherCodes.get(0);
                            String[] result3 = activity.sendObdCommand(commf, 9999);
                            if (result3.length < 2) {
                                comm = "Empty ?";
                                activity.oxyReport.parseSupportedPids("");
                            } else {
                                comm = result3[1];
                                activity.oxyReport.parseSupportedPids(result3[1]);
                            }
                        }
                    }

                    if (activity.oxyReport.commands.size() != 0) {

                        for (int i = 0; i < activity.oxyReport.commands.size(); i++) {
                            // Clearing ignoreErrors from the UI ends the sensor sweep early. The
                            // result is still published as "oxyDone" with whatever sensors were
                            // decoded so far.
                            if (!activity.ignoreErrors) {
                                break;
                            }
                            String[] result2 = activity.sendObdCommand((String) activity.oxyReport.commands.get(i), 9999);
                            Log.e("DEBE", String.valueOf(i));
                            activity.oxyReport.decodeResponse(result2[1]);
                        }
                        activity.ignoreErrors = false;
                        publishProgress("oxyDone");

                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    } else {
                        activity.ignoreErrors = false;
                        // The layout matches the "noOxyPossible" branch: element 1 is empty,
                        // element 2 is the last raw reply or "Empty ?", and element 3 is the
                        // protocol label. These become the Log 1 to Log 3 crash keys.
                        publishProgress(new String[]{error, "", comm, proto});
                    }


                }

                // Live dashboard polling runs only while every mode flag is off. Any one-shot or
                // mode request pauses the four readings until that request clears its own flag.
                if (!activity.cancelled && !activity.clearRequested && !activity.fuelRequested && !activity.fuelRequestedAlt && !activity.isSecure && !activity.inFullScreen && !activity.dirty && !activity.rpmQueryEnabled && !activity.ignoreErrors) {
                    publishProgress(activity.sendObdCommand("01 05", 11));
                    publishProgress(activity.sendObdCommand("01 0C", 12));
                    publishProgress(activity.sendObdCommand("01 0F", 13));
                    publishProgress(activity.sendObdCommand("ATRV", 14));
                }

                if (activity.rpmQueryEnabled) {
                    publishProgress(activity.sendObdCommand("01 0D", 111111));
                }

                if (activity.dirty) {
                    publishProgress(activity.sendObdCommand("01 0D", 222222));
                }
                if (activity.failed) {
                    publishProgress("hasCaughtException");
                    break;
                }
            }
            // The task is cancelled even after a normal stop. AsyncTask therefore calls
            // onCancelled instead of onPostExecute, and "Read" is never delivered.
            cancel(true);
            return "Read";
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            if (progress[0].equalsIgnoreCase("exception")) {
                errorCount++;
                if (errorCount == 3)
                    activity.failed = true;
            }
            // Each decoding error adds one to errorCount, and a good reply on tags "12" or "1" or
            // a stored list entry sets it back to 0. Three errors in a row set failed, so the loop
            // sends "hasCaughtException" on its next pass and stops. Once the count passes 3 it
            // can no longer equal 3, but by then the loop is already ending.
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
            // This is the only branch that clears clearRequested. It also sets cancelled, which
            // turns the loop's next passes into fault-code reads after the clear.
            if (progress[0].equalsIgnoreCase("3")) {
                activity.clearRequested = false;
                activity.cancelled = true;
            }

            // Turns off the car connection state after three errors in a row, and shows the
            // connection error once.
            if (progress[0].equalsIgnoreCase("hasCaughtException")) {
                activity.showConnectionError();
                activity.caughtException = false;
                activity.readingPaused = false;
                activity.car.enabled = false;
            }

            if (progress[0].equalsIgnoreCase("2")) {
                try {
                    // "NO DATA" means no stored codes. The old list is emptied and the repeated
                    // code read stops. With isSecure set, the report flow stays on its current
                    // screen.
                    if (progress[1].equalsIgnoreCase("NO DATA")) {
                        activity.noDataReceived = true;
                        activity.car.defaults.clear();
                        if (!activity.isSecure) {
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
            // Each incoming list replaces the stored one rather than adding to it, so repeated
            // reads do not duplicate codes.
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
                if (!activity.isSecure) {
                    activity.noDataReceived = true;
                    activity.showFragment(new FaultCodesFragment());
                }
            }

            if (progress[0].equalsIgnoreCase("Error_Codes")) {
                activity.car.defaults.clear();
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
                if (!activity.isSecure) {
                    // On CAN the fault-code screen waits for the "Error Codes Permanent" branch,
                    // because 07 and 0A are requested after 03. On other protocols only 03 is
                    // sent, so this list is the last one and must end the repeat itself.
                    if (!activity.car.protocol.contains("CAN")) {
                        activity.noDataReceived = true;
                        activity.showFragment(new FaultCodesFragment());
                    }
                }
            }
            if (progress[0].equalsIgnoreCase("4")) {
                activity.isPaused = true;

                try {
                    activity.car.statuses = activity.commandManager.parseReadinessStatus(progress[1]);
                } catch (Exception ce) {
                    FirebaseCrashlytics.getInstance().recordException(ce);
                }
                if (!activity.isSecure) {
                    activity.showFragment(new EtatGeneralFragment());
                }
            }

            if (progress[0].equalsIgnoreCase("5")) {

                activity.calibrationReceived = true;

                try {
                    activity.car.freezes = activity.commandManager.parseReadinessStatusAlt(progress[1]);
                } catch (Exception ce) {
                    FirebaseCrashlytics.getInstance().recordException(ce);
                }
                // In the isSecure flow this reply is the last step, so the full report is shown
                // instead of the freeze-frame screen.
                if (activity.isSecure) {
                    activity.showFragment(new CompleteReportFragment());
                } else {
                    activity.showFragment(new FreezeCodesFragment());
                }
            }

            // The adapter's reply carries a trailing V. It is removed because the layout shows the
            // unit separately.
            if (progress[0].equalsIgnoreCase("Voltage")) {
                try {
                    ((TextView) activity.findViewById(R.id.tensionBat)).setText(progress[1].replace("V", ""));
                } catch (Exception e) {
                }
            }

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

            if (progress[0].contains("20")) {
                try {
                    int pos = Integer.valueOf(progress[0]) - 200;
                    int firstVisiblePosition = activity.listView.getFirstVisiblePosition();

                    // Example: history index 3 is sent as tag 203, so pos is 3. With first visible
                    // row 2, this gives child index 2. Rows that have scrolled off the screen give
                    // null and are skipped.
                    int yourlievtItemPostion = pos - firstVisiblePosition + 1; // my position code
                    View v = activity.listView.getChildAt(yourlievtItemPostion);
                    if (v != null) {
                        TextView obdValue = (TextView) v.findViewById(R.id.valeur);
                        TextView unit = (TextView) v.findViewById(R.id.unite);
                        obdValue.setText(progress[1]);
                        unit.setText(progress[2]);
                    }
                } catch (Exception e) {
                }
            }

            if (progress[0].equalsIgnoreCase("41 00")) {
                try {
                    activity.commandManager.parseGroup00(progress[1]);

                } catch (Exception ce) {
                    errorCount++;
                    if (errorCount == 3)
                        activity.failed = true;
                    ce.printStackTrace();
                }
            }

            if (progress[0].equalsIgnoreCase("41 20")) {
                try {
                    activity.commandManager.parseGroup20(progress[1]);
                } catch (Exception ce) {
                    errorCount++;
                    if (errorCount == 3)
                        activity.failed = true;
                    ce.printStackTrace();
                }
            }

            if (progress[0].equalsIgnoreCase("41 40")) {
                try {
                    activity.commandManager.parseGroup40(progress[1]);
                } catch (Exception ce) {
                    errorCount++;
                    if (errorCount == 3)
                        activity.failed = true;
                    ce.printStackTrace();
                }
            }

            if (progress[0].equalsIgnoreCase("111111")) {
                try {
                    // A reply that does not parse as a double is dropped by the catch, and the
                    // gauge keeps its last value.
                    if (activity.settings.unit == 0) {
                        activity.updateGaugeMidLow(Double.valueOf(progress[1]));
                    } else {
                        activity.updateGaugeMidHigh(Double.valueOf(progress[1]));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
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

            if (progress[0].equalsIgnoreCase("29898")) {
                try {
                    activity.mode = activity.commandManager.parseFirstByte(progress[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            if (progress[0].equalsIgnoreCase("noOxyPossible")) {
                FirebaseCrashlytics.getInstance().setCustomKey("Commands 01:", activity.commandManager.codeList.toString());
                FirebaseCrashlytics.getInstance().setCustomKey("Command getPid: ", activity.commandManager.otherCodes.toString());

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

            if (progress[0].equalsIgnoreCase("oxyDone")) {
                // Sensors can be empty even when commands were sent; that case gets the same
                // notice as "noOxyPossible".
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

}
