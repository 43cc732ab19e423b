/*
 * Robolectric tests drive the online clinic's doctor screens, starting from the online tab of the
 * main screen. They cover the doctor list with its department and grade popups, search by name
 * with per-service prices, and the doctor page's follow toggle, introduction and comments. They
 * also cover a refused purchase of a service the doctor does not offer, and a doctor whose visit
 * price is empty. Each test logs in with its own account and reads adapter rows or decor-view text
 * to check the screens. Follow records are checked in server.store, and the price test puts the
 * edited row back in a finally block.
 */
package com.belreria.user.online_clinic.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belreria.user.MyApplication;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.online_clinic.ClinicTest;
import com.belreria.user.views.PullToRefreshListView;
import com.lanverel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoctorTest extends ClinicTest {

	/**
	 * The given id must belong to a PullToRefreshListView, or the cast throws. Its rows live in
	 * the inner ListView from getRefreshableView, so counts and getView calls go through that
	 * inner list.
	 */
	private static ListView rows(View screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/**
	 * The filter buttons open a popup window, not an activity. This takes the latest popup the
	 * application showed and finds its list_all view, so it must be called after the click that
	 * opens the popup.
	 */
	private static AdapterView<?> popupList() {
		return (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.list_all);
	}

	@Test
	public void allDoctorsNarrowedByADepartmentThenAGrade() {
		loginAs("13900000602");
		ActivityMain main = onlineTab();
		click(main, R.id.tv_more_doctors);
		ActivityDoctorList list = next(main, ActivityDoctorList.class);
		ListView doctors = rows(list.getWindow().getDecorView(), R.id.listview_search_doctor);
		// The wait also needs the department data in MyApplication, so the department filter is
		// opened only once that data exists.
		waitFor(() -> doctors.getAdapter().getCount() == 6 && MyApplication.getDeparment() != null);

		click(list, R.id.cb_2);
		tapRow(popupList(), "内科");
		waitFor(() -> doctors.getAdapter().getCount() == 2);
		assertTrue(texts(doctors.getAdapter().getView(0, null, doctors)).contains("张明"));
		assertTrue(texts(doctors.getAdapter().getView(1, null, doctors)).contains("赵强"));

		// The grade filter is applied on top of the department filter.
		click(list, R.id.cb_1);
		tapRow(popupList(), "二甲");
		// The count stays at 2 after the grade filter, so the wait also checks that the first row
		// changed. Without that check it could pass on the list from before the reload.
		waitFor(() -> doctors.getAdapter().getCount() == 2 && texts(doctors.getAdapter().getView(0, null, doctors)).contains("赵强"));
		assertTrue(texts(doctors.getAdapter().getView(1, null, doctors)).contains("刘洋"));
	}

	@Test
	public void searchByNameShowsTheDoctorWithHisPricesAndOpensHisPage() {
		loginAs("13900000603");
		ActivityMain main = onlineTab();
		click(main, R.id.tv_more_doctors);
		ActivityDoctorList list = next(main, ActivityDoctorList.class);
		// The same img_search id opens the search screen here and submits the query inside it.
		click(list, R.id.img_search);
		ActivitySearchDoctor search = next(list, ActivitySearchDoctor.class);
		type(search, R.id.search_field, "李华");
		click(search, R.id.img_search);
		ListView found = rows(search.getWindow().getDecorView(), R.id.listview_search);
		waitFor(() -> found.getAdapter().getCount() == 1);

		// PRICE "20,40,,150" is online, phone, private, visit; private is not offered (SERVICE 1,1,0,1)
		View row = found.getAdapter().getView(0, null, found);
		assertEquals("20元", ((TextView) row.findViewById(R.id.tv_price_line)).getText().toString());
		assertEquals("40元", ((TextView) row.findViewById(R.id.tv_price_phone)).getText().toString());
		assertFalse(row.findViewById(R.id.tv_price_private).isEnabled());
		assertTrue(row.findViewById(R.id.tv_price_phone).isEnabled());

		tapRow(found, "李华");
		ActivityDoctorDetail page = next(search, ActivityDoctorDetail.class);
		// The doctor's page fills in after it opens, so the test waits for a line of the doctor's
		// specialty text.
		waitFor(() -> texts(page.getWindow().getDecorView()).contains("骨折、关节损伤"));
	}

	@Test
	public void doctorPageFollowUnfollowIntroAndComments() {
		// The member id is kept to look up this member's follow rows after each click.
		String member = loginAs("13900000604").getMemberId();
		// Adds two comments for doctor 204 with COMMENTTYPE 1 and 2 and later COMMENTTIME for the
		// second. The tests below rely on this order and these types.
		for (int i = 1; i <= 2; i++) {
			JSONObject comment = new JSONObject();
			comment.put("DOCTORID", 204);
			comment.put("MEMBERID", 1);
			comment.put("COMMENTTYPE", i);
			comment.put("TYPEID", 10);
			comment.put("CONTENT", "评价" + i);
			comment.put("COMMENTTIME", "2024-05-0" + i);
			server.store.table("comments").add(comment);
		}
		ActivityDoctorDetail page = doctorPage("赵强");
		TextView fans = (TextView) page.findViewById(R.id.tv_fans);
		// The fan count is read before any click, so the follow checks are relative and do not
		// depend on the seeded count.
		int before = Integer.parseInt(fans.getText().toString());
		// The page shows a ratio of one counted comment out of the two as 50%.
		assertTrue(texts(page.getWindow().getDecorView()).contains("50%(1/2)"));
		ListView first = (ListView) page.findViewById(R.id.lv_evaluate);
		waitFor(() -> first.getAdapter() != null);
		// The preview's first row is the comment with the later COMMENTTIME.
		assertTrue(texts(first.getAdapter().getView(0, null, first)).contains("评价2|"));

		click(page, R.id.btn_attention);
		waitFor(() -> fans.getText().toString().equals("" + (before + 1)));
		assertNotNull(server.store.find("follows", "MEMBERID", member));
		// A second click on the same button undoes the follow. Both the count and the stored row
		// go back.
		click(page, R.id.btn_attention);
		waitFor(() -> fans.getText().toString().equals("" + before));
		assertNull(server.store.find("follows", "MEMBERID", member));

		click(page, R.id.ll_intrduce);
		DoctorIntroduceActivity intro = next(page, DoctorIntroduceActivity.class);
		assertTrue(texts(intro.getWindow().getDecorView()).contains("中西医结合治疗内分泌疾病。"));

		// The full list must hold exactly the two seeded comments. Row 1, the earlier one with
		// COMMENTTYPE 1, shows the commenter's number with its middle digits masked and its
		// service label.
		click(page, R.id.tv_more);
		DoctorEvaluateListActivity comments = next(page, DoctorEvaluateListActivity.class);
		ListView shown = rows(comments.getWindow().getDecorView(), R.id.listview);
		assertEquals(2, shown.getAdapter().getCount());
		assertTrue(texts(shown.getAdapter().getView(1, null, shown)).contains("138****0000|在线咨询"));
	}

	@Test
	public void aServiceTheDoctorDoesNotOfferOpensNoPurchase() {
		loginAs("13900000613");
		ActivityDoctorDetail page = doctorPage("李华");
		assertFalse(page.findViewById(R.id.tv_private_price).isEnabled());
		// The row stays clickable even though its price view is disabled. Clicking it only shows a
		// toast and starts no activity.
		click(page, R.id.ll_private);
		assertEquals("该医生未提供私人医生服务哦", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void aDoctorWithoutAVisitPriceIsListedAndHisPageShowsItAsZero() {
		loginAs("13900000614");
		// The stored doctor row is edited in place so that the fourth comma-separated field, the
		// visit price, is empty.
		JSONObject doctor = server.store.find("doctors", "MEMBERNAME", "王芳");
		doctor.put("PRICE", "15,30,200,");
		try {
			ActivityMain main = onlineTab();
			click(main, R.id.tv_more_doctors);
			ActivityDoctorList list = next(main, ActivityDoctorList.class);
			ListView doctors = rows(list.getWindow().getDecorView(), R.id.listview_search_doctor);
			waitFor(() -> doctors.getAdapter().getCount() == 6);
			tapRow(doctors, "王芳");
			ActivityDoctorDetail page = next(list, ActivityDoctorDetail.class);
			waitFor(() -> texts(page.getWindow().getDecorView()).contains("王芳"));
			// The empty visit field is shown as zero on the detail page, while the list still
			// holds all six doctors.
			assertEquals("￥0", ((TextView) page.findViewById(R.id.tv_visit_price)).getText().toString());
		} finally {
			// Restored in finally so later tests see a zero visit price and not an empty one, even
			// if an assertion fails.
			doctor.put("PRICE", "15,30,200,0");
		}
	}
}
