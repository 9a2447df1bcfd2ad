package com.pelremex.android;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.pelremex.android.activity.GuideActivity;
import com.pelremex.android.activity.MainActivity;
import com.pelremex.android.activity.SplashActivity;
import com.pelremex.android.ui.DuduPullToRefreshListView;

import shopserver.ShopServer;

/**
 * The app's start command (README): starts the shop server stand-in, launches SplashActivity with
 * the manifest's Application and runs the main looper through the splash, the four guide pages of
 * a first run and into the main screen, then starts once more, straight to the main screen. Each
 * screen reached is written as a PNG under target/screens/.
 *
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	/**
	 * Runs two launches: the first through the guide, the second without it.
	 */
	@Test
	public void start() throws Exception {
		ShopServer server = ShopServer.start();
		try {
			// setup runs create, start and resume, after which the splash starts the next screen
			// on its own.
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			shot(splash, "01-splash");
			GuideActivity guide = ScreenTestSupport.startedActivity(GuideActivity.class);
			ViewPager pager = (ViewPager) guide.findViewById(com.lee.android.R.id.guide_viewpager);
			// Shoots each guide page, with file names counted from 1.
			for (int i = 0; i < pager.getAdapter().getCount(); i++) {
				pager.setCurrentItem(i, false);
				shot(guide, "02-guide-" + (i + 1));
			}
			// Tapping the last page leaves the guide.
			pager.getChildAt(pager.getChildCount() - 1).performClick();
			shotMain("03-main");

			// On the second launch the guide is not reached; startedActivity passes over any other
			// screen started meanwhile.
			splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			shot(splash, "04-splash-again");
			shotMain("05-main-again");
		} finally {
			server.stop();
		}
	}

	/** Waits for the main screen and its recommendations, then draws it. */
	private static void shotMain(String name) throws Exception {
		final MainActivity main = ScreenTestSupport.startedActivity(MainActivity.class);
		final ListView list = ((DuduPullToRefreshListView) main.findViewById(R.id.home_listview)).getRefreshableView();
		// Waits until the list shows more than one row.
		ScreenTestSupport.waitFor("recommendations", () -> list.getCount() > 1);
		// Lets the images come in from the stand-in.
		for (int i = 0; i < 20; i++) {
			// Each pass is one 50 ms looper turn plus a final idle; 20 passes with 50 ms of sleep
			// give the images about a second.
			ScreenTestSupport.waitFor("a turn", () -> true);
			Thread.sleep(50);
		}
		shot(main, name);
	}

	/** Draws the activity's whole window into target/screens/NAME.png. */
	static void shot(Activity activity, String name) throws Exception {
		ScreenTestSupport.waitFor("a turn", () -> true);
		View decor = activity.getWindow().getDecorView();
		// The decor must already be laid out: a width or height of 0 makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// The result is ignored; a directory that already exists is fine.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
