/*
 * Lets the user set or remove the geofence of one Device passed in by ControlActivity, and reports
 * the outcome through the activity result. On create it asks for location permission. Once
 * permission is granted, initLocation fills the form from the existing geofence, or else defaults
 * the temperature from the device type and fills the address by reverse geocoding a single
 * location fix. Save geocodes the typed address to coordinates, posts them with the address and
 * temperature, and returns the server's Geofence with RESULT_GEOFENCE_CREATED. Deactivate deletes
 * the geofence on the server and locally and returns RESULT_GEOFENCE_DELETED, while back returns
 * RESULT_CANCELED.
 */
package com.bravavel.energysafe.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.bravavel.energysafe.R;
import com.bravavel.energysafe.model.Device;
import com.bravavel.energysafe.model.DeviceType;
import com.bravavel.energysafe.model.Geofence;
import com.bravavel.energysafe.net.Connector;
import com.bravavel.energysafe.utils.GeofencingUtils;

import io.nlopez.smartlocation.OnGeocodingListener;
import io.nlopez.smartlocation.OnReverseGeocodingListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.geocoding.utils.LocationAddress;

import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class GeofencingActivity extends AppCompatActivity {

    @BindView(R.id.buttonBack)
    ImageButton buttonBack;

    @BindView(R.id.textHeaderLbl)
    TextView textHeaderLbl;

    @BindView(R.id.editTextAddress)
    EditText editTextAddress;

    @BindView(R.id.editTextTemperature)
    EditText editTextTemperature;

    @BindView(R.id.textFooterLbl)
    TextView textFooterLbl;

    @BindView(R.id.buttonSave)
    Button buttonSave;

    @BindView(R.id.buttonDeactivate)
    Button buttonDeactivate;

    /**
     * Read once from the "device" extra in onCreate, and dereferenced by every handler below.
     */
    private Device device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofencing);

        ButterKnife.bind(this);

        device = (Device) getIntent().getSerializableExtra("device");

        // If the permissions are already held, initLocation runs immediately here. Otherwise it
        // runs from onRequestPermissionsResult only after the user grants them, and never if they
        // are denied, which leaves both fields empty.
        GeofencingActivityPermissionsDispatcher.initLocationWithPermissionCheck(this);

        // Deactivate is hidden when there is nothing to delete, and buttonDeactivateClicked also
        // checks for a null geofence itself.
        if(device.getGeofence() == null) {
            buttonDeactivate.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        // A fix that has not come in by now is no longer wanted.
        SmartLocation.with(this).location().stop();
        super.onDestroy();
    }

    @OnClick(R.id.buttonBack)
    public void buttonBackClicked(final View v) {
        onBackPressed();
    }

    /**
     * Both location permissions must be held before this runs, since the no-geofence branch asks
     * for a location fix.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void initLocation() {


        Geofence geofence = device.getGeofence();
        if(geofence != null) {
            // Geofence already created
            editTextAddress.setText(geofence.getAddress());
            editTextTemperature.setText(String.valueOf(geofence.getTemperature()));

        } else {

            DeviceType deviceType = device.getDeviceType();
            if(deviceType != null) {
                // A new geofence starts with the device type's default temperature. With no device
                // type, the field stays empty.
                editTextTemperature.setText(String.valueOf(deviceType.getTempGeofencing()));
            }

            // Takes a single fix. Updates are stopped inside the first callback, or in onDestroy.
            SmartLocation.with(this)
                    .location()
                    .oneFix()
                    .start(location -> {

                        // Stopping here as well as in onDestroy releases the provider as soon as
                        // the one fix arrives.
                        SmartLocation.with(GeofencingActivity.this).location().stop();

                        SmartLocation.with(GeofencingActivity.this).geocoding().reverse(location, new OnReverseGeocodingListener() {
                            @Override
                            public void onAddressResolved(Location location, List<android.location.Address> list) {

                                SmartLocation.with(GeofencingActivity.this).geocoding().stop();

                                // With no address found, the field stays empty for the user to
                                // type. Only the first line of the first match is used.
                                if (list.size() > 0) {

                                    android.location.Address firstAddress = list.get(0);

                                    editTextAddress.setText(firstAddress.getAddressLine(0));
                                }

                            }
                        });
                    });

        }
    }


    /**
     * Runs in two asynchronous steps: forward geocoding of the typed text, then the HTTP post. The
     * geofence is saved with the coordinates of the first match, while the address sent is the
     * user's text, not the geocoder's.
     */
    @OnClick(R.id.buttonSave)
    public void buttonSaveClicked() {

        SmartLocation.with(this)
                .geocoding()
                .direct(editTextAddress.getText().toString(), new OnGeocodingListener() {
                    @Override
                    public void onLocationResolved(String s, List<LocationAddress> list) {

                        // An address the geocoder cannot resolve never reaches the server, and the
                        // user sees the no-address error instead.
                        if(list.size() > 0) {

                            Location location = list.get(0).getLocation();

                            SmartLocation.with(GeofencingActivity.this).geocoding().stop();

                            Ion.with(GeofencingActivity.this)
                                    .load(Connector.getGeofenceUrl())
                                    .setHeader("Authorization", Connector.getBearerAuth())
                                    .setBodyParameter("deviceId", device.getId())
                                    .setBodyParameter("latitude", location.getLatitude() + "")
                                    .setBodyParameter("longitude", location.getLongitude() + "")
                                    .setBodyParameter("address", editTextAddress.getText().toString())
                                    .setBodyParameter("temperature", editTextTemperature.getText().toString())
                                    .asJsonObject()
                                    .withResponse()
                                    .setCallback((e, result) -> {

                                        if(e != null) {
                                            e.printStackTrace();
                                        }

                                        // Success needs both a response and a status below 300. A
                                        // transport error or any 3xx, 4xx or 5xx status shows the
                                        // generic error dialog and keeps the screen open.
                                        if(result != null && result.getHeaders().code() < 300) {

                                            Gson gson = new Gson();
                                            // The response body is parsed as the new Geofence so
                                            // ControlActivity can attach it to the device without
                                            // refetching.
                                            Geofence geofence = gson.fromJson(result.getResult(), Geofence.class);

                                            SweetAlertDialog successDialog = new SweetAlertDialog(GeofencingActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                                    .setTitleText(getString(R.string.geofencing_alert_save_title_success))
                                                    .setContentText(getString(R.string.geofencing_alert_save_message_success));
                                            // The result is set and the screen closed only when
                                            // the dialog is dismissed, so the user sees the
                                            // confirmation before returning.
                                            successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface) {

                                                    Intent intent = new Intent();
                                                    // Passed under "geofence", the key onActivityResult
                                                    // reads with getSerializableExtra.
                                                    intent.putExtra("geofence", geofence);

                                                    setResult(ControlActivity.RESULT_GEOFENCE_CREATED, intent);
                                                    finish();

                                                }
                                            });
                                            successDialog.show();

                                        } else {

                                            new SweetAlertDialog(GeofencingActivity.this, SweetAlertDialog.ERROR_TYPE)
                                                    .setTitleText(getString(R.string.geofencing_alert_title_error))
                                                    .setContentText(getString(R.string.geofencing_alert_message_error))
                                                    .show();

                                        }

                                    });


                        } else {
                            new SweetAlertDialog(GeofencingActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.geofencing_alert_title_error))
                                    .setContentText(getString(R.string.geofencing_alert_message_error_no_address))
                                    .show();
                        }

                    }
                });

    }


    @OnClick(R.id.buttonDeactivate)
    public void buttonDeactivateClicked() {

        // Guards against a device without a geofence, which would have no id to delete.
        if(device.getGeofence() == null) {
            return;
        }


        Ion.with(this)
                .load("DELETE", Connector.getGeofenceUrl() + "?id=" + device.getGeofence().getId()   )
                .setHeader("Authorization", Connector.getBearerAuth())
                .asJsonObject()
                .withResponse()
                .setCallback((e, result) -> {

                    if(e != null) {
                        e.printStackTrace();
                    }

                    if(result != null && result.getHeaders().code() < 300) {

                        // The local geofence is removed by its id as a string, so id 42 becomes
                        // "42", and only after the server confirms the delete.
                        new GeofencingUtils(this).removeGeofence(device.getGeofence().getId() + "");

                        SweetAlertDialog successDialog = new SweetAlertDialog(GeofencingActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(getString(R.string.geofencing_alert_delete_title_success))
                                .setContentText(getString(R.string.geofencing_alert_delete_message_success));
                        successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {

                                // No data intent is needed, because ControlActivity only needs the
                                // code to clear the device's geofence.
                                setResult(ControlActivity.RESULT_GEOFENCE_DELETED);
                                finish();

                            }
                        });
                        successDialog.show();

                    } else {


                        new SweetAlertDialog(GeofencingActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.geofencing_alert_title_error))
                                .setContentText(getString(R.string.geofencing_alert_message_error))
                                .show();

                    }

                });

    }


    /**
     * Marks the result as cancelled so ControlActivity leaves the geofence unchanged. buttonBack
     * goes through here too.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission answer so the dispatcher can run initLocation when the grant
        // comes in.
        GeofencingActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
