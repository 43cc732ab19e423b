/*
 * Wraps one package-private title string with a getter and setter; an unset title reads as null.
 */
package com.belreria.user.dao.entity;

public class CommomString {

	String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
