/*
 * Plain holder pairing one date string with the list of hour slots that can be booked on it; the
 * list is stored as given.
 */
package com.belreria.user.dao.entity;

import java.util.List;

/**
 * 电话咨询可预约的一天：日期和当天可选的时段
 */
public class BuyPhoneTime {

	private String date;
	private List<String> hours;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<String> getHours() {
		return hours;
	}

	public void setHours(List<String> hours) {
		this.hours = hours;
	}

}
