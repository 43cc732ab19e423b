/*
 * Defines three string action constants, all under the "user.push." prefix, for pushed message
 * kinds.
 */
package com.belreria.user.config;

public class BroastCastAction {
	// 消息已读
	public static final String MSG_CHAT_RECEIVER = "user.push.msg_receiver";
	
	// 发送咨询确认消息
	public static final String MSG_SEND_CONFIRM = "user.push.msg_confirm";
	
	// 支付订单消息
	public static final String MSG_ORDER = "user.push.order";
}
