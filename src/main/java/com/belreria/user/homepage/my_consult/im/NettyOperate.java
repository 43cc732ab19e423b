/*
 * Keeps the chat channel and the last header set through setHeader, and sends ChatMessage objects
 * over that channel. The public sendMessage checks the network and that a header exists, then
 * stamps a message id. It uploads picture (11) and audio (12) files first and sends the server's
 * reply as the body, while sending every other type straight away. Each sent Message is stored in
 * map under its id before it is written, and problems reach the caller only through onFailure,
 * because onSuccess is never called here.
 */
package com.belreria.user.homepage.my_consult.im;

import com.belreria.user.MyApplication;
import com.belreria.user.dao.entity.ChatMessage;
import com.belreria.user.dao.entity.Message;
import com.belreria.user.dao.entity.MessageHeader;
import com.belreria.user.util.HttpManager;
import com.belreria.user.util.NetworkChecker;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.netty.channel.Channel;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

public class NettyOperate {
	private static NettyOperate nettyOperate;

	/**
	 * Creates the instance on the first call and returns that same instance after that.
	 */
	public static NettyOperate getInstance() {
		if (nettyOperate == null) {
			nettyOperate = new NettyOperate();
		}
		return nettyOperate;
	}

	private Channel channel;
	private MessageHeader header;
	/**
	 * Keyed by message id and filled by the private sendMessage before each write.
	 */
	public static Map<String, Message> map = new Hashtable<String, Message>();
	private Message message;

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public void setHeader(MessageHeader header) {
		this.header = header;
	}

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	/**
	 * setHeader and setChannel must have been called first. Each send gets its own message, with
	 * the channel id of the last received header, so map keeps every sent message apart.
	 */
	private void sendMessage(ChatMessage chatMsg) {
		Message message = new Message();
		MessageHeader header = message.getHeader();
		// Needs header to be set already; the public sendMessage checks it before any path reaches
		// here.
		header.setChannelId(this.header.getChannelId());
		header.setMessageId(chatMsg.getMessageId());
		header.setTo(chatMsg.getTo());
		header.setFrom(chatMsg.getFrom());
		header.setType(8);
		header.setContentType(chatMsg.getMsg_type());
		header.setConsultId(chatMsg.getConsultid());
		header.setFilePath(chatMsg.getFilePath());
		header.setShowTime(chatMsg.getTime());
		message.setHeader(header);
		message.setBody(chatMsg.getBody());
		// The message is stored before it is written, so the map entry exists by the time
		// writeAndFlush is called.
		map.put(chatMsg.getMessageId(), message);
		channel.writeAndFlush(message);
	}

	/**
	 * 发送消息
	 * @param chat
	 */
	public void sendMessage(ChatMessage chat, RequestCallBack<String> failedCallBack) {
		String msg = "";
		// Each failure is reported synchronously through onFailure with the same text as both the
		// exception message and msg.
		if (!NetworkChecker.isNetworkConnected(MyApplication.getAppContext())) {
			msg = "网络异常，请检查网络！";
			failedCallBack.onFailure(new HttpException(msg), msg);
		} else if (header == null) {
			msg = "消息服务连接失败，请退出重新登录！";
			failedCallBack.onFailure(new HttpException(msg), msg);
		} else {
			// The long and the String are joined as text. Example: nanoTime 123456 and channel id
			// "ab" give "123456ab".
			String messageId = System.nanoTime() + header.getChannelId();
			chat.setMessageId(messageId);
			if (chat.getMsg_type() == 12 || chat.getMsg_type() == 11) {
				sendFileMessage(chat, failedCallBack);
			} else {
				sendMessage(chat);
			}
		}
	}

	private void sendFileMessage(final ChatMessage chatMessage, final RequestCallBack<String> callBack) {
		File file = new File(chatMessage.getFilePath());
		String action = "";
		String param = "";

		int type = chatMessage.getMsg_type();
		// Type 11 goes to savepicture.do under the picture field; every other type reaching here,
		// meaning 12, goes to saveaudio.do under audio.
		if (type == 11) {
			action = "savepicture.do";
			param = "picture";
		} else {
			action = "saveaudio.do";
			param = "audio";
		}
		HttpManager.getMethodUpload(action, param, file, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The upload reply replaces the body, while the local path still travels in the
				// header's filePath.
				chatMessage.setBody(responseInfo.result);
				NettyOperate.this.sendMessage(chatMessage);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				String message = "消息发送失败，请重试！";
				// The caller's onFailure, as in AChatActivity, sets the fail flag again, shows the
				// message and refreshes the list.
				chatMessage.setFail(true);
				callBack.onFailure(new HttpException(message), message);
			}

		});
	}

}
