/*
 * One Robolectric test walks the hospital path of the online clinic. It goes through the district
 * and hospital lists, which depend on the location service, then a hospital's page with its
 * doctors. It ends on the details screen, whose save button adds and removes this member's row in
 * server.store's hospitalFollows table. A wait comes before each check because lists and labels
 * fill in after their screen opens.
 */
package com.belreria.user.online_clinic.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belreria.user.common.ActivityMain;
import com.belreria.user.online_clinic.ClinicTest;
import com.belreria.user.views.PullToRefreshListView;
import com.lanverel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HospitalTest extends ClinicTest {

	@Test
	public void hospitalsByDistrictThenAHospitalItsDoctorsItsDetailsSavedAndUnsaved() {
		String member = loginAs("13900000605").getMemberId();
		ActivityMain main = onlineTab();
		click(main, R.id.tv_more_hospital);
		// the location is not known yet: the screen waits for the location service's fix
		SearchHospitalByAreaActivity byArea = next(main, SearchHospitalByAreaActivity.class);
		// Runs the service the screen started so that the location fix arrives and the two lists
		// can fill.
		runLocationService(byArea);
		AdapterView<?> areas = (AdapterView<?>) byArea.findViewById(R.id.lv_1);
		ListView hospitals = ((PullToRefreshListView) byArea.findViewById(R.id.lv_2)).getRefreshableView();
		// Before any district is picked, the list shows the hospitals of both districts: 2 in
		// total.
		waitFor(() -> areas.getAdapter().getCount() == 2 && hospitals.getAdapter().getCount() == 2);
		tapRow(areas, "盘龙区");
		waitFor(() -> hospitals.getAdapter().getCount() == 1);
		// Picking the other district replaces the filter rather than adding to it, so the count
		// goes from 1 back to 2.
		tapRow(areas, "五华区");
		waitFor(() -> hospitals.getAdapter().getCount() == 2);

		tapRow(hospitals, "第一人民医院");
		HospitalAndDoctorActivity home = next(byArea, HospitalAndDoctorActivity.class);
		ListView doctors = ((PullToRefreshListView) home.findViewById(R.id.lv_refresh)).getRefreshableView();
		// the hospital's header row and its two doctors
		waitFor(() -> doctors.getAdapter().getCount() == 3);
		// Row 0 is the hospital's header, so the first doctor sits at index 1.
		assertTrue(texts(doctors.getAdapter().getView(1, null, doctors)).contains("张明"));

		click(home, R.id.ll_details);
		HospitalDetailsActivity details = next(home, HospitalDetailsActivity.class);
		TextView save = (TextView) details.findViewById(R.id.btn_add);
		// The wait needs both the loaded phone number and the initial save label. Without both,
		// the first click could act on a page that has not finished loading.
		waitFor(() -> "0871-60000001".equals(((TextView) details.findViewById(R.id.tv_hospital_phone)).getText().toString())
				&& "收藏".equals(save.getText().toString()));
		click(details, R.id.btn_add);
		waitFor(() -> "已收藏".equals(save.getText().toString()));
		assertNotNull(server.store.find("hospitalFollows", "MEMBERID", member));
		// A second click undoes the save, so the label reverts and the stored row is removed.
		click(details, R.id.btn_add);
		waitFor(() -> "收藏".equals(save.getText().toString()));
		assertNull(server.store.find("hospitalFollows", "MEMBERID", member));
		// The traffic text is still shown after both toggles.
		assertEquals("公交1路青年路站", ((TextView) details.findViewById(R.id.tv_traffic)).getText().toString());
	}
}
