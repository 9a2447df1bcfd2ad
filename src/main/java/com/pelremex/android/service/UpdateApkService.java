/*
 * Downloads an APK in a started service and mirrors the progress in one notification with id 0.
 * onStartCommand reads the file name, version, URL and update type from the intent built by
 * startUpdateService, wires a FileDownloader listener, posts the first notification and starts the
 * download. Progress, completion and failure callbacks each rebuild the notification through
 * buildNotification. buildNotification reads the icon, ticker and defaults from the previous
 * notification, so those fields are set on the old object before each rebuild. Completion or
 * failure stops the service.
 */
package com.pelremex.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.pelremex.android.utils.FileDownloader;

import java.io.File;

/**
 * @ 下载Apk 用通知显示进度
 */
public class UpdateApkService extends Service {

    /**
     * 保存的apk文件名
     */
    private String apkName;
    /**
     * apk版本,用于区别不同版本
     */
    private String apkVersion;
    /**
     * 更新下载的URL
     */
    private String downloadURL;
    /**
     * 更新的类型，1-下载完成后直接安装
     */
    private int updateType;

    /**
     * The manager, notification and pending intent are assigned in onStartCommand before
     * startDownload, and the download callbacks rely on that.
     */
    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;

    public static void startUpdateService(Context context, String apkName, String apkVersion, String downloadURL, int updateType) {
        Intent intent = new Intent(context, UpdateApkService.class);
        intent.putExtra("apkName", apkName);
        intent.putExtra("apkVersion", apkVersion);
        intent.putExtra("downloadURL", downloadURL);
        intent.putExtra("updateType", updateType);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no download details, so this start is stopped at once and not
        // restarted.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        apkName = intent.getStringExtra("apkName");
        apkVersion = intent.getStringExtra("apkVersion");
        // A missing updateType defaults to 1, so the APK is opened for install as soon as the
        // download finishes.
        updateType = intent.getIntExtra("updateType", 1);
        downloadURL = intent.getStringExtra("downloadURL");
        final FileDownloader fileDownloader = new FileDownloader(this, downloadURL, apkName, apkVersion);
        fileDownloader.setOnDownloadListener(new FileDownloader.OnDownloadListener() {

            @Override
            public void onDownloading(int progress) {
                buildNotification("正在下载：" + fileDownloader.getSaveFile().getName(), progress + "%");
                // Every callback posts under id 0, so each update replaces the same notification
                // instead of adding another.
                updateNotificationManager.notify(0, updateNotification);
            }

            @Override
            public void onDownloaded(File saveFile) {
                Uri uri = Uri.fromFile(saveFile);
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                updatePendingIntent = PendingIntent.getActivity(UpdateApkService.this, 0, installIntent, PendingIntent.FLAG_IMMUTABLE);

                // These are set on the current notification because buildNotification copies icon
                // and defaults from it into the new one.
                updateNotification.icon = android.R.drawable.stat_sys_download_done;
                updateNotification.defaults = Notification.DEFAULT_SOUND;
                buildNotification(saveFile.getName(), "下载完成,点击安装。");
                updateNotificationManager.notify(0, updateNotification);

                // Only type 1 launches the installer directly; with other types, tapping the
                // notification is the way to install.
                if (updateType == 1) {
                    startActivity(installIntent);
                }

                UpdateApkService.this.stopSelf();
            }

            @Override
            public void onFailed(File saveFile) {
                buildNotification(saveFile.getName(), "下载失败");
                updateNotificationManager.notify(0, updateNotification);
                UpdateApkService.this.stopSelf();
            }
        });

        // 创建通知
        updateNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        updateNotificationManager.createNotificationChannel(new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW));
        updateNotification = new Notification();
        // Until the download completes, tapping the notification fires an empty Intent;
        // onDownloaded replaces it with the install intent.
        updatePendingIntent = PendingIntent.getActivity(UpdateApkService.this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);

        updateNotification.icon = android.R.drawable.stat_sys_download;
        updateNotification.tickerText = "开始下载";
        buildNotification(apkName, "0%");
        updateNotificationManager.notify(0, updateNotification);

        fileDownloader.startDownload();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 用当前的图标、提示和默认设置重建通知，点击打开 updatePendingIntent
     */
    private void buildNotification(String title, String text) {
        updateNotification = new Notification.Builder(this, "download").setSmallIcon(updateNotification.icon)
                .setTicker(updateNotification.tickerText).setDefaults(updateNotification.defaults)
                .setContentTitle(title).setContentText(text).setContentIntent(updatePendingIntent).build();
    }
}
