// Stand-in for the SmartLocation library (io.nlopez.smartlocation): direct geocoding callback.
// It is NOT the real library.
package io.nlopez.smartlocation;

import io.nlopez.smartlocation.geocoding.utils.LocationAddress;
import java.util.List;

public interface OnGeocodingListener {
    void onLocationResolved(String name, List<LocationAddress> results);
}
