/*
 * Tests the profile screen for a logged-in user against a running server: the user's data loaded
 * from the server, the contact chooser (call with permission, mail, after-sales page), the
 * distribution link, the manuals list and logout. Chooser items are picked through choose(), which
 * clicks a button, takes the list of the latest dialog and performs an item click on it. Outgoing
 * intents are read from the activity's shadow in the order they were started.
 */
package com.bravavel.energysafe.activities;

import static com.bravavel.energysafe.TestSupport.click;
import static com.bravavel.energysafe.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.bravavel.energysafe.TestSupport;
import com.bravavel.energysafe.utils.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private StandInServer server;
    private ProfileActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.logIn();
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Picks an item of the chooser that the button opens, and returns the intent it starts.
     */
    private Intent choose(android.view.View button, int item) {
        click(button);
        ListView list = ((AlertDialog) TestSupport.latestDialog()).getListView();
        // performItemClick needs a row view, so one is built from the adapter, and the listener
        // receives the item's position.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheUserFromTheServer() {
        // The user loads asynchronously, so the test waits for a name to appear first.
        waitFor(() -> activity.textName.getText().length() > 0);
        assertEquals("Ana Pérez", activity.textName.getText().toString());
        assertEquals(TestSupport.USER, activity.textEmail.getText().toString());
        assertNotNull(activity.imageAvatar.getDrawable());
    }

    @Test
    public void contactCallsOnceCallPhoneIsGranted() {
        // Without the permission, the call item only records a permission request, seen as a
        // started intent with the request-permissions action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, choose(activity.buttonContact, 0).getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The permission is granted in the shadow application before the result is delivered by
        // hand with request code 1, so a permission check in the handler passes.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
    }

    @Test
    public void deniedCallPhoneStartsNoCall() {
        choose(activity.buttonContact, 0);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied permission starts no call.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void contactMailsAndOpensAfterSales() {
        Intent mail = choose(activity.buttonContact, 1);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"ventas@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The third item opens the after-sales page in the browser.
        Intent afterSales = choose(activity.buttonContact, 2);
        assertEquals(Intent.ACTION_VIEW, afterSales.getAction());
        assertEquals("http://www.vendor.example/servicio-postventa/", afterSales.getDataString());
    }

    @Test
    public void distributionAndManualsOpenTheBrowser() {
        click(activity.buttonDistribution);
        assertEquals("https://www.vendor.example/argentina/",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Each of the four manual items opens a PDF.
        for (int item = 0; item < 4; item++) {
            Intent manual = choose(activity.buttonManual, item);
            assertEquals(Intent.ACTION_VIEW, manual.getAction());
            assertEquals(true, manual.getDataString().endsWith(".pdf"));
        }
    }

    @Test
    public void logoutClearsTheTokenAndTheTask() {
        click(activity.buttonLogout);
        assertNull(new StorageUtils().getAccessToken());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Only these two flags are masked out and compared, so any others on the intent are
        // ignored.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals(true, activity.isFinishing());
    }
}
