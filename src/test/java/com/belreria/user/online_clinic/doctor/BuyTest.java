/*
 * Orders each kind of service from a doctor's page and checks the screen that follows, the intent
 * extras it gets, and the rows the server's store holds. Phone consultations are bought by hour,
 * with an hour held by one member refused to another. Online consultations and home visits take a
 * patient and cases from pickers, and home visits also need a contact and a photo. A paid phone
 * consultation is then described. pick runs each picker standalone and hands its result back,
 * addPhoto answers the gallery request with a real JPEG, and payFromBalance completes the payment
 * with the balance and the pay password.
 */
package com.belreria.user.online_clinic.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belreria.user.homepage.my_consult.ActivityMyConsult;
import com.belreria.user.homepage.my_consult.ActivityDoctorPhone;
import com.belreria.user.online_clinic.ClinicTest;
import com.lanverel.main.R;
import com.lanverel.main.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BuyTest extends ClinicTest {

	/** The phone screen of a doctor, on the day after tomorrow, its hours shown. */
	private static BuyPhoneActivity phoneHours(String doctor) {
		ActivityDoctorDetail page = doctorPage(doctor);
		click(page, R.id.ll_phone);
		BuyPhoneActivity buy = next(page, BuyPhoneActivity.class);
		ListView hours = (ListView) buy.findViewById(R.id.listview_buy_phone_time);
		// The hours must have loaded before the day is moved.
		waitFor(() -> hours.getAdapter() != null && hours.getAdapter().getCount() > 0);
		click(buy, R.id.rl_buy_right);
		click(buy, R.id.rl_buy_right);
		return buy;
	}

	/** The texts of the hours the phone screen shows. */
	private static String hours(BuyPhoneActivity buy) {
		ListView hours = (ListView) buy.findViewById(R.id.listview_buy_phone_time);
		StringBuilder shown = new StringBuilder();
		// Each row's texts are appended in list order with no separator between rows.
		for (int i = 0; i < hours.getAdapter().getCount(); i++) {
			shown.append(texts(hours.getAdapter().getView(i, null, hours)));
		}
		return shown.toString();
	}

	/** Ticks the hour shown as text in the phone screen's list and taps buy. */
	private static void buyHour(BuyPhoneActivity buy, String hour) {
		ListView hours = (ListView) buy.findViewById(R.id.listview_buy_phone_time);
		for (int i = 0; i < hours.getAdapter().getCount(); i++) {
			View row = hours.getAdapter().getView(i, null, hours);
			// The first row whose texts contain the hour followed by "|" is ticked and bought; an
			// AssertionError is thrown if no row matches.
			if (texts(row).contains(hour + "|")) {
				row.findViewById(R.id.checkbox_time).performClick();
				click(buy, R.id.rl__purchase_balance_immediately);
				return;
			}
		}
		throw new AssertionError("no hour " + hour);
	}


	/** A patient of the member with two case histories (as the patient and case screens leave them); the patient's id. */
	private static String patientWithCases(String member) {
		JSONObject patient = new JSONObject();
		patient.put("PATIENTID", server.store.nextId());
		patient.put("MEMBERID", member);
		patient.put("PATIENTNAME", "小明");
		patient.put("SEX", "男");
		patient.put("BIRTHDAY", "2010-01-01");
		server.store.table("patients").add(patient);
		for (String symptom : new String[] {"咳嗽", "发热"}) {
			JSONObject history = new JSONObject();
			history.put("HISTORYID", server.store.nextId());
			history.put("PATIENTID", patient.get("PATIENTID"));
			history.put("SYMPTOM", symptom);
			history.put("ILLTIME", "2024-01-01");
			server.store.table("histories").add(history);
		}
		return patient.getString("PATIENTID");
	}

	/** Runs the picker that the form started for a result, lets the user act in it, and hands its result back. */
	private static <T extends Activity> void pick(Activity form, Class<T> picker, Consumer<T> action) {
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		// Fails unless the form's next for-result start is the expected picker.
		assertEquals(picker.getName(), request.intent.getComponent().getClassName());
		T shown = show(Robolectric.buildActivity(picker, request.intent)).get();
		action.accept(shown);
		// The picker must have finished, because only then are its result code and intent final.
		assertTrue(shown.isFinishing());
		shadowOf(form).receiveResult(request.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
	}

	/** The patient picked in the patient picker the form opened. */
	private static void pickPatient(Activity form) {
		pick(form, ChoosePatientActivity.class, picker -> {
			AdapterView<?> patients = (AdapterView<?>) picker.findViewById(R.id.listview_dialog_choose_patient);
			waitFor(() -> patients.getAdapter() != null);
			tapRow(patients, "小明");
		});
	}

	/** Both cases ticked in the case picker the form opened. */
	private static void pickCases(Activity form) {
		pick(form, ChooseCaseHistoryActivity.class, picker -> {
			ListView cases = (ListView) picker.findViewById(R.id.listview_dialog_choose_deparments);
			waitFor(() -> cases.getAdapter() != null && cases.getAdapter().getCount() == 2);
			for (int i = 0; i < 2; i++) {
				// Each click toggles one checkbox, so both cases end up ticked from their unticked
				// start.
				cases.getAdapter().getView(i, null, cases).findViewById(R.id.checkbox_case_history).performClick();
			}
			click(picker, R.id.tv_ok);
		});
	}

	/** A photo picked from the gallery through the form's photo grid and its popup. */
	private static void addPhoto(Activity form, int gridId) throws IOException {
		AdapterView<?> grid = (AdapterView<?>) form.findViewById(gridId);
		// Item 0 of the grid opens the popup whose photo entry starts the gallery pick.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		File photo = File.createTempFile("case", ".jpg");
		// An 8 by 8 image written as a real JPEG, so code that decodes the picked file gets valid
		// image data.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	/** The payment screen's order shown, then paid from the balance with the pay password. */
	private static void payFromBalance(WXPayEntryActivity pay, String price, String password) {
		// Waits for both the price and a non-empty balance, so the order is fully loaded before
		// the balance option is ticked.
		waitFor(() -> price.equals(((TextView) pay.findViewById(R.id.tv_service_price)).getText().toString())
				&& ((TextView) pay.findViewById(R.id.tv_account_balance)).getText().length() > 0);
		click(pay, R.id.cb_account_1);
		click(pay, R.id.tv_ok);
		// The password dialog opens later, so this waits for a showing dialog that has the input
		// field.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_input) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_dialog_input)).setText(password);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void phoneConsultationOfAPickedDayAndHourIsOrderedAndThePaymentScreenOpens() {
		String member = loginAs("13900000606").getMemberId();
		BuyPhoneActivity buy = phoneHours("王芳");
		// Today plus two days in yyyy-MM-dd form, the same form the screen's date shows.
		String day = LocalDate.now().plusDays(2).toString();
		assertEquals(day, ((TextView) buy.findViewById(R.id.tv_time)).getText().toString());
		buyHour(buy, "8:00-9:00");

		waitFor(() -> buy.isFinishing());
		Intent intent = shadowOf(buy).peekNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
		// Phone consultations pass type 11 to the payment screen, with the picked day and hour as
		// buyTime.
		assertEquals(11, intent.getIntExtra("type", 0));
		assertEquals(day + " 8:00-9:00", intent.getStringExtra("buyTime"));
		assertNotNull(intent.getSerializableExtra("doctorMap"));
		JSONObject consult = server.store.find("consults", "CONSULTID", intent.getStringExtra("consultid"));
		assertEquals(member, consult.getString("MEMBERID"));
		// The store keeps the hours with two digits, while the intent carries them as shown on
		// screen.
		assertEquals(day + " 08:00-09:00", consult.getString("STARTTIME"));

		WXPayEntryActivity pay = next(buy, WXPayEntryActivity.class);
		TextView price = (TextView) pay.findViewById(R.id.tv_service_price);
		waitFor(() -> "￥30".equals(price.getText().toString()));

		// the hour is taken now: that day no longer offers it (once the app's 1 s cache of GET replies has expired)
		long expired = System.currentTimeMillis() + 1100;
		waitFor(() -> System.currentTimeMillis() > expired);
		BuyPhoneActivity again = phoneHours("王芳");
		assertTrue(hours(again).contains("|7:00-8:00|"));
		assertFalse(hours(again).contains("|8:00-9:00|"));
	}

	@Test
	public void anHourTakenWhileTheScreenWasOpenIsRefused() {
		loginAs("13900000607");
		// Both members open the same doctor's hours before either buys, so the second screen still
		// offers the hour the first takes.
		BuyPhoneActivity first = phoneHours("赵强");
		loginAs("13900000608");
		BuyPhoneActivity second = phoneHours("赵强");
		buyHour(first, "13:00-14:00");
		waitFor(() -> first.isFinishing());
		// The order count after the first purchase; a refused second purchase must leave it
		// unchanged.
		int orders = server.store.table("orders").size();

		buyHour(second, "13:00-14:00");
		waitFor(() -> "该时段已被预约,请选择其他时段".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(second.isFinishing());
		assertEquals(orders, server.store.table("orders").size());
	}

	@Test
	public void onlineConsultationWithAPickedPatientAndCasesIsOrderedAndThePaymentScreenOpens() {
		String member = loginAs("13900000609").getMemberId();
		String patient = patientWithCases(member);
		ActivityDoctorDetail page = doctorPage("李华");
		click(page, R.id.ll_line);
		BuyLineActivity buy = next(page, BuyLineActivity.class);
		click(buy, R.id.rl_patient);
		pickPatient(buy);
		assertEquals("小明", ((TextView) buy.findViewById(R.id.textview_patient)).getText().toString());
		click(buy, R.id.rl_case_history);
		pickCases(buy);
		assertEquals("共2个病历", ((TextView) buy.findViewById(R.id.textview_case)).getText().toString());
		type(buy, R.id.et, "头痛三天");
		click(buy, R.id.tv_buyphone_rightnow);

		waitFor(() -> buy.isFinishing());
		Intent intent = shadowOf(buy).peekNextStartedActivity();
		// Online consultations pass type 10 to payment, and the patient id under the extra key
		// "1005".
		assertEquals(10, intent.getIntExtra("type", 0));
		assertEquals(patient, intent.getStringExtra("1005"));
		JSONObject consult = server.store.find("consults", "CONSULTID", intent.getStringExtra("consultid"));
		assertEquals(consult.getIntValue("ORDERSID"), intent.getIntExtra("ordersId", 0));
		assertEquals("头痛三天", consult.getString("CONTENT"));
		assertEquals(patient, consult.getString("PATIENTID"));
		// The picked cases are stored as one comma-joined HISTORYID field, so two picks give two
		// parts.
		assertEquals(2, consult.getString("HISTORYID").split(",").length);
		WXPayEntryActivity pay = next(buy, WXPayEntryActivity.class);
		waitFor(() -> "￥20".equals(((TextView) pay.findViewById(R.id.tv_service_price)).getText().toString()));
	}

	@Test
	public void privateDoctorIsOrderedAndThePaymentScreenOpens() {
		String member = loginAs("13900000610").getMemberId();
		ActivityDoctorDetail page = doctorPage("张明");
		click(page, R.id.ll_private);
		BuyPrivateActivity buy = next(page, BuyPrivateActivity.class);
		click(buy, R.id.tv_buyphone_rightnow);

		waitFor(() -> buy.isFinishing());
		Intent intent = shadowOf(buy).peekNextStartedActivity();
		// A private doctor passes type 12, and its order stays in STATE 0 until payment.
		assertEquals(12, intent.getIntExtra("type", 0));
		JSONObject order = server.store.find("orders", "CONSULTID", intent.getStringExtra("consultid"));
		assertEquals(member, order.getString("MEMBERID"));
		assertEquals(0, order.getIntValue("STATE"));
		WXPayEntryActivity pay = next(buy, WXPayEntryActivity.class);
		waitFor(() -> "￥300".equals(((TextView) pay.findViewById(R.id.tv_service_price)).getText().toString()));
	}

	@Test
	public void homeVisitIsRequestedWithContactPatientCasePhotoAndTheVisitTabOpens() throws IOException {
		String member = loginAs("13900000611").getMemberId();
		String patient = patientWithCases(member);
		ActivityDoctorDetail page = doctorPage("张明");
		click(page, R.id.ll_visit);
		BuyVisitActivity buy = next(page, BuyVisitActivity.class);
		click(buy, R.id.rl_contants);
		// The contact form is the dialog that the contact row's click opened.
		Dialog contact = ShadowDialog.getLatestDialog();
		((TextView) contact.findViewById(R.id.et_name)).setText("王五");
		((TextView) contact.findViewById(R.id.et_phone)).setText("13900000611");
		((TextView) contact.findViewById(R.id.et_address)).setText("五华区青年路2号");
		contact.findViewById(R.id.tv_ok).performClick();
		assertEquals("王五", ((TextView) buy.findViewById(R.id.textview_contants)).getText().toString());
		click(buy, R.id.rl_patient);
		pickPatient(buy);
		click(buy, R.id.rl_case_history);
		pickCases(buy);
		type(buy, R.id.et, "发热两天");
		addPhoto(buy, R.id.noScrollgridview);
		click(buy, R.id.btn_sumbit);

		waitFor(() -> buy.isFinishing());
		// getNextStartedActivity rather than peek, since no later call needs this start again.
		Intent intent = shadowOf(buy).getNextStartedActivity();
		assertEquals(ActivityMyConsult.class.getName(), intent.getComponent().getClassName());
		// The consult screen is opened with 1006 under the extra key "1003".
		assertEquals(1006, intent.getIntExtra("1003", 0));
		JSONObject consult = server.store.where("consults", "MEMBERID", member).get(0);
		assertEquals(13, consult.getIntValue("TYPEID"));
		assertEquals(0, consult.getIntValue("CHECKSTATE"));
		assertEquals("五华区青年路2号", consult.getString("ADDRESS"));
		assertEquals(patient, consult.getString("PATIENTID"));
		// The photo was uploaded to the server, so the stored picture is a URL under its files
		// path.
		assertTrue(consult.getString("PICTURE").startsWith(server.base + "files/"));
	}

	@Test
	public void aPaidPhoneConsultationIsDescribedWithPatientTextAndPhotoThenItsScreenOpens() throws IOException {
		String phone = "13900000612";
		JSONObject member = server.store.find("members", "MEMBERID", loginAs(phone).getMemberId());
		// The balance and pay password are set on the store's member row before the purchase, so
		// the payment can take 50 from the balance.
		member.put("BALANCE", 100);
		member.put("PAYPASSWORD", "654321");
		loginAs(phone);
		String patient = patientWithCases(member.getString("MEMBERID"));
		BuyPhoneActivity buy = phoneHours("张明");
		buyHour(buy, "9:00-10:00");
		waitFor(() -> buy.isFinishing());
		WXPayEntryActivity pay = next(buy, WXPayEntryActivity.class);
		payFromBalance(pay, "￥50", "654321");

		// A successful payment finishes the payment screen and opens the description form.
		waitFor(() -> pay.isFinishing());
		ActivityInputPatientInfoAfterBuy describe = next(pay, ActivityInputPatientInfoAfterBuy.class);
		click(describe, R.id.rl_patient);
		pickPatient(describe);
		click(describe, R.id.rl_case_history);
		pickCases(describe);
		type(describe, R.id.et_input, "晚上咳嗽加重");
		addPhoto(describe, R.id.photo_wall);
		click(describe, R.id.btn_sumbit);

		waitFor(() -> describe.isFinishing());
		Intent intent = shadowOf(describe).getNextStartedActivity();
		assertEquals(ActivityDoctorPhone.class.getName(), intent.getComponent().getClassName());
		String day = LocalDate.now().plusDays(2).toString();
		assertEquals(day + " 9:00-10:00", intent.getStringExtra("buyTime"));
		JSONObject consult = server.store.find("consults", "CONSULTID", intent.getStringExtra("consultid"));
		// The consult row is in STATE 1 after payment and description, with the typed text, the
		// picked patient and an uploaded picture.
		assertEquals(1, consult.getIntValue("STATE"));
		assertEquals(patient, consult.getString("PATIENTID"));
		assertEquals("晚上咳嗽加重", consult.getString("CONTENT"));
		assertEquals(server.store.where("histories", "PATIENTID", patient).get(0).getString("HISTORYID"), consult.getString("HISTORYID"));
		assertTrue(consult.getString("PICTURE").startsWith(server.base + "files/"));
	}
}
