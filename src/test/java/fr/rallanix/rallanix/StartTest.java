/*
 * Robolectric tests of which screen MainActivity shows at start and after clicks. Each test writes
 * AppLogin flags, builds the activity, and drains the main looper after every action. Fragment
 * changes are then done before the fragment in R.id.container is checked. Outside links are
 * checked through the intents the shadow activity records. Permission results are delivered by
 * calling the activity's callback directly.
 */
package fr.rallanix.rallanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.screens.ChangePasswordFragment;
import app.screens.CodeEntryFragment;
import app.screens.ConnexionFragment;
import app.screens.ConnexionTutoFragment;
import app.screens.HelpFragment;
import app.screens.HomeFragment;
import app.screens.IntroFragment;
import app.screens.MainMenuFragment;
import app.screens.PrivacyPolicyFragment;
import app.screens.PrivacyPolicyValidateFragment;
import app.screens.SettingsFragment;
import app.screens.SignUpFragment;
import app.screens.TutorialFragment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts MainActivity with the given AppLogin flags set (isLoggedIn, registerState, mdpPerdu). */
    private MainActivity start(String... flags) {
        // Flags are written before the activity is built, because the first screen depends on
        // them, as the tests below show.
        for (String flag : flags) {
            RuntimeEnvironment.getApplication().getSharedPreferences("AppLogin", Context.MODE_PRIVATE)
                    .edit().putBoolean(flag, true).commit();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs fragment transactions posted during setup, so the container holds the start screen
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        // The fragment in R.id.container is the current screen; if there is none, the callers'
        // getClass calls throw.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Clicks the view with this id, then checks the screen now shown. */
    private static void click(MainActivity activity, int id, Class<?> expected) {
        // performClick returns true only when a click listener ran, so a view without a handler
        // fails here rather than at the screen check.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, shown(activity).getClass());
    }

    private static Intent nextStarted(MainActivity activity) {
        // Each call takes the next recorded intent off the queue, so successive calls see
        // successive starts; it gives null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newUserSeesIntro() {
        MainActivity activity = start();
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof IntroFragment);
        click(activity, R.id.dejaInterface2, SignUpFragment.class);
    }

    @Test
    public void loggedInUserSeesMainMenu() {
        MainActivity activity = start("isLoggedIn");
        assertEquals(MainMenuFragment.class, shown(activity).getClass());
        assertEquals(activity.getString(R.string.accueil), activity.statusText.getText().toString());
    }

    @Test
    public void pendingSignUpSeesCodeEntryAheadOfLogin() {
        // With all three flags set, registerState wins; together with the next test this gives the
        // order registerState, then mdpPerdu, then isLoggedIn.
        assertEquals(CodeEntryFragment.class, shown(start("registerState", "mdpPerdu", "isLoggedIn")).getClass());
    }

    @Test
    public void lostPasswordSeesChangePassword() {
        MainActivity activity = start("mdpPerdu", "isLoggedIn");
        assertEquals(ChangePasswordFragment.class, shown(activity).getClass());
        assertEquals(View.INVISIBLE, activity.bottomLayout.getVisibility());
    }

    @Test
    public void headerButtonsAndBackMoveBetweenScreens() {
        MainActivity activity = start("isLoggedIn");
        click(activity, R.id.reglages, SettingsFragment.class);
        // Back from Settings must return to the main menu; the idle lets that fragment change run
        // before the check.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainMenuFragment.class, shown(activity).getClass());
        click(activity, R.id.manuel, HelpFragment.class);
        click(activity, R.id.home, MainMenuFragment.class);
    }

    @Test
    public void menuPagesOpen() {
        MainActivity activity = start("isLoggedIn");
        click(activity, R.id.manuel, HelpFragment.class);
        click(activity, R.id.tutoUtilisation, HomeFragment.class);
        // The same id leads to SignUp on the intro screen but to the tutorial here: findViewById
        // finds the view in the screen now shown.
        click(activity, R.id.dejaInterface2, TutorialFragment.class);
        click(activity, R.id.home, MainMenuFragment.class);
        click(activity, R.id.manuel, HelpFragment.class);
        click(activity, R.id.guideWifi, TutorialFragment.class);
        // Opening the Wi-Fi guide leaves connectionType at 1, the same value StandInCar.start
        // sets.
        assertEquals(1, activity.settings.connectionType);
        click(activity, R.id.reglages, SettingsFragment.class);
        click(activity, R.id.conf, PrivacyPolicyValidateFragment.class);
        assertEquals(activity.getString(R.string.valider), ((TextView) activity.findViewById(R.id.backToInscText)).getText().toString());
        click(activity, R.id.backToInsc, SettingsFragment.class);
    }

    @Test
    public void tutorialSeenBoxSkipsTutorialNextTime() {
        MainActivity activity = start("isLoggedIn");
        // Granted first, so permission checks for these pass under Robolectric during the
        // connection flow.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        click(activity, R.id.connexionOBD, TutorialFragment.class);
        click(activity, R.id.btnSuiv, ConnexionTutoFragment.class);
        // From the connection tutorial, a permission result goes back to TutorialFragment while
        // the seen box is unticked. The same call at the end lands on ConnexionFragment, as
        // connexionOBD does once the box is ticked.
        permissionsGranted(activity, TutorialFragment.class);
        // No screen check: ticking the box changes no screen, it only changes where connexionOBD
        // and permission results lead.
        activity.findViewById(R.id.tutoseen).performClick();
        click(activity, R.id.btnSuiv, ConnexionTutoFragment.class);
        click(activity, R.id.home, MainMenuFragment.class);
        click(activity, R.id.connexionOBD, ConnexionFragment.class);
        click(activity, R.id.home, MainMenuFragment.class);
        permissionsGranted(activity, ConnexionFragment.class);
    }

    private static void permissionsGranted(MainActivity activity, Class<?> expected) {
        // Code 0 and empty arrays are passed; the assert after it pins which screen the activity
        // shows for such a result.
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, shown(activity).getClass());
    }

    @Test
    public void outsideLinksStartTheirIntents() {
        MainActivity activity = start();
        // Clicked without the helper because this link starts an outside activity, so no fragment
        // changes.
        activity.findViewById(R.id.commanderInterface2).performClick();
        Intent shop = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        // The shop link must end with the app language and sc=tuto.
        assertTrue(shop.getDataString(), shop.getDataString().endsWith("&applang=" + activity.appLanguage + "&sc=tuto"));
        click(activity, R.id.dejaInterface2, SignUpFragment.class);
        click(activity, R.id.toConfidentialite, PrivacyPolicyFragment.class);
        // Found by visible French text, so a change in that wording breaks this step.
        clickText(activity, "Conditions générales d’utilisation");
        assertTrue(nextStarted(activity).getDataString().contains("conditions-generales"));
        clickText(activity, "Politique de confidentialité complète");
        assertTrue(nextStarted(activity).getDataString().endsWith("/pages/privacy"));
        click(activity, R.id.backToInsc, SignUpFragment.class);
    }

    private static void clickText(MainActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the string, ignoring case.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is required, so the click cannot land on a view whose text merely
        // contains the same words.
        assertEquals(1, found.size());
        found.get(0).performClick();
    }
}
