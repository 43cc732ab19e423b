/*
 * Robolectric tests that drive the family member list and its add and edit form as a logged-in
 * member would, checking both the screens' text and the patient records in the server's store. One
 * test adds, edits and deletes a member in a single flow. It pauses the list screen's controller
 * before each visit to the form and resumes it afterwards, and only then waits for the changed
 * row. The other test enters the form from a home tile and checks that a birthday after today is
 * refused and nothing is saved. Both set the birthday through pickDate, which fills in the latest
 * date dialog and confirms it.
 */
package com.belreria.user.homepage.case_history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.homepage.HomeTest;
import com.lanverel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FamilyMemberTest extends HomeTest {

	/** The family members screen of the personal tab, where a member is opened for editing. */
	private static ActivityController<ActivityFamilyMember> familyOfPersonalTab() {
		ActivityMain main = start(ActivityMain.class, null);
		click(main, R.id.ll4_main_tab);
		idle(500);
		// The fourth page (index 3) of the pager is the personal tab's fragment, and its rl_5 item
		// is clicked directly on that fragment's view.
		ViewPager tabs = (ViewPager) main.findViewById(R.id.vp_main);
		((FragmentPagerAdapter) tabs.getAdapter()).getItem(3).getView().findViewById(R.id.rl_5).performClick();
		// Robolectric only records the started intent, so it is replayed through a controller that
		// the test can pause and resume itself.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return show(Robolectric.buildActivity(ActivityFamilyMember.class, intent));
	}

	/** Picks a day in the date dialog that the screen shows. */
	static void pickDate(int year, int month, int day) {
		// The month is zero-based as in Calendar, so pickDate(1990, 2, 5) shows as 1990-03-05; the
		// positive button is what applies the date.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	@Test
	public void addEditAndDeleteAFamilyMember() {
		UserInfo user = loginAs("13800000711");
		ActivityController<ActivityFamilyMember> c = familyOfPersonalTab();
		ActivityFamilyMember family = c.get();
		// A fresh member has no family yet, so the list screen first reports an empty list.
		waitFor(() -> "您还未添加任何的家庭成员".equals(toast()));
		AdapterView<?> list = (AdapterView<?>) family.findViewById(R.id.lv_homefamily);

		click(family, R.id.btn_add_new_patient);
		// Pausing here and resuming after the form closes mirrors leaving the list and coming
		// back; the new row is only waited for after the resume.
		c.pause();
		ActivityAddNewPatient add = next(family, ActivityAddNewPatient.class);
		type(add, R.id.textview_name, "陈小红");
		click(add, R.id.rb_sex_women);
		click(add, R.id.rl_birthday);
		pickDate(1990, 2, 5);
		assertEquals("1990-03-05", ((TextView) add.findViewById(R.id.textview_birthday)).getText().toString());
		click(add, R.id.tv_save);
		waitFor(add::isFinishing);
		// The saved record must carry SEX 0 for the women button and the logged-in member's id.
		JSONObject added = server.store.find("patients", "PATIENTNAME", "陈小红");
		assertEquals("0", added.getString("SEX"));
		assertEquals(user.getMemberId(), added.getString("MEMBERID"));
		aMoment();
		c.resume();
		waitFor(() -> row(list, "陈小红") != null);

		// editing: the member's row opens the form filled in
		tapRow(list, "陈小红");
		c.pause();
		ActivityAddNewPatient edit = next(family, ActivityAddNewPatient.class);
		assertEquals("陈小红", ((TextView) edit.findViewById(R.id.textview_name)).getText().toString());
		type(edit, R.id.textview_name, "陈晓红");
		click(edit, R.id.rl_birthday);
		pickDate(1991, 11, 24);
		click(edit, R.id.tv_save);
		waitFor(edit::isFinishing);
		// added is the stored record itself, so the edit is seen in place; month 11 is December,
		// hence 1991-12-24.
		assertEquals("1991-12-24", added.getString("BIRTHDAY"));
		aMoment();
		c.resume();
		waitFor(() -> row(list, "陈晓红") != null);

		// deleting: "edit" shows a delete mark on each row
		click(family, R.id.cb_case_save);
		// The edit toggle shows each row's delete mark, and tapping it must remove the member from
		// the list and from the store.
		row(list, "陈晓红").findViewById(R.id.iv).performClick();
		waitFor(() -> "删除成功!".equals(toast()));
		assertNull(row(list, "陈晓红"));
		assertNull(server.store.find("patients", "PATIENTID", added.get("PATIENTID")));
	}

	@Test
	public void aBirthdayInTheFutureIsRefused() {
		loginAs("13800000712");
		ActivityMain main = homeTab();
		tapTile(main, R.id.rl_3);
		ActivityFamilyMember family = next(main, ActivityFamilyMember.class);
		click(family, R.id.btn_add_new_patient);
		ActivityAddNewPatient add = next(family, ActivityAddNewPatient.class);
		type(add, R.id.textview_name, "刘小明");
		click(add, R.id.rl_birthday);
		// Calendar.MONTH is zero-based like the dialog's month, so tomorrow's fields pass straight
		// through to pickDate.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		pickDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
		assertTrue(toast().startsWith("请选择正确的"));
		// The refused date leaves the birthday field empty, so saving then stops on the missing
		// birthday and no record is written.
		assertEquals("", ((TextView) add.findViewById(R.id.textview_birthday)).getText().toString());
		click(add, R.id.tv_save);
		assertEquals("您还未选择出生年月", toast());
		idle(500);
		assertNull(server.store.find("patients", "PATIENTNAME", "刘小明"));
	}
}
