package com.belreria.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belreria.user.views.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * The host of the start command (README): the part of the device and the user, and no more.
 * It builds the manifest's launcher activity under the real MyApplication with Robolectric and
 * does the phone's work around it: it starts, covers, restarts and finishes the activities that
 * the app starts (each once), hands results back, runs, binds and stops services, downloads for
 * the system downloader, reports the activity on top, lets time pass until the app is quiet, and
 * prints each screen reached with its visible texts, dialogs, popup windows and toasts. The
 * user's taps come from -Dsteps (README). The device's storage (the app's data folder and the
 * phone's shared storage) is kept in -Ddevice=target/device between runs, so only the first run
 * is a first run. Without -Dapp.backend it starts the backend stand-in; -Ddownloads=off makes a
 * phone whose system downloader is off. Not a test: run it with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp", shadows = {Launcher.Microphone.class, Launcher.Speaker.class})
public class Launcher extends AppTest {

	/** The phone's microphone: a recording is written as AMR-NB, a quiet 20 ms frame for each 20 ms recorded. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		private long started;

		@Implementation
		@Override
		protected void start() {
			super.start();
			started = System.currentTimeMillis();
		}

		@Implementation
		@Override
		protected void stop() {
			super.stop();
			try {
				Files.write(Paths.get(getOutputPath()), amr((int) (System.currentTimeMillis() - started) / 20));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The phone's speaker: a clip plays for its own length, 20 ms for each of its AMR-NB frames, and then ends. */
	@Implements(MediaPlayer.class)
	public static class Speaker extends ShadowMediaPlayer {
		/** The bytes after each frame's header, by the header's frame type. */
		private static final int[] FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};

		@Implementation
		@Override
		protected void setDataSource(String path) throws IOException {
			byte[] clip = Files.readAllBytes(Paths.get(path));
			int frames = 0;
			for (int i = 6; i < clip.length; i += FRAME_BYTES[(clip[i] >> 3) & 0x0F] + 1) {
				frames++;
			}
			addMediaInfo(DataSource.toDataSource(path), new MediaInfo(frames * 20, 0));
			super.setDataSource(path);
		}
	}

	private static final String DOWNLOADS = "com.android.providers.downloads";

	/** An activity of the task, the intent that started it, and who waits for its result. */
	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final Activity caller;
		boolean stopped;

		Screen(ActivityController<? extends Activity> controller, Intent intent, Activity caller) {
			this.controller = controller;
			this.intent = intent;
			this.caller = caller;
		}

		Activity get() {
			return controller.get();
		}
	}

	private final Deque<Screen> stack = new ArrayDeque<>();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private final Set<Long> downloaded = new HashSet<>();
	/** The app's last request to the camera or the gallery, and the activity that made it. */
	private Intent photoRequest;
	private Activity photoCaller;
	private Dialog lastDialog;
	private PopupWindow lastPopup;
	private int toasts;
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
		copy(device.resolve("data"), data);
		// the phone's shared storage stays where it is, so that the paths the app keeps stay good
		ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(device.resolve("shared").toAbsolutePath()));
		// the system binds the services that the app binds and hands it their binders
		System.setProperty("robolectric.bindRealServices", "true");
		PackageInfo downloads = new PackageInfo();
		downloads.packageName = DOWNLOADS;
		shadowOf(app.getPackageManager()).installPackage(downloads);
		if ("off".equals(System.getProperty("downloads"))) {
			app.getPackageManager().setApplicationEnabledSetting(DOWNLOADS, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		}
		try {
			start(new Intent(app, com.belreria.user.common.ActivityFlash.class), null);
			settle();
			String steps = System.getProperty("steps", "");
			boolean live = steps.startsWith("@");
			BufferedReader in = live ? Files.newBufferedReader(Paths.get(steps.substring(1)))
					: new BufferedReader(new StringReader(steps.replace(';', '\n')));
			for (String step; (step = next(in, live)) != null; ) {
				if (step.isEmpty()) {
					continue;
				}
				System.out.println("-- " + step);
				if (stack.isEmpty()) {
					throw new IllegalStateException("the app has closed");
				}
				act(step);
				settle();
			}
		} finally {
			copy(data, device.resolve("data"));
			for (ServiceController<? extends Service> service : services.values()) {
				service.destroy();
			}
		}
	}

	/**
	 * The next step. From a file (-Dsteps=@file) the steps are read as they are written, a line
	 * each, until a line "end": meanwhile the phone runs on in real time.
	 */
	private String next(BufferedReader in, boolean live) throws Exception {
		for (String line; ; ) {
			if ((line = in.readLine()) != null) {
				return live && line.trim().equals("end") ? null : line.trim();
			}
			if (!live) {
				return null;
			}
			sleep(200);
			if (follow()) {
				settle();
			}
		}
	}

	/** Starts an activity on top of the task; the one below is paused, then stopped. */
	private void start(Intent intent, Activity caller) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Screen below = stack.peek();
		if (below != null && below.get().getClass() == cls && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
			below.controller.pause().newIntent(intent).resume();
			return;
		}
		if (below != null) {
			below.controller.pause();
		}
		stack.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), intent, caller));
		if (below != null) {
			below.controller.stop();
			below.stopped = true;
		}
		task();
	}

	/**
	 * Lets the app run until it is quiet: while a request of the HTTP stand-in's pool is running
	 * or queued, real time passes (bounded); then the main looper's clock runs until nothing is
	 * started, finished or downloaded for 2 s.
	 */
	private void settle() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		for (int quiet = 0; quiet < 20; ) {
			if (!httpQuiet() && System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(10);
				follow();
				continue;
			}
			idle(100);
			quiet = follow() ? 0 : quiet + 1;
		}
		if (stack.isEmpty()) {
			System.out.println("== (the app has closed)");
		} else {
			show(stack.peek().get());
		}
	}

	/** The system's part for one moment; true when the task or a download changed. */
	private boolean follow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		runServices();
		boolean changed = download();
		for (View pager : pagers()) {
			// Robolectric draws no frames: a smooth scroll is brought to rest here
			pager.computeScroll();
			pager.computeScroll();
		}
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started != null) {
			changed = true;
			Activity caller = null;
			for (Screen s : stack) {
				ShadowActivity.IntentForResult r = shadowOf(s.get()).peekNextStartedActivityForResult();
				if (r != null && (r.intent == started || r.intent.filterEquals(started))) {
					shadowOf(s.get()).getNextStartedActivityForResult();
					caller = r.requestCode >= 0 ? s.get() : null;
					break;
				}
			}
			if (started.getComponent() != null) {
				start(started, caller);
			} else if (caller != null && (started.hasExtra(MediaStore.EXTRA_OUTPUT) || MediaStore.ACTION_IMAGE_CAPTURE.equals(started.getAction())
					|| Intent.ACTION_PICK.equals(started.getAction()) || Intent.ACTION_GET_CONTENT.equals(started.getAction()))) {
				photoRequest = started;
				photoCaller = caller;
				// the camera or gallery covers the app until it answers
				if (caller == stack.peek().get()) {
					stack.peek().controller.pause().stop();
					stack.peek().stopped = true;
				}
				System.out.println("   camera / gallery: " + started.getAction() + " (answer with photo:<file>)");
			} else {
				System.out.println("   system: " + started.getAction() + " " + started.getData() + " " + started.getType());
			}
		}
		for (Screen s : new ArrayList<>(stack)) {
			if (s.get().isFinishing()) {
				finish(s);
				changed = true;
			}
		}
		return changed;
	}

	/** A finished activity leaves; the one that comes on top is restarted, gets the result, resumes. */
	private void finish(Screen s) {
		boolean top = s == stack.peek();
		stack.remove(s);
		Activity done = s.get();
		if (top) {
			s.controller.pause();
		}
		Screen now = stack.peek();
		Runnable result = () -> {
			if (s.caller != null && stack.stream().anyMatch(o -> o.get() == s.caller)) {
				ShadowActivity finished = shadowOf(done);
				shadowOf(s.caller).receiveResult(s.intent, finished.getResultCode(), finished.getResultIntent());
			}
		};
		if (top && now != null) {
			uncover(now, result);
		} else {
			result.run();
		}
		if (!s.stopped) {
			s.controller.stop();
		}
		s.controller.destroy();
		task();
	}

	/** A covered activity comes on top again: it is restarted, gets its result, and resumes. */
	private static void uncover(Screen s, Runnable result) {
		s.controller.restart();
		s.stopped = false;
		result.run();
		s.controller.resume();
	}

	/** What the system reports of the task: its root (the lowest live activity) and its top. */
	private void task() {
		for (Screen s : stack) {
			shadowOf(s.get()).setIsTaskRoot(s == stack.peekLast());
		}
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		if (stack.isEmpty()) {
			shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		} else {
			ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
			info.topActivity = new ComponentName(stack.peek().get(), stack.peek().get().getClass());
			info.baseActivity = new ComponentName(stack.peekLast().get(), stack.peekLast().get().getClass());
			shadowOf(am).setTasks(Collections.singletonList(info));
		}
	}

	/** The system's part: services that the app starts run; one stopped by the app or by itself is destroyed. */
	private void runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			if (bound(intent)) {
				continue; // Robolectric lists a bind among the starts too; the bind itself is done
			}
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
		for (Class<?> cls : new ArrayList<>(services.keySet())) {
			if (shadowOf(services.get(cls).get()).isStoppedBySelf()) {
				services.remove(cls).destroy();
			}
		}
	}

	/** Whether the system holds a binding made with this intent. */
	private static boolean bound(Intent intent) throws Exception {
		Object instrumentation = shadowOf(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation());
		Map<?, ?> records = (Map<?, ?>) field(field(instrumentation, "realBoundServices"), "records");
		for (Object record : records.values()) {
			if (((Map<?, ?>) field(record, "binders")).containsKey(new Intent.FilterComparison(intent))) {
				return true;
			}
		}
		return false;
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * The system downloader: each request that the app enqueues is fetched to its destination,
	 * marked successful and announced with ACTION_DOWNLOAD_COMPLETE.
	 */
	private boolean download() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		boolean any = false;
		for (long id = 0; id <= dm.getRequestCount(); id++) {
			DownloadManager.Request request = dm.getRequest(id);
			if (request == null || !downloaded.add(id)) {
				continue;
			}
			ShadowDownloadManager.ShadowRequest r = shadowOf(request);
			File to = new File(r.getDestination().getPath());
			to.getParentFile().mkdirs();
			try (InputStream in = new URL(r.getUri().toString()).openStream()) {
				Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			r.setTotalSize(to.length());
			r.setBytesSoFar(to.length());
			r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			any = true;
		}
		return any;
	}

	private void act(String step) throws Exception {
		Activity top = stack.peek().get();
		String[] kv = step.split(":", 2);
		String[] idValue = kv.length > 1 ? kv[1].split("=", 2) : new String[0];
		switch (kv[0]) {
		case "click":
			tap(find(kv[1]));
			break;
		case "type":
			((TextView) find(idValue[0])).setText(idValue[1]);
			break;
		case "swipe":
			ViewPager pager = (ViewPager) pagers().get(0);
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			break;
		case "page":
			ViewPager p = (ViewPager) find(idValue[0]);
			p.setCurrentItem(Integer.parseInt(idValue[1]) - 1, false);
			idle(20);
			for (int i = 0; i < p.getChildCount(); i++) {
				if (p.getChildAt(i).getLeft() == p.getScrollX()) {
					tap(p.getChildAt(i));
				}
			}
			break;
		case "item":
			AdapterView<?> list = list(idValue[0]);
			if (list instanceof Spinner) {
				// a spinner's row is tapped in its chooser, which selects it and closes
				if (shownPopup() == null && shownDialog() == null) {
					tap(list);
				}
				PopupWindow chooser = shownPopup();
				list = (AdapterView<?>) views(chooser != null ? chooser.getContentView() : shownDialog().getWindow().getDecorView(),
						w -> w instanceof ListView, new ArrayList<>()).get(0);
			}
			int position = position(list, idValue[1]);
			list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
			break;
		case "row":
			String[] rowView = idValue[1].split("/", 2);
			AdapterView<?> rows = list(idValue[0]);
			View row = row(rows, position(rows, rowView[0]));
			tap(find(id(rowView[1]), row));
			break;
		case "pullup":
			View v = find(kv[1]);
			while (!(v instanceof PullToRefreshBase)) {
				v = (View) v.getParent();
			}
			AbsListView inner = (AbsListView) ((PullToRefreshBase<?>) v).getRefreshableView();
			inner.setSelection(inner.getCount() - 1);
			idle(50);
			float x = v.getWidth() / 2f;
			float y = v.getHeight() - 1;
			touch(v, MotionEvent.ACTION_DOWN, x, y);
			touch(v, MotionEvent.ACTION_MOVE, x, y - 300);
			touch(v, MotionEvent.ACTION_UP, x, y - 300);
			break;
		case "photo":
			answerPhoto(new File(kv[1]));
			break;
		case "date":
			String[] ymd = kv[1].split("-");
			Dialog dialog = shownDialog();
			DatePicker picker = dialog instanceof DatePickerDialog ? ((DatePickerDialog) dialog).getDatePicker()
					: (DatePicker) views(top.getWindow().getDecorView(), w -> w instanceof DatePicker, new ArrayList<>()).get(0);
			picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
			break;
		case "hold":
			View held = find(idValue[0]);
			press(held, MotionEvent.ACTION_DOWN);
			sleep(Long.parseLong(idValue[1]));
			press(held, MotionEvent.ACTION_UP);
			break;
		case "back":
			back(top);
			break;
		case "ok":
		case "cancel":
			if (!(shownDialog() instanceof AlertDialog)) {
				throw new IllegalArgumentException("no dialog with standard buttons: tap the dialog's button by its id");
			}
			tap(((AlertDialog) shownDialog()).getButton(
					kv[0].equals("ok") ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE));
			break;
		case "wait":
			idle(Long.parseLong(kv[1]));
			break;
		case "sleep":
			sleep(Long.parseLong(kv[1]));
			break;
		default:
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	/** A disabled view takes no tap. */
	private static void tap(View v) {
		if (v.isEnabled()) {
			v.performClick();
		} else {
			System.out.println("   (not enabled)");
		}
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * A finger at the middle of a view: the event goes through the view's window in window
	 * coordinates, to the activity for a view of its window, else to the dialog's or popup's root.
	 */
	private void press(View v, int action) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
		Activity top = stack.peek().get();
		if (v.getRootView() == top.getWindow().getDecorView()) {
			top.dispatchTouchEvent(e);
		} else {
			v.getRootView().dispatchTouchEvent(e);
		}
		e.recycle();
	}

	/** Real time passes, and the main looper's clock with it. */
	private static void sleep(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(100);
			idle(100);
		}
	}

	/**
	 * Back as on a phone: an open camera or gallery takes it first (it answers cancelled), then a
	 * shown popup window or dialog, then the activity's own code; an activity whose code does not
	 * take the back key is finished.
	 */
	private void back(Activity top) {
		if (photoRequest != null) {
			answer(Activity.RESULT_CANCELED, null);
			return;
		}
		PopupWindow popup = shownPopup();
		Dialog dialog = shownDialog();
		if (popup != null && popup.isFocusable()) {
			popup.dismiss();
			return;
		}
		if (dialog != null) {
			dialog.onBackPressed();
			return;
		}
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		for (Class<?> c = top.getClass(); !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
				if (m.getName().matches("onBackPressed|onKeyDown|onKeyUp|dispatchKeyEvent")) {
					return;
				}
			}
		}
		if (!top.isFinishing()) {
			top.finish();
		}
	}

	/**
	 * Answers the app's last camera or gallery request with a picture file: copied to the
	 * request's EXTRA_OUTPUT, else as the bitmap "data" of a capture, else as the picked Uri.
	 */
	private void answerPhoto(File picture) throws IOException {
		if (photoRequest == null) {
			throw new IllegalStateException("no camera or gallery request");
		}
		Uri output = photoRequest.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent result = new Intent();
		if (output != null) {
			new File(output.getPath()).getParentFile().mkdirs();
			Files.copy(picture.toPath(), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
		} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(photoRequest.getAction())) {
			result.putExtra("data", BitmapFactory.decodeFile(picture.getPath()));
		} else {
			result.setData(Uri.fromFile(picture.getAbsoluteFile()));
		}
		answer(Activity.RESULT_OK, result);
	}

	/** The camera or gallery leaves with its answer: the app below is restarted, gets it, resumes. */
	private void answer(int resultCode, Intent result) {
		Intent request = photoRequest;
		photoRequest = null;
		Activity caller = photoCaller;
		Runnable answer = () -> shadowOf(caller).receiveResult(request, resultCode, result);
		if (stack.peek().get() == caller && stack.peek().stopped) {
			uncover(stack.peek(), answer);
		} else {
			answer.run();
		}
	}

	private static int id(String idName) {
		Application app = RuntimeEnvironment.getApplication();
		return app.getResources().getIdentifier(idName, "id", app.getPackageName());
	}

	/** The view the user taps: on the popup window, the dialog or the top screen, a shown one first. */
	private View find(String idName) {
		int id = id(idName);
		PopupWindow popup = shownPopup();
		Dialog dialog = shownDialog();
		View v = find(id, popup == null ? null : popup.getContentView(), dialog == null ? null : dialog.getWindow().getDecorView(),
				stack.peek().get().getWindow().getDecorView());
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + stack.peek().get().getClass().getSimpleName());
		}
		return v;
	}

	/** The first view of an id under the roots (null ones passed over), one on screen before a hidden one. */
	private static View find(int id, View... roots) {
		for (boolean shown : new boolean[] { true, false }) {
			for (View root : roots) {
				java.util.List<View> found = root == null ? Collections.emptyList()
						: views(root, v -> v.getId() == id && (!shown || onScreen(v)), new ArrayList<>());
				if (!found.isEmpty()) {
					return found.get(0);
				}
			}
		}
		return null;
	}

	/** The views of a tree that match, in the tree's order. */
	private static java.util.List<View> views(View v, java.util.function.Predicate<View> match, java.util.List<View> found) {
		if (match.test(v)) {
			found.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			views(((ViewGroup) v).getChildAt(i), match, found);
		}
		return found;
	}

	/** The list or grid of an id, or the list inside a pull-to-refresh view. */
	private AdapterView<?> list(String idName) {
		View v = find(idName);
		return v instanceof AdapterView ? (AdapterView<?>) v : (AdapterView<?>) ((PullToRefreshBase<?>) v).getRefreshableView();
	}

	/** The adapter position of row n (from 1), past a list's headers. */
	private static int position(AdapterView<?> list, String n) {
		return (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0) + Integer.parseInt(n) - 1;
	}

	/** The row view at a position, scrolled into view. */
	private static View row(AdapterView<?> list, int position) {
		if (list.getAdapter() == null || position >= list.getAdapter().getCount()) {
			throw new IllegalArgumentException("no such row in the list");
		}
		if (list.getChildAt(position - list.getFirstVisiblePosition()) == null) {
			list.setSelection(position);
			idle(50);
		}
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}

	private static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static PopupWindow shownPopup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	/** The shown pagers of the top screen, outermost first. */
	private java.util.List<View> pagers() {
		return stack.isEmpty() ? Collections.emptyList()
				: views(stack.peek().get().getWindow().getDecorView(), v -> v instanceof ViewPager && v.isShown(), new ArrayList<>());
	}

	private void show(Activity top) throws Exception {
		StringBuilder b = new StringBuilder();
		visibleTexts(top.getWindow().getDecorView(), b);
		java.util.List<View> pagers = pagers();
		ViewPager pager = pagers.isEmpty() ? null : (ViewPager) pagers.get(0);
		String page = pager == null ? "" : " (page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount() + ")";
		String screen = "== " + top.getClass().getSimpleName() + page + ": " + b;
		if (!screen.equals(lastScreen)) {
			System.out.println(screen);
		}
		lastScreen = screen;
		Dialog dialog = shownDialog();
		if (dialog != null && dialog != lastDialog) {
			StringBuilder d = new StringBuilder();
			visibleTexts(dialog.getWindow().getDecorView(), d);
			System.out.println("   dialog: " + d);
		}
		lastDialog = dialog;
		PopupWindow popup = shownPopup();
		if (popup != null && popup != lastPopup) {
			StringBuilder d = new StringBuilder();
			visibleTexts(popup.getContentView(), d);
			System.out.println("   popup: " + d);
		}
		lastPopup = popup;
		java.util.List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			Object text = field(Shadow.extract(shown.get(toasts)), "text");
			System.out.println("   toast: " + (text != null ? text : texts(shown.get(toasts).getView())));
		}
	}

	private static boolean onScreen(View v) {
		return v.isShown() && v.getGlobalVisibleRect(new Rect());
	}

	/** The texts of the views that are on the screen (shown and inside the window). */
	private static void visibleTexts(View v, StringBuilder b) {
		if (!onScreen(v)) {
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
