/*
 * Drives the splash screen through each of its start paths. A first run goes to the guide pages
 * and then login. A later run with a stored login goes to the main screen, and so does an offline
 * or logged-out start. A server version that differs leads to the update dialog and an install
 * intent; the version test puts the server's version name back afterwards.
 */
package com.belreria.user.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.TextView;
import android.content.Context;

import com.belreria.user.AppTest;
import com.belreria.user.MyApplication;
import com.belreria.user.dao.local.SharedPreferencesData;
import com.belreria.user.service.DownloadService;
import com.lanverel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	/**
	 * Builds the splash screen through create, start and resume and returns it, so each call is a
	 * fresh start of the app.
	 */
	private ActivityFlash launch() {
		return Robolectric.buildActivity(ActivityFlash.class).setup().get();
	}

	/** A later run: the guide was seen, and the device keeps the member's phone and password. */
	private void laterRunLoggedInAs(String phone) {
		loginAs(phone);
		// Marks the guide as seen so the splash skips the guide pages.
		SharedPreferencesData.getInstance().saveIsFirst(false);
	}

	@Test
	public void firstRunShowsTheGuidePagesThenLogin() {
		ActivityFlash flash = launch();
		// 1.6 s of main-looper time lets the splash's delayed move to the next screen run.
		idle(1600);
		ActivityGuidePage guide = next(flash, ActivityGuidePage.class);
		assertTrue(flash.isFinishing());
		click(guide, R.id.iv_start);
		next(guide, ActivityLogin.class);
	}

	@Test
	public void storedLoginLogsInOnEveryStart() {
		laterRunLoggedInAs("13911120001");
		// The server-side name differs from the one the device keeps, so the asserted name can
		// only come from a login made at start.
		server.store.find("members", "MOBILE", "13911120001").put("MEMBERNAME", "改过的名字");
		for (int run = 0; run < 2; run++) {
			ActivityFlash flash = launch();
			waitFor(flash::isFinishing);
			next(flash, ActivityMain.class);
			// the name comes from versionlogin.do; the password stays for the next start
			assertEquals("改过的名字", MyApplication.getUserInfo().getName());
			assertEquals("123456", MyApplication.getUserInfo().getPwd());
			// Clearing the name makes the second run prove that its start logged in again too.
			MyApplication.getUserInfo().setName("");
		}
	}

	@Test
	public void offlineOrWithoutLoginGoesToTheMainScreen() {
		SharedPreferencesData.getInstance().saveIsFirst(false);
		next(runFor(launch(), 1600), ActivityMain.class);
		laterRunLoggedInAs("13911120002");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the device is offline, yet the splash must still reach the main
		// screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		next(runFor(launch(), 1600), ActivityMain.class);
	}

	/**
	 * Runs the looper for the given time and hands back the same screen, so a launch can be
	 * chained straight into next.
	 */
	private ActivityFlash runFor(ActivityFlash flash, long millis) {
		idle(millis);
		return flash;
	}

	@Test
	public void anotherServerVersionOffersTheUpdateAndInstallsTheDownload() throws Exception {
		laterRunLoggedInAs("13911120003");
		server.store.table("version").get(0).put("VERSIONNAME", "2.0");
		try {
			offerAndInstall();
		} finally {
			// Put back in finally, so other tests see version 1.0 even when the offer fails.
			server.store.table("version").get(0).put("VERSIONNAME", "1.0");
		}
	}

	private void offerAndInstall() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// a phone whose system downloader is off: the app downloads through its DownloadService
		PackageInfo downloads = new PackageInfo();
		downloads.packageName = "com.android.providers.downloads";
		shadowOf(app.getPackageManager()).installPackage(downloads);
		app.getPackageManager().setApplicationEnabledSetting(downloads.packageName,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		// Binding to DownloadService hands back the binder of a real service instance built here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				Robolectric.buildService(DownloadService.class).create().get().onBind(null));
		ActivityFlash flash = launch();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("软件升级", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
		assertEquals("发现新版本,是否更新?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
		// The first dialog's OK leads to a second dialog, an AlertDialog, whose positive button
		// starts the download.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// A one-slot array holds the intent because the lambda may only capture effectively final
		// locals; the wait ends once the flash screen has started an activity.
		waitFor(() -> (install[0] = shadowOf(flash).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The file named by the install intent holds the bytes the server served as the package.
		assertEquals("update package", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8"));
	}
}
