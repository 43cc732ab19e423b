package com.belreria.user.online_clinic;


import android.widget.AdapterView;

import com.belreria.user.AppTest;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.online_clinic.doctor.ActivityDoctorDetail;
import com.lanverel.main.R;

import org.junit.Before;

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

	/** A doctor's page, opened from the hot doctors of the tab. */
	protected static ActivityDoctorDetail doctorPage(String name) {
		ActivityMain main = onlineTab();
		tapRow((AdapterView<?>) main.findViewById(R.id.grid_doctor), name);
		ActivityDoctorDetail page = next(main, ActivityDoctorDetail.class);
		waitFor(() -> texts(page.getWindow().getDecorView()).contains(name));
		return page;
	}
}
