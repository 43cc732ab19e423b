/*
 * Plain data holder for one attachment, with a getter and setter for each of the two JSON fields.
 */
package com.belreria.user.dao.entity;

/**
 * 病历附件 {"annexType":0,"annexUrl":"..."}
 */
public class Annex {

	/** 0 录音，1 图片 */
	private int annexType;
	private String annexUrl;

	public int getAnnexType() {
		return annexType;
	}

	public void setAnnexType(int annexType) {
		this.annexType = annexType;
	}

	public String getAnnexUrl() {
		return annexUrl;
	}

	public void setAnnexUrl(String annexUrl) {
		this.annexUrl = annexUrl;
	}

}
