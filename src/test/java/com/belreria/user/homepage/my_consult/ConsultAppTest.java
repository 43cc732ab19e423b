package com.belreria.user.homepage.my_consult;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.belreria.user.AppTest;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.views.PullToRefreshListView;
import com.lanverel.main.R;

import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import standin.Store;

/** What the consult and chat tests share: a new member, their consults, and the screens' lists. */
public abstract class ConsultAppTest extends AppTest {

	/** A member of its own (so lists hold only this test's consults), logged in. */
	protected static UserInfo newMember() {
		return loginAs(String.format("1380%07d", server.store.nextId()));
	}

	/** A consult of the member with a seeded doctor and its order, in the given state (as a payment leaves it). */
	protected static JSONObject consult(UserInfo member, int doctorId, int typeId, int state) throws Exception {
		Method newConsult = Class.forName("standin.CommonApi").getDeclaredMethod("newConsult", Store.class,
				Object.class, Object.class, int.class, String.class, String.class);
		newConsult.setAccessible(true);
		synchronized (server.store) {
			JSONObject consult = (JSONObject) newConsult.invoke(null, server.store, member.getMemberId(), doctorId, typeId, "30", "咨询");
			consult.put("STATE", state);
			server.store.find("orders", "CONSULTID", consult.get("CONSULTID")).put("STATE", state);
			return consult;
		}
	}

	/** The home tab's tile opens my consultations. */
	protected static ActivityMyConsult openMyConsult() {
		ActivityMain main = start(ActivityMain.class, null);
		idle(500);
		click(main, R.id.rl_1);
		return next(main, ActivityMyConsult.class);
	}

	/** The list of a tab of my consultations: "line", "phone" or "visit". */
	protected static ListView tab(ActivityMyConsult a, String name) throws Exception {
		Field f = ActivityMyConsult.class.getDeclaredField(name);
		f.setAccessible(true);
		View root = ((Fragment) f.get(a)).getView();
		return ((PullToRefreshListView) root.findViewById(R.id.lv_item)).getRefreshableView();
	}

	/** The texts of the list's rows, as its adapter draws them. */
	protected static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			b.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return b.toString();
	}

	protected static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Presses a button of the alert dialog shown last. */
	protected static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle(100);
	}

	/** The message of the alert dialog shown last, or "null". */
	protected static String dialogMessage() {
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "null" : String.valueOf(org.robolectric.Shadows.shadowOf(d).getMessage());
	}

	/** The rating screen's answer to a rating taken. */
	protected static final String RATED = "评价成功,为了表示对医生的感谢,去送心意吧";

	protected static final int OK = DialogInterface.BUTTON_POSITIVE;
	protected static final int NO = DialogInterface.BUTTON_NEGATIVE;

	protected static Dialog dialog() {
		return org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	protected static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		T t = (T) f.get(o);
		return t;
	}
}
