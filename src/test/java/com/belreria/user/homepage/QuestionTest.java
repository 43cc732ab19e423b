/*
 * Fills the free and paid question forms from their home tiles and checks what reaches the
 * server's consults table. A free question carries a department, a patient and a photo. A paid
 * question creates an unpaid order and starts payment. A paid form is refused for a bad price or a
 * missing department. Each form waits for the app's department list, and the patient and case
 * history are chosen through screens answered for a result.
 */
package com.belreria.user.homepage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belreria.user.MyApplication;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.online_clinic.doctor.ChooseCaseHistoryActivity;
import com.lanverel.main.R;
import com.lanverel.main.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest extends HomeTest {

	/** The form that a home tile opens. */
	private static <T extends Activity> T form(int tile, Class<T> cls) {
		ActivityMain main = homeTab();
		tapTile(main, tile);
		T form = next(main, cls);
		// The department list in MyApplication must be loaded before the department dialog can
		// offer any rows.
		waitFor(() -> MyApplication.getDeparment() != null);
		return form;
	}

	private static void chooseDepartment(Activity form, String name) {
		click(form, R.id.rl_department);
		tapRow((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog_choose_deparments), name);
		assertEquals(name, ((TextView) form.findViewById(R.id.textview_deparment)).getText().toString());
	}

	/** The member's consults of a type. */
	private static List<JSONObject> consults(UserInfo user, int type) {
		List<JSONObject> found = server.store.where("consults", "MEMBERID", user.getMemberId());
		// Keeps only rows whose TYPEID equals type; these tests use 16 for a free question and 17
		// for a paid one.
		found.removeIf(c -> c.getIntValue("TYPEID") != type);
		return found;
	}

	@Test
	public void aFreeQuestionWithAPhoto() throws Exception {
		UserInfo user = loginAs("13800000705");
		patient(user, "李四");
		ActivityConsultFree form = form(R.id.ll_index_free_ask, ActivityConsultFree.class);
		chooseDepartment(form, "外科");
		click(form, R.id.rl_patient);
		choosePatient(form, "李四");
		File photo = addPhoto(form, (AdapterView<?>) form.findViewById(R.id.noScrollgridview));
		type(form, R.id.et_input, "膝盖摔伤后肿痛");
		click(form, R.id.btn_sumbit);
		// The submit ends with an alert dialog once the server has stored the question.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		List<JSONObject> asked = consults(user, 16);
		assertEquals(1, asked.size());
		JSONObject question = asked.get(0);
		assertEquals("膝盖摔伤后肿痛", question.getString("CONTENT"));
		// The department chosen by name reaches the server as id 2.
		assertEquals(2, question.getIntValue("DEPARTMENTID"));
		assertEquals("李四", question.getString("PATIENTNAME"));
		// The server's copy of the picture matches the picked file byte for byte.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), served(question.getString("PICTURE")));
		// The negative button closes the form.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(form::isFinishing);
	}

	@Test
	public void aPaidQuestionGoesToThePayment() {
		UserInfo user = loginAs("13800000706");
		JSONObject history = new JSONObject();
		history.put("HISTORYID", server.store.nextId());
		history.put("PATIENTID", patient(user, "王五").get("PATIENTID"));
		history.put("SYMPTOM", "发烧");
		history.put("ILLTIME", "2024-01-01");
		// There is one case history for the patient, so the picker below lists exactly one row.
		server.store.table("histories").add(history);
		ActivityConsultReward form = form(R.id.ll_3, ActivityConsultReward.class);
		chooseDepartment(form, "儿科");
		click(form, R.id.rl_patient);
		choosePatient(form, "王五");
		click(form, R.id.rl_case_history);
		answer(form, ChooseCaseHistoryActivity.class, picker -> {
			ListView cases = (ListView) picker.findViewById(R.id.listview_dialog_choose_deparments);
			waitFor(() -> cases.getAdapter() != null && cases.getAdapter().getCount() == 1);
			// Ticks the single case's checkbox; OK then answers the form with that case.
			cases.getAdapter().getView(0, null, cases).findViewById(R.id.checkbox_case_history).performClick();
			click(picker, R.id.tv_ok);
		});
		type(form, R.id.et_input, "孩子反复发烧");
		type(form, R.id.et_price, "30");
		click(form, R.id.btn_sumbit);
		waitFor(form::isFinishing);

		JSONObject question = consults(user, 17).get(0);
		assertEquals("30", question.getString("MONEY"));
		assertEquals(history.getString("HISTORYID"), question.getString("HISTORYID"));
		// STATE is 0 on both the question and its order, because nothing is paid yet.
		assertEquals(0, question.getIntValue("STATE"));
		assertEquals(0, server.store.find("orders", "ORDERID", question.get("ORDERSID")).getIntValue("STATE"));
		// Payment is started with the new consult's id.
		Intent pay = shadowOf(form).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(question.getString("CONSULTID"), pay.getStringExtra("consultid"));
	}

	@Test
	public void aPaidQuestionNeedsAPriceAndADepartment() {
		UserInfo user = loginAs("13800000707");
		patient(user, "赵六");
		ActivityConsultReward form = form(R.id.ll_3, ActivityConsultReward.class);
		click(form, R.id.rl_patient);
		choosePatient(form, "赵六");
		type(form, R.id.et_input, "头痛");
		// The leading zero makes 05 an invalid integer amount.
		type(form, R.id.et_price, "05");
		click(form, R.id.btn_sumbit);
		assertEquals("请输入有效的整数金额", toast());
		// 5 passes the price check, which leaves the missing department to be refused.
		type(form, R.id.et_price, "5");
		click(form, R.id.btn_sumbit);
		assertEquals("请选择科室", toast());
		// Half a second lets any request run before the test checks that nothing was stored.
		idle(500);
		assertTrue(consults(user, 17).isEmpty());
	}
}
