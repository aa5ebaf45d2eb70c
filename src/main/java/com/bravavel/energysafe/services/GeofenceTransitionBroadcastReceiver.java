package com.bravavel.energysafe.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.bravavel.energysafe.model.Device;
import com.bravavel.energysafe.utils.DeviceControl;
import com.bravavel.energysafe.utils.StorageUtils;

import java.util.List;

/**
 * Receives the geofence transitions registered by GeofencingUtils: entering a device's geofence
 * turns that device on, leaving it turns it off. The devices come from the cache that
 * GeofencingUtils keeps.
 */
public class GeofenceTransitionBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        List<Device> devices = new StorageUtils().getDevices();
        if (event.hasError() || devices == null) {
            return;
        }

        int transition = event.getGeofenceTransition();
        for (Geofence geofence : event.getTriggeringGeofences()) {
            for (Device device : devices) {
                // The request id is the geofence id as a string, as GeofencingUtils registers it.
                if (device.getGeofence() == null || device.getAction() == null || !geofence.getRequestId().equals(device.getGeofence().getId() + "")) {
                    continue;
                }
                if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    new DeviceControl(device).turnOn();
                } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    new DeviceControl(device).turnOff();
                }
            }
        }
    }
}
