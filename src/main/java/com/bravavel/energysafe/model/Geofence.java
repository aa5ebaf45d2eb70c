package com.bravavel.energysafe.model;

import java.io.Serializable;

/**
 * The place around which a heater turns on when its user arrives and off when the user leaves.
 */
public class Geofence implements Serializable {

    private int id;
    private double latitude;
    private double longitude;
    private int radiusMeters;
    private String address;
    private int temperature;

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRadiusMeters() {
        return radiusMeters;
    }

    public String getAddress() {
        return address;
    }

    public int getTemperature() {
        return temperature;
    }
}
