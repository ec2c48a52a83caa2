/*
 * Mutable holder for one record: identifying fields (id, type, systemTime, deviceId, isup, iccard,
 * pwd), then a block of numeric results such as height, weight, fat, bmi, bmr and kcal, and a
 * String pp. Values arrive either through the no-argument constructor plus setters, or through an
 * 18-argument constructor that fills id, systemTime, deviceId, isup and the readings from
 * isActivity to bmr. The remaining fields can only be reached through setters. Accessors store and
 * return values unchanged, and toString renders the whole state.
 */
package com.ft.analysis.obj;

public class BodyData {

    private int id;
    private int type;
    private long systemTime;
    private int deviceId;
    private int isup;
    /**
     * iccard and pwd are not parameters of the full constructor. A record built that way has both
     * null until setIccard and setPwd are called.
     */
    private String iccard;
    private String pwd;

    public String getIccard() {
        return iccard;
    }

    public void setIccard(String iccard) {
        this.iccard = iccard;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    private int isActivity;
    /**
     * height and weight are double, but the full constructor takes them as int. Values arriving
     * that way are whole numbers widened to double, so 170 becomes 170.0, and a value such as 65.4
     * can only be stored through setWeight or setHeight.
     */
    private double height;
    private double weight;
    private int age;
    private int sex;
    private int gro;
    private double imp;
    private double fat;
    private double muscle;
    private double water;
    private double skl;
    private double ifat;
    private double bmi;
    /**
     * bmr is an int while its neighbours are double. setBmr takes an int, so a caller holding a
     * fractional result must round or truncate it before storing it.
     */
    private int bmr;
    /**
     * kcal through pp are absent from the full constructor, so they stay at 0.0 or null until each
     * is set individually.
     */
    private double kcal;
    private double bf_rate;
    private double protein;
    private double wet;
    private double axWeight;
    private double muscle_rate;
    private double physical_age;
    private double res;
    /**
     * pp is the only String among the result fields; toString quotes it, so an unset value prints
     * as 'null'.
     */
    private String pp;

    /**
     * Leaves every field at its default (0, 0L, 0.0 or null) for callers to fill through setters.
     */
    public BodyData() {

    }

    /**
     * Parameters are positional and many share a type, so swapping two adjacent doubles such as
     * fat and muscle still compiles and silently stores each in the other's field. type, iccard,
     * pwd and every field from kcal onward are left unassigned.
     */
    public BodyData(int id, long systemTime, int deviceId, int isup, int isActivity, int height, int weight,
                    int age, int sex, int gro, double imp, double fat, double muscle, double water, double skl,
                    double ifat, double bmi, int bmr) {
        this.id = id;
        this.systemTime = systemTime;
        this.deviceId = deviceId;
        this.isup = isup;
        this.isActivity = isActivity;
        // An int argument such as 172 widens to 172.0 here, so no fractional height or weight can
        // come through this constructor.
        this.height = height;
        this.weight = weight;
        this.age = age;
        this.sex = sex;
        this.gro = gro;
        this.imp = imp;
        this.fat = fat;
        this.muscle = muscle;
        this.water = water;
        this.skl = skl;
        this.ifat = ifat;
        this.bmi = bmi;
        this.bmr = bmr;
    }

    public int getGro() {
        return gro;
    }

    public void setGro(int gro) {
        this.gro = gro;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getIsActivity() {
        return isActivity;
    }

    public void setIsActivity(int isActivity) {
        this.isActivity = isActivity;
    }

    public double getHeight() {
        return height;
    }

    /**
     * Accepts a double, unlike the constructor, so this is the only way to store a height with a
     * fractional part.
     */
    public void setHeight(double height) {
        this.height = height;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public double getImp() {
        return imp;
    }

    public void setImp(double imp) {
        this.imp = imp;
    }

    public double getFat() {
        return fat;
    }

    public void setFat(double fat) {
        this.fat = fat;
    }

    public double getMuscle() {
        return muscle;
    }

    public void setMuscle(double muscle) {
        this.muscle = muscle;
    }

    public double getSkl() {
        return skl;
    }

    public void setSkl(double skl) {
        this.skl = skl;
    }

    public double getIfat() {
        return ifat;
    }

    public void setIfat(double ifat) {
        this.ifat = ifat;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public int getBmr() {
        return bmr;
    }

    public void setBmr(int bmr) {
        this.bmr = bmr;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWater() {
        return water;
    }

    public void setWater(double water) {
        this.water = water;
    }

    public double getRes() {
        return res;
    }

    public void setRes(double res) {
        this.res = res;
    }

    public String getPp() {
        return pp;
    }

    public void setPp(String pp) {
        this.pp = pp;
    }

    public double getKcal() {
        return kcal;
    }

    public void setKcal(double kcal) {
        this.kcal = kcal;
    }

    public double getBf_rate() {
        return bf_rate;
    }

    public void setBf_rate(double bf_rate) {
        this.bf_rate = bf_rate;
    }

    public double getProtein() {
        return protein;
    }

    public void setProtein(double protein) {
        this.protein = protein;
    }

    public double getWet() {
        return wet;
    }

    public void setWet(double wet) {
        this.wet = wet;
    }

    public double getAxWeight() {
        return axWeight;
    }

    public void setAxWeight(double axWeight) {
        this.axWeight = axWeight;
    }

    public double getMuscle_rate() {
        return muscle_rate;
    }

    public void setMuscle_rate(double muscle_rate) {
        this.muscle_rate = muscle_rate;
    }

    public double getPhysical_age() {
        return physical_age;
    }

    public void setPhysical_age(double physical_age) {
        this.physical_age = physical_age;
    }

    @Override
    public String toString() {
        // Prints all 30 fields in declaration order and quotes the three String fields. Doubles
        // use Java's double-to-string conversion, so a weight of 65 prints as 65.0 and an unset
        // fat prints as 0.0.
        return "BodyData{" +
                "id=" + id +
                ", type=" + type +
                ", systemTime=" + systemTime +
                ", deviceId=" + deviceId +
                ", isup=" + isup +
                ", iccard='" + iccard + '\'' +
                ", pwd='" + pwd + '\'' +
                ", isActivity=" + isActivity +
                ", height=" + height +
                ", weight=" + weight +
                ", age=" + age +
                ", sex=" + sex +
                ", gro=" + gro +
                ", imp=" + imp +
                ", fat=" + fat +
                ", muscle=" + muscle +
                ", water=" + water +
                ", skl=" + skl +
                ", ifat=" + ifat +
                ", bmi=" + bmi +
                ", bmr=" + bmr +
                ", kcal=" + kcal +
                ", bf_rate=" + bf_rate +
                ", protein=" + protein +
                ", wet=" + wet +
                ", axWeight=" + axWeight +
                ", muscle_rate=" + muscle_rate +
                ", physical_age=" + physical_age +
                ", res=" + res +
                ", pp='" + pp + '\'' +
                '}';
    }
}
