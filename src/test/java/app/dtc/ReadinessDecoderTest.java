/*
 * Checks that both parse methods of ReadinessDecoder map the eleven monitors to OK, NOK or NA. A
 * short or failed reply resets every monitor instead of keeping earlier flags.
 */
package app.dtc;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 01 01 / 01 41 data "A B C D": monitors 0-2 from B (support bits 0-2, incomplete bits 4-6),
 * monitors 3-10 from C (support) and D (incomplete).
 */
@RunWith(RobolectricTestRunner.class)
public class ReadinessDecoderTest {
    private final ReadinessDecoder decoder = new ReadinessDecoder(RuntimeEnvironment.getApplication());

    /**
     * In the first reply, C = 0x81 supports monitors 3 and 10 and D = 0x80 marks only 10 as
     * incomplete, which gives OK and NOK.
     */
    @Test
    public void supportedMonitorsAreCompleteUnlessTheirIncompleteBitIsSet() {
        // B = 0x75: monitors 0 and 2 supported and incomplete; unsupported 1 is NA whatever bit 5 says
        assertEquals("[NOK, NA, NOK, OK, NA, NA, NA, NA, NA, NA, NOK]", Arrays.toString(decoder.parseReadinessStatus(" 00 75 81 80")));
        // C = 0x61 supports monitors 3, 8 and 9, and D = 0xE1 marks them incomplete; D's bit 7
        // changes nothing because monitor 10 is unsupported.
        assertEquals("[OK, OK, OK, NOK, NA, NA, NA, NA, NOK, NOK, NA]", Arrays.toString(decoder.parseReadinessStatusAlt("00 07 61 E1")));
    }

    @Test
    public void missingBytesAndErrorRepliesLeaveMonitorsUnsupported() {
        // Primes the decoder with a full reply, so the checks below show that none of its flags
        // carry over.
        decoder.parseReadinessStatus("00 07 FF 00");
        // C and D absent: monitors 3-10 stay NA instead of reusing the flags of the last reply
        assertEquals("[OK, OK, OK, NA, NA, NA, NA, NA, NA, NA, NA]", Arrays.toString(decoder.parseReadinessStatus("00 07")));
        assertEquals("[NA, NA, NA, NA, NA, NA, NA, NA, NA, NA, NA]", Arrays.toString(decoder.parseReadinessStatusAlt("exception")));
        // a car that answers NO DATA: B does not parse, so no flag of the last reply is reused
        decoder.parseReadinessStatus("00 07 FF 00");
        assertEquals("[NA, NA, NA, NA, NA, NA, NA, NA, NA, NA, NA]", Arrays.toString(decoder.parseReadinessStatusAlt("NO DATA")));
        decoder.parseReadinessStatusAlt("00 07 FF 00");
        assertEquals("[NA, NA, NA, NA, NA, NA, NA, NA, NA, NA, NA]", Arrays.toString(decoder.parseReadinessStatus("NO DATA")));
    }
}
