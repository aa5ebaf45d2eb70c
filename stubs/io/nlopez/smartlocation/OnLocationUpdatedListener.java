// Stand-in for the SmartLocation library (io.nlopez.smartlocation): location update callback.
// It is NOT the real library.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
