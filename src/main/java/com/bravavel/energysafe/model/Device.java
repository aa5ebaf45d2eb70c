/*
 * A heater's id, name, tempA, last report time, action, type, room and geofence. It is
 * serializable, and so are all its nested models, so the whole object graph can be serialized.
 */
package com.bravavel.energysafe.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A heater as the server lists it.
 */
public class Device implements Serializable {

    private String id;
    private String name;
    private int tempA;
    private Date lastReport;
    private DeviceAction action;
    private DeviceType deviceType;
    private Room room;
    /**
     * GeofenceTransitionBroadcastReceiver matches a device by this geofence's id and skips any
     * device whose geofence or action is null.
     */
    private Geofence geofence;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTempA() {
        return tempA;
    }

    public Date getLastReport() {
        return lastReport;
    }

    public DeviceAction getAction() {
        return action;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public Room getRoom() {
        return room;
    }

    public Geofence getGeofence() {
        return geofence;
    }

    public void setGeofence(Geofence geofence) {
        this.geofence = geofence;
    }
}
