// Stand-in for Google Play services location (com.google.android.gms.location): entry point for
// the geofencing client. It is NOT the real library.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() { }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
