// Stand-in for the SmartLocation library (io.nlopez.smartlocation): one direct-geocoding result,
// a Location built from an Address's latitude/longitude. It is NOT the real library.
package io.nlopez.smartlocation.geocoding.utils;

import android.location.Address;
import android.location.Location;

public class LocationAddress {
    private final Location location;

    public LocationAddress(Address address) {
        location = new Location("geocoder");
        location.setLatitude(address.getLatitude());
        location.setLongitude(address.getLongitude());
    }

    public Location getLocation() {
        return location;
    }
}
