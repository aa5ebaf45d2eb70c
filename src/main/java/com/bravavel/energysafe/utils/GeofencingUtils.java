/*
 * Downloads the device list from the server, caches it, and registers a geofence for each device
 * that has one. start resets the retry counter and calls loadDevices, which fetches the list
 * through Ion with the bearer token and retries when no result arrives. A parsed list is saved
 * through StorageUtils and then passed to initGeofences. Each geofence is a never-expiring circle
 * that reports entering and exiting to GeofenceTransitionBroadcastReceiver through one
 * PendingIntent kept by this instance.
 */
package com.bravavel.energysafe.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.bravavel.energysafe.model.Device;
import com.bravavel.energysafe.model.Geofence;
import com.bravavel.energysafe.net.Connector;
import com.bravavel.energysafe.services.GeofenceTransitionBroadcastReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeofencingUtils {

    private Context context;
    private PendingIntent mGeofencePendingIntent;
    private int tryCount = 0;

    public GeofencingUtils(Context context) {
        this.context = context;
    }

    public void start() {
        tryCount = 0;
        loadDevices();
    }

    /**
     * The id must be the request id used at registration, which is the model geofence id turned
     * into a string.
     */
    public void removeGeofence(String id) {
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
        geofencingClient.removeGeofences(Arrays.asList(id));
    }

    private void loadDevices() {
        String devicesUrl = Connector.getDevices();

        // The check comes before the increment, so after start at most 51 requests are made
        // (tryCount 0 through 50), and the next call returns without loading.
        if (tryCount > 50) {
            return;
        }
        tryCount++;

        Ion.with(context)
                .load(devicesUrl)
                .setHeader("Authorization", Connector.getBearerAuth())
                .asJsonArray()
                .setCallback((e, result) -> {
                    // An exception is only printed; whether a retry follows depends solely on
                    // result being null.
                    if (e != null) {
                        e.printStackTrace();
                    }

                    if (result != null) {
                        Gson deviceParser = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

                        List<Device> devices = deviceParser.fromJson(result, new TypeToken<List<Device>>() {
                        }.getType());

                        //Guardar dispositivos en caché de la app
                        new StorageUtils().setDevices(devices);

                        // Devices are cached before geofencing, so the cache is updated even when
                        // location permission is missing.
                        initGeofences(devices);
                    } else {
                        // Retries at once with no delay, and each retry counts against tryCount.
                        loadDevices(); // Try again
                    }

                });
    }

    private void initGeofences(List<Device> devices) {
        // Without fine-location permission, nothing is registered and no error is reported.
        if (ActivityCompat.checkSelfPermission(this.context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);

        ArrayList<com.google.android.gms.location.Geofence> geofencesList = new ArrayList<>();

        for (Device device : devices) {
            Geofence geofence = device.getGeofence();
            if (geofence == null) {
                continue;
            }

            double latitude = geofence.getLatitude();
            double longitude = geofence.getLongitude();
            int radius = geofence.getRadiusMeters();

            // The request id is the model id as a string, which is the key removeGeofence expects.
            geofencesList.add(new com.google.android.gms.location.Geofence.Builder()
                    .setRequestId(geofence.getId() + "")
                    .setCircularRegion(
                            latitude,
                            longitude,
                            radius
                    )
                    .setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER | com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());

        }

        // When no device has a geofence, addGeofences is not called at all.
        if (geofencesList.size() == 0) {
            return;
        }

        geofencingClient.addGeofences(getGeofencingRequest(geofencesList), getGeofencePendingIntent())
                .addOnSuccessListener(v -> Log.e("GEOFENCES", "Added successfully"))
                .addOnFailureListener(e -> e.printStackTrace());

    }

    private GeofencingRequest getGeofencingRequest(ArrayList<com.google.android.gms.location.Geofence> list) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // 0 sets none of the initial-trigger flags, so geofences the phone is already inside do
        // not fire at registration.
        builder.setInitialTrigger(0);
        builder.addGeofences(list);
        return builder.build();
    }

    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(context, GeofenceTransitionBroadcastReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives one broadcast intent for the receiver. It
        // is cached so that later registrations from this instance reuse it.
        mGeofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }

}
