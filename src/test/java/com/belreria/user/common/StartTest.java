package com.belreria.user.common;

import static org.junit.Assert.assertTrue;

import com.belreria.user.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void firstRunShowsTheGuidePages() {
		ActivityFlash flash = Robolectric.buildActivity(ActivityFlash.class).setup().get();
		idle(1600);
		ActivityGuidePage guide = next(flash, ActivityGuidePage.class);
		assertTrue(flash.isFinishing());
		assertTrue(guide.findViewById(com.lanverel.main.R.id.viewpager_guide_page).isShown());
	}
}
