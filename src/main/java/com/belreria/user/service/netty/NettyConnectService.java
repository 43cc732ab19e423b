/*
 * Keeps one TCP connection to the chat message server open while the user is logged in. onCreate
 * builds a single-thread Netty bootstrap whose pipeline adds idle detection, JSON message coding,
 * a heartbeat handler and the client handler. onStartCommand calls connect, which hands each new
 * channel to NettyOperate. When an attempt fails or the channel closes, reconnect schedules
 * another connect on the same event loop. isRunning, isConnecting and channel are shared between
 * the main thread and the event loop, which is why they are volatile.
 */
package com.belreria.user.service.netty;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belreria.user.MyApplication;
import com.belreria.user.config.HttpConfig;
import com.belreria.user.homepage.my_consult.im.NettyOperate;
import com.lidroid.xutils.util.LogUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

/**
 * 聊天长连接服务：连接消息服务器，断开后隔一段时间重连，服务停止时关闭
 */
public class NettyConnectService extends Service {

	/** 无读写多少秒后发心跳 **/
	private static final int ALL_IDLE_SECONDS = 30;
	/** 断开后多少秒重连 **/
	private static final int RECONNECT_SECONDS = 5;

	private NioEventLoopGroup group;
	private Bootstrap bootstrap;
	private volatile Channel channel;
	private volatile boolean isConnecting;
	private volatile boolean isRunning;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isRunning = true;
		// A single event-loop thread carries both the socket I/O and the delayed reconnect tasks.
		group = new NioEventLoopGroup(1);
		bootstrap = new Bootstrap();
		bootstrap.group(group)
				.channel(NioSocketChannel.class)
				.option(ChannelOption.TCP_NODELAY, true)
				.handler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) throws Exception {
						ch.pipeline().addLast(
								new IdleStateHandler(0, 0, ALL_IDLE_SECONDS, TimeUnit.SECONDS),
								new JSONMessageCodes(),
								new HeartbeatHandler(),
								new ClientChannelHandler(NettyConnectService.this));
					}
				});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 未登录时没有要收的消息
		if (!MyApplication.isLogin()) {
			stopSelf();
			// START_NOT_STICKY keeps the system from recreating the service after it is killed;
			// the START_STICKY below asks for a restart.
			return START_NOT_STICKY;
		}
		connect();
		return START_STICKY;
	}

	/**
	 * 没有连接时连接服务器，连上后把通道交给NettyOperate
	 */
	private synchronized void connect() {
		// Guards against duplicate attempts. onStartCommand can run many times and reconnect tasks
		// can overlap, yet at most one connect is in flight, and none starts while an active
		// channel exists.
		if (!isRunning || isConnecting || (channel != null && channel.isActive())) {
			return;
		}
		isConnecting = true;
		LogUtils.e("连接消息服务器 " + HttpConfig.nettyUrl + ":" + HttpConfig.nettyPort);
		bootstrap.connect(HttpConfig.nettyUrl, HttpConfig.nettyPort).addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture future) throws Exception {
				// Cleared before any reconnect is scheduled, so the next connect is not refused by
				// the guard.
				isConnecting = false;
				if (future.isSuccess()) {
					channel = future.channel();
					NettyOperate.getInstance().setChannel(channel);
					LogUtils.e("消息服务器已连接");
					// Each successful channel gets its own close listener, so any later drop,
					// including one the server causes, leads to a reconnect.
					channel.closeFuture().addListener(new ChannelFutureListener() {
						@Override
						public void operationComplete(ChannelFuture future) throws Exception {
							LogUtils.e("消息服务器连接已断开");
							reconnect();
						}
					});
				} else {
					LogUtils.e("连接消息服务器失败");
					reconnect();
				}
			}
		});
	}

	/**
	 * 服务还在运行且仍是登录状态时，延时重连
	 */
	private void reconnect() {
		// Does nothing once onDestroy has run or the group's shutdown has begun.
		if (!isRunning || group.isShuttingDown()) {
			return;
		}
		group.schedule(new Runnable() {
			@Override
			public void run() {
				// Login is checked again when the task runs 5 seconds later, so a logout in
				// between ends the retry loop. While the user stays logged in, failures retry
				// every 5 seconds with no limit.
				if (MyApplication.isLogin()) {
					connect();
				}
			}
		}, RECONNECT_SECONDS, TimeUnit.SECONDS);
	}

	@Override
	public void onDestroy() {
		// Cleared before the channel is closed, so the reconnect call from the close listener
		// returns at once.
		isRunning = false;
		if (channel != null) {
			channel.close();
		}
		// 断开后发送的消息提示连接失败
		NettyOperate.getInstance().setChannel(null);
		NettyOperate.getInstance().setHeader(null);
		// Released last. The isRunning checks in connect and reconnect keep late callbacks from
		// starting new work.
		group.shutdownGracefully();
		super.onDestroy();
	}
}
