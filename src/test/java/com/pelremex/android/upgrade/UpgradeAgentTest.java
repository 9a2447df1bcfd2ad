/*
 * Robolectric tests of the update check behind row 3 of the settings screen, and of
 * UpdateApkService, against a ShopServer whose upgrade entry a test may edit before the check.
 * checkForUpdate clicks the row and waits for a dialog. The tests then accept it and follow the
 * download either into the service's notification or into the app's progress dialog and the
 * installer intent. tearDown settles pending work before the server stops.
 */
package com.pelremex.android.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.pelremex.android.ScreenTestSupport;
import com.pelremex.android.R;
import com.pelremex.android.activity.SettingActivity;
import com.pelremex.android.biz.bean.SettingItemBean;
import com.pelremex.android.service.UpdateApkService;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeAgentTest {

	private ShopServer mServer;

	@Before
	public void setUp() {
		mServer = ShopServer.start();
	}

	@After
	public void tearDown() {
		ScreenTestSupport.settle();
		mServer.stop();
	}

	/** The stand-in offers 1.1 to the installed 1.0: its notes are shown, and accepting downloads it in the service. */
	@Test
	public void newerVersionIsOfferedAndDownloadedInTheService() throws Exception {
		SettingActivity settings = checkForUpdate();
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
		// The dialog shows the server's updateInfo text unchanged.
		assertEquals(mServer.store().getJSONObject("upgrade").getString("updateInfo"), message.getText().toString());
		ScreenTestSupport.clickDialog(true);

		// Accepting starts UpdateApkService. Robolectric only records the intent, so the test
		// builds the service from it next.
		Intent start = shadowOf(settings).getNextStartedService();
		assertEquals(UpdateApkService.class.getName(), start.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
		Robolectric.buildService(UpdateApkService.class, start).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls notification 0 until its text says the download is done.
		ScreenTestSupport.waitFor("the download", () -> "下载完成,点击安装。".equals(
				shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	/** Restarted by the system after its process died mid-download, the service gets no intent and stops. */
	@Test
	public void restartWithoutIntentStopsTheService() {
		UpdateApkService service = Robolectric.buildService(UpdateApkService.class).create().get();
		// A null intent, as the system gives on such a restart, must return START_NOT_STICKY and
		// stop the service itself.
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** Below the stand-in's minimum version the update is strict: progress in the app's dialog, then the installer. */
	@Test
	public void strictUpdateShowsProgressThenInstalls() throws Exception {
		// minVersion 2 is above the installed version code 1, so the server answers with update
		// type 3.
		mServer.store().getJSONObject("upgrade").put("minVersion", 2);
		SettingActivity settings = checkForUpdate();
		ScreenTestSupport.clickDialog(true);

		// After accepting, the latest dialog is the progress one, and it closes once the download
		// finishes.
		Dialog progress = ShadowDialog.getLatestDialog();
		TextView text = progress.findViewById(R.id.beauty_dialog_progressing_text);
		ScreenTestSupport.waitFor("the download", () -> !progress.isShowing());
		assertEquals("已下载:100%", text.getText().toString());
		Intent install = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must exist and not be empty; the server sends a short zip body for
		// .apk paths.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	/** The stand-in offering the installed version shows no dialog. */
	@Test
	public void sameVersionShowsNothing() throws Exception {
		// Version 1 equals the installed version code, so nothing newer is offered.
		mServer.store().getJSONObject("upgrade").put("version", 1);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView rows = settings.findViewById(R.id.me_item_listview);
		ScreenTestSupport.clickRow(rows, 3);
		// Row 3's sub text changes to 已是最新版本 v1.0 once the check finds nothing newer.
		ScreenTestSupport.waitFor("the check", () -> "已是最新版本 v1.0".equals(((SettingItemBean) rows.getAdapter().getItem(3)).getSubText()));
		assertNull(ShadowDialog.getLatestDialog());
		// No file named for version 1.1 was downloaded.
		assertFalse(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Download"), "pelremex-release-1.1.apk").exists());
	}

	/** Settings' "检查更新" row asks the stand-in; waits for the offer dialog. */
	private static SettingActivity checkForUpdate() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView rows = settings.findViewById(R.id.me_item_listview);
		// Row 3 is 检查更新, and the dialog is polled for because the check's answer arrives later.
		ScreenTestSupport.clickRow(rows, 3);
		ScreenTestSupport.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
		return settings;
	}
}
