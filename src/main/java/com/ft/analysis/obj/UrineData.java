/*
 * Holds one reading as a plain mutable bean: a record id, a long time stamp, a device id, an isup
 * integer, two float values (sg and ph) and nine integer values, plus a type, an iccard string and
 * a pwd string. It has no logic. Values are set either all at once through the fifteen-argument
 * constructor or one by one through setters, and read back through the matching getters, with no
 * checks on any value.
 */
package com.ft.analysis.obj;

public class UrineData {
    private int id;
    /**
     * Stored as a 64-bit long; the class does not check its unit or its range.
     */
    private long systemTime;
    private int deviceId;
    /**
     * Integer flag; nothing in this class limits it to 0 or 1.
     */
    private int isup;
    
    /**
     * sg and ph are the only fractional values; the nine readings from pro to vc are whole ints.
     */
    private float sg;
    private float ph;
    private int pro;
    private int glu;
    private int ket;
    private int bil;
    private int ubg;
    private int nit;
    private int leu;
    private int bld;
    private int vc;

    /**
     * type, iccard and pwd are not parameters of the fifteen-argument constructor, so a caller
     * using that constructor must set them separately or they stay 0, null and null.
     */
    private int type;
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

    /**
     * Leaves every field at its Java default (0, 0.0f or null); callers then fill it through the
     * setters.
     */
    public UrineData() {

    }

    /**
     * Parameter order follows the fields from id to vc. Because nine of the values are ints,
     * swapping two of them still compiles, for example passing glu where pro is expected.
     */
    public UrineData(int id, long systemTime, int deviceId, int isup,
                     float sg, float ph, int pro, int glu, int ket, int bil, int ubg,
                     int nit, int leu, int bld, int vc) {
        this.id = id;
        this.systemTime = systemTime;
        this.deviceId = deviceId;
        this.isup = isup;
        this.sg = sg;
        this.ph = ph;
        this.pro = pro;
        this.glu = glu;
        this.ket = ket;
        this.bil = bil;
        this.ubg = ubg;
        this.nit = nit;
        this.leu = leu;
        this.bld = bld;
        this.vc = vc;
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

    public float getSg() {
        return sg;
    }

    public void setSg(float sg) {
        this.sg = sg;
    }

    public float getPh() {
        return ph;
    }

    public void setPh(float ph) {
        this.ph = ph;
    }

    public int getPro() {
        return pro;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

    public int getGlu() {
        return glu;
    }

    public void setGlu(int glu) {
        this.glu = glu;
    }

    public int getKet() {
        return ket;
    }

    public void setKet(int ket) {
        this.ket = ket;
    }

    public int getBil() {
        return bil;
    }

    public void setBil(int bil) {
        this.bil = bil;
    }

    public int getUbg() {
        return ubg;
    }

    public void setUbg(int ubg) {
        this.ubg = ubg;
    }

    public int getNit() {
        return nit;
    }

    public void setNit(int nit) {
        this.nit = nit;
    }

    public int getLeu() {
        return leu;
    }

    public void setLeu(int leu) {
        this.leu = leu;
    }

    public int getBld() {
        return bld;
    }

    public void setBld(int bld) {
        this.bld = bld;
    }

    public int getVc() {
        return vc;
    }

    public void setVc(int vc) {
        this.vc = vc;
    }
}
