/*
 * Robolectric tests of the device control screen, run against a local server that is started fresh
 * before each test and stopped after it. Each test starts the activity through TestSupport, finds
 * a device page by its id and compares that page's views with the server's data. Server state is
 * changed with call() before or during a run, and settle() lets pending work finish before
 * anything is asserted. The tests cover loading, an empty list, a failed load retried from its
 * dialog, the timed reload that runs only while the screen is resumed, and deleting after a
 * confirmation.
 */
package com.bravavel.energysafe.activities;

import static com.bravavel.energysafe.TestSupport.call;
import static com.bravavel.energysafe.TestSupport.page;
import static com.bravavel.energysafe.TestSupport.settle;
import static com.bravavel.energysafe.TestSupport.string;
import static com.bravavel.energysafe.TestSupport.click;
import static com.bravavel.energysafe.TestSupport.waitForAlertMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bravavel.energysafe.R;
import com.bravavel.energysafe.TestSupport;
import com.bravavel.energysafe.fragments.ControlFragment;
import com.bravavel.energysafe.utils.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the text shown by one view of a device page. The page's view must already exist, or
     * getView() returns null and the cast line throws.
     */
    private static String text(ControlFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void devicesLoadIntoOnePageEach() {
        ControlActivity activity = TestSupport.startControl().get();

        ControlFragment living = page(activity, "a1b2c3");
        assertEquals("Estufa living", text(living, R.id.textName));
        assertEquals("Living", text(living, R.id.textRoom));
        assertEquals("22º", text(living, R.id.textHeaderValue));
        assertEquals(string(R.string.control_geofencing_button_disabled), text(living, R.id.buttonLocation));
        // The last-report label is expected in a fixed green, compared as the int color that
        // parseColor returns.
        assertEquals(Color.parseColor("#51af71"),
                ((TextView) living.getView().findViewById(R.id.textLastReport)).getCurrentTextColor());
        ControlFragment bedroom = page(activity, "d4e5f6");
        assertEquals("Dormitorio", text(bedroom, R.id.textRoom));
        assertEquals(string(R.string.control_geofencing_button_enabled), text(bedroom, R.id.buttonLocation));
        // Loading caches the rooms in storage: the two seeded devices sit in two rooms, so two
        // entries are stored.
        assertEquals(2, new StorageUtils().getRooms().size());
        assertEquals(View.GONE, activity.textNoDevices.getVisibility());
    }

    @Test
    public void emptyListShowsNoDevicesText() {
        TestSupport.logIn();
        // Both seeded devices are removed on the server before the activity starts, so its first
        // load gets an empty list.
        call("DELETE", "/api/devices?id=a1b2c3");
        call("DELETE", "/api/devices?id=d4e5f6");
        ControlActivity activity = TestSupport.startControl().get();

        assertEquals(View.VISIBLE, activity.textNoDevices.getVisibility());
        assertEquals(0, activity.viewPager.getAdapter().getCount());
    }

    @Test
    public void failedLoadShowsErrorWhoseRetryLoadsAgain() {
        TestSupport.logIn();
        // Stopping the server before the activity is built makes the very first load fail.
        server.stop();
        ControlActivity activity = Robolectric.buildActivity(ControlActivity.class).setup().get();

        assertEquals(string(R.string.alert_dialog_connection_error), waitForAlertMessage());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reintentar", error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The server is back before Retry is clicked, so the second load succeeds and the dialog
        // closes.
        server.start();
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(activity);

        assertFalse(error.isShowing());
        assertEquals("Estufa living", text(page(activity, "a1b2c3"), R.id.textName));
    }

    @Test
    public void timerReloadsSilentlyWhileResumedOnly() {
        ActivityController<ControlActivity> controller = TestSupport.startControl();
        ControlActivity activity = controller.get();
        call("POST", "/api/devices/edit?id=a1b2c3&name=Nueva");
        // Advancing the main looper's clock by 15 seconds is enough for the reload timer to fire
        // and pick up the rename made on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        settle(activity);
        assertEquals("Nueva", text(page(activity, "a1b2c3"), R.id.textName));

        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        settle(activity);
        // With the server down, the timed reload fails without opening any dialog.
        assertNull(TestSupport.latestDialog());

        server.start();
        // Once paused, even 60 seconds of looper time bring no reload, so the page keeps the
        // earlier name instead of the second rename.
        controller.pause();
        call("POST", "/api/devices/edit?id=a1b2c3&name=Otra");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        settle(activity);
        assertEquals("Nueva", text(page(activity, "a1b2c3"), R.id.textName));
    }

    @Test
    public void deleteAsksThenDeletesAndReloads() {
        ControlActivity activity = TestSupport.startControl().get();
        click(page(activity, "a1b2c3").getView().findViewById(R.id.buttonDelete));

        assertEquals(string(R.string.control_alert_delete_message), waitForAlertMessage());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming sends the delete; the success dialog follows and the server then holds one
        // device.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(string(R.string.control_alert_delete_success_message), waitForAlertMessage());
        assertEquals(1, call("GET", "/api/devices").getAsJsonArray().size());
        // Closing the success dialog triggers a reload, after which the deleted device's page is
        // gone and one page remains.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(activity);

        assertNull(page(activity, "a1b2c3"));
        assertEquals(1, activity.viewPager.getAdapter().getCount());
    }
}
