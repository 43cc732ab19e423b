/*
 * Value holder for one bookable time slot: a time string plus remaining and total appointment
 * counts for the morning and the afternoon, each read and written through plain accessors.
 */
package com.belreria.user.dao.entity;

import java.io.Serializable;

/**
 * 挂号时间段 时间 上下午可约人数
 */
public class HangTime implements Serializable {
	/** 时间 */
	private String time;

	/** 上午剩余人数 */
	private int morningCurrent;

	/** 上午总人数 */
	private int morningAll;

	/** 下午剩余人数 */
	private int afternoonCurrent;

	/** 下午总人数 */
	private int afternoonAll;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getMorningCurrent() {
		return morningCurrent;
	}

	public void setMorningCurrent(int morningCurrent) {
		this.morningCurrent = morningCurrent;
	}

	public int getMorningAll() {
		return morningAll;
	}

	public void setMorningAll(int morningAll) {
		this.morningAll = morningAll;
	}

	public int getAfternoonCurrent() {
		return afternoonCurrent;
	}

	/**
	 * Setters store the given count as is; nothing here keeps a remaining count between zero and
	 * its matching total.
	 */
	public void setAfternoonCurrent(int afterNoonCurrent) {
		this.afternoonCurrent = afterNoonCurrent;
	}

	public int getAfternoonAll() {
		return afternoonAll;
	}

	public void setAfternoonAll(int afterNoonAll) {
		this.afternoonAll = afterNoonAll;
	}

}
