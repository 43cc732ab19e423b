/*
 * Mutable holder for one chat message as the chat screen uses it: sender and receiver ids,
 * consultation id, content, timing, and the flags that track sending. msg_type and source_type are
 * plain ints whose meanings are listed on the fields, and send and fail together describe
 * delivery.
 */
package com.belreria.user.dao.entity;

/**
 * 聊天界面中的一条消息
 */
public class ChatMessage {

	private String messageId;
	private String consultid;
	private String from;
	private String to;
	private String name;
	private String headImg;
	/** 消息内容：文字，或文件的地址 */
	private String body;
	/** 本地文件路径 */
	private String filePath;
	private String time;
	/** 内容类型：10 文字，11 图片，12 语音，13 病历 */
	private int msg_type;
	/** 0 收到的，1 发出的 */
	private int source_type;
	/** 语音时长，毫秒 */
	private long duration;
	/** 是否正在发送 */
	private boolean send;
	/** 是否发送失败 */
	private boolean fail;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getConsultid() {
		return consultid;
	}

	public void setConsultid(String consultid) {
		this.consultid = consultid;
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

	public void setName(String name) {
		this.name = name;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}

	/**
	 * Until setSource_type is called the value is 0, which marks the message as received.
	 */
	public int getSource_type() {
		return source_type;
	}

	public void setSource_type(int source_type) {
		this.source_type = source_type;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * Both send and fail start false on a new instance, so a message reads as neither pending nor
	 * failed until a setter runs.
	 */
	public boolean isSend() {
		return send;
	}

	public void setSend(boolean send) {
		this.send = send;
	}

	public boolean isFail() {
		return fail;
	}

	public void setFail(boolean fail) {
		this.fail = fail;
	}

}
