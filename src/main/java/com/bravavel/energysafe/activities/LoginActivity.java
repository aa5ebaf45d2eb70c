/*
 * Runs the login screen and trades the user's credentials for an access token from an OAuth
 * server. Password login, Facebook login and password recovery each post form parameters through
 * Ion, with the Basic Authorization header from Connector. Each shows the progress bar while its
 * request runs and hides it in the callback. On an HTTP 200 token response, fetchAccessToken
 * stores the token through StorageUtils, opens ControlActivity and closes this screen; any other
 * outcome shows an error dialog. Facebook login only completes if onActivityResult feeds the same
 * callbackManager that was registered with LoginManager.
 */
package com.bravavel.energysafe.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.bravavel.energysafe.R;
import com.bravavel.energysafe.net.Connector;
import com.bravavel.energysafe.utils.StorageUtils;

import java.net.HttpURLConnection;
import java.util.Arrays;

/**
 * Contains login view
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call and
     * after the binding's unbind.
     */
    @BindView(R.id.editTextMail) EditText editTextMail;
    @BindView(R.id.editTextPassword) EditText editTextPassword;
    @BindView(R.id.buttonLogin) Button buttonLogin;
    @BindView(R.id.buttonLoginFacebook) Button buttonLoginFacebook;
    @BindView(R.id.buttonRegister) Button buttonRegister;
    @BindView(R.id.buttonForgotPassword) Button buttonForgotPassword;
    @BindView(R.id.progressBar) ProgressBar progressBar;

    /**
     * One instance is made per activity. It is passed to LoginManager.registerCallback and fed by
     * onActivityResult, and the Facebook callback fires only when both use this same object.
     */
    CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * Binds views
     *
     * @param savedInstanceState -
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must come after setContentView, since it looks up views in the inflated layout;
        // it also attaches the OnClick handlers below.
        ButterKnife.bind(this);
    }


    /**
     * Stores access token and launches control activity
     *
     * @param resultJson -
     */
    private void fetchAccessToken(JsonObject resultJson) {
        // The response must hold an "access_token" string. If the key is absent, get returns null
        // and getAsString throws before the token is stored.
        new StorageUtils().setAccessToken(resultJson.get("access_token").getAsString());
        startActivity(new Intent(this, ControlActivity.class));
        // Finishing removes the login screen from the back stack, so pressing back in
        // ControlActivity does not return here.
        finish();
    }

    /**
     * Login button clicked
     */
    @OnClick(R.id.buttonLogin)
    public void buttonLoginClicked() {
        // Hides the soft keyboard, using the focused view's window token, so that it does not
        // cover the progress bar or the result dialog.
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);

        // The password grant sends the typed email as username plus the password as form
        // parameters. The Basic header from Connector accompanies them.
        String url = Connector.getOauthUrl();
        progressBar.setVisibility(View.VISIBLE);
        Ion.with(this)
                .load(url)
                .setHeader("Authorization",Connector.getBasicAuth())
                .setBodyParameter("grant_type","password")
                .setBodyParameter("username",editTextMail.getText().toString())
                .setBodyParameter("password",editTextPassword.getText().toString())
                .asJsonObject()
                .withResponse()
                .setCallback((e, result) -> {
                        // The exception is only logged. Success is decided solely by a non-null
                        // response with status 200, so a network failure and a rejected password
                        // both end in the same error dialog.
                        if (e != null) e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        if (result != null && result.getHeaders().code() == HttpURLConnection.HTTP_OK) {
                            fetchAccessToken(result.getResult());
                        }
                        else {
                            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.alert_dialog_error))
                                    .setContentText(getString(R.string.login_alert_message_error))
                                    .show();
                        }
                    });

    }

    /**
     * Facebook Login Button clicked
     */
    @OnClick(R.id.buttonLoginFacebook)
    public void buttonLoginFacebookClicked() {
        // The bar is hidden again in onCancel, in onError, or after the token exchange in
        // onSuccess.
        progressBar.setVisibility(View.VISIBLE);

        // Registers the result handler on the LoginManager singleton; the result reaches it
        // through callbackManager via onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // Exchanges the Facebook access token for this app's own token. It uses
                        // the same OAuth URL, Basic header and grant_type as password login, but
                        // sends facebookToken in place of username and password.
                        String url = Connector.getOauthUrl();
                        Ion.with(LoginActivity.this)
                                .load(url)
                                .setHeader("Authorization",Connector.getBasicAuth())
                                .setBodyParameter("grant_type","password")
                                .setBodyParameter("facebookToken",loginResult.getAccessToken().getToken())
                                .asJsonObject()
                                .withResponse()
                                .setCallback((e, result) -> {
                                        if (e != null) e.printStackTrace();
                                        // callback from OAuth server
                                        progressBar.setVisibility(View.GONE);
                                        // The same rule as password login applies: only a 200
                                        // response stores the token; anything else shows the login
                                        // error dialog.
                                        if (result != null && result.getHeaders().code() == HttpURLConnection.HTTP_OK) {
                                            fetchAccessToken(result.getResult());
                                        } else {
                                            new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                                                    .setTitleText(getString(R.string.alert_dialog_error))
                                                    .setContentText(getString(R.string.login_alert_message_error))
                                                    .show();
                                        }
                                    });

                    }

                    @Override
                    public void onCancel() {
                        // A cancelled Facebook login only hides the progress bar and shows no
                        // dialog.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // A Facebook error is logged and the progress bar hidden, without telling
                        // the user.
                        exception.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                });
        // Opens Facebook login asking for public_profile and email read permissions; the outcome
        // arrives later through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("public_profile", "email"));
    }

    /**
     * Launches register activity
     */
    @OnClick(R.id.buttonRegister)
    public void buttonRegisterClicked() {
        // The login screen is not finished here, so back from registration returns to it.
        startActivity(new Intent(this, RegisterActivity.class));
    }

    /**
     * Launches an alert and asks for email
     */
    @OnClick(R.id.buttonForgotPassword)
    public void buttonForgotPasswordClicked() {

        // The dialog's only content is a single EditText for the address; its text is set black so
        // it stays readable on the dialog theme.
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog);
        final EditText edittext = new EditText(this);
        edittext.setTextColor(Color.BLACK);
        alert.setMessage("Recuperación de contraseña");
        alert.setTitle("Ingresá tu correo");
        alert.setView(edittext);

        // The text is posted as typed to the forgot-password URL, with no check here, so an empty
        // field is sent too.
        alert.setPositiveButton("Confirmar", (dialog, whichButton) -> {

            String inputEmail = edittext.getText().toString();
            String url = Connector.getForgotPasswordUrl();
            progressBar.setVisibility(View.VISIBLE);
            Ion.with(this)
                    .load(url)
                    .setHeader("Authorization",Connector.getBasicAuth())
                    .setBodyParameter("email",inputEmail)
                    .asJsonObject()
                    .withResponse()
                    .setCallback((e, result) -> {
                            if (e != null) e.printStackTrace();
                            // The bar is hidden before either dialog is shown, whatever the
                            // outcome.
                            progressBar.setVisibility(View.GONE);
                            // Only HTTP 200 counts as success. A transport or parse failure, like
                            // any other status, shows the error.
                            if (result != null && result.getHeaders().code() == HttpURLConnection.HTTP_OK) {
                                new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(getString(R.string.alert_dialog_ok))
                                        .setContentText(getString(R.string.login_alert_recover_password_success))
                                        .show();
                            }
                            else {
                                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText(getString(R.string.alert_dialog_error))
                                        .setContentText(getString(R.string.login_alert_password_recovery_error))
                                        .show();
                            }
                        });
        });
        // There is no negative button; closing the dialog in any other way sends no request.
        alert.show();
    }

    /**
     * Facebook login
     *
     * @param requestCode -
     * @param resultCode  -
     * @param data        -
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding to callbackManager is what delivers the Facebook login result to the
        // registered FacebookCallback. Without it none of its three methods runs and the progress
        // bar stays visible.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
