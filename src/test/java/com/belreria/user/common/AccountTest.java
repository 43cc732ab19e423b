/*
 * Robolectric tests that drive the account screens (login, sign-up, password recovery, inviter QR
 * scan and user agreement) through taps and typing. They check the results against the app's
 * stored user info and the records the test server keeps. Screens are reached either through the
 * guide or by starting them directly. A test waits whenever the app's reply arrives
 * asynchronously.
 */
package com.belreria.user.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import com.belreria.user.AppTest;
import com.belreria.user.MyApplication;
import com.belreria.user.util.ZxingUtil;
import com.lanverel.main.R;

import google.android.zxing.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

	/** The login screen as a new user reaches it: the guide's third page. */
	private ActivityLogin openLogin() {
		// The guide is started with no intent; tapping its start button must launch the login
		// screen, and next returns that screen.
		ActivityGuidePage guide = start(ActivityGuidePage.class, null);
		click(guide, R.id.iv_start);
		return next(guide, ActivityLogin.class);
	}

	/**
	 * Fills both fields before tapping, but does not wait; each caller waits for the screen to
	 * finish or for a toast.
	 */
	private void logIn(ActivityLogin login, String phone, String pwd) {
		type(login, R.id.ed_log_edit_phone, phone);
		type(login, R.id.ed_log_edit_pwd, pwd);
		click(login, R.id.btn_log);
	}

	/** Asks for a code of the screen's kind; returns the code the stand-in sent to the phone. */
	private String askCode(Activity screen, int button, String phone) {
		click(screen, button);
		// the button turns off once the app has the code
		waitFor(() -> !screen.findViewById(button).isEnabled() || ShadowToast.getTextOfLatestToast() != null);
		// Returns null when the server holds no code for the phone; the already-registered test
		// relies on this.
		return server.store.find("codes", "PHONE", phone) == null ? null
				: server.store.find("codes", "PHONE", phone).getString("CODE");
	}

	@Test
	public void logInKeepsPhoneAndPasswordAndOpensTheMainScreen() {
		ActivityLogin login = openLogin();
		// The server must already know this phone with password 123456 and member id 1, as the
		// asserts below require.
		logIn(login, "13800000000", "123456");
		waitFor(login::isFinishing);
		assertEquals("1", MyApplication.getUserInfo().getMemberId());
		assertEquals("123456", MyApplication.getUserInfo().getPwd());
		next(login, ActivityMain.class);
	}

	@Test
	public void wrongPasswordIsRefusedByTheServer() {
		ActivityLogin login = openLogin();
		logIn(login, "13800000000", "654321");
		// Only the exact server message ends the wait; the login screen then stays open and no
		// session exists.
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(MyApplication.isLogin());
	}

	@Test
	public void signUpThenLogInWithTheNewAccount() {
		ActivityLogin login = openLogin();
		click(login, R.id.btn_register);
		ActivitySignUp signUp = next(login, ActivitySignUp.class);
		type(signUp, R.id.et_register_phone, "13911110001");
		String code = askCode(signUp, R.id.tv_register_auth_code, "13911110001");
		type(signUp, R.id.et_register_auth_code, code);
		type(signUp, R.id.et_register_pwd, "secret88");
		type(signUp, R.id.et_register_pwd2, "secret88");
		type(signUp, R.id.et_register_nickname, "新用户");
		// The checkbox is ticked just before submitting, after every field is filled.
		click(signUp, R.id.cb_register);
		click(signUp, R.id.btn_account_register);
		waitFor(signUp::isFinishing);
		// The login screen opened at the start is still open, so the new account logs in from it.
		logIn(login, "13911110001", "secret88");
		waitFor(login::isFinishing);
		assertEquals("新用户", MyApplication.getUserInfo().getName());
	}

	@Test
	public void aPhoneAlreadyTakenGetsNoCode() {
		ActivitySignUp signUp = start(ActivitySignUp.class, null);
		type(signUp, R.id.et_register_phone, "13800000000");
		// This phone already has an account, so the server stores no code for it.
		assertEquals(null, askCode(signUp, R.id.tv_register_auth_code, "13800000000"));
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void inviterPhoneComesFromAQrCode() {
		ActivitySignUp signUp = start(ActivitySignUp.class, null);
		click(signUp, R.id.btn_add);
		CaptureActivity scanner = next(signUp, CaptureActivity.class);
		// The scanner asks the camera for a picture by starting it for a result; the test takes
		// that request.
		Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap picture = ZxingUtil.createQrCodeBitmap("kmt-1-13922223333");
		// A generated QR bitmap goes back in the "data" extra, the extra a camera capture uses for
		// its picture; the scanner must decode it and finish.
		shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertTrue(scanner.isFinishing());
		// Robolectric does not pass a finished activity's result back on its own, so the scanner's
		// result code and intent are handed to sign-up here.
		shadowOf(signUp).receiveResult(new Intent(signUp, CaptureActivity.class),
				shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		// Only the phone part of the QR text "kmt-1-13922223333" reaches the inviter field.
		assertEquals("13922223333", ((TextView) signUp.findViewById(R.id.et_register_fridend_phone)).getText().toString());
	}

	@Test
	public void userAgreementPageShipsWithTheApp() throws Exception {
		ActivitySignUp signUp = start(ActivitySignUp.class, null);
		click(signUp, R.id.tv_user_agreement);
		ActivityUserAgreement agreement = next(signUp, ActivityUserAgreement.class);
		WebView web = (WebView) agreement.findViewById(R.id.webview);
		assertEquals("file:///android_asset/service-agreement.html", shadowOf(web).getLastLoadedUrl());
		// read() returns the first byte, or -1 for an empty file, so a positive value means the
		// bundled page has content.
		assertTrue(agreement.getAssets().open("service-agreement.html").read() > 0);
	}

	@Test
	public void findBackThePasswordThenLogInWithIt() {
		ActivityLogin login = openLogin();
		loginAs("13911110002");
		// A blank user info replaces the session that loginAs left.
		MyApplication.setUserInfo(new com.belreria.user.dao.entity.UserInfo());
		click(login, R.id.tv_find_pwd);
		ActivityFindBackPwd find = next(login, ActivityFindBackPwd.class);
		type(find, R.id.et_findback_phone, "13911110002");
		String code = askCode(find, R.id.tv_findback_get_authcode, "13911110002");
		type(find, R.id.et_findback_authcode, code);
		type(find, R.id.et_newpwd, "123");
		click(find, R.id.btn_findback);
		// "123" has three characters, below the six-character minimum, so the app refuses it
		// locally; the stored password stays 123456.
		assertEquals("请输入正确的6至20位密码", toast());
		assertFalse(find.isFinishing());
		assertEquals("123456", server.store.find("members", "MOBILE", "13911110002").getString("PASSWORD"));
		// Eight characters fall within the 6 to 20 range, so this reset goes through.
		type(find, R.id.et_newpwd, "newpass9");
		click(find, R.id.btn_findback);
		waitFor(find::isFinishing);
		logIn(login, "13911110002", "newpass9");
		waitFor(login::isFinishing);
		assertEquals("newpass9", MyApplication.getUserInfo().getPwd());
	}
}
