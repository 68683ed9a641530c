/*
 * Runs the app outside a device by handing Launcher itself to a customised Robolectric runner.
 * main stores the chosen start state as a system property, Host makes show the one method to run,
 * and show, inside the sandbox, reads that property back, writes the connection and login
 * preferences, builds MainActivity and prints the fragment in the container with its visible
 * texts. The property is the only channel from main into the sandbox, so it must be set before
 * JUnitCore runs.
 */
package fr.rallanix.rallanix;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Collections;
import java.util.List;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.SandboxTestRunner;

import obd.Elm327Adapter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: MainActivity built and resumed under Robolectric (its host here), the adapter
 * stand-in listening on 127.0.0.1 with the Wi-Fi setting pointed at it, then prints the screen shown.
 * Argument: "new" (default, a new user) or "logged-in". Not a test: it runs its one method in
 * Robolectric's sandbox through JUnitCore.
 */
public class Launcher {

    public static void main(String[] args) throws InitializationError {
        // args[0] is passed on unchecked; show only compares it with "logged-in", so any other
        // value, "new" included, starts logged out.
        System.setProperty("launcher.state", args.length > 0 ? args[0] : "new");
        // A value already given with -D is kept; only when none is set are the non-preinstrumented
        // jars requested.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(new Host(Launcher.class));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only when show completed without throwing.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs show() in the sandbox; the class has no test methods. */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> c) throws InitializationError {
            super(c);
        }

        @Override
        protected List<FrameworkMethod> computeTestMethods() {
            try {
                // Returning show here gives the outer runner's own validation one method to find,
                // so the class needs no @Test annotation; getMethod fails only if show is renamed
                // or made non-public.
                return Collections.singletonList(new FrameworkMethod(getTestClass().getJavaClass().getMethod("show")));
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> c) throws InitializationError {
            // The helper runner built inside the sandbox would run JUnit's usual class checks,
            // which reject a class with no @Test methods; the empty collectInitializationErrors
            // skips them.
            return new HelperTestRunner(c) {
                @Override
                protected void collectInitializationErrors(List<Throwable> errors) {
                }
            };
        }
    }

    public void show() throws Exception {
        Elm327Adapter adapter = new Elm327Adapter(Elm327Adapter.defaultState());
        // Port 0 asks for any free port, so the returned value, not 0, is what the preferences
        // must hold.
        int port = adapter.listen(0);
        // commit writes synchronously, so host, port and login flag are in place before the
        // activity is built; isLoggedIn is true only for the exact string "logged-in".
        RuntimeEnvironment.getApplication().getSharedPreferences("AppLogin", Context.MODE_PRIVATE).edit()
                .putString("wifiHost", "127.0.0.1").putInt("wifiPort", port)
                .putBoolean("isLoggedIn", "logged-in".equals(System.getProperty("launcher.state"))).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work the activity posted to the main looper, including pending fragment
        // transactions, before the container is queried.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        System.out.println("adapter stand-in: 127.0.0.1:" + port);
        System.out.println("screen: " + shown.getClass().getName());
        System.out.println("title: " + (activity.statusText.isShown() ? activity.statusText.getText() : "(header hidden)"));
        System.out.println("texts:");
        printTexts(shown.getView());
        adapter.close();
    }

    /**
     * Walks the tree depth first in child order, printing each non-empty TextView indented by two
     * spaces; a hidden view ends the walk of its whole subtree, since isShown is false for it and
     * for all its descendants.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
