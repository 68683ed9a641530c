package fr.rallanix.rallanix;

import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.net.Socket;
import java.util.ArrayList;
import app.screens.ConnexionDoneFragment;
import app.screens.ConnexionStatusFragment;
import app.dtc.ReadinessDecoder;
import app.dtc.UserProfile;
import app.dtc.Car;

import base.BaseActivity;

public class MainActivity extends BaseActivity {
    String tag = MainActivity.class.getSimpleName();
    public ReadinessDecoder commandManager;
    public UserProfile settings;
    public TextView statusText;
    public ArrayList history;
    public RelativeLayout bottomLayout;
    public RelativeLayout settingsButton;
    public boolean dirty;

    private int selectedPosition = -1;

    public int mode = 0;
    public boolean isPaused;
    public boolean readingPaused;
    public Boolean caughtException;
    public BluetoothSocket bluetoothSocket;
    public Socket wifiSocket;

    private ConnectTask2 bluetoothTask;

    private boolean failed;
    public boolean stopRequested;

    public Car car;
    public boolean debugMode;
    public boolean bleActive;

    public boolean retryPending;
    int attempts;


    /**
     * Runs the adapter start-up in the background: opens the link, then sends the AT and mode 01
     * commands in a fixed order. Each reply is handed to onProgressUpdate, where index 0 is the
     * tag and index 1 the reply.
     */
    private static class ConnectTask extends AsyncTask<String, String, String> {
        MainActivity activity;
        int errorCount = 0;


        /**
         * Clears the flags left by an earlier run, so an old stop request or failure cannot end or
         * fail this one.
         */
        public ConnectTask(MainActivity activity) {
            Log.d("init", "init");
            this.activity = activity;
            activity.failed = false;
            activity.stopRequested = false;
        }


        /**
         * Between commands, stopRequested is checked and cleared so the next task starts clean.
         * Because cancel(true) is called, AsyncTask skips onPostExecute and the "initialize"
         * result goes nowhere.
         */
        @Override
        protected String doInBackground(String... voids) {
            Log.d("Init", "DoInBackground");

            activity.getApplicationContext();
            try {


                if (activity.settings.connectionType == 0) { // BLUETOOTH
                    // Up to five tries, each preceded by a one second wait. When bleActive is set,
                    // the loop only logs and opens nothing.
                    for (int i = 0; i < 5; i++) {
                        Log.d("Init", "DoInBackground CONNECT");
                        if (!activity.bleActive) {
                            try {
                                Log.d("Init", "DoInBackground bSocket CONNECT " + activity.bluetoothSocket.getRemoteDevice().getBondState());
                                Thread.sleep(1000);
                                activity.bluetoothSocket.connect();
                                Log.d("Init", "DoInBackground bSocket CONNECTED");
                            } catch (Exception e) {
                                // A closed BluetoothSocket cannot be connected again, so a new one
                                // is opened for the next try.
                                activity.bluetoothSocket.close();
                                activity.openClassicSocket();
                                e.printStackTrace();
                            }

                            // Five failed tries do not set failed. Only an exception that escapes
                            // this try block does, and the command sequence still runs.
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
                    // Closes any earlier socket first, so only one stays open.
                    if (activity.wifiSocket != null){
                        activity.wifiSocket.close();
                    }
                    activity.wifiSocket = new Socket("192.168.0.10", 35000);
                }

                // Reached only when opening the link threw nothing.
                activity.caughtException = true;

            } catch (Exception e) {
                e.printStackTrace();

                activity.failed = true;

            }

            Log.i("STATE MAIN", String.valueOf(activity.stopRequested));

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

            publishProgress(activity.sendObdCommand("ATZ\r", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }

            publishProgress(activity.sendObdCommand("ATI\r", 0));

            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }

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

            // The protocol is written in lowercase hex: protocol 6 sends "ATSP06\r" and protocol
            // 10 sends "ATSP0a\r". Its reply is not published.
            activity.sendObdCommand("ATSP0" + Integer.toHexString(activity.settings.protocol) + "\r", 0);
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            }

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
            // "Start" must be the last update. Updates are handled in order on the UI thread, so
            // failures counted while parsing the earlier replies are already in failed when
            // "Start" is checked.
            publishProgress(activity.sendObdCommand("ATRV\r", 0));
            if (activity.stopRequested) {
                activity.stopRequested = false;
                cancel(true);
                return "initialize";
            } else {
                publishProgress(new String[]{"Start"});
            }
            cancel(true);
            return "initialize";
        }


        /**
         * Runs on the UI thread, once for each publishProgress call, in the order they were made.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            if (values[0].equalsIgnoreCase("Start")) {

                // failed may come from the connection step or from the third reply error counted
                // below.
                if (!activity.failed) {

                    activity.bluetoothTask = new ConnectTask2(activity);
                    new ConnectTask2(activity).execute("go", "go", "go");
                    activity.car.enabled = true;

                    // Attaches the car's brand and year to later crash reports.
                    FirebaseCrashlytics.getInstance().setCustomKey("brand", activity.car.brand);
                    FirebaseCrashlytics.getInstance().setCustomKey("year", activity.car.year);

                    activity.showFragment(new ConnexionStatusFragment());


                } else {
                    // In debug mode a failed start still leads to ConnexionDoneFragment instead of
                    // the error screen.
                    if (!activity.debugMode) {
                        activity.showConnectionError();
                    } else {
                        activity.showFragment(new ConnexionDoneFragment());
                    }
                }

                // Debug mode lasts for a single start-up only.
                if (activity.debugMode) {
                    activity.debugMode = false;
                }

            }
            if (values[0].equalsIgnoreCase("41 00")) {
                try {
                    activity.commandManager.parseGroup00(values[1]);
                } catch (Exception e) {
                    // errorCount is shared by every reply type in this task. The test is == 3, so
                    // failed is set once, on the third error. Later errors leave it set.
                    errorCount = errorCount + 1;

                    if (errorCount == 3) {
                        activity.failed = true;
                    }
                    e.printStackTrace();
                }
            }
            if (values[0].equalsIgnoreCase("41 20")) {
                try {
                    activity.commandManager.parseGroup20(values[1]);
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
                    activity.commandManager.parseGroup40(values[1]);
                } catch (Exception e) {
                    errorCount = errorCount + 1;
                    if (errorCount == 3) {
                        activity.failed = true;
                    }
                    e.printStackTrace();
                }
            }

            // On the third error this also clears caughtException and readingPaused along with
            // setting failed.
            if (values[0].equalsIgnoreCase("exception")) {
                errorCount = errorCount + 1;
                if (errorCount == 3) {
                    activity.caughtException = false;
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
                    activity.car.vin = activity.parseHexResponse(values[1]);

                } catch (Exception e) {
                    errorCount = errorCount + 1;
                    if (errorCount == 3) {
                        activity.failed = true;
                    }
                    e.printStackTrace();
                }
            }

            // Matches the tag given to the ATDPN reply in doInBackground.
            if (values[0].equalsIgnoreCase("152012")) {
                final String[] protocoles = activity.getResources().getStringArray(R.array.protocoles);
                try {
                    // The second character of the reply is read as a hex index into
                    // R.array.protocoles. A reply of "A6" gives protocolNumber "6" and
                    // protocoles[6].
                    activity.car.protocolNumber = Character.toString(values[1].charAt(1));
                    activity.car.protocol = protocoles[Integer.parseInt(activity.car.protocolNumber, 16)];
                } catch (Exception e) {
                    // A short reply, a non-hex character or an index past the array end all fall
                    // back to protocol "0".
                    activity.car.protocolNumber = "0";
                    activity.car.protocol = protocoles[0];
                }
            }


        }

    }


}
