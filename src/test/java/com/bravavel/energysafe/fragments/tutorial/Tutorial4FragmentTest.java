/*
 * Walks TutorialActivity to its fourth step and checks how that step validates input, finds the
 * heater's setup network and hands the heater the home wifi. Each test starts a server and a
 * HeaterSetupSocket on port 8090, logs in, caches the server's rooms in StorageUtils and grants
 * the wifi and location permissions. openStepFour then seeds Robolectric's WifiManager with scan
 * results and clicks next three times. Joining a network is simulated by setting the connection
 * SSID and broadcasting a network state change, and asked() reports which network the app last
 * enabled. While the progress dialog spins, the main looper is moved 1 ms at a time.
 */
package com.bravavel.energysafe.fragments.tutorial;

import static com.bravavel.energysafe.TestSupport.click;
import static com.bravavel.energysafe.TestSupport.string;
import static com.bravavel.energysafe.TestSupport.waitFor;
import static com.bravavel.energysafe.TestSupport.waitForAlertMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.Adapter;
import android.widget.ListView;

import com.bravavel.energysafe.R;
import com.bravavel.energysafe.TestSupport;
import com.bravavel.energysafe.activities.ControlActivity;
import com.bravavel.energysafe.activities.TutorialActivity;
import com.bravavel.energysafe.model.Room;
import com.bravavel.energysafe.utils.StorageUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import server.HeaterSetupSocket;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Tutorial4FragmentTest {

    /**
     * After the energysafe_ prefix comes 7a8b9c, the device id that
     * addsTheHeaterThenControlReloads looks for on the server once setup ends.
     */
    private static final String HEATER = "energysafe_7a8b9c";

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private StandInServer server;
    /**
     * received() collects what the app sends to this socket, and it is compared as parsed JSON.
     */
    private final HeaterSetupSocket heater = new HeaterSetupSocket(8090);
    private ActivityController<TutorialActivity> controller;
    private TutorialActivity activity;
    private Tutorial4Fragment step;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        heater.start();
        TestSupport.logIn();
        // Cached as ControlActivity does from the server's rooms.
        new StorageUtils().setRooms(new Gson().fromJson(TestSupport.call("GET", "/api/rooms"),
                new TypeToken<List<Room>>() { }.getType()));
        // Granted before any activity is built, so the scan and connect paths run with them in
        // place in every test.
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE);
    }

    @After
    public void tearDown() {
        // The heater is stopped here as well as in unreachableHeaterOffersToTryAgain, which stops
        // it and then starts it again inside the test.
        heater.stop();
        server.stop();
    }

    private static ScanResult network(String ssid, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // Only the frequency divided by 100 and the SSID length go into the BSSID; for example,
        // CasaAna on 2437 gives 02:00:00:00:24:7.
        result.BSSID = "02:00:00:00:" + frequency / 100 + ":" + ssid.length();
        result.frequency = frequency;
        return result;
    }

    private void openStepFour(Intent intent, ScanResult... networks) {
        // Scan results are set before the activity is built so the step sees them from its first
        // scan.
        shadowOf(wifi).setScanResults(Arrays.asList(networks));
        controller = Robolectric.buildActivity(TutorialActivity.class, intent).setup();
        activity = controller.get();
        // Three next clicks move from the first tutorial page to the fourth. The container
        // fragment is looked up again on each pass because each step replaces the previous one.
        for (int i = 0; i < 3; i++) {
            click(activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.buttonNext));
        }
        step = (Tutorial4Fragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Fills both fields and taps next with no waiting; callers then read the resulting alert or
     * asked().
     */
    private void next(String password, String name) {
        step.editTextPassword.setText(password);
        step.editTextDescription.setText(name);
        click(step.buttonNext);
    }

    /**
     * Types and taps next, which shows the spinning progress dialog. Its endless animation would
     * move the clock on with every frame while idling (into WifiUtils' 30 s connect timeout), so
     * frames are held: they come 1 ms apart as waitSpinning moves the clock.
     */
    private void nextWithProgress(String password, String name) {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        next(password, name);
    }

    private static void waitSpinning(BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll moves the clock 1 ms, which with the 1 ms frame delay lets about one frame
            // through. The clock only moves on while the condition is still false.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            return condition.getAsBoolean();
        });
    }

    /** The phone's wifi joins the network. */
    private void join(String ssid) {
        // setSSID on the shadow changes what getConnectionInfo reports. The broadcast lets
        // receivers registered for network state changes react to it.
        shadowOf(wifi.getConnectionInfo()).setSSID(ssid);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    private static String errorShown() {
        // The wait moves the clock as it polls, so frames keep coming until a SweetAlertDialog is
        // the latest dialog.
        waitSpinning(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof SweetAlertDialog);
        return waitForAlertMessage();
    }

    /** The network the app last asked WifiManager to join, or null. */
    private String asked() {
        // The pair's first element is the network id, and its configuration's SSID comes back in
        // quotes, which is why tests compare against "\"" + name + "\"". Null means no network has
        // been enabled yet.
        return shadowOf(wifi).getLastEnabledNetwork() == null ? null
                : shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first).SSID;
    }

    /**
     * Maps every adapter position through shown so that spinner and dialog contents can be
     * compared with a plain list; an empty adapter gives an empty list.
     */
    private static List<Object> items(Adapter adapter, Function<Object, Object> shown) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(shown.apply(adapter.getItem(i)));
        }
        return items;
    }

    @Test
    public void addsTheHeaterThenControlReloads() {
        // ControlActivity is built first so the add button's result can be routed back to it. Its
        // pager count is waited to 2 here and to 3 once the heater has been added.
        ActivityController<ControlActivity> control = Robolectric.buildActivity(ControlActivity.class).setup();
        ViewPager pager = control.get().findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        click(control.get().findViewById(R.id.buttonAdd));
        // The started intent must carry REQUEST_CODE_ADD_DEVICE and is then reused to open the
        // tutorial.
        ShadowActivity.IntentForResult add = shadowOf(control.get()).getNextStartedActivityForResult();
        assertEquals(ControlActivity.REQUEST_CODE_ADD_DEVICE, add.requestCode);
        control.pause();

        // Casa5G on 5180 MHz is left out of the wifi list, as the list test shows, so CasaAna on
        // 2437 is the home network. HEATER on 2412 is the setup network.
        openStepFour(add.intent, network("Casa5G", 5180), network("CasaAna", 2437), network(HEATER, 2412));
        nextWithProgress("clave123", "Estufa nueva");
        // The first join asked for is the heater's network, which happens before anything is sent.
        assertEquals("\"" + HEATER + "\"", asked());
        join(HEATER);
        waitSpinning(() -> !heater.received().isEmpty());
        // The heater gets the report URL, port 8089, the home SSID chosen in the spinner and the
        // typed password.
        assertEquals(JsonParser.parseString("{\"serverURL\":\"http://127.0.0.1/api/devices/report\",\"port\":8089,"
                + "\"ssid\":\"CasaAna\",\"pass\":\"clave123\"}"), heater.received().get(0));
        // Once the heater has its settings, the app asks to return to CasaAna, and join then
        // completes that move.
        waitSpinning(() -> "\"CasaAna\"".equals(asked()));
        join("CasaAna");
        JsonObject[] added = new JsonObject[1];
        // Polls the listing until device 7a8b9c appears; the one-slot array lets the lambda hand
        // the found object out.
        waitSpinning(() -> {
            for (JsonElement device : TestSupport.call("GET", "/api/devices").getAsJsonArray()) {
                if (device.getAsJsonObject().get("id").getAsString().equals("7a8b9c")) added[0] = device.getAsJsonObject();
            }
            return added[0] != null;
        });
        assertEquals("Estufa nueva", added[0].get("name").getAsString());
        assertEquals(1, added[0].getAsJsonObject("room").get("id").getAsInt());   // Living, the first room

        // Forty seconds of clock let any delayed steps run, after which the tutorial is finishing
        // with RESULT_ADD_DEVICE_SUCCESS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertTrue(activity.isFinishing());
        assertEquals(ControlActivity.RESULT_ADD_DEVICE_SUCCESS, shadowOf(activity).getResultCode());
        // The result is delivered to ControlActivity by hand, and the wait below checks that it
        // reloads to three pages.
        shadowOf(control.get()).receiveResult(add.intent, shadowOf(activity).getResultCode(), null);
        waitSpinning(() -> pager.getAdapter().getCount() == 3);
    }

    @Test
    public void listsTwoPointFourNetworksAndRoomsThenChecksInOrder() {
        openStepFour(new Intent());   // the scan has not come back yet
        // Rooms appear in the order cached in setUp from the server.
        assertEquals(Arrays.asList("Living", "Dormitorio"), items(step.spinnerRoom.getAdapter(), r -> ((Room) r).getName()));
        next("clave123", "Estufa nueva");
        // Tapping next with no scan result reports that there is no wifi.
        assertEquals(string(R.string.tutorial_alert_dialog_no_wifi), waitForAlertMessage());

        shadowOf(wifi).setScanResults(Arrays.asList(network("Casa5G", 5180), network("CasaAna", 2437)));
        // Advancing 30 s lets the new scan results reach the spinner. Only CasaAna remains,
        // because Casa5G is on 5180 MHz.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Arrays.asList("CasaAna"), items(step.spinnerWifi.getAdapter(), n -> ((ScanResult) n).SSID));
        // "ab" is refused and "abc" accepted, so a password needs at least three characters. "E"
        // is refused and "Es" accepted, so a name needs at least two.
        next("ab", "Estufa nueva");
        assertEquals(string(R.string.tutorial_alert_dialog_no_password), waitForAlertMessage());
        next("abc", "E");
        assertEquals(string(R.string.tutorial_alert_dialog_no_name), waitForAlertMessage());

        // No heater in the last scan: it says so and scans again, finding the heater now on.
        shadowOf(wifi).setScanResults(Arrays.asList(network("CasaAna", 2437), network(HEATER, 2412)));
        next("abc", "Es");
        assertEquals(string(R.string.tutorial_alert_dialog_no_device), waitForAlertMessage());
        // The failed check left WifiManager untouched.
        assertNull(asked());
        next("abc", "Es");
        // The same input on the next tap finds the heater in the new scan and asks to join it.
        assertEquals("\"" + HEATER + "\"", asked());
    }

    @Test
    public void leavingBeforeTheSetupFinishesEndsQuietly() {
        openStepFour(new Intent(), network("CasaAna", 2437), network(HEATER, 2412));
        nextWithProgress("clave123", "Estufa nueva");
        join(HEATER);
        waitSpinning(() -> "\"CasaAna\"".equals(asked()));
        join("CasaAna");
        // Three devices on the server means the heater was added before the activity is torn down.
        waitSpinning(() -> TestSupport.call("GET", "/api/devices").getAsJsonArray().size() == 3);
        // Destroying the tutorial and then running 40 s of clock must throw nothing; the test
        // passes simply by finishing.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
    }

    @Test
    public void withoutRoomsTheFirstCheckStops() {
        new StorageUtils().setRooms(null);   // never loaded
        openStepFour(new Intent(), network("CasaAna", 2437), network(HEATER, 2412));
        next("clave123", "Estufa nueva");
        assertEquals(string(R.string.tutorial_alert_dialog_no_room), waitForAlertMessage());
        // The room check stops the step before any join is asked for.
        assertNull(asked());
    }

    @Test
    public void severalHeatersAreOfferedToChooseFrom() {
        openStepFour(new Intent(), network("CasaAna", 2437), network(HEATER, 2412), network("energysafe_0d0e0f", 2462));
        next("clave123", "Estufa nueva");
        // Two energysafe_ networks lead to a choice dialog listing both in the order scanned.
        // Clicking position 1 asks to join the second.
        ListView list = ((AlertDialog) TestSupport.latestDialog()).getListView();
        assertEquals(Arrays.asList(HEATER, "energysafe_0d0e0f"), items(list.getAdapter(), n -> n.toString()));
        shadowOf(list).performItemClick(1);
        assertEquals("\"energysafe_0d0e0f\"", asked());
    }

    @Test
    public void unreachableHeaterOffersToTryAgain() {
        // With the socket stopped, sending the settings fails after the phone joins the heater's
        // network.
        heater.stop();
        openStepFour(new Intent(), network("CasaAna", 2437), network(HEATER, 2412));
        nextWithProgress("clave123", "Estufa nueva");
        join(HEATER);
        assertEquals(string(R.string.tutorial_alert_dialog_cant_connect_device), errorShown());

        heater.start();
        // The socket is running again before the retry, so the positive button's new attempt
        // reaches the heater.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        waitSpinning(() -> !heater.received().isEmpty());
    }
}
