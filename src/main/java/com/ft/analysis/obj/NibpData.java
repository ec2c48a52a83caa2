/*
 * Mutable holder for one record of four int values (sbp, dbp, abp, pr) plus id, type, systemTime,
 * deviceId, isup and the iccard and pwd strings. It is built either empty or with an
 * eight-argument constructor, then adjusted through setters that store values unchanged. There is
 * no toString override, so printing an instance shows Object's class name and hash code.
 */
package com.ft.analysis.obj;

public class NibpData {

    private int id;
    private int type;
    private long systemTime;
    private int deviceId;
    private int isup;
    private String iccard;
    private String pwd;
    /**
     * These values are int, so a caller holding a fractional value must round it before calling
     * setSbp or the other setters. No relation between the four values is checked.
     */
    private int sbp;
    private int dbp;
    private int abp;
    private int pr;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
     * Leaves every field at 0, 0L or null.
     */
    public NibpData() {

    }

    /**
     * sbp, dbp, abp and pr are adjacent int parameters, so a swapped pair still compiles and
     * stores each value in the wrong field. type, iccard and pwd are not assigned here.
     */
    public NibpData(int id, long systemTime, int deviceId, int isup, int sbp, int dbp, int abp, int pr) {
        this.id = id;
        this.systemTime = systemTime;
        this.deviceId = deviceId;
        this.isup = isup;
        this.sbp = sbp;
        this.dbp = dbp;
        this.abp = abp;
        this.pr = pr;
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

    public int getSbp() {
        return sbp;
    }

    public void setSbp(int sbp) {
        this.sbp = sbp;
    }

    public int getDbp() {
        return dbp;
    }

    public void setDbp(int dbp) {
        this.dbp = dbp;
    }

    public int getAbp() {
        return abp;
    }

    public void setAbp(int abp) {
        this.abp = abp;
    }

    public int getPr() {
        return pr;
    }

    public void setPr(int pr) {
        this.pr = pr;
    }
}
