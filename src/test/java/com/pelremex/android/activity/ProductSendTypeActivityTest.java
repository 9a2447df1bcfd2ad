/*
 * Checks the delivery-type screen's three linked wheels, type, date and time, and its save action.
 * The test registers itself with EventBusWrapper, so the SendTypeBean that save posts reaches
 * mSaved through onEventMainThread. After each selection change it idles the main looper so the
 * dependent wheels refill before they are read.
 */
package com.pelremex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.lee.android.app.event.EventBusWrapper;
import com.lee.android.app.event.Subscribe;
import com.lee.android.ui.WheelView;
import com.pelremex.android.R;

@RunWith(RobolectricTestRunner.class)
public class ProductSendTypeActivityTest {

	/**
	 * Stays null until save posts a bean.
	 */
	private ProductSendTypeActivity.SendTypeBean mSaved;

	@Subscribe
	public void onEventMainThread(ProductSendTypeActivity.SendTypeBean bean) {
		mSaved = bean;
	}

	@Test
	public void eachWheelFollowsTheOneBeforeAndSaveHandsTheTypeBack() {
		// Registration happens before the screen is built, so no posted bean is missed.
		EventBusWrapper.register(this);
		ProductSendTypeActivity activity = Robolectric.buildActivity(ProductSendTypeActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		WheelView type = (WheelView) activity.findViewById(R.id.address_type_wheel);
		WheelView date = (WheelView) activity.findViewById(R.id.address_date_wheel);
		WheelView time = (WheelView) activity.findViewById(R.id.address_time_wheel);

		// 送货上门：今天、明天，各三个时段
		assertEquals("送货上门", ((TextView) type.getSelectedView()).getText().toString());
		assertEquals(2, date.getAdapter().getCount());
		assertEquals("今天", ((TextView) date.getSelectedView()).getText().toString());
		assertEquals(3, time.getAdapter().getCount());
		assertEquals("18:00-19:00", ((TextView) time.getSelectedView()).getText().toString());

		// 门店自提没有日期和时段
		type.setSelection(0);
		ShadowLooper.idleMainLooper();
		assertEquals(0, date.getAdapter().getCount());
		assertEquals(0, time.getAdapter().getCount());

		// Index 1 is home delivery again; it refills the dates, and choosing the second date keeps
		// the three time slots.
		type.setSelection(1);
		ShadowLooper.idleMainLooper();
		date.setSelection(1);
		ShadowLooper.idleMainLooper();
		assertEquals("明天", ((TextView) date.getSelectedView()).getText().toString());
		assertEquals(3, time.getAdapter().getCount());

		// 标题栏的保存
		((ViewGroup) activity.findViewById(com.lee.android.R.id.titlebar_menu_zones)).getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		// Home delivery, still selected, is handed back with type "0", and the screen closes.
		assertEquals("0", mSaved.type);
		assertTrue(activity.isFinishing());
		EventBusWrapper.unregister(this);
	}
}
