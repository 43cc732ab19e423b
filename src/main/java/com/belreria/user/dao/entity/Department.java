/*
 * Plain holder of a department's numeric id and name, with accessors named after the upper-case
 * fields.
 */
package com.belreria.user.dao.entity;

/**
 * 科室（departmentlist.do 的一项）
 */
public class Department {

	private int DEPARTMENTID; // 科室ID
	private String DEPARTMENT; // 科室

	public int getDEPARTMENTID() {
		return DEPARTMENTID;
	}

	public void setDEPARTMENTID(int dEPARTMENTID) {
		DEPARTMENTID = dEPARTMENTID;
	}

	public String getDEPARTMENT() {
		return DEPARTMENT;
	}

	public void setDEPARTMENT(String dEPARTMENT) {
		DEPARTMENT = dEPARTMENT;
	}

}
