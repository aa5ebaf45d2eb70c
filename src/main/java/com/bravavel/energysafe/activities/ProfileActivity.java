/*
 * Shows the signed-in user's profile and gives access to support options. onCreate binds the
 * views, and loadData fetches the current user with the Bearer Authorization header. It maps the
 * JSON to User with Gson and fills in the avatar, name and email. The other buttons open choice
 * dialogs (phone, email or a web page; or one of four PDF manuals), open a web page, or log out by
 * clearing the stored token and restarting LoginActivity in a new task. Phone calls go through
 * ProfileActivityPermissionsDispatcher so that CALL_PHONE is held first, which is why
 * onRequestPermissionsResult forwards to it.
 */
package com.bravavel.energysafe.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.bravavel.energysafe.R;
import com.bravavel.energysafe.model.User;
import com.bravavel.energysafe.net.Connector;
import com.bravavel.energysafe.utils.StorageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * Contains profile view
 */
@RuntimePermissions
public class ProfileActivity extends AppCompatActivity {
    /**
     * These fields are set by ButterKnife.bind in onCreate.
     */
    @BindView(R.id.buttonBack) ImageButton buttonBack;
    @BindView(R.id.buttonContact) Button buttonContact;
    @BindView(R.id.buttonDistribution) Button buttonDistribution;
    @BindView(R.id.buttonManual) Button buttonManual;
    @BindView(R.id.buttonLogout) Button buttonLogout;
    @BindView(R.id.imageAvatar) CircleImageView imageAvatar;
    @BindView(R.id.textName) TextView textName;
    @BindView(R.id.textEmail) TextView textEmail;

    /**
     * Binds views
     *
     * @param savedInstanceState -
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);
        // Runs after binding, because its callback writes into the bound views.
        loadData();
    }

    /**
     * Gets and sets user data
     */
    private void loadData() {
        String loadUrl = Connector.getUserMine();
        // No progress indicator is shown; if the request fails, the views keep what the layout
        // gives them.
        Ion.with(this)
                .load(loadUrl)
                .setHeader("Authorization",Connector.getBearerAuth())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) e.printStackTrace();
                        // A null result, as on a failed request, leaves the screen unfilled; the
                        // exception is only logged.
                        if (result != null) {
                            // Gson matches JSON keys to User fields by name; a key that is absent
                            // leaves that field at its default.
                            User user = new Gson().fromJson(result, User.class);
                            setViews(user);
                        }
                    }
                });
    }

    /**
     * Sets views
     *
     * @param user -
     */
    private void setViews(User user) {
        // The placeholder drawable is shown while Glide loads the profile image into the round
        // avatar view.
        RequestOptions myOptions = new RequestOptions()
                .placeholder(R.drawable.perfil_fotoperfil);
        Glide.with(this)
                .load(user.getImageProfile())
                .apply(myOptions)
                .into(imageAvatar);
        textName.setText(user.getFullName());
        // The username is what appears in the email text view.
        textEmail.setText(user.getUsername());
    }

    /**
     * Calls onBackPressed
     *
     * @param view -
     */
    @OnClick(R.id.buttonBack)
    public void buttonBackClicked(View view) {
        // Acts the same as the system back key.
        onBackPressed();
    }

    /**
     * Contact button clicked
     *
     * @param view -
     */
    @OnClick(R.id.buttonContact)
    public void buttonContactClicked(View view) {
        // The index which follows the order of the items: 0 places a call, 1 opens an email, 2
        // opens the after-sales page.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Elegí un servicio");
        builder.setItems(new CharSequence[]
                        {"Telefono", "Correo", "Post Venta"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case 0:
                                // Goes through the dispatcher rather than calling call() directly,
                                // so CALL_PHONE is checked or requested first.
                                ProfileActivityPermissionsDispatcher.callWithPermissionCheck(ProfileActivity.this);
                                break;

                            case 1:
                                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                // The message/rfc822 type asks for an app that handles email, with
                                // the recipient prefilled through EXTRA_EMAIL.
                                emailIntent.setType("message/rfc822");
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                                        "ventas@vendor.example"
                                });
                                startActivity(emailIntent);
                                break;

                            case 2:
                                openBrowser("http://www.vendor.example/servicio-postventa/");
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Call to phone
     */
    @NeedsPermission(android.Manifest.permission.CALL_PHONE)
    @SuppressLint("MissingPermission")
    public void call(){
        // ACTION_CALL dials at once rather than opening the dialer, which is why CALL_PHONE must
        // be granted. Callers reach this only through the dispatcher's check.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel: +5411 5550 0100"));
        startActivity(callIntent);
    }

    /**
     * Distribution button clicked
     *
     * @param view -
     */
    @OnClick(R.id.buttonDistribution)
    public void buttonDistributionClicked(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.vendor.example/argentina/"));
        startActivity(i);
    }

    /**
     * Manual button clicked
     *
     * @param view -
     */
    @OnClick(R.id.buttonManual)
    public void buttonManualClicked(View view) {


        // Items 0 to 3 map, in order, to the four product manuals; each one opens a PDF link in
        // the browser.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Elegí un servicio");
        builder.setItems(new CharSequence[]
                        {
                                "SMART",
                                "Termotanque",
                                "Toalleros",
                                "Anafes"
                        },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case 0:
                                openBrowser("https://www.vendor.example/wp-content/uploads/2016/05/Insert-SMART-para-web.pdf");
                                break;

                            case 1:
                                openBrowser("http://www.vendor.example/wp-content/uploads/2016/09/manual-termotanque.pdf");
                                break;

                            case 2:
                                openBrowser("http://www.vendor.example/wp-content/uploads/2014/11/ManualDeInstalacionToalleros.pdf");
                                break;

                            case 3:
                                openBrowser("http://www.vendor.example/wp-content/uploads/2014/10/ManualDeInstalacionAnafes.pdf");
                                break;
                        }
                    }
                });
        builder.create().show();

    }

    /**
     * Deletes access token and relaunches login activity
     *
     * @param view -
     */
    @OnClick(R.id.buttonLogout)
    public void buttonLogoutClicked(View view) {
        // Clears the stored access token. NEW_TASK together with CLEAR_TASK then removes every
        // activity in the task, so back cannot return to signed-in screens.
        new StorageUtils().setAccessToken(null);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Launch browser with url
     *
     * @param url -
     */
    private void openBrowser(String url) {
        // Shared by the dialogs' items; hands the URL to whichever app handles ACTION_VIEW.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Forwards the permission result to the dispatcher
     *
     * @param requestCode -
     * @param permissions -
     * @param grantResults -
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher acts only on its own request code and ignores the rest.
        ProfileActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
