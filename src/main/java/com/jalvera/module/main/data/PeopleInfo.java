/*
 * Mutable profile record holding a user id and name, contact details, a birthday, location codes
 * and several short-named fields. Each field has one getter and one setter, with no validation or
 * derived values.
 */
package com.jalvera.module.main.data;

public class PeopleInfo {
	/**
	 * area, city and province are ints, so unset values read as 0 rather than null, unlike the
	 * string fields.
	 */
	private int area;
	private String bbqy_sjh;
	/**
	 * The birthday is stored as free text, and no date format is checked or parsed here.
	 */
	private String birthday;
	private int city;
	/**
	 * Email and phone are stored as given, and no format check is done.
	 */
	private String email;
	private String gender;
	private String jd;
	private String phone;
	private int province;
	private String qtjb;
	/**
	 * sg and tz are ints, so an unset value reads as 0 and cannot be told apart from a real 0.
	 */
	private int sg;
	private int tz;
	/**
	 * userid and username are separate strings, and nothing here keeps them consistent.
	 */
	private String userid;
	private String username;
	private String xgbs;
	private String ycq;
	private String yflc;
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
