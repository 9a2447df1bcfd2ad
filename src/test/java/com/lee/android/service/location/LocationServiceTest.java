/*
 * Exercises LocationService against Robolectric's location manager shadow, resetting the singleton
 * with release before and after each test so no state carries over. The tests seed or omit a
 * last-known network position, advance the main looper's clock to reach timeouts and retries, and
 * watch added listeners' callbacks and the isLocating flag. One test also starts ShopServer and
 * the splash screen to follow the position into default request parameters.
 */
package com.lee.android.service.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.pelremex.android.ScreenTestSupport;
import com.pelremex.android.activity.SplashActivity;
import com.pelremex.android.biz.service.CommonService;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
// instrumented, so that the service's clock is the looper's
@Config(instrumentedPackages = "com.lee.android.service.location")
public class LocationServiceTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		LocationService.release();
	}

	@After
	public void tearDown() {
		LocationService.release();
	}

	/** The device's network position reaches the splash's listener, and from there every request's lat/lon. */
	@Test
	public void positionReachesListenersAndRequests() throws Exception {
		Location position = new Location(LocationManager.NETWORK_PROVIDER);
		position.setLatitude(31.23);
		position.setLongitude(121.47);
		shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, position);
		ShopServer server = ShopServer.start();
		try {
			Robolectric.buildActivity(SplashActivity.class).setup();
			// Waits until the service reports a non-zero latitude, which the seeded position
			// supplies.
			ScreenTestSupport.waitFor("the position", () -> LocationService.getInstance(mApp).getLatitude() != 0);
			String request = new CommonService(mApp).addDefaultParams("http://gateway.shop.example/api/index", true);
			// The request string is the assert message, so a failure shows the whole URL that was
			// built.
			assertTrue(request, request.contains("lat=31.23&lon=121.47"));
			ScreenTestSupport.settle();
		} finally {
			// In finally so the server stops even when an assert fails.
			server.stop();
		}
	}

	/** With no position on the device the listeners get the error callback. */
	@Test
	public void noPositionGivesError() {
		// A one-element array lets the anonymous listener write a value the test reads; it stays 0
		// if onError is never called.
		final int[] error = {0};
		LocationService.LocationListener listener = new LocationService.LocationListener() {
			@Override
			public void onReceiveLocation(LocationService.LocationInfo info) {
			}

			@Override
			public void onError(int errCode) {
				error[0] = errCode;
			}
		};
		LocationService.getInstance(mApp).addLocationListener(listener);
		// Three seconds of looper time with no position on the device must end in SERVER_ERROR.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(LocationService.LocationListener.SERVER_ERROR, error[0]);
		// the service holds its listeners weakly
		LocationService.getInstance(mApp).removeLocationListener(listener);
	}

	/** A request made long after the last one stays in flight until its answer comes. */
	@Test
	public void laterRequestStaysInFlight() {
		LocationService service = LocationService.getInstance(mApp);
		// Forty seconds of looper time puts this request well after any earlier one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		service.requestLocationNoCache();
		// True right after the call, before any answer.
		assertTrue(service.isLocating());
		ScreenTestSupport.waitFor("the answer", () -> !service.isLocating());
	}

	/** A fix at 0,0 once the single retry is used still ends in the error callback. */
	@Test
	public void zeroFixAfterRetryGivesError() {
		// A new Location holds latitude and longitude 0, so this seeds a 0,0 fix.
		Location position = new Location(LocationManager.NETWORK_PROVIDER);
		shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, position);
		final List<Integer> errors = new ArrayList<Integer>();
		LocationService.LocationListener listener = new LocationService.LocationListener() {
			@Override
			public void onReceiveLocation(LocationService.LocationInfo info) {
			}

			@Override
			public void onError(int errCode) {
				errors.add(errCode);
			}
		};
		LocationService service = LocationService.getInstance(mApp);
		service.addLocationListener(listener);
		// the first 0,0 fix uses the retry
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Errors from the first round are dropped so only the outcome of the new request is
		// checked.
		errors.clear();
		service.requestLocationNoCache();
		ScreenTestSupport.waitFor("the error", () -> !errors.isEmpty());
		assertEquals(Integer.valueOf(LocationService.LocationListener.SERVER_ERROR), errors.get(0));
		service.removeLocationListener(listener);
	}
}
