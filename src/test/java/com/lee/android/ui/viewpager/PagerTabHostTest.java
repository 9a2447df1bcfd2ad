package com.lee.android.ui.viewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.lee.android.R;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagerTabHostTest {

	@Test
	public void tappingTabShowsItsPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final View[] pages = {new TextView(activity), new TextView(activity)};
		final List<Integer> selected = new ArrayList<Integer>();

		// set up the way HongBaoActivity does it
		PagerTabHost host = new PagerTabHost(activity);
		host.addTab(new PagerTab().setTitle("未使用红包"));
		host.addTab(new PagerTab().setTitle("已使用红包"));
		host.selectTab(0);
		host.layoutTabs();
		host.setPagerAdapter(new PagerAdapterImpl() {
			@Override
			protected View onInstantiateItem(ViewGroup container, int position) {
				return pages[position];
			}

			@Override
			protected void onConfigItem(View convertView, int position) {
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		}, 0);
		host.setTabChangeListener(new PagerTabHost.OnTabHostChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}
		});
		activity.setContentView(host);
		ShadowLooper.idleMainLooper();

		ViewGroup tabBar = (ViewGroup) host.findViewById(R.id.pager_tab_bar);
		TextView secondTab = (TextView) tabBar.getChildAt(1);
		assertEquals("已使用红包", secondTab.getText().toString());
		assertTrue(tabBar.getChildAt(0).isSelected());

		secondTab.performClick();
		ShadowLooper.idleMainLooper();

		ViewPager pager = (ViewPager) host.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, selected.get(selected.size() - 1).intValue());
		assertTrue(secondTab.isSelected());
		assertFalse(tabBar.getChildAt(0).isSelected());
	}
}
