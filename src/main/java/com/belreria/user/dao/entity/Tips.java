/*
 * Immutable pair of strings fixed by the constructor; with no setters, a changed tip needs a new
 * instance.
 */
package com.belreria.user.dao.entity;

/**
 * 安全提示：标题和内容
 */
public class Tips {

	private String title;
	private String content;

	public Tips(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

}
