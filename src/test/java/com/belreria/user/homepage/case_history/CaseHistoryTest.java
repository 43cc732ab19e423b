/*
 * Walks through a family member's case histories. A new history with a date, texts, a photo and a
 * voice clip is saved and shown in the list. It is then reopened with everything restored, and
 * edited. A seeded history is deleted from the list in edit mode. The history screen is paused
 * while the editor is in front and resumed after aMoment, so its reload is not served from cached
 * answers.
 */
package com.belreria.user.homepage.case_history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaseHistoryTest extends HomeTest {

	/** The case histories of a family member, opened from the home tile's family members. */
	private static ActivityController<ActivityCaseHistoryManger> caseHistoriesOf(String name) {
		ActivityMain main = homeTab();
		// rl_3 opens the family members, and tapping the named member starts the history screen.
		tapTile(main, R.id.rl_3);
		ActivityFamilyMember family = next(main, ActivityFamilyMember.class);
		AdapterView<?> members = (AdapterView<?>) family.findViewById(R.id.lv_homefamily);
		waitFor(() -> row(members, name) != null);
		tapRow(members, name);
		Intent intent = shadowOf(family).getNextStartedActivity();
		ActivityController<ActivityCaseHistoryManger> c = show(Robolectric.buildActivity(ActivityCaseHistoryManger.class, intent));
		// The content area shows once the histories have loaded.
		waitFor(() -> c.get().findViewById(R.id.ll_content).isShown());
		return c;
	}

	/** 3 s of AMR-NB 12.2 kbit/s: the header and 150 frames of 32 bytes. */
	private static byte[] voice() {
		// 6 header bytes plus 150 frames of 32 bytes make 4806 bytes.
		byte[] amr = new byte[6 + 150 * 32];
		System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
		for (int i = 0; i < 150; i++) {
			// Frame payloads are filled with 1 to 7 by frame number, so no frame is all zero.
			Arrays.fill(amr, 6 + i * 32, 6 + (i + 1) * 32, (byte) (i % 7 + 1));
			// Each frame opens with the header 0x3C, which is frame type 7 with the quality bit,
			// the 12.2 kbit/s mode. 150 frames of 20 ms make 3 s, shown as 0:03.
			amr[6 + i * 32] = 0x3C;
		}
		return amr;
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aCaseHistoryWithPhotoAndVoiceComesBackAndIsEdited() throws Exception {
		UserInfo user = loginAs("13800000713");
		JSONObject patient = patient(user, "郑十");
		ActivityController<ActivityCaseHistoryManger> c = caseHistoriesOf("郑十");
		ActivityCaseHistoryManger histories = c.get();
		AdapterView<?> list = (AdapterView<?>) histories.findViewById(R.id.lv_item);

		click(histories, R.id.btn_add_new_case);
		c.pause();
		ActivityCaseHistoryEditActivity editor = next(histories, ActivityCaseHistoryEditActivity.class);
		assertEquals("郑十", shown(editor, R.id.et_name));
		// The patient was seeded with SEX 1, which is shown as 男.
		assertEquals("男", shown(editor, R.id.et_sex));
		click(editor, R.id.et_sicktime);
		// Month 0 is the first month, since Android date pickers count months from 0, so the saved
		// ILLTIME shows it as 01.
		FamilyMemberTest.pickDate(2026, 0, 8);
		type(editor, R.id.et_symptom, "腰痛");
		type(editor, R.id.et_contnt, "久坐后腰部酸痛一周");
		File photo = addPhoto(editor, (AdapterView<?>) editor.findViewById(R.id.noScrollgridview));
		// the voice clip: the recorder starts at once, the microphone fills its file
		click(editor, R.id.rl_record);
		byte[] voice = voice();
		answer(editor, RecordInCaseHistoryActivity.class, recorder -> {
			try {
				// The recorder's private recordPath field names the file it records into, so the
				// clip is written into that file.
				Files.write(new File((String) ReflectionHelpers.getField(recorder, "recordPath")).toPath(), voice);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			click(recorder, R.id.tv_ok);
		});
		// Back from the recorder, the editor shows its player with the clip's length.
		assertTrue(editor.findViewById(R.id.ll_player).isShown());
		assertEquals("0:03", shown(editor, R.id.tv_all_time));
		click(editor, R.id.btn_save);
		waitFor(editor::isFinishing);

		List<JSONObject> saved = server.store.where("histories", "PATIENTID", patient.get("PATIENTID"));
		assertEquals(1, saved.size());
		JSONObject history = saved.get(0);
		assertEquals("2026-01-08", history.getString("ILLTIME"));
		// The server keeps the picture and the clip byte for byte.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), served(history.getString("PICTURE")));
		assertArrayEquals(voice, served(history.getString("AUDIO")));
		// This pause keeps the reload that follows resume from getting a cached answer from before
		// the save.
		aMoment();
		c.resume();
		waitFor(() -> row(list, "腰痛") != null);
		assertTrue(texts(row(list, "腰痛")).contains("2026-01-08"));

		// opened again: the texts, the picture and the voice come back; a change keeps them
		tapRow(list, "腰痛");
		c.pause();
		ActivityCaseHistoryEditActivity again = next(histories, ActivityCaseHistoryEditActivity.class);
		waitFor(() -> again.findViewById(R.id.ll_player).isShown());
		assertEquals("久坐后腰部酸痛一周", shown(again, R.id.et_contnt));
		// There are two cells for the one saved picture, one more than the number of pictures.
		assertEquals(2, ((AdapterView<?>) again.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
		assertEquals("0:03", shown(again, R.id.tv_all_time));
		type(again, R.id.et_contnt, "久坐后腰部酸痛两周,热敷后好转");
		click(again, R.id.btn_save);
		waitFor(again::isFinishing);
		assertEquals("修改成功", toast());
		// The stored row itself carries the new details, while PICTURE and AUDIO still serve the
		// same bytes.
		assertEquals("久坐后腰部酸痛两周,热敷后好转", history.getString("DETAILS"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), served(history.getString("PICTURE")));
		assertArrayEquals(voice, served(history.getString("AUDIO")));
	}

	@Test
	public void aCaseHistoryIsDeletedFromTheList() {
		UserInfo user = loginAs("13800000714");
		JSONObject patient = patient(user, "钱一");
		JSONObject history = new JSONObject();
		history.put("HISTORYID", server.store.nextId());
		history.put("PATIENTID", patient.get("PATIENTID"));
		history.put("ILLTIME", "2025-11-02");
		history.put("SYMPTOM", "咽喉肿痛");
		history.put("DETAILS", "发热两天");
		server.store.table("histories").add(history);

		ActivityCaseHistoryManger histories = caseHistoriesOf("钱一").get();
		AdapterView<?> list = (AdapterView<?>) histories.findViewById(R.id.lv_item);
		waitFor(() -> row(list, "咽喉肿痛") != null);
		// cb_case_save puts the list in edit mode, which shows each row's delete icon.
		click(histories, R.id.cb_case_save);
		View delete = row(list, "咽喉肿痛").findViewById(R.id.iv);
		assertTrue(delete.getVisibility() == View.VISIBLE);
		delete.performClick();
		// Confirms the deletion in the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		waitFor(() -> "删除成功".equals(toast()));
		assertNull(row(list, "咽喉肿痛"));
		// The server's row is gone too, not just the row in the list.
		assertTrue(server.store.where("histories", "PATIENTID", patient.get("PATIENTID")).isEmpty());
	}
}
