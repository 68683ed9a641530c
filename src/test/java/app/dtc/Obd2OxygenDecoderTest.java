/*
 * Feeds raw OBD replies into Obd2OxygenDecoder. It checks both the commands built from
 * supported-PID and supported-test bitmaps and the readings decoded from replies. readings renders
 * each reading as bank, sensor, min, value with unit, and max, so each one fits a one-line
 * comparison.
 */
package app.dtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Obd2OxygenDecoderTest {

    private static Obd2OxygenDecoder decoder(String protocol) {
        return new Obd2OxygenDecoder(protocol, RuntimeEnvironment.getApplication());
    }

    private static List<String> readings(Obd2OxygenDecoder d) {
        List<String> out = new ArrayList<>();
        for (Object o : d.sensors) {
            OxyReading r = (OxyReading) o;
            out.add("B" + r.bank + "S" + r.sensor + " " + r.minValue + "<=" + r.value + r.unit + "<=" + r.maxValue);
        }
        return out;
    }

    @Test
    public void canValuesAreScaledByUnitIdAndSigned16Bit() {
        Obd2OxygenDecoder d = decoder("ISO 15765-4 CAN (ID 11 bits, 500 kbaud)");
        // Eight nine-byte records follow the 46 header: MID, TID, unit id, then value, min and max
        // as two bytes each.
        d.decodeResponse("46"
                + " 01 05 0A 0E 66 00 00 FF FF"
                + " 01 06 8A 80 00 80 00 7F FF"
                + " 01 07 90 80 00 80 00 80 01"
                + " 01 08 0C 01 00 00 00 01 00"
                + " 01 09 11 00 19 00 19 00 19"
                + " 06 0A 12 00 64 00 00 FF FF"
                + " 06 0A 01 01 02 01 02 01 02"
                + " 06 01 0B 03 E8 00 00 00 00");
        // In the first record, value 0x0E66 = 3686 shows as 0.450 V and max 0xFFFF as 7.995 V; in
        // the second, unit 8A turns 0x8000 into -3.998, so the value is read as signed.
        assertEquals(Arrays.asList(
                "B1S1 0.000<=0.450V<=7.995",
                "B1S1 -3.998<=-3.998V<=3.998",
                "B1S1 -32.768<=-32.768s<=-32.767",
                "B1S1 0.00<=2.56V<=2.56",
                "B1S1 2.5<=2.5s<=2.5",
                "B2S2 0<=100s<=65535",
                "B2S2 258<=258<=258",
                "B2S2 1.000<=1.000V<=1.000"), readings(d));
        assertTrue(((OxyReading) d.sensors.get(7)).ok);
    }

    @Test
    public void pid13BitZeroIsBank1Sensor1() {
        Obd2OxygenDecoder can = decoder("CAN");
        // 0x11 sets bits 0 and 4, bank 1 sensor 1 and bank 2 sensor 1, which gives MIDs 01 and 05.
        can.parseSupportedPids("41 13 11");
        assertEquals(Arrays.asList("06 01", "06 05"), can.commands);
        // 1D: two sensors per bank, bit 2 = bank 2 sensor 1 = MID 05
        Obd2OxygenDecoder can1d = decoder("CAN");
        can1d.parseSupportedPids("41 1D 05");
        assertEquals(Arrays.asList("06 01", "06 05"), can1d.commands);
    }

    @Test
    public void nonCanPairsSupportedTestsWithSensors() {
        Obd2OxygenDecoder d = decoder("ISO 9141-2");
        // Byte 0x82 marks only tests 01 and 07 as supported.
        d.parseSupportedTests("45 00 82 00 00 00");
        d.parseSupportedPids("41 1D 04");
        // Sensor 03 is paired with each supported test.
        assertEquals(Arrays.asList("05 01 03", "05 07 03"), d.commands);
        d.decodeResponse("45 01 03 64");
        d.decodeResponse("45 07 03 64 00 C8");
        // A reply for test 09, which was not requested, is still decoded; 0x19 = 25 shows as 1.00
        // s, so one count is 0.04 s.
        d.decodeResponse("45 09 03 19 0A 32");
        assertEquals(Arrays.asList(
                "B2S1 0.500<=0.500V<=0.500",
                "B2S1 0.000<=0.500V<=1.000",
                "B2S1 0.40<=1.00s<=2.00"), readings(d));
        // the second byte's top bit is test 09
        Obd2OxygenDecoder test09 = decoder("ISO 9141-2");
        test09.parseSupportedTests("45 00 00 80 00 00");
        test09.parseSupportedPids("41 1D 04");
        assertEquals(Arrays.asList("05 09 03"), test09.commands);
    }
}
