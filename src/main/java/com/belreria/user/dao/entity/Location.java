/*
 * Serializable holder of place details, each one a string that stays null until its setter runs.
 * The fixed serialVersionUID keeps stored copies readable while the fields are unchanged.
 */
package com.belreria.user.dao.entity;

import java.io.Serializable;

/**
 * 定位结果，或者用户选择的城市
 */
public class Location implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 详细地址 */
	private String addrStr;
	private String city;
	private String cityCode;
	private String province;
	private String provinceId;
	/** 定位时间 */
	private String time;
	/** 区县 */
	private String area;

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	/**
	 * Returned as the stored text; no date parsing happens here.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setArea(String area) {
		this.area = area;
	}

}
