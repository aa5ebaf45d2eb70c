// Stand-in for the SmartLocation library (io.nlopez.smartlocation).
// location(): location fixes from Android's LocationManager (GPS, or the best enabled provider);
// geocoding(): android.location.Geocoder lookups. Results arrive on the main thread.
// Running work is kept per Context, so SmartLocation.with(sameContext).location().stop() stops
// what another SmartLocation instance started. It is NOT the real library.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import io.nlopez.smartlocation.geocoding.utils.LocationAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

public class SmartLocation {

    private static final int MAX_RESULTS = 5;

    // Per-context state shared by all SmartLocation instances.
    private static final Map<Context, LocationListener> RUNNING_LOCATION = new WeakHashMap<>();
    private static final Map<Context, Integer> GEOCODING_GENERATION = new WeakHashMap<>();
    private static final Map<Context, Geocoder> GEOCODERS = new WeakHashMap<>();

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }

    public GeocodingControl geocoding() {
        return new GeocodingControl(context);
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    /** Location fixes through LocationManager. */
    public static class LocationControl {
        private final Context context;
        private final LocationManager locationManager;
        private boolean oneFix;

        LocationControl(Context context) {
            this.context = context;
            this.locationManager =
                    (LocationManager) appContext(context).getSystemService(Context.LOCATION_SERVICE);
        }

        /** Deliver a single fix, then stop. */
        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        public void start(OnLocationUpdatedListener listener) {
            stop();
            boolean single = oneFix;
            LocationListener updates = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (single) stopIfCurrent(this);
                    listener.onLocationUpdated(location);
                }

                @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
                @Override public void onProviderEnabled(String provider) { }
                @Override public void onProviderDisabled(String provider) { }
            };
            synchronized (RUNNING_LOCATION) {
                RUNNING_LOCATION.put(context, updates);
            }
            try {
                locationManager.requestLocationUpdates(
                        pickProvider(), 0L, 0f, updates, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                stopIfCurrent(updates); // no permission or no such provider: nothing will arrive
            }
        }

        /** Stops the location updates started for this context (by any SmartLocation instance). */
        public void stop() {
            LocationListener running;
            synchronized (RUNNING_LOCATION) {
                running = RUNNING_LOCATION.remove(context);
            }
            if (running != null) locationManager.removeUpdates(running);
        }

        private void stopIfCurrent(LocationListener listener) {
            synchronized (RUNNING_LOCATION) {
                if (RUNNING_LOCATION.get(context) != listener) return;
                RUNNING_LOCATION.remove(context);
            }
            locationManager.removeUpdates(listener);
        }

        private String pickProvider() {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return LocationManager.GPS_PROVIDER;
            }
            String best = locationManager.getBestProvider(new Criteria(), true);
            return best != null ? best : LocationManager.GPS_PROVIDER;
        }
    }

    /** Forward and reverse geocoding through android.location.Geocoder. */
    public static class GeocodingControl {
        private final Context context;
        private final Geocoder geocoder;

        GeocodingControl(Context context) {
            this.context = context;
            Context app = appContext(context);
            synchronized (GEOCODERS) {
                Geocoder g = GEOCODERS.get(app);
                if (g == null) {
                    g = new Geocoder(app);
                    GEOCODERS.put(app, g);
                }
                this.geocoder = g;
            }
        }

        /**
         * Stand-in only: the Geocoder all SmartLocation lookups of this application use (one per
         * application), so a Robolectric test can feed it via shadowOf(geocoder).setFromLocation.
         */
        public Geocoder geocoder() {
            return geocoder;
        }

        public void reverse(Location location, OnReverseGeocodingListener listener) {
            lookup(found -> geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), MAX_RESULTS, found),
                    addresses -> listener.onAddressResolved(location, addresses));
        }

        public void direct(String name, OnGeocodingListener listener) {
            lookup(found -> geocoder.getFromLocationName(name, MAX_RESULTS, found), addresses -> {
                List<LocationAddress> results = new ArrayList<>();
                for (Address a : addresses) {
                    if (a.hasLatitude() && a.hasLongitude()) results.add(new LocationAddress(a));
                }
                listener.onLocationResolved(name, results);
            });
        }

        /**
         * Runs a Geocoder lookup and hands its addresses (none on an error) to the main thread,
         * unless stop() came first.
         */
        private void lookup(Consumer<Geocoder.GeocodeListener> request, Consumer<List<Address>> deliver) {
            int generation = generation();
            Consumer<List<Address>> post = addresses -> main().post(() -> {
                if (generation == generation()) deliver.accept(addresses);
            });
            request.accept(new Geocoder.GeocodeListener() {
                @Override public void onGeocode(List<Address> addresses) {
                    post.accept(new ArrayList<>(addresses));
                }
                @Override public void onError(String message) {
                    post.accept(new ArrayList<>());
                }
            });
        }

        /** Drops results not yet delivered for this context. */
        public void stop() {
            synchronized (GEOCODING_GENERATION) {
                GEOCODING_GENERATION.put(context, generation() + 1);
            }
        }

        private int generation() {
            synchronized (GEOCODING_GENERATION) {
                Integer g = GEOCODING_GENERATION.get(context);
                return g == null ? 0 : g;
            }
        }
    }
}
