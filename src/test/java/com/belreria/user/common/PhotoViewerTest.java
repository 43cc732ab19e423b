/*
 * Opens the photo viewer the way the photo grids open it. It then checks the counter, deletes the
 * picture on screen, and checks the list of paths the viewer returns on back.
 */
package com.belreria.user.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.belreria.user.AppTest;
import com.lanverel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest extends AppTest {

	@Test
	public void swipeDeleteAndHandTheRestBack() {
		// as the photo grids open it: the pictures, the one tapped, and deleting allowed
		Intent intent = new Intent().putStringArrayListExtra("image_pathes",
				new ArrayList<>(Arrays.asList("drawable://2130837599", "drawable://2130837604", "drawable://2130837605")))
				.putExtra("position", 1).putExtra("delete", true);
		ActivityPhotoViewer viewer = start(ActivityPhotoViewer.class, intent);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
		Button counter = (Button) viewer.findViewById(R.id.send_button);
		// The counter reads position plus one over the count, so position 1 of 3 pictures shows
		// 2/3.
		assertEquals("2/3", counter.getText().toString());
		pager.setCurrentItem(2);
		assertEquals("3/3", counter.getText().toString());
		click(viewer, R.id.gallery_del);
		// Deleting the last of three pictures leaves two, so the pager falls back to index 1 and
		// the counter reads 2/2.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", counter.getText().toString());
		click(viewer, R.id.gallery_back);
		// Back finishes with RESULT_OK and hands back the two remaining paths, in their order.
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		assertEquals(Arrays.asList("drawable://2130837599", "drawable://2130837604"),
				shadowOf(viewer).getResultIntent().getStringArrayListExtra("image_pathes"));
	}
}
