/*
 * Drives the ControlFragment shown for device a1b2c3 under Robolectric against a server started
 * before each test and stopped after it. Results are checked both on screen and through the
 * server's /api/devices listing. The control test clicks buttons and uses press to poll until the
 * server holds the expected action value, so each later step starts from a stored state. The
 * rename tests go through the edit dialog opened from the name label. A last test clears the
 * device's action by reflection and clicks the controls with it gone.
 */
package com.bravavel.energysafe.fragments;

import static com.bravavel.energysafe.TestSupport.call;
import static com.bravavel.energysafe.TestSupport.click;
import static com.bravavel.energysafe.TestSupport.find;
import static com.bravavel.energysafe.TestSupport.string;
import static com.bravavel.energysafe.TestSupport.waitFor;
import static com.bravavel.energysafe.TestSupport.waitForAlertMessage;
import static org.junit.Assert.assertEquals;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.bravavel.energysafe.R;
import com.bravavel.energysafe.TestSupport;
import com.bravavel.energysafe.model.Device;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ControlFragmentTest {

    private StandInServer server;
    private ControlFragment page;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // a1b2c3 is the first device in the server's listing, which is the one stored() and the
        // rename check read with get(0).
        page = TestSupport.page(TestSupport.startControl().get(), "a1b2c3");
    }

    @After
    public void tearDown() {
        // The second rename test also stops the server partway through, so stop runs twice in that
        // test.
        server.stop();
    }

    /** The living heater's action as stored on the server. */
    private static JsonObject stored() {
        // Reads the first device of the listing and returns its action object; an empty listing or
        // a device without action would throw here.
        return call("GET", "/api/devices").getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("action");
    }

    /** Clicks and waits until the server stores the expected value under key. */
    private void press(android.view.View button, String key, String value) {
        click(button);
        // Polling the server instead of asserting once lets the request started by the click
        // complete before the next click. getAsString also reads numbers, so a stored state of 0
        // compares equal to "0".
        waitFor(() -> stored().get(key).getAsString().equals(value));
    }

    private String header() {
        // Label and value are joined by one space, which is why the expected strings below are
        // built as label + " " + value.
        return page.textHeaderLbl.getText() + " " + page.textHeaderValue.getText();
    }

    @Test
    public void controlsChangeTheHeaterOnTheServer() {
        // State 0 after the first click means the heater started on. Up then down waits for tempO
        // 23 and then 22, so the desired temperature started at 22 and is back there for the
        // header check.
        press(page.buttonOnOff, "state", "0");
        press(page.buttonUp, "tempO", "23");
        press(page.buttonDown, "tempO", "22");
        assertEquals(string(R.string.control_temperature_state_temperature_desired) + " 22º", header());

        // In power mode the header shows a fixed text, and down and up change pow between 0 and 1
        // instead of tempO.
        click(page.buttonPower);
        assertEquals("Potencia Alta", header());
        press(page.buttonDown, "pow", "0");
        assertEquals("Potencia Baja", header());
        press(page.buttonUp, "pow", "1");

        // Timer mode opens on the off timer at 23:00, and one up stores toff 2315, a 15-minute
        // step. A second timer click switches to the on timer at 07:30, which one down takes to
        // 0715.
        click(page.buttonTimer);
        assertEquals(string(R.string.control_temperature_state_timer_off) + " 23:00", header());
        press(page.buttonUp, "toff", "2315");
        click(page.buttonTimer);
        assertEquals(string(R.string.control_temperature_state_timer_on) + " 07:30", header());
        press(page.buttonDown, "ton", "0715");
        assertEquals(string(R.string.control_temperature_state_timer_on) + " 07:15", header());

        // The first temperature click returns to the desired value 22º, and the second shows the
        // room temperature 21º instead.
        click(page.buttonTemperature);
        assertEquals(string(R.string.control_temperature_state_temperature_desired) + " 22º", header());
        click(page.buttonTemperature);
        assertEquals("Temperatura ambiente 21º", header());
    }

    /**
     * Types into the first EditText found in the dialog's view tree and confirms with the positive
     * button; the caller checks the outcome.
     */
    private void rename(String name) {
        click(page.textName);
        AlertDialog dialog = (AlertDialog) TestSupport.latestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void renamePostsTheNewName() {
        rename("Estufa nueva");

        assertEquals(string(R.string.control_alert_edit_result_ok), waitForAlertMessage());
        assertEquals("Estufa nueva", page.textName.getText().toString());
        assertEquals("Estufa nueva",
                call("GET", "/api/devices").getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void renameRefusedOrUnsentShowsTheErrorAndKeepsTheName() {
        // With a1b2c3 deleted on the server, the rename is refused, and the label keeps the old
        // name Estufa living.
        call("DELETE", "/api/devices?id=a1b2c3");
        rename("Estufa nueva");

        assertEquals(string(R.string.control_alert_edit_result_error), waitForAlertMessage());
        assertEquals("Estufa living", page.textName.getText().toString());

        // With the server stopped, the request cannot be sent at all. The earlier refusal dialog
        // is remembered so the wait below only passes once a newer dialog is shown; otherwise the
        // old error message would be read.
        server.stop();
        android.app.Dialog refused = ShadowAlertDialog.getLatestAlertDialog();
        rename("Estufa sin red");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
        assertEquals(string(R.string.control_alert_edit_result_error), waitForAlertMessage());
        assertEquals("Estufa living", page.textName.getText().toString());
    }

    @Test
    public void controlsOfAHeaterWithoutActionDoNothing() throws Exception {
        // The action field is private, so reflection clears it on the device the page holds. The
        // clicks must then not throw, and the name label is what is checked afterwards.
        Field action = Device.class.getDeclaredField("action");
        action.setAccessible(true);
        action.set(page.getDevice(), null);

        click(page.buttonOnOff);
        click(page.buttonTemperature);
        click(page.buttonUp);
        click(page.buttonDown);
        assertEquals("Estufa living", page.textName.getText().toString());
    }
}
