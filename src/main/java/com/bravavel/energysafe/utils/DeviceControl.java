/*
 * Holds one device's control settings and sends every change to the server. Each control method
 * changes one field of the DeviceAction taken from the device at construction: the on/off state,
 * the power level, the set-point temperature, or the on or off timer. It then calls
 * syncWithServer, which queues a POST of all the action's fields through a JobQueueUtils job.
 * Temperatures are clamped to the device type's range, or to 18 through 40 when the device has no
 * type.
 */
package com.bravavel.energysafe.utils;

import com.bravavel.energysafe.model.Device;
import com.bravavel.energysafe.model.DeviceAction;
import com.bravavel.energysafe.model.DeviceType;
import com.bravavel.energysafe.net.Connector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceControl {
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    public static final int POWER_LOW = 0;
    public static final int POWER_HIGH = 1;

    /**
     * Fallback limits, replaced in the constructor by the device type's limits whenever a type is
     * set.
     */
    private int minTemp = 18;
    private int maxTemp = 40;
    private final Device device;
    private final DeviceAction deviceAction;
    private final JobQueueUtils jobQueue;

    public DeviceControl(Device device) {
        this.device = device;
        deviceAction = device.getAction();

        DeviceType deviceType = this.device.getDeviceType();
        if (deviceType != null) {
            maxTemp = deviceType.getTempMax();
            minTemp = deviceType.getTempMin();
        }

        jobQueue = new JobQueueUtils();
    }

    private void setState(int state) {
        deviceAction.setState(state);
        syncWithServer();
    }

    /**
     * Clamps to maxTemp first and then to minTemp. With a range of 18 to 30, a request for 31
     * stores 30 and a request for 17 stores 18. If minTemp were above maxTemp, the result would be
     * minTemp.
     */
    private void setTemperature(int tempO) {
        if (tempO > maxTemp)
            tempO = maxTemp;
        if (tempO < minTemp)
            tempO = minTemp;

        deviceAction.setTempO(tempO);
        syncWithServer();
    }

    private void setPower(int power) {
        deviceAction.setPow(power);
        syncWithServer();
    }

    /**
     * Sends the full action, not only the changed field, so the server receives pow, state, tempO,
     * ton and toff together with the device id and the bearer token.
     */
    private void syncWithServer() {
        String deviceActionUrl = Connector.getDeviceAction();

        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();

        headers.put("Authorization", Connector.getBearerAuth());

        params.put("id", device.getId());
        params.put("pow", String.valueOf(deviceAction.getPow()));
        params.put("state", String.valueOf(deviceAction.getState()));
        params.put("tempO", String.valueOf(deviceAction.getTempO()));
        params.put("ton", deviceAction.getTon());
        params.put("toff", deviceAction.getToff());

        jobQueue.sendPostWS(deviceActionUrl, headers, params);
    }

    /**
     * The HHmm time is parsed in UTC onto the epoch day and reformatted with the same pattern, so
     * the shift wraps around midnight: 2350 plus 15 gives 0005, and 0010 minus 15 gives 2355.
     */
    private void computeTimer(boolean isTon, int minutesToIncrement) throws ParseException {
        String time = isTon ? deviceAction.getTon() : deviceAction.getToff();

        SimpleDateFormat inFormat = new SimpleDateFormat("HHmm", Locale.getDefault());
        inFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = inFormat.parse(time);

        Date newDate = new Date(date.getTime() + minutesToIncrement * 60 * 1000L);

        String newTime = inFormat.format(newDate);

        if (isTon) {
            deviceAction.setTon(newTime);
        } else {
            deviceAction.setToff(newTime);
        }
    }

    public void turnOn() {
        setState(STATE_ON);
    }

    public void turnOff() {
        setState(STATE_OFF);
    }

    public void tempUp() {
        // At maxTemp, the clamp keeps the value unchanged, but the unchanged action is still sent.
        setTemperature(deviceAction.getTempO() + 1);
    }

    public void tempDown() {
        setTemperature(deviceAction.getTempO() - 1);
    }

    public void setPowerLow() {
        setPower(POWER_LOW);
    }

    public void setPowerHigh() {
        setPower(POWER_HIGH);
    }

    /**
     * Moves the off timer back 15 minutes. If the stored string cannot be parsed, the timer stays
     * as it was but the action is still sent.
     */
    public void timerOffDown() {
        try {
            computeTimer(false, -15);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        syncWithServer();
    }

    public void timerOnDown() {
        try {
            computeTimer(true, -15);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        syncWithServer();
    }

    public void timerOffUp() {
        try {
            computeTimer(false, 15);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        syncWithServer();
    }

    public void timerOnUp() {
        try {
            computeTimer(true, 15);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        syncWithServer();
    }
}
