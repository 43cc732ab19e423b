/*
 * Holds a fallback value fixed at construction and an optional chosen value; reads return the
 * chosen one when StringUtil.isStrNotNull accepts it, otherwise the fallback.
 */
package com.belreria.user.dao.entity;

import com.belreria.user.util.StringUtil;

public class ChooseDoctorEntity {
	private String defaultValuve;
	private String chooseValuve;

	public ChooseDoctorEntity(String defaultValuve) {
		super();
		this.defaultValuve = defaultValuve;
	}

	/**
	 * Returns chooseValuve only when StringUtil.isStrNotNull returns true for it; otherwise returns
	 * defaultValuve.
	 */
	public String getValuve() {
		return StringUtil.isStrNotNull(chooseValuve) ? chooseValuve : defaultValuve;
	}

	/**
	 * Rejected input resets the choice to the fallback, clearing any earlier selection.
	 */
	public void setValuve(String valuve) {
		if (StringUtil.isStrNotNull(valuve)) {
			this.chooseValuve = valuve;
		}else{
			this.chooseValuve = defaultValuve;
		}
	}

}
