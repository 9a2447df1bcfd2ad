/*
 * Robolectric test of the app's JPush receiver. A custom-message broadcast whose extra JSON holds
 * a command must post a notification with the broadcast's title and text, and tapping it must open
 * the command's screen.
 */
package com.pelremex.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.pelremex.android.activity.ProductDetailActivity;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

	/** JPush's custom message with a product command shows a notification; tapping it opens that product. */
	@Test
	public void pushMessageNotificationOpensTheCommandScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// In the extra JSON, id 7 becomes the notification id read below, and page 1 with data
		// 1001 leads to product 1001's detail screen.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_TITLE, "新品上架")
				.putExtra(JPushInterface.EXTRA_MESSAGE, "红富士苹果 8.80元/500g")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":7,\"page\":1,\"data\":\"1001\"}"));
		// Runs the queued broadcast, so the receiver has posted the notification before it is
		// read.
		ShadowLooper.idleMainLooper();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(7);
		assertEquals("新品上架", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("红富士苹果 8.80元/500g", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Sending the PendingIntent lets Robolectric record the activity it starts.
		notification.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("1001", opened.getStringExtra("key_product_id"));
	}
}
