/*
 * Robolectric test of CommonUtils.setCommandIntent. For command types 1 to 5 it checks the target
 * screen and that the command's data appears in the extras. It also checks the MainActivity
 * fallback and isCommandValid on null.
 */
package com.pelremex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pelremex.android.activity.BrowserActivity;
import com.pelremex.android.activity.MainActivity;
import com.pelremex.android.activity.OrderDetailActivity;
import com.pelremex.android.activity.ProductCategoryActivity;
import com.pelremex.android.activity.ProductDetailActivity;
import com.pelremex.android.activity.ProductSearchActivity;
import com.pelremex.android.biz.bean.CommandBean;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	@Test
	public void eachCommandTypeOpensItsScreenAndAnInvalidOneTheMainScreen() {
		Class<?>[] screens = {ProductDetailActivity.class, ProductCategoryActivity.class,
				ProductSearchActivity.class, BrowserActivity.class, OrderDetailActivity.class};
		for (int type = 1; type <= screens.length; type++) {
			// Type n gets data "dn" and must open screens[n - 1] with "=dn" somewhere in its
			// extras; the test does not fix the extra's key.
			Intent intent = commandIntent(type, "d" + type);
			assertEquals(screens[type - 1].getName(), intent.getComponent().getClassName());
			assertTrue(intent.getExtras().toString(), intent.getExtras().toString().contains("=d" + type));
		}
		// Type 6 is past the five known types, and the next line's empty data is turned away too:
		// both fall back to MainActivity.
		assertEquals(MainActivity.class.getName(), commandIntent(6, "d").getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), commandIntent(1, "").getComponent().getClassName());
		assertFalse(CommonUtils.isCommandValid(null));
	}

	private static Intent commandIntent(int type, String data) {
		CommandBean command = new CommandBean();
		command.setType(type);
		command.setData(data);
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent();
		CommonUtils.setCommandIntent(context, command, intent);
		return intent;
	}
}
