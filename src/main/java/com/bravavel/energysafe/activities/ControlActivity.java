/*
 * Shows the user's devices as pages in a ViewPager with a dot indicator, keeps the list fresh, and
 * sends each device to its geofence screen. loadData fetches the device list over HTTP with a
 * bearer header, stores it through StorageUtils and fills the pager through initViewPager. Each
 * call also starts a separate rooms fetch. It runs once with error alerts in onCreate, then
 * silently about every 15 seconds from a timer that onResume starts and onPause cancels. Results
 * from the geofence and add-device screens come back through onActivityResult, which either
 * patches the current page or reloads the list.
 */
package com.bravavel.energysafe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.bravavel.energysafe.R;
import com.bravavel.energysafe.adapters.ControlPagerAdapter;
import com.bravavel.energysafe.model.Device;
import com.bravavel.energysafe.model.Geofence;
import com.bravavel.energysafe.model.Room;
import com.bravavel.energysafe.net.Connector;
import com.bravavel.energysafe.utils.GeofencingUtils;
import com.bravavel.energysafe.utils.StorageUtils;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class ControlActivity extends AppCompatActivity {

    /**
     * Request code for the geofence screen opened by openDevice. The two result codes below are
     * the ones GeofencingActivity sets and onActivityResult handles.
     */
    public static final int REQUEST_CODE_GEOFENCE = 19;
    public static final int RESULT_GEOFENCE_DELETED = 20;
    public static final int RESULT_GEOFENCE_CREATED = 21;

    /**
     * onActivityResult reloads the device list, with alerts, only when this request returns
     * RESULT_ADD_DEVICE_SUCCESS.
     */
    public static final int REQUEST_CODE_ADD_DEVICE = 18;
    public static final int RESULT_ADD_DEVICE_SUCCESS = 30;

    @BindView(R.id.buttonAdd)
    ImageButton buttonAdd;

    @BindView(R.id.buttonProfile)
    ImageButton buttonProfile;

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.viewPagerIndicator)
    CircleIndicator viewPagerIndicator;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.textNoDevices)
    TextView textNoDevices;

    /**
     * Null until the first successful device load. initViewPager creates it once, and later loads
     * only swap its data.
     */
    private ControlPagerAdapter adapter;
    /**
     * Non-null only between onResume and onPause, so refreshing stops while the screen is not in
     * front.
     */
    private CountDownTimer timer;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);

        ButterKnife.bind(this);

        // Geofencing starts before the first device fetch and does not wait for it, since loadData
        // is asynchronous.
        updateGeofences();

        loadData(true);

    }



    private void updateGeofences() {

        GeofencingUtils geofencingUtils = new GeofencingUtils(this);
        geofencingUtils.start();

    }

    /**
     * The first call builds the adapter and attaches the indicator. Later calls replace the data
     * in place and restore the page index read beforehand, so a background refresh does not move
     * the user off the device they were viewing.
     */
    private void initViewPager(List<Device> devices) {


        if(adapter == null) {
            adapter = new ControlPagerAdapter(getSupportFragmentManager(), devices);
            viewPager.setAdapter(adapter);
            viewPagerIndicator.setViewPager(viewPager);
        } else {

            int pos = this.viewPager.getCurrentItem();
            adapter.replaceData(devices);
            this.viewPager.setCurrentItem(pos);
        }
    }

    /**
     * The rooms request and the devices request run independently, and neither callback waits for
     * the other. A null result from a network or parse failure leaves the pager untouched. An
     * empty list still replaces the pager data and shows the no-devices text.
     */
    private void loadData(final boolean onFailureShowAlert) {

        loadRooms();

        String devicesUrl = Connector.getDevices();

        progressBar.setVisibility(View.VISIBLE);

        Ion.with(this)
                .load(devicesUrl)
                .setHeader("Authorization", Connector.getBearerAuth())
                .asJsonArray()
                .setCallback((e, result) -> {

                    if(e != null) e.printStackTrace();

                    progressBar.setVisibility(View.GONE);
                    if(result != null) {

                        // Device dates are read with this pattern: a literal T between date and
                        // time, millisecond precision, and a numeric zone offset such as +0000.
                        Gson gson = new GsonBuilder()
                                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                                .create();

                        List<Device> devices = gson.fromJson(result, new TypeToken<List<Device>>(){}.getType());

                        if(devices.size() == 0) {
                            textNoDevices.setVisibility(View.VISIBLE);
                        } else {
                            textNoDevices.setVisibility(View.GONE);
                        }

                        // The list is stored before the pager is updated, so storage holds the
                        // latest fetch even when that list is empty.
                        new StorageUtils().setDevices(devices);
                        initViewPager(devices);
                    } else {

                        // Periodic refreshes fail silently; only explicit loads show the alert
                        if(onFailureShowAlert) {

                            SweetAlertDialog errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.alert_dialog_error))
                                    .setContentText(getString(R.string.alert_dialog_connection_error));
                            errorDialog.setConfirmText("Reintentar");
                            errorDialog.setConfirmClickListener((x) -> {
                                // The retry closes this alert and passes the same flag, which is
                                // always true here, so a second failure shows a new alert.
                                x.dismissWithAnimation();
                                loadData(onFailureShowAlert);
                            });

                            errorDialog.setCancelText("Cerrar");
                            errorDialog.setCancelClickListener(SweetAlertDialog::dismissWithAnimation);
                            errorDialog.show();


                        }
                    }

                });

    }

    @Override
    public void onResume() {
        super.onResume();

        initTimer();

    }

    @Override
    public void onPause() {
        super.onPause();

        if(timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    /**
     * Integer.MAX_VALUE milliseconds is roughly 24.8 days, so in practice the countdown never
     * finishes while the screen is shown. Only the 15000 ms ticks matter, and each one reloads
     * without alerts.
     */
    private void initTimer() {

        timer = new CountDownTimer(Integer.MAX_VALUE, 15000) {
            @Override
            public void onTick(long millisUntilFinished) {

                loadData(false);

            }

            @Override
            public void onFinish() {


            }
        };

        timer.start();

    }


    /**
     * Rooms are only written to StorageUtils and never shown here. A failed request just prints
     * the stack trace.
     */
    private void loadRooms() {

        String url = Connector.getRoomsUrl();
        Ion.with(this)
                .load(url)
                .setHeader("Authorization", Connector.getBearerAuth())
                .asJsonArray()
                .setCallback((e, result) -> {

                    if(e != null) e.printStackTrace();

                    if(result != null) {

                        Gson gson = new Gson();
                        List<Room> rooms = gson.fromJson(result, new TypeToken<List<Room>>(){}.getType());
                        new StorageUtils().setRooms(rooms);


                    }

                });

    }


    @OnClick(R.id.buttonAdd)
    public void buttonAddClicked(final View v) {

        Intent intent = new Intent(this, TutorialActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ADD_DEVICE);
    }

    @OnClick(R.id.buttonProfile)
    public void buttonProfileClicked(final View v) {

        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);

    }

    /**
     * The Device is passed as a serializable extra under the key "device", which
     * GeofencingActivity reads back in onCreate.
     */
    public void openDevice(Device device) {

        Intent intent = new Intent(this, GeofencingActivity.class);
        intent.putExtra("device", device);

        startActivityForResult(intent, REQUEST_CODE_GEOFENCE);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The device to patch is read from the pager's current page rather than passed back in the
        // result.
        if(requestCode == REQUEST_CODE_GEOFENCE) {

            // Replace Geofence

            int pos = this.viewPager.getCurrentItem();
            Device device = adapter.getDevice(pos);

            // Any other result, such as RESULT_CANCELED from the back button, leaves the geofence
            // unchanged, yet geofencing is still restarted and the page is still redrawn below.
            switch (resultCode) {

                case RESULT_GEOFENCE_DELETED:
                    device.setGeofence(null);
                    break;

                case RESULT_GEOFENCE_CREATED:
                    device.setGeofence((Geofence) data.getSerializableExtra("geofence"));
                    break;

            }

            // Geofencing is restarted, and the page at pos is replaced with the patched device so
            // its view shows the new geofence state.
            updateGeofences();
            adapter.replaceData(pos, device);

        }

        if(requestCode == REQUEST_CODE_ADD_DEVICE) {
            if(resultCode == RESULT_ADD_DEVICE_SUCCESS) {

                loadData(true);

            }
        }


    }

    /**
     * Asks for confirmation first. Only the confirm button dismisses the warning and sends the
     * delete request.
     */
    public void deleteDevice(Device device) {

        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.control_alert_delete_title))
                .setContentText(getString(R.string.control_alert_delete_message))
                .setConfirmText("Si")
                .setCancelText("No")
                .setConfirmClickListener(sDialog -> {
                    sDialog.dismissWithAnimation();
                    deleteDeviceWS(device);
                }).show();
    }

    private void deleteDeviceWS(Device device) {

        // The id goes in the query string: id 7 gives the devices URL followed by ?id=7.
        String deleteDevicesUrl = Connector.getDevices() + "?id=" + device.getId();

        Ion.with(this)
                .load("DELETE", deleteDevicesUrl)
                .setHeader("Authorization", Connector.getBearerAuth())
                .asJsonObject()
                .withResponse()
                .setCallback((e, result) -> {

                    if(e != null) e.printStackTrace();

                    if(result != null) {
                        // Any status below 300 counts as success, so 200 or 204 shows the success
                        // dialog while 404 or 500 shows nothing.
                        if(result.getHeaders().code() < 300) {

                            new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(getString(R.string.control_alert_delete_success_title))
                                    .setContentText(getString(R.string.control_alert_delete_success_message))
                                    .setConfirmClickListener(sDialog ->  {
                                        sDialog.dismissWithAnimation();
                                        // The list reloads, with alerts, only after the user
                                        // confirms the success dialog.
                                        loadData(true);
                                    }).show();

                        }
                    }

                });
    }
}
