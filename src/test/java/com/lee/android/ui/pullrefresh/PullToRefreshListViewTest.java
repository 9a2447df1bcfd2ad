package com.lee.android.ui.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.pelremex.android.ui.DuduListView;
import com.pelremex.android.ui.DuduPullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	private final List<String> mCalls = new ArrayList<String>();

	@Test
	public void pullDownRefreshesAndScrollingToEndLoadsMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// set up like the app's list screens (MessageActivity, HelpActivity, ...)
		DuduPullToRefreshListView pullView = new DuduPullToRefreshListView(activity);
		pullView.setPullRefreshEnabled(true);
		pullView.setScrollLoadEnabled(true);
		pullView.setPullLoadEnabled(false);
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<DuduListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<DuduListView> refreshView) {
				mCalls.add("refresh");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<DuduListView> refreshView) {
				mCalls.add("more");
			}
		});
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 40; i++) {
			rows.add("row " + i);
		}
		ListView listView = pullView.getRefreshableView();
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		activity.setContentView(pullView);
		ShadowLooper.idleMainLooper();

		drag(pullView, 20, 300);
		assertEquals("[refresh]", mCalls.toString());
		assertEquals(true, pullView.getScrollY() < 0); // header stays out while refreshing

		pullView.onPullDownRefreshComplete();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, pullView.getScrollY());

		// drag the list up until it stops at its last row
		for (int i = 0; i < 30 && mCalls.size() < 2; i++) {
			drag(pullView, 300, 20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		assertEquals("[refresh, more]", mCalls.toString());
		assertEquals(rows.size() - 1, listView.getLastVisiblePosition());
	}

	private static void drag(View view, float fromY, float toY) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int step = 1; step <= 10; step++) {
			float y = fromY + (toY - fromY) * step / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 50, toY, 0));
		ShadowLooper.idleMainLooper();
	}
}
