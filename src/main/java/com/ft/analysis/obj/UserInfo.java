/*
 * Plain holder for the user's profile. Every field is a String, so parsing into numbers is left to
 * the code that reads it, for example tall "170" becoming a height of 170. The setters do no
 * checks, and fields that were never set stay null.
 */
package com.ft.analysis.obj;

/**
 * The user a body scale measures, filled by the app in getUserInfo: tall in centimetres, age in years.
 */
public class UserInfo {

    private String tall;
    private String age;
    /**
     * Kept as given, for example "1" in the tests; this class enforces no fixed set of values.
     */
    private String gender;
    private String weight;
    private String crowd;
    private String iccardactived;

    public String getTall() {
        return tall;
    }

    public void setTall(String tall) {
        this.tall = tall;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getCrowd() {
        return crowd;
    }

    public void setCrowd(String crowd) {
        this.crowd = crowd;
    }

    public String getIccardactived() {
        return iccardactived;
    }

    public void setIccardactived(String iccardactived) {
        this.iccardactived = iccardactived;
    }
}
