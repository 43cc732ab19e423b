/*
 * Starts the main screen and checks that its pager holds four pages. It then taps the fourth tab
 * and checks that the pager moved to index 3 and that the tab is marked selected.
 */
package com.belreria.user.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.belreria.user.AppTest;
import com.lanverel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTest {

	@Test
	public void fourTabsSwitchPages() {
		ActivityMain main = start(ActivityMain.class, null);
		idle(500);
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main);
		assertEquals(4, pager.getAdapter().getCount());
		click(main, R.id.ll4_main_tab);
		idle(500);
		assertEquals(3, pager.getCurrentItem());
		assertTrue(main.findViewById(R.id.ll4_main_tab).isSelected());
		// Prints every text on the window, so it can be read in the test output.
		System.out.println(texts(main.getWindow().getDecorView()));
	}
}
