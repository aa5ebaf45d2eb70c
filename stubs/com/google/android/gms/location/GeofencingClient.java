// Stand-in for Google Play services geofencing (com.google.android.gms.location): registers and
// removes fences with the process-wide GeofenceHost. Tasks are complete when returned.
// It is NOT the real library.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import com.google.android.gms.tasks.Task;
import java.util.List;

public class GeofencingClient {
    private final Context context;

    GeofencingClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        // Only fine location is checked here. The real geofencing API also needs
        // ACCESS_BACKGROUND_LOCATION for apps targeting Android 10 or higher.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return CompletedTask.failure(
                    new SecurityException("ACCESS_FINE_LOCATION is required to add geofences"));
        }
        if (request == null || pendingIntent == null) {
            return CompletedTask.failure(new IllegalArgumentException("request and PendingIntent are required"));
        }
        try {
            GeofenceHost.add(context, request, pendingIntent);
        } catch (SecurityException e) {
            return CompletedTask.failure(e);
        }
        return CompletedTask.success(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        GeofenceHost.remove(context, requestIds);
        return CompletedTask.success(null);
    }
}
