/*
 * Drives MainActivity under Robolectric through its connection screens against a simulated ELM327
 * adapter, over a local TCP port for Wi-Fi, a shadowed RFCOMM socket for Bluetooth classic and a
 * shadowed GATT link for BLE. Each test first calls start or toConnexion, which builds the
 * activity, stores the Wi-Fi host and port in the AppLogin preferences and clicks through the
 * screens. The click helpers idle the main looper after every action. Work done on background
 * threads is awaited with waitFor, which polls while idling the looper. After each test, stop
 * disconnects the activity and closes the adapter so no session leaks into the next test.
 */
package fr.rallanix.rallanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import app.dtc.BleManager;
import app.dtc.BleUuids;
import app.dtc.ResultCallback;
import app.screens.ConnexionBluetoothFragment;
import app.screens.ConnexionDialogFragment;
import app.screens.ConnexionDoneFragment;
import app.screens.ConnexionFragment;
import app.screens.ConnexionStatusFragment;
import app.screens.ConnexionTutoFragment;
import app.screens.ConnexionWifiFragment;
import app.screens.DiagnosticFragment;
import app.screens.MainMenuFragment;
import app.screens.TutorialFragment;
import fr.rallanix.rallanix.Services.BluetoothLeService;
import fr.rallanix.rallanix.Services.MinutePing;
import obd.Elm327Adapter;
import obd.VehicleState;

/** Connecting to the adapter stand-in from the screens, over Wi-Fi, Bluetooth classic and BLE. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private static final String ADDRESS = "00:1D:A5:68:98:8B";
    /**
     * The vehicle the adapter answers for; tests change its VIN or protocol before connecting, and
     * the BLE test also calls elm.respond directly.
     */
    private final VehicleState car = Elm327Adapter.defaultState();
    private final Elm327Adapter elm = new Elm327Adapter(car);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start; toConnexion uses it to pause and resume the activity.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Null until start runs, which is why stop checks it first.
     */
    private MainActivity a;

    @After
    public void stop() throws Exception {
        if (a != null) {
            a.disconnect();
        }
        // Runs even when no activity was built.
        elm.close();
    }

    @Test
    public void wifiConnectsFromTheScreensAndLeadsToDiagnostic() throws Exception {
        car.vin("WAUZZZ8V5FA123456");
        // listen(0) has the adapter listen on a free local port and returns it; prefs stores that
        // port for the app to dial.
        toConnexion(1, elm.listen(0));
        ((Spinner) a.findViewById(R.id.spinnerModel)).setSelection(6);
        // Idling delivers the spinner selection before the connect click.
        idle();
        connectAndConfirmNetwork();

        waitFor(() -> screen() instanceof ConnexionStatusFragment);
        // a.car.enabled is true while a session is up; the error cases below assert it false.
        assertTrue(a.car.enabled);
        assertTrue(a.car.protocol, a.car.protocol.contains("CAN"));
        assertTrue(text(R.id.texteEtatConnexion).startsWith("Votre Audi est"));
        // The VIN is the last line of the status text, after a newline, with the numeroINE label
        // in front.
        assertTrue(text(R.id.texteEtatConnexion).endsWith("\n" + a.getString(R.string.numeroINE) + " WAUZZZ8V5FA123456"));
        click(R.id.diagVehicule);
        assertTrue(screen() instanceof DiagnosticFragment);
        assertEquals("Audi " + a.car.year, text(R.id.nomsVehicule));

        // a car without a VIN connected next shows no VIN line
        a.disconnect();
        // stopRequested stays true until the reading loop has ended, so startReading below does
        // not run beside the old loop.
        waitFor(() -> !a.stopRequested);
        // the ended loop's failed sends reach the main thread before the next start, as a user's pause lets them
        idle();
        car.vin(null);
        // Reconnects on the same port without going back through the screens.
        a.startReading();
        waitFor(() -> screen() instanceof ConnexionStatusFragment);
        assertFalse(text(R.id.texteEtatConnexion).contains(a.getString(R.string.numeroINE)));

        // the adapter closing the link ends the session with the connection error, not a minute later
        elm.close();
        // popupText returns an empty string while no popup exists, so the loop keeps polling
        // instead of failing on null.
        waitFor(() -> popupText().equals(a.getString(R.string.connexionError)));
        assertFalse(a.car.enabled);
    }

    @Test
    public void noAdapterAnsweringOffersARetryThatConnects() throws Exception {
        // A connection to a local port with no listener is refused, so the first attempt fails
        // fast.
        toConnexion(1, closedPort());
        connectAndConfirmNetwork();

        waitFor(() -> popupText().equals(a.getString(R.string.connexionError)));
        assertFalse(a.car.enabled);
        // The listening port is stored before the retry, so the next attempt can reach the
        // adapter.
        prefs(elm.listen(0));
        // Yes is answered twice before the session starts.
        popupClick(R.id.btnOui);
        popupClick(R.id.btnOui);
        waitFor(() -> screen() instanceof ConnexionStatusFragment);
    }

    @Test
    public void cancelLeavesTheConnexionScreenUsable() throws Exception {
        toConnexion(1, elm.listen(0));
        // Cancel is pressed right after confirming; the screen must come back with the connect
        // button shown and the model spinner enabled.
        connectAndConfirmNetwork();
        click(R.id.cancelBtn);

        assertTrue(screen() instanceof ConnexionFragment);
        assertTrue(a.findViewById(R.id.connectionBtn).isShown());
        assertTrue(a.findViewById(R.id.spinnerModel).isEnabled());
    }

    @Test
    public void diagnosisSavesTheDebugDataOfAFailedConnection() throws Exception {
        // Stops at the main menu: this path reaches the connection dialog through the manual and
        // diagnosis buttons instead of the tutorial.
        start(1, closedPort());
        click(R.id.manuel);
        click(R.id.diagnitiqueConnexion);
        assertTrue(screen() instanceof ConnexionDialogFragment);
        click(R.id.connectionBtn);
        ((EditText) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.subModel)).setText("A3");
        // The sub-model typed into the popup must end up in the saved debug data.
        popupClick(R.id.btnOui);
        popupClick(R.id.btnOui);

        // With no adapter listening the attempt still ends on ConnexionDoneFragment, whose
        // diagVehicule button leads back to the main menu once the data is saved.
        waitFor(() -> screen() instanceof ConnexionDoneFragment);
        click(R.id.diagVehicule);
        File[] saved = new File(app.getFilesDir(), "debug").listFiles();
        assertEquals(1, saved.length);
        String debug = new String(Files.readAllBytes(saved[0].toPath()));
        // The file holds both the commands sent, such as ATZ, and the typed sub-model.
        assertTrue(debug, debug.contains("ATZ") && debug.contains("A3"));
        assertTrue(screen() instanceof MainMenuFragment);
    }

    @Test
    public void bluetoothClassicReachesABondedAdapter() throws Exception {
        // a non-CAN VIN: the first frame's 00 padding is no VIN character
        car.vin("JTDBR32E530123456").protocol(3);
        // device() also enables the default adapter and grants the Bluetooth and location
        // permissions.
        BluetoothDevice device = device("OBDII");
        // a paired device without a name is listed beside the adapter
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                new HashSet<>(Arrays.asList(device, ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"))));
        // The shadow hands out one socket, with no remote device, to every createRfcomm call.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Without this field the shared socket reports no remote device; setting mDevice ties it
        // to the bonded adapter.
        ReflectionHelpers.setField(socket, "mDevice", device);
        ShadowBluetoothSocket streams = shadowOf(socket);
        // The adapter reads what the app writes from the output sink and answers through the input
        // feeder; a daemon thread lets it answer while the test thread drives the screens, without
        // keeping the JVM alive afterwards.
        Thread serving = new Thread(() -> elm.serve(streams.getOutputStreamSink(), streams.getInputStreamFeeder()));
        serving.setDaemon(true);
        serving.start();

        // Port 0 is never dialed on the Bluetooth path, which stops after ConnexionTutoFragment.
        toConnexion(0, 0);
        // Advancing the main looper's clock ten seconds runs every delayed task due by then before
        // the screen is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(screen() instanceof ConnexionBluetoothFragment);
        click(R.id.btnSuiv);
        click(R.id.connectionBtn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        waitFor(() -> screen() instanceof ConnexionStatusFragment);
        // bleActive false shows the classic socket, not BLE, carried the session.
        assertFalse(a.bleActive);
        assertTrue(socket.isConnected());
        assertEquals("JTDBR32E530123456", a.car.vin);
        assertTrue(text(R.id.texteEtatConnexion).endsWith("\n" + a.getString(R.string.numeroINE) + " JTDBR32E530123456"));
    }

    @Test
    public void bleScanBindsTheServiceAndRepliesComeBackByBroadcast() throws Exception {
        BluetoothDevice device = device("OBDBLE");
        byte[] advert = {3, 3, (byte) 0xF0, (byte) 0xFF};
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advert), -50, 0));
        // setupService builds the service and runs its onCreate; its binder is then returned to
        // any bindService call for this component, so the app binds to this same instance.
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        // The GATT layout offered to the app: FFF1 notifies and carries the configuration
        // descriptor, FFF2 accepts writes.
        BluetoothGattService gattService = new BluetoothGattService(BleUuids.SERVICE_FFF0, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleUuids.CHARACTERISTIC_FFF1,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BleUuids.DESCRIPTOR_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(notify);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.CHARACTERISTIC_FFF2,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));

        toConnexion(0, 0);
        // get(0) is the first GATT the app opened on the device during toConnexion.
        ShadowBluetoothGatt gatt = shadowOf(shadowOf(device).getBluetoothGatts().get(0));
        gatt.addDiscoverableService(gattService);
        gatt.notifyConnection(ADDRESS);
        // The app's own callback is kept so replies can still reach it after the shadow's callback
        // is replaced.
        BluetoothGattCallback serviceCallback = gatt.getGattCallback();
        // The adapter answers each written command with one notification on FFF1.
        gatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Each write is trimmed, answered by the adapter, and ended with two carriage
                // returns and the > prompt, as an ELM327 reply reads.
                notify.setValue((elm.respond(new String(c.getValue()).trim()) + "\r\r>").getBytes());
                serviceCallback.onCharacteristicChanged(g, notify);
            }
        });
        // Runs what the connection event queued on the main thread.
        idle();
        assertTrue(screen() instanceof ConnexionFragment);
        click(R.id.connectionBtn);

        waitFor(() -> screen() instanceof ConnexionStatusFragment);
        assertTrue(a.bleActive);
        a.disconnect();
        // disconnect unbinds the BLE service, so exactly one connection is in the unbound list.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertFalse(a.bleActive);

        // replies sent under the read actions reach their own buffers
        BleManager ble = new BleManager(BluetoothAdapter.getDefaultAdapter(), service, a);
        ble.startListening(false);
        // Action and extra key are both ACTION_OBD_VALUE with the _READ1 suffix; the bytes end
        // with the > prompt.
        app.sendBroadcast(new Intent(BluetoothLeService.ACTION_OBD_VALUE + "_READ1")
                .putExtra(BluetoothLeService.ACTION_OBD_VALUE + "_READ1", "41 0D 32>".getBytes()));
        idle();
        // getFreshResult gives the reply without the trailing >: "41 0D 32>" reads back as "41 0D
        // 32".
        assertEquals("41 0D 32", new String(ble.getFreshResult()));
    }

    @Test
    public void bleScanTimesOutTenSecondsAfterItsLastStart() {
        start(0, 0);
        // Called only for its side effects, the enabled adapter and the granted permissions; the
        // returned device is not used.
        device("OBDBLE");
        List<Exception> failures = new ArrayList<>();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onFailure(Exception exception) {
                failures.add(exception);
            }

            @Override
            public void onSuccess() {
            }
        };
        // No service is passed: only scanning is exercised.
        BleManager ble = new BleManager(BluetoothAdapter.getDefaultAdapter(), null, a);
        // start, stop after 5 s, start again at 6 s: only the last start's timeout stops the scan
        ble.scan(BluetoothAdapter.getDefaultAdapter(), callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ble.scan(BluetoothAdapter.getDefaultAdapter(), callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ble.scan(BluetoothAdapter.getDefaultAdapter(), callback);
        // At 11 s the first start's 10 s mark has passed, yet no failure has been reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, failures.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // At 16 s, 10 s after the start at 6 s, the timeout reports exactly one failure.
        assertEquals(1, failures.size());
    }

    /**
     * Enables the default adapter, grants the Bluetooth and location permissions, and returns a
     * shadow device at ADDRESS with the given name.
     */
    private BluetoothDevice device(String name) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(device).setName(name);
        return device;
    }

    /** Main menu, with the given connection type picked in its header slot. */
    private void start(int connectionType, int port) {
        MinutePing.instance = null; // no upload from an earlier test takes the saved files away
        // setup() runs the activity through create, start and resume, so its views exist for
        // findViewById.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        // prefs needs the activity's preferences, so it runs after setup.
        prefs(port);
        a.showFragment(new MainMenuFragment());
        idle();
        // connectionType 0 picks Bluetooth and any other value Wi-Fi; the assertion checks the
        // click stored it in settings.
        click(connectionType == 0 ? R.id.bluetoothSelected : R.id.wifiSelected);
        assertEquals(connectionType, a.settings.connectionType);
    }

    /** Header slot -> Tutorial -> ConnexionTuto -> (Wi-Fi: ConnexionWifi -> Connexion). */
    private void toConnexion(int connectionType, int port) {
        start(connectionType, port);
        click(R.id.connexionOBD);
        assertTrue(screen() instanceof TutorialFragment);
        click(R.id.btnSuiv);
        assertTrue(screen() instanceof ConnexionTutoFragment);
        click(R.id.btnSuiv);
        if (connectionType == 1) {
            assertTrue(screen() instanceof ConnexionWifiFragment);
            click(R.id.image); // to the system Wi-Fi settings and back
            // Pausing and resuming mimics leaving for the system settings and coming back; the
            // screen must stay ConnexionWifiFragment.
            controller.pause().resume();
            idle();
            assertTrue(screen() instanceof ConnexionWifiFragment);
            click(R.id.btnSuiv);
            assertTrue(screen() instanceof ConnexionFragment);
        }
    }

    /** Connect, then say yes to "is this network your adapter?". */
    private void connectAndConfirmNetwork() {
        click(R.id.connectionBtn);
        // popupText is the failure message, so a failed check shows what the popup said.
        assertTrue(popupText(), popupText().endsWith(a.getString(R.string.isyouOBD)));
        popupClick(R.id.btnOui);
    }

    private void prefs(int port) {
        // commit writes synchronously, so the values are stored before the next connection reads
        // them.
        a.getSharedPreferences("AppLogin", Context.MODE_PRIVATE).edit()
                .putString("wifiHost", "127.0.0.1").putInt("wifiPort", port).commit();
    }

    /** A local port that nothing listens on. */
    private static int closedPort() throws Exception {
        // Port 0 lets the system pick a free port; closing the socket right after leaves that port
        // with no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private void idle() {
        // Runs every task already queued on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private void popupClick(int id) {
        // Acts on the most recent popup the app showed, whichever dialog is on screen last.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
    }

    private String popupText() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup == null ? "" : ((TextView) popup.getContentView().findViewById(R.id.textePopup)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Fragment screen() {
        // The fragment in R.id.container is the screen the user sees.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 100 ms apart (about 20 s), idling the main looper each round so
        // posts from background threads are handled.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        // Checked once more after the loop, with the current screen as the failure message.
        assertTrue(String.valueOf(screen()), done.getAsBoolean());
    }
}
