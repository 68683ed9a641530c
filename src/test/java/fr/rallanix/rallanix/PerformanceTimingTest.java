/*
 * Times the speed run and the distance run of MainActivity, first end to end against an
 * Elm327Adapter whose speed the test sets, then step by step by calling the gauge update methods
 * directly on a prepared timing state. The timing state lives on the activity: testStep is the
 * threshold awaited (0 at standstill, -1 once finished), samples and elapsedMs hold the times, and
 * speedTestActive or distanceTestActive tells which run is on. Finished runs publish their cells
 * into car.temps100 or car.tempsDA, which savePerf100 and savePerf400 copy into a new save.
 */
package fr.rallanix.rallanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import obd.Elm327Adapter;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dtc.Car;
import app.screens.ConnectionTypeFragment;

import app.screens.HudConnectFragment;
import app.screens.PerformanceMenuFragment;
import app.screens.PerformanceTestFragment;
import app.screens.PerformanceTestFragmentAlt;

@RunWith(RobolectricTestRunner.class)
public class PerformanceTimingTest {
    private Elm327Adapter adapter;
    private MainActivity a;

    @After
    public void tearDown() throws Exception {
        if (a != null) a.disconnect();
        if (adapter != null) adapter.close();
    }

    /** MainActivity connected over Wi-Fi to the stand-in adapter, showing the performance menu in the given units. */
    private void connectAndOpenMenu(int unit) throws Exception {
        adapter = new Elm327Adapter(Elm327Adapter.defaultState());
        a = StandInCar.start(adapter);
        // Set before connecting and before the menu is shown, so the screens built afterwards use
        // these units.
        a.settings.unit = unit;
        StandInCar.connect(a);
        waitFor(() -> a.car.enabled);
        a.showFragment(new PerformanceMenuFragment());
        idle();
        Fragment menu = shown();
        // A connected activity puts HudConnectFragment in the menu's hud slot; unconnected, the
        // same slot holds ConnectionTypeFragment, as the threshold test checks.
        assertTrue(menu.getChildFragmentManager().findFragmentById(R.id.hud) instanceof HudConnectFragment);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The result of until is not asserted here: after idling the main looper the condition is
     * checked once more, so work posted to the looper can still make it true.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        StandInCar.until(condition);
        idle();
        assertTrue(condition.getAsBoolean());
    }

    private Fragment shown() {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        assertTrue(a.findViewById(id).performClick());
        idle();
    }

    /**
     * Drives the stand-in's speed from standstill through the given speeds, each held until its cell
     * fills. The looper idles every 5 ms, so each reply is handled when it arrives: handled together,
     * a standstill and the next speed would share one clock reading and time the first cell at zero.
     */
    private void run(int[] speeds, int[] cells) throws Exception {
        adapter.setSpeed(0);
        // Speed 0 must be seen first; testStep 0 marks the run waiting at standstill, from which
        // the first step is timed.
        waitFor(() -> a.testStep == 0);
        for (int i = 0; i < speeds.length; i++) {
            adapter.setSpeed(speeds[i]);
            final int cell = cells[i];
            assertTrue(StandInCar.until(() -> !text(cell).equals("--"), 5));
        }
    }

    @Test
    public void speedRunFillsCellsSavesAndSecondRunStartsClean() throws Exception {
        connectAndOpenMenu(0);
        click(R.id.test1);
        assertTrue(shown() instanceof PerformanceTestFragment);
        // Speed 0 before the start so the run begins from standstill.
        adapter.setSpeed(0);
        click(R.id.demarrerTest);
        assertTrue(a.speedTestActive);
        assertFalse(a.distanceTestActive);
        assertEquals(a.getString(R.string.arreterText), text(R.id.performanceTA));
        int[] cells = {R.id.k20, R.id.k40, R.id.k60, R.id.k80, R.id.k100};
        // Each speed lies above one more of the 20, 40, 60, 80 and 100 km/h thresholds, so exactly
        // one cell fills per step.
        run(new int[]{30, 50, 70, 90, 110}, cells);
        waitFor(() -> a.car.temps100.size() == 5);
        double last = 0;
        for (int i = 0; i < 5; i++) {
            double t = Double.parseDouble(text(cells[i]));
            // Times count from the start, so each is positive and none is below the one before.
            assertTrue(t > 0 && t >= last);
            last = t;
            assertEquals(text(cells[i]), a.car.temps100.get(i));
        }
        // The finished run stops polling and offers a new start.
        assertFalse(a.speedTestActive);
        assertEquals(a.getString(R.string.demarrerText), text(R.id.performanceTA));
        // The finished run has already written one file to the cars folder before any explicit
        // save.
        assertEquals(1, new File(a.getFilesDir(), "cars").list().length);

        List<Object> times = new ArrayList<>(a.car.temps100);
        // savePerf100 copies the times into a new save at index 0, stores it and queues one entry
        // to send.
        a.savePerf100(null);
        assertEquals(times, ((Car) a.cars.get(0)).temps100);
        JSONArray saved = new JSONArray(a.loginPrefs.getCars());
        assertEquals(5, saved.getJSONObject(0).getJSONArray("temps100").length());
        assertEquals(0, saved.getJSONObject(0).getJSONArray("tempsDA").length());
        assertEquals(1, a.loginPrefs.getToSend().length());

        // A second run starts from the button with cleared cells and counters.
        click(R.id.demarrerTest);
        assertTrue(a.speedTestActive);
        assertEquals("--", text(R.id.k20));
        assertEquals(0, a.elapsedMs);
        // Restarting clears samples and elapsedMs; samples[4] held the 100 km/h time of the first
        // run.
        assertEquals(0.0, a.samples[4], 0);
        run(new int[]{30}, new int[]{R.id.k20});
        assertTrue(a.speedTestActive);
        // the new run fills the live car; the save keeps its own times
        assertEquals(times, ((Car) a.cars.get(0)).temps100);
        click(R.id.demarrerTest);
        assertFalse(a.speedTestActive);
    }

    @Test
    public void imperialDistanceRunFillsCellsAndSaves() throws Exception {
        connectAndOpenMenu(1);
        assertEquals(a.getString(R.string.performance1I), text(R.id.haut));
        click(R.id.test1);
        click(R.id.demarrerTest);
        assertTrue(a.speedTestActive);
        a.showFragment(new PerformanceMenuFragment());
        idle();
        // Coming back to the menu stops any test, so each screen starts only its own.
        assertFalse(a.speedTestActive);
        click(R.id.test2);
        assertTrue(shown() instanceof PerformanceTestFragmentAlt);
        assertEquals(a.getString(R.string.m400I), text(R.id.k3));
        adapter.setSpeed(0);
        click(R.id.demarrerTest);
        assertTrue(a.distanceTestActive);
        assertFalse(a.speedTestActive);
        // 255 is held for every step, so the four cells fill as each quarter of the distance is
        // passed.
        run(new int[]{255, 255, 255, 255}, new int[]{R.id.m100, R.id.m200, R.id.m300, R.id.m400});
        waitFor(() -> a.car.tempsDA.size() == 4);
        // The run records on the car the unit it was timed in, which the save then carries as
        // "unit".
        assertEquals(1, a.car.unit);
        assertFalse(a.distanceTestActive);
        // 1/4 mile at 158 mph takes about 5.7 s.
        double quarter = Double.parseDouble(text(R.id.m400));
        assertTrue(String.valueOf(quarter), quarter > 4 && quarter < 15);
        a.savePerf400(null);
        JSONArray saved = new JSONArray(a.loginPrefs.getCars());
        assertEquals(4, saved.getJSONObject(0).getJSONArray("tempsDA").length());
        assertEquals(0, saved.getJSONObject(0).getJSONArray("temps100").length());
        assertEquals(1, saved.getJSONObject(0).getInt("unit"));
    }

    /** Timing state at step 1 of a running speed (speedTestActive) or distance (distanceTestActive) test. */
    private void atFirstStep(boolean distance) {
        a.resetMeasurements();
        a.speedTestActive = !distance;
        a.distanceTestActive = distance;
        a.testStep = 1;
        // One second back means the next update counts a full 1000 ms since the previous sample.
        a.lastTickMs = System.currentTimeMillis() - 1000;
    }

    private void openTestScreen(Fragment screen) {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.showFragment(screen);
        idle();
    }

    @Test
    public void speedThresholdsMetricAndImperialAndSixtySecondCutOff() {
        // Not connected: the menu offers the connection type and keeps the tests closed.
        openTestScreen(new PerformanceMenuFragment());
        assertTrue(shown().getChildFragmentManager().findFragmentById(R.id.hud) instanceof ConnectionTypeFragment);
        click(R.id.test1);
        assertTrue(shown() instanceof PerformanceMenuFragment);
        TextView popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.textePopup);
        assertEquals(a.getString(R.string.pasConnecte), popup.getText().toString());
        // The test screen is shown directly, bypassing the menu's connection check, so thresholds
        // can be driven by hand without a car.
        a.showFragment(new PerformanceTestFragment());
        idle();
        atFirstStep(false);
        // A threshold is passed only when strictly exceeded: 20 keeps step 1, while 21 times step
        // 1 into samples[0] and moves to step 2.
        a.updateGaugeHigh(20);
        assertEquals(1, a.testStep);
        a.updateGaugeHigh(21);
        assertEquals(2, a.testStep);
        assertTrue(a.samples[0] > 0);
        assertEquals(String.format(java.util.Locale.US, "%.2f", a.samples[0]), text(R.id.k20));

        // Imperial steps are 5, 15, 30, 45 and 60 mph.
        atFirstStep(false);
        // 5 keeps step 1 and 6 passes it; 15 keeps step 2 and 16 passes it.
        a.updateGaugeLow(5);
        assertEquals(1, a.testStep);
        a.updateGaugeLow(6);
        a.updateGaugeLow(15);
        assertEquals(2, a.testStep);
        a.updateGaugeLow(16);
        assertEquals(3, a.testStep);

        // After 60 s no step is timed; the next sample publishes what was reached and stops.
        a.elapsedMs = 60000;
        // With elapsedMs at 60000 the sample at 100 moves testStep past all remaining steps to 6
        // without timing them, so samples[2] stays 0.
        a.updateGaugeLow(100);
        assertEquals(6, a.testStep);
        assertEquals(0.0, a.samples[2], 0);
        // The next sample ends the run: testStep -1, polling flag off, and five entries published,
        // the timed ones as numbers and the rest as "--".
        a.updateGaugeLow(100);
        assertEquals(-1, a.testStep);
        assertFalse(a.speedTestActive);
        assertEquals(5, a.car.temps100.size());
        assertNotEquals("--", a.car.temps100.get(1));
        assertEquals("--", a.car.temps100.get(2));
    }

    @Test
    public void distanceThresholdsMetricAndImperialAndSixtySecondCutOff() {
        openTestScreen(new PerformanceTestFragmentAlt());
        atFirstStep(true);
        // 90 km/h held for one second covers 25 m.
        a.previousSpeed = 90;
        a.lastTickMs = System.currentTimeMillis() - 1000;
        a.updateGaugeMidLow(90);
        assertEquals(0.025, a.distanceKm, 0.002);
        assertEquals(1, a.testStep);
        // Speed 0 on both sides adds no distance, so distanceKm set by hand decides: 0.1 equals
        // the first step and keeps it, 0.1001 passes it.
        a.previousSpeed = 0;
        a.distanceKm = 0.1;
        a.updateGaugeMidLow(0);
        assertEquals(1, a.testStep);
        a.distanceKm = 0.1001;
        a.updateGaugeMidLow(0);
        assertEquals(2, a.testStep);
        assertEquals(String.format(java.util.Locale.US, "%.2f", a.samples[0]), text(R.id.m100));

        // Imperial steps are 1/16, 1/8, 3/16 and 1/4 mile.
        atFirstStep(true);
        // In imperial mode distanceKm is compared with 1/16 = 0.0625 as it stands; equality keeps
        // step 1, 0.063 passes it.
        a.distanceKm = 0.0625;
        a.updateGaugeMidHigh(0);
        assertEquals(1, a.testStep);
        a.distanceKm = 0.063;
        a.updateGaugeMidHigh(0);
        assertEquals(2, a.testStep);

        // Past 60 s the next update jumps testStep to 5, beyond the fourth step, without timing;
        // the one after publishes four entries, the untimed ones as "--", and ends the run.
        a.elapsedMs = 60000;
        a.updateGaugeMidHigh(0);
        assertEquals(5, a.testStep);
        a.updateGaugeMidHigh(0);
        assertEquals(-1, a.testStep);
        assertFalse(a.distanceTestActive);
        assertEquals(4, a.car.tempsDA.size());
        assertEquals("--", a.car.tempsDA.get(1));
    }
}
