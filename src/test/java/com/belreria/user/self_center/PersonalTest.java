package com.belreria.user.self_center;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belreria.user.AppTest;
import com.belreria.user.MyApplication;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.dao.entity.UserInfo;
import com.lanverel.main.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Base64;

import standin.Store;

/** Steps shared by the personal-centre and payment tests. */
public abstract class PersonalTest extends AppTest {

	private static int lastPhone = 0;

	@Before
	public void noCodeCountdown() throws Exception {
		// the 60 s countdown of a code sent in an earlier test is a static of the app
		MyApplication.setmKeepTime(null);
		Field callback = MyApplication.class.getDeclaredField("appAuthCodeIpl");
		callback.setAccessible(true);
		callback.set(null, null);
	}

	/** A new member of the stand-in with this balance and pay password (null: none), logged in as login leaves it. */
	protected static UserInfo newMember(int balance, String payPassword) {
		String phone = String.format("1370909%04d", ++lastPhone);
		UserInfo user = loginAs(phone);
		JSONObject member = member(user);
		member.put("BALANCE", balance);
		member.put("PAYPASSWORD", payPassword);
		user.setPayPwd(payPassword);
		user.setStrSwitch(member.getString("SWICH"));
		user.setHeadPhoto(member.getString("PHOTOURL"));
		MyApplication.setUserInfo(user);
		return user;
	}

	protected static JSONObject member(UserInfo user) {
		return server.store.find("members", "MEMBERID", user.getMemberId());
	}

	/** The main screen on its personal-centre tab; returns the tab's view. */
	protected static View openPersonalTab(ActivityMain main) throws Exception {
		click(main, R.id.ll4_main_tab);
		idle(500);
		Field field = ActivityMain.class.getDeclaredField("selfCenter");
		field.setAccessible(true);
		return ((FragmentSelfCenter) field.get(main)).getView();
	}

	/** Like next(), but keeps the controller (to pause and resume the screen). */
	protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
		}
		return show(Robolectric.buildActivity(expected, intent));
	}

	/** Lets the second pass for which the app keeps a GET reply (HttpManager's cache, on the wall clock). */
	protected static void cachedRepliesExpire() {
		long end = System.currentTimeMillis() + 1100;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	protected static void tap(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** Ticks a check box (a choice, e.g. of the way to pay). */
	protected static void check(Activity screen, int id) {
		((android.widget.CompoundButton) screen.findViewById(id)).setChecked(true);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Types into the shown dialog's input (DialogFactory.showInputDialog) and presses OK. */
	protected static void enterInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_dialog_input)).setText(text);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	/** A row of a list, built as the list would show it. */
	protected static View row(android.widget.AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The intent that the screen started for a result with this action or for this screen (earlier ones skipped). */
	protected static Intent startedForResult(Activity screen, String actionOrScreen) {
		for (ShadowActivity.IntentForResult r; (r = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
			if (actionOrScreen.equals(r.intent.getAction())
					|| r.intent.getComponent() != null && actionOrScreen.equals(r.intent.getComponent().getClassName())) {
				return r.intent;
			}
		}
		throw new AssertionError("not started: " + actionOrScreen);
	}

	/** Answers a request of the screen as the system would. */
	protected static void answer(Activity screen, Intent request, int resultCode, Intent data) {
		shadowOf(screen).receiveResult(request, resultCode, data);
	}

	/** Writes a small picture where a camera or crop screen was asked to put it. */
	protected static void writePicture(Uri uri) throws Exception {
		try (FileOutputStream out = new FileOutputStream(uri.getPath())) {
			out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
		}
	}

	/** A consultation and its unpaid order, as the purchase screens have the server make them; returns the order. */
	protected static JSONObject newOrder(UserInfo user, Integer doctorId, int typeId, String money) throws Exception {
		Method newConsult = Class.forName("standin.CommonApi").getDeclaredMethod("newConsult", Store.class,
				Object.class, Object.class, int.class, String.class, String.class);
		newConsult.setAccessible(true);
		JSONObject consult = (JSONObject) newConsult.invoke(null, server.store, user.getMemberId(), doctorId, typeId, money, "订单" + typeId);
		return server.store.find("orders", "CONSULTID", consult.get("CONSULTID"));
	}

	/** The order and its consultation as a payment leaves them. */
	protected static void setPaid(JSONObject order) {
		order.put("STATE", 1);
		server.store.find("consults", "CONSULTID", order.get("CONSULTID")).put("STATE", 1);
	}
}
