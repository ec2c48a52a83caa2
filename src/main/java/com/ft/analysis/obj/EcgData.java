/*
 * Mutable holder for one record made of metadata (iccard, pwd, id, type, systemTime, path, hr,
 * deviceId, isup) and an ArrayList<Integer> named ecgList. Both constructors create an empty list,
 * so ecgList is non-null unless setEcgList replaces it with null. getEcgList hands out the live
 * list, so values are appended to it in place rather than passed in through a setter.
 */
package com.ft.analysis.obj;

import java.util.ArrayList;

public class EcgData {
    private String iccard;
    private String pwd;
    private int id;
    private int type;
    private long systemTime;
    private String path;
    private int hr;
    private int deviceId;
    private int isup;
    private ArrayList<Integer> ecgList;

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
     * Replaces the list reference outright and drops the previous list. Passing null makes
     * getEcgList return null and toString print ecgList=null.
     */
    public void setEcgList(ArrayList<Integer> ecgList) {
        this.ecgList = ecgList;
    }

    /**
     * Starts with an empty list so callers can add to getEcgList() immediately, without a null
     * check.
     */
    public EcgData() {
        ecgList = new ArrayList<>();
    }

    /**
     * Leaves id, type, iccard and pwd unset, at 0 or null.
     */
    public EcgData(long systemTime, String path, int hr, int deviceId, int isup) {
        this.systemTime = systemTime;
        this.path = path;
        this.hr = hr;
        this.deviceId = deviceId;
        this.isup = isup;
        ecgList = new ArrayList<>();
    }

    /**
     * Returns the internal list itself, not a copy. Values added through it become part of this
     * record and of its toString output.
     */
    public ArrayList<Integer> getEcgList() {
        return ecgList;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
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

    @Override
    public String toString() {
        // Prints every field in declaration order. ecgList uses ArrayList's form, such as [12, -3,
        // 40], so a long list produces a correspondingly long string.
        return "EcgData{" +
                "iccard='" + iccard + '\'' +
                ", pwd='" + pwd + '\'' +
                ", id=" + id +
                ", type=" + type +
                ", systemTime=" + systemTime +
                ", path='" + path + '\'' +
                ", hr=" + hr +
                ", deviceId=" + deviceId +
                ", isup=" + isup +
                ", ecgList=" + ecgList +
                '}';
    }
}
