package com.belreria.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * The host of the start command (README): the part of the device and the user, and no more.
 * It builds the manifest's launcher activity under the real MyApplication with Robolectric,
 * starts the activities and services that the app starts, hands results back, and prints each
 * screen reached with its visible texts, dialogs and toasts. The user's taps come from
 * -Dsteps="click:iv_start;type:ed_log_edit_phone=13800000000;back;swipe;wait:2000".
 * The device's storage (the app's data folder) is kept in -Ddevice=target/device between runs,
 * so only the first run is a first run. Without -Dapp.backend it starts the backend stand-in.
 * Not a test: run it with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class Launcher extends AppTest {

	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private final Map<Activity, Integer> requestCodes = new HashMap<>();
	private Dialog lastDialog;
	private CharSequence lastToast;
	private String lastScreen;

	@Override
	public void startBackend() throws Exception {
		if (System.getProperty("app.backend") == null) {
			server = StandInServer.start(0, 0);
			System.setProperty("app.backend", server.backendSetting());
		}
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Path device = new File(System.getProperty("device", "target/device")).toPath();
		Path data = app.getDataDir().toPath();
		copy(device, data);
		try {
			start(new Intent(app, com.belreria.user.common.ActivityFlash.class), -1);
			settle();
			String steps = System.getProperty("steps", "");
			for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
				System.out.println("-- " + step);
				if (stack.isEmpty()) {
					throw new IllegalStateException("the app has closed");
				}
				act(step.trim());
				settle();
			}
		} finally {
			copy(data, device);
			for (ServiceController<? extends Service> service : services.values()) {
				service.destroy();
			}
		}
	}

	private void start(Intent intent, int requestCode) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		requestCodes.put(c.get(), requestCode);
		stack.push(c);
		idle(100);
		show(c.get());
	}

	/** Lets the app run until it is quiet for 2 s, following what it starts, stops and finishes. */
	private void settle() throws Exception {
		for (int quiet = 0; quiet < 20; quiet++) {
			idle(100);
			Activity top = stack.isEmpty() ? null : stack.peek().get();
			ShadowActivity.IntentForResult next = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
			Intent started = next != null ? next.intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			runServices();
			if (started != null && started.getComponent() != null) {
				start(started, next != null ? next.requestCode : -1);
				quiet = 0;
			} else if (top != null && top.isFinishing()) {
				finishTop();
				quiet = 0;
			}
		}
		if (stack.isEmpty()) {
			System.out.println("== (the app has closed)");
		} else {
			show(stack.peek().get());
		}
	}

	private void finishTop() {
		ActivityController<? extends Activity> c = stack.pop();
		Activity done = c.get();
		int code = requestCodes.remove(done);
		c.pause().stop().destroy();
		if (!stack.isEmpty() && code >= 0) {
			ShadowActivity finished = shadowOf(done);
			shadowOf(stack.peek().get()).receiveResult(new Intent(done, done.getClass()),
					finished.getResultCode(), finished.getResultIntent());
		}
	}

	/** The system's part: services that the app starts run, and stop when it stops them. */
	private void runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			ServiceController<? extends Service> c = services.get(cls);
			if (c == null) {
				c = Robolectric.buildService((Class<? extends Service>) cls, intent).create();
				services.put(cls, c);
			}
			c.withIntent(intent).startCommand(0, 0);
		}
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
			ServiceController<? extends Service> c = services.remove(Class.forName(intent.getComponent().getClassName()));
			if (c != null) {
				c.destroy();
			}
		}
	}

	private void act(String step) {
		Activity top = stack.peek().get();
		String[] kv = step.split(":", 2);
		switch (kv[0]) {
		case "click":
			find(top, kv[1]).performClick();
			break;
		case "type":
			String[] idText = kv[1].split("=", 2);
			((TextView) find(top, idText[0])).setText(idText[1]);
			break;
		case "swipe":
			ViewPager pager = pager(top.getWindow().getDecorView());
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			break;
		case "back":
			top.onBackPressed();
			break;
		case "ok":
		case "cancel":
			Dialog dialog = ShadowDialog.getLatestDialog();
			android.widget.Button b = ((android.app.AlertDialog) dialog).getButton(
					kv[0].equals("ok") ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE);
			b.performClick();
			break;
		case "wait":
			idle(Long.parseLong(kv[1]));
			break;
		default:
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	private View find(Activity top, String idName) {
		int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		v = v != null ? v : top.findViewById(id);
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + top.getClass().getSimpleName());
		}
		return v;
	}

	private static ViewPager pager(View v) {
		if (v instanceof ViewPager && v.isShown()) {
			return (ViewPager) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ViewPager p = pager(((ViewGroup) v).getChildAt(i));
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	private void show(Activity top) {
		StringBuilder b = new StringBuilder();
		visibleTexts(top.getWindow().getDecorView(), b);
		ViewPager pager = pager(top.getWindow().getDecorView());
		String page = pager == null ? "" : " (page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount() + ")";
		String screen = "== " + top.getClass().getSimpleName() + page + ": " + b;
		if (!screen.equals(lastScreen)) {
			System.out.println(screen);
		}
		lastScreen = screen;
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog != lastDialog) {
			StringBuilder d = new StringBuilder();
			visibleTexts(dialog.getWindow().getDecorView(), d);
			System.out.println("   dialog: " + d);
			lastDialog = dialog;
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			System.out.println("   toast: " + toast);
		}
		lastToast = toast;
	}

	/** The texts of the views that are on the screen (shown and inside the window). */
	private static void visibleTexts(View v, StringBuilder b) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
				text = "[" + ((EditText) v).getHint() + "]";
			}
			if (text.length() > 0) {
				b.append(text.toString().replace('\n', ' ')).append(" | ");
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				visibleTexts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** Copies a folder's files into another (the device's storage in and out of the run). */
	private static void copy(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from)) {
			return;
		}
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f)) {
					Files.createDirectories(target);
				} else {
					Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
