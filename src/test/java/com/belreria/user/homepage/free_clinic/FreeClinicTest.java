/*
 * Robolectric tests of the free clinic, where a member asks a topic-clinic or expert-clinic doctor
 * a free question for a family member. Each question uses one of the doctor's chances and opens
 * the chat. freeClinic, topic and ask chain the screens together, list unwraps the pull-to-refresh
 * lists, and chances reads the remaining count from a row's text. takenChance writes other
 * members' consults straight into the server's store, so a test can shrink a doctor's chances
 * before or during a question. A seeded record that a test changes is put back afterwards.
 */
package com.belreria.user.homepage.free_clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belreria.user.MyApplication;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.homepage.HomeTest;
import com.belreria.user.homepage.my_consult.im.ActivityChat;
import com.belreria.user.views.PullToRefreshListView;
import com.lanverel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class FreeClinicTest extends HomeTest {

	/** The free clinic screen, opened from its home tile. */
	private static ActivityFreeClinic freeClinic() {
		ActivityMain main = homeTab();
		tapTile(main, R.id.rl_index_volunteermovement);
		return next(main, ActivityFreeClinic.class);
	}

	private static AdapterView<?> list(View root, int id) {
		// The pull-to-refresh view wraps the real list, so rows are looked up in the inner one.
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/** A topic's doctors, opened from the topic clinics. */
	private static ActivitySpecialClinicDetail topic(String name, String doctor) {
		ActivityFreeClinic clinic = freeClinic();
		AdapterView<?> topics = list(clinic.getWindow().getDecorView(), R.id.volunteer_movement_listview);
		// Both the topics and the doctors are waited for, because each list fills in after its
		// screen opens.
		waitFor(() -> row(topics, name) != null);
		tapRow(topics, name);
		ActivitySpecialClinicDetail detail = next(clinic, ActivitySpecialClinicDetail.class);
		waitFor(() -> row(list(detail.getWindow().getDecorView(), R.id.listview_doctor), doctor) != null);
		return detail;
	}

	/** The chances a doctor's row shows. */
	private static int chances(View row) {
		// Reads the number in the row's remaining-chances text: a row reading 还剩3次机会 gives 3, and
		// a row without that text gives 0.
		Matcher m = Pattern.compile("还剩(\\d+)次机会").matcher(texts(row));
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	/** Asks the doctor of a row a free question for a family member. */
	private static ActivityFreeClinicRequest ask(android.app.Activity from, View row, String patient) {
		// ll_change is the row's ask button; a family member is chosen before the question is
		// typed and sent.
		row.findViewById(R.id.ll_change).performClick();
		ActivityFreeClinicRequest ask = next(from, ActivityFreeClinicRequest.class);
		click(ask, R.id.rl_patient);
		choosePatient(ask, patient);
		type(ask, R.id.et_input, "最近血压偏高,需要换药吗");
		aMoment();
		click(ask, R.id.btn_sumbit);
		return ask;
	}

	/** Another member's question that takes one of a doctor's chances. */
	private static void takenChance(int type, int doctor, Integer topic) {
		JSONObject consult = new JSONObject();
		// MEMBERID 1 makes the question another member's; its type, doctor and optional topic ids
		// match those of the question it competes with.
		consult.put("CONSULTID", server.store.nextId());
		consult.put("MEMBERID", 1);
		consult.put("SELLERID", doctor);
		consult.put("TYPEID", type);
		consult.put("STATE", 1);
		// Without a topic the record has no TOPICSID key at all.
		if (topic != null) {
			consult.put("TOPICSID", topic);
		}
		server.store.table("consults").add(consult);
	}

	@Test
	public void aTopicClinicQuestionUsesAChanceAndOpensTheChat() {
		UserInfo user = loginAs("13800000708");
		patient(user, "孙七");
		ActivitySpecialClinicDetail detail = topic("高血压义诊周", "张明");
		AdapterView<?> doctors = list(detail.getWindow().getDecorView(), R.id.listview_doctor);
		// The count before asking; after the question it must drop by exactly one.
		int before = chances(row(doctors, "张明"));
		assertTrue(before > 0);

		ActivityFreeClinicRequest ask = ask(detail, row(doctors, "张明"), "孙七");
		waitFor(ask::isFinishing);
		// The request screen finishes and starts the chat, whose consultid extra leads to the new
		// consult in the store.
		Intent chat = shadowOf(ask).getNextStartedActivity();
		assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
		JSONObject consult = server.store.find("consults", "CONSULTID", chat.getStringExtra("consultid"));
		assertEquals(14, consult.getIntValue("TYPEID"));
		assertEquals(201, consult.getIntValue("SELLERID"));
		assertEquals(401, consult.getIntValue("TOPICSID"));
		assertEquals("孙七", chat.getStringExtra("patientName"));
		// the topic's doctors reload at once: one chance less
		waitFor(() -> chances(row(doctors, "张明")) == before - 1);
	}

	@Test
	public void aTopicDoctorWithoutADepartmentIsListed() {
		JSONObject doctor = server.store.find("doctors", "MEMBERID", 204);
		// DEPARTMENT is removed from the stored doctor and put back in finally, even when an
		// assertion fails, so the record is left as seeded.
		Object department = doctor.remove("DEPARTMENT");
		try {
			ActivitySpecialClinicDetail detail = topic("高血压义诊周", "赵强");
			View row = row(list(detail.getWindow().getDecorView(), R.id.listview_doctor), "赵强");
			// A doctor without a department still gets a row, with an empty hospital-position
			// text.
			assertEquals("", ((TextView) row.findViewById(R.id.tv_doctor_hospital_position_volunteermovement)).getText().toString());
		} finally {
			doctor.put("DEPARTMENT", department);
		}
	}

	@Test
	public void anExpertClinicFoundByDepartment() {
		UserInfo user = loginAs("13800000709");
		patient(user, "周八");
		ActivityFreeClinic clinic = freeClinic();
		// The second radio button shows the expert clinic, the container's second child (index 1),
		// which has its own list.
		click(clinic, R.id.radio_button_reusable_2);
		View expert = ((ViewGroup) clinic.findViewById(R.id.container_volunteer_movement)).getChildAt(1);
		AdapterView<?> doctors = list(expert, R.id.volunteer_movement_listview);
		// The department filter needs the departments loaded as well as the first page of doctors.
		waitFor(() -> row(doctors, "张明") != null && MyApplication.getDeparment() != null);
		expert.findViewById(R.id.cb_2).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tapRow((AdapterView<?>) popup.findViewById(R.id.list_all), "外科");
		// Picking a department reloads the list; 张明 dropping out shows the filter took effect,
		// while 李华 stays.
		waitFor(() -> row(doctors, "张明") == null);
		View row = row(doctors, "李华");
		int before = chances(row);
		assertTrue(before > 0);

		ActivityFreeClinicRequest ask = ask(clinic, row, "周八");
		waitFor(ask::isFinishing);
		Intent chat = shadowOf(ask).getNextStartedActivity();
		JSONObject consult = server.store.find("consults", "CONSULTID", chat.getStringExtra("consultid"));
		// An expert question is stored with TYPEID 15, where the topic question used 14.
		assertEquals(15, consult.getIntValue("TYPEID"));
		assertEquals(202, consult.getIntValue("SELLERID"));
		waitFor(() -> chances(row(doctors, "李华")) == before - 1);
		assertNull(row(doctors, "张明"));
	}

	@Test
	public void theLastChanceTakenMeanwhileIsRefused() {
		UserInfo user = loginAs("13800000710");
		patient(user, "吴九");
		// the other members have left one of the doctor's chances in the children's topic
		int limit = server.store.find("topics", "TOPICSID", 402).getIntValue("limit");
		for (int taken = server.store.where("consults", "TOPICSID", 402).size(); taken < limit - 1; taken++) {
			takenChance(14, 203, 402);
		}
		ActivitySpecialClinicDetail detail = topic("儿童健康义诊", "王芳");
		AdapterView<?> doctors = list(detail.getWindow().getDecorView(), R.id.listview_doctor);
		View row = row(doctors, "王芳");
		assertEquals(1, chances(row));
		// and one takes it while this member writes
		takenChance(14, 203, 402);
		int asked = server.store.table("consults").size();

		ActivityFreeClinicRequest ask = ask(detail, row, "吴九");
		waitFor(() -> "提问失败,请重试".equals(toast()));
		assertFalse(ask.isFinishing());
		// Pending fragment transactions are run first, so a fragment that the screen has removed
		// is gone before the check.
		ask.getFragmentManager().executePendingTransactions();
		// On refusal the request screen stays open with no fragment left over.
		assertTrue(ask.getFragmentManager().getFragments().isEmpty());
		assertEquals(asked, server.store.table("consults").size());
	}
}
