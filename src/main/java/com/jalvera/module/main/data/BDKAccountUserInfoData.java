/*
 * Carries one user's profile as twelve String fields and five int fields, each with a matching
 * getter and setter that store and return the value unchanged. Nothing here validates, converts or
 * cross-checks fields, so phone, email and bbqy_sjh are kept independently of one another. The id
 * accessor is getUserid with a lower-case i, unlike getUserID in BDKAccountUserData, so code
 * moving ids between the two must call both names explicitly.
 */
package com.jalvera.module.main.data;

public class BDKAccountUserInfoData {

    private String bbqy_sjh;
    private String gender;
    private String email;
    private String qtjb;
    private String username;
    private String phone;
    /**
     * birthday is kept as a raw String; no date format is parsed or enforced here.
     */
    private String birthday;
    /**
     * area, city and province are ints, so an unset one reads as 0 rather than null, and a 0
     * cannot be told apart from a value really set to 0.
     */
    private int area;
    private int city;
    private String xgbs;
    /**
     * sg and tz are ints with the same 0 default as the location fields; a fractional value must
     * be rounded or cut by the caller before setSg or setTz.
     */
    private int sg;
    private int tz;
    private String yflc;
    private String jd;
    private String userid;
    private String ycq;
    private int province;


    public int getArea() {
        return area;
    }

    public String getBbqy_sjh() {
        return bbqy_sjh;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getCity() {
        return city;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getJd() {
        return jd;
    }

    public String getPhone() {
        return phone;
    }

    public int getProvince() {
        return province;
    }

    public String getQtjb() {
        return qtjb;
    }

    public int getSg() {
        return sg;
    }

    public int getTz() {
        return tz;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getXgbs() {
        return xgbs;
    }

    public String getYcq() {
        return ycq;
    }

    public String getYflc() {
        return yflc;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public void setBbqy_sjh(String bbqy_sjh) {
        this.bbqy_sjh = bbqy_sjh;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setJd(String jd) {
        this.jd = jd;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public void setQtjb(String qtjb) {
        this.qtjb = qtjb;
    }

    public void setSg(int sg) {
        this.sg = sg;
    }

    public void setTz(int tz) {
        this.tz = tz;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setXgbs(String xgbs) {
        this.xgbs = xgbs;
    }

    public void setYcq(String ycq) {
        this.ycq = ycq;
    }

    public void setYflc(String yflc) {
        this.yflc = yflc;
    }
}
