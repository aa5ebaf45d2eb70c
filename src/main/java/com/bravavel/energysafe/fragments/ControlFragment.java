/*
 * Shows the remote-control screen for one device and edits that device's action. The Device
 * arrives serialized in the fragment arguments and is wrapped in a DeviceControl when the view is
 * created. setViews redraws every widget from the device and from currentState, the mode that
 * picks both the header contents and what the up and down buttons change. Each click handler
 * either changes the action through DeviceControl or switches currentState, then calls setViews.
 * Renaming posts the new name with Ion and changes the local device only after an HTTP 200. The
 * host must be a ControlActivity, which handles delete and location.
 */
package com.bravavel.energysafe.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.koushikdutta.ion.Ion;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.bravavel.energysafe.R;
import com.bravavel.energysafe.activities.ControlActivity;
import com.bravavel.energysafe.model.Device;
import com.bravavel.energysafe.model.DeviceAction;
import com.bravavel.energysafe.model.DeviceType;
import com.bravavel.energysafe.model.Room;
import com.bravavel.energysafe.net.Connector;
import com.bravavel.energysafe.utils.DeviceControl;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ControlFragment extends Fragment {

    @BindView(R.id.textRoom)
    TextView textRoom;
    @BindView(R.id.textHeaderLbl)
    TextView textHeaderLbl;
    @BindView(R.id.textHeaderValue)
    TextView textHeaderValue;
    @BindView(R.id.buttonOnOff)
    ImageButton buttonOnOff;
    @BindView(R.id.buttonDelete)
    ImageButton buttonDelete;
    @BindView(R.id.buttonUp)
    ImageButton buttonUp;
    @BindView(R.id.buttonTemperature)
    ImageButton buttonTemperature;
    @BindView(R.id.buttonTimer)
    ImageButton buttonTimer;
    @BindView(R.id.buttonLocation)
    Button buttonLocation;
    @BindView(R.id.buttonDown)
    ImageButton buttonDown;
    @BindView(R.id.buttonPower)
    ImageButton buttonPower;
    Unbinder unbinder;
    @BindView(R.id.tableLayout)
    TableLayout tableLayout;
    @BindView(R.id.textName)
    TextView textName;
    @BindView(R.id.textLastReport)
    TextView textLastReport;
    private Device device;
    /**
     * Created in onCreateView, so every handler that uses it depends on the view having been
     * created; after each change setViews reads the device again to show the result.
     */
    private DeviceControl heaterControl;

    private ControlActivity activity;

    /**
     * Display modes held in currentState. STATE_TEMPERATURE_DEVICE only shows the measured value:
     * the up and down switches have no case for it and fall through to default, doing nothing.
     */
    private final int STATE_TEMPERATURE_DEVICE = 0;
    private final int STATE_TEMPERATURE_DESIRED = 1;
    private final int STATE_TIMER_ON = 2;
    private final int STATE_TIMER_OFF = 3;
    private final int STATE_POWER = 4;

    /**
     * Starts on the desired temperature; the value lasts only as long as this fragment instance.
     */
    private int currentState = STATE_TEMPERATURE_DESIRED;

    /**
     * The device travels under the key "device", which onCreate reads back, so the two keys must
     * match.
     */
    public static ControlFragment newInstance(Device device) {
        ControlFragment fragment = new ControlFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        fragment.setArguments(args);
        return fragment;
    }


    public ControlFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a ControlActivity; the delete and
        // location handlers rely on this reference.
        this.activity = (ControlActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the device stays null, and onCreateView, setViews and the handlers
            // all use it, so create the fragment through newInstance.
            this.device = (Device) getArguments().getSerializable("device");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_control, container, false);
        // Binding must come before setViews because it fills every view field that setViews
        // writes; the returned Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        if (!isAdded()) return rootView;

        heaterControl = new DeviceControl(device);

        setViews();

        return rootView;
    }

    /**
     * Redraws the whole screen from device and currentState, and is public so the host can call it
     * after changing the device. With a null action the header and the power and on/off icons keep
     * their previous content, but the geofence button, the last report and the name are still
     * updated.
     */
    public void setViews() {
        // Room & Name
        Room room = device.getRoom();
        if (room != null) {
            textRoom.setText(room.getName());
        }


        DeviceAction action = device.getAction();

        if (action != null) {

            // Update Button Power State

            if (action.getPow() == DeviceControl.POWER_HIGH) {
                buttonPower.setImageResource(R.drawable.control_potenciaalto);
            } else {
                buttonPower.setImageResource(R.drawable.control_potenciabajo);
            }

            if (action.getState() == DeviceControl.STATE_ON) {
                buttonOnOff.setImageResource(R.drawable.control_poweron);
            } else {
                buttonOnOff.setImageResource(R.drawable.control_poweroff);
            }

            // Update Fields

            switch (currentState) {
                case STATE_TEMPERATURE_DEVICE:
                    DeviceType deviceType = device.getDeviceType();
                    if (deviceType != null) {
                        textHeaderLbl.setText(deviceType.getTextLabelMeasure());
                    }
                    // Shows the measured temperature from the device itself, not from the action.
                    textHeaderValue.setText(device.getTempA() + "º");
                    break;
                case STATE_TEMPERATURE_DESIRED:
                    textHeaderLbl.setText(getString(R.string.control_temperature_state_temperature_desired));
                    textHeaderValue.setText(action.getTempO() + "º");
                    break;
                case STATE_TIMER_ON:
                    textHeaderLbl.setText(getString(R.string.control_temperature_state_timer_on));
                    setTimerValue(action.getTon());
                    break;
                case STATE_TIMER_OFF:
                    textHeaderLbl.setText(getString(R.string.control_temperature_state_timer_off));
                    setTimerValue(action.getToff());
                    break;
                case STATE_POWER:
                    textHeaderLbl.setText(getString(R.string.control_temperature_state_power));
                    // Power is shown as one of two fixed Spanish words rather than as a string
                    // resource.
                    textHeaderValue.setText(action.getPow() == DeviceControl.POWER_HIGH ? "Alta" : "Baja");
                    break;
                default:
                    break;
            }
        }

        // Geofencing button state

        if (device.getGeofence() != null) {
            buttonLocation.setText(R.string.control_geofencing_button_enabled);
            buttonLocation.setBackground(activity.getResources().getDrawable(R.drawable.control_remote_button_geofencing_enabled));
        } else {
            buttonLocation.setText(R.string.control_geofencing_button_disabled);
            buttonLocation.setBackground(activity.getResources().getDrawable(R.drawable.control_remote_button_geofencing_disabled));
        }

        Date lastReport = device.getLastReport();
        if (lastReport != null) {
            // Whole minutes since the last report, with integer division truncating. Example: a
            // report 90 minutes old gives 5,400,000 ms, then 5,400 s, then 90, which is not under
            // 60, so the text turns red; at 59 min 59 s the result is 59 and the text is green.
            long deltaMinutes = ((new Date().getTime() - lastReport.getTime()) / 1000) / 60;
            textLastReport.setTextColor(deltaMinutes < 60 ?
                    Color.parseColor("#51af71") : Color.parseColor("#bd0052"));
            // Formatted in the phone's default time zone, unlike the timer values, which stay in
            // UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            textLastReport.setText(sdf.format(lastReport));
        }

        textName.setText(device.getName());

        // Raises the table and then the delete button over overlapping views, so the delete button
        // ends on top.
        tableLayout.bringToFront();
        buttonDelete.bringToFront();
    }

    /**
     * Converts a four-digit device time into display form, for example "0730" parses as 07:30 and
     * shows "07:30". Parsing and formatting both use UTC, so no time-zone shift is applied. If
     * parsing fails, the header value keeps its previous text.
     */
    private void setTimerValue(String time) {

        SimpleDateFormat deviceDateFormat = new SimpleDateFormat("HHmm", Locale.getDefault());
        deviceDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date date = deviceDateFormat.parse(time);

            SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            displayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            textHeaderValue.setText(displayFormat.format(date));

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    public Device getDevice() {
        return device;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; the binding throws if unbind runs twice.
        unbinder.unbind();
    }

    // OnClick Methods

    @OnClick(R.id.textName)
    public void textNameClicked(View view) {
        // Opens a dialog asking for a new name; nothing happens on cancel.
        if (!isAdded()) return;

        //SHOW edit alert
        final FragmentActivity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_DayNight_Dialog);
        final EditText edittext = new EditText(activity);
        edittext.setTextColor(Color.BLACK);
        builder.setMessage(R.string.control_alert_edit_message);
        builder.setTitle(getString(R.string.control_alert_edit_title));
        builder.setView(edittext);
        // The lambda captures the activity and the EditText, so the request uses that activity
        // even if the fragment is detached later.
        builder.setPositiveButton("Confirmar", (dialog, which) -> {
            String editTextInput = edittext.getText().toString();
            String url = Connector.getDeviceEdit();
            Ion.with(activity)
                    .load(url)
                    .setHeader("Authorization", Connector.getBearerAuth())
                    .setBodyParameter("name", editTextInput)
                    .setBodyParameter("id", device.getId())
                    .asJsonObject()
                    .withResponse()
                    .setCallback((e, result) -> {
                        if (e != null) {
                            e.printStackTrace();
                        }

                        // The response arrives asynchronously. By then the fragment may no longer
                        // be attached, and getActivity and getString below need it attached, so
                        // the result is dropped.
                        if (!isAdded()) return;

                        // result is null when no response arrived, which counts as a failure.
                        int serverCode = result != null ? result.getHeaders().code() : 0;
                        if (serverCode == HttpURLConnection.HTTP_OK) {
                            new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(getString(R.string.alert_dialog_ok))
                                    .setContentText(getString(R.string.control_alert_edit_result_ok))
                                    .show();
                            // The local name changes only after the server confirms, so the screen
                            // never shows a name that the server rejected.
                            device.setName(editTextInput);
                            setViews();
                        } else {
                            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.alert_dialog_error))
                                    .setContentText(getString(R.string.control_alert_edit_result_error))
                                    .show();

                        }
                    });
        });
        builder.show();
    }

    @OnClick(R.id.buttonOnOff)
    public void buttonOnOffClicked(View view) {
        DeviceAction action = device.getAction();
        // Without an action there is nothing to change, as in setViews.
        if (action == null) {
            return;
        }
        // Any state other than STATE_ON counts as off, so the button turns the device on.
        if (action.getState() != DeviceControl.STATE_ON) {
            // The change is made only through DeviceControl; setViews below then reads the
            // device's action to refresh the icon.
            heaterControl.turnOn();
        } else {
            heaterControl.turnOff();
        }


        setViews();
    }

    @OnClick(R.id.buttonDelete)
    public void buttonDeleteClicked(View view) {
        // Removal is left to the activity; this fragment keeps no state about it.
        activity.deleteDevice(device);
    }

    /**
     * Raises the value chosen by currentState: desired temperature, on timer, off timer, or power
     * set to high.
     */
    @OnClick(R.id.buttonUp)
    public void buttonUpClicked(View view) {
        if (device.getAction() == null) {
            return;
        }
        switch (currentState) {
            case STATE_TEMPERATURE_DESIRED:
                heaterControl.tempUp();
                break;
            case STATE_TIMER_ON:
                heaterControl.timerOnUp();
                break;
            case STATE_TIMER_OFF:
                heaterControl.timerOffUp();
                break;
            case STATE_POWER:
                heaterControl.setPowerHigh();
                break;
            default:
                break;
        }

        setViews();
    }

    @OnClick(R.id.buttonLocation)
    public void buttonLocationClicked(View view) {
        // The activity opens the device screen; the geofence label shown here is refreshed only by
        // a later setViews.
        activity.openDevice(device);
    }

    /**
     * Mirror of buttonUpClicked: it lowers the same values, and in power mode it sets power low.
     */
    @OnClick(R.id.buttonDown)
    public void buttonDownClicked(View view) {
        if (device.getAction() == null) {
            return;
        }
        switch (currentState) {
            case STATE_TEMPERATURE_DESIRED:
                heaterControl.tempDown();
                break;
            case STATE_TIMER_ON:
                heaterControl.timerOnDown();
                break;
            case STATE_TIMER_OFF:
                heaterControl.timerOffDown();
                break;
            case STATE_POWER:
                heaterControl.setPowerLow();
                break;
            default:
                break;
        }

        setViews();
    }

    @OnClick(R.id.buttonPower)
    public void buttonPowerClicked(View view) {
        // Entering power mode makes up mean high and down mean low.
        currentState = STATE_POWER;
        setViews();
    }

    @OnClick(R.id.buttonTimer)
    public void buttonTimerPressed(View view) {
        // Swaps between the two timers. From any other mode the first press goes to the off timer:
        // desired temperature to OFF, OFF to ON, ON to OFF.
        if (currentState == STATE_TIMER_OFF) {
            currentState = STATE_TIMER_ON;
        } else {
            currentState = STATE_TIMER_OFF;
        }

        setViews();
    }

    @OnClick(R.id.buttonTemperature)
    public void buttonTemperaturePressed(View view) {
        // From the desired temperature it switches to the measured one; from any other mode,
        // including the timer and power modes, it goes back to the desired temperature.
        if (currentState == STATE_TEMPERATURE_DESIRED) {
            currentState = STATE_TEMPERATURE_DEVICE;
        } else {
            currentState = STATE_TEMPERATURE_DESIRED;
        }

        setViews();
    }
}
