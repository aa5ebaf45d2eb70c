/*
 * Tests registration against the server. A new mail registers, the success dialog closes the
 * screen, and the same mail and password then log in through a fresh LoginActivity. A mail already
 * in use shows the error and keeps the screen open.
 */
package com.bravavel.energysafe.activities;

import static com.bravavel.energysafe.TestSupport.click;
import static com.bravavel.energysafe.TestSupport.string;
import static com.bravavel.energysafe.TestSupport.waitFor;
import static com.bravavel.energysafe.TestSupport.waitForAlertMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.bravavel.energysafe.R;
import com.bravavel.energysafe.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private StandInServer server;
    private RegisterActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The name and the password are fixed; only the mail differs between tests.
     */
    private void register(String mail) {
        activity.editTextFullName.setText("Bruno Díaz");
        activity.editTextMail.setText(mail);
        activity.editTextPassword.setText("clave123");
        click(activity.buttonRegister);
    }

    @Test
    public void newAccountCanLogIn() {
        register("bruno@example.com");
        assertEquals(string(R.string.register_alert_success), waitForAlertMessage());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(true, activity.isFinishing());

        // A fresh login with the new credentials shows that the account exists on the server.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.editTextMail.setText("bruno@example.com");
        login.editTextPassword.setText("clave123");
        // The password field is focused before the click, as in LoginActivityTest.
        shadowOf(login).setCurrentFocus(login.editTextPassword);
        click(login.buttonLogin);
        waitFor(login::isFinishing);
        assertEquals(ControlActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void takenMailShowsTheError() {
        // This mail already belongs to an account on the server.
        register(TestSupport.USER);
        assertEquals(string(R.string.register_alert_error), waitForAlertMessage());
        assertFalse(activity.isFinishing());
    }
}
