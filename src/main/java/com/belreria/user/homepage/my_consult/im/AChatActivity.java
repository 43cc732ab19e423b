/*
 * Base for the chat screens of one consultation. onCreate loads the stored messages for the
 * consultid extra, clears their unread mark, and broadcasts com.belreria.action.message. It then
 * listens for pushed messages and delivery confirmations until onDestroy unregisters the receiver.
 * Pushed messages for the same consultation become ChatMessage objects handed to
 * refreshMessageList, which subclasses implement, and confirmations mark the matching entry in
 * list as sent. adapter is only assigned by subclasses but is used here on confirmations and
 * failed sends.
 */
package com.belreria.user.homepage.my_consult.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.belreria.user.adapter.ChatAdapter;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.dao.entity.ChatMessage;
import com.belreria.user.dao.entity.Message;
import com.belreria.user.dao.local.MessageManager;
import com.belreria.user.util.MediaRecordHelper;
import com.belreria.user.util.ShowToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.List;

abstract class AChatActivity extends UserBaseActivity {
	protected ChatAdapter adapter;//聊天信息适配器
	protected String consultid;//咨询单Id
	protected List<ChatMessage> list;//消息列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		consultid = getIntent().getStringExtra("consultid");
		// The history is read before the unread mark is deleted, and list is the same list the
		// confirmation branch below searches.
		list = MessageManager.getInstance(this).inquire(consultid);
		MessageManager.getInstance(this).deleteUnRead(consultid);
		Intent mIntent = new Intent("com.belreria.action.message");
		sendBroadcast(mIntent);

		IntentFilter filter = new IntentFilter();
		filter.addAction("user.push.msg_receiver");
		filter.addAction("user.push.msg_confirm");
		registerReceiver(br, filter);

	}

	//      获取消息信息
	private BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Pushed messages whose consult id differs from this screen's consultid are dropped.
			if (action.equals("user.push.msg_receiver")) {
				Message message = (Message) intent.getSerializableExtra("allMsg");
				int type = message.getHeader().getContentType();
				String consult = message.getHeader().getConsultId();
				if (consultid.equals(consult)) {
					String content = message.getBody().toString();
					ChatMessage chatMessage = new ChatMessage();
					// Source type 0 is used for messages arriving through this receiver.
					chatMessage.setSource_type(0);
					chatMessage.setMsg_type(type);
					chatMessage.setBody(content);
					chatMessage.setTime(message.getHeader().getShowTime());
					File file;
					switch (type) {
					// For type 12 the body is a file path, and the duration is read from that AMR
					// file, falling back to 0 on IOException. Type 11 keeps only the path, and
					// every other type is treated as plain text.
					case 12://录音
						chatMessage.setFilePath(content);
						file = new File(content);
						try {
							chatMessage.setDuration(MediaRecordHelper.getAmrDuration(file));
						} catch (IOException e) {
							chatMessage.setDuration(0);
						}
						break;
					case 11:
						chatMessage.setFilePath(content);
						break;

					}
					refreshMessageList(chatMessage);
				}
			}else if (action.equals("user.push.msg_confirm")) {
				String id = intent.getStringExtra("id");//消息id
				// The search stops at the first message whose id matches, refreshing the adapter
				// once.
				for (ChatMessage chat : list) {
					String msgId = chat.getMessageId();
					if (id.equals(msgId)) {
						chat.setSend(true);
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}

		}
	};

	/**刷新接收消息
	 * @param chatMessage 最新的聊天消息
	 */
	protected abstract void refreshMessageList(ChatMessage chatMessage);

	/**发送消息
	 * @param chatMessage 最新的聊天消息
	 */
	protected void sendMessage(final ChatMessage chatMessage) {

		// onSuccess does nothing; a sent state comes only from the user.push.msg_confirm
		// broadcast.
		NettyOperate.getInstance().sendMessage(chatMessage, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				chatMessage.setFail(true);
				ShowToast.showToast(msg, Toast.LENGTH_SHORT);
				adapter.notifyDataSetChanged();
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, so no broadcasts reach this activity
		// after it is destroyed.
		unregisterReceiver(br);
	}

}
