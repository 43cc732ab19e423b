/*
 * Robolectric tests of the plus-number application, driven through the real screens from the main
 * tab. The path goes from the area and hospital search, through the doctor list, to the
 * application form, and the tests then check what the server's store holds. form() walks that path
 * and returns the form, fill() completes it, and apply() also submits it and waits for the reply
 * dialog. Each test logs in with its own phone number. The server outlives single tests, so this
 * keeps each test's consult records apart.
 */
package com.belreria.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.online_clinic.hospital.HospitalAndDoctorActivity2;
import com.belreria.user.register.RegisterFlow;
import com.lanverel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlusNumTest extends RegisterFlow {

	/** From the tab: plus-number → the district's hospital → its doctor's application form. */
	static PlusNumActivity form(ActivityMain main, View tab) {
		// next() fails unless this click started the search screen; otherwise it builds the screen
		// and waits for its first replies.
		tab.findViewById(R.id.tv_order_plus_num).performClick();
		SearchHospitalByAreaActivity2 search = next(main, SearchHospitalByAreaActivity2.class);
		waitFor(() -> rows(list(search, R.id.lv_2)).contains("第一人民医院"));
		assertTrue(rows(list(search, R.id.lv_1)).contains("五华区"));
		tapRow(list(search, R.id.lv_1), "盘龙区");
		waitFor(() -> rows(list(search, R.id.lv_2)).contains("盘龙区中医医院"));
		assertFalse(rows(list(search, R.id.lv_2)).contains("第一人民医院"));
		tapRow(list(search, R.id.lv_2), "盘龙区中医医院");
		HospitalAndDoctorActivity2 doctors = next(search, HospitalAndDoctorActivity2.class);
		waitFor(() -> rows(list(doctors, R.id.lv_refresh)).contains("赵强"));
		tapRow(list(doctors, R.id.lv_refresh), "赵强");
		PlusNumActivity form = next(doctors, PlusNumActivity.class);
		// The doctor's department is filled in only after its reply arrives, so this wait ensures
		// the form is fully loaded.
		waitFor(() -> tv(form.getWindow().getDecorView(), R.id.tv_doctor_department).contains("内科"));
		return form;
	}

	/**
	 * Chooses the patient and sets every field the submit needs. Tests that check a bad value
	 * overwrite one field after this call.
	 */
	static void fill(PlusNumActivity form, String patient) {
		choosePatient(form, patient);
		type(form, R.id.et_age, "35");
		click(form, R.id.rb_new);
		click(form, R.id.rb_1);
		type(form, R.id.et_last, "第一人民医院");
		type(form, R.id.et_details, "头痛三天");
	}

	/** Applies for a plus-number with 赵强 of 盘龙区中医医院 and waits for the answer's dialog. */
	public static void apply(ActivityMain main, View tab, String patient) {
		PlusNumActivity form = form(main, tab);
		fill(form, patient);
		click(form, R.id.btn_submit);
		// waitFor also waits until no HTTP request is still running, so the submit's reply has
		// been handled when this returns.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void applicationWithAPhotoReachesTheDoctor() throws Exception {
		UserInfo me = loginAs("13911150801");
		addPatient(me.getMemberId(), "王五");
		openTab("云南省,昆明市,五华区");
		PlusNumActivity form = form(main, tab);
		View screen = form.getWindow().getDecorView();
		assertEquals("医院: 盘龙区中医医院", tv(screen, R.id.tv_doctor_hospitol));
		assertEquals("加号费: 20 元", tv(screen, R.id.tv_price));
		fill(form, "王五");
		// a photo from the gallery
		AdapterView<?> photos = list(form, R.id.noScrollgridview);
		// Tapping the grid's first cell opens a popup whose photo item asks the gallery for a
		// result.
		photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(5002, gallery.requestCode);
		// A real 40×30 PNG is written to a temp file and handed back as the gallery's result Uri,
		// so the form gets an image it can decode.
		File picture = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// After one picture the grid holds two cells.
		assertEquals(2, photos.getAdapter().getCount());

		click(form, R.id.btn_submit);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("您的加号已经成功申请,请耐心等待医生处理",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A short idle lets the progress fragment close after the dialog appears.
		idle(100);
		assertTrue("progress closed", form.getFragmentManager().getFragments().isEmpty());
		// Exactly one consult record is stored for this member, holding the form's patient and
		// symptom.
		List<JSONObject> applications = server.store.where("consults", "MEMBERID", me.getMemberId());
		assertEquals(1, applications.size());
		JSONObject application = applications.get(0);
		assertEquals(18, application.getIntValue("TYPEID"));
		assertEquals("204", application.getString("SELLERID"));
		assertEquals("王五", application.getString("PATIENT"));
		assertEquals("头痛三天", application.getString("SYMPTOM"));
		// The picture field is a URL under the server's files path, so the image was uploaded
		// along with the application.
		assertTrue(application.getString("PICTURE"), application.getString("PICTURE").startsWith(server.base + "files/"));
	}

	@Test
	public void formRefusesWithoutAPatientAndOnlyBackClosesIt() {
		loginAs("13911150802");
		openTab("云南省,昆明市,五华区");
		PlusNumActivity form = form(main, tab);
		// No patient is chosen, so the submit stops with a toast that asks for one.
		type(form, R.id.et_age, "35");
		click(form, R.id.btn_submit);
		assertEquals("请选择就诊人", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// Tapping the hospital text must not close the form; only the top back button closes it.
		click(form, R.id.tv_doctor_hospitol);
		assertFalse(form.isFinishing());
		click(form, R.id.tv_top_back);
		assertTrue(form.isFinishing());
	}

	@Test
	public void ageOfThreeHundredOrMoreIsRefused() {
		UserInfo me = loginAs("13911150803");
		addPatient(me.getMemberId(), "孙八");
		openTab("云南省,昆明市,五华区");
		PlusNumActivity form = form(main, tab);
		fill(form, "孙八");
		type(form, R.id.et_age, "350");
		click(form, R.id.btn_submit);
		assertEquals("请输入正确的年龄", toast());
		assertTrue(server.store.where("consults", "MEMBERID", me.getMemberId()).isEmpty());
	}

	@Test
	public void screenOpenedBeforeTheLocationIsKnownListsTheAreasOnceLocated() {
		loginAs("13911150804");
		// Here the tab is opened by hand, without openTab. The search screen's location service is
		// created only after the screen is up, so its lists must fill once the location arrives.
		System.setProperty("app.location", "云南省,昆明市,五华区");
		main = start(ActivityMain.class, null);
		click(main, R.id.ll2_main_tab);
		// Gives the tab time to show before its entry is clicked.
		idle(500);
		main.findViewById(R.id.tv_order_plus_num).performClick();
		SearchHospitalByAreaActivity2 search = next(main, SearchHospitalByAreaActivity2.class);
		runLocationService(search);
		waitFor(() -> rows(list(search, R.id.lv_2)).contains("第一人民医院"));
		assertTrue(rows(list(search, R.id.lv_1)).contains("五华区"));
	}
}
