/*
 * Tests the action bar of ActionBarBaseActivity through a subclass that sets a title, adds one
 * menu item with id 7 and records the item handed to it on selection. The first test reads the
 * title and back views by id, opens the overflow popup and clicks its first row; the second
 * removes all menus and then sends an update for an item.
 */
package com.lee.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import com.lee.android.R;
import com.lee.android.ui.menu.MenuItem;

@RunWith(RobolectricTestRunner.class)
public class ActionBarBaseActivityTest {

	public static class TestActivity extends ActionBarBaseActivity {
		/**
		 * Set by onOptionsMenuItemSelected; null until an item is clicked.
		 */
		MenuItem mSelectedItem;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(new TextView(this));
			setActionBarTitle("我的订单");
		}

		@Override
		public void onCreateOptionsMenuItems(ActionBar actionBar) {
			actionBar.add(7, "全部订单");
		}

		@Override
		public void onOptionsMenuItemSelected(MenuItem item) {
			mSelectedItem = item;
		}
	}

	@Test
	public void drawsTitleAndBackAndRoutesMenuClick() throws Exception {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		ActionBar bar = activity.getBdActionBar();
		assertEquals("我的订单", ((TextView) bar.findViewById(R.id.title_text_center)).getText().toString());
		TextView back = (TextView) bar.findViewById(R.id.title_text);
		assertEquals("返回", back.getText().toString());
		assertTrue(back.isShown());
		// Index 0 of getCompoundDrawables is the left drawable, so the back label must carry an
		// icon to its left.
		assertNotNull(back.getCompoundDrawables()[0]);

		bar.findViewById(R.id.titlebar_right_menu).performClick();
		// Robolectric's application shadow hands back the most recently shown PopupWindow, which
		// is the overflow menu.
		PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
		assertEquals(7, activity.mSelectedItem.getItemId());
		// Choosing an item must also dismiss the popup.
		assertFalse(menu.isShowing());
	}

	/** With the overflow menu removed, an item update has nothing to redraw. */
	@Test
	public void itemUpdateAfterRemovingMenus() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		ActionBar bar = activity.getBdActionBar();
		MenuItem item = bar.findItem(7);
		bar.removeAllMenus();
		bar.notifyMenuItemUpdated(item);
		assertFalse(bar.findViewById(R.id.titlebar_right_menu).isShown());
	}
}
