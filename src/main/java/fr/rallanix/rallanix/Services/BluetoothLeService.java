/*
 * Setup runs in a fixed order. initialize finds the adapter and connect opens GATT. The connected
 * state starts service discovery, and discovery enables notifications by writing the config
 * descriptor. Only the callback for that write broadcasts ACTION_GATT_CONNECTED. After that,
 * sendCommand writes text and records an index, and every notified reply carries that index in its
 * broadcast. Clients bind in-process through LocalBinder, and unbinding closes the link.
 */
package fr.rallanix.rallanix.Services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.dtc.BleUuids;

/**
 * GATT link to a BLE OBD adapter: commands are written to characteristic FFF2 and the replies
 * notified on FFF1 are broadcast to BleManager, with the index of the last command sent.
 */
public class BluetoothLeService extends Service {
    public static final String ACTION_GATT_CONNECTED = "fr.rallanix.rallanix.BluetoothLeService.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "fr.rallanix.rallanix.BluetoothLeService.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_OBD_VALUE = "fr.rallanix.rallanix.BluetoothLeService.ACTION_OBD_VALUE";
    /**
     * Also serves as the extra key for the command index of a reply.
     */
    public static final String ACTION_OBD_TEXTI = "fr.rallanix.rallanix.BluetoothLeService.ACTION_OBD_TEXTI";

    /**
     * After bindService, gives a client in the same process this service object itself.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    /**
     * Null until onServicesDiscovered finds one of the two services; sendCommand needs it to be
     * set.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private String deviceAddress;
    /**
     * A reply is tagged with the index in place when it is notified, which is the index of the
     * latest sendCommand.
     */
    private int textIndex;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Discovery is the next step; the connected broadcast waits until notifications are
            // enabled.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // Tries the FFF0 service first and falls back to 18F0; if neither exists, setup stops
            // and no connected broadcast is sent.
            BluetoothGattService service = g.getService(BleUuids.SERVICE_FFF0);
            if (service == null) {
                service = g.getService(BleUuids.SERVICE_18F0);
            }
            if (service == null) {
                return;
            }
            writeCharacteristic = service.getCharacteristic(BleUuids.CHARACTERISTIC_FFF2);
            BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(BleUuids.CHARACTERISTIC_FFF1);
            // Enabling locally only routes notifications to this callback; the descriptor write
            // below asks the adapter itself to send them.
            g.setCharacteristicNotification(notifyCharacteristic, true);
            BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(BleUuids.DESCRIPTOR_CONFIG);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // The only descriptor write made here is the notification one, so this marks the link
            // as ready for commands.
            sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            Intent intent = new Intent(ACTION_OBD_VALUE);
            intent.putExtra(ACTION_OBD_VALUE, characteristic.getValue());
            intent.putExtra(ACTION_OBD_TEXTI, textIndex);
            sendBroadcast(intent);
        }
    };

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // False when the system has no Bluetooth manager or adapter; a connect by address needs
        // this to have succeeded.
        adapter = manager == null ? null : manager.getAdapter();
        return adapter != null;
    }

    public boolean connect(String address, BluetoothDevice device) {
        // A device object is enough on its own. Without one, both an initialized adapter and an
        // address are needed; connect(null, device) goes ahead and leaves getDeviceAddress null.
        if (device == null && (adapter == null || address == null)) {
            return false;
        }
        deviceAddress = address;
        BluetoothDevice target = device != null ? device : adapter.getRemoteDevice(address);
        gatt = target.connectGatt(this, false, gattCallback);
        return gatt != null;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void sendCommand(String command, int index) {
        // Set before the write, so the reply notified afterwards is tagged with this index.
        textIndex = index;
        // Encodes with the platform default charset; this needs onServicesDiscovered to have set
        // both fields.
        writeCharacteristic.setValue(command.getBytes());
        gatt.writeCharacteristic(writeCharacteristic);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Closing here ends the link when clients unbind, and a later connect opens a new one.
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        return super.onUnbind(intent);
    }
}
