// Stand-in for Google Play services geofencing (com.google.android.gms.location): reads back the
// transition and triggering fences that GeofenceHost put into the PendingIntent's extras.
// An intent without those extras gives an event whose hasError() is true.
// It is NOT the real library.
package com.google.android.gms.location;

import android.content.Intent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeofencingEvent {
    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int transition, List<Geofence> triggeringGeofences) {
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(GeofenceHost.EXTRA_TRANSITION)) {
            return new GeofencingEvent(-1, Collections.emptyList());
        }
        List<Geofence> fences = new ArrayList<>();
        ArrayList<String> ids = intent.getStringArrayListExtra(GeofenceHost.EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (String id : ids) fences.add(GeofenceHost.lookup(id));
        }
        return new GeofencingEvent(intent.getIntExtra(GeofenceHost.EXTRA_TRANSITION, -1), fences);
    }

    public boolean hasError() {
        return transition == -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
