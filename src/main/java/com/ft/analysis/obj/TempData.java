/*
 * Plain mutable holder for one thermometer reading. It is filled through its setters and read
 * through its getters, with no checks or conversion, so every value reads back exactly as it was
 * set.
 */
package com.ft.analysis.obj;

/**
 * One temperature reading: temp in degrees, style, type and state as the thermometer reports them.
 */
public class TempData {

    private int style;
    private int type;
    private int state;
    /**
     * Held as a float, so a value passes through float precision; the tests compare it within a
     * tolerance.
     */
    private float temp;
    private long time;
    private int deviceId;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public float getTemp() {
        return temp;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
}
