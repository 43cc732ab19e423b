/*
 * Part of the backend stand-in (see StandInServer): stands in for the chat server that the app
 * reaches at HttpConfig.nettyUrl:nettyPort. Netty on loopback; frames are a 4-byte length and
 * UTF-8 JSON {"header":{...},"body":...}, as the app's JSONMessageCodes writes them. It greets
 * each connection (type 0 with a channelId), logs a member or doctor in (type 3 -> type 4 whose
 * body holds the messages kept while they were away), acks each message (type 99, same
 * messageId), relays it to the member or doctor in header.to with that client's own channelId
 * (kept for the next login when they are away or the write fails) and answers heartbeats
 * (type 1 -> type 2).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.AttributeKey;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatServer {

	private static final AttributeKey<String> WHO = AttributeKey.valueOf("who");
	private static final AttributeKey<String> CHANNEL_ID = AttributeKey.valueOf("channelId");
	private final StandInServer server;
	private final EventLoopGroup group = new NioEventLoopGroup(2);
	private final Map<String, Channel> online = new ConcurrentHashMap<>();
	private final AtomicInteger channelIds = new AtomicInteger();
	final int port;

	ChatServer(StandInServer server, int port) {
		this.server = server;
		Channel channel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(1 << 20, 0, 4, 0, 4),
								new LengthFieldPrepender(4), new StringDecoder(StandardCharsets.UTF_8),
								new StringEncoder(StandardCharsets.UTF_8), new Handler());
					}
				}).bind(new InetSocketAddress("127.0.0.1", port)).syncUninterruptibly().channel();
		this.port = ((InetSocketAddress) channel.localAddress()).getPort();
	}

	void stop() {
		group.shutdownGracefully();
	}

	private static JSONObject frame(int type) {
		JSONObject header = new JSONObject();
		header.put("type", type);
		JSONObject frame = new JSONObject();
		frame.put("header", header);
		return frame;
	}

	/** Sends a message to a member or doctor, or keeps it for their next login. */
	public void deliver(JSONObject message) {
		String to = message.getJSONObject("header").getString("to");
		Channel channel = to == null ? null : online.get(to);
		if (channel != null && channel.isActive()) {
			// the client takes the channel id of the last header it got for the ids it makes
			JSONObject out = JSON.parseObject(message.toJSONString());
			out.getJSONObject("header").put("channelId", channel.attr(CHANNEL_ID).get());
			// a write that fails (the channel closing meanwhile) keeps the message too
			channel.writeAndFlush(out.toJSONString()).addListener(f -> {
				if (!f.isSuccess()) {
					keep(to, message);
				}
			});
		} else if (to != null) {
			keep(to, message);
		}
	}

	private void keep(String to, JSONObject message) {
		synchronized (server.store) {
			JSONObject kept = new JSONObject();
			kept.put("TO", to);
			kept.put("MESSAGE", message);
			server.store.table("offlineMessages").add(kept);
		}
	}

	private class Handler extends SimpleChannelInboundHandler<String> {

		@Override
		public void channelActive(ChannelHandlerContext ctx) {
			JSONObject hello = frame(0);
			ctx.channel().attr(CHANNEL_ID).set(String.valueOf(channelIds.incrementAndGet()));
			hello.getJSONObject("header").put("channelId", ctx.channel().attr(CHANNEL_ID).get());
			ctx.writeAndFlush(hello.toJSONString());
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) {
			String who = ctx.channel().attr(WHO).get();
			if (who != null) {
				online.remove(who, ctx.channel());
			}
		}

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, String text) {
			JSONObject message = JSON.parseObject(text);
			JSONObject header = message.getJSONObject("header");
			switch (header.getIntValue("type")) {
			case 1: // heartbeat
				ctx.writeAndFlush(frame(2).toJSONString());
				break;
			case 3: // login: the reply's body holds what was kept while away
				String who = header.getString("from");
				ctx.channel().attr(WHO).set(who);
				online.put(who, ctx.channel());
				JSONArray kept = new JSONArray();
				synchronized (server.store) {
					for (JSONObject row : server.store.where("offlineMessages", "TO", who)) {
						kept.add(row.get("MESSAGE"));
						server.store.table("offlineMessages").remove(row);
					}
				}
				JSONObject reply = frame(4);
				reply.getJSONObject("header").put("channelId", ctx.channel().attr(CHANNEL_ID).get());
				reply.getJSONObject("header").put("to", who);
				reply.put("body", kept.toJSONString());
				ctx.writeAndFlush(reply.toJSONString());
				break;
			case 8: // a message: ack it, then relay it
				JSONObject ack = frame(99);
				ack.getJSONObject("header").put("messageId", header.getString("messageId"));
				ctx.writeAndFlush(ack.toJSONString());
				deliver(message);
				break;
			default: // acks (99) and notices need no answer
				break;
			}
		}
	}
}
