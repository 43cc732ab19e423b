/*
 * Drives the personal-centre tab of the main screen and the screens it opens with Robolectric:
 * log-out, the notification switches, the order list with its refund, appeal and cancel buttons,
 * the member's own QR code and the scanner, and the about and feedback screens. Every test first
 * makes a fresh member with newMember and starts ActivityMain, then moves from screen to screen
 * through the intents each screen starts. Results are checked twice: in the views, and in the
 * records the test server's store holds after each request. Replies arrive asynchronously, so each
 * check that depends on one waits with waitFor instead of asserting at once.
 */
package com.belreria.user.self_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.belreria.user.MyApplication;
import com.belreria.user.common.ActivityLogin;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.self_center.about_kmt.ActivityAboutKMT;
import com.belreria.user.self_center.about_kmt.ActivityFeedBack;
import com.belreria.user.self_center.account.ActivitySafeTips;
import com.belreria.user.service.netty.NettyConnectService;
import com.belreria.user.util.ZxingUtil;
import com.belreria.user.views.PullToRefreshListView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lanverel.main.R;

import google.android.zxing.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SelfCenterTest extends PersonalTest {

	@Test
	public void tabShowsTheMemberAndLogOutOpensLogin() throws Exception {
		UserInfo user = newMember(0, null);
		ActivityMain main = start(ActivityMain.class, null);
		View tab = openPersonalTab(main);
		assertEquals(user.getName(), text(tab, R.id.tv_personal_name));
		assertEquals(user.getPhone(), text(tab, R.id.tv_personal_phone));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.btn_log_out).getVisibility());

		// One tap must do three things, each checked below: clear the login flag, stop the
		// long-lived connection service, and start the login screen from main.
		tap(tab, R.id.btn_log_out);
		assertFalse(MyApplication.isLogin());
		// getNextStoppedService hands back the oldest stop request not yet read, so the connection
		// service has to be the first service stopped after the tap.
		assertEquals(NettyConnectService.class.getName(),
				shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
		next(main, ActivityLogin.class);
		// The same tab view is read again after log-out, so the tab has to redraw itself for the
		// logged-out state while main is still alive: the log-out button goes and rl_personal_2
		// shows.
		assertEquals(View.GONE, tab.findViewById(R.id.btn_log_out).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_personal_2).getVisibility());
	}

	@Test
	public void switchesAreSavedAndShownAgain() throws Exception {
		UserInfo user = newMember(0, null);
		ActivityMain main = start(ActivityMain.class, null);
		View tab = openPersonalTab(main);
		tap(tab, R.id.iv_seting);
		ActivitySetting setting = next(main, ActivitySetting.class);
		click(setting, R.id.check_1);
		// The toast is the only sign on screen that the save request came back, so the store is
		// read only after it appears.
		waitFor(() -> "修改成功".equals(toast()));
		// SWICH holds the switches as a comma-separated list; the new member's value becomes "0,1"
		// once check_1 is toggled.
		assertEquals("0,1", member(user).getString("SWICH"));
		// The first settings screen is finished so the second tap starts a new one, which has to
		// build its state again from the saved value.
		setting.finish();

		tap(tab, R.id.iv_seting);
		ActivitySetting again = next(main, ActivitySetting.class);
		// "0,1" read back: the first flag is 0, so check_1 is off; the second is 1, so check_2 is
		// on.
		assertFalse(((CompoundButton) again.findViewById(R.id.check_1)).isChecked());
		assertTrue(((CompoundButton) again.findViewById(R.id.check_2)).isChecked());
	}

	@Test
	public void paidOrderGetsARefundRequestWithAPhotoThenAnAppeal() throws Exception {
		UserInfo user = newMember(0, null);
		// Makes a consultation with doctor 201 at price "50" and its order. setPaid then puts
		// STATE 1 on both, so the list shows the row as paid and its button leads to the refund
		// screen.
		JSONObject order = newOrder(user, 201, 11, "50");
		setPaid(order);
		ActivityMain main = start(ActivityMain.class, null);
		tap(openPersonalTab(main), R.id.rl_6);
		// The controller is kept, not just the activity, so the list can be paused and resumed
		// later to load the orders again.
		ActivityController<ActivityOrders> orders = nextController(main, ActivityOrders.class);
		ListView list = orderRows(orders.get(), 1);
		View row = row(list, 0);
		assertEquals("已支付", text(row, R.id.tv_referstate));
		tap(row, R.id.btn_tuikuan);

		ActivityRefund refund = next(orders.get(), ActivityRefund.class);
		// The refund screen only shows its scroll view once its data has loaded; the grid and form
		// below are used after that.
		waitFor(() -> refund.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		GridView photos = (GridView) refund.findViewById(R.id.noScrollgridview);
		// Clicking the grid's first cell opens a pop-up, and its camera item starts the capture
		// request that the next two lines answer.
		photos.performItemClick(row(photos, 0), 0, 0);
		tap(shadowOf(refund.getApplication()).getLatestPopupWindow().getContentView(), R.id.item_popupwindows_camera);
		Intent camera = startedForResult(refund, MediaStore.ACTION_IMAGE_CAPTURE);
		// The picture file is written at the EXTRA_OUTPUT uri before the result is answered, so a
		// file is already there when the screen reacts to RESULT_OK.
		writePicture((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		answer(refund, camera, Activity.RESULT_OK, null);
		// After the photo is added the grid's adapter reports 2 cells.
		assertEquals(2, photos.getAdapter().getCount());
		type(refund, R.id.et_contnt, "医生未按时来电");
		click(refund, R.id.btn_submit);
		waitFor(refund::isFinishing);
		// The test expects order STATE 4 after the request, and an appeal record holding the typed
		// text and a picture URL from the upload.
		assertEquals(4, order.getIntValue("STATE"));
		JSONObject request = server.store.find("appeals", "ORDERID", order.get("ORDERID"));
		assertEquals("医生未按时来电", request.getString("CONTENT"));
		assertTrue(request.getString("PICTURE").startsWith("http"));

		// Without this wait the list's reload on resume could get the cached GET reply from before
		// the refund and still show the row as paid.
		cachedRepliesExpire();
		orders.pause().resume();
		row = row(orderRows(orders.get(), 1), 0);
		assertEquals("已申请退款", text(row, R.id.tv_referstate));
		// The refunded row's button now carries the appeal label and opens the same refund screen,
		// which lists earlier requests in its history list.
		assertEquals("申诉", text(row, R.id.btn_tuikuan));
		tap(row, R.id.btn_tuikuan);
		ActivityRefund appeal = next(orders.get(), ActivityRefund.class);
		waitFor(() -> appeal.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		ListView history = (ListView) appeal.findViewById(R.id.listview);
		assertEquals("我的申诉：医生未按时来电", text(row(history, 0), R.id.tv_refund_reason));
		type(appeal, R.id.et_contnt, "请尽快处理");
		click(appeal, R.id.btn_submit);
		waitFor(appeal::isFinishing);
		// Two appeal records for one order: the refund request from the first visit and the appeal
		// from the second.
		assertEquals(2, server.store.where("appeals", "ORDERID", order.get("ORDERID")).size());
	}

	@Test
	public void unpaidRewardOrderCanBeCancelled() throws Exception {
		UserInfo user = newMember(0, null);
		// An order of type 17 with no doctor, left unpaid, so its row button offers the cancel.
		JSONObject order = newOrder(user, null, 17, "30");
		ActivityMain main = start(ActivityMain.class, null);
		tap(openPersonalTab(main), R.id.rl_6);
		ActivityOrders orders = next(main, ActivityOrders.class);
		tap(row(orderRows(orders, 1), 0), R.id.btn_tuikuan);
		// In this dialog the negative button is the one that goes on with the cancel; the store's
		// order then reaches STATE 7.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> order.getIntValue("STATE") == 7);
		// The row is built again on each poll, so the label comes from whatever data the adapter
		// holds at that moment.
		waitFor(() -> "已取消".equals(text(row(orderRows(orders, 1), 0), R.id.tv_referstate)));
	}

	@Test
	public void refusedCancelOfAPaidRewardOrderShowsOnlyTheServersMessage() throws Exception {
		UserInfo user = newMember(0, null);
		JSONObject order = newOrder(user, null, 17, "30");
		setPaid(order);
		// Order paid but consultation set to STATE 3, a case in which the server refuses the
		// cancel.
		server.store.find("consults", "CONSULTID", order.get("CONSULTID")).put("STATE", 3);
		ActivityMain main = start(ActivityMain.class, null);
		tap(openPersonalTab(main), R.id.rl_6);
		ActivityOrders orders = next(main, ActivityOrders.class);
		View row = row(orderRows(orders, 1), 0);
		assertEquals("已支付", text(row, R.id.tv_referstate));
		tap(row, R.id.btn_tuikuan);
		waitFor(() -> toast() != null && toast().startsWith("该订单不能取消"));
		// The wait accepts any toast starting with the server's message; the equality check then
		// rules out extra text added by the app. The balance staying 0 shows no money was
		// returned.
		assertEquals("该订单不能取消", toast());
		assertEquals(0, member(user).getIntValue("BALANCE"));
	}

	@Test
	public void ownCodeIsShownAndAScannedDoctorCodeFollowsTheDoctor() throws Exception {
		UserInfo user = newMember(0, null);
		ActivityMain main = start(ActivityMain.class, null);
		tap(openPersonalTab(main), R.id.rl_4);
		ActivityScan scan = next(main, ActivityScan.class);
		Bitmap own = ((BitmapDrawable) ((ImageView) scan.findViewById(R.id.iv_2code)).getDrawable()).getBitmap();
		// The scan screen's own QR image has to decode to the member id.
		assertEquals(user.getMemberId(), decode(own));

		click(scan, R.id.btn_scan);
		Intent scanning = startedForResult(scan, CaptureActivity.class.getName());
		// The scanner is started by hand from the intent the scan screen asked for; it in turn
		// asks the camera for a picture, answered with a QR bitmap of "http-kmt-201" in the "data"
		// extra.
		CaptureActivity capture = start(CaptureActivity.class, scanning);
		Intent camera = startedForResult(capture, MediaStore.ACTION_IMAGE_CAPTURE);
		answer(capture, camera, Activity.RESULT_OK, new Intent().putExtra("data", ZxingUtil.createQrCodeBitmap("http-kmt-201")));
		assertTrue(capture.isFinishing());
		// The scanner's result code and intent are passed back to the scan screen as the system
		// would, which then follows doctor 201, the number in the scanned text.
		answer(scan, scanning, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		waitFor(() -> "关注成功".equals(toast()));
		assertEquals(201, server.store.find("follows", "MEMBERID", user.getMemberId()).getIntValue("DOCTORID"));
	}

	@Test
	public void aboutOpensSafetyTipsAndFeedbackIsSentWithTheMember() throws Exception {
		UserInfo user = newMember(0, null);
		ActivityMain main = start(ActivityMain.class, null);
		tap(openPersonalTab(main), R.id.about_app);
		ActivityAboutKMT about = next(main, ActivityAboutKMT.class);
		assertTrue(text(about.getWindow().getDecorView(), R.id.txt_version).startsWith("V"));
		click(about, R.id.lay_safetips);
		ActivitySafeTips tips = next(about, ActivitySafeTips.class);
		// The safety-tips list is expected to show 3 rows.
		assertEquals(3, ((PullToRefreshListView) tips.findViewById(R.id.lv_item)).getRefreshableView().getAdapter().getCount());

		// The about screen is still alive after opening the tips, so its feedback row can be
		// clicked; next reads the intent started after the tips one, which was already read.
		click(about, R.id.lay_feedback);
		ActivityFeedBack feedback = next(about, ActivityFeedBack.class);
		type(feedback, R.id.etxt_fedcontent, "希望增加夜间门诊");
		click(feedback, R.id.btn_fedcmit);
		waitFor(feedback::isFinishing);
		JSONObject opinion = server.store.find("opinions", "CONTENT", "希望增加夜间门诊");
		// The opinion is found by its text, and has to carry the id of the logged-in member
		// although the form only asked for the text.
		assertEquals(user.getMemberId(), opinion.getString("MEMBERID"));
	}

	/** The order list once it shows this many rows. */
	private static ListView orderRows(ActivityOrders orders, int count) {
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.lv_item)).getRefreshableView();
		// Both the visibility and the exact row count are waited for, because the list can become
		// visible before its adapter holds the loaded rows.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == count);
		return list;
	}

	private static String decode(Bitmap bitmap) throws Exception {
		// ARGB pixels are copied row by row, with the bitmap width as the stride, into one array
		// that RGBLuminanceSource turns into grey levels.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// HybridBinarizer turns the grey levels into black and white, and MultiFormatReader finds
		// and decodes the code; with no readable code ZXing throws NotFoundException, which fails
		// the test.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}
}
