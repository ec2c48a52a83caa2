/*
 * Mutable holder for one record with an int pr, an int spo2, a path string and an
 * ArrayList<Integer> named wave, plus id, type, systemTime, deviceId, isup, iccard and pwd. Some
 * accessor pairs use different names for the same underlying state, so changes made through one
 * name show up through the other.
 */
package com.ft.analysis.obj;

import java.util.ArrayList;

public class Spo2Data {

    private int id;
    private int type;
    private long systemTime;
    private int deviceId;
    private int isup;
    private String iccard;
    private String pwd;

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

    private int pr;
    /**
     * spo2 backs both getSpo2/setSpo2 and getVspo2/setVspo2. For example, setVspo2(97) followed by
     * getSpo2() returns 97.
     */
    private int spo2;
    private String path;
    private ArrayList<Integer> wave;

    public int getSpo2() {
        return spo2;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public ArrayList<Integer> getWave() {
        return wave;
    }

    /**
     * Replaces the list that getWave and getWaveList both return; passing null makes both return
     * null.
     */
    public void setWave(ArrayList<Integer> wave) {
        this.wave = wave;
    }

    /**
     * Starts with an empty wave list so callers can append to it without a null check.
     */
    public Spo2Data() {
        wave = new ArrayList<>();
    }

    /**
     * The vspo2 argument is stored in the spo2 field. type, iccard and pwd are not set here and
     * stay 0 or null.
     */
    public Spo2Data(int id, long systemTime, int deviceId, int isup, int pr, int vspo2, String path) {
        this.id = id;
        this.systemTime = systemTime;
        this.deviceId = deviceId;
        this.isup = isup;
        this.pr = pr;
        this.spo2 = vspo2;
        this.path = path;
        wave = new ArrayList<>();
    }

    /**
     * Returns the same list object as getWave, with no copy, so additions made through either
     * accessor are visible through both.
     */
    public ArrayList<Integer> getWaveList() {
        return wave;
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

    public int getPr() {
        return pr;
    }

    public void setPr(int pr) {
        this.pr = pr;
    }

    public int getVspo2() {
        return spo2;
    }

    public void setVspo2(int vspo2) {
        this.spo2 = vspo2;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
