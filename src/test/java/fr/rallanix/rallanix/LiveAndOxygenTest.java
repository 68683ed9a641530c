/*
 * Drives MainActivity against an Elm327Adapter that answers from a VehicleState built per test,
 * and checks the oxygen sensor screens, the live measure list and its selection, the dashboard
 * values and the PID formulas at their extremes. Most tests connect over Wi-Fi through StandInCar
 * and open the Diagnostic screen first; the last talks to the adapter through a socket of its own.
 * The adapter and activity fields are set by start and released in stop, which must end the
 * activity's polling before the adapter closes.
 */
package fr.rallanix.rallanix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.screens.ConnexionStatusFragment;
import app.screens.DiagnosticFragment;
import app.screens.LiveMeasuresFragment;
import app.screens.MeasureSelectFragment;
import app.screens.OxyListFragment;
import app.screens.OxyWaitFragment;
import obd.Elm327Adapter;
import obd.VehicleState;

@RunWith(RobolectricTestRunner.class)
public class LiveAndOxygenTest {
    private Elm327Adapter adapter;
    private MainActivity activity;

    @After
    public void stop() throws Exception {
        // Setting stopRequested asks the activity to stop polling; the test waits until the
        // activity clears the flag again, and only then closes the adapter.
        if (activity != null && activity.car.enabled) {
            activity.stopRequested = true;
            waitFor(() -> !activity.stopRequested);
        }
        if (adapter != null) {
            adapter.close();
        }
    }

    private MainActivity start(VehicleState state) throws Exception {
        adapter = new Elm327Adapter(state);
        activity = StandInCar.start(adapter);
        return activity;
    }

    /** Connects over Wi-Fi to the stand-in and opens the Diagnostic screen. */
    private void connect(VehicleState state) throws Exception {
        StandInCar.connect(start(state));
        // The status screen is waited for rather than asserted, since it may appear only after
        // connect returns.
        waitFor(() -> shown() instanceof ConnexionStatusFragment);
        click(R.id.diagVehicule);
        assertEquals(DiagnosticFragment.class, shown().getClass());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // until reports whether the condition came true in time; asserting it fails the test here
        // instead of letting later checks run on stale state.
        assertTrue(StandInCar.until(done));
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
        // Idling the main looper runs what the click posted, such as fragment transactions, before
        // the caller reads shown().
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private View hud() {
        return activity.findViewById(R.id.hud);
    }

    private PopupWindow popup() {
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    private String header(int sensor, int bank) {
        return activity.getString(R.string.sensor) + " " + sensor + " " + activity.getString(R.string.bank) + " " + bank;
    }

    /** Runs the oxygen tile and waits for the result list. */
    private ListView oxygenList() throws Exception {
        // Threads alive before the click are recorded so the later check looks only at threads
        // started for this run.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        click(R.id.sondeOxyss);
        assertTrue(activity.oxygenRequested);
        // the wait screen names the car by brand and year
        assertEquals(activity.getString(R.string.sondeoxyattente) + " Audi 2015", text(activity.findViewById(R.id.container), R.id.textUpper));
        waitFor(() -> shown() instanceof OxyListFragment);
        // Checked as soon as the list is up, so a no-data timer firing afterwards finds nothing
        // pending.
        assertFalse("the no-data timer must find the request cleared", activity.oxygenRequested);
        waitFor(() -> !StandInCar.runs(OxyWaitFragment.class, before));
        return (ListView) activity.findViewById(R.id.listCode);
    }

    @Test
    public void oxygenCanRequestsTheSensorsOfPid13() throws Exception {
        // PID 13 bit 1 = bank 1 sensor 2 only: MID 01 is not asked for.
        connect(new VehicleState().protocol(6).pid(0x0C, 0x0C, 0x80).pid(0x13, 0x02)
                .monitorTest(0x01, 0x01, 0x0A, 0x0E66, 0, 0xFFFF)
                .monitorTest(0x02, 0x05, 0x10, 0x0064, 0x0000, 0x012C));
        // Only MID 02 is asked for; its value 0x0064 = 100 shows as 0.100 and its limits 0 and
        // 0x012C = 300 as 0.000s and 0.300s, so units are read in thousandths. The three rows are
        // the sensor header, that result and the closing "endListStack" item.
        ListView list = oxygenList();
        assertEquals(Arrays.asList("06 02"), activity.oxyReport.commands);
        ListAdapter rows = list.getAdapter();
        assertEquals(3, rows.getCount());
        assertEquals(header(2, 1), rows.getItem(0));
        View row = rows.getView(1, null, list);
        assertEquals(activity.getResources().getStringArray(R.array.sondeoxy)[4], text(row, R.id.titreoxy));
        assertEquals("0.100", text(row, R.id.valeur));
        assertEquals(activity.getString(R.string.oxyval) + " 0.000s " + activity.getString(R.string.oxyval2) + " 0.300s",
                text(row, R.id.descritpionValeur));
        assertEquals("endListStack", rows.getItem(2));
    }

    @Test
    public void oxygenNonCanAsksTheSupportedTestsThenEachSensor() throws Exception {
        connect(new VehicleState().protocol(3).pid(0x0C, 0x0C, 0x80).pid(0x13, 0x03)
                .oxygenTest(0x01, 0x01, 0x64)
                .oxygenTest(0x05, 0x02, 0x32, 0x19, 0x4B));
        ListView list = oxygenList();
        // PID 13 value 0x03 sets bits 0 and 1, bank 1 sensors 1 and 2; for each sensor in turn
        // test ids 01 and 05 are asked, giving four commands in that order.
        assertEquals(Arrays.asList("05 01 01", "05 05 01", "05 01 02", "05 05 02"), activity.oxyReport.commands);
        ListAdapter rows = list.getAdapter();
        assertEquals(5, rows.getCount());
        assertEquals(header(1, 1), rows.getItem(0));
        View first = rows.getView(1, null, list);
        // Test 01 raw 0x64 = 100 gives 0.500, steps of 0.005; test 05 raw 0x32 = 50 gives 0.200
        // and its limits 0x19 = 25 and 0x4B = 75 give 0.100s and 0.300s, steps of 0.004.
        assertEquals("0.500", text(first, R.id.valeur));
        assertEquals(activity.getString(R.string.oxyok), text(first, R.id.descritpionValeur));
        assertEquals(header(2, 1), rows.getItem(2));
        View second = rows.getView(3, null, list);
        assertEquals("0.200", text(second, R.id.valeur));
        assertEquals(activity.getString(R.string.oxyval) + " 0.100s " + activity.getString(R.string.oxyval2) + " 0.300s",
                text(second, R.id.descritpionValeur));
    }

    @Test
    public void noOxygenSensorShowsTheNoDataPopup() throws Exception {
        // No PID 13 answer is configured, so the oxygen tile raises the noXy popup instead of a
        // request.
        connect(new VehicleState().protocol(6).pid(0x0C, 0x0C, 0x80));
        click(R.id.sondeOxyss);
        waitFor(() -> popup() != null);
        PopupWindow popup = popup();
        assertEquals(activity.getString(R.string.noXy), text(popup.getContentView(), R.id.textePopup));
        assertFalse(activity.oxygenRequested);
        // Closing the popup leaves the Diagnostic screen in place.
        assertTrue(popup.getContentView().findViewById(R.id.btnPopup).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DiagnosticFragment.class, shown().getClass());
    }

    /** The live row for selection index pos (row 0 is the "other measures" button). */
    private View liveRow(int pos) {
        // A ListView holds children only for laid-out rows, so the selection index is shifted by
        // the first visible position and by one for the leading button row; the result is null
        // while that row is not laid out.
        return activity.listView.getChildAt(pos - activity.listView.getFirstVisiblePosition() + 1);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void liveMeasuresFollowTheSelection() throws Exception {
        connect(new VehicleState().protocol(6).pid(0x03, 0x02, 0x00).pid(0x04, 0x80).pid(0x05, 0x7B).pid(0x0C, 0x0C, 0x80)
                .pid(0x0D, 0x00).pid(0x0F, 0x3C).pid(0x10, 0x01, 0xF4).pid(0x11, 0x26)
                .pid(0x2D, 0x80).pid(0x32, 0x00, 0x10).pid(0x5B, 0xFF));
        // range PIDs 20 and 40 are not measures
        assertEquals(Arrays.asList("04", "05", "0C", "0D", "0F", "10", "11", "2D", "32", "5B"), activity.readinessDecoder.codeList);
        // PID 03 is kept apart from the measure list.
        assertEquals(Arrays.asList("03"), activity.readinessDecoder.specialCodes);
        click(R.id.btnTempsReel);
        assertEquals(LiveMeasuresFragment.class, shown().getClass());
        // The first five measures are selected by default.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), activity.selectedMeasures);
        // Selection 0 is PID 04: 0x80 = 128 scaled by 100/255 gives 50; selection 2 is PID 0C:
        // 0x0C80 = 3200, divided by 4, gives 800.
        waitFor(() -> liveRow(2) != null && text(liveRow(0), R.id.valeur).equals("50") && text(liveRow(2), R.id.valeur).equals("800"));
        assertEquals(activity.getString(R.string.MODE01_0C), text(liveRow(2), R.id.descritpionValeur));

        // choose: add MAF (6th), refuse a 7th, drop the first
        assertTrue(activity.findViewById(R.id.ajouterAutresMesures).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MeasureSelectFragment.class, shown().getClass());
        // More than seven laid-out children guarantees that child 7 exists.
        waitFor(() -> activity.listView.getChildCount() > 7);
        // Child 5 is measure index 5, PID 10, making six; child 7 would be a seventh and is
        // refused with the selectionIII popup; child 0 then drops index 0, leaving 1 to 5.
        activity.listView.getChildAt(5).performClick();
        activity.listView.getChildAt(7).performClick();
        assertEquals(activity.getString(R.string.selectionIII),
                text(popup().getContentView(), R.id.textePopup));
        activity.listView.getChildAt(0).performClick();
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), activity.selectedMeasures);
        click(R.id.validerSel);
        assertEquals(LiveMeasuresFragment.class, shown().getClass());
        // With selections 1 to 5, row 4 is PID 10: 0x01F4 = 500 hundredths gives 5.00 g/s.
        waitFor(() -> liveRow(4) != null && text(liveRow(4), R.id.valeur).equals("5.00"));
        assertEquals(activity.getString(R.string.MODE01_10), text(liveRow(4), R.id.descritpionValeur));
        assertEquals("g/s", text(liveRow(4), R.id.unite));
    }

    @Test
    public void dashboardShowsVoltageRpmAndTemperatures() throws Exception {
        // Expected values: PID 0C 0x1AF8 = 6904 / 4 = 1726 rpm, PID 0F 0x3C = 60 - 40 = 20 and PID
        // 05 0x7B = 123 - 40 = 83 °C, and the voltage reply 12.6V shown without its unit. The wait
        // first checks that the hud view exists.
        connect(new VehicleState().protocol(6).voltage("12.6V").pid(0x05, 0x7B).pid(0x0C, 0x1A, 0xF8).pid(0x0F, 0x3C));
        // one pass reads 01 05, 01 0C, 01 0F then ATRV
        waitFor(() -> activity.findViewById(R.id.tensionBat) != null && Arrays.asList("12.6", "1726", "20", "83").equals(
                Arrays.asList(text(hud(), R.id.tensionBat), text(hud(), R.id.regimeMot), text(hud(), R.id.tempAd), text(hud(), R.id.tempRefroissement))));
        View hud = hud();
        assertEquals(activity.getString(R.string.rpm), text(hud, R.id.regimeMotUnit));
        assertEquals("\u00b0C", text(hud, R.id.tempRefroissementUnit));
    }

    @Test
    public void pidFormulasAtTheirBounds() throws Exception {
        // The adapter keeps this same VehicleState, so changing car later changes its next replies
        // without reconnecting.
        VehicleState car = new VehicleState().pid(0x10, 0xFF, 0xFF).pid(0x2D, 0xFF).pid(0x5B, 0xFF).pid(0x32, 0x80, 0x00);
        MainActivity a = start(car);
        // No connection flow runs; the socket is handed to the activity so sendObdCommand talks to
        // the adapter directly. The first element of each result matches the 7 passed in.
        a.wifiSocket = new Socket(InetAddress.getLoopbackAddress(), adapter.getPort());
        // Upper bounds: 0xFFFF = 65535 hundredths gives 655.35; 0xFF gives (255 - 128) × 100 / 128
        // ≈ 99.2, shown as 99; 0xFF × 100 / 255 gives 100; 0x8000 read as signed 16 bits is
        // -32768, / 4 gives -8192.00.
        assertArrayEquals(new String[]{"7", "655.35", "g/s"}, a.sendObdCommand("01 10", 7));
        assertArrayEquals(new String[]{"7", "99", "%"}, a.sendObdCommand("01 2D", 7));
        assertArrayEquals(new String[]{"7", "100", "%"}, a.sendObdCommand("01 5B", 7));
        assertArrayEquals(new String[]{"7", "-8192.00", "Pa"}, a.sendObdCommand("01 32", 7));
        // Lower bounds: 0 gives 0.00; 0x80 gives (128 - 128) = 0; 0 gives 0; 0x7FFF = 32767, / 4
        // gives 8191.75.
        car.pid(0x10, 0x00, 0x00).pid(0x2D, 0x80).pid(0x5B, 0x00).pid(0x32, 0x7F, 0xFF);
        assertArrayEquals(new String[]{"7", "0.00", "g/s"}, a.sendObdCommand("01 10", 7));
        assertArrayEquals(new String[]{"7", "0", "%"}, a.sendObdCommand("01 2D", 7));
        assertArrayEquals(new String[]{"7", "0", "%"}, a.sendObdCommand("01 5B", 7));
        assertArrayEquals(new String[]{"7", "8191.75", "Pa"}, a.sendObdCommand("01 32", 7));
        // Unit 1 switches to imperial: 655.35 g/s × 60 / 453.6 ≈ 86.69 lb/min, and -8192 Pa ×
        // 0.000145 ≈ -1.19 psi.
        a.settings.unit = 1;
        car.pid(0x10, 0xFF, 0xFF).pid(0x32, 0x80, 0x00);
        assertArrayEquals(new String[]{"7", "86.69", "lb/min"}, a.sendObdCommand("01 10", 7));
        assertArrayEquals(new String[]{"7", "-1.19", "psi"}, a.sendObdCommand("01 32", 7));
        a.wifiSocket.close();
    }
}
