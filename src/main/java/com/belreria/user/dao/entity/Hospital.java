/*
 * Serializable holder of one hospital's details, all kept as strings, id included, with a fixed
 * serialVersionUID. Every field is null on a new instance until its setter runs;
 * HotHospitalAdapter checks photoUrl for null or empty before using it.
 */
package com.belreria.user.dao.entity;

import java.io.Serializable;

/**
 * 医院
 */
public class Hospital implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/** 简介 */
	private String introduce;
	private String address;
	private String photoUrl;
	private String phone;
	/** 交通 */
	private String traffic;
	/** 在线医生数的说明文字 */
	private String numLineDoctor;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * May be null or empty, in which case HotHospitalAdapter shows its default drawable instead.
	 */
	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTraffic() {
		return traffic;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	public String getNumLineDoctor() {
		return numLineDoctor;
	}

	public void setNumLineDoctor(String numLineDoctor) {
		this.numLineDoctor = numLineDoctor;
	}

}
