/*
 * Tests the app's start path against a fresh ShopServer per test. On a first run the splash leads
 * to a four-page guide, and tapping the last page marks the guide as seen and opens main. A later
 * splash goes straight to main with four tabs, the first selected. Other tests check that back
 * during the splash wait starts no screen, and that MainActivity removes its login listener from
 * DuduAccountManager when destroyed.
 */
package com.pelremex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.pelremex.android.AppContext;
import com.pelremex.android.ScreenTestSupport;
import com.pelremex.android.utils.DuduAccountManager;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private ShopServer mServer;

	@Before
	public void setUp() {
		mServer = ShopServer.start();
	}

	@After
	public void tearDown() {
		ScreenTestSupport.settle();
		mServer.stop();
	}

	@Test
	public void firstRunShowsFourGuidePagesAndLaterStartsGoStraightToTheFourTabs() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// On a first run the splash opens the guide and finishes itself.
		GuideActivity guide = ScreenTestSupport.startedActivity(GuideActivity.class);
		assertTrue(splash.isFinishing());

		ViewPager pager = (ViewPager) guide.findViewById(com.lee.android.R.id.guide_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// Jumps straight to the last page without animation.
		pager.setCurrentItem(3, false);
		ScreenTestSupport.waitFor("last page", () -> true);
		// The guide is not yet marked as seen just by reaching the last page; only the tap below
		// marks it.
		assertFalse(AppContext.getInstance().getAppGuide());
		// Only the last page leaves the guide when tapped.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
		// The guide is now marked as seen.
		assertTrue(AppContext.getInstance().getAppGuide());
		// Taking main's start here leaves the next started activity to come from the second
		// splash.
		ScreenTestSupport.startedActivity(MainActivity.class);

		Robolectric.buildActivity(SplashActivity.class).setup();
		final Intent[] next = new Intent[1];
		// Once next[0] is set the short-circuit keeps it; until then each poll pulls the next
		// started intent.
		ScreenTestSupport.waitFor("the next screen", () -> next[0] != null
				|| (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		ViewGroup tabs = (ViewGroup) main.findViewById(com.lee.android.R.id.tab_root);
		assertEquals(4, tabs.getChildCount());
		String[] names = {"推荐", "购物车", "订单", "我的"};
		for (int i = 0; i < 4; i++) {
			View tab = tabs.getChildAt(i);
			assertEquals(names[i], ((TextView) tab.findViewById(com.lee.android.R.id.home_tab_item_textview)).getText());
			// Only the first tab, the recommendations tab, starts selected.
			assertEquals(i == 0, tab.isSelected());
		}
	}

	/** Back during the splash's wait leaves the app: no screen opens after it. */
	@Test
	public void backDuringTheSplashOpensNoScreen() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		// Five seconds of looper time outlast the splash's wait, so any delayed start would have
		// fired by now.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A destroyed main screen leaves no login listener behind, so recreating it does not add up listeners. */
	@Test
	public void mainScreenLeavesNoLoginListenerWhenDestroyed() {
		// The live listener list is read through reflection, so its size after destroy shows both
		// additions and removals.
		List<?> listeners = ReflectionHelpers.getField(DuduAccountManager.getInstance(), "mListeners");
		int before = listeners.size();
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		assertEquals(before, listeners.size());
	}
}
