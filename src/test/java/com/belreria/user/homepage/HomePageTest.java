/*
 * Checks the home tab's carousel and tiles. Each carousel picture and each tile must open its own
 * screen, and the news pages must load from assets bundled in the app. Member-only tiles must send
 * a logged-out user to login. Started screens are read back from the main screen's queue of
 * started intents.
 */
package com.belreria.user.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belreria.user.common.ActivityLogin;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.homepage.case_history.ActivityFamilyMember;
import com.belreria.user.homepage.free_clinic.ActivityFreeClinic;
import com.belreria.user.homepage.my_consult.ActivityMyConsult;
import com.belreria.user.homepage.register_list.ActivityMyRegisterList;
import com.belreria.user.online_clinic.doctor.ActivityDoctorList;
import com.lanverel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest extends HomeTest {

	/** The carousel picture at a position, as the carousel shows it, tapped. */
	private static void tapPicture(ActivityMain main, int position) {
		// Asks the pager's adapter to build the page at the position and clicks that view, as a
		// tap on the shown picture would.
		ViewPager pager = (ViewPager) main.findViewById(R.id.adv_pager);
		((View) pager.getAdapter().instantiateItem(pager, position)).performClick();
	}

	private static String opened(ActivityMain main) {
		// Takes the next started intent off the queue, so each call reads a newer one.
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Returns the class name plus '#' and the int extra 1009 when it is present, for example
		// ActivityNews#2 for the second picture.
		return intent.getComponent().getClassName() + (intent.hasExtra("1009") ? "#" + intent.getIntExtra("1009", 0) : "");
	}

	@Test
	public void carouselAndTilesOpenTheirScreens() {
		loginAs("13800000701");
		ActivityMain main = homeTab();
		assertEquals(3, ((ViewPager) main.findViewById(R.id.adv_pager)).getAdapter().getCount());
		tapPicture(main, 0);
		assertEquals(ActivityKMRS.class.getName(), opened(main));
		tapPicture(main, 1);
		assertEquals(ActivityNews.class.getName() + "#2", opened(main));
		tapPicture(main, 2);
		assertEquals(ActivityNews.class.getName() + "#3", opened(main));
		// Tiles and screens are parallel arrays: tile i must open screens[i].
		int[] tiles = {R.id.rl_index_volunteermovement, R.id.ll_index_searchdoctor, R.id.ll_index_free_ask, R.id.ll_3,
				R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.rl_4, R.id.rl_5};
		Class<?>[] screens = {ActivityFreeClinic.class, ActivityDoctorList.class, ActivityConsultFree.class,
				ActivityConsultReward.class, ActivityMyConsult.class, ActivityMyDoctor.class, ActivityFamilyMember.class,
				ActivityMyRegisterList.class, ActivityMyHospital.class};
		for (int i = 0; i < tiles.length; i++) {
			tapTile(main, tiles[i]);
			assertEquals(screens[i].getName(), opened(main));
		}
	}

	@Test
	public void newsPagesShipInTheApp() throws Exception {
		ActivityMain main = homeTab();
		tapPicture(main, 1);
		ActivityNews news = next(main, ActivityNews.class);
		assertEquals("file:///android_asset/news2.html", shadowOf((WebView) news.findViewById(R.id.web_news)).getLastLoadedUrl());
		tapPicture(main, 0);
		ActivityKMRS kmrs = next(main, ActivityKMRS.class);
		click(kmrs, R.id.btn_firstBtn);
		Intent browser = shadowOf(kmrs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Only the scheme is checked here: the first button hands an http link to an outside
		// viewer.
		assertEquals("http", browser.getData().getScheme());
		click(kmrs, R.id.btn_secondBtn);
		// The intent is peeked, not taken, so next can still build the news screen from it and its
		// title extra can be compared.
		Intent intent = shadowOf(kmrs).peekNextStartedActivity();
		news = next(kmrs, ActivityNews.class);
		assertEquals("file:///android_asset/news4.html", shadowOf((WebView) news.findViewById(R.id.web_news)).getLastLoadedUrl());
		// The title extra passed by the KMRS screen is the one shown on the right button.
		assertEquals(intent.getStringExtra("title"), ((TextView) news.findViewById(R.id.btn_right)).getText().toString());
		// every page the news screen loads ships in the app
		for (int i = 1; i <= 4; i++) {
			try (InputStream page = news.getAssets().open("news" + i + ".html")) {
				// The \A delimiter makes the scanner return the whole page as one token.
				assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("</html>"));
			}
		}
		click(news, R.id.btn_balance_back);
		assertTrue(news.isFinishing());
	}

	@Test
	public void tilesOfAMemberAskForTheLoginFirst() {
		// There is no login here, so the member tile below opens login with a toast, while the
		// free clinic tile opens directly.
		ActivityMain main = homeTab();
		tapTile(main, R.id.rl_2);
		assertEquals(ActivityLogin.class.getName(), opened(main));
		assertEquals("您还未登录哦!", toast());
		tapTile(main, R.id.rl_index_volunteermovement);
		assertEquals(ActivityFreeClinic.class.getName(), opened(main));
	}
}
