package com.belreria.user.online_clinic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.belreria.user.AppTest;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.online_clinic.doctor.ActivityDoctorDetail;
import com.belreria.user.service.LocationService;
import com.lanverel.main.R;

import org.junit.Before;
import org.robolectric.Robolectric;

/** The online-clinic tab, reached as a user reaches it, and the steps the clinic tests share. */
public abstract class ClinicTest extends AppTest {

	@Before
	public void locateInKunming() {
		System.setProperty("app.location", "云南省,昆明市,五华区");
	}

	/** The main screen on the online-clinic tab, its hot doctors shown. */
	protected static ActivityMain onlineTab() {
		ActivityMain main = start(ActivityMain.class, null);
		click(main, R.id.ll1_main_tab);
		AdapterView<?> doctors = (AdapterView<?>) main.findViewById(R.id.grid_doctor);
		waitFor(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() > 0);
		return main;
	}

	/** Runs the location service that a screen started (other services passed over), as the system would. */
	protected static void runLocationService(Activity from) {
		Intent intent;
		do {
			intent = shadowOf(from).getNextStartedService();
			if (intent == null) {
				throw new AssertionError("location service not started");
			}
		} while (!intent.getComponent().getClassName().equals(LocationService.class.getName()));
		Robolectric.buildService(LocationService.class, intent).create();
	}

	/** Taps the row of a list or grid that shows the given text. */
	protected static void tapRow(AdapterView<?> list, String text) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** A doctor's page, opened from the hot doctors of the tab. */
	protected static ActivityDoctorDetail doctorPage(String name) {
		ActivityMain main = onlineTab();
		tapRow((AdapterView<?>) main.findViewById(R.id.grid_doctor), name);
		ActivityDoctorDetail page = next(main, ActivityDoctorDetail.class);
		waitFor(() -> texts(page.getWindow().getDecorView()).contains(name));
		return page;
	}
}
