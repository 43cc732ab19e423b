/*
 * Checks that a hospital saved from its details page appears in My hospitals. Tapping it there
 * must open the hospital-and-doctor screen with the same id. The list is first checked to lack the
 * hospital, then checked again after the save.
 */
package com.belreria.user.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;

import com.belreria.user.common.ActivityMain;
import com.belreria.user.dao.entity.Hospital;
import com.belreria.user.online_clinic.hospital.HospitalAndDoctorActivity;
import com.belreria.user.online_clinic.hospital.HospitalDetailsActivity;
import com.belreria.user.online_clinic.hospital.SearchHospitalByAreaActivity;
import com.belreria.user.views.PullToRefreshListView;
import com.lanverel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyHospitalTest extends HomeTest {

	@Test
	public void aHospitalSavedElsewhereShowsInMyHospitals() {
		loginAs("13800000704");
		ActivityMain main = homeTab();
		tapTile(main, R.id.rl_5);
		ActivityMyHospital mine = next(main, ActivityMyHospital.class);
		AdapterView<?> list = ((PullToRefreshListView) mine.findViewById(R.id.lv_hospital)).getRefreshableView();
		// Waits first, so the list has loaded before the hospital is checked to be absent.
		aMoment();
		assertNull(row(list, "盘龙区中医医院"));

		// the member looks for hospitals and saves one on its page
		click(mine, R.id.btn_right);
		assertEquals(SearchHospitalByAreaActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		Hospital found = new Hospital();
		found.setId("102");
		found.setName("盘龙区中医医院");
		// Starts the details page directly with the Hospital extra that the search screen would
		// pass.
		HospitalDetailsActivity page = start(HospitalDetailsActivity.class,
				new Intent().putExtra("key_hospital_details", found));
		aMoment();
		click(page, R.id.btn_add);
		waitFor(() -> "收藏成功".equals(toast()));

		// The list still open behind the details page shows the saved hospital once it reloads.
		waitFor(() -> row(list, "盘龙区中医医院") != null);
		tapRow(list, "盘龙区中医医院");
		Intent opened = shadowOf(mine).getNextStartedActivity();
		assertEquals(HospitalAndDoctorActivity.class.getName(), opened.getComponent().getClassName());
		// The Hospital arrives as a serializable extra, and its id must match the saved one.
		assertEquals("102", ((Hospital) opened.getSerializableExtra("key_hospital_details")).getId());
	}
}
