/*
 * Tests the login screen, started from the package's launch intent, with a server running for each
 * test. Each path is observed from outside: a successful login finishes the activity, stores a
 * token through StorageUtils and starts ControlActivity. A failure shows an error dialog and
 * leaves no token behind. Facebook sign-in is driven by answering the LoginManager request with an
 * activity result. Password recovery is driven through its dialog, and the register button is
 * checked for the screen it opens.
 */
package com.bravavel.energysafe.activities;

import static com.bravavel.energysafe.TestSupport.click;
import static com.bravavel.energysafe.TestSupport.find;
import static com.bravavel.energysafe.TestSupport.string;
import static com.bravavel.energysafe.TestSupport.waitFor;
import static com.bravavel.energysafe.TestSupport.waitForAlertMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.bravavel.energysafe.R;
import com.bravavel.energysafe.TestSupport;
import com.bravavel.energysafe.utils.StorageUtils;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StandInServer server;
    private LoginActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bravavel.energysafe");
        // The app's launcher entry must be the login screen.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void logInWith(String mail, String password) {
        activity.editTextMail.setText(mail);
        activity.editTextPassword.setText(password);
        // The keyboard is hidden from the field being typed in.
        shadowOf(activity).setCurrentFocus(activity.editTextPassword);
        // Login runs asynchronously, so callers wait for its outcome rather than asserting
        // straight after the click.
        click(activity.buttonLogin);
    }

    @Test
    public void logInStoresTheTokenAndOpensControl() {
        assertEquals(View.VISIBLE, activity.buttonLogin.getVisibility());
        logInWith(TestSupport.USER, TestSupport.PASSWORD);

        // Polls until the activity finishes, which only happens after a successful login.
        waitFor(activity::isFinishing);
        assertNotNull(new StorageUtils().getAccessToken());
        assertEquals(ControlActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The spinner is hidden again once the login succeeds.
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheError() {
        logInWith(TestSupport.USER, "otra");

        assertEquals(string(R.string.login_alert_message_error), waitForAlertMessage());
        assertNull(new StorageUtils().getAccessToken());
        // A rejected password starts no next screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Clicking the Facebook button shows the spinner and starts LoginManager's login activity for
     * a result. That request is returned so a test can answer it.
     */
    private ShadowActivity.IntentForResult facebookSignIn() {
        click(activity.buttonLoginFacebook);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, signIn.intent.getAction());
        return signIn;
    }

    @Test
    public void facebookTokenIsExchangedForTheServersToken() {
        ShadowActivity.IntentForResult signIn = facebookSignIn();
        // A RESULT_OK carrying a Facebook token makes the activity trade that token with the
        // server for the server's own token.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-ana"));

        waitFor(activity::isFinishing);
        assertNotNull(new StorageUtils().getAccessToken());
    }

    @Test
    public void cancelledFacebookSignInHidesTheSpinner() {
        ShadowActivity.IntentForResult signIn = facebookSignIn();
        // A cancelled sign-in comes back with null data; the spinner is hidden and no token is
        // stored.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);

        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertNull(new StorageUtils().getAccessToken());
    }

    /**
     * Opens the recovery dialog, types the mail into the one EditText found in it and confirms.
     */
    private void askForPassword(String mail) {
        click(activity.buttonForgotPassword);
        AlertDialog dialog = (AlertDialog) TestSupport.latestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(mail);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void forgotPasswordPostsTheMail() {
        askForPassword(TestSupport.USER);

        assertEquals(string(R.string.login_alert_recover_password_success), waitForAlertMessage());
        // The server records each reset request; the first one carries the mail that was typed.
        assertEquals(TestSupport.USER, server.passwordResets().get(0));
    }

    @Test
    public void forgotPasswordForAnUnknownMailShowsTheError() {
        askForPassword("nadie@example.com");

        // A mail with no account gets the recovery error.
        assertEquals(string(R.string.login_alert_password_recovery_error), waitForAlertMessage());
    }

    @Test
    public void forgotPasswordWithoutServerShowsTheError() {
        server.stop();
        askForPassword(TestSupport.USER);

        // An unreachable server gives the same recovery error as an unknown mail.
        assertEquals(string(R.string.login_alert_password_recovery_error), waitForAlertMessage());
    }

    @Test
    public void registerButtonOpensRegistration() {
        click(activity.buttonRegister);
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
