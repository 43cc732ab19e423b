/*
 * Checks that the registration tab shows the city found by location: a fixed location is set in a
 * system property, the tab is opened and the location service run, then LocationService's found
 * and chosen locations and the tab's city label are read.
 */
package com.belreria.user.service;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belreria.user.AppTest;
import com.belreria.user.common.ActivityMain;
import com.lanverel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTest extends AppTest {

	@Test
	public void theRegistrationTabShowsTheLocatedCity() {
		// Province, city and district separated by commas; the checks below expect them without
		// the last character, e.g. 云南省 as 云南 and 昆明市 as 昆明.
		System.setProperty("app.location", "云南省,昆明市,五华区");
		ActivityMain main = start(ActivityMain.class, null);
		click(main, R.id.ll2_main_tab);
		idle(500);
		// the system runs the service that the tab starts; its fix comes by broadcast
		runLocationService(main);
		waitFor(() -> LocationService.getLocation() != null);
		assertEquals("昆明", LocationService.getLocation().getCity());
		assertEquals("云南", LocationService.getLocationSelected().getProvince());
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.vp_main);
		View tab = null;
		// The registration page is the pager child holding tv_order_plus_num; if several hold it,
		// the last one is used.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.tv_order_plus_num) != null) {
				tab = pager.getChildAt(i);
			}
		}
		TextView city = (TextView) tab.findViewById(R.id.tv_city);
		waitFor(() -> "昆明".equals(city.getText().toString()));
	}
}
