/*
 * Robolectric tests of my consultations: the online, phone and home-visit tabs, their detail
 * screens, rating, and the reward order. Each test seeds a fresh member's consults in a chosen
 * state with newMember and consult. It then opens the screens and checks both what they show and
 * what they write back to the same JSON records. slot and time build booking times that fall
 * before, inside or after the present moment. started checks which screen a tap launched and
 * returns its intent.
 */
package com.belreria.user.homepage.my_consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.homepage.ActivityMyDoctor;
import com.belreria.user.homepage.my_consult.im.ActivityChat;
import com.belreria.user.homepage.my_consult.im.OrderEvaluateActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanverel.main.R;
import com.lanverel.main.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MyConsultTest extends ConsultAppTest {

	private static String time(long millis, String pattern) {
		// Formats in the default time zone and locale, which the screens' own dates are compared
		// against.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/** A phone slot "yyyy-MM-dd HH:mm-HH:mm" from start for an hour. */
	private static String slot(long start) {
		// 3600000 ms is one hour, so a start at 14:30 gives the day, then 14:30-15:30, the shape
		// of a booked phone slot.
		return time(start, "yyyy-MM-dd HH:mm") + "-" + time(start + 3600000, "HH:mm");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The activity that `from` started last must be `expected`; its intent. */
	private static Intent started(Activity from, Class<?> expected) {
		// getNextStartedActivity takes the intent off the queue, so each launch can be read only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void threeTabsSearchAndAnUnpaidRowOpensPayment() throws Exception {
		UserInfo me = newMember();
		// Seeds one consult per tab state: an online question awaiting reply, a phone call three
		// days past, an unpaid phone call booked for tomorrow (86400000 ms ahead) and an unpaid
		// home visit with an address.
		consult(me, 201, 10, 1).put("CONTENT", "头痛三天");
		consult(me, 201, 11, 3).put("STARTTIME", slot(System.currentTimeMillis() - 3 * 86400000L));
		JSONObject unpaidPhone = consult(me, 202, 11, 0);
		unpaidPhone.put("STARTTIME", slot(System.currentTimeMillis() + 86400000L));
		JSONObject visit = consult(me, 203, 13, 0);
		visit.put("CHECKSTATE", 1);
		visit.put("ADDRESS", "青年路5号");

		ActivityMyConsult a = openMyConsult();
		ListView line = tab(a, "line");
		waitFor(() -> rows(line).contains("张明"));
		assertTrue(rows(line), rows(line).contains("等待医生回复|张明|在线咨询|头痛三天"));

		click(a, R.id.rl_phone);
		ListView phone = tab(a, "phone");
		waitFor(() -> rows(phone).contains("李华") && rows(phone).contains("张明"));
		// The phone tab must list both the unpaid booking and the ended call.
		assertTrue(rows(phone).contains("未付款") && rows(phone).contains("已结束"));
		// a search within the tab, then one without hits
		click(a, R.id.rl_2);
		type(a, R.id.et_search, "李华");
		click(a, R.id.ll_search);
		waitFor(() -> !rows(phone).contains("张明"));
		assertTrue(rows(phone).contains("李华"));
		assertEquals("", text(a, R.id.et_search));
		type(a, R.id.et_search, "没有这位医生");
		click(a, R.id.ll_search);
		// A name with no match empties the list, and searching 李华 again brings the row back.
		waitFor(() -> rows(phone).isEmpty());
		type(a, R.id.et_search, "李华");
		click(a, R.id.ll_search);
		waitFor(() -> rows(phone).contains("李华"));
		// With only 李华's unpaid booking listed, row 0 is that consult, and an unpaid row opens the
		// payment screen with its consultid.
		tap(phone, 0);
		assertEquals(unpaidPhone.getString("CONSULTID"), started(a, WXPayEntryActivity.class).getStringExtra("consultid"));

		click(a, R.id.rl_visit);
		ListView visits = tab(a, "visit");
		waitFor(() -> rows(visits).contains("王芳"));
		assertTrue(rows(visits).contains("上门地址:青年路5号") && rows(visits).contains("待付款"));
		// The visit is unpaid too, so its row also opens payment rather than its detail.
		tap(visits, 0);
		assertEquals(visit.getString("CONSULTID"), started(a, WXPayEntryActivity.class).getStringExtra("consultid"));
	}

	/** The detail of the member's phone consultation with 张明, from the phone tab. */
	private static ActivityDoctorPhone phoneDetail() throws Exception {
		ActivityMyConsult a = openMyConsult();
		click(a, R.id.rl_phone);
		ListView list = tab(a, "phone");
		waitFor(() -> rows(list).contains("张明"));
		tap(list, 0);
		ActivityDoctorPhone detail = next(a, ActivityDoctorPhone.class);
		// The ll section becomes visible once the detail has loaded, so the texts are read only
		// after that.
		waitFor(() -> detail.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
		return detail;
	}

	@Test
	public void phoneConsultDetailAsksForTheCallBack() throws Exception {
		UserInfo me = newMember();
		JSONObject phone = consult(me, 201, 11, 1);
		// Ten minutes ago (600000 ms) puts now inside the one-hour slot, so the call-back is
		// accepted and NUMBERS rises to 1.
		phone.put("STARTTIME", slot(System.currentTimeMillis() - 600000));
		ActivityDoctorPhone detail = phoneDetail();
		assertEquals("张明", text(detail, R.id.tv_doctor_name));
		assertEquals("第一人民医院", text(detail, R.id.tv_doctor_hospitol));
		click(detail, R.id.iv_phone);
		waitFor(() -> "拨打成功,请等待回拨".equals(toast()));
		assertEquals(1, phone.getIntValue("NUMBERS"));
	}

	@Test
	public void callBackOutsideTheBookedSlotIsRefused() throws Exception {
		UserInfo me = newMember();
		// A slot starting tomorrow puts the call-back outside it, which is answered with an alert
		// dialog instead of a toast.
		consult(me, 201, 11, 1).put("STARTTIME", slot(System.currentTimeMillis() + 86400000L));
		ActivityDoctorPhone detail = phoneDetail();
		click(detail, R.id.iv_phone);
		waitFor(() -> "请在有效时间段拨打".equals(dialogMessage()));
	}

	@Test
	public void privateDoctorDetailShowsThePeriodCallsBackAndOpensTheChat() throws Exception {
		UserInfo me = newMember();
		JSONObject bought = consult(me, 204, 12, 1);
		bought.put("PATIENTID", 1);
		bought.put("PATIENTNAME", "王小明");
		ActivityMain main = start(ActivityMain.class, null);
		idle(500);
		click(main, R.id.rl_2);
		ActivityMyDoctor myDoctors = next(main, ActivityMyDoctor.class);
		ListView list = ((com.belreria.user.views.PullToRefreshListView) myDoctors.findViewById(R.id.lv_item)).getRefreshableView();
		// The new member has bought just one private service, so the list must hold exactly one
		// row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		tap(list, 0);
		ActivityDoctorPrivate detail = next(myDoctors, ActivityDoctorPrivate.class);
		java.util.Calendar end = java.util.Calendar.getInstance();
		end.add(java.util.Calendar.MONTH, 1);
		// The period runs from today to the same day a month on, so the day count shown is 28 to
		// 31, depending on the month's length.
		String period = time(System.currentTimeMillis(), "yyyy-MM-dd") + "至" + time(end.getTimeInMillis(), "yyyy-MM-dd");
		waitFor(() -> period.equals(text(detail, R.id.tv_time)));
		assertTrue(text(detail, R.id.tv_day).matches("(2[89]|3[01])天"));
		assertEquals("赵强", text(detail, R.id.tv_doctor_name));
		click(detail, R.id.iv_phone);
		waitFor(() -> "拨打成功,请等待医生回拨".equals(toast()));
		click(detail, R.id.iv_private_talk);
		Intent chat = started(detail, ActivityChat.class);
		assertEquals(bought.getString("CONSULTID"), chat.getStringExtra("consultid"));
		// The chat gets the consult, the doctor's id as a string and service type 12.
		assertEquals("204", chat.getStringExtra("doctorId"));
		assertEquals(12, chat.getIntExtra("serviceType", 0));
	}

	@Test
	public void homeVisitDetailShowsStateCodeContactAndDoctor() throws Exception {
		UserInfo me = newMember();
		JSONObject visit = consult(me, 201, 13, 1);
		visit.put("CHECKSTATE", 1);
		visit.put("ADDRESS", "青年路5号");
		visit.put("PHONE", "13900001111");
		visit.put("PATIENTNAME", "王小明");
		ActivityMyConsult a = openMyConsult();
		click(a, R.id.rl_visit);
		ListView list = tab(a, "visit");
		// CHECKSTATE 1 must show as waiting for the doctor's visit in both the row and the detail.
		waitFor(() -> rows(list).contains("等待医生上门"));
		tap(list, 0);
		ActivityDoctorVisit detail = next(a, ActivityDoctorVisit.class);
		assertEquals("等待医生上门", text(detail, R.id.tv_state));
		assertEquals("王小明", text(detail, R.id.tv_1));
		assertEquals("13900001111", text(detail, R.id.tv_2));
		assertEquals("青年路5号", text(detail, R.id.tv_3));
		// The QR image is read back from its pixels with ZXing and must encode consultid- followed
		// by the consult's id.
		Bitmap code = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.iv_2code)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		assertEquals("consultid-" + visit.get("CONSULTID"), read);
		waitFor(() -> "张明".equals(text(detail, R.id.tv_doctor_name)));
	}

	@Test
	public void ratingAVisitIsSeenByItsDetailScreen() throws Exception {
		UserInfo me = newMember();
		JSONObject visit = consult(me, 201, 13, 1);
		// CHECKSTATE 3 makes the row offer a rating.
		visit.put("CHECKSTATE", 3);
		ActivityMyConsult a = openMyConsult();
		click(a, R.id.rl_visit);
		ListView list = tab(a, "visit");
		waitFor(() -> rows(list).contains("去评价"));
		tap(list, 0);
		ActivityDoctorVisit detail = next(a, ActivityDoctorVisit.class);
		waitFor(() -> "张明".equals(text(detail, R.id.tv_doctor_name)));
		click(detail, R.id.go2prise);
		// peek leaves the intent queued so next can still open the rating screen, and keeps it for
		// handing back the result.
		Intent asked = shadowOf(detail).peekNextStartedActivity();
		OrderEvaluateActivity rate = next(detail, OrderEvaluateActivity.class);
		click(rate, R.id.rb_order_evaluate_middle);
		type(rate, R.id.edit_text_order_evaluate, "来得准时");
		click(rate, R.id.btn_order_evaluate_start);
		press(OK);
		waitFor(() -> RATED.equals(dialogMessage()));
		// Declining the follow-up dialog must close the rating screen.
		press(NO);
		assertTrue(rate.isFinishing());
		// Robolectric does not pass a finished activity's result to its caller by itself, so the
		// rating screen's result code and intent are handed to the detail screen here.
		shadowOf(detail).receiveResult(asked, shadowOf(rate).getResultCode(), shadowOf(rate).getResultIntent());
		assertEquals("已评价", text(detail, R.id.go2prise));
		click(detail, R.id.go2prise);
		assertEquals("您已经评价过了!", toast());
		JSONObject comment = server.store.find("comments", "CONSULTID", visit.get("CONSULTID"));
		// The middle rating is stored as COMMENTTYPE 2, and rating leaves the visit in STATE 3.
		assertEquals(2, comment.getIntValue("COMMENTTYPE"));
		assertEquals("来得准时", comment.getString("CONTENT"));
		assertEquals(3, visit.getIntValue("STATE"));
	}

	@Test
	public void aSecondRatingIsRefused() throws Exception {
		UserInfo me = newMember();
		consult(me, 201, 11, 1).put("STARTTIME", slot(System.currentTimeMillis() - 600000));
		ActivityDoctorPhone detail = phoneDetail();
		// tapped twice before the first rating screen shows: two rating screens
		click(detail, R.id.go2prise);
		click(detail, R.id.go2prise);
		OrderEvaluateActivity first = next(detail, OrderEvaluateActivity.class);
		OrderEvaluateActivity second = next(detail, OrderEvaluateActivity.class);
		type(first, R.id.edit_text_order_evaluate, "很好");
		click(first, R.id.btn_order_evaluate_start);
		press(OK);
		waitFor(() -> RATED.equals(dialogMessage()));
		press(NO);
		type(second, R.id.edit_text_order_evaluate, "很好");
		click(second, R.id.btn_order_evaluate_start);
		press(OK);
		// The server refuses the second rating, so that screen shows a toast and stays open.
		waitFor(() -> "已经评价过了".equals(toast()));
		assertFalse(second.isFinishing());
	}

	@Test
	public void aRatingOfOnlySpacesIsNotSent() throws Exception {
		UserInfo me = newMember();
		JSONObject phone = consult(me, 201, 11, 1);
		phone.put("STARTTIME", slot(System.currentTimeMillis() - 600000));
		ActivityDoctorPhone detail = phoneDetail();
		click(detail, R.id.go2prise);
		OrderEvaluateActivity rate = next(detail, OrderEvaluateActivity.class);
		type(rate, R.id.edit_text_order_evaluate, "   ");
		// Text of only spaces is refused before any confirm dialog, so no alert is shown and no
		// comment is stored.
		click(rate, R.id.btn_order_evaluate_start);
		assertEquals("请输入评价内容", toast());
		assertEquals("null", dialogMessage());
		assertNull(server.store.find("comments", "CONSULTID", phone.get("CONSULTID")));
	}

	@Test
	public void rewardOrderTalksResetsAndCancels() throws Exception {
		UserInfo me = newMember();
		// The balance before the order, read to check the refund when the order is cancelled.
		int balance = server.store.find("members", "MEMBERID", me.getMemberId()).getIntValue("BALANCE");
		// A reward question already taken by doctor 204, in state 1.
		JSONObject reward = consult(me, 204, 17, 1);
		reward.put("CONTENT", "反复头晕怎么办");
		ActivityMyConsult a = openMyConsult();
		ListView line = tab(a, "line");
		waitFor(() -> rows(line).contains("悬赏咨询"));
		tap(line, 0);
		OfferRewardConfirmActivty order = next(a, OfferRewardConfirmActivty.class);
		// The doctor section appears once the order has loaded.
		waitFor(() -> order.findViewById(R.id.layout_doctor).getVisibility() == View.VISIBLE);
		assertEquals("赵强", text(order, R.id.tv_doctor_name));
		click(order, R.id.btn_go2talk);
		ActivityChat chat = next(order, ActivityChat.class);
		waitFor(() -> chat.findViewById(R.id.rl).getVisibility() == View.VISIBLE);
		assertEquals("赵强", text(chat, R.id.tv_doctor_name));

		// Back on the list, the same row is opened again to reset the order.
		tap(line, 0);
		OfferRewardConfirmActivty again = next(a, OfferRewardConfirmActivty.class);
		waitFor(() -> again.findViewById(R.id.btn_restore).getVisibility() == View.VISIBLE);
		click(again, R.id.btn_restore);
		waitFor(() -> "成功重置该订单".equals(toast()));
		// Resetting clears the doctor (SELLERID 0) but keeps the order in state 1.
		assertEquals(0, reward.getIntValue("SELLERID"));
		assertEquals(1, reward.getIntValue("STATE"));

		// the list reloaded on the order's broadcast: no doctor now, so the tip and cancel
		waitFor(() -> !rows(line).contains("赵强"));
		tap(line, 0);
		OfferRewardConfirmActivty waiting = next(a, OfferRewardConfirmActivty.class);
		// With no doctor, the order shows the waiting tip and no reset button.
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.tv_tip).getVisibility());
		assertEquals(View.GONE, waiting.findViewById(R.id.btn_restore).getVisibility());
		click(waiting, R.id.btn_cancel);
		waitFor(() -> "成功取消该订单".equals(toast()));
		assertTrue(waiting.isFinishing());
		// Cancelling sets STATE 7 and refunds the 30 that consult priced the order at.
		assertEquals(7, reward.getIntValue("STATE"));
		assertEquals(balance + 30, server.store.find("members", "MEMBERID", me.getMemberId()).getIntValue("BALANCE"));
	}
}
