/*
 * Finds a Bluetooth LE device, connects to it through BluetoothLeService and gathers its replies
 * for callers to poll. scan checks runtime permissions and starts a 10-second scan. The first
 * advertisement listing either BleUuids service UUID calls connect, which binds the service.
 * onServiceConnected then asks the service to connect and registers the broadcast receiver. The
 * receiver turns GATT broadcasts into the connected flag and ResultCallback calls, and appends
 * reply bytes to one of three buffers chosen by action. Callers pair resetBuffers, sendCommand,
 * isResponseComplete and getFreshResult, and release with unregister and unbind.
 */
package app.dtc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.rallanix.rallanix.MainActivity;
import fr.rallanix.rallanix.Services.BluetoothLeService;

import java.util.ArrayList;
import java.util.Arrays;

public class BleManager {
    private static final String TAG = "g";
    private BluetoothAdapter adapter;
    /**
     * Replaced by the bound service in onServiceConnected and set to null when that service
     * disconnects; sendCommand dereferences it directly, so a service must be bound before any
     * command is sent.
     */
    private BluetoothLeService service;
    private MainActivity activity;
    private BluetoothLeScanner scanner;
    /**
     * True while a scan is running; a scan call made while it is true stops the scan instead of
     * starting one.
     */
    private boolean scanning;
    /**
     * Built with no Looper argument, so the scan timeout runs on the looper of the thread that
     * constructed this object; that thread must have a Looper.
     */
    private Handler handler = new Handler();
    private boolean connected = false;
    private String deviceAddress = null;
    private BluetoothDevice device = null;
    /**
     * Set by each scan call and null before the first one; it gets onSuccess on a GATT connect
     * broadcast and onFailure on disconnect or a failed service initialize.
     */
    private ResultCallback callback = null;
    /**
     * Raw lists of Byte, one per value action (plain, READ1, READ2); they grow until resetBuffers
     * empties all three.
     */
    private ArrayList valueBuffer = new ArrayList();
    private ArrayList read1Buffer = new ArrayList();
    private ArrayList read2Buffer = new ArrayList();
    private boolean receiverRegistered = false;
    private boolean serviceBound = false;
    /**
     * Overwritten by the ACTION_OBD_TEXTI extra on every value broadcast and read through
     * getTextIndex; the initial constant is only seen before the first such broadcast.
     */
    private int textIndex = 98098;
    /**
     * Latch shared by all three buffers: once a '>' byte arrives, every later byte is dropped
     * until resetBuffers or a connect or disconnect broadcast clears it.
     */
    private boolean responseComplete = false;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(BleManager.TAG, "BROADCASTRECEIVER : " + action);
            if ("fr.rallanix.rallanix.BluetoothLeService.ACTION_GATT_CONNECTED".equals(action)) {
                BleManager.this.connected = true;
                if (BleManager.this.callback != null) {
                    BleManager.this.callback.onSuccess();
                }

                // Clearing the latch lets the first reply on the new link be collected; the
                // buffers themselves are not emptied here.
                BleManager.this.responseComplete = false;
            } else if ("fr.rallanix.rallanix.BluetoothLeService.ACTION_GATT_DISCONNECTED".equals(action)) {
                BleManager.this.connected = false;
                if (BleManager.this.callback != null) {
                    BleManager.this.callback.onFailure(new Exception());
                }

                BleManager.this.responseComplete = false;
            } else {
                // '>' ends a response; later bytes are ignored until the buffers are reset
                byte[] values;
                int index = 0;
                int length;
                if ("fr.rallanix.rallanix.BluetoothLeService.ACTION_OBD_VALUE".equals(action)) {
                    values = intent.getByteArrayExtra("fr.rallanix.rallanix.BluetoothLeService.ACTION_OBD_VALUE");
                    // The second argument is only the fallback used when the broadcast carries no
                    // text-index extra.
                    BleManager.this.textIndex = intent.getIntExtra("fr.rallanix.rallanix.BluetoothLeService.ACTION_OBD_TEXTI", 988769876);

                    // Example: with the latch clear and bytes '4','1','>','X', '4' and '1' are
                    // appended, '>' sets the latch and 'X' is dropped; had the latch already been
                    // set, nothing would be added.
                    for(length = values.length; index < length; ++index) {
                        byte value = values[index];
                        if ((char)value == '>') {
                            BleManager.this.responseComplete = true;
                        } else if (!BleManager.this.responseComplete) {
                            BleManager.this.valueBuffer.add(value);
                        }
                    }
                } else if ("fr.rallanix.rallanix.BluetoothLeService.ACTION_OBD_VALUE_READ1".equals(action)) {
                    values = intent.getByteArrayExtra("fr.rallanix.rallanix.BluetoothLeService.ACTION_OBD_VALUE_READ1");
                    BleManager.this.textIndex = intent.getIntExtra("fr.rallanix.rallanix.BluetoothLeService.ACTION_OBD_TEXTI", 988769876);

                    for(length = values.length; index < length; ++index) {
                        byte value = values[index];
                        if ((char)value == '>') {
                            BleManager.this.responseComplete = true;
                        } else if (!BleManager.this.responseComplete) {
                            BleManager.this.read1Buffer.add(value);
                        }
                    }
                } else if ("fr.rallanix.rallanix.BluetoothLeService.ACTION_OBD_VALUE_READ2".equals(action)) {
                    values = intent.getByteArrayExtra("fr.rallanix.rallanix.BluetoothLeService.ACTION_OBD_VALUE_READ2");
                    BleManager.this.textIndex = intent.getIntExtra("fr.rallanix.rallanix.BluetoothLeService.ACTION_OBD_TEXTI", 988769876);

                    for(length = values.length; index < length; ++index) {
                        byte value = values[index];
                        if ((char)value == '>') {
                            BleManager.this.responseComplete = true;
                        } else if (!BleManager.this.responseComplete) {
                            BleManager.this.read2Buffer.add(value);
                        }
                    }
                }
            }

        }
    };
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast requires the binder to be BluetoothLeService.LocalBinder.
            BleManager.this.service = ((BluetoothLeService.LocalBinder)iBinder).getService();
            if (BleManager.this.service != null) {
                // A false initialize reports onFailure, yet the connect request below is still
                // made.
                if (!BleManager.this.service.initialize()) {
                    Log.e(BleManager.TAG, "Unable to initialize Bluetooth");
                    if (BleManager.this.callback != null) {
                        BleManager.this.callback.onFailure(new Exception());
                    }
                }

                // Uses the device and address stored by the scan match; the receiver is registered
                // only when the service accepts the request.
                boolean requested = BleManager.this.service.connect(BleManager.this.deviceAddress, BleManager.this.device);
                if (requested) {
                    BleManager.this.startListening(false);
                }

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With the service gone the link counts as down, and sendCommand has no service to
            // reach until the next binding.
            BleManager.this.connected = false;
            BleManager.this.service = null;
        }
    };
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            Log.e(BleManager.TAG, device.toString());
            Log.e(BleManager.TAG, result.getScanRecord().toString());

            // Records without service UUIDs are skipped; the first record listing either UUID
            // wins.
            if (result.getScanRecord().getServiceUuids() != null) {

                Log.e(BleManager.TAG, result.getScanRecord().toString());
                Log.e(BleManager.TAG, String.valueOf(result.getScanRecord().getServiceUuids()));
                if (result.getScanRecord().getServiceUuids().contains(BleUuids.SERVICE_18F0_PARCEL) || (result.getScanRecord().getServiceUuids().contains(BleUuids.SERVICE_FFF0_PARCEL))) {
                    Log.e(BleManager.TAG, "FOUND !");
                    BleManager.this.device = result.getDevice();
                    BleManager.this.deviceAddress = result.getDevice().getAddress();
                    // Scanning stops before connect, so later advertisements are not matched
                    // again. The pending timeout still fires, but since deviceAddress is now set
                    // it only stops the already stopped scan and reports no failure.
                    BleManager.this.scanning = false;
                    BleManager.this.scanner.stopScan(this);
                    BleManager.this.connect();
                }
            }
        }
    };

    /**
     * The scanner is fetched only on API 21 and above; scan fetches one later when none was
     * obtained here.
     */
    public BleManager(BluetoothAdapter bluetoothAdapter, BluetoothLeService bluetoothLeService, MainActivity mainActivity) {
        this.adapter = bluetoothAdapter;
        this.service = bluetoothLeService;
        this.activity = mainActivity;
        this.responseComplete = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.scanner = this.adapter.getBluetoothLeScanner();
        } else {
            this.scanner = null;
        }

    }

    /**
     * Holds exactly the five actions the receiver branches on; an action handled there but not
     * added here is never delivered.
     */
    private static IntentFilter makeIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("fr.rallanix.rallanix.BluetoothLeService.ACTION_GATT_CONNECTED");
        filter.addAction("fr.rallanix.rallanix.BluetoothLeService.ACTION_GATT_DISCONNECTED");
        filter.addAction("fr.rallanix.rallanix.BluetoothLeService.ACTION_OBD_VALUE");
        filter.addAction("fr.rallanix.rallanix.BluetoothLeService.ACTION_OBD_VALUE_READ1");
        filter.addAction("fr.rallanix.rallanix.BluetoothLeService.ACTION_OBD_VALUE_READ2");
        return filter;
    }

    /**
     * With reconnect true and a bound service, a new connect request first goes to the service's
     * own stored address. Each call registers the receiver and marks it registered for unregister.
     */
    public void startListening(boolean reconnect) {
        if (reconnect && this.service != null) {
            boolean result = this.service.connect(this.service.getDeviceAddress(), this.device);
            Log.d(TAG, "Connect request result=" + result);
        }

        // From API 33 an export flag is passed; RECEIVER_NOT_EXPORTED means only this app's service
        // can deliver these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.activity.registerReceiver(this.receiver, makeIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.activity.registerReceiver(this.receiver, makeIntentFilter());
        }

        this.receiverRegistered = true;
    }

    /**
     * Empties all three buffers and sets the latch to status. Passing false before sendCommand
     * lets the next reply be collected; without it, a latch left true by the previous '>' drops
     * the new reply and getFreshResult returns the old bytes.
     */
    public void resetBuffers(boolean status){
        this.valueBuffer.clear();
        this.read1Buffer.clear();
        this.read2Buffer.clear();
        this.responseComplete = status;
    }

    public void unbind() {
        try {
            // The flag is cleared before unbindService, so an exception thrown there is recorded
            // once and not retried by a later call.
            if (this.serviceBound) {
                this.serviceBound = false;
                this.activity.unbindService(this.serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public void unregister() {
        try {
            if (this.receiverRegistered) {
                // Here the flag is cleared only after unregisterReceiver returns, so a failed call
                // leaves it set.
                this.activity.unregisterReceiver(this.receiver);
                this.receiverRegistered = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public void sendCommand(String command, int index) {
        this.service.sendCommand(command, index);
    }

    /**
     * Below API 18 nothing is bound and false is returned. Otherwise the service arrives later in
     * onServiceConnected, and true only means the bind was issued.
     */
    public boolean connect() {
        Log.e(TAG, "CONNECT BLE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent = new Intent(this.activity, BluetoothLeService.class);
            // BIND_AUTO_CREATE starts the service if it is not running.
            this.activity.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            // Both flags are set without checking what bindService returned.
            this.serviceBound = true;
            this.activity.bleBound = true;
            return true;
        } else {
            return false;
        }
    }

    public boolean isConnected() {
        return this.connected;
    }

    /**
     * Copies the first non-empty buffer, in the order plain, READ1, READ2, into a new array and
     * leaves the buffers untouched; when all three are empty it returns a zero-length array.
     * Example: plain empty and READ1 holding 0x41,0x42 gives {0x41,0x42}, even if READ2 also holds
     * bytes.
     */
    public byte[] getFreshResult() {
        Log.e(TAG, "Get Freshresult");
        ArrayList buffer;
        if (this.valueBuffer.size() > 0) {
            buffer = this.valueBuffer;
        } else if (this.read1Buffer.size() > 0) {
            buffer = this.read1Buffer;
        } else {
            if (this.read2Buffer.size() <= 0) {
                return new byte[0];
            }

            buffer = this.read2Buffer;
        }

        byte[] bytes = new byte[buffer.size()];

        for(int index = 0; index < buffer.size(); ++index) {
            bytes[index] = (Byte)buffer.get(index);
        }

        return bytes;
    }

    /**
     * Polled after sendCommand; it turns true at the reply's '>' byte.
     */
    public boolean isResponseComplete() {
        return this.responseComplete;
    }

    public int getTextIndex() {
        return this.textIndex;
    }

    /**
     * Returns true when a scan was started or stopped. It returns false when permissions are
     * missing or the API level is below 23, and in those cases resultCallback.onFailure has
     * already been called.
     */
    public boolean scan(BluetoothAdapter bluetoothAdapter, ResultCallback resultCallback) {
        this.callback = resultCallback;
        this.deviceAddress = null;
        ArrayList permsList = new ArrayList();
        boolean needsPermission = true;
        // API 23 to 30 needs both location permissions; API 31 and above also needs
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN. Below 23 needsPermission stays true, but both API
        // 23 branches below are skipped, so the final else reports failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            permsList.add("android.permission.ACCESS_COARSE_LOCATION");
            permsList.add("android.permission.ACCESS_FINE_LOCATION");
            needsPermission = !(this.activity.hasPermission("android.permission.ACCESS_COARSE_LOCATION") && this.activity.hasPermission("android.permission.ACCESS_FINE_LOCATION"));
            Log.e(TAG, "HAS NOT COARSE " + needsPermission);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permsList.add("android.permission.ACCESS_COARSE_LOCATION");
            permsList.add("android.permission.ACCESS_FINE_LOCATION");
            permsList.add("android.permission.BLUETOOTH_CONNECT");
            permsList.add("android.permission.BLUETOOTH_SCAN");
            needsPermission = true;
            Log.e(TAG, "HAS NOT COARSE and BL " + needsPermission);
            if (this.activity.hasPermission("android.permission.BLUETOOTH_CONNECT") && this.activity.hasPermission("android.permission.BLUETOOTH_SCAN") && this.activity.hasPermission("android.permission.ACCESS_COARSE_LOCATION") && this.activity.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                needsPermission = false;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && needsPermission) {
            Log.e(TAG, "ACCESS COARSE LOCATION ");
            // Requests the whole list with request code 33 and reports failure at once; no scan
            // starts, so another scan call is needed once the permissions are granted.
            this.activity.requestPermissions(Arrays.copyOf(permsList.toArray(), permsList.toArray().length, String[].class), 33);
            resultCallback.onFailure(new Exception());
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (this.scanner == null) {
                this.scanner = bluetoothAdapter.getBluetoothLeScanner();
            }

            if (!this.scanning) {

                // After 10000 ms (10 s) the scan is stopped, and failure is reported if no device
                // matched. A timeout left by an earlier scan is removed first.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "IN SEARCH");
                        // stopScan is wrapped so an exception there is recorded and the
                        // deviceAddress check below still runs.
                        BleManager.this.scanning = false;
                        if (BleManager.this.scanCallback != null) {
                            try {
                                Log.e(TAG, "IN STOP LESCAN TOP");
                                BleManager.this.scanner.stopScan(BleManager.this.scanCallback);
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }

                        // deviceAddress was reset at the start of this scan call and is set only
                        // by a match, so null means no device was found within the 10 s.
                        if (BleManager.this.deviceAddress == null) {
                            resultCallback.onFailure(new Exception());
                        }

                    }
                }, 10000L);
                this.scanning = true;
                Log.e(TAG, "IN START LESCAN");
                this.scanner.startScan(this.scanCallback);
            } else {
                // A call made while scanning stops the scan but leaves the timeout pending.
                // Example: scan at 0 s, scan again at 3 s; the second call resets deviceAddress to
                // null and stops, and at 10 s the timeout reports onFailure to the first call's
                // callback.
                this.scanning = false;
                Log.e(TAG, "IN STOP LESCAN");
                scanner.stopScan(this.scanCallback);
            }

            return true;
        } else {
            resultCallback.onFailure(new Exception());
            return false;
        }
    }
}
