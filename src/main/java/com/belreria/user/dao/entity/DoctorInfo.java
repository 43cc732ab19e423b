/*
 * Serializable holder of doctor profile values, all kept private behind getters and setters that
 * store and return them unchanged. No serialVersionUID is declared, so Java derives one from the
 * class shape, and changing fields changes that id and breaks reading of data written before the
 * change.
 */
package com.belreria.user.dao.entity;

import java.io.Serializable;

/**
 * 医院管理的医生属性
 */
public class DoctorInfo implements Serializable {
	/**
	 * The accessors use the field's own spelling, getDocorId and setDocorId.
	 */
	private String docorId;
	private String name;
	private String headPhoto;
	/**
	 * An int rather than a String, defaulting to 0 when never set.
	 */
	private int starts;
	private String position;// 职称
	private String hostptial;// 医院
	private String hostptialPosition;// 科室
	private String prices;// 价格
	private String offerService;// 提供服务
	private String introduce;

	public String getDocorId() {
		return docorId;
	}

	/**
	 * Every setter stores its argument as given, including null, with no validation.
	 */
	public void setDocorId(String docorId) {
		this.docorId = docorId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadPhoto() {
		return headPhoto;
	}

	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}

	public int getStarts() {
		return starts;
	}

	public void setStarts(int starts) {
		this.starts = starts;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getHostptial() {
		return hostptial;
	}

	public void setHostptial(String hostptial) {
		this.hostptial = hostptial;
	}

	public String getHostptialPosition() {
		return hostptialPosition;
	}

	public void setHostptialPosition(String hostptialPosition) {
		this.hostptialPosition = hostptialPosition;
	}

	public String getOfferService() {
		return offerService;
	}

	public void setOfferService(String offerService) {
		this.offerService = offerService;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

}
