/*
 * HOURSLIST keeps the slot numbers as one comma-separated string that nothing here splits;
 * "8,9,14", for example, stands for three slots.
 */
package com.belreria.user.dao.entity;

/**
 * 电话咨询服务的一天（servicephonelist.do 的一项）：日期和可预约的时段
 */
public class PhoneService {

	private String toDay; // 日期
	private String HOURSLIST; // 时段编号，逗号分隔

	public String getToDay() {
		return toDay;
	}

	public void setToDay(String toDay) {
		this.toDay = toDay;
	}

	public String getHOURSLIST() {
		return HOURSLIST;
	}

	public void setHOURSLIST(String hOURSLIST) {
		HOURSLIST = hOURSLIST;
	}

}
