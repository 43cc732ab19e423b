/*
 * Serializable holder of the logged-in member's profile and credentials, with a fixed
 * serialVersionUID so a stored copy stays readable while the fields are unchanged. ActivityLogin
 * fills it from the login reply and turns a missing name or photo into an empty string.
 */
package com.belreria.user.dao.entity;

import java.io.Serializable;

/**
 * 登录用户的信息，序列化后保存在 SharedPreferences 中
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String memberId;
	private String name;
	private String phone;
	/** 登录密码 */
	private String pwd;
	/** 支付密码，未设置时 getPayPwd 返回 "" */
	private String payPwd;
	private String headPhoto;
	/** 设置页的开关，例如 "1,0" */
	private String strSwitch;

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getPayPwd() {
		return payPwd == null ? "" : payPwd;
	}

	public void setPayPwd(String payPwd) {
		this.payPwd = payPwd;
	}

	public String getHeadPhoto() {
		return headPhoto;
	}

	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}

	/**
	 * ActivityLogin fills this from the SWICH key of the login reply as text, so a missing key is
	 * stored as "null".
	 */
	public String getStrSwitch() {
		return strSwitch;
	}

	public void setStrSwitch(String strSwitch) {
		this.strSwitch = strSwitch;
	}

}
