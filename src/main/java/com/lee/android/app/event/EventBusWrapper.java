package com.lee.android.app.event;

import de.greenrobot.event.EventBus;

/**
 * The app's one event bus. Receivers are methods named onEventMainThread (run on the main
 * thread) or onEvent (run on the posting thread), taking the event's class.
 */
public final class EventBusWrapper {

	private EventBusWrapper() {
	}

	public static void register(Object subscriber) {
		// Each register needs a matching unregister, or the default bus keeps the subscriber
		// reachable.
		EventBus.getDefault().register(subscriber);
	}

	public static void unregister(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}

	public static void post(Object event) {
		EventBus.getDefault().post(event);
	}
}
