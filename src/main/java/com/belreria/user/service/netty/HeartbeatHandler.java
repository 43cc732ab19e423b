/*
 * Handles heartbeat traffic on the Netty connection. An incoming type 0 is answered with the same
 * message rewritten as type 3, sent from the logged-in member with a fresh id. Type 2 is
 * swallowed, and every other type is passed on with fireChannelRead. When an idle-state event
 * reports ALL_IDLE, the handler sends its own type-1 message from the member.
 */
package com.belreria.user.service.netty;

import com.belreria.user.MyApplication;
import com.belreria.user.dao.entity.Message;
import com.belreria.user.dao.entity.MessageHeader;
import com.lidroid.xutils.util.LogUtils;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * 心跳
 */
public  class HeartbeatHandler extends SimpleChannelInboundHandler<Message> {

	
	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Message msg) throws Exception {
		
		switch(msg.getHeader().getType()){
			case 0:
				// When nobody is logged in the heartbeat is neither answered nor forwarded.
				if (!MyApplication.isLogin()) {
					LogUtils.e("========================================================id =  memberId不合法,禁止心跳");
					break;
				}
				// 收到服务器的心跳，回复一个心跳给对方
				String messageId = System.nanoTime()+msg.getHeader().getChannelId();
				msg.getHeader().setFrom(MyApplication.getMemberId());
				msg.getHeader().setType(3);
				msg.getHeader().setMessageId(messageId);
				ctx.writeAndFlush(msg);
				break;
			case 2:
				
				break;
			default:
				ctx.fireChannelRead(msg);
				break;
			// Case 4 does the same as default; branch order does not matter here because each one
			// ends with break.
			case 4:
				ctx.fireChannelRead(msg);
				break;
		}
	}
	//不断检测channel的idle状态
	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		Channel channel=ctx.channel();
		if (evt instanceof IdleStateEvent) {

			IdleStateEvent e = (IdleStateEvent) evt;

			// Only ALL_IDLE sends a heartbeat; reader-only or writer-only idle events, and all
			// other events, are ignored and not forwarded.
			if (e.state() == IdleState.ALL_IDLE) {
				Message message = new Message();
				MessageHeader header = new MessageHeader();
				header.setType(1);
				header.setFrom(MyApplication.getMemberId());
				message.setHeader(header);
				ctx.writeAndFlush(message);
				LogUtils.e(channel.remoteAddress() + "---ALL_IDLE");
			}
		}

	}

}
