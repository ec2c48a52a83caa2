/*
 * Serializable container that pairs four scalar fields (count, page, code, msg) with a list of
 * DataBean entries. Each DataBean is a flat set of numeric values plus a few String and int
 * identifiers. Both the outer class and the static nested DataBean implement Serializable, so the
 * whole graph can be written with Java serialization, as long as the List passed to setData is
 * itself serializable. Every value passes through its getter and setter unchanged, and nothing is
 * computed.
 */
package com.ft.analysis.obj;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class structure.
 * Adding, removing or retyping a field changes that value and causes previously serialized bytes
 * to fail with InvalidClassException on reading. The same holds for DataBean.
 */
public class BodyDataNew implements Serializable {

    private int count;
    private int page;
    private int code;
    private String msg;
    /**
     * data starts as null, not as an empty list, so callers iterating getData() must handle null.
     */
    private List<DataBean> data;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the stored list itself with no copy, so adding or removing entries through the
     * result changes this object's contents.
     */
    public List<DataBean> getData() {
        return data;
    }

    /**
     * Stores the reference as given. An ArrayList serializes along with this object, but a List
     * that does not implement Serializable causes NotSerializableException when the object is
     * written.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Being static, a DataBean can be created and serialized without an enclosing BodyDataNew. A
     * non-static inner class would carry a hidden reference to its outer instance into
     * serialization.
     */
    public static class DataBean implements Serializable {

        private double weight;
        private double axWeight;
        private int normal;
        private int userid;
        /**
         * Several fields begin with a capital letter (BMIValue, Waterweight, BMRValue,
         * Muscleweight, KcalValue, WaterValue, MuscleValue, BonesValue). Java Beans introspection
         * takes property names from the accessors, not the fields. getWaterweight yields
         * waterweight and getKcalValue yields kcalValue, while getBMIValue keeps BMIValue because
         * its first two letters are capitals. Code that binds by field name and code that binds by
         * accessor therefore see different names for most of these members.
         */
        private double BMIValue;
        private double Waterweight;
        private int id;
        private int BMRValue;
        private double bodywater;
        /**
         * height, bodyAge, impValue, groupValue and ageValue are int here, unlike the double
         * height in BodyData, so a fractional input cannot be stored in them.
         */
        private int height;
        private int bodyAge;
        private double bf;
        private double Muscleweight;
        private double visceralfat;
        private int genderValue;
        private double KcalValue;
        private int impValue;
        private int groupValue;
        /**
         * reportid and examtime are plain Strings. examtime is not parsed into a date anywhere in
         * this class, so its format is not checked here.
         */
        private String reportid;
        private double WaterValue;
        private String examtime;
        private double MuscleValue;
        private double fatweight;
        /**
         * emid, userid and id are three separate ints, and no relation between them is enforced.
         */
        private int emid;
        private double proteinValue;
        private double fatValue;
        private int ageValue;
        private double BonesValue;

        public double getWeight() {
            return weight;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }

        public double getAxWeight() {
            return axWeight;
        }

        public void setAxWeight(double axWeight) {
            this.axWeight = axWeight;
        }

        public int getNormal() {
            return normal;
        }

        public void setNormal(int normal) {
            this.normal = normal;
        }

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public double getBMIValue() {
            return BMIValue;
        }

        public void setBMIValue(double BMIValue) {
            this.BMIValue = BMIValue;
        }

        public double getWaterweight() {
            return Waterweight;
        }

        public void setWaterweight(double Waterweight) {
            this.Waterweight = Waterweight;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getBMRValue() {
            return BMRValue;
        }

        public void setBMRValue(int BMRValue) {
            this.BMRValue = BMRValue;
        }

        public double getBodywater() {
            return bodywater;
        }

        public void setBodywater(double bodywater) {
            this.bodywater = bodywater;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getBodyAge() {
            return bodyAge;
        }

        public void setBodyAge(int bodyAge) {
            this.bodyAge = bodyAge;
        }

        public double getBf() {
            return bf;
        }

        public void setBf(double bf) {
            this.bf = bf;
        }

        public double getMuscleweight() {
            return Muscleweight;
        }

        public void setMuscleweight(double Muscleweight) {
            this.Muscleweight = Muscleweight;
        }

        public double getVisceralfat() {
            return visceralfat;
        }

        public void setVisceralfat(double visceralfat) {
            this.visceralfat = visceralfat;
        }

        public int getGenderValue() {
            return genderValue;
        }

        public void setGenderValue(int genderValue) {
            this.genderValue = genderValue;
        }

        public double getKcalValue() {
            return KcalValue;
        }

        public void setKcalValue(double KcalValue) {
            this.KcalValue = KcalValue;
        }

        public int getImpValue() {
            return impValue;
        }

        public void setImpValue(int impValue) {
            this.impValue = impValue;
        }

        public int getGroupValue() {
            return groupValue;
        }

        public void setGroupValue(int groupValue) {
            this.groupValue = groupValue;
        }

        public String getReportid() {
            return reportid;
        }

        public void setReportid(String reportid) {
            this.reportid = reportid;
        }

        public double getWaterValue() {
            return WaterValue;
        }

        public void setWaterValue(double WaterValue) {
            this.WaterValue = WaterValue;
        }

        public String getExamtime() {
            return examtime;
        }

        public void setExamtime(String examtime) {
            this.examtime = examtime;
        }

        public double getMuscleValue() {
            return MuscleValue;
        }

        public void setMuscleValue(double MuscleValue) {
            this.MuscleValue = MuscleValue;
        }

        public double getFatweight() {
            return fatweight;
        }

        public void setFatweight(double fatweight) {
            this.fatweight = fatweight;
        }

        public int getEmid() {
            return emid;
        }

        public void setEmid(int emid) {
            this.emid = emid;
        }

        public double getProteinValue() {
            return proteinValue;
        }

        public void setProteinValue(double proteinValue) {
            this.proteinValue = proteinValue;
        }

        public double getFatValue() {
            return fatValue;
        }

        public void setFatValue(double fatValue) {
            this.fatValue = fatValue;
        }

        public int getAgeValue() {
            return ageValue;
        }

        public void setAgeValue(int ageValue) {
            this.ageValue = ageValue;
        }

        public double getBonesValue() {
            return BonesValue;
        }

        public void setBonesValue(double BonesValue) {
            this.BonesValue = BonesValue;
        }
    }
}
