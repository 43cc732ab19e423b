/*
 * Holds one static member id shared process-wide, null until assigned.
 */
package com.belreria.user.dao.entity;

public class Member {
	public static String memberid;
}
