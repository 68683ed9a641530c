/*
 * Works out which oxygen sensors and tests an OBD-II vehicle supports, builds the request strings
 * for them, and turns each reply into OxyReading objects. On non-CAN links the caller first passes
 * the mode 05 supported-tests reply to parseSupportedTests. It then passes the "41 13" or "41 1D"
 * reply to parseSupportedPids, which fills sensorSlots and appends to commands. Each command's
 * reply goes to decodeResponse, which appends readings to sensors. A protocol name containing
 * "CAN" gives one mode 06 request per sensor; any other gives a mode 05 request per test and
 * sensor. This class only appends to commands and sensors, so a second parseSupportedPids call
 * adds duplicate requests.
 */
package app.dtc;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.rallanix.rallanix.R;

import java.util.ArrayList;
import java.util.Locale;

public class Obd2OxygenDecoder {
    /**
     * sensors gets one OxyReading per decoded result, and commands gets the request strings built
     * by buildCommands, both in the order they are produced.
     */
    public ArrayList sensors;
    public ArrayList commands;
    private String protocol;
    /**
     * Set by parseSupportedPids from the reply header; decides how decodeResponse splits a non-CAN
     * sensor number into bank and sensor.
     */
    private boolean twoSensorsPerBank;
    /**
     * A slot holds 1 when that sensor or test should be requested and 0 otherwise; slot n stands
     * for id n+1 in the commands.
     */
    private int[] sensorSlots;
    private int[] testSlots;
    private String[] sensorNames;
    private String[] helpTexts;

    /**
     * sensorNames and helpTexts are indexed by the zero-based test id, so each resource array
     * needs an entry for every id the decoder accepts (0 to 9 on CAN). sensorSlots holds 16 sensor
     * slots and testSlots holds 10 test slots.
     */
    public Obd2OxygenDecoder(String protocol, Context context) {
        this.commands = new ArrayList();
        this.protocol = "";
        this.sensors = new ArrayList();
        this.twoSensorsPerBank = false;
        this.sensorSlots = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.testSlots = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.protocol = protocol;
        this.sensorNames = context.getResources().getStringArray(R.array.sondeoxy);
        this.helpTexts = context.getResources().getStringArray(R.array.aideoxy);
    }

    /**
     * Appends requests for the set slots. On CAN each of the 16 sensor slots can yield a mode 06
     * request, slot 0 giving "06 01" and slot 15 "06 10". Otherwise only sensor slots 0 to 9 and
     * test slots 0 to 8 are read, one request per pair: sensor slot 0 with test slot 2 gives "05
     * 03 01".
     */
    private void buildCommands() {
        if (this.protocol.contains("CAN")) {
            for (int i = 0; i < 16; i++) {
                if (this.sensorSlots[i] == 1) {
                    this.commands.add("06 " + String.format("%02X", i + 1));
                }
            }
            return;
        }
        int i;
        for (i = 0; i < 10; i++) {
            if (this.sensorSlots[i] == 1) {
                for (int j = 0; j < 9; j++) {
                    if (this.testSlots[j] == 1) {
                        this.commands.add("05 " + String.format("%02X", j + 1) + " " + String.format("%02X", i + 1));
                    }
                }
            }
        }
    }

    /**
     * Picks the unit text for a CAN scaling byte. 0x8A and 0x0A to 0x0C give volts, 0x90 and 0x10
     * to 0x12 give seconds, and any other byte gives an empty string, matching formatValue
     * printing the raw number.
     */
    private String unitFor(int scaling) {
        String unit;
        switch (scaling) {
            case 0x8A:
                unit = "V";
                break;
            case 0x90:
                unit = "s";
                break;
            default:
                switch (scaling) {
                    case 0x0A:
                    case 0x0B:
                    case 0x0C:
                        unit = "V";
                        break;
                    default:
                        switch (scaling) {
                            case 0x10:
                            case 0x11:
                            case 0x12:
                                unit = "s";
                                break;
                            default:
                                unit = "";
                                break;
                        }
                }
        }
        return unit;
    }

    /**
     * Joins the two bytes into a 16-bit value and scales it by the scaling byte; unknown bytes
     * print the unscaled integer. For 0x0A, high 0x20 and low 0x00 give 8192 × 0.000122 =
     * 0.999424, shown as "0.999".
     */
    private String formatValue(int scaling, int high, int low) {
        String decodeString;
        int value = (high * 256) + low;
        switch (scaling) {
            case 0x8A:
                // signed 16-bit value
                if (value >= 32768) {
                    // Subtracting 65536 maps 0x8000 to 0xFFFF onto -32768 to -1.
                    value -= 65536;
                }
                decodeString = String.format(Locale.US, "%.3f", value * 0.000122d);
                break;
            case 0x90:
                // signed 16-bit value
                if (value >= 32768) {
                    // For 0x90, bytes 0xFC 0x18 give 64536, which becomes -1000 here and prints as
                    // "-1.000".
                    value -= 65536;
                }
                decodeString = String.format(Locale.US, "%.3f", value * 0.001d);
                break;
            default:
                switch (scaling) {
                    case 0x0A:
                        decodeString = String.format(Locale.US, "%.3f", value * 0.000122d);
                        break;
                    case 0x0B:
                        decodeString = String.format(Locale.US, "%.3f", value * 0.001d);
                        break;
                    case 0x0C:
                        decodeString = String.format(Locale.US, "%.2f", value * 0.01d);
                        break;
                    default:
                        switch (scaling) {
                            case 0x10:
                                decodeString = String.format(Locale.US, "%.3f", value * 0.001d);
                                break;
                            case 0x11:
                                decodeString = String.format(Locale.US, "%.1f", value * 0.1d);
                                break;
                            case 0x12:
                                decodeString = String.format(Locale.US, "%.0f", value * 1.0d);
                                break;
                            default:
                                decodeString = String.format(Locale.US, "%d", value);
                                break;
                        }
                }
        }
        return decodeString;
    }

    /**
     * Decodes one reply and appends its readings to sensors. If decoding fails part way, the
     * readings added before the failure stay, and the exception is recorded with the raw text.
     * Each call also sets Crashlytics keys with the raw and parsed bytes and records a non-fatal
     * "calculateSensor" entry.
     */
    public void decodeResponse(String s) {
        String[] parts = s.split(" ");
        ArrayList values = new ArrayList();
        ArrayList tokens = new ArrayList();
        int index = 0;
        // skip everything before the mode 05 / mode 06 response header
        while (index < parts.length && !parts[index].contains("45") && !parts[index].contains("46")) {
            index++;
        }
        // The header token itself is kept, so values[0] is the 0x45 or 0x46 byte and data starts
        // at values[1]. Tokens that are not hex are dropped from both lists. When no token
        // contains "45" or "46", values stays empty: the CAN path then yields no readings, and the
        // non-CAN path throws into the catch.
        while (index < parts.length) {
            try {
                values.add(Integer.parseInt(parts[index], 16));
                tokens.add(parts[index]);
            } catch (Exception e) {
            }
            index++;
        }
        Log.e("DEBE", values.toString());
        FirebaseCrashlytics.getInstance().setCustomKey("rawData", s);
        FirebaseCrashlytics.getInstance().setCustomKey("decode String", tokens.toString());
        FirebaseCrashlytics.getInstance().setCustomKey("decode int", values.toString());
        FirebaseCrashlytics.getInstance().recordException(new Exception("calculateSensor"));
        try {
            if (this.protocol.contains("CAN")) {
                // one 9-byte record per test result
                int count = (int) Math.floor((values.size() - 1) / 9);
                for (int i = 0; i < count; i++) {
                    int base = i * 9;
                    // In each record, byte base+1 is the sensor id, base+2 the test id and base+3
                    // the scaling byte. Value, minimum and maximum follow as high/low pairs. A
                    // test byte of 0 gives index -1, which throws and ends decoding of this reply.
                    int testId = ((Integer) values.get(base + 2)).intValue() - 1;
                    if (testId < 10) {
                        OxyReading oxyReading = new OxyReading();
                        // Sensor ids count four per bank: id 6 gives bank (5 / 4) + 1 = 2 and
                        // sensor (5 % 4) + 1 = 2.
                        oxyReading.bank = ((int) Math.floor((((Integer) values.get(base + 1)).intValue() - 1) / 4)) + 1;
                        oxyReading.sensor = ((((Integer) values.get(base + 1)).intValue() - 1) % 4) + 1;
                        oxyReading.index = testId;
                        oxyReading.title = this.sensorNames[testId];
                        oxyReading.info = this.helpTexts[testId];
                        int unitByte = ((Integer) values.get(base + 3)).intValue();
                        oxyReading.value = formatValue(unitByte, ((Integer) values.get(base + 4)).intValue(), ((Integer) values.get(base + 5)).intValue());
                        oxyReading.unit = unitFor(unitByte);
                        // Tests 0 to 3 carry no limits, so their minimum and maximum repeat the
                        // value and ok is set; for later tests ok is not touched here.
                        if (oxyReading.index < 4) {
                            oxyReading.minValue = oxyReading.value;
                            oxyReading.maxValue = oxyReading.value;
                            oxyReading.ok = true;
                        } else {
                            oxyReading.minValue = formatValue(unitByte, ((Integer) values.get(base + 6)).intValue(), ((Integer) values.get(base + 7)).intValue());
                            oxyReading.maxValue = formatValue(unitByte, ((Integer) values.get(base + 8)).intValue(), ((Integer) values.get(base + 9)).intValue());
                        }
                        this.sensors.add(oxyReading);
                    }
                }
                return;
            }
            // A non-CAN reply holds one result. values[1] is the test id, values[2] the sensor
            // number and values[3] the value; values[4] and values[5] are read as limits only when
            // exactly 6 bytes arrived.
            OxyReading oxyReading = new OxyReading();
            // With two sensors per bank, sensor number 3 gives bank 2 sensor 1; with four per bank
            // the same number gives bank 1 sensor 3.
            if (this.twoSensorsPerBank) {
                oxyReading.bank = ((int) Math.floor((((Integer) values.get(2)).intValue() - 1) / 2)) + 1;
                oxyReading.sensor = ((((Integer) values.get(2)).intValue() - 1) % 2) + 1;
            } else {
                oxyReading.bank = ((int) Math.floor((((Integer) values.get(2)).intValue() - 1) / 4)) + 1;
                oxyReading.sensor = ((((Integer) values.get(2)).intValue() - 1) % 4) + 1;
            }
            int testId = ((Integer) values.get(1)).intValue() - 1;
            oxyReading.index = testId;
            oxyReading.title = this.sensorNames[testId];
            oxyReading.info = this.helpTexts[testId];
            // Each test range has its own step. 0x5A (90) gives 0.450 V for tests 0 to 3, 0.360 s
            // for tests 4 and 5, and 3.60 s for tests 8 and 9.
            if (testId < 4) {
                oxyReading.ok = true;
                oxyReading.value = String.format(Locale.US, "%.3f", ((Integer) values.get(3)).intValue() * 0.005d);
                oxyReading.unit = "V";
                oxyReading.maxValue = oxyReading.value;
                oxyReading.minValue = oxyReading.value;
            } else if (testId == 4 || testId == 5) {
                oxyReading.value = String.format(Locale.US, "%.3f", ((Integer) values.get(3)).intValue() * 0.004d);
                oxyReading.unit = "s";
                if (values.size() != 6) {
                    oxyReading.minValue = oxyReading.value;
                    oxyReading.maxValue = oxyReading.value;
                } else {
                    oxyReading.minValue = String.format(Locale.US, "%.3f", ((Integer) values.get(4)).intValue() * 0.004d);
                    oxyReading.maxValue = String.format(Locale.US, "%.3f", ((Integer) values.get(5)).intValue() * 0.004d);
                }
            } else if (testId == 6 || testId == 7) {
                oxyReading.value = String.format(Locale.US, "%.3f", ((Integer) values.get(3)).intValue() * 0.005d);
                oxyReading.unit = "V";
                if (values.size() != 6) {
                    oxyReading.minValue = oxyReading.value;
                    oxyReading.maxValue = oxyReading.value;
                } else {
                    oxyReading.minValue = String.format(Locale.US, "%.3f", ((Integer) values.get(4)).intValue() * 0.005d);
                    oxyReading.maxValue = String.format(Locale.US, "%.3f", ((Integer) values.get(5)).intValue() * 0.005d);
                }
            } else if (testId == 8 || testId == 9) {
                oxyReading.value = String.format(Locale.US, "%.2f", ((Integer) values.get(3)).intValue() * 0.04d);
                oxyReading.unit = "s";
                if (values.size() != 6) {
                    oxyReading.minValue = oxyReading.value;
                    oxyReading.maxValue = oxyReading.value;
                } else {
                    oxyReading.minValue = String.format(Locale.US, "%.2f", ((Integer) values.get(4)).intValue() * 0.04d);
                    oxyReading.maxValue = String.format(Locale.US, "%.2f", ((Integer) values.get(5)).intValue() * 0.04d);
                }
            }
            // A test id of 10 or more, when the name arrays have an entry for it, still adds a
            // reading with only bank, sensor, index, title and info set.
            this.sensors.add(oxyReading);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().setCustomKey("OXY", s);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Reads a "41 13" reply (four sensors per bank) or a "41 1D" reply (two per bank). Only the
     * first data byte is used, with bit 0 (bank 1 sensor 1) in slot 0, so 0x33 sets slots 0, 1, 4
     * and 5. A non-hex first token leaves the slots as they were. Commands are built at the end,
     * so for non-CAN call parseSupportedTests first: testSlots starts all zero and yields no mode 05
     * requests.
     */
    public void parseSupportedPids(String s) {
        // Only the header is removed. If neither header is present, the first token is read as the
        // bitmap and twoSensorsPerBank is false.
        if (s.contains("41 1D")) {
            this.twoSensorsPerBank = true;
            s = s.replace("41 1D", "");
        } else {
            this.twoSensorsPerBank = false;
            s = s.replace("41 13", "");
        }
        String[] parts = s.trim().split(" ");
        for (int i = 0; i < 1; i++) {
            try {
                int bitmap = Integer.parseInt(parts[i], 16);
                // In the else branch bitmap is 0 or 1, so both branches store bitmap % 2. Each
                // pass keeps the lowest bit, and halving brings the next bit down.
                for (int bit = 0; bit < 8; bit++) {
                    if (bitmap >= 2) {
                        // Only slots 0 to 7 are written here; slots 8 to 15 keep earlier values,
                        // so after an all-ones fallback a later call still finds them set.
                        this.sensorSlots[(i * 8) + bit] = bitmap % 2;
                    } else {
                        this.sensorSlots[(i * 8) + bit] = bitmap;
                    }
                    bitmap = (int) Math.floor(bitmap / 2.0d);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // spread the two-sensors-per-bank layout over the CAN sensor slots
        if (this.protocol.contains("CAN") && this.twoSensorsPerBank) {
            // Copies run from the highest slot down, so no source slot is cleared before it is
            // read. Bank k's two sensors end up at slots 4(k-1) and 4(k-1)+1. With 0x33, slots 0,
            // 1, 4 and 5 move to 0, 1, 8 and 9, so buildCommands asks for "06 01", "06 02", "06
            // 09" and "06 0A".
            this.sensorSlots[15] = 0;
            this.sensorSlots[14] = 0;
            this.sensorSlots[13] = this.sensorSlots[7];
            this.sensorSlots[12] = this.sensorSlots[6];
            this.sensorSlots[11] = 0;
            this.sensorSlots[10] = 0;
            this.sensorSlots[9] = this.sensorSlots[5];
            this.sensorSlots[8] = this.sensorSlots[4];
            this.sensorSlots[7] = 0;
            this.sensorSlots[6] = 0;
            this.sensorSlots[5] = this.sensorSlots[3];
            this.sensorSlots[4] = this.sensorSlots[2];
            this.sensorSlots[3] = 0;
            this.sensorSlots[2] = 0;
        }
        // found ends true exactly when any slot holds 1.
        boolean found = false;
        for (int i = 0; i < this.sensorSlots.length; i++) {
            if (found || this.sensorSlots[i] == 1) {
                found = true;
            } else {
                found = false;
            }
        }
        // nothing reported as supported: try them all
        if (!found) {
            for (int i = 0; i < this.sensorSlots.length; i++) {
                this.sensorSlots[i] = 1;
            }
        }
        // Requests are built from the current testSlots, so tests parsed after this call do not
        // change the commands already added.
        buildCommands();
    }


    /**
     * Strips the "45 00" header, then reads two bytes into testSlots. The first byte's most
     * significant bit fills slot 0, down to its lowest bit in slot 7. Of the second byte only the most
     * significant bit is kept, in slot 8 (test 09). Slot 9 is set only by the all-ones fallback.
     */
    public void parseSupportedTests(String reply){
        // replaceFirst takes a regex, but "45 00" has no special characters, so it matches
        // literally; only its first occurrence is removed.
        reply = reply.replaceFirst("45 00", "").trim();
        String[] parts = reply.split(" ");

        for(int i=0;i<2;i++){
            try {
                // j runs from 7 down while the bitmap is halved, so the lowest bit lands in slot 7
                // and the highest in slot 0. 0xC0 sets slots 0 and 1 (tests 01 and 02) and clears
                // slots 2 to 7.
                int bitmap = Integer.parseInt(parts[i], 16);
                for (int j = 7; j >= 0; j--) {
                    if (i * 8 + j < 9) {
                        if (bitmap >= 2)
                            testSlots[i * 8 + j] = bitmap % 2;
                        else
                            testSlots[i * 8 + j] = bitmap;
                    }
                    bitmap=(int)Math.floor(bitmap/2.0);
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        // If no slot is set, all ten are, so every test is requested; buildCommands never reads
        // slot 9.
        boolean exists = false;
        for (int i = 0; i < testSlots.length; i++){
            exists=  (exists || testSlots[i] == 1);
        }

        if (!exists) {
            for (int i = 0; i < testSlots.length; i++){
                testSlots[i] = 1;
            }
        }
    }
}
