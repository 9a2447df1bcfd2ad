/*
 * Tests that CircularViewPager wraps from the last real page to the first: moving the underlying
 * pager one past the last real page shows page 0's content and lights the first indicator point.
 * getSuperCurrentItem is the pager's raw index and getCurrentItem the real one, which the asserts
 * compare.
 */
package com.lee.android.ui.viewpager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.pelremex.android.R;

@RunWith(RobolectricTestRunner.class)
public class CircularViewPagerTest {

	@Test
	public void nextPageAfterLastIsFirst() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] titles = {"a", "b", "c"};
		// wired the way BannerView wires it
		CircularViewPager pager = new CircularViewPager(activity, null);
		PointPageIndicator indicator = new PointPageIndicator(activity, null);
		pager.setAdapter(new CircularPagerAdapter() {
			@Override
			public int getRealCount() {
				return titles.length;
			}

			@Override
			protected View onInstantiateItem(ViewGroup container, int position) {
				return new TextView(container.getContext());
			}

			@Override
			protected void onConfigItem(View convertView, int position) {
				((TextView) convertView).setText(titles[position]);
			}
		});
		pager.setOnPageChangeListener(indicator);
		indicator.setPointCount(titles.length);
		indicator.setPointDrawableResId(R.drawable.banner_point, R.drawable.banner_point_on);
		activity.setContentView(pager);
		ShadowLooper.idleMainLooper();

		// From the raw index reached at setup, +2 lands on the last real page, c.
		pager.setCurrentItem(pager.getSuperCurrentItem() + 2, false);
		assertEquals(2, pager.getCurrentItem());
		int last = pager.getSuperCurrentItem();
		pager.setCurrentItem(last + 1, false);
		ShadowLooper.idleMainLooper();

		assertEquals(last + 1, pager.getSuperCurrentItem());
		assertEquals(0, pager.getCurrentItem());
		assertEquals("a", shownPage(pager).getText().toString());
		ImageView firstPoint = (ImageView) indicator.getChildAt(0);
		// The indicator gets page changes as the pager's listener, so the first point must show
		// the _on drawable.
		assertEquals(R.drawable.banner_point_on, shadowOf(firstPoint.getDrawable()).getCreatedFromResId());
	}

	private static TextView shownPage(CircularViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The shown page is the child whose left edge matches the scroll offset; null when
			// none does.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return (TextView) pager.getChildAt(i);
			}
		}
		return null;
	}
}
