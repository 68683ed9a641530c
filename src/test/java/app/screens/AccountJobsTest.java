/*
 * Drives the real screens of a freshly built MainActivity under Robolectric. Helpers type into
 * views, click them and run the main looper. await keeps the looper running until a condition
 * holds, because account calls finish on other threads and post back. Each test uses a new email
 * address, so sign-up always meets a fresh account. Confirmation and reset codes are read back
 * from the log. reopen replaces the activity field, so view lookups always target the newest
 * instance.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazonaws.mobile.auth.core.IdentityManager;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.models.nosql.UserDataDO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.dtc.AccountManager;
import app.dtc.AuthCallback;
import app.dtc.CallbackBase;
import app.dtc.Car;
import app.dtc.UserProfile;
import fr.rallanix.rallanix.MainActivity;
import fr.rallanix.rallanix.R;

/** Account jobs driven from their screens, through AccountManager and the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String PASSWORD = "secret123";
    /**
     * Static, so the counter keeps rising across the tests of one run.
     */
    private static int users;

    private MainActivity activity;
    private String email;

    @Before
    public void start() {
        reopen();
        // The counter plus nanoTime keeps addresses distinct across tests and across runs.
        email = "driver" + (++users) + "." + System.nanoTime() + "@example.com";
    }

    @Test
    public void signUpThenCodeEntryShowsMainMenu() throws Exception {
        signUp();
        // the app reopened before the code is typed comes back to code entry for the pending address
        reopen();
        assertTrue(screen() instanceof CodeEntryFragment);
        assertEquals(email, text(R.id.ajouterAdresse));
        List<String> signIns = new ArrayList<>();
        // Counts writes of keys ending in .idToken to the identity cache, to check that confirming
        // signs in exactly once.
        SharedPreferences.OnSharedPreferenceChangeListener tokens = (prefs, key) -> {
            if (key != null && key.endsWith(".idToken")) signIns.add(key);
        };
        // SharedPreferences holds listeners weakly; the local variable keeps this one alive until
        // the assertions.
        activity.getSharedPreferences("CognitoIdentityProviderCache", 0).registerOnSharedPreferenceChangeListener(tokens);

        enterCode(code("Confirmation"));
        await("main menu", () -> screen() instanceof MainMenuFragment);
        assertTrue(activity.loginPrefs.isLoggedIn());
        assertEquals("Zoé", activity.settings.nickname);
        assertEquals(1, signIns.size());
        // A further reopen lands straight on the main menu, since the login was saved.
        reopen();
        assertTrue(screen() instanceof MainMenuFragment);
    }

    @Test
    public void codeEntryPausesTheTimerSyncOnlyWhileShown() throws Exception {
        signUp();
        // Creates a pending car file that a timer sync would upload and delete.
        File pending = new File(activity.getFilesDir(), "cars/1.json");
        pending.getParentFile().mkdirs();
        Files.write(pending.toPath(), "{}".getBytes());
        // While code entry is shown, the sync leaves the file in place.
        activity.dataStore.syncOnTimer();
        idle();
        assertTrue(pending.exists());

        // Going back from code entry to sign-up clears the register state, so the same sync now
        // uploads the file.
        click(R.id.erreurEmail);
        assertTrue(screen() instanceof SignUpFragment);
        assertFalse(activity.loginPrefs.getRegisterState());
        activity.dataStore.syncOnTimer();
        await("upload", () -> !pending.exists());
    }

    @Test
    public void codeEntryRejectsMalformedAndWrongCodesAndResends() throws Exception {
        signUp();
        // Five digits are rejected on the spot, so the popup is checked without waiting.
        enterCode("12345");
        assertEquals(string(R.string.codeMauvais), popup());

        String first = code("Confirmation");
        // Whichever of 000000 and 111111 differs from the real code is sure to be wrong.
        enterCode(first.equals("000000") ? "111111" : "000000");
        await("wrong code message", () -> string(R.string.codeInvalide).equals(popup()));

        // A resent code replaces the first one; code() returns the newest one logged.
        click(R.id.resendCode);
        await("resent", () -> (string(R.string.codeNouveau) + " " + email).equals(popup()));
        enterCode(code("Confirmation"));
        await("main menu", () -> screen() instanceof MainMenuFragment);
    }

    @Test
    public void logInLoadsSavedCarsAndSyncedSettings() throws Exception {
        signUpConfirmed();
        // Seeds the remote state: a user data row holding one car under the current identity id,
        // and a settings dataset named after the address with @ replaced by two underscores.
        UserDataDO row = new UserDataDO();
        row.setUserId(IdentityManager.getDefaultIdentityManager().getCachedUserID());
        Car car = new Car();
        car.brand = "Peugeot";
        row.setData(new JSONObject().put("car", Car.toJson(car).toString()).toString());
        DynamoDBMapper.builder().awsConfiguration(AWSMobileClient.getInstance().getConfiguration()).build().save(row);
        Dataset dataset = new CognitoSyncManager(activity, null, null).openOrCreateDataset(email.replace("@", "__"));
        for (String key : new String[]{"interface", "unite", "connexionI", "protocole"}) {
            dataset.put(key, "1");
        }

        // Clearing the local settings makes the later asserts prove that the values came from the
        // dataset.
        activity.settings = new UserProfile();
        logIn(PASSWORD);
        await("main menu", () -> screen() instanceof MainMenuFragment);
        assertTrue(activity.loginPrefs.isLoggedIn());
        assertEquals("Peugeot", ((Car) Car.loadAll(activity).get(0)).brand);
        assertEquals("Zoé", activity.settings.nickname);
        assertEquals(1, activity.settings.unit);
        // The protocol setting is also written into the saved user JSON.
        assertEquals(1, new JSONObject(activity.loginPrefs.getUser()).getInt("protocole"));

        // with the cached session gone, a later save reports an error and saves nothing
        activity.getSharedPreferences("CognitoIdentityProviderCache", 0).edit().clear().commit();
        // A thread-safe list, because the callback may run on a worker thread while await reads
        // it.
        List<String> outcome = new CopyOnWriteArrayList<>();
        activity.dataStore.saveUserDataIfSignedIn(new CallbackBase() {
            @Override
            public void onError(Exception ex) {
                outcome.add("error");
            }

            @Override
            public void onSuccess() {
                outcome.add("saved");
            }
        }, row);
        await("save outcome", () -> !outcome.isEmpty());
        assertEquals(Collections.singletonList("error"), outcome);
    }

    @Test
    public void logInErrorsReachTheirMessages() throws Exception {
        // Before sign-up the address is unknown, which gives the two-part no-such-user message.
        logIn(PASSWORD);
        await("unknown user", () -> (string(R.string.noexist1) + " " + email + " " + string(R.string.noexist2)).equals(popup()));

        signUp();
        logIn("wrong1234");
        await("wrong password", () -> string(R.string.mauvaisMdp).equals(popup()));

        // The right password for an unconfirmed account leads to code entry without logging in.
        logIn(PASSWORD);
        await("unconfirmed user", () -> screen() instanceof CodeEntryFragment);
        assertFalse(activity.loginPrefs.isLoggedIn());

        // an error without a message, as some network failures give, is a communication error
        activity.dataStore = new AccountManager(activity) {
            @Override
            public void signIn(AuthCallback callback) {
                callback.onError(new Exception());
            }
        };
        logIn(PASSWORD);
        await("communication error", () -> string(R.string.communicationError).equals(popup()));
    }

    @Test
    public void forgotPasswordSetsTheNewPassword() throws Exception {
        signUpConfirmed();

        show(new LoginFragment());
        type(R.id.email, email);
        // From the login form this link starts the lost-password flow for the typed address.
        click(R.id.toConfidentialite);
        assertTrue(screen() instanceof ChangePasswordFragment);
        assertTrue(activity.loginPrefs.isMdpPerdu());
        click(R.id.resendCode);
        await("reset code sent", () -> (string(R.string.codeNouveau) + " " + email).equals(popup()));

        type(R.id.new_pass1, "newpass456");
        type(R.id.new_pass2, "newpass457");
        // Mismatched new passwords are refused before the code is checked, so no wait is needed.
        enterCode(code("Password reset"));
        assertEquals(string(R.string.mdpIdentiques), popup());
        type(R.id.new_pass2, "newpass456");
        String resetCode = code("Password reset");
        enterCode(resetCode.equals("000000") ? "111111" : "000000");
        await("code mismatch", () -> string(R.string.codeInvalide).equals(popup()));
        enterCode(resetCode);
        await("changed", () -> string(R.string.mdpSuccess).equals(popup()));
        // A successful reset also updates the password stored in the saved user JSON.
        assertEquals("newpass456", new JSONObject(activity.loginPrefs.getUser()).getString("mdp"));
        // Closes the success popup through its own button, which returns to login and clears the
        // lost-password flag.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnPopup).performClick();
        idle();
        assertTrue(screen() instanceof LoginFragment);
        assertFalse(activity.loginPrefs.isMdpPerdu());

        logIn("newpass456");
        await("main menu", () -> screen() instanceof MainMenuFragment);
    }

    @Test
    public void settingsAreSavedSyncedAndLogOutForgetsTheAccount() throws Exception {
        signUpConfirmed();

        click(R.id.reglages);
        assertTrue(screen() instanceof SettingsFragment);
        // Selecting index 1 in all four spinners gives value 1 for the four keys checked below,
        // both saved and synced.
        for (int id : new int[]{R.id.spinnerConnexionT, R.id.spinnerPropotcole, R.id.spinnerUnits, R.id.spinnerTypeI}) {
            ((Spinner) activity.findViewById(id)).setSelection(1);
        }
        // Spinner selection callbacks are posted, so the looper runs before validating.
        idle();
        click(R.id.valider);
        assertTrue(screen() instanceof MainMenuFragment);
        JSONObject saved = new JSONObject(activity.loginPrefs.getUser());
        Dataset synced = new CognitoSyncManager(activity, null, null).openOrCreateDataset(email.replace("@", "__"));
        for (String key : new String[]{"interface", "unite", "connexionI", "protocole"}) {
            assertEquals(key, 1, saved.getInt(key));
            assertEquals(key, "1", synced.get(key));
        }

        click(R.id.reglages);
        click(R.id.cgu);
        // The terms link opens an external view intent rather than a screen.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        click(R.id.conf);
        assertTrue(screen() instanceof PrivacyPolicyValidateFragment);
        click(R.id.backToInsc);
        click(R.id.avis);
        assertTrue(screen() instanceof CommentFragment);

        click(R.id.reglages);
        click(R.id.disconnect);
        // Logging out clears the saved address but keeps the saved unit.
        assertFalse(activity.loginPrefs.isLoggedIn());
        saved = new JSONObject(activity.loginPrefs.getUser());
        assertEquals("", saved.getString("email"));
        assertEquals(1, saved.getInt("unite"));
    }

    /** Starts MainActivity anew, as when the app is reopened. */
    private void reopen() {
        // setup runs create, start and resume; idling then runs whatever those posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /** Fills the sign-up form for a new address and waits for the code entry screen. */
    private void signUp() throws Exception {
        show(new SignUpFragment());
        type(R.id.prenom, "Zoé");
        type(R.id.email, email);
        type(R.id.mdp, PASSWORD);
        click(R.id.singupIn);
        await("code entry", () -> screen() instanceof CodeEntryFragment);
    }

    /**
     * Full sign-up including the emailed code, ending on the main menu.
     */
    private void signUpConfirmed() throws Exception {
        signUp();
        enterCode(code("Confirmation"));
        await("main menu", () -> screen() instanceof MainMenuFragment);
    }

    /**
     * Does not wait for the result; each caller awaits the screen or popup it expects.
     */
    private void logIn(String password) {
        show(new LoginFragment());
        type(R.id.email, email);
        type(R.id.mdp, password);
        click(R.id.singupIn);
    }

    /** Code entry and change password both have a code field and a validate button. */
    private void enterCode(String code) {
        type(R.id.code, code);
        click(R.id.validate);
    }

    /** The last code of this kind the stand-in wrote to the log for the current address. */
    private String code(String kind) {
        // Scans newest first for the line naming this kind and the address, with @ encoded as %40,
        // and takes its last six characters as the code; fails the test when no such line exists.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CognitoStandIn");
        for (int i = logs.size() - 1; i >= 0; i--) {
            String msg = logs.get(i).msg;
            if (msg.startsWith(kind + " code for " + email.replace("@", "%40") + ": ")) {
                return msg.substring(msg.length() - 6);
            }
        }
        throw new AssertionError("no " + kind + " code logged");
    }

    private void show(Fragment fragment) {
        activity.showFragment(fragment);
        idle();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Sets the text directly, with no key events or focus changes.
     */
    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    /**
     * Null when no popup has been shown or the latest one is closed; callers write
     * expected.equals(popup()), so null simply means not yet.
     */
    private String popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window == null || !window.isShowing() ? null : ((TextView) window.getContentView().findViewById(R.id.textePopup)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds; worker threads of AccountManager post back to it. */
    private void await(String what, BooleanSupplier done) throws InterruptedException {
        // Runs posted work first, then polls every 20 ms for up to 20 seconds; the failure message
        // names the current screen and popup to show where the flow stopped.
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + " (screen " + screen() + ", popup " + popup() + ")", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }
}
