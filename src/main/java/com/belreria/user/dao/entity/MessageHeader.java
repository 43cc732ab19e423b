/*
 * Serializable chat message header, every field a plain value with an accessor pair, so a JSON
 * library can fill it from keys of the same names. type and contentType are plain ints, 0 on a new
 * instance until set. channelId and showTime are carried as strings, like the ids.
 */
package com.belreria.user.dao.entity;

import java.io.Serializable;

/**
 * 聊天消息头，随 {@link Message} 以 JSON 收发
 */
public class MessageHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 消息类型，见 Message 中的常量 */
	private int type;
	/** 内容类型：10 文字，11 图片，12 语音，13 病历 */
	private int contentType;
	/**
	 * messageId, from, to and consultId are kept as strings, so ids are compared as text, not as
	 * numbers.
	 */
	private String messageId;
	private String from;
	private String to;
	private String consultId;
	private String filePath;
	private String showTime;
	private String channelId;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getConsultId() {
		return consultId;
	}

	public void setConsultId(String consultId) {
		this.consultId = consultId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

}
