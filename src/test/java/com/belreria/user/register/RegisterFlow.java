package com.belreria.user.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belreria.user.AppTest;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.online_clinic.doctor.ChoosePatientActivity;
import com.belreria.user.service.LocationService;
import com.belreria.user.views.PullToRefreshListView;
import com.lanverel.main.R;

import org.junit.After;
import org.robolectric.android.controller.ServiceController;

/** The steps of the registration area, through the app's own screens, shared by its tests. */
public abstract class RegisterFlow extends AppTest {

	protected ActivityMain main;
	/** The registration tab's page. */
	protected View tab;

	@After
	public void noLocation() {
		System.clearProperty("app.location");
	}

	/** The program's main screen on the registration tab, located at the given place ("省,市,区") and loaded. */
	protected void openTab(String location) {
		System.setProperty("app.location", location);
		main = start(ActivityMain.class, null);
		click(main, R.id.ll2_main_tab);
		idle(500);
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.tv_order_num) != null) {
				tab = pager.getChildAt(i);
			}
		}
		runLocationService();
		waitFor(() -> ((AdapterView<?>) tab.findViewById(R.id.grid_hospital_2)).getAdapter().getCount() > 0);
	}

	/** Runs the location service that the tab started, as the system would, until it stops itself. */
	private void runLocationService() {
		ServiceController<LocationService> service = runLocationService(main);
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}

	protected static String tv(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Texts of every row of a list or grid, one line per row. */
	protected static String rows(AdapterView<?> list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			b.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return b.toString();
	}

	protected static AdapterView<?> list(Activity a, int id) {
		return list(a.getWindow().getDecorView(), id);
	}

	protected static AdapterView<?> list(View root, int id) {
		View v = root.findViewById(id);
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (AdapterView<?>) v;
	}

	/** Hands a finished screen's result back to the screen that started it. */
	protected static void returnResult(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** A family member of the member, kept by the stand-in. */
	protected static void addPatient(String memberId, String name) {
		JSONObject patient = new JSONObject();
		patient.put("PATIENTID", server.store.nextId());
		patient.put("MEMBERID", memberId);
		patient.put("PATIENTNAME", name);
		patient.put("SEX", "1");
		patient.put("BIRTHDAY", "1980-01-01");
		patient.put("RELATION", "本人");
		server.store.table("patients").add(patient);
	}

	/** Picks the patient on a screen with rl_patient, through ChoosePatientActivity. */
	protected static void choosePatient(Activity screen, String name) {
		click(screen, R.id.rl_patient);
		ChoosePatientActivity chooser = next(screen, ChoosePatientActivity.class);
		waitFor(() -> rows(list(chooser, R.id.listview_dialog_choose_patient)).contains(name));
		tapRow(list(chooser, R.id.listview_dialog_choose_patient), name);
		returnResult(chooser, screen);
	}

	/** From the tab: booking → the city's hospitals → a hospital's departments and doctors. */
	protected ActivityRegisterDoctorInHospital hospital(String name) {
		tab.findViewById(R.id.tv_order_num).performClick();
		ActivityRegisterHospitalInCity hospitals = next(main, ActivityRegisterHospitalInCity.class);
		waitFor(() -> rows(list(hospitals, R.id.lv_hospital)).contains(name));
		tapRow(list(hospitals, R.id.lv_hospital), name);
		return next(hospitals, ActivityRegisterDoctorInHospital.class);
	}

	/** From a hospital: a department's doctor and the doctor's schedule. */
	protected static ActivityRegisterDoctorDetails doctor(ActivityRegisterDoctorInHospital hospital, String department, String name) {
		waitFor(() -> rows(list(hospital, R.id.lv_areas)).contains(department));
		tapRow(list(hospital, R.id.lv_areas), department);
		waitFor(() -> rows(list(hospital, R.id.lv_hospital)).contains(name));
		tapRow(list(hospital, R.id.lv_hospital), name);
		ActivityRegisterDoctorDetails details = next(hospital, ActivityRegisterDoctorDetails.class);
		waitFor(() -> list(details, R.id.listView).getAdapter().getCount() > 0);
		return details;
	}

	/** The booking screen of the doctor's schedule row that shows the text, its slots loaded. */
	protected static ActivityRegisterAppointment appointment(ActivityRegisterDoctorDetails details, String row) {
		tapRow(list(details, R.id.listView), row);
		ActivityRegisterAppointment booking = next(details, ActivityRegisterAppointment.class);
		waitFor(() -> list(booking, R.id.appoint_time).getAdapter() != null);
		idle(100);
		return booking;
	}

	/** Fills the booking form and submits it. */
	protected static void submit(ActivityRegisterAppointment booking, String patient, String card) {
		choosePatient(booking, patient);
		assertEquals(patient, tv(booking.getWindow().getDecorView(), R.id.textview_patient));
		type(booking, R.id.appoint_card, card);
		type(booking, R.id.appoint_mobile, "13912345678");
		click(booking, R.id.btn_sumbit);
	}

	/** Places left in the first schedule row. */
	protected static int left(ActivityRegisterDoctorDetails details) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("剩余：(\\d+)").matcher(rows(list(details, R.id.listView)));
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}
}
