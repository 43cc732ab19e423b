/*
 * Serializable holder of a chosen case record's numeric id and symptom text. The fixed
 * serialVersionUID keeps serialized copies readable while the set of fields stays the same.
 */
package com.belreria.user.dao.entity;

import java.io.Serializable;

/**
 * 选中的病历：编号和症状
 */
public class CaseHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private int historyId;
	/** 症状 */
	private String diseaseName;

	public int getHistoryId() {
		return historyId;
	}

	public void setHistoryId(int historyId) {
		this.historyId = historyId;
	}

	public String getDiseaseName() {
		return diseaseName;
	}

	public void setDiseaseName(String diseaseName) {
		this.diseaseName = diseaseName;
	}

}
