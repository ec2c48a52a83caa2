/*
 * Mutable holder for one glu value stored as a float, together with id, systemTime, deviceId,
 * isup, type and the iccard and pwd strings. It is built either with a five-argument constructor
 * or empty and then filled through setters.
 */
package com.ft.analysis.obj;

public class GluData {
    private String iccard;
    private String pwd;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private int id;
    private long systemTime;
    private float glu;
    private int deviceId;
    private int isup;
    private int type;

    /**
     * systemTime comes before id here, unlike the field order. glu arrives as an int and is
     * widened, so 6 becomes 6.0f; a fractional value can only be stored through setGlu. type,
     * iccard and pwd stay at their defaults.
     */
    public GluData(long systemTime, int id, int glu, int deviceId, int isup) {
        this.id = id;
        this.systemTime = systemTime;
        this.glu = glu;
        this.deviceId = deviceId;
        this.isup = isup;
    }
    public String getIccard() {
        return iccard;
    }

    public void setIccard(String iccard) {
        this.iccard = iccard;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
    /**
     * Leaves every field at 0, 0L, 0.0f or null.
     */
    public GluData() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public float getGlu() {
        return glu;
    }

    public void setGlu(float glu) {
        this.glu = glu;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getIsup() {
        return isup;
    }

    public void setIsup(int isup) {
        this.isup = isup;
    }
}
