/*
 * Robolectric tests for the registration tab use RegisterFlow's steps to place the app at a
 * province, city and district. They check the hospitals for the located or picked city, district
 * filtering, a hospital's departments and doctors, and a doctor's schedule. Booking cases cover a
 * place taken, a slot lost to an earlier booking, an ID number that is too short, and a schedule
 * filled after it was shown. Bookings are checked by comparing the size of server.store's
 * registrations table before and after. day(n) builds dates relative to the current day, so the
 * schedule checks match on any run.
 */
package com.belreria.user.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.belreria.ui.activity.SearchHospitalByAreaActivity2;
import com.belreria.user.dao.entity.UserInfo;
import com.lanverel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends RegisterFlow {

	/**
	 * Uses the "province,city,district" form that openTab puts into the app.location property.
	 */
	private static final String KUNMING = "云南省,昆明市,五华区";

	/**
	 * Fetched from tab on each call, so it works only after openTab has set tab.
	 */
	private AdapterView<?> grid() {
		return (AdapterView<?>) tab.findViewById(R.id.grid_hospital_2);
	}

	@Test
	public void tabShowsTheLocatedCityAndItsHospitals() {
		openTab(KUNMING);
		waitFor(() -> rows(grid()).contains("第一人民医院"));
		// The tab shows a shorter form of the city name than the one in KUNMING.
		assertEquals("昆明", tv(tab, R.id.tv_city));
		assertTrue(rows(grid()).contains("盘龙区中医医院"));
		assertTrue(rows(grid()).contains("市儿童医院"));
		assertFalse(rows(grid()).contains("曲靖市第一医院"));
		// The loading tip is hidden once the grid has filled.
		assertEquals(View.GONE, tab.findViewById(R.id.loading_tip).getVisibility());
	}

	@Test
	public void pickedCityIsShownAndItsHospitalsListed() {
		loginAs("13911150201");
		openTab(KUNMING);
		waitFor(() -> rows(grid()).contains("第一人民医院"));
		tab.findViewById(R.id.tv_city).performClick();
		ActivitySelectedCity picker = next(main, ActivitySelectedCity.class);
		// The picker has two levels: a province first, which then fills lv_city_2 with its cities.
		tapRow(list(picker, R.id.lv_city_1), "云南");
		waitFor(() -> rows(list(picker, R.id.lv_city_2)).contains("曲靖"));
		tapRow(list(picker, R.id.lv_city_2), "曲靖");
		// Robolectric does not deliver activity results on its own, so the picker's result is
		// handed to the main screen here.
		returnResult(picker, main);
		waitFor(() -> rows(grid()).contains("曲靖市第一医院"));
		assertEquals("曲靖", tv(tab, R.id.tv_city));
		assertFalse(rows(grid()).contains("第一人民医院"));
		// the booking's hospital list and districts follow the pick
		tab.findViewById(R.id.tv_order_num).performClick();
		ActivityRegisterHospitalInCity hospitals = next(main, ActivityRegisterHospitalInCity.class);
		waitFor(() -> rows(list(hospitals, R.id.lv_areas)).contains("麒麟区"));
		// replaceAll drops each row's text after its first '|'. Because '.' does not match a
		// newline, the row breaks stay: "A|B\n" becomes "A\n". The result equals one name plus a
		// newline only when exactly one hospital is listed.
		waitFor(() -> "曲靖市第一医院\n".equals(rows(list(hospitals, R.id.lv_hospital)).replaceAll("\\|.*", "")));
		// and so do the plus-number's districts and hospitals
		tab.findViewById(R.id.tv_order_plus_num).performClick();
		SearchHospitalByAreaActivity2 plus = next(main, SearchHospitalByAreaActivity2.class);
		waitFor(() -> rows(list(plus, R.id.lv_2)).contains("曲靖市第一医院"));
		// Exactly one district row is listed for the picked city.
		waitFor(() -> "麒麟区|\n".equals(rows(list(plus, R.id.lv_1))));
	}

	@Test
	public void districtFiltersTheCitysHospitals() {
		openTab(KUNMING);
		tab.findViewById(R.id.tv_order_num).performClick();
		ActivityRegisterHospitalInCity hospitals = next(main, ActivityRegisterHospitalInCity.class);
		// Waits for both lists, because the district tap below is checked without any further
		// wait.
		waitFor(() -> rows(list(hospitals, R.id.lv_areas)).contains("盘龙区") && rows(list(hospitals, R.id.lv_hospital)).contains("市儿童医院"));
		assertEquals("昆明", tv(hospitals.getWindow().getDecorView(), R.id.area_name));
		tapRow(list(hospitals, R.id.lv_areas), "盘龙区");
		assertTrue(rows(list(hospitals, R.id.lv_hospital)).contains("盘龙区中医医院"));
		assertFalse(rows(list(hospitals, R.id.lv_hospital)).contains("第一人民医院"));
		// Tapping the city name clears the district filter, and every hospital of the city shows
		// again.
		click(hospitals, R.id.area_name);
		assertTrue(rows(list(hospitals, R.id.lv_hospital)).contains("第一人民医院"));
		assertTrue(rows(list(hospitals, R.id.lv_hospital)).contains("盘龙区中医医院"));
	}

	@Test
	public void hospitalListsItsDepartmentsAndTheirDoctors() {
		openTab(KUNMING);
		ActivityRegisterDoctorInHospital hospital = hospital("第一人民医院");
		waitFor(() -> rows(list(hospital, R.id.lv_hospital)).contains("张明"));
		assertEquals("第一人民医院", tv(hospital.getWindow().getDecorView(), R.id.btn_right));
		// Exact equality, with '|' ending each row's text, fixes both the set of departments and
		// their order.
		assertEquals("内科|\n外科|\n", rows(list(hospital, R.id.lv_areas)));
		tapRow(list(hospital, R.id.lv_areas), "外科");
		waitFor(() -> rows(list(hospital, R.id.lv_hospital)).contains("李华"));
		assertFalse(rows(list(hospital, R.id.lv_hospital)).contains("张明"));
		assertTrue(rows(list(hospital, R.id.lv_hospital)).contains("副主任医师"));
	}

	@Test
	public void doctorsScheduleRowWithPlacesOpensTheBooking() {
		openTab(KUNMING);
		ActivityRegisterDoctorDetails details = doctor(hospital("第一人民医院"), "内科", "张明");
		View screen = details.getWindow().getDecorView();
		assertEquals("主任医师", tv(screen, R.id.doctor_title));
		assertEquals("第一人民医院", tv(screen, R.id.doctor_hosp));
		String schedule = rows(list(details, R.id.listView));
		// The whole schedule is passed as the assertion message, so a failure prints it.
		assertTrue(schedule, schedule.contains(day(1) + "上午|剩余："));
		assertTrue(schedule, schedule.contains(day(2) + "下午|剩余："));
		assertTrue(schedule, schedule.contains("￥10.00"));
		ActivityRegisterAppointment booking = appointment(details, day(2) + "下午");
		View form = booking.getWindow().getDecorView();
		assertEquals("张明", tv(form, R.id.appoint_doctor));
		assertEquals("主任医师", tv(form, R.id.appoint_position));
		assertEquals("10.00", tv(form, R.id.appoint_cost));
		assertTrue(texts(form).contains("14:00"));
		// the bar's button books the first row with places left
		click(details, R.id.hangnum);
		next(details, ActivityRegisterAppointment.class);
	}

	@Test
	public void bookingTakesAPlaceFromTheSchedule() {
		UserInfo me = loginAs("13911150601");
		addPatient(me.getMemberId(), "张三");
		openTab(KUNMING);
		ActivityRegisterDoctorInHospital hospital = hospital("盘龙区中医医院");
		ActivityRegisterDoctorDetails details = doctor(hospital, "内科", "赵强");
		// The places left are read before booking so the later count can be compared as left - 1.
		// For example, 5 becomes 4.
		int left = left(details);
		ActivityRegisterAppointment booking = appointment(details, "剩余");
		submit(booking, "张三", "530102198001011234");
		AlertDialog result = waitForDialog();
		assertEquals("挂号预约成功！", shadowOf(result).getMessage().toString());
		idle(100);
		// No fragment may remain, so the progress fragment must be gone once the result dialog
		// shows.
		assertTrue("progress closed", booking.getFragmentManager().getFragments().isEmpty());
		// Pressing the dialog's positive button is what finishes the booking screen.
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(booking.isFinishing());
		// The hospital screen is still open under the finished ones. Tapping the doctor again
		// opens a new details screen, so the count comes from a fresh load and not from the old
		// screen.
		tapRow(list(hospital, R.id.lv_hospital), "赵强");
		ActivityRegisterDoctorDetails again = next(hospital, ActivityRegisterDoctorDetails.class);
		waitFor(() -> list(again, R.id.listView).getAdapter().getCount() > 0);
		assertEquals(left - 1, left(again));
	}

	@Test
	public void slotTakenMeanwhileIsRefused() {
		UserInfo me = loginAs("13911150602");
		addPatient(me.getMemberId(), "赵六");
		openTab(KUNMING);
		ActivityRegisterDoctorDetails details = doctor(hospital("第一人民医院"), "外科", "李华");
		// two forms on the same first free slot: the first booking takes it
		ActivityRegisterAppointment first = appointment(details, "剩余");
		// Both forms are opened before either is submitted, so each one starts from the same free
		// slot.
		ActivityRegisterAppointment second = appointment(details, "剩余");
		submit(first, "赵六", "530102198001015678");
		waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clears the first success dialog, so waitForDialog waits for the second submission's
		// dialog instead of returning the old one.
		ShadowAlertDialog.reset();
		submit(second, "赵六", "530102198001015678");
		AlertDialog refused = waitForDialog();
		assertEquals("挂号失败，该时段号源已满，请重新选择！", shadowOf(refused).getMessage().toString());
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		// A refused booking leaves its screen open so that another slot can be picked.
		assertFalse(second.isFinishing());
	}

	@Test
	public void wrongIdCardLengthIsRefusedByTheScreen() {
		UserInfo me = loginAs("13911150603");
		addPatient(me.getMemberId(), "钱七");
		openTab(KUNMING);
		ActivityRegisterDoctorDetails details = doctor(hospital("第一人民医院"), "内科", "张明");
		ActivityRegisterAppointment booking = appointment(details, "剩余");
		int bookings = server.store.table("registrations").size();
		// The ID number has 17 characters, one short of the 18 used in the other bookings.
		submit(booking, "钱七", "53010219800101123");
		assertEquals("请填写正确的身份证号码", ShadowToast.getTextOfLatestToast());
		idle(500);
		// No alert dialog and an unchanged table show that the form stopped before any request
		// reached the server.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(bookings, server.store.table("registrations").size());
	}

	@Test
	public void scheduleFilledMeanwhileShowsNoPlacesAndBooksNothing() {
		openTab(KUNMING);
		ActivityRegisterDoctorDetails details = doctor(hospital("第一人民医院"), "内科", "张明");
		// Added after the details screen has loaded, so the schedule on screen still offers this
		// row while the booking screen finds it full.
		List<JSONObject> taken = Arrays.asList(new JSONObject().fluentPut("schedule_id", 301).fluentPut("detl_id", 30101),
				new JSONObject().fluentPut("schedule_id", 301).fluentPut("detl_id", 30102));
		server.store.table("registrations").addAll(taken);
		int bookings = server.store.table("registrations").size();
		try {
			tapRow(list(details, R.id.listView), day(1) + "上午");
			ActivityRegisterAppointment booking = next(details, ActivityRegisterAppointment.class);
			AlertDialog full = waitForDialog();
			assertEquals("这个时段没有号源了，请重新选择就诊时段", shadowOf(full).getMessage().toString());
			full.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Confirming the no-places dialog closes the booking screen without storing anything.
			assertTrue(booking.isFinishing());
			assertEquals(bookings, server.store.table("registrations").size());
		} finally {
			// Removed in finally so later tests never see these rows, even if an assertion fails.
			server.store.table("registrations").removeAll(taken);
		}
	}

	/**
	 * ShadowAlertDialog keeps the latest dialog shown; the test waits until there is one and
	 * returns it.
	 */
	private static AlertDialog waitForDialog() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Calendar.add rolls over month and year, so an offset of 1 on the last day of a month gives
	 * the 1st of the next month. The yyyy-MM-dd format is the one the schedule rows are checked
	 * against.
	 */
	private static String day(int fromToday) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}
}
