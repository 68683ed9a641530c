/*
 * Starts MainActivity under Robolectric against a local ELM327 adapter and lets tests wait on it.
 * Call start first: it writes the adapter's loopback address into the AppLogin preferences.
 * connect then sets the car and begins reading. until sleeps and drains the main looper in turn
 * until a condition holds. runs reads live threads' stacks to tell whether a screen still has work
 * running.
 */
package fr.rallanix.rallanix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import obd.Elm327Adapter;

/** Test support: MainActivity whose Wi-Fi setting points at an adapter stand-in on 127.0.0.1. */
final class StandInCar {
    private StandInCar() {
    }

    /** Starts MainActivity with Wi-Fi chosen and the adapter's address set. */
    static MainActivity start(Elm327Adapter adapter) throws IOException {
        // The port that listen returns is written to wifiPort below, so the app connects wherever
        // the adapter listens.
        int port = adapter.listen(0);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.getSharedPreferences("AppLogin", Context.MODE_PRIVATE).edit()
                .putString("wifiHost", "127.0.0.1").putInt("wifiPort", port).commit();
        a.settings.connectionType = 1;
        return a;
    }

    /** Runs the start-up for an Audi 2015; the caller waits for the state it needs. */
    static void connect(MainActivity a) {
        a.car.brand = "Audi";
        a.car.year = "2015";
        a.startReading();
    }

    /** Idles the main looper until done holds, for 20 s at most; returns whether it holds. */
    static boolean until(BooleanSupplier done) throws InterruptedException {
        return until(done, 100);
    }

    /** As until(done), idling every stepMs, so that messages are handled close to when they arrive. */
    static boolean until(BooleanSupplier done, int stepMs) throws InterruptedException {
        // The bound 20000 / stepMs keeps the total wait near 20 s: 100 ms gives 200 rounds and 50
        // ms gives 400. The check runs before each sleep, so a condition that already holds
        // returns at once without idling, and a stepMs above 20000 makes no rounds at all.
        for (int i = 0; i < 20000 / stepMs && !done.getAsBoolean(); i++) {
            Thread.sleep(stepMs);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the last idle, so a condition met in the final round still
        // counts.
        return done.getAsBoolean();
    }

    /** Whether a thread started after the before snapshot runs code of screen, such as its wait timer. */
    static boolean runs(Class<?> screen, Set<Thread> before) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // Threads present in before are skipped. startsWith also matches nested and
                // anonymous classes of screen, whose names extend its name with $.
                if (!before.contains(thread.getKey()) && frame.getClassName().startsWith(screen.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
