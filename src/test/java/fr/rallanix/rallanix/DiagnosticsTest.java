/*
 * Opens Diagnostic against a simulated ELM327 adapter through the StandInCar helper, then clicks
 * its tiles. Each test checks the lists the result screens build from the car's answers: stored,
 * pending and permanent trouble codes, monitor statuses and the complete report. connect must run
 * first; it sets adapter and a, which the click, back and list helpers read and disconnect tears
 * down after each test. troubleCodeRules needs no connection and calls the decoding methods
 * directly, reaching the private parsers by reflection.
 */
package fr.rallanix.rallanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dtc.FuelType;
import app.screens.CodeDefautWaitFragment;
import app.screens.CompleteReportFragment;
import app.screens.ConnectionWaitFragment;
import app.screens.ConnexionStatusFragment;
import app.screens.DiagnosticFragment;
import app.screens.EtatGeneralFragment;
import app.screens.FaultCodesFragment;
import app.screens.FreezeCodesFragment;
import app.screens.FreezeWaitFragment;
import app.screens.ReportWaitFragment;
import obd.Elm327Adapter;
import obd.VehicleState;

/**
 * Diagnostic's tiles against the ELM327 stand-in over Wi-Fi, and the trouble-code decoding rules.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    /**
     * Null until connect runs; disconnect checks for that.
     */
    private Elm327Adapter adapter;
    private MainActivity a;

    /** Connects to a stand-in serving state (Audi 2015) and opens Diagnostic. */
    private void connect(VehicleState state) throws Exception {
        adapter = new Elm327Adapter(state);
        // StandInCar.start builds the activity on this adapter and StandInCar.connect starts the
        // session; the status screen must show before Diagnostic can be opened.
        a = StandInCar.start(adapter);
        StandInCar.connect(a);
        assertTrue(until(() -> shown() instanceof ConnexionStatusFragment));
        click(R.id.diagVehicule, DiagnosticFragment.class);
    }

    @After
    public void disconnect() throws Exception {
        if (a != null) {
            // the polling loop consumes stopRequested when it ends
            a.disconnect();
            // Waits for the loop to end before the adapter is closed.
            until(() -> !a.stopRequested);
        }
        if (adapter != null) {
            adapter.close();
        }
    }

    private boolean until(BooleanSupplier done) throws InterruptedException {
        // Returns whether done became true instead of failing, so each caller decides whether to
        // assert it.
        return StandInCar.until(done);
    }

    private Fragment shown() {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Clicks a tile or button, then waits for the polling loop to open the result screen. */
    private void click(int id, Class<?> result) throws InterruptedException {
        // performClick returns true only when a click listener ran, so a view with no listener
        // fails here.
        assertTrue(a.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The shown fragment is the failure message.
        assertTrue(String.valueOf(shown()), until(() -> result.isInstance(shown())));
    }

    private void back() throws InterruptedException {
        a.onBackPressed();
        // Diagnostic must be both shown and resumed; a.currentScreen and the fragment describe a
        // failure.
        assertTrue(a.currentScreen + " " + shown(), until(() -> shown() instanceof DiagnosticFragment && shown().isResumed()));
    }

    private List<Object> items() {
        ListView list = a.findViewById(R.id.listCode);
        List<Object> items = new ArrayList<>();
        // Reads the adapter's items, not its views, so section markers such as codeT1 come back as
        // plain strings.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return items;
    }

    private View row(int position) {
        ListView list = a.findViewById(R.id.listCode);
        // Builds a new row view on each call (null convertView), not attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    /** The description a code row shows once its lookup thread has answered. */
    private String description(int position) throws InterruptedException {
        TextView text = row(position).findViewById(R.id.descritpionCode);
        // The result of until is ignored; a text still empty after the wait fails at the caller's
        // assertEquals.
        until(() -> text.getText().length() > 0);
        return text.getText().toString();
    }

    private String state(int position) {
        View row = row(position);
        // Gives "title: state", the form compared with the essenceEtat labels.
        return ((TextView) row.findViewById(R.id.etatTitre)).getText() + ": " + ((TextView) row.findViewById(R.id.etatEtat)).getText();
    }

    private static List<Object> states(Object[] values) {
        List<Object> maps = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            // Each monitor row's item is a one-entry map from its index to its status, so this
            // builds the list those rows should hold.
            maps.add(Collections.singletonMap(i, values[i]));
        }
        return maps;
    }

    @Test
    public void canCodesAreListedWithTheirTextsThenClearedAndReadAgain() throws Exception {
        // replies "43 03 03 01 FF FF 03 44" and "47 01 04 43": a code byte 44 or 43 is no reply header
        connect(Elm327Adapter.defaultState().storedCodes("P0301", "U3FFF", "P0344").pendingCodes("P0443"));
        assertTrue(a.car.protocol.contains("CAN"));
        // Threads alive before the click, later passed to StandInCar.runs along with the wait
        // screen's class.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        click(R.id.toCodeDefaut, FaultCodesFragment.class);
        // the wait screen's one-minute timer ends with the screen
        assertTrue(until(() -> !StandInCar.runs(CodeDefautWaitFragment.class, before)));
        // codeT1 holds the three stored codes, codeT2 the pending one, and codeT3 has no codes and
        // is followed by jianKang.
        assertEquals(Arrays.asList("codeT1", "P0301", "U3FFF", "P0344", "codeT2", "P0443", "codeT3", "jianKang", "endList"), items());
        assertEquals(a.getString(R.string.P0301), description(1));
        // Rows 1, 2 and 5 are P0301, U3FFF and P0443; U3FFF shows codeInconnu.
        assertEquals(a.getString(R.string.codeInconnu), description(2));
        assertEquals(a.getString(R.string.P0443), description(5));
        assertEquals(a.getString(R.string.codesoustitre) + " Audi 2015", ((TextView) a.findViewById(R.id.subCode)).getText().toString());

        // Effacer les codes défaut, then Annuler: the car keeps its codes
        ((ViewGroup) row(8)).getChildAt(0).performClick();
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnNon).performClick();
        // Cancelling leaves a.car.defaults as it was read.
        assertEquals(Arrays.asList("P0301", "U3FFF", "P0344"), a.car.defaults);

        // Effacer les codes défaut, then yes: 04, and the codes are read again: NO DATA to 03, 07 and 0A
        ((ViewGroup) row(8)).getChildAt(0).performClick();
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnOui).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both request flags must be false, so the clear and the reread have run before the list
        // is read.
        assertTrue(until(() -> shown() instanceof FaultCodesFragment && !a.clearRequested && !a.codesRequested));
        // With every code gone only jianKang and endList remain.
        assertEquals(Arrays.asList("jianKang", "endList"), items());
    }

    @Test
    public void nonCanCodeFramesAreReadWithMode03Only() throws Exception {
        connect(Elm327Adapter.defaultState().protocol(3).storedCodes("P0301", "P0420", "C0035", "U0100"));
        // protocol(3) makes the car answer on ISO 9141-2, a non-CAN protocol.
        assertEquals("ISO 9141-2", a.car.protocol);
        // pending and permanent codes of a CAN car connected before
        a.car.defaultsConf.add("C1241");
        a.car.defaultsPerm.add("P2002");
        click(R.id.toCodeDefaut, FaultCodesFragment.class);
        // the four codes span two frames; 07 and 0A are not sent, so neither the pending P0171 nor the
        // earlier car's codes are listed
        assertEquals(Arrays.asList("codeT1", "P0301", "P0420", "C0035", "U0100", "codeT2", "jianKang", "codeT3", "jianKang", "endList"), items());
        assertEquals(0x82, a.statusByte);
    }

    @Test
    public void monitorsComeFromTheCarAndTheCompleteReportRereadsThem() throws Exception {
        // Each call gives bytes A to D: in B 0x15, bits 0 and 2 mark monitors 0 and 2 supported
        // and bit 4 marks monitor 0 incomplete, giving NOK, NA, OK; C 0x05 with D 0x04 gives
        // monitors 3 to 5 as OK, NA, NOK the same way.
        VehicleState car = Elm327Adapter.defaultState().readiness(0x00, 0x15, 0x05, 0x04).readinessThisCycle(0x00, 0x41, 0x03, 0x01);
        connect(car);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        click(R.id.toEtatG, EtatGeneralFragment.class);
        assertTrue(until(() -> !StandInCar.runs(ConnectionWaitFragment.class, before)));
        // B: monitor 0 supported and incomplete, 1 unsupported, 2 supported and complete; C/D likewise
        assertEquals("[NOK, NA, OK, OK, NA, NOK, NA, NA, NA, NA, NA]", Arrays.toString(a.car.statuses));
        assertEquals(FuelType.UNDEF, a.car.energy);
        String[] labels = a.getResources().getStringArray(R.array.essenceEtat);
        assertEquals(labels[0] + ": " + a.getString(R.string.nonachev), state(0));
        assertEquals(labels[1] + ": " + a.getString(R.string.nonsup), state(1));
        assertEquals(labels[2] + ": " + a.getString(R.string.acheve), state(2));
        assertEquals(a.getString(R.string.etatsoustitre) + " Audi 2015", ((TextView) a.findViewById(R.id.subCode)).getText().toString());
        back();

        click(R.id.toDonneesGelees, FreezeCodesFragment.class);
        assertTrue(until(() -> !StandInCar.runs(FreezeWaitFragment.class, before)));
        // an unsupported monitor is NA whatever its status bit says
        assertEquals("[OK, NA, NA, NOK, OK, NA, NA, NA, NA, NA, NA]", Arrays.toString(a.car.freezes));
        // The first 11 rows are the monitor rows, one per entry in freezes.
        assertEquals(states(a.car.freezes), items().subList(0, 11));
        back();

        // the car changed: the report reads codes and both monitor sets again
        car.storedCodes("P0420").readiness(0x00, 0x01, 0x00, 0x00).readinessThisCycle(0x00, 0x00, 0x01, 0x00);
        click(R.id.rapportComplet, CompleteReportFragment.class);
        assertTrue(until(() -> !StandInCar.runs(ReportWaitFragment.class, before)));
        assertEquals("[OK, NA, NA, NA, NA, NA, NA, NA, NA, NA, NA]", Arrays.toString(a.car.statuses));
        assertEquals("[NA, NA, NA, OK, NA, NA, NA, NA, NA, NA, NA]", Arrays.toString(a.car.freezes));
        // Report layout: codes header, the codes, statuses header and rows, freezes header and
        // rows, then endListStack2.
        List<Object> expected = new ArrayList<>();
        expected.add(Collections.singletonMap("aString", a.getString(R.string.codesoustitre) + " Audi 2015"));
        expected.add("P0420");
        expected.add(Collections.singletonMap("aString2", a.getString(R.string.etatsoustitre) + " Audi 2015"));
        expected.addAll(states(a.car.statuses));
        expected.add(Collections.singletonMap("aString3", a.getString(R.string.freezesoustitre) + " Audi 2015"));
        expected.addAll(states(a.car.freezes));
        expected.add("endListStack2");
        assertEquals(expected, items());
        // Files in cars sorted by name; the last one must hold the new code.
        File[] saved = new File(a.getFilesDir(), "cars").listFiles();
        Arrays.sort(saved);
        assertTrue(new String(Files.readAllBytes(saved[saved.length - 1].toPath())).contains("P0420"));

        // back on Diagnostic the report mode ends, so plain code reads open their list again
        back();
        // fullReportMode is false once back on Diagnostic, so the code tile opens its own list.
        assertFalse(a.fullReportMode);
        click(R.id.toCodeDefaut, FaultCodesFragment.class);
    }

    @Test
    public void troubleCodeRules() throws Exception {
        // Only a built activity is needed; no adapter is involved.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.car.protocol = "ISO 15765-4 CAN";
        // first nibble: 0-3 P, 4-7 C, 8-B B, C-F U, its low two bits the first digit
        assertEquals(Arrays.asList("P0301", "P3FFF", "C0035", "C2123", "B0001", "B1ABC", "U0100", "U3FFF"), Arrays.asList(
                activity.decodeTroubleCode("03", "01"), activity.decodeTroubleCode("3F", "FF"),
                activity.decodeTroubleCode("40", "35"), activity.decodeTroubleCode("61", "23"),
                activity.decodeTroubleCode("80", "01"), activity.decodeTroubleCode("9A", "BC"),
                activity.decodeTroubleCode("C1", "00"), activity.decodeTroubleCode("FF", "FF")));
        // Both parsers are private, so they are reached by reflection and made accessible.
        Method iso = MainActivity.class.getDeclaredMethod("parseIsoCodes", String.class);
        Method nonIso = MainActivity.class.getDeclaredMethod("parseNonIsoCodes", String.class, int.class);
        iso.setAccessible(true);
        nonIso.setAccessible(true);
        // CAN: header and count dropped; "00 00" ends the list; an odd trailing byte is not decoded
        assertEquals(Arrays.asList("P0301", "P0420"), iso.invoke(activity, "43 02 03 01 04 20"));
        assertEquals(Arrays.asList("P0301"), iso.invoke(activity, "43 02 03 01 00 00 04 20"));
        assertEquals(Arrays.asList("P0301"), iso.invoke(activity, "43 02 03 01 04"));
        // The first pair is already 00 00, so nothing is decoded.
        assertEquals(Collections.emptyList(), iso.invoke(activity, "43 00 00 00 00 00"));
        // non-CAN: every 7th token is a frame header; "00 00" ends; an odd trailing byte is dropped
        assertEquals(Arrays.asList("P0301", "P0420", "C0035", "U0100"), nonIso.invoke(activity, "43 03 01 04 20 40 35 43 C1 00 00 00 00 00", 0));
        assertEquals(Arrays.asList("P0301"), nonIso.invoke(activity, "43 03 01 00 00 04 20", 0));
        assertEquals(Arrays.asList("P0301"), nonIso.invoke(activity, "43 03 01 04", 0));
    }
}
