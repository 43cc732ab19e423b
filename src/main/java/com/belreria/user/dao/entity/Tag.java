/*
 * Mutable pair of ints, both 0 on a new instance until the setters run.
 */
package com.belreria.user.dao.entity;

/**
 * 列表中按钮的标记：所在行及其状态
 */
public class Tag {

	private int state;
	private int position;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
