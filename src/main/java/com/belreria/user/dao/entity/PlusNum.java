/*
 * Serializable holder of the doctor details a plus-number request needs, with a fixed
 * serialVersionUID. Every field is a string, the ids and the fee included.
 */
package com.belreria.user.dao.entity;

import java.io.Serializable;

/**
 * 加号：申请加号时要用到的医生信息
 */
public class PlusNum implements Serializable {

	private static final long serialVersionUID = 1L;

	private String doctorId;
	/** 科室ID */
	private String department;
	private String doctorName;
	/** 职称 */
	private String doctorTitle;
	/** 加号费 */
	private String price;
	private String hospitalName;

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public void setDoctorTitle(String doctorTitle) {
		this.doctorTitle = doctorTitle;
	}

	/**
	 * Returned as stored text, not parsed into a number.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

}
