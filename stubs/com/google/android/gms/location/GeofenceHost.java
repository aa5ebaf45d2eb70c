// Stand-in for the Google Play services host process (com.google.android.gms.location): keeps
// the registered fences process-wide, follows GPS location updates from LocationManager while
// any fence is registered, and when a location crosses a fence's circle sends the fence's
// PendingIntent with extras that GeofencingEvent.fromIntent reads. Package-private.
// It is NOT the real library.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GeofenceHost {

    static final String EXTRA_TRANSITION = "com.google.android.gms.location.stub.EXTRA_TRANSITION";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.stub.EXTRA_REQUEST_IDS";

    private static final class Entry {
        final CircularGeofence fence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        Boolean inside; // null until the first location after registration

        Entry(CircularGeofence fence, PendingIntent pendingIntent, int initialTrigger) {
            this.fence = fence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
        }
    }

    /**
     * Fences live only in this app process's static memory. The real Play services keeps
     * registered fences in its own process.
     */
    private static final Map<String, Entry> FENCES = new LinkedHashMap<>();
    private static Context context;       // application the fences belong to
    private static LocationListener listener; // non-null while following the location

    private GeofenceHost() { }

    static synchronized void add(Context app, GeofencingRequest request, PendingIntent pendingIntent) {
        adopt(app);
        for (Geofence g : request.geofences()) {
            CircularGeofence fence = (CircularGeofence) g;
            FENCES.put(fence.requestId, new Entry(fence, pendingIntent, request.initialTrigger()));
        }
        if (listener == null) startFollowing();
    }

    static synchronized void remove(Context app, List<String> requestIds) {
        adopt(app);
        if (requestIds != null) {
            for (String id : requestIds) FENCES.remove(id);
        }
        if (FENCES.isEmpty()) stopFollowing();
    }

    static synchronized Geofence lookup(String requestId) {
        Entry e = FENCES.get(requestId);
        return e != null ? e.fence : CircularGeofence.idOnly(requestId);
    }

    /** A different application object means a fresh process (e.g. a new test): forget the old one. */
    private static void adopt(Context app) {
        if (context == app) return;
        stopFollowing();
        FENCES.clear();
        context = app;
    }

    private static LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static void startFollowing() {
        LocationListener l = new LocationListener() {
            @Override public void onLocationChanged(Location location) { onLocation(location); }
            @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
            @Override public void onProviderEnabled(String provider) { }
            @Override public void onProviderDisabled(String provider) { }
        };
        // Only GPS fixes that reach this app's LocationManager are checked, on the main looper.
        // The real service gathers location by its own means.
        locationManager().requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 0L, 0f, l, Looper.getMainLooper());
        listener = l;
    }

    private static void stopFollowing() {
        if (listener != null && context != null) locationManager().removeUpdates(listener);
        listener = null;
    }

    private static void onLocation(Location location) {
        // Collect, per PendingIntent and transition, the ids of the fences crossed.
        Map<PendingIntent, Map<Integer, ArrayList<String>>> crossings = new LinkedHashMap<>();
        Context app;
        synchronized (GeofenceHost.class) {
            app = context;
            long now = SystemClock.elapsedRealtime();
            for (Iterator<Entry> it = FENCES.values().iterator(); it.hasNext(); ) {
                Entry e = it.next();
                // Expiry is checked only when a fix arrives, so an expired fence stays registered
                // and blocks stopFollowing until the next fix. The real service drops a fence when
                // it expires.
                if (now >= e.fence.expiresAtElapsed) {
                    it.remove();
                    continue;
                }
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        e.fence.latitude, e.fence.longitude, distance);
                boolean inside = distance[0] <= e.fence.radius;
                Boolean before = e.inside;
                e.inside = inside;
                // Only enter and exit come out of this test, so no dwell transition is ever sent,
                // unlike the real service.
                int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                boolean crossed = before == null
                        ? (e.initialTrigger & transition) != 0
                        : before != inside;
                if (crossed && (e.fence.transitionTypes & transition) != 0) {
                    crossings.computeIfAbsent(e.pendingIntent, k -> new LinkedHashMap<>())
                            .computeIfAbsent(transition, k -> new ArrayList<>())
                            .add(e.fence.requestId);
                }
            }
            if (FENCES.isEmpty()) stopFollowing();
        }
        for (Map.Entry<PendingIntent, Map<Integer, ArrayList<String>>> pi : crossings.entrySet()) {
            for (Map.Entry<Integer, ArrayList<String>> t : pi.getValue().entrySet()) {
                Intent fillIn = new Intent();
                fillIn.putExtra(EXTRA_TRANSITION, t.getKey());
                fillIn.putStringArrayListExtra(EXTRA_REQUEST_IDS, t.getValue());
                fillIn.putExtra(LocationManager.KEY_LOCATION_CHANGED, new Location(location));
                try {
                    pi.getKey().send(app, 0, fillIn);
                } catch (PendingIntent.CanceledException canceled) {
                    dropPendingIntent(pi.getKey());
                }
            }
        }
    }

    private static synchronized void dropPendingIntent(PendingIntent pendingIntent) {
        FENCES.values().removeIf(e -> e.pendingIntent.equals(pendingIntent));
        if (FENCES.isEmpty()) stopFollowing();
    }
}
