/*
 * Groups the Bluetooth LE identifiers as shared constants: two services, two characteristics and
 * one descriptor, each a 16-bit number on the Bluetooth base UUID, plus ParcelUuid forms of the
 * two services.
 */
package app.dtc;

import android.os.ParcelUuid;

import java.util.UUID;

public abstract class BleUuids {
    public static final UUID SERVICE_18F0 = UUID.fromString("000018f0-0000-1000-8000-00805f9b34fb");

    public static final UUID SERVICE_FFF0 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE_FFF0_ALIAS = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    public static final UUID CHARACTERISTIC_FFF2 = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_FFF1 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor, which a client writes
     * to turn notifications or indications on for a characteristic.
     */
    public static final UUID DESCRIPTOR_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final ParcelUuid SERVICE_18F0_PARCEL = new ParcelUuid(BleUuids.SERVICE_18F0);
    public static final ParcelUuid SERVICE_FFF0_PARCEL = new ParcelUuid(BleUuids.SERVICE_FFF0);
}
