/*
 * Mutable holder for one record: five float readings named chol, hdlc, trig, ldl and ratio, each
 * paired with a String field named after it plus _symbol and an int field named after it plus
 * Sign, alongside id, type, systemTime, deviceId, isup and the iccard and pwd strings. Only the
 * implicit no-argument constructor exists, so every field starts at 0, 0L, 0.0f or null and is
 * filled through setters. The setters store values exactly as given, with no range or null checks.
 * toString is the only method that reads more than one field.
 */
package com.ft.analysis.obj;

public class BloodfatData {
    /**
     * id, type, deviceId and isup are plain ints. Nothing in this class restricts their values or
     * ties them to other objects.
     */
    private int id;
    private int type;
    /**
     * systemTime is stored as a long with no unit conversion, so whatever value a caller sets is
     * returned and printed unchanged.
     */
    private long systemTime;
    private int deviceId;
    private int isup;
    /**
     * The readings are float, so a caller holding a double must cast it, which rounds it to the
     * nearest float. For example, setChol((float) 5.17) stores the float nearest 5.17, and
     * toString still prints 5.17 because Float's string conversion uses the shortest form that
     * reads back as the same value.
     */
    private float chol;
    private float hdlc;
    private float trig;
    private float ldl;
    private float ratio;
    private String iccard;
    private String pwd;
    /**
     * Each _symbol string and Sign int is stored independently of its reading. Calling setChol
     * changes neither chol_symbol nor cholSign, so a caller that needs them to agree must set all
     * three itself.
     */
    private String chol_symbol;
    private String hdlc_symbol;
    private String trig_symbol;
    private String ldl_symbol;
    private String ratio_symbol;
    private int cholSign;
    private int hdlcSign;
    private int trigSign;
    private int ldlSign;
    private int ratioSign;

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

    public int getCholSign() {
        return cholSign;
    }

    public void setCholSign(int cholSign) {
        this.cholSign = cholSign;
    }

    public int getHdlcSign() {
        return hdlcSign;
    }

    public void setHdlcSign(int hdlcSign) {
        this.hdlcSign = hdlcSign;
    }

    public int getTrigSign() {
        return trigSign;
    }

    public void setTrigSign(int trigSign) {
        this.trigSign = trigSign;
    }

    public int getLdlSign() {
        return ldlSign;
    }

    public void setLdlSign(int ldlSign) {
        this.ldlSign = ldlSign;
    }

    public int getRatioSign() {
        return ratioSign;
    }

    public void setRatioSign(int ratioSign) {
        this.ratioSign = ratioSign;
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

    public float getChol() {
        return chol;
    }

    public void setChol(float chol) {
        this.chol = chol;
    }

    public float getHdlc() {
        return hdlc;
    }

    public void setHdlc(float hdlc) {
        this.hdlc = hdlc;
    }

    public float getTrig() {
        return trig;
    }

    public void setTrig(float trig) {
        this.trig = trig;
    }

    public float getLdl() {
        return ldl;
    }

    public void setLdl(float ldl) {
        this.ldl = ldl;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public String getChol_symbol() {
        return chol_symbol;
    }

    public void setChol_symbol(String chol_symbol) {
        this.chol_symbol = chol_symbol;
    }

    public String getHdlc_symbol() {
        return hdlc_symbol;
    }

    public void setHdlc_symbol(String hdlc_symbol) {
        this.hdlc_symbol = hdlc_symbol;
    }

    public String getTrig_symbol() {
        return trig_symbol;
    }

    public void setTrig_symbol(String trig_symbol) {
        this.trig_symbol = trig_symbol;
    }

    public String getLdl_symbol() {
        return ldl_symbol;
    }

    public void setLdl_symbol(String ldl_symbol) {
        this.ldl_symbol = ldl_symbol;
    }

    public String getRatio_symbol() {
        return ratio_symbol;
    }

    public void setRatio_symbol(String ratio_symbol) {
        this.ratio_symbol = ratio_symbol;
    }

    @Override
    public String toString() {
        // Concatenates all 22 fields in declaration order. String fields are wrapped in single
        // quotes, so an unset one prints as 'null', while numbers print bare; a fresh object shows
        // id=0 and chol=0.0. The iccard and pwd values appear verbatim in the output.
        return "BloodfatData{" +
                "id=" + id +
                ", type=" + type +
                ", systemTime=" + systemTime +
                ", deviceId=" + deviceId +
                ", isup=" + isup +
                ", chol=" + chol +
                ", hdlc=" + hdlc +
                ", trig=" + trig +
                ", ldl=" + ldl +
                ", ratio=" + ratio +
                ", iccard='" + iccard + '\'' +
                ", pwd='" + pwd + '\'' +
                ", chol_symbol='" + chol_symbol + '\'' +
                ", hdlc_symbol='" + hdlc_symbol + '\'' +
                ", trig_symbol='" + trig_symbol + '\'' +
                ", ldl_symbol='" + ldl_symbol + '\'' +
                ", ratio_symbol='" + ratio_symbol + '\'' +
                ", cholSign=" + cholSign +
                ", hdlcSign=" + hdlcSign +
                ", trigSign=" + trigSign +
                ", ldlSign=" + ldlSign +
                ", ratioSign=" + ratioSign +
                '}';
    }
}
