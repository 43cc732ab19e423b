/*
 * Starts or stops NettyConnectService on system broadcasts: on a connectivity change it starts the
 * service when NetworkChecker reports a connection and stops it otherwise, and on boot completion
 * it starts it whatever the network state.
 */
package com.belreria.user.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belreria.user.service.netty.NettyConnectService;
import com.belreria.user.util.NetworkChecker;

/**
 * 观察网络变换 : 自启动 , 网络变化
 */
public class AppBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent intentNetty = new Intent(context,NettyConnectService.class);

		
		switch(intent.getAction()){
			case "android.net.conn.CONNECTIVITY_CHANGE":
				if(NetworkChecker.isNetworkConnected(context)){
												// 开启服务
					context.startService(intentNetty);
				}else {
					context.stopService(intentNetty);
				}
				break;
			case "android.intent.action.BOOT_COMPLETED":
				// 开机自启动
				context.startService(intentNetty);
				break;

		}

	}

}
