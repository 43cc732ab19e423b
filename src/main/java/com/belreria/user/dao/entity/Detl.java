/*
 * Serializable holder for one time slot of a schedule: schedule and slot ids, begin and end times
 * as Strings, and a remaining count. All fields are private and read or written only through plain
 * accessors.
 */
package com.belreria.user.dao.entity;

import java.io.Serializable;

/**
 * 可选时间段信息
 */
public class Detl implements Serializable{

	private static final long serialVersionUID = 1L;
	private String SCHEDULE_ID;// 排班ID
	private String DETL_ID; // 出诊时间段明细ID
	private String BEGIN_TIME; // 开始时间
	private String END_TIME; // 结束时间
	/**
	 * Defaults to 0 if never set.
	 */
	private int LEFT_NUM; // 剩余数目

	/**
	 * Static accessor for the serialization id; it returns the constant 1 and does not depend on
	 * any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getDETL_ID() {
		return DETL_ID;
	}

	public void setDETL_ID(String dETL_ID) {
		DETL_ID = dETL_ID;
	}

	public String getSCHEDULE_ID() {
		return SCHEDULE_ID;
	}

	public void setSCHEDULE_ID(String sCHEDULE_ID) {
		SCHEDULE_ID = sCHEDULE_ID;
	}

	public String getBEGIN_TIME() {
		return BEGIN_TIME;
	}

	public void setBEGIN_TIME(String bEGIN_TIME) {
		BEGIN_TIME = bEGIN_TIME;
	}

	public String getEND_TIME() {
		return END_TIME;
	}

	public void setEND_TIME(String eND_TIME) {
		END_TIME = eND_TIME;
	}

	public int getLEFT_NUM() {
		return LEFT_NUM;
	}

	public void setLEFT_NUM(int lEFT_NUM) {
		LEFT_NUM = lEFT_NUM;
	}

}
