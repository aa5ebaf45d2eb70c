package com.bravavel.energysafe.model;

import java.io.Serializable;

/**
 * A heater model's temperature limits, its geofencing temperature and the label of its measure.
 */
public class DeviceType implements Serializable {

    private int tempMin;
    private int tempMax;
    private int tempGeofencing;
    private String textLabelMeasure;

    public int getTempMin() {
        return tempMin;
    }

    public int getTempMax() {
        return tempMax;
    }

    public int getTempGeofencing() {
        return tempGeofencing;
    }

    public String getTextLabelMeasure() {
        return textLabelMeasure;
    }
}
