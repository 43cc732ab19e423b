/*
 * Tests the My doctors screen. Its private-doctor page lists a paid service taken from the server,
 * and its followed page gains a doctor when a QR code carries that doctor's id. A scan runs the
 * scanner screen for a result and answers its camera request with a generated QR bitmap. Wrong
 * codes and codes of doctors already followed are refused with a toast.
 */
package com.belreria.user.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.homepage.my_consult.ActivityDoctorPrivate;
import com.belreria.user.online_clinic.doctor.ActivityDoctorDetail;
import com.belreria.user.util.ZxingUtil;
import com.belreria.user.views.PullToRefreshListView;
import com.lanverel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import google.android.zxing.CaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class MyDoctorTest extends HomeTest {

	/** "My doctors", opened from its home tile. */
	private static ActivityController<ActivityMyDoctor> myDoctors() {
		ActivityMain main = homeTab();
		// The rl_2 tile starts My doctors, which is then built from the intent it started.
		tapTile(main, R.id.rl_2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return show(Robolectric.buildActivity(ActivityMyDoctor.class, intent));
	}

	/** The list of page 0 (private doctors) or 1 (followed doctors). */
	private static AdapterView<?> page(ActivityMyDoctor screen, int i) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager_focusdoctor);
		// The page fragment's view must already exist, so this is called only after the screen is
		// shown.
		return ((PullToRefreshListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView()
				.findViewById(R.id.lv_item)).getRefreshableView();
	}

	/**
	 * Scans a QR code holding text (the camera of the scanner answers with its picture) and comes
	 * back to the screen once it has told the outcome.
	 */
	private static void scan(ActivityController<ActivityMyDoctor> c, String text, String told) {
		aMoment();
		click(c.get(), R.id.btn_add);
		// The screen is paused while the scanner is in front, as the system would pause it.
		c.pause();
		answer(c.get(), CaptureActivity.class, scanner -> {
			// The scanner asks its camera for a picture, and the answer puts the QR bitmap of text
			// under the data extra.
			Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
			shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK,
					new Intent().putExtra("data", ZxingUtil.createQrCodeBitmap(text)));
		});
		waitFor(() -> told.equals(toast()));
		c.resume();
	}

	@Test
	public void privateDoctorsAndADoctorFollowedByHisCode() {
		UserInfo user = loginAs("13800000702");
		// a private-doctor service the member has bought and paid
		JSONObject consult = new JSONObject();
		consult.put("CONSULTID", server.store.nextId());
		consult.put("MEMBERID", Integer.valueOf(user.getMemberId()));
		consult.put("SELLERID", 203);
		consult.put("TYPEID", 12);
		consult.put("STATE", 1);
		consult.put("MONEY", "200");
		consult.put("CREATETIME", "2026-01-10 09:30:00");
		server.store.table("consults").add(consult);

		ActivityController<ActivityMyDoctor> c = myDoctors();
		ActivityMyDoctor screen = c.get();
		AdapterView<?> privateDoctors = page(screen, 0);
		waitFor(() -> row(privateDoctors, "王芳") != null);
		// The row shows the span of the service, one month from CREATETIME.
		assertTrue(texts(row(privateDoctors, "王芳")).contains("2026-01-10至2026-02-10"));
		tapRow(privateDoctors, "王芳");
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityDoctorPrivate.class.getName(), opened.getComponent().getClassName());
		// The consult id travels as a string extra.
		assertEquals(consult.getString("CONSULTID"), opened.getStringExtra("consultid"));

		// rl_phone switches to the followed page, where the add button shows.
		click(screen, R.id.rl_phone);
		idle(500);
		assertTrue(screen.findViewById(R.id.btn_add).isShown());
		// The number at the end of the code is the doctor id, so a followed row for doctor 201
		// appears and opens with doctorId 201.
		scan(c, "kmt-doctor-201", "关注成功");
		AdapterView<?> followed = page(screen, 1);
		waitFor(() -> row(followed, "张明") != null);
		tapRow(followed, "张明");
		opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityDoctorDetail.class.getName(), opened.getComponent().getClassName());
		assertEquals("201", opened.getStringExtra("doctorId"));
	}

	@Test
	public void aFollowedDoctorOrAForeignCodeIsRefused() {
		UserInfo user = loginAs("13800000703");
		JSONObject follow = new JSONObject();
		follow.put("MEMBERID", Integer.valueOf(user.getMemberId()));
		follow.put("DOCTORID", 204);
		follow.put("RECORDID", server.store.nextId());
		server.store.table("follows").add(follow);

		ActivityController<ActivityMyDoctor> c = myDoctors();
		click(c.get(), R.id.rl_phone);
		idle(500);
		// A code without the doctor prefix is refused as holding no doctor.
		scan(c, "http://example.com/a-b-c", "该二维码中未包含医生信息,请重试");
		// Doctor 204 is already followed through the seeded row, so this scan is refused.
		scan(c, "kmt-doctor-204", "您已关注该医生");
		assertEquals(1, ((ViewPager) c.get().findViewById(R.id.viewpager_focusdoctor)).getCurrentItem());
		// Neither refusal stored a follow; only the seeded row remains.
		assertEquals(1, server.store.where("follows", "MEMBERID", user.getMemberId()).size());
	}
}
