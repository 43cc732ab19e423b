/*
 * Tests money flowing into and out of the member's balance from WXPayEntryActivity: recharges,
 * payments of orders from my orders, and payments of plus-number registrations. The balance path
 * is checked through the pay-password dialog down to the order STATE and BALANCE in the test
 * server's store. The Alipay path gets whatever result PayTask.setResultForTest left, and without
 * one it reports failure. The WeChat path answers by starting WXPayEntryActivity again, and
 * deliverWechatAnswer hands that intent back to the same screen with newIntent. Each test makes
 * its own member and order, so balances and states start from known values.
 */
package com.lanverel.main.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.homepage.register_list.ActivityMyRegisterList;
import com.belreria.user.online_clinic.doctor.ActivityInputPatientInfoAfterBuy;
import com.belreria.user.register.FragmentRegister;
import com.belreria.user.self_center.ActivityOrders;
import com.belreria.user.self_center.PersonalTest;
import com.belreria.user.self_center.account.ActivityAccountBalance;
import com.belreria.user.self_center.info.ActivityResettingPayPwd;
import com.belreria.user.views.PullToRefreshListView;
import com.lanverel.main.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends PersonalTest {

	@After
	public void alipayUnpaidAgain() {
		// Clears the Alipay result so each test starts with none set.
		PayTask.setResultForTest(null);
	}

	/** The recharge screen, opened from the balance screen of the personal-centre tab. */
	private static ActivityController<WXPayEntryActivity> openRecharge(int balance) throws Exception {
		ActivityMain main = start(ActivityMain.class, null);
		tap(openPersonalTab(main), R.id.rl_1);
		ActivityAccountBalance account = next(main, ActivityAccountBalance.class);
		// The balance text of the balance screen is waited for before going on to recharge.
		waitFor(() -> ("￥" + balance).equals(text(account.getWindow().getDecorView(), R.id.textview_balance)));
		click(account, R.id.rl_5);
		return nextController(account, WXPayEntryActivity.class);
	}

	/** The payment of the first row of my orders (its "立即支付"). */
	private static ActivityController<WXPayEntryActivity> payFromMyOrders(String price) throws Exception {
		ActivityMain main = start(ActivityMain.class, null);
		tap(openPersonalTab(main), R.id.rl_6);
		ActivityOrders orders = next(main, ActivityOrders.class);
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.lv_item)).getRefreshableView();
		// Exactly one row is expected, the order the test made.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
		View row = row(list, 0);
		assertEquals("立即支付", text(row, R.id.btn_tuikuan));
		tap(row, R.id.btn_tuikuan);
		ActivityController<WXPayEntryActivity> pay = nextController(orders, WXPayEntryActivity.class);
		// The payment screen is only used once it shows the order's price.
		waitFor(() -> ("￥" + price).equals(text(screen(pay), R.id.tv_service_price)));
		return pay;
	}

	private static View screen(ActivityController<WXPayEntryActivity> pay) {
		return pay.get().getWindow().getDecorView();
	}

	/** The pay-password dialog, once shown. */
	private static void waitForPasswordDialog() {
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only a showing dialog that has the input field counts, which tells the password
			// dialog apart from other dialogs.
			return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.et_dialog_input) != null;
		});
	}

	/** Hands the WeChat stand-in's answer (it starts this screen again) to the screen. */
	private static void deliverWechatAnswer(ActivityController<WXPayEntryActivity> pay) {
		// peek does not take the intent off the queue; the wait only sees that it exists, and
		// getNextStartedActivity then takes it.
		waitFor(() -> shadowOf(pay.get()).peekNextStartedActivity() != null);
		Intent answer = shadowOf(pay.get()).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// newIntent delivers the answer to the running screen through onNewIntent, not by starting
		// a new one.
		pay.newIntent(answer);
	}

	@Test
	public void balanceIsShownAndRechargesThroughTheStandInsLeaveItAsItWas() throws Exception {
		UserInfo user = newMember(50, null);
		ActivityController<WXPayEntryActivity> recharge = openRecharge(50);
		// This field shows the bare number, while after a paid recharge it shows the 元 form.
		assertEquals("50", text(screen(recharge), R.id.textview_balance));
		type(recharge.get(), R.id.et_money, "20");
		check(recharge.get(), R.id.cb_pay);
		click(recharge.get(), R.id.btn_recharge);
		// With no Alipay result set the recharge fails and the stored balance stays 50.
		waitFor(() -> "支付失败".equals(toast()));
		assertEquals(50, member(user).getIntValue("BALANCE"));

		check(recharge.get(), R.id.cb_wxpay);
		click(recharge.get(), R.id.btn_recharge);
		deliverWechatAnswer(recharge);
		// The WeChat answer reports a cancel; the screen stays open and the balance is unchanged.
		waitFor(() -> "用户取消支付".equals(toast()));
		assertFalse(recharge.get().isFinishing());
		assertEquals(50, member(user).getIntValue("BALANCE"));
	}

	@Test
	public void rechargeReportedPaidShowsTheNewBalance() throws Exception {
		UserInfo user = newMember(50, null);
		ActivityController<WXPayEntryActivity> recharge = openRecharge(50);
		// A result string that the screen takes as paid.
		PayTask.setResultForTest("resultStatus={9000};memo={};result={}");
		member(user).put("BALANCE", 70); // what the payment service's notice to the server does
		// Without this the balance reloaded after paying could be the cached 50 instead of 70.
		cachedRepliesExpire();
		type(recharge.get(), R.id.et_money, "20");
		check(recharge.get(), R.id.cb_pay);
		click(recharge.get(), R.id.btn_recharge);
		waitFor(() -> "70元".equals(text(screen(recharge), R.id.textview_balance)));
		// After a paid recharge the amount field is cleared.
		assertEquals("", text(screen(recharge), R.id.et_money));
	}

	@Test
	public void failedRechargeRequestClosesTheProgressAndSaysSo() throws Exception {
		newMember(50, null);
		ActivityController<WXPayEntryActivity> recharge = openRecharge(50);
		type(recharge.get(), R.id.et_money, "20");
		check(recharge.get(), R.id.cb_pay);
		Field routes = StandInServer.class.getDeclaredField("routes");
		routes.setAccessible(true);
		// The real route is taken from the private routes map first so it can be put back
		// afterwards.
		StandInServer.Api sign = ((Map<?, StandInServer.Api>) routes.get(server)).get("rechargesign.do");
		server.route("rechargesign.do", null); // the server answers 404
		try {
			click(recharge.get(), R.id.btn_recharge);
			waitFor(() -> "充值失败,请重试".equals(toast()));
		} finally {
			server.route("rechargesign.do", sign);
		}
		// An empty fragment manager shows the progress dialog fragment was dismissed after the
		// failure.
		assertTrue("progress closed", recharge.get().getFragmentManager().getFragments().isEmpty());
	}

	@Test
	public void orderPaidFromTheBalanceGoesOnToThePatientForm() throws Exception {
		UserInfo user = newMember(80, "654321");
		JSONObject order = newOrder(user, 201, 11, "50");
		ActivityController<WXPayEntryActivity> pay = payFromMyOrders("50");
		assertEquals("￥80", text(screen(pay), R.id.tv_account_balance));
		check(pay.get(), R.id.cb_account_1);
		click(pay.get(), R.id.tv_ok);
		waitForPasswordDialog();
		enterInDialog("654321");
		// The balance path sets order and consultation STATE to 1 and takes the price: 80 − 50 =
		// 30.
		waitFor(() -> order.getIntValue("STATE") == 1);
		assertEquals(1, server.store.find("consults", "CONSULTID", order.get("CONSULTID")).getIntValue("STATE"));
		assertEquals(30, member(user).getIntValue("BALANCE"));
		waitFor(pay.get()::isFinishing);
		Intent next = shadowOf(pay.get()).getNextStartedActivity();
		assertEquals(ActivityInputPatientInfoAfterBuy.class.getName(), next.getComponent().getClassName());
		// Once paid, the screen goes on to the patient form with the consultation id in the
		// "consultid" extra.
		assertEquals(order.getString("CONSULTID"), next.getStringExtra("consultid"));
	}

	@Test
	public void tooLittleBalanceIsRefusedAndTheOrderStaysUnpaid() throws Exception {
		// Balance 10 against a price of 50; the password is still asked and the server's refusal
		// comes back as a toast.
		UserInfo user = newMember(10, "654321");
		JSONObject order = newOrder(user, 201, 11, "50");
		ActivityController<WXPayEntryActivity> pay = payFromMyOrders("50");
		check(pay.get(), R.id.cb_account_1);
		click(pay.get(), R.id.tv_ok);
		waitForPasswordDialog();
		enterInDialog("654321");
		waitFor(() -> "支付失败 余额不足".equals(toast()));
		// The order stays at STATE 0, the balance at 10, and the screen stays open.
		assertEquals(0, order.getIntValue("STATE"));
		assertEquals(10, member(user).getIntValue("BALANCE"));
		assertFalse(pay.get().isFinishing());
	}

	@Test
	public void alipayAndWechatStandInsLeaveTheOrderUnpaid() throws Exception {
		UserInfo user = newMember(80, "654321");
		JSONObject order = newOrder(user, 201, 10, "30");
		ActivityController<WXPayEntryActivity> pay = payFromMyOrders("30");
		check(pay.get(), R.id.cb_account_2);
		click(pay.get(), R.id.tv_ok);
		// cb_account_2 is the Alipay path; with no result set it fails.
		waitFor(() -> "支付失败".equals(toast()));

		check(pay.get(), R.id.cb_account_weixin);
		click(pay.get(), R.id.tv_ok);
		deliverWechatAnswer(pay);
		waitFor(() -> "用户取消支付".equals(toast()));
		assertEquals(0, order.getIntValue("STATE"));
		assertEquals(80, member(user).getIntValue("BALANCE"));
		assertFalse(pay.get().isFinishing());
	}

	@Test
	public void withoutAPayPasswordOneIsSetFirstThenThePaymentGoesThrough() throws Exception {
		UserInfo user = newMember(80, null);
		JSONObject order = newOrder(user, 201, 10, "30");
		ActivityController<WXPayEntryActivity> pay = payFromMyOrders("30");
		check(pay.get(), R.id.cb_account_1);
		click(pay.get(), R.id.tv_ok);
		// Without a pay password the screen asks in an alert first; its positive button starts the
		// screen that sets one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);

		Intent setting = startedForResult(pay.get(), ActivityResettingPayPwd.class.getName());
		ActivityResettingPayPwd set = start(ActivityResettingPayPwd.class, setting);
		click(set, R.id.tv_resetting_get_authcode);
		waitFor(() -> !set.findViewById(R.id.tv_resetting_get_authcode).isEnabled());
		type(set, R.id.et_resetting_authcode, server.store.find("codes", "PHONE", user.getPhone()).getString("CODE"));
		type(set, R.id.et_resetting_pwd, "445566");
		type(set, R.id.et_resetting_repeat_pwd, "445566");
		click(set, R.id.btn_sbumit);
		waitFor(set::isFinishing);
		// The set screen's own result code and intent are handed back to the payment screen, which
		// then asks for the new password.
		answer(pay.get(), setting, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());

		waitForPasswordDialog();
		enterInDialog("445566");
		waitFor(() -> order.getIntValue("STATE") == 1);
		// 80 − 30 leaves 50.
		assertEquals(50, member(user).getIntValue("BALANCE"));
		waitFor(pay.get()::isFinishing); // an online consultation paid from my orders goes back there
	}

	@Test
	public void plusNumberToPayIsPaidFromTheBalanceAndListedPaid() throws Exception {
		UserInfo user = newMember(100, "654321");
		JSONObject order = newOrder(user, 201, 18, "20");
		JSONObject application = server.store.find("consults", "CONSULTID", order.get("CONSULTID"));
		// The consultation needs CHECKSTATE 1 before the list shows the row with its pay label.
		application.put("CHECKSTATE", 1); // the doctor confirmed: to pay
		ActivityController<ActivityMyRegisterList> mine = myPlusNumbers();
		ListView list = plusList(mine.get());
		waitFor(() -> list.getAdapter().getCount() == 1 && "去付款".equals(text(row(list, 0), R.id.tv_state)));
		tap(row(list, 0), R.id.tv_state);

		ActivityController<WXPayEntryActivity> pay = nextController(mine.get(), WXPayEntryActivity.class);
		waitFor(() -> "￥100".equals(text(screen(pay), R.id.tv_account_balance)));
		assertEquals("￥20", text(screen(pay), R.id.tv_service_price));
		check(pay.get(), R.id.cb_account_1);
		click(pay.get(), R.id.btn_buy_rightnow);
		waitForPasswordDialog();
		enterInDialog("654321");
		waitFor(() -> order.getIntValue("STATE") == 1);
		// 100 − 20 leaves 80.
		assertEquals(80, member(user).getIntValue("BALANCE"));
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);
		// A dialog with tv_ok follows the payment, and its button closes the payment screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertTrue(pay.get().isFinishing());

		// Resuming the list reloads it, and the row then shows the paid label.
		mine.pause().resume();
		waitFor(() -> "已付款".equals(text(row(list, 0), R.id.tv_state)));
	}

	@Test
	public void plusNumberIsNotPaidWithTooLittleBalanceNorThroughTheAlipayStandIn() throws Exception {
		UserInfo user = newMember(10, "654321");
		JSONObject order = newOrder(user, 201, 18, "20");
		server.store.find("consults", "CONSULTID", order.get("CONSULTID")).put("CHECKSTATE", 1);
		// The payment screen is started directly with the extras a plus-number payment reads here:
		// channel, type, price, record id and order number.
		Intent intent = new Intent().putExtra("channel", "FragmentMyPlusNum").putExtra("type", 18)
				.putExtra("price", "20").putExtra("key_hungnum_recordid", order.getString("CONSULTID"))
				.putExtra("orderNumber", order.getString("ORDERNUMBER"));
		WXPayEntryActivity pay = start(WXPayEntryActivity.class, intent);
		waitFor(() -> "￥10".equals(text(pay.getWindow().getDecorView(), R.id.tv_account_balance)));
		check(pay, R.id.cb_account_1);
		click(pay, R.id.btn_buy_rightnow);
		// Asserted with no wait: 10 < 20 is caught on the screen before any request.
		assertEquals("您的余额不足", toast());
		check(pay, R.id.cb_account_2);
		click(pay, R.id.btn_buy_rightnow);
		// The Alipay path with no result set fails too, so order and balance stay as they were.
		waitFor(() -> "支付失败".equals(toast()));
		assertEquals(0, order.getIntValue("STATE"));
		assertEquals(10, member(user).getIntValue("BALANCE"));
	}

	@Test
	public void plusNumberDearerThanTheBalanceByAFractionIsRefused() throws Exception {
		UserInfo user = newMember(10, "654321");
		// A price of 10.5 against a balance of 10: short by 0.5.
		JSONObject order = newOrder(user, 201, 18, "10.5");
		server.store.find("consults", "CONSULTID", order.get("CONSULTID")).put("CHECKSTATE", 1);
		ActivityMyRegisterList mine = myPlusNumbers().get();
		ListView list = plusList(mine);
		waitFor(() -> "去付款".equals(text(row(list, 0), R.id.tv_state)));
		tap(row(list, 0), R.id.tv_state);
		ActivityController<WXPayEntryActivity> pay = nextController(mine, WXPayEntryActivity.class);
		waitFor(() -> "￥10".equals(text(screen(pay), R.id.tv_account_balance)));
		assertEquals("￥10.5", text(screen(pay), R.id.tv_service_price));
		check(pay.get(), R.id.cb_account_1);
		click(pay.get(), R.id.btn_buy_rightnow);
		assertEquals("您的余额不足", toast());
		Dialog shown = ShadowDialog.getLatestDialog();
		// The shortfall has to stop the payment before the password dialog is shown.
		assertFalse("password asked", shown != null && shown.isShowing());
	}

	/** My registrations, opened from the registration tab, on its plus-number page. */
	private static ActivityController<ActivityMyRegisterList> myPlusNumbers() throws Exception {
		ActivityMain main = start(ActivityMain.class, null);
		click(main, R.id.ll2_main_tab);
		idle(500);
		Field register = ActivityMain.class.getDeclaredField("register");
		register.setAccessible(true);
		// The register fragment is a private field of ActivityMain, read by reflection to reach
		// its view.
		tap(((FragmentRegister) register.get(main)).getView(), R.id.tv_my_order_num);
		ActivityController<ActivityMyRegisterList> mine = nextController(main, ActivityMyRegisterList.class);
		// The second radio button switches the list to its plus-number page.
		click(mine.get(), R.id.radio_button_reusable_2);
		return mine;
	}

	/** The list of the plus-number page of my registrations. */
	private static ListView plusList(Activity mine) {
		View page = mine.findViewById(R.id.container_volunteer_movement);
		// Waits until the page holds a touchable tv_state, which only appears once the rows have
		// loaded.
		waitFor(() -> {
			for (View v : page.getTouchables()) {
				if (v.getId() == R.id.tv_state) {
					return true;
				}
			}
			return false;
		});
		View found = page;
		for (View v : page.getTouchables()) {
			if (v.getId() == R.id.tv_state) {
				found = v;
			}
		}
		// Walks up from the last tv_state found to the nearest ListView holding it.
		while (!(found instanceof ListView)) {
			found = (View) found.getParent();
		}
		return (ListView) found;
	}
}
