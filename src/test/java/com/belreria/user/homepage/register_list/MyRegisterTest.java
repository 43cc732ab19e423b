/*
 * Covers the member's registrations list opened from the registration tab. A booking made through
 * the RegisterFlow steps must show with its department, time, fee and pickup code; cancelling it
 * must return its place to the doctor's schedule. A plus-number application must show as waiting
 * and, once the store marks it checked, lead to the payment screen. mine() opens the list on a
 * chosen page, and shown() finds the list of whichever page is visible.
 */
package com.belreria.user.homepage.register_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.belreria.ui.activity.PlusNumTest;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.register.ActivityRegisterAppointment;
import com.belreria.user.register.ActivityRegisterDoctorDetails;
import com.belreria.user.register.RegisterFlow;
import com.lanverel.main.R;
import com.lanverel.main.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class MyRegisterTest extends RegisterFlow {

	/** From the tab: my registrations, on the page of the given radio button. */
	private ActivityMyRegisterList mine(int radio) {
		// tab and main are the inherited fields that openTab fills, so openTab must run first.
		tab.findViewById(R.id.tv_my_order_num).performClick();
		ActivityMyRegisterList mine = next(main, ActivityMyRegisterList.class);
		// The radio button chooses the page; without this click the list opens on its default
		// page.
		click(mine, radio);
		return mine;
	}

	/** The list of the page shown. */
	private static AdapterView<?> shown(ActivityMyRegisterList mine) {
		// Pages are children of one container, and only the visible child counts. The first
		// visible one wins, and an AssertionError is thrown when none is visible.
		ViewGroup pages = (ViewGroup) mine.findViewById(R.id.container_volunteer_movement);
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
				return list(pages.getChildAt(i), R.id.lv_item);
			}
		}
		throw new AssertionError("no page shown");
	}

	@Test
	public void myRegistrationsShowTheBookingAndCancelFreesItsPlace() {
		UserInfo me = loginAs("13911150701");
		addPatient(me.getMemberId(), "李四");
		openTab("云南省,昆明市,五华区");
		ActivityRegisterDoctorDetails details = doctor(hospital("市儿童医院"), "儿科", "王芳");
		// The place count before booking, compared again after the cancel to show the place was
		// returned.
		int left = left(details);
		ActivityRegisterAppointment booking = appointment(details, "剩余");
		submit(booking, "李四", "530102198001019999");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Confirms the dialog the submitted booking leaves open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		ActivityMyRegisterList mine = mine(R.id.radio_button_reusable_1);
		waitFor(() -> rows(shown(mine)).contains("市儿童医院"));
		String row = rows(shown(mine));
		assertTrue(row, row.contains("儿科|王芳"));
		assertTrue(row, row.contains("08:00—08:30"));
		assertTrue(row, row.contains("挂号费：6.00元"));
		// (?s) lets the dot cross line breaks between row texts. The row must hold a six-digit
		// pickup code followed, somewhere later, by the cancel button's text.
		assertTrue(row, row.matches("(?s).*取号密码：\\d{6}.*取 消.*"));
		// getView with no recycled view builds a fresh row for item 0, and clicking its cancel
		// button starts the cancellation.
		shown(mine).getAdapter().getView(0, null, shown(mine)).findViewById(R.id.but_cancel).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("撤消成功"));
		assertTrue(rows(shown(mine)).contains("已取消"));
		// the place is free again
		ActivityRegisterDoctorDetails again = start(ActivityRegisterDoctorDetails.class, details.getIntent());
		waitFor(() -> list(again, R.id.listView).getAdapter().getCount() > 0);
		assertEquals(left, left(again));
	}

	@Test
	public void plusNumberShowsItsStateAndToPayOpensThePayment() {
		UserInfo me = loginAs("13911150901");
		addPatient(me.getMemberId(), "周八");
		openTab("云南省,昆明市,五华区");
		PlusNumTest.apply(main, tab, "周八");
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		ActivityMyRegisterList mine = mine(R.id.radio_button_reusable_2);
		waitFor(() -> rows(shown(mine)).contains("赵强"));
		// The whole row text must match: hospital, the waiting state, department, doctor, price
		// 20, patient, then anything else.
		assertTrue(rows(shown(mine)), rows(shown(mine)).matches("(?s)盘龙区中医医院\\|待确认\\|内科\\|赵强\\|20\\|周八\\|.*"));
		// the doctor confirms: the application is to be paid
		JSONObject application = server.store.where("consults", "MEMBERID", me.getMemberId()).get(0);
		// The check is done by editing the store directly, and reopening the list makes the app
		// read the new state.
		application.put("CHECKSTATE", 1);
		ActivityMyRegisterList again = mine(R.id.radio_button_reusable_2);
		waitFor(() -> rows(shown(again)).contains("去付款"));
		// The state view of the row opens the payment screen once the state offers payment.
		shown(again).getAdapter().getView(0, null, shown(again)).findViewById(R.id.tv_state).performClick();
		WXPayEntryActivity pay = next(again, WXPayEntryActivity.class);
		String screen = texts(pay.getWindow().getDecorView());
		assertTrue(screen, screen.contains("￥20"));
	}
}
