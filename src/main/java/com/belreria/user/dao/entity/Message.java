/*
 * Serializable envelope of a header and an untyped body, with int constants naming message kinds
 * that no field here stores.
 */
package com.belreria.user.dao.entity;

import java.io.Serializable;

public class Message implements Serializable
{

	private static final long serialVersionUID = 9012571268752870282L;

	public static final int INFO = 0;

	public static final int PING = 1;

	public static final int PONG = 2;

	public static final int LOGIN_REQUEST = 3;

	public static final int LOGIN_RESPONSE = 4;

	public static final int OFF_LINE = 5;

	public static final int BREAK_LINE = 6;

	public static final int GET_OFF_LINE = 7;

	public static final int MESSAGE = 8;

	public static final int ORDERING = 9;

	public static final int TEXT = 10;

	public static final int PICTURE = 11;

	public static final int AUDIO = 12;

	public static final int CASE_HISTORY = 13;

	public static final int RESPONSE = 99;

	/**
	 * Created eagerly, so getHeader returns a non-null header unless null is passed to setHeader.
	 */
	private MessageHeader header = new MessageHeader();

	/**
	 * Serializing a message also serializes this body, so any object put here must be serializable
	 * for that to succeed.
	 */
	private Object body;

	public MessageHeader getHeader()
	{
		return header;
	}

	public void setHeader(MessageHeader header)
	{
		this.header = header;
	}

	public Object getBody()
	{
		return body;
	}

	public void setBody(Object body)
	{
		this.body = body;
	}
}
