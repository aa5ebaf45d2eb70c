/*
 * Builds a registration request when the register button is clicked: the full name, the e-mail as
 * username and the password go as form fields to Connector's register URL. The request carries the
 * app's own Basic credentials, because no user token exists yet. The progress bar shows until
 * Ion's callback arrives on the main thread. A status below 300 shows a success dialog, and
 * closing it ends the activity. Anything else shows an error dialog and leaves the form as typed
 * for another try.
 */
package com.bravavel.energysafe.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.ion.Ion;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.bravavel.energysafe.R;
import com.bravavel.energysafe.net.Connector;

/**
 * Registers an account on the server: full name, e-mail as username, and password. After the
 * success dialog it returns to login.
 */
public class RegisterActivity extends AppCompatActivity {
    @BindView(R.id.editTextFullName) EditText editTextFullName;
    @BindView(R.id.editTextMail) EditText editTextMail;
    @BindView(R.id.editTextPassword) EditText editTextPassword;
    @BindView(R.id.buttonRegister) Button buttonRegister;
    @BindView(R.id.progressBar) ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Binding has to follow setContentView, because it looks the annotated views up in the
        // layout just inflated.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.buttonRegister)
    public void buttonRegisterClicked() {
        progressBar.setVisibility(View.VISIBLE);
        Ion.with(this)
                .load(Connector.getRegisterUrl())
                .setHeader("Authorization", Connector.getBasicAuth())
                .setBodyParameter("fullName", editTextFullName.getText().toString())
                .setBodyParameter("username", editTextMail.getText().toString())
                .setBodyParameter("password", editTextPassword.getText().toString())
                .asJsonObject()
                .withResponse()
                .setCallback((e, result) -> {
                    if (e != null) e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    // A null result or a status of 300 or more counts as failure: for example 200
                    // or 201 reach the success dialog, while 400 or 409 reach the error dialog.
                    if (result != null && result.getHeaders().code() < 300) {
                        SweetAlertDialog success = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(getString(R.string.alert_dialog_ok))
                                .setContentText(getString(R.string.register_alert_success));
                        // Finishing on dismiss rather than at once lets the user read the message
                        // before the screen closes.
                        success.setOnDismissListener(dialog -> finish());
                        success.show();
                    } else {
                        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.alert_dialog_error))
                                .setContentText(getString(R.string.register_alert_error))
                                .show();
                    }
                });
    }
}
