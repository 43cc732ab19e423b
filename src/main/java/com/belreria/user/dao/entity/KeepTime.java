/*
 * Mutable pair of a countdown value and a flag; a new instance has 0 seconds left and allowGet
 * false.
 */
package com.belreria.user.dao.entity;

/**
 * 获取验证码的倒计时：剩余秒数，以及是否可以再次获取
 */
public class KeepTime {

	/** 剩余秒数 */
	private int time;

	/** 是否可以获取验证码 */
	private boolean allowGet;

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public boolean isAllowGet() {
		return allowGet;
	}

	public void setAllowGet(boolean allowGet) {
		this.allowGet = allowGet;
	}

}
