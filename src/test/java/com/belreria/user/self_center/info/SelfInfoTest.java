/*
 * Tests the personal-info screen opened from the personal-centre tab: a new head photo through
 * camera and crop, a new login password, a pay password set with an SMS code, and a new phone
 * number. Each test checks the member's record in the test server's store and the user
 * MyApplication keeps, and the password and phone tests also log in again through the app's own
 * AccountDaoNet request. The code-based tests read the code the server saved for the phone, once
 * the screen has disabled its get-code button, and type it in as a user would.
 */
package com.belreria.user.self_center.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.belreria.user.MyApplication;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.self_center.PersonalTest;
import com.lanverel.main.R;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SelfInfoTest extends PersonalTest {

	/** The personal-info screen, opened from the personal-centre tab. */
	private static ActivitySelfInfo openSelfInfo() throws Exception {
		ActivityMain main = start(ActivityMain.class, null);
		tap(openPersonalTab(main), R.id.rl_personal_1);
		return next(main, ActivitySelfInfo.class);
	}

	@Test
	public void newHeadPhotoFromTheCameraIsCroppedUploadedAndShown() throws Exception {
		UserInfo user = newMember(0, null);
		ActivitySelfInfo info = openSelfInfo();
		click(info, R.id.rl_personal_info_photo);
		View menu = shadowOf(info.getApplication()).getLatestPopupWindow().getContentView();
		tap(menu, R.id.item_popupwindows_camera);

		// The camera and crop requests are answered in turn; each output file is written before
		// its answer so a picture exists where the screen looks for it.
		Intent camera = startedForResult(info, MediaStore.ACTION_IMAGE_CAPTURE);
		writePicture((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		answer(info, camera, Activity.RESULT_OK, null);
		Intent crop = startedForResult(info, "com.android.camera.action.CROP");
		writePicture((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The crop is answered with an empty Intent rather than null data.
		answer(info, crop, Activity.RESULT_OK, new Intent());

		JSONObject member = member(user);
		// First the upload has to give the member an http URL, then MyApplication's user has to
		// hold that same URL.
		waitFor(() -> member.getString("PHOTOURL").startsWith("http"));
		waitFor(() -> member.getString("PHOTOURL").equals(MyApplication.getUserInfo().getHeadPhoto()));
		ImageView photo = (ImageView) info.findViewById(R.id.imageview_head_photo);
		// The head photo ends up drawn as a CircleDrawable of the image loader's circle displayer,
		// so the shown photo is the loaded one.
		waitFor(() -> photo.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
	}

	@Test
	public void newLoginPasswordReplacesTheOldOne() throws Exception {
		UserInfo user = newMember(0, null);
		ActivitySelfInfo info = openSelfInfo();
		click(info, R.id.rl_personal_info_log_pwd);
		ActivityResettingPwd screen = next(info, ActivityResettingPwd.class);
		// 123456 is the new member's stored password, as wrongOldPasswordIsRefused checks against
		// the store.
		type(screen, R.id.et_resetting_pwd, "123456");
		type(screen, R.id.et_resetting_new, "abc12345");
		type(screen, R.id.et_resetting_repeat, "abc12345");
		click(screen, R.id.btn_resetting);
		waitFor(screen::isFinishing);
		assertEquals("abc12345", MyApplication.getUserInfo().getPwd());
		// Logging in with the old password gives code 0 and with the new one code 1, so the server
		// holds only the new password.
		assertEquals(0, logIn(user.getPhone(), "123456").getCode());
		assertEquals(1, logIn(user.getPhone(), "abc12345").getCode());
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		UserInfo user = newMember(0, null);
		ActivitySelfInfo info = openSelfInfo();
		click(info, R.id.rl_personal_info_log_pwd);
		ActivityResettingPwd screen = next(info, ActivityResettingPwd.class);
		type(screen, R.id.et_resetting_pwd, "654321");
		type(screen, R.id.et_resetting_new, "abc12345");
		type(screen, R.id.et_resetting_repeat, "abc12345");
		click(screen, R.id.btn_resetting);
		// The failure toast is the signal; the screen stays open and the stored password is
		// unchanged.
		waitFor(() -> "修改失败,请重试!".equals(toast()));
		assertFalse(screen.isFinishing());
		assertEquals("123456", member(user).getString("PASSWORD"));
	}

	@Test
	public void payPasswordIsSetWithTheCodeSentToThePhone() throws Exception {
		UserInfo user = newMember(0, null);
		ActivitySelfInfo info = openSelfInfo();
		click(info, R.id.rl_personal_info_pay_pwd);
		ActivityResettingPayPwd screen = next(info, ActivityResettingPayPwd.class);
		// The phone field is filled in with the member's own number before anything is typed.
		assertEquals(user.getPhone(), text(screen.getWindow().getDecorView(), R.id.et_phone));
		click(screen, R.id.tv_resetting_get_authcode);
		// The test expects the code saved for this screen's request to carry TYPE "3"; the phone
		// change expects "4".
		type(screen, R.id.et_resetting_authcode, sentCode(screen, user.getPhone(), "3"));
		type(screen, R.id.et_resetting_pwd, "887766");
		type(screen, R.id.et_resetting_repeat_pwd, "887766");
		click(screen, R.id.btn_sbumit);
		waitFor(screen::isFinishing);
		assertEquals("887766", member(user).getString("PAYPASSWORD"));
		// MyApplication's user has to hold a pay password after the change, or a later payment
		// would ask for one to be set again.
		assertFalse(MyApplication.getUserInfo().getPayPwd().isEmpty());
	}

	@Test
	public void phoneIsChangedWithTheCodeSentToTheNewPhone() throws Exception {
		UserInfo user = newMember(0, null);
		// Keeps the last four digits and swaps the prefix: 13709090001 becomes 13609090001.
		String newPhone = "1360909" + user.getPhone().substring(7);
		ActivitySelfInfo info = openSelfInfo();
		click(info, R.id.rl_personal_info_phone);
		ActivityResettingPhone screen = next(info, ActivityResettingPhone.class);
		type(screen, R.id.et_resetting_repeat_phone, newPhone);
		click(screen, R.id.tv_resetting_get_authcode);
		type(screen, R.id.et_resetting_authcode, sentCode(screen, newPhone, "4"));
		type(screen, R.id.et_resetting_pwd, "123456");
		click(screen, R.id.btn_resetting);
		waitFor(screen::isFinishing);
		assertEquals(newPhone, member(user).getString("MOBILE"));
		assertEquals(newPhone, MyApplication.getUserInfo().getPhone());
		// The new number together with the unchanged password 123456 logs in.
		assertEquals(1, logIn(newPhone, "123456").getCode());
	}

	/** The code that the stand-in sent to the phone (as the SMS would show it). */
	private static String sentCode(Activity screen, String phone, String type) {
		// the button turns off once the app has the code
		waitFor(() -> !screen.findViewById(R.id.tv_resetting_get_authcode).isEnabled());
		// The store's codes table is looked up by phone, so a code saved for another number is not
		// picked up.
		JSONObject code = server.store.find("codes", "PHONE", phone);
		assertEquals(type, code.getString("TYPE"));
		return code.getString("CODE");
	}

	/** The login reply for this phone and password, through the app's own request. */
	private static Result logIn(String phone, String password) {
		// The reply comes in a callback, so it is kept in an AtomicReference and the test waits
		// until the callback has set it.
		AtomicReference<Result> result = new AtomicReference<>();
		AccountDaoNet.loginAccount(phone, password, new HttpReturnImp() {
			@Override
			public <T> void HttpResult(T t) {
				result.set((Result) t);
			}
		});
		waitFor(() -> result.get() != null);
		return result.get();
	}
}
