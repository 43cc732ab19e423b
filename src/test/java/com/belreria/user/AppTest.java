package com.belreria.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belreria.user.config.HttpConfig;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.service.LocationService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Base of the app's tests: the stand-in backend, fresh app singletons, and waiting on the main looper. */
public abstract class AppTest {

	/** One stand-in server per class loader, as HttpConfig reads its address once per class loader. */
	protected static StandInServer server;

	@Before
	public void startBackend() throws Exception {
		if (server == null) {
			server = StandInServer.start(0, 0);
			System.setProperty("app.backend", server.backendSetting());
		}
		// the app keeps these in statics, which outlive Robolectric's per-test application
		reset("com.belreria.user.MyApplication", "userInfo");
		reset("com.belreria.user.MyApplication", "appKeepTime");
		reset("com.belreria.user.MyApplication", "appAuthCodeIpl");
		reset("com.belreria.user.dao.local.SharedPreferencesData", "mSharedPreferencesData");
		reset("com.belreria.user.util.HttpManager", "mHttpUtils");
		reset("com.belreria.user.dao.local.SqlDao", "instance");
		reset("com.belreria.user.dao.local.MessageManager", "manager");
		reset("com.belreria.user.service.LocationService", "mLocation");
		reset("com.belreria.user.service.LocationService", "mLocationSelected");
		HttpConfig.nettyPort = server.chatPort;
	}

	/** Each test ends with nothing of its own under way, so that no late reply lands in the next one. */
	@After
	public void endQuiet() {
		waitFor(() -> true);
	}

	/**
	 * A member of the stand-in (registered there when new), logged in on the device as the
	 * login screen leaves it: phone, password and member id kept.
	 */
	protected static UserInfo loginAs(String phone) {
		JSONObject member = server.store.find("members", "MOBILE", phone);
		if (member == null) {
			member = new JSONObject();
			member.put("MEMBERID", server.store.nextId());
			member.put("MOBILE", phone);
			member.put("PASSWORD", "123456");
			member.put("MEMBERNAME", "测试" + phone.substring(7));
			member.put("PHOTOURL", "");
			member.put("SWICH", "1,1");
			member.put("BALANCE", 0);
			server.store.table("members").add(member);
		}
		UserInfo user = new UserInfo();
		user.setMemberId(member.getString("MEMBERID"));
		user.setPhone(phone);
		user.setPwd(member.getString("PASSWORD"));
		user.setName(member.getString("MEMBERNAME"));
		user.setPayPwd(member.getString("PAYPASSWORD"));
		MyApplication.setUserInfo(user);
		return user;
	}

	private static void reset(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Runs the main looper (clock included) until cond holds and no HTTP reply is still on its
	 * way to the app; fails after 10 s.
	 */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (!(cond.getAsBoolean() && httpQuiet())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** No request running in the HTTP stand-in's threads and nothing due on the main looper. */
	protected static boolean httpQuiet() {
		try {
			Field f = Class.forName("com.lidroid.xutils.HttpUtils").getDeclaredField("EXECUTOR");
			f.setAccessible(true);
			ThreadPoolExecutor executor = (ThreadPoolExecutor) f.get(null);
			return executor.getActiveCount() == 0 && executor.getQueue().isEmpty()
					&& shadowOf(Looper.getMainLooper()).isIdle();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the main looper run for the given time. */
	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The next activity that this one started, built and shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
		}
		return show(Robolectric.buildActivity(expected, intent)).get();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return show(Robolectric.buildActivity(cls, intent)).get();
	}

	/** Shows a screen, then waits, as a user who sees it does, until its first replies have landed. */
	protected static <T extends Activity> ActivityController<T> show(ActivityController<T> c) {
		c.setup();
		waitFor(() -> true);
		return c;
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Taps the first row of a list or grid that shows the text. */
	protected static void tapRow(AdapterView<?> list, String text) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the location service that a screen started (other services passed over), as the system would. */
	protected static ServiceController<LocationService> runLocationService(Activity from) {
		Intent intent;
		do {
			intent = shadowOf(from).getNextStartedService();
			if (intent == null) {
				throw new AssertionError("location service not started");
			}
		} while (!intent.getComponent().getClassName().equals(LocationService.class.getName()));
		return Robolectric.buildService(LocationService.class, intent).create();
	}

	/** An AMR-NB clip of the given number of 20 ms frames (12.2 kbit/s). */
	protected static byte[] amr(int frames) {
		byte[] clip = new byte[6 + frames * 32];
		System.arraycopy("#!AMR\n".getBytes(), 0, clip, 0, 6);
		for (int i = 0; i < frames; i++) {
			clip[6 + i * 32] = 0x3C;
		}
		return clip;
	}

	/** Every text shown under a view. */
	protected static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView) {
				b.append(((TextView) v).getText()).append('|');
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					b.append(texts(((ViewGroup) v).getChildAt(i)));
				}
			}
		}
		return b.toString();
	}
}
