/*
 * Checks the save list and save detail screens, the comment screen and the files the activity
 * writes, and the MinutePing service that uploads them. Saves are copies of the live car kept
 * newest first in a.cars and mirrored as a JSON array in loginPrefs, each save queueing one entry
 * in getToSend. Comment, car and debug files go into the avis, cars and debug folders of the files
 * dir with the password masked. The upload test signs up through the account screens first so that
 * MinutePing has a user id to file uploads under.
 */
package fr.rallanix.rallanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazonaws.mobile.auth.core.IdentityManager;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.models.nosql.UserDataDO;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import app.dtc.Car;
import app.screens.CommentConfirmFragment;
import app.screens.CodeEntryFragment;
import app.screens.CommentFragment;
import app.screens.MainMenuFragment;
import app.screens.SaveDetailFragment;
import app.screens.SaveListFragment;
import app.screens.SignUpFragment;
import fr.rallanix.rallanix.Services.MinutePing;

@RunWith(RobolectricTestRunner.class)
public class SavesAndUploadTest {
    private MainActivity a;

    /** A logged-in MainActivity whose profile has a password. */
    private void start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the in-memory settings get the password; the upload test writes them to loginPrefs
        // itself with saveTo.
        a.loginPrefs.setLoggedIn(true);
        a.settings.email = "driver@example.com";
        a.settings.password = "secret";
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a new address up and confirms it on the account screens, so uploads have a session. */
    private void signUpConfirmed() throws Exception {
        show(new SignUpFragment());
        ((TextView) a.findViewById(R.id.prenom)).setText("Zoé");
        ((TextView) a.findViewById(R.id.email)).setText("driver" + System.nanoTime() + "@example.com");
        ((TextView) a.findViewById(R.id.mdp)).setText("secret123");
        a.findViewById(R.id.singupIn).performClick();
        assertTrue(StandInCar.until(() -> shown() instanceof CodeEntryFragment));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CognitoStandIn");
        // The confirmation code is taken as the last six characters of the latest message logged
        // under the CognitoStandIn tag.
        String code = logs.get(logs.size() - 1).msg;
        ((TextView) a.findViewById(R.id.code)).setText(code.substring(code.length() - 6));
        a.findViewById(R.id.validate).performClick();
        assertTrue(StandInCar.until(() -> shown() instanceof MainMenuFragment));
    }

    private Fragment shown() {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View show(Fragment screen) {
        a.showFragment(screen);
        idle();
        // Returns the new screen's listCode view, or null when that screen has none.
        return a.findViewById(R.id.listCode);
    }

    /** The row the list adapter builds for this position. */
    private static View row(View list, int position) {
        ListAdapter adapter = ((ListView) list).getAdapter();
        // Building the row from the adapter does not depend on the ListView having laid it out, so
        // any position works whatever the screen size.
        return adapter.getView(position, null, (ViewGroup) list);
    }

    private static View lastRow(View list) {
        return row(list, ((ListView) list).getAdapter().getCount() - 1);
    }

    private static String[] files(File dir) {
        String[] names = dir.list();
        // list() is null while the folder does not exist yet; the empty array keeps counts at
        // zero, and sorting makes the order stable.
        if (names == null) return new String[0];
        Arrays.sort(names);
        return names;
    }

    private static JSONObject json(File f) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(f.toPath())));
    }

    @Test
    public void saveListDetailDeleteAndShare() throws Exception {
        start();
        View list = show(new SaveListFragment());
        // An empty history still shows one row, the pasSave placeholder.
        assertEquals(1, ((ListView) list).getAdapter().getCount());
        assertEquals(a.getString(R.string.pasSave), ((TextView) row(list, 0).findViewById(R.id.titreSauvegarde)).getText().toString());
        assertTrue(a.cars.isEmpty());

        // Each save is a copy of the live car as it is then: later changes and saves leave it alone.
        a.car.brand = "Audi";
        a.car.defaults.add("P0302");
        a.save(null);
        a.car.brand = "Fiat";
        a.car.year = "2012";
        a.car.defaults.clear();
        a.car.temps100.addAll(Arrays.asList("1.00", "2.00", "3.00", "4.00", "5.00"));
        a.savePerf100(null);
        a.car.tempsDA.addAll(Arrays.asList("6.00", "7.00", "8.00", "9.00"));
        a.savePerf400(null);
        // Saves are kept newest first: index 0 is the savePerf400 save, 1 the savePerf100 save, 2
        // the first save with the brand and code it had then.
        assertEquals(3, a.cars.size());
        assertEquals("Audi", ((Car) a.cars.get(2)).brand);
        assertEquals(Arrays.asList("P0302"), ((Car) a.cars.get(2)).defaults);
        assertEquals(5, ((Car) a.cars.get(1)).temps100.size());
        assertEquals(4, ((Car) a.cars.get(0)).tempsDA.size());
        // The stored JSON array keeps the same order as a.cars, and each of the three saves queued
        // one entry to send.
        JSONArray stored = new JSONArray(a.loginPrefs.getCars());
        assertEquals("Fiat", stored.getJSONObject(1).getString("brand"));
        assertEquals(5, stored.getJSONObject(1).getJSONArray("temps100").length());
        assertEquals("Audi", stored.getJSONObject(2).getString("brand"));
        assertEquals(3, a.loginPrefs.getToSend().length());

        list = show(new SaveListFragment());
        assertEquals(3, ((ListView) list).getAdapter().getCount());
        // Row 1 is the savePerf100 save, which the header numbers 2, counting from one.
        assertTrue(row(list, 1).findViewById(R.id.caseSave).performClick());
        idle();
        assertTrue(shown() instanceof SaveDetailFragment);
        assertEquals(a.getString(R.string.sauvegarde) + " 2", a.statusText.getText().toString());
        list = a.findViewById(R.id.listCode);
        // The 0-100 rows pair the labels from 0-100 down with the times read from the end.
        View first = row(list, 1);
        // Times 1.00 to 5.00 were saved, so the 0-100 km/h label pairs with the last of them,
        // 5.00.
        assertEquals("0-100 km/h", ((TextView) first.findViewById(R.id.vg)).getText().toString());
        assertEquals("5.00", ((TextView) first.findViewById(R.id.vs)).getText().toString());

        // Share and e-mail send the save shown, not the live car.
        String shownSave = Car.toJson((Car) a.cars.get(1)).toString();
        // The last row holds the actions: child 0 deletes, child 1 shares through a chooser around
        // ACTION_SEND, child 2 e-mails through a chooser around ACTION_SENDTO.
        ViewGroup buttons = (ViewGroup) lastRow(list);
        buttons.getChildAt(1).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(shownSave, send.getStringExtra(Intent.EXTRA_TEXT));
        buttons.getChildAt(2).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
        assertEquals(shownSave, mail.getStringExtra(Intent.EXTRA_TEXT));
        buttons.getChildAt(0).performClick();
        // A second tap does not delete the save that moved into the same slot.
        buttons.getChildAt(0).performClick();
        // Only one save was removed, the savePerf100 save shown; the savePerf400 save and the
        // first save remain, in order.
        stored = new JSONArray(a.loginPrefs.getCars());
        assertEquals(2, stored.length());
        assertEquals(4, stored.getJSONObject(0).getJSONArray("tempsDA").length());
        assertEquals("Audi", stored.getJSONObject(1).getString("brand"));
    }

    @Test
    public void commentIsWrittenWithMaskedPasswordAndConfirmed() throws Exception {
        start();
        show(new CommentFragment());
        ((EditText) a.findViewById(R.id.commentaire)).setText("Très bien");
        assertTrue(a.findViewById(R.id.enbas).performClick());
        idle();
        assertTrue(shown() instanceof CommentConfirmFragment);
        File[] avis = new File(a.getFilesDir(), "avis").listFiles();
        assertEquals(1, avis.length);
        JSONObject written = json(avis[0]);
        // The comment is stored as JSON text, quotes included, and the user copy has mdp replaced
        // by "*" while settings.password keeps its value.
        assertEquals("\"Très bien\"", written.getString("commentaire"));
        assertEquals("*", new JSONObject(written.getString("user")).getString("mdp"));
        assertEquals("secret", a.settings.password);

        // The car and debug files take the same masked copy into their own folders.
        a.saveCarLocally(a.settings, a.car);
        a.saveDebugData(a.settings, a.car);
        for (String dir : new String[]{"cars", "debug"}) {
            File[] saved = new File(a.getFilesDir(), dir).listFiles();
            assertEquals(dir, 1, saved.length);
            assertEquals("*", new JSONObject(json(saved[0]).getString("user")).getString("mdp"));
        }
        assertEquals("secret", a.settings.password);

        assertTrue(a.findViewById(R.id.retourMenu).performClick());
        idle();
        assertTrue(shown() instanceof MainMenuFragment);
    }

    @Test
    public void minutePingUploadsFilesAndSendsQueuedCars() throws Exception {
        start();
        signUpConfirmed();
        a.settings.saveTo(a.loginPrefs);
        a.writeCommentFile(1L, "\"ok\"", a);
        a.saveDebugData(a.settings, a.car);
        a.car.brand = "Renault";
        a.saveCarLocally(a.settings, a.car);
        // addCarToHistory queues one car to send, the entry the DynamoDB query reads back below.
        a.addCarToHistory(a.car);
        File files = a.getFilesDir();
        // The file names are taken before the service runs, since uploading empties the folders.
        List<String> local = Arrays.asList(files(new File(files, "cars"))[0], files(new File(files, "avis"))[0], files(new File(files, "debug"))[0]);

        // startCommand passes no flags and start id 1; instance is set once the service is
        // running.
        ServiceController<MinutePing> service = Robolectric.buildService(MinutePing.class).create().startCommand(0, 1);
        assertTrue(MinutePing.instance != null);
        // Polls for up to 200 × 100 ms = 20 s until the send queue and all three folders are
        // empty, idling the main looper each pass so callbacks posted there run.
        for (int i = 0; i < 200 && (a.loginPrefs.getToSend().length() + files(new File(files, "cars")).length
                + files(new File(files, "avis")).length + files(new File(files, "debug")).length > 0); i++) {
            Thread.sleep(100);
            idle();
        }
        String id = IdentityManager.getDefaultIdentityManager().getCachedUserID();
        String[] dirs = {"cars", "avis", "debug"};
        for (int i = 0; i < 3; i++) {
            assertEquals(0, files(new File(files, dirs[i])).length);
            // Each upload leaves a copy under the s3 folder of the files dir, at the uploads path
            // for its folder, the cached user id and the original file name.
            File copy = new File(files, "s3/YOUR_S3_BUCKET_NAME/uploads/" + dirs[i] + "/" + id + "/" + local.get(i));
            assertTrue(copy.getPath(), copy.exists());
        }
        assertEquals(0, a.loginPrefs.getToSend().length());
        // The queued car is looked up in DynamoDB with the user id as hash key; its data holds the
        // car JSON under "car".
        UserDataDO key = new UserDataDO();
        key.setUserId(id);
        List<UserDataDO> rows = DynamoDBMapper.builder().awsConfiguration(AWSMobileClient.getInstance().getConfiguration()).build()
                .query(UserDataDO.class, new DynamoDBQueryExpression<UserDataDO>().withHashKeyValues(key));
        assertEquals("Renault", Car.fromJson(new JSONObject(rows.get(0).getData()).getString("car")).brand);
        // Destroying the service clears MinutePing.instance.
        service.destroy();
        assertFalse(MinutePing.instance != null);
    }
}
