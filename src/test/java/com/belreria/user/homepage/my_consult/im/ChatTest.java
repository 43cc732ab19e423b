/*
 * Drives the app's chat end to end under Robolectric against the test server. A Netty client plays
 * the doctor, and the app's own connection service is started the way the home screen asks for it.
 * The tests check text, picture, voice and case-history messages in both directions, messages
 * delivered at login with their unread marks, the notification shown away from the chat, and
 * paying a gift from the balance. Before each test the static chat link is cleared, and after each
 * one the service is destroyed and the doctor disconnected. Tests that chat create the doctor
 * before home(), which waits for login, then reach the chat through openMyConsult and openChat.
 */
package com.belreria.user.homepage.my_consult.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.dao.entity.Message;
import com.belreria.user.dao.entity.MessageHeader;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.homepage.my_consult.ActivityMyConsult;
import com.belreria.user.homepage.my_consult.ConsultAppTest;
import com.belreria.user.online_clinic.doctor.ChooseCaseHistoryActivity;
import com.belreria.user.service.netty.JSONMessageCodes;
import com.belreria.user.service.netty.NettyConnectService;
import com.lanverel.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

/**
 * The server, its store and screen helpers such as start, click, next, waitFor, rows and type are
 * inherited through ConsultAppTest, since none of them is declared or statically imported here.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ConsultAppTest {

	/** A doctor's side of the chat: a client of the stand-in's chat server with the app's frames. */
	static class Doctor extends SimpleChannelInboundHandler<Message> {
		/**
		 * Kept as a string because it is written as the From of every frame the doctor sends or
		 * answers.
		 */
		final String id;
		/**
		 * Filled on the Netty event-loop thread and drained by next() on the test thread, so a
		 * blocking queue carries messages between the two threads.
		 */
		final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
		/**
		 * Counted down by the first type 4 frame; the constructor blocks on it.
		 */
		final CountDownLatch loggedIn = new CountDownLatch(1);
		/**
		 * One event-loop thread per doctor, owned here and shut down in close().
		 */
		final NioEventLoopGroup group = new NioEventLoopGroup(1);
		final Channel channel;

		/**
		 * Needs the server already listening on server.chatPort. sync() blocks until the TCP
		 * connect finishes, and the constructor then fails the test unless a type 4 frame arrives
		 * within 10 seconds.
		 */
		Doctor(int id) throws Exception {
			this.id = String.valueOf(id);
			channel = new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
				@Override
				protected void initChannel(SocketChannel ch) {
					// The handler is this Doctor itself, added once per instance. It sits after
					// the codec, so channelRead0 receives decoded Message objects and writes are
					// encoded by the same codec.
					ch.pipeline().addLast(new JSONMessageCodes(), Doctor.this);
				}
			}).connect("127.0.0.1", server.chatPort).sync().channel();
			assertTrue(loggedIn.await(10, TimeUnit.SECONDS));
		}

		/**
		 * Runs on the event-loop thread. A type 0 frame is answered by rewriting and returning the
		 * same message, a type 4 frame releases the constructor, and a type 8 frame is
		 * acknowledged and queued. Frames of every other type are dropped.
		 */
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, Message msg) {
			MessageHeader header = msg.getHeader();
			if (header.getType() == 0) {
				header.setType(3);
				header.setFrom(id);
				// The reply gets a fresh id built from nanoTime and the header's channel id, with
				// From set to this doctor.
				header.setMessageId(System.nanoTime() + header.getChannelId());
				ctx.writeAndFlush(msg);
			} else if (header.getType() == 4) {
				loggedIn.countDown();
			} else if (header.getType() == 8) {
				// The acknowledgement is a new frame of type 99 that carries only the received
				// message id. It is written before the message is queued, so a test that has read
				// the message knows the ack is already on its way.
				Message ack = new Message();
				ack.getHeader().setType(99);
				ack.getHeader().setMessageId(header.getMessageId());
				ctx.writeAndFlush(ack);
				inbox.add(msg);
			}
		}

		/**
		 * Builds a type 8 frame as a message to the app. consultId goes through String.valueOf, so
		 * any JSON value is accepted, and null becomes the text "null".
		 */
		void send(String to, Object consultId, int contentType, String body) {
			Message msg = new Message();
			MessageHeader header = msg.getHeader();
			header.setType(8);
			header.setMessageId("d" + System.nanoTime());
			header.setFrom(id);
			header.setTo(to);
			header.setConsultId(String.valueOf(consultId));
			header.setContentType(contentType);
			header.setShowTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			msg.setBody(body);
			// Blocks until the frame is written, and throws if the write fails.
			channel.writeAndFlush(msg).syncUninterruptibly();
		}

		/** The next message that reached the doctor (the app's main looper runs meanwhile). */
		Message next() {
			waitFor(() -> !inbox.isEmpty());
			// Only next() removes from the queue, so once waitFor has seen an entry, poll returns
			// a message and not null.
			return inbox.poll();
		}

		/**
		 * The channel is closed and waited for first; the group's graceful shutdown is started but
		 * not awaited.
		 */
		void close() {
			channel.close().syncUninterruptibly();
			group.shutdownGracefully();
		}
	}

	/**
	 * Set by the tests that chat, so closeChatLink can disconnect it; null in the gift tests.
	 */
	private Doctor doctor;
	/**
	 * Set only by home(); null when a test never starts the service.
	 */
	private ServiceController<NettyConnectService> service;

	@Before
	public void freshChatLink() throws Exception {
		// The static nettyOperate field is private, so reflection sets it to null. A null target
		// is allowed because the field is static.
		java.lang.reflect.Field f = NettyOperate.class.getDeclaredField("nettyOperate");
		f.setAccessible(true);
		f.set(null, null);
		// Clearing the map too keeps entries left by an earlier test from delaying the first
		// test's wait for an empty map.
		NettyOperate.map.clear();
	}

	@After
	public void closeChatLink() {
		// Both clean-ups are null-checked because some tests create neither a service nor a
		// doctor.
		if (service != null) {
			service.destroy();
		}
		if (doctor != null) {
			doctor.close();
		}
	}

	/** The system's top screen, which the chat service asks for (Robolectric knows none by itself); null: none known. */
	private static void onTop(Class<? extends Activity> screen) {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = screen == null ? null : new ComponentName(app, screen);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(screen == null ? Collections.<ActivityManager.RunningTaskInfo>emptyList() : Collections.singletonList(task));
	}

	/** Home as the program starts; the chat service it starts is run as the system would, until logged in to the chat server. */
	private ActivityMain home() throws Exception {
		ActivityMain main = start(ActivityMain.class, null);
		// Marked as the top screen before the service is created, so the service sees home on top
		// from its first look.
		onTop(ActivityMain.class);
		// Takes the service that home started and checks that it is the connection service before
		// running it.
		Intent intent = shadowOf(main).getNextStartedService();
		assertEquals(NettyConnectService.class.getName(), intent.getComponent().getClassName());
		// create() followed by startCommand with flags 0 and start id 1 runs the service lifecycle
		// as the system would for one start.
		service = Robolectric.buildService(NettyConnectService.class, intent).create().startCommand(0, 1);
		// Login is detected by NettyOperate's private header field becoming non-null. Reflection
		// errors are wrapped because the lambda cannot throw checked exceptions.
		waitFor(() -> {
			try {
				return field(NettyOperate.getInstance(), "header") != null;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		idle(500);
		return main;
	}

	private static ActivityMyConsult openMyConsult(ActivityMain main) {
		// The consult screen is the next activity that home starts, and it is then marked as the
		// top screen so the service treats it as visible.
		click(main, R.id.rl_1);
		ActivityMyConsult a = next(main, ActivityMyConsult.class);
		onTop(ActivityMyConsult.class);
		return a;
	}

	/** The chat of the online tab's first row. */
	private static ActivityChat openChat(ActivityMyConsult a) throws Exception {
		ListView line = tab(a, "line");
		// The online tab fills its rows after the screen opens, so the doctor's row is awaited
		// before row 0 is tapped.
		waitFor(() -> rows(line).contains("张明"));
		tap(line, 0);
		ActivityChat chat = next(a, ActivityChat.class);
		onTop(ActivityChat.class);
		// openChat returns only after the rl view becomes visible, and the tests treat that as the
		// chat being ready.
		waitFor(() -> chat.findViewById(R.id.rl).getVisibility() == View.VISIBLE);
		return chat;
	}

	private static String shown(ActivityChat chat) {
		// The texts of every row in the chat's message list, built by the inherited rows helper.
		return rows((ListView) chat.findViewById(R.id.listview));
	}

	/**
	 * Reads the whole body into memory in 4096-byte chunks. The loop stops when read returns 0 or
	 * -1. It is used to compare the uploaded bytes with the bytes the doctor's message points to.
	 */
	private static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/**
	 * Creates a new member, a patient row in the store's patients table, and a consult with doctor
	 * 201, the id every Doctor here is built with. The consult is returned through the one-element
	 * array because the method's return value is the member.
	 */
	private static UserInfo memberWithConsult(JSONObject[] consult) throws Exception {
		UserInfo me = newMember();
		JSONObject patient = new JSONObject();
		patient.put("PATIENTID", server.store.nextId());
		patient.put("MEMBERID", me.getMemberId());
		patient.put("PATIENTNAME", "王小明");
		patient.put("SEX", "男");
		server.store.table("patients").add(patient);
		consult[0] = consult(me, 201, 10, 1);
		// The consult row gets the patient's id, name and sex, so the chat and the case-history
		// message can find the patient.
		for (String key : new String[] {"PATIENTID", "PATIENTNAME", "SEX"}) {
			consult[0].put(key, patient.get(key));
		}
		return me;
	}

	private void touch(ActivityChat chat, int action, int[] at) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and the coordinates are window
		// coordinates. The event is recycled after dispatch because it came from the obtain pool.
		MotionEvent e = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
		chat.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void textPictureAndVoiceToTheDoctorHisReplyAndTheHistory() throws Exception {
		JSONObject[] consult = new JSONObject[1];
		UserInfo me = memberWithConsult(consult);
		// The doctor connects before home() so the server can route the app's first message to it.
		doctor = new Doctor(201);
		ActivityMain main = home();
		ActivityMyConsult a = openMyConsult(main);
		ActivityChat chat = openChat(a);

		type(chat, R.id.et_msg, "头痛三天了");
		click(chat, R.id.btn_send);
		Message text = doctor.next();
		// The typed text is expected with content type 10, the member as sender and the consult's
		// id.
		assertEquals(10, text.getHeader().getContentType());
		assertEquals("头痛三天了", text.getBody());
		assertEquals(me.getMemberId(), text.getHeader().getFrom());
		assertEquals(consult[0].getString("CONSULTID"), text.getHeader().getConsultId());

		doctor.send(me.getMemberId(), consult[0].get("CONSULTID"), 10, "多喝水，注意休息");
		waitFor(() -> shown(chat).contains("多喝水，注意休息"));

		// a picture from the album
		click(chat, R.id.btn_add);
		click(chat, R.id.btn_album);
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Files.write(photo.toPath(), "a photo".getBytes());
		// Answers the ACTION_PICK request with a file URI, as a gallery would. The doctor must
		// then receive a content type 11 message whose body is a URL serving exactly the file's
		// bytes.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Message picture = doctor.next();
		assertEquals(11, picture.getHeader().getContentType());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), download((String) picture.getBody()));

		// a voice clip: the send button turns to voice, held on the record button for over a second
		click(chat, R.id.btn_send);
		idle(200);
		int[] at = new int[2];
		// Window coordinates of the record button, moved 5 pixels inward so the touch lands inside
		// it.
		chat.findViewById(R.id.btn_record).getLocationInWindow(at);
		at[0] += 5;
		at[1] += 5;
		touch(chat, MotionEvent.ACTION_DOWN, at);
		// The clip's path is read from the chat's private audiofile field after ACTION_DOWN, so it
		// holds the path used for this press.
		String clip = field(chat, "audiofile");
		try (FileOutputStream mic = new FileOutputStream(clip)) { // what the microphone records
			mic.write(amr(100));
		}
		long pressed = System.currentTimeMillis();
		// The hold is measured in wall-clock time, and waitFor keeps the looper running, so the
		// chat's own timers advance while the test waits.
		waitFor(() -> System.currentTimeMillis() - pressed > 1200);
		touch(chat, MotionEvent.ACTION_UP, at);
		Message voice = doctor.next();
		assertEquals(12, voice.getHeader().getContentType());
		// The voice message must carry content type 12 and a URL whose download equals the bytes
		// written to the clip file.
		assertArrayEquals(amr(100), download((String) voice.getBody()));

		// everything sent is acknowledged, then kept: the chat opened again shows it all
		waitFor(() -> NettyOperate.map.isEmpty());
		chat.finish();
		// Reopening from the same consult screen builds a new chat, which must load the history on
		// its own.
		ActivityChat again = openChat(a);
		String history = shown(again);
		assertTrue(history, history.contains("头痛三天了") && history.contains("多喝水，注意休息"));
		ListView list = (ListView) again.findViewById(R.id.listview);
		// Four rows are expected: the typed text, the reply, the picture and the voice clip. Index
		// 3 is the clip, and after a hold of over 1200 ms its length must read "2″".
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("2″", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.tv_time)).getText().toString());
	}

	@Test
	public void aVoiceReplyWhoseClipCannotBeFetchedIsStillShown() throws Exception {
		JSONObject[] consult = new JSONObject[1];
		UserInfo me = memberWithConsult(consult);
		doctor = new Doctor(201);
		ActivityChat chat = openChat(openMyConsult(home()));
		String gone;
		// Store access is locked on server.store, which the server's own threads also use. The
		// file is saved and then removed by the last path segment of its URL, so the URL exists
		// but can no longer be fetched.
		synchronized (server.store) {
			gone = server.saveFile(uploadOf(amr(100)));
			server.store.files.remove(gone.substring(gone.lastIndexOf('/') + 1));
		}
		doctor.send(me.getMemberId(), consult[0].get("CONSULTID"), 12, gone);
		// The row must still appear, with the length "1″", even though the clip cannot be fetched.
		waitFor(() -> shown(chat).contains("1″"));
	}

	@Test
	public void aCaseHistorySentInTheChatOpens() throws Exception {
		JSONObject[] consult = new JSONObject[1];
		UserInfo me = memberWithConsult(consult);
		JSONObject history = new JSONObject();
		history.put("HISTORYID", server.store.nextId());
		history.put("PATIENTID", consult[0].get("PATIENTID"));
		history.put("ILLTIME", "2026-01-05");
		history.put("SYMPTOM", "偏头痛");
		history.put("DETAILS", "夜间加重");
		server.store.table("histories").add(history);
		doctor = new Doctor(201);
		ActivityChat chat = openChat(openMyConsult(home()));

		click(chat, R.id.btn_choose_case);
		// Peeked rather than taken, so the same request intent can be handed back with the
		// picker's result once next() has built the picker.
		Intent asked = shadowOf(chat).peekNextStartedActivity();
		ChooseCaseHistoryActivity choose = next(chat, ChooseCaseHistoryActivity.class);
		ListView cases = (ListView) choose.findViewById(R.id.listview_dialog_choose_deparments);
		waitFor(() -> cases.getAdapter() != null && cases.getAdapter().getCount() == 1);
		View row = cases.getAdapter().getView(0, null, cases);
		((CheckBox) row.findViewById(R.id.checkbox_case_history)).setChecked(true);
		click(choose, R.id.tv_ok);
		// The picker runs standalone, so its result code and intent are passed to the chat by
		// hand.
		shadowOf(chat).receiveResult(asked, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

		Message sent = doctor.next();
		assertEquals(13, sent.getHeader().getContentType());
		// The body is the patient's name, a fixed label and the history's id joined with a dash.
		assertEquals("王小明的病历-" + history.get("HISTORYID"), sent.getBody());
		ListView list = (ListView) chat.findViewById(R.id.listview);
		waitFor(() -> rows(list).contains("王小明的病历"));
		// Row 0 is the only message in this chat, so its case-history view is the one just sent.
		list.getAdapter().getView(0, null, list).findViewById(R.id.lay_case_history).performClick();
		ActivityCaseHistory shown = next(chat, ActivityCaseHistory.class);
		// The case-history list sits inside a PullToRefreshListView, so its rows are read from the
		// inner refreshable view.
		ListView histories = ((com.belreria.user.views.PullToRefreshListView) shown.findViewById(R.id.lv_item)).getRefreshableView();
		waitFor(() -> rows(histories).contains("症状简述:偏头痛"));
		assertTrue(rows(histories).contains("王小明|") && rows(histories).contains("夜间加重"));
	}

	@Test
	public void messagesSentWhileOfflineArriveAtLoginAndCountAsUnread() throws Exception {
		JSONObject[] consult = new JSONObject[1];
		UserInfo me = memberWithConsult(consult);
		doctor = new Doctor(201);
		byte[] clip = amr(100);
		String clipUrl;
		synchronized (server.store) {
			// The clip is stored before the doctor sends its URL; the lock is the same one the
			// server's threads use.
			clipUrl = server.saveFile(uploadOf(clip));
		}
		doctor.send(me.getMemberId(), consult[0].get("CONSULTID"), 10, "检查结果出来了吗？");
		doctor.send(me.getMemberId(), consult[0].get("CONSULTID"), 12, clipUrl);
		// Both messages must sit in the store's offlineMessages for the member before the app
		// starts, so they can only reach it at login.
		waitFor(() -> {
			synchronized (server.store) {
				return server.store.where("offlineMessages", "TO", me.getMemberId()).size() == 2;
			}
		});

		ActivityMain main = home();
		// The home screen must show its red point with the count 2, one for each message stored
		// while the member was offline.
		waitFor(() -> main.findViewById(R.id.rl_red_point).getVisibility() == View.VISIBLE
				&& "2".equals(((TextView) main.findViewById(R.id.textViewTips)).getText().toString()));
		ActivityMyConsult a = openMyConsult(main);
		ListView line = tab(a, "line");
		waitFor(() -> rows(line).contains("张明"));
		assertEquals(View.VISIBLE, line.getAdapter().getView(0, null, line).findViewById(R.id.iv_redpoint).getVisibility());

		ActivityChat chat = openChat(a);
		String shown = shown(chat);
		assertTrue(shown, shown.contains("检查结果出来了吗？") && shown.contains("2″"));
		// Opening the chat must clear the row's unread mark, which can happen after the screen
		// shows, so it is awaited.
		waitFor(() -> line.getAdapter().getView(0, null, line).findViewById(R.id.iv_redpoint).getVisibility() == View.GONE);

		// away from the chat screens (here: no top screen known), a message raises a notification
		onTop(null);
		doctor.send(me.getMemberId(), consult[0].get("CONSULTID"), 10, "明天来复诊");
		NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(notices).getAllNotifications().isEmpty()
				&& "明天来复诊".equals(String.valueOf(shadowOf(shadowOf(notices).getAllNotifications().get(0)).getContentText())));
		// The notification's title and text come from the first notification posted, the same one
		// whose text was awaited.
		assertEquals("你有新消息", String.valueOf(shadowOf(shadowOf(notices).getAllNotifications().get(0)).getContentTitle()));
	}

	private static standin.StandInServer.Upload uploadOf(byte[] data) throws Exception {
		// Upload's constructor is not public, so reflection builds an upload named reply.amr
		// around the given bytes.
		java.lang.reflect.Constructor<standin.StandInServer.Upload> c =
				standin.StandInServer.Upload.class.getDeclaredConstructor(String.class, byte[].class);
		c.setAccessible(true);
		return c.newInstance("reply.amr", data);
	}

	@Test
	public void aGiftAfterTheRatingIsPaidFromTheBalance() throws Exception {
		JSONObject[] consult = new JSONObject[1];
		UserInfo me = memberWithConsult(consult);
		JSONObject member = server.store.find("members", "MEMBERID", me.getMemberId());
		// The balance and pay password are set on the store's member row, and the same password is
		// set on the logged-in user so the app's copy matches.
		member.put("BALANCE", 100);
		member.put("PAYPASSWORD", "852852");
		me.setPayPwd("852852");
		// No doctor or service is needed here, so home is started directly without home().
		ActivityChat chat = openChat(openMyConsult(start(ActivityMain.class, null)));

		click(chat, R.id.go2prise);
		OrderEvaluateActivity rate = next(chat, OrderEvaluateActivity.class);
		type(rate, R.id.edit_text_order_evaluate, "解答耐心");
		click(rate, R.id.btn_order_evaluate_start);
		press(OK);
		waitFor(() -> RATED.equals(dialogMessage()));
		press(OK);
		SendRewardActivity gift = next(rate, SendRewardActivity.class);
		assertEquals("张明", ((TextView) gift.findViewById(R.id.tv_doctor_name)).getText().toString());
		click(gift, R.id.rb_4);
		type(gift, R.id.et_money, "8");
		click(gift, R.id.btn_submit);
		PaySendRewardActivity pay = next(gift, PaySendRewardActivity.class);
		waitFor(() -> "￥100".equals(((TextView) pay.findViewById(R.id.tv_account_balance)).getText().toString()));
		assertEquals("￥8", ((TextView) pay.findViewById(R.id.tv_service_price)).getText().toString());
		((CheckBox) pay.findViewById(R.id.cb_account_1)).setChecked(true);
		click(pay, R.id.btn_buy_rightnow);
		((TextView) dialog().findViewById(R.id.et_dialog_input)).setText("852852");
		dialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "送心意成功".equals(toast()));
		assertTrue(pay.isFinishing());
		// 100 minus the gift of 8 leaves 92. The consult row's STATE must have moved to 3 after
		// the rating and the gift.
		assertEquals(92, member.getIntValue("BALANCE"));
		assertEquals(3, consult[0].getIntValue("STATE"));
	}

	@Test
	public void aGiftLargerThanTheBalanceIsRefused() throws Exception {
		UserInfo me = newMember();
		JSONObject member = server.store.find("members", "MEMBERID", me.getMemberId());
		member.put("BALANCE", 5);
		member.put("PAYPASSWORD", "852852");
		me.setPayPwd("852852");
		// as the gift screen starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySendRewardActivity.class);
		intent.putExtra("doctorId", "201");
		intent.putExtra("price", "10");
		PaySendRewardActivity pay = start(PaySendRewardActivity.class, intent);
		waitFor(() -> "￥5".equals(((TextView) pay.findViewById(R.id.tv_account_balance)).getText().toString()));
		((CheckBox) pay.findViewById(R.id.cb_account_1)).setChecked(true);
		click(pay, R.id.btn_buy_rightnow);
		((TextView) dialog().findViewById(R.id.et_dialog_input)).setText("852852");
		dialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "余额不足".equals(toast()));
		// A price of 10 exceeds the balance of 5, so the payment is refused with a toast and the
		// store's balance stays at 5.
		assertEquals(5, member.getIntValue("BALANCE"));
	}
}
