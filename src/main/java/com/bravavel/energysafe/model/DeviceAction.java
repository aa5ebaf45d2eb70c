package com.bravavel.energysafe.model;

import java.io.Serializable;

/**
 * What a heater is told to do: on or off, the desired temperature, the power and the on and off
 * times ("HHmm").
 */
public class DeviceAction implements Serializable {

    private int state;
    private int tempO;
    private int pow;
    private String ton;
    private String toff;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTempO() {
        return tempO;
    }

    public void setTempO(int tempO) {
        this.tempO = tempO;
    }

    public int getPow() {
        return pow;
    }

    public void setPow(int pow) {
        this.pow = pow;
    }

    public String getTon() {
        return ton;
    }

    public void setTon(String ton) {
        this.ton = ton;
    }

    public String getToff() {
        return toff;
    }

    public void setToff(String toff) {
        this.toff = toff;
    }
}
