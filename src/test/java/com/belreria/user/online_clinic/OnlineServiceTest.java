/*
 * Checks the online-clinic tab: hot doctors appear first, the located city's hospitals load once
 * the location service runs, and picking another city in the city picker replaces the hospital
 * list and the shown city name. The picker runs as a standalone activity, and its result is handed
 * back to the main screen by hand.
 */
package com.belreria.user.online_clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import android.widget.TextView;

import com.belreria.user.common.ActivityMain;
import com.belreria.user.register.ActivitySelectedCity;
import com.lanverel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OnlineServiceTest extends ClinicTest {

	@Test
	public void tabShowsHotDoctorsAndTheHospitalsOfTheLocatedOrPickedCity() {
		ActivityMain main = onlineTab();
		assertTrue(texts(main.findViewById(R.id.grid_doctor)).contains("张明"));

		// Hospitals load only after the location service has reported; the located city has three.
		runLocationService(main);
		AdapterView<?> hospitals = (AdapterView<?>) main.findViewById(R.id.grid_hospital);
		waitFor(() -> hospitals.getAdapter().getCount() == 3);
		String shown = texts(hospitals.getAdapter().getView(0, null, hospitals));
		assertTrue(shown, shown.contains("第一人民医院"));

		// another city, from the city picker
		click(main, R.id.rel_location);
		// The picker is started for a result, and that request's intent is reused to build the
		// picker and to deliver its result.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		ActivitySelectedCity picker = show(Robolectric.buildActivity(ActivitySelectedCity.class, request.intent)).get();
		tapRow((AdapterView<?>) picker.findViewById(R.id.lv_city_1), "云南");
		AdapterView<?> cities = (AdapterView<?>) picker.findViewById(R.id.lv_city_2);
		waitFor(() -> cities.getAdapter().getCount() == 2);
		tapRow(cities, "曲靖");
		// The city tap must finish the picker; otherwise no result would be set.
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		// The picked city has a single hospital.
		waitFor(() -> hospitals.getAdapter().getCount() == 1);
		assertTrue(texts(hospitals.getAdapter().getView(0, null, hospitals)).contains("曲靖市第一医院"));
		assertEquals("曲靖", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
	}
}
