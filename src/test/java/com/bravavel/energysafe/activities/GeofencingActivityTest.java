/*
 * Tests the geofence editor from end to end. The shadowed geocoder is set to answer with one fixed
 * address, and the editor is started either from a device page's location button, so its
 * for-result request can be answered back into the control screen, or directly with a Device
 * parsed from the server's JSON. Saving or deactivating posts to the server and shows a success
 * dialog whose button finishes the editor with a result code. confirmAndReturn hands that result
 * to ControlActivity, which relabels the location button and registers or drops the fence. moveTo
 * then drives location changes to check whether transitions fire.
 */
package com.bravavel.energysafe.activities;

import static com.bravavel.energysafe.TestSupport.click;
import static com.bravavel.energysafe.TestSupport.moveTo;
import static com.bravavel.energysafe.TestSupport.serverDevice;
import static com.bravavel.energysafe.TestSupport.string;
import static com.bravavel.energysafe.TestSupport.transitionsFired;
import static com.bravavel.energysafe.TestSupport.waitFor;
import static com.bravavel.energysafe.TestSupport.waitForAlertMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.support.v4.app.Fragment;
import android.widget.Button;

import com.bravavel.energysafe.R;
import com.bravavel.energysafe.TestSupport;
import com.bravavel.energysafe.model.Device;
import com.bravavel.energysafe.model.Geofence;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import io.nlopez.smartlocation.SmartLocation;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GeofencingActivityTest {

    /**
     * Every address the geocoder resolves lands on these coordinates, so a saved fence is centred
     * here.
     */
    private static final double LAT = -34.5875, LNG = -58.4200;

    private StandInServer server;
    private ControlActivity control;
    /**
     * Kept so that confirmAndReturn answers the same request the location button made.
     */
    private ShadowActivity.IntentForResult opened;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.logIn();
        TestSupport.grantLocation();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The geocoder's answer, both ways. */
    private static void geocodesTo(String line) {
        Address found = new Address(Locale.getDefault());
        found.setAddressLine(0, line);
        found.setLatitude(LAT);
        found.setLongitude(LNG);
        shadowOf(SmartLocation.with(RuntimeEnvironment.getApplication()).geocoding().geocoder())
                .setFromLocation(List.of(found));
    }

    private Button locationButton(int page) {
        // Gets the page fragment at that position through the pager's adapter, so the button
        // checked after a result is the page's current one.
        Fragment fragment = (Fragment) control.viewPager.getAdapter().instantiateItem(control.viewPager, page);
        return fragment.getView().findViewById(R.id.buttonLocation);
    }

    /** Opens the geofence of a device page the way its location button does. */
    private GeofencingActivity openFromPage(int page) {
        control = TestSupport.startControl().get();
        // The page is made current before its button is clicked.
        control.viewPager.setCurrentItem(page);
        click(locationButton(page));
        // The recorded request's intent serves twice: it starts the editor here and routes the
        // result back later.
        opened = shadowOf(control).getNextStartedActivityForResult();
        return Robolectric.buildActivity(GeofencingActivity.class, opened.intent).setup().get();
    }

    private static GeofencingActivity open(String deviceId) {
        // The date format has to match the dates in the server's JSON, or Gson fails to parse the
        // Device.
        Device device = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()
                .fromJson(serverDevice(deviceId), Device.class);
        // Editors opened this way leave control unset, so confirmAndReturn cannot be used with
        // them.
        return Robolectric.buildActivity(GeofencingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GeofencingActivity.class).putExtra("device", device)).setup().get();
    }

    /** Confirms the success dialog and hands the result back to the home screen. */
    private void confirmAndReturn(GeofencingActivity geo, String message) {
        assertEquals(message, waitForAlertMessage());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The dialog's button finishes the editor, and its result code and intent are read
        // straight after.
        assertTrue(geo.isFinishing());
        shadowOf(control).receiveResult(opened.intent, shadowOf(geo).getResultCode(), shadowOf(geo).getResultIntent());
    }

    private static JsonObject geofenceOnServer(String deviceId) {
        JsonObject device = serverDevice(deviceId);
        // A JSON null geofence is turned into a Java null, so tests can assert that it was
        // removed.
        return device.get("geofence").isJsonNull() ? null : device.getAsJsonObject("geofence");
    }

    @Test
    public void savedGeofenceIsPostedShownOnThePageAndRegistered() {
        geocodesTo("Honduras 5000, Buenos Aires");
        GeofencingActivity geo = openFromPage(0);
        // The first device has no geofence yet, and the temperature field starts at 20.
        assertEquals("20", geo.editTextTemperature.getText().toString());
        // Moving the device's location fills the address field from the reverse-geocoded answer.
        moveTo(-34.60, -58.39);
        assertEquals("Honduras 5000, Buenos Aires", geo.editTextAddress.getText().toString());

        click(geo.buttonSave);
        confirmAndReturn(geo, string(R.string.geofencing_alert_save_message_success));

        JsonObject saved = geofenceOnServer("a1b2c3");
        assertEquals("Honduras 5000, Buenos Aires", saved.get("address").getAsString());
        assertEquals(20, saved.get("temperature").getAsInt());
        // The saved latitude is LAT (-34.5875), the forward-geocoded address, and not the -34.60
        // the device moved to.
        assertEquals(LAT, saved.get("latitude").getAsDouble(), 1e-9);
        assertEquals(ControlActivity.RESULT_GEOFENCE_CREATED, shadowOf(geo).getResultCode());
        assertEquals(saved.get("id").getAsInt(),
                ((Geofence) shadowOf(geo).getResultIntent().getSerializableExtra("geofence")).getId());
        assertEquals(string(R.string.control_geofencing_button_enabled), locationButton(0).getText().toString());
        // Registered again with the new fence: leaving it turns a1b2c3 off.
        TestSupport.settle(control);
        // Entering the fence at LAT, LNG and then moving well outside it must fire an exit that
        // sets the device's state to 0 on the server.
        moveTo(LAT, LNG);
        moveTo(-34.70, -58.50);
        waitFor(() -> serverDevice("a1b2c3").getAsJsonObject("action").get("state").getAsInt() == 0);
    }

    @Test
    public void deactivateDeletesTheGeofenceAndItsFence() {
        // The second device already has a geofence, so the address and the temperature come
        // prefilled.
        GeofencingActivity geo = openFromPage(1);
        assertEquals("Av. Corrientes 1000, Buenos Aires", geo.editTextAddress.getText().toString());
        assertEquals("21", geo.editTextTemperature.getText().toString());

        click(geo.buttonDeactivate);
        confirmAndReturn(geo, string(R.string.geofencing_alert_delete_message_success));

        assertEquals(ControlActivity.RESULT_GEOFENCE_DELETED, shadowOf(geo).getResultCode());
        assertEquals(null, geofenceOnServer("d4e5f6"));
        assertEquals(string(R.string.control_geofencing_button_disabled), locationButton(1).getText().toString());
        // Moving out and back in fires no transition, because the fence was removed along with the
        // geofence.
        moveTo(-34.62, -58.38);
        moveTo(-34.6037, -58.3816);
        assertEquals(0, transitionsFired());
    }

    @Test
    public void addressThatGeocodesToNothingShowsTheErrorAndPostsNothing() {
        // geocodesTo is not called here, so the geocoder has no answer for the typed address.
        GeofencingActivity geo = open("a1b2c3");
        geo.editTextAddress.setText("Calle que no existe 123");
        click(geo.buttonSave);

        assertEquals(string(R.string.geofencing_alert_message_error_no_address), waitForAlertMessage());
        assertEquals(null, geofenceOnServer("a1b2c3"));
    }

    @Test
    public void failedSaveOrDeleteShowsTheError() {
        geocodesTo("Av. Corrientes 1000, Buenos Aires");
        GeofencingActivity geo = open("d4e5f6");
        // The server is stopped only after the editor has opened, so only the save and the
        // deactivate fail.
        server.stop();

        click(geo.buttonSave);
        assertEquals(string(R.string.geofencing_alert_message_error), waitForAlertMessage());
        // Dismissed so that the deactivate attempt starts with no dialog open.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        click(geo.buttonDeactivate);
        assertEquals(string(R.string.geofencing_alert_message_error), waitForAlertMessage());
        // A failure leaves the editor open.
        assertFalse(geo.isFinishing());
    }
}
