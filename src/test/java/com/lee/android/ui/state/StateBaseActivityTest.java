/*
 * Tests that an ActivityState started in StateBaseActivity follows the activity's lifecycle and
 * receives key events before the activity does. RecordingState writes each callback into mEvents,
 * and the test compares the whole list after a pause and resume cycle, a back key and destroy.
 */
package com.lee.android.ui.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.lee.android.activity.StateBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StateBaseActivityTest {

	static class RecordingState extends ActivityState {
		final List<String> mEvents = new ArrayList<String>();

		@Override
		public void onCreate(Bundle data, Bundle storedState) {
			mEvents.add("create");
		}

		@Override
		protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Any view works; the test only counts the container's children.
			return new TextView(getContext());
		}

		@Override
		public void onResume() {
			super.onResume();
			mEvents.add("resume");
		}

		@Override
		public void onPause() {
			super.onPause();
			mEvents.add("pause");
		}

		@Override
		public void onDestroy() {
			mEvents.add("destroy");
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			mEvents.add("key" + keyCode);
			return true;
		}
	}

	@Test
	public void stateFollowsActivityAndSeesKeysFirst() {
		ActivityController<StateBaseActivity> controller = Robolectric.buildActivity(StateBaseActivity.class).create();
		StateBaseActivity activity = controller.get();
		RecordingState state = new RecordingState();
		activity.getStateManager().startState(state, null);
		assertSame(activity, state.getContext());
		// The state's view sits in the container while it is live; after destroy the count must be
		// 0.
		assertEquals(1, activity.getStateContainer().getChildCount());

		// The create came from startState, not the controller, so the list shows two resumes with
		// one pause between them.
		controller.start().resume().pause().stop().start().resume();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// onKeyDown returning true consumes the back key, so the activity does not finish; only
		// the down press is recorded, as key4 (KEYCODE_BACK).
		assertFalse(activity.isFinishing());
		controller.pause().stop().destroy();

		assertEquals(Arrays.asList("create", "resume", "pause", "resume", "key4", "pause", "destroy"), state.mEvents);
		assertEquals(0, activity.getStateContainer().getChildCount());
	}
}
