// Stand-in for Google Play services geofencing (com.google.android.gms.location): the value
// Geofence.Builder builds. Package-private. It is NOT the real library.
package com.google.android.gms.location;

import android.os.SystemClock;

final class CircularGeofence implements Geofence {
    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final long expiresAtElapsed; // Long.MAX_VALUE for NEVER_EXPIRE
    final int transitionTypes;

    CircularGeofence(String requestId, double latitude, double longitude, float radius,
                     long expirationDuration, int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expiresAtElapsed = expirationDuration < 0
                ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + expirationDuration;
        this.transitionTypes = transitionTypes;
    }

    /** A fence known only by its id (when rebuilding a delivered event). */
    static CircularGeofence idOnly(String requestId) {
        return new CircularGeofence(requestId, 0, 0, 0, NEVER_EXPIRE, 0);
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + "]";
    }
}
