package fr.rallanix.rallanix;
import android.bluetooth.BluetoothSocket;
import android.util.Log;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import app.dtc.ReadinessDecoder;
import app.dtc.BleManager;
import app.dtc.UserProfile;
import app.dtc.Car;

import base.BaseActivity;

/**
 * Holds the OBD transport objects and the settings parseResponse reads: connection type, units,
 * debug capture, and the vehicle protocol that picks the error-code parser.
 */
public class MainActivity extends BaseActivity {
    public BleManager obdConnection = null;
    public Socket wifiSocket;
    public BluetoothSocket bluetoothSocket;

    public ReadinessDecoder commandManager;
    public UserProfile settings;
    /**
     * When true, replies come from obdConnection; otherwise from bluetoothSocket or wifiSocket,
     * chosen by settings.connectionType.
     */
    public boolean bleActive;
    /**
     * Error-code replies are parsed only while this is true.
     */
    public boolean cancelled;
    /**
     * When true, parseResponse appends every raw reply to commandQueue.
     */
    public boolean debugMode;
    public ArrayList commandQueue;
    public Car car;
    /**
     * Passed to parseNonIsoCodes when the vehicle protocol is not CAN.
     */
    public int mode = 0;

    public String connectionState = "other";

    public boolean ignoreErrors;

    //  Reads data from OBD And parses it
    String[] parseResponse(int pid) throws IOException, InterruptedException {
        // Returns a flat list of strings. Most branches add a tag (the pid or a reply header)
        // followed by a value and a unit. Error markers and the "Empty" fallback always come in
        // pairs. Every check below is an independent if rather than else-if, so one reply can add
        // entries from several branches. Multi-byte branches index tempArray[1] to [3], so a reply
        // with fewer data bytes than the formula needs throws out of the method.
        ArrayList data = new ArrayList();
        String rawData;
        StringBuffer rawDataBuffer;

        if (!bleActive) {
            InputStream mmInputStream;
            // connectionType 0 reads from the Bluetooth socket; any other value uses the Wi-Fi
            // socket.
            if (settings.connectionType == 0) {
                mmInputStream = bluetoothSocket.getInputStream();
            } else {
                mmInputStream = wifiSocket.getInputStream();
            }

            rawDataBuffer = new StringBuffer();
            byte b;
            char c;
            // Timeout is in milliseconds: 60000 ms is 60 s.
            long timer, timeout = 60000;

            timer = System.currentTimeMillis();

            // Reads one byte at a time until the adapter's '>' prompt, which is never stored. Each
            // byte is cast straight to a char, so only ASCII replies come through intact.
            while ((char) (b = (byte) mmInputStream.read()) != '>') {

                // Once more than 1000 characters arrive without a prompt the buffer is emptied.
                // Memory stays bounded, and only text after the last clear reaches the parser.
                if (rawDataBuffer.length() > 1000)
                    rawDataBuffer.delete(0, rawDataBuffer.length());

                c = (char) b;
                rawDataBuffer.append(c);

                // Checked only after a byte arrives, because read() blocks; a silent adapter keeps
                // the loop waiting inside read(). After a timeout the partial text is still parsed
                // below, following the two exception markers.
                if ((System.currentTimeMillis() - timer) > timeout) {
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("TimeOut");
                    data.add("exception");
                    data.add("exception");
                    break;
                }
            }

            rawData = rawDataBuffer.toString();
            // Multi-line replies become one space-separated line, so the header checks below see a
            // single string.
            rawData = rawData.trim().replace("\n", " ");
        } else {
            // Blocks the calling thread until the BLE manager reports a prompt, polling every 10
            // ms.
            while (true) {
                if (obdConnection.isPromptReceived()) {
                    break;
                } else {
                    Thread.sleep(10);
                }
            }

            byte[] bytes;
            bytes = obdConnection.getFreshResult();
            // On the BLE path the pid comes from the connection, so the argument passed in is
            // replaced here.
            pid = obdConnection.getLastValue();
            // Called only after the result and pid are read, so both belong to this reply.
            obdConnection.reset(false);

            if (bytes != null || bytes.length != 0) {
                // The prompt is blanked and the ends trimmed, matching the stream path where the
                // prompt is never appended.
                rawData = (new String(bytes, StandardCharsets.US_ASCII))
                        .replace('>', ' ').trim();
            } else {
                rawData = null;
            }
            rawData = rawData.replace("\n", " ");
        }
        Log.e("rawData", rawData);

        if (debugMode) {
            // In debug mode every raw reply is kept in commandQueue, including error replies.
            commandQueue.add(rawData);
        }

        // Replies for pid 0x251CC are passed on raw, tagged with the pid. The branches below still
        // run on the same text.
        if (pid == 0x251CC) {
            data.add(Integer.toString(pid));
            data.add(rawData);
        }

        // Error markers go in as a pair, like the "Empty" pair at the end. The raw reply is also
        // written to the Crashlytics log.
        if (rawData.contains("ERR")) {
            data.add("exception");
            data.add("exception");
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(rawData);
        }

        // Removed after the ERR check but before the header checks, so startsWith tests see the
        // reply body. Example: "SEARCHING... 41 0C 1A F8" becomes "41 0C 1A F8".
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

        // Matches any reply with an uppercase V anywhere, such as "12.6V"; the whole reply becomes
        // the value.
        if (rawData.contains("V")) {
            data.add("Voltage");
            data.add(rawData);
        }
        // ELM327 identification
        if (rawData.contains("ELM")) {
            // A single tag with no value after it.
            data.add("ELM");
        }

        if (rawData.contains("NO DATA")) {
            // For pids 2987, 2988 and 2989, a NO DATA reply is rewritten as a reply with header
            // 43, 47 or 4A and zero data bytes. The error-code branches at the end then treat it
            // as an ordinary reply instead of a failure. Any other pid gets a pid / "NO DATA"
            // pair.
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
                    data.add(String.valueOf(pid));
                    data.add("NO DATA");
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(rawData);
                    break;
            }
        }

        // A single entry with no value. BUSY below maps to this same tag.
        if (rawData.contains("OK")) {
            data.add("OK");
        }

        // From here on several branches reassign rawData, so each later check sees the text with
        // earlier headers blanked out. Every occurrence of the header is replaced, and the stored
        // value keeps the leading space left by the replacement.
        if (rawData.startsWith("41 00")) {
            data.add("41 00");
            rawData = rawData.replace("41 00", " ");
            data.add(rawData);
        }

        // Tagged with the pid rather than the header, unlike 41 00, 41 20, 41 40 and 41 60.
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

        // A BUSY reply is reported as a single "OK" entry and adds no error markers.
        if (rawData.contains("BUSY")) {
            data.add("OK");
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(rawData);

        }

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

        if (rawData.startsWith("49 02")) {
            data.add("49 02");
            data.add(rawData);
        }

        // A "49 00 00" reply is also tagged "49 02" and carries the full reply text.
        if (rawData.contains("49 00 00")) {
            data.add("49 02");
            data.add(rawData);
        }

        if (rawData.contains("41 03")) {
            data.add("41 03");
            String[] temp = rawData.replace("41 03", " ").trim().split(" ");
            // The first data byte becomes its decimal string as the map key, e.g. "41 03 02 00"
            // gives key "2". A key absent from the map is concatenated as the text "null".
            data.add(getApplicationContext().getResources().getString(R.string.FuelSystemStatus) + ": "
                    + (String) commandManager.pid0103Map.get(String.valueOf(Integer.parseInt(temp[0], 16))) + "\n");
        }

        // Secondary
        if (rawData.contains("41 12")) {
            data.add("41 12");
            // The whole remainder is parsed as one hex number, so this expects exactly one data
            // byte; a second byte makes parseInt throw out of the method. rawData keeps the
            // stripped text for the checks below.
            rawData = rawData.replace("41 12", " ").trim();
            data.add(getApplicationContext().getResources().getString(R.string.CommandedSec) + ": "
                    + (String) commandManager.pid0112Map.get(String.valueOf(Integer.parseInt(rawData, 16))) + "\n");
        }

        // Fuel Type
        if (rawData.contains("41 51")) {
            data.add("41 51");
            // Same single-byte rule as 41 12. Example: "41 51 01" gives key "1".
            rawData = rawData.replace("41 51", " ").trim();
            data.add(getApplicationContext().getResources().getString(R.string.fuelType) + ": "
                    + (String) commandManager.pid0151Map.get(String.valueOf(Integer.parseInt(rawData, 16))) + "\n");
        }

        if (rawData.contains("41 04")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 04", " ").trim().split(" ");

            int loadTemp = Integer.parseInt(tempArray[0], 16);

            // Example: 0x80 = 128 gives 128 / 2.55 = 50.2, shown as "50" with unit "%".
            String formatedData = String.format(Locale.US, "%.0f",
                   (loadTemp / 2.55));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 05")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 05", " ").trim().split(" ");

            int engineCoolantTemp = Integer.parseInt(tempArray[0], 16);
            String formatedData;

            // unit 0 selects metric and any other value selects imperial. Example: 0x5A = 90 gives
            // 50 °C or 122 °F.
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

            // Example: 0x80 = 128 gives 128 / 1.28 - 100 = 0.0 %, and 0x00 gives -100.0 %.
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
                // 3 kPa per count. Example: 0x64 = 100 gives 300 kPa, or 43.5 rounded to 44 psi.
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
                formatedData = String.format(Locale.US, "%d",
                        manifoldPressure);
                data.add(formatedData);
                data.add("kPa");
            } else {
                // Example: 101 kPa x 0.14504 is 14.65, shown as 15 psi.
                formatedData = String.format(Locale.US, "%.0f",
                        manifoldPressure * 0.14503773773020923);
                data.add(formatedData);
                data.add("psi");
            }

        }

        // Only 41 0C and 41 0D use startsWith; the other value branches match the header anywhere
        // in the reply.
        if (rawData.startsWith("41 0C")) {
            data.add(String.valueOf(pid));
            String[] tempArray = rawData.replace("41 0C", " ").trim().split(" ");

            int engineRPMA = Integer.parseInt(tempArray[0], 16);
            int engineRPMB = Integer.parseInt(tempArray[1], 16);

            // A x 64 + B x 0.25 equals (A x 256 + B) / 4. Example: 1A F8 gives 1664 + 62 = 1726
            // rpm.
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

            if (settings.unit == 0) {
                formatedData = String.format(Locale.US, "%d",
                        vehicleSpeed);
                data.add(formatedData);
                data.add("km/h");
            } else {
                // Example: 100 km/h gives 62 mph.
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

            // Half a degree per count with a -64 offset. Example: 0x90 = 144 gives 8°.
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

            if (settings.unit == 0) {
                formatedData = String.format(Locale.US, "%.2f",
                        ((mafRateA * 2.56) + (mafRateB * 0.25)));
                data.add(formatedData);
                data.add("g/s");
            } else {
                formatedData = String.format(Locale.US, "%.2f",
                        ((mafRateA * 0.33862912) + (mafRateB * 0.25)));
                data.add(formatedData);
                data.add("lb/min");
            }

        }

        if (rawData.contains("41 11")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 11", " ").trim().split(" ");

            int throttlePosition = Integer.parseInt(tempArray[0], 16);

            String formatedData = String.format(Locale.US, "%.0f",
                    (throttlePosition / 2.55));
            data.add(formatedData);
            data.add("%");

        }

        // Raw responses passed on unparsed for command 9999
        if (pid == 9999) {
            if (rawData.contains("41 13")) {
                data.add("41 13");
                data.add(rawData);
            }
            if (rawData.contains("41 1D")) {
                data.add("41 1D");
                data.add(rawData);
            }
            // For pid 9999, "45" and "46" match anywhere in the reply, including inside data
            // bytes.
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
            // A trim byte of 0xFF or 0x00 is treated as no trim. Only the voltage is added, with
            // "V" as a separate entry. Otherwise the voltage carries its own V and the trim
            // follows on a new line. Example: 5A 80 gives "0.450V" and "\n0%".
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

            // A x 256 + B seconds. Example: 01 2C gives 300 s.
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
                // 0.079 kPa per count. Example: 03 E8 = 1000 gives 79.000 kPa.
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
                // 10 kPa per count. Example: 00 0A gives 100 kPa.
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

            // Two 16-bit values: (A x 256 + B) / 32768 as a ratio and (C x 256 + D) / 8192 as
            // volts. Example: 80 00 80 00 gives "1.000" and "\n4.000V".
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

            String formatedData = String.format(Locale.US, "%.0f",
                    (egrCommandedEGR / 2.55));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 2D")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 2D", " ").trim().split(" ");

            int egrError = Integer.parseInt(tempArray[0], 16);

            String formatedData = String.format(Locale.US, "%.0f",
                    ((egrError / 1.88) - 100));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 2F")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 2F", " ").trim().split(" ");

            int fuelLevelInput = Integer.parseInt(tempArray[0], 16);

            String formatedData = String.format(Locale.US, "%.0f",
                    (fuelLevelInput / 2.55));
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 30")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 30", " ").trim().split(" ");

            int warmUpsSinceLastErrorCodeCleared = Integer.parseInt(tempArray[0], 16);

            // A plain count with an empty unit entry.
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

            String formatedData = String.format(Locale.US, "%.0f",
                    ((distanceTravelledAfterCodesClearedA * 256.0) + (distanceTravelledAfterCodesClearedB)));
            data.add(formatedData);
            data.add("km");

        }

        if (rawData.contains("41 32")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 32", " ").trim().split(" ");

            int evporativeSystemVaporPressureA = Integer.parseInt(tempArray[0], 16);
            int evporativeSystemVaporPressureB = Integer.parseInt(tempArray[1], 16);
            String formatedData;

            if (settings.unit == 0) {
                formatedData = String.format(Locale.US, "%.2f",
                        (((evporativeSystemVaporPressureA * 256.0) + (evporativeSystemVaporPressureB)) * 0.25));
                data.add(formatedData);
                data.add("Pa");
            } else {
                // 3.6259e-05 is 0.25 Pa per count times 0.000145 psi per Pa, so the count scale
                // and the unit change are one factor.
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

            // Already multiplied by 256, so the sum below is A x 256 + B, scaled by 1/32768 as in
            // 41 24.
            int o2lamba = Integer.parseInt(tempArray[0], 16) * 256;
            int o2lmbda1 = Integer.parseInt(tempArray[1], 16);
            int o2current = Integer.parseInt(tempArray[2], 16);
            int o2current2 = Integer.parseInt(tempArray[3], 16);

            String formatedData = String.format(Locale.US, "%.3f",
                    (((double) (o2lamba + o2lmbda1) * 3.0517578125e-05)));
            data.add(formatedData);

            // Current is C + D / 256 - 128 mA. Example: 80 00 gives 0 mA and 00 00 gives -128 mA.
            String formatedData1 = String.format(Locale.US, "\n%.0fmA",
                    (((double) (o2current + ((double) o2current2 / 256) - 128))));
            data.add(formatedData1);

        }

        if (rawData.contains("41 35")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 35", " ").trim().split(" ");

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

            int catalystTemperatureB1S1A = Integer.parseInt(tempArray[0], 16);
            int catalystTemperatureB1S1B = Integer.parseInt(tempArray[1], 16);
            String formatedData;

            // (A x 256 + B) / 10 - 40. Example: 11 94 = 4500 gives 410.0 °C or 770.0 °F.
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

            // Millivolts. Example: 30 39 = 12345 gives 12.345 V.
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

            // Example: 00 FF = 255 gives 100.000 %.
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

            // (A x 256 + B) x 2 / 65536. Example: 80 00 gives 1.000. The unit entry is empty,
            // which keeps the tag/value/unit shape.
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

            String formatedData = String.format(Locale.US, "%.0f",
                    relativeThrottlePosition / 2.55);
            data.add(formatedData);
            data.add("%");

        }

        if (rawData.contains("41 46")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 46", " ").trim().split(" ");

            int throttlePosition = Integer.parseInt(tempArray[0], 16);
            String formatedData;
            if (settings.unit == 0) {
                // Same -40 offset as the other single-byte temperature branches.
                formatedData = String.format(Locale.US, "%.0f",
                        (throttlePosition - 40.0));
                data.add(formatedData);
                data.add("\u00b0C");
            } else {
                formatedData = String.format(Locale.US, "%.0f",
                        (((throttlePosition - 40.0) * 1.8) + 32));
                data.add(formatedData);
                data.add("\u00b0F");
            }
        }

        if (rawData.contains("41 47")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 47", " ").trim().split(" ");

            int absoluteThrottlePosition = Integer.parseInt(tempArray[0], 16);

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

            String formatedData = String.format(Locale.US, "%.0f",
                    (((timeSinceErroCodeCleared_A * 256.0) + timeSinceErroCodeCleared_B)));
            data.add(formatedData);
            data.add("min");

        }

        if (rawData.contains("41 50")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 50", " ").trim().split(" ");
            int maxValueMAFSensor = Integer.parseInt(tempArray[0], 16);

            String formatedData = String.format(Locale.US, "%.0f",
                    ((maxValueMAFSensor * 10.0)));
            data.add(formatedData);
            data.add("\ng/s");

        }

        if (rawData.contains("41 52")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 52", " ").trim().split(" ");
            int ethanoleFuelPercentage = Integer.parseInt(tempArray[0], 16);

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
                // (A x 256 + B) / 200 kPa. Example: 4E 20 = 20000 gives 100.000 kPa.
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
                // Offset by 32767. Example: 80 00 gives 1 Pa. The imperial factor converts Pa to
                // psi.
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

            // Each trim already carries its own "%", unlike the single-trim branches that add the
            // unit as a separate entry.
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
                // 1.4504 is 10 kPa per count times 0.14504 psi per kPa.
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
            if (settings.unit == 0) {
                formatedData = String.format(Locale.US, "%.0f",
                        (hybridBatteryPackRemainingLife / 2.55));
                data.add(formatedData);
                data.add("kPa");
            } else {
                formatedData = String.format(Locale.US, "%.0f",
                        ((hybridBatteryPackRemainingLife / 2.55) * 0.14503773773020923));
                data.add(formatedData);
                data.add("psi");
            }

        }

        if (rawData.contains("41 5C")) {
            data.add(String.valueOf(pid));

            String[] tempArray = rawData.replace("41 5C", " ").trim().split(" ");
            int engineOilTemperature = Integer.parseInt(tempArray[0], 16);
            String formatedData;

            if (settings.unit == 0) {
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

            // (A x 256 + B) / 128 - 210. Example: 69 00 = 26880 gives 0.000°.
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
                // Metric is (A x 256 + B) / 20 L/h, so 00 C8 gives 10.00. The imperial factor
                // 0.0044029 is US gallons per litre divided by 60, giving gallons per minute.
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

        // Any reply containing "44" anywhere adds a pid entry with no value.
        if (rawData.contains("44")) {
            data.add(String.valueOf(pid));
        }

        // Only this block catches exceptions. A parseInt or array-index failure in any branch
        // above propagates to the caller.
        try {
            // Error-code replies are parsed only while cancelled is true; otherwise these headers
            // add nothing here.
            if (rawData.contains("43") && cancelled) {
                data.add("Error_Codes");

                // CAN protocols go through parseIsoCodes; any other protocol uses parseNonIsoCodes
                // with the current mode.
                if (car.protocol.contains("CAN")) {
                    data.addAll(parseIsoCodes(rawData));
                } else {
                    data.addAll(parseNonIsoCodes(rawData, mode));
                }
            }

            // Replies 47 and 4A always use parseIsoCodes, whatever the protocol.
            if (rawData.contains("47") && cancelled) {
                data.add("Error Codes Comfirme");
                data.addAll(parseIsoCodes(rawData));
            }

            if (rawData.contains("4A") && cancelled) {
                data.add("Error Codes Permanent");
                data.addAll(parseIsoCodes(rawData));
            }
        } catch (Exception ex) {
            // If a code parser throws, its tag stays in the list with no codes after it, and the
            // reply is attached to the Crashlytics report.
            ex.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("rawData", rawData);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(rawData);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
        }

        // Callers never receive an empty array: a reply no branch matched yields the "Empty" pair.
        if (data.isEmpty()) {
            data.add("Empty");
            data.add("Empty");
        }

        return toStringArray(data);
    }

}
