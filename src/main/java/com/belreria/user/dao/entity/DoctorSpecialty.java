/*
 * Pairs an int specialty id with its text; both are private and read or written only through plain
 * accessors.
 */
package com.belreria.user.dao.entity;

/**
 * 医生专长
 *
 */
public class DoctorSpecialty {

	private int SPECIALITYID; // 专长ID
	private String content; // 专长

	public int getSPECIALITYID() {
		return SPECIALITYID;
	}

	public void setSPECIALITYID(int sPECIALITYID) {
		SPECIALITYID = sPECIALITYID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
