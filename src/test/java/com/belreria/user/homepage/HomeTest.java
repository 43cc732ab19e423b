package com.belreria.user.homepage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.belreria.user.AppTest;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.online_clinic.doctor.ChoosePatientActivity;
import com.lanverel.main.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Consumer;

/** The home tab, reached as a user reaches it, and the steps the home tests share. */
public abstract class HomeTest extends AppTest {

	/** The main screen on its first tab, the home page. */
	protected static ActivityMain homeTab() {
		ActivityMain main = start(ActivityMain.class, null);
		idle(500);
		return main;
	}

	/** Taps a tile of the home page (other tabs reuse its ids). */
	protected static void tapTile(ActivityMain main, int id) {
		ViewPager tabs = (ViewPager) main.findViewById(R.id.vp_main);
		((FragmentPagerAdapter) tabs.getAdapter()).getItem(0).getView().findViewById(id).performClick();
	}

	/** A family member of the logged-in member, as the family screen adds one. */
	protected static JSONObject patient(UserInfo user, String name) {
		JSONObject patient = new JSONObject();
		patient.put("PATIENTID", server.store.nextId());
		patient.put("MEMBERID", user.getMemberId());
		patient.put("PATIENTNAME", name);
		patient.put("SEX", "1");
		patient.put("BIRTHDAY", "1980-05-01");
		server.store.table("patients").add(patient);
		return patient;
	}

	/** The row of a list that shows the given text, as its adapter binds it, or null. */
	protected static View row(AdapterView<?> list, String text) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (texts(row).contains(text)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Builds the screen that "from" started for a result, lets the user act on it, and hands its
	 * result back to "from" as the system does.
	 */
	protected static <T extends Activity> T answer(Activity from, Class<T> expected, Consumer<T> act) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		if (started == null || !started.intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " for a result, started " + (started == null ? null : started.intent));
		}
		T screen = show(Robolectric.buildActivity(expected, started.intent)).get();
		act.accept(screen);
		if (!screen.isFinishing()) {
			throw new AssertionError(expected.getSimpleName() + " did not finish");
		}
		shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	/** Picks a family member in the patient chooser that "from" opened. */
	protected static void choosePatient(Activity from, String name) {
		answer(from, ChoosePatientActivity.class, chooser -> {
			AdapterView<?> list = (AdapterView<?>) chooser.findViewById(R.id.listview_dialog_choose_patient);
			waitFor(() -> row(list, name) != null);
			tapRow(list, name);
		});
	}

	/**
	 * Adds a photo through a form's photo grid: the add cell opens the menu, "album" opens the
	 * gallery, which answers with a picture file.
	 */
	protected static File addPhoto(Activity form, AdapterView<?> grid) throws Exception {
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		if (!Intent.ACTION_PICK.equals(pick.getAction())) {
			throw new AssertionError("no gallery: " + pick);
		}
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		return photo;
	}

	/**
	 * A user's moment between two steps; the app keeps GET answers for a second (HttpManager's
	 * cache), so a list reloaded sooner would show the answer from before.
	 */
	protected static void aMoment() {
		long start = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() - start > 1200);
	}

	/** The bytes the stand-in serves at a URL it handed out. */
	protected static byte[] served(String url) {
		return server.store.files.get(url.substring(url.lastIndexOf('/') + 1));
	}
}
