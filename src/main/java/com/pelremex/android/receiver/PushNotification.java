package com.pelremex.android.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelremex.android.R;
import com.pelremex.android.biz.bean.CommandBean;
import com.pelremex.android.utils.CommonUtils;

public class PushNotification {

    private static PushNotification sInstance = null;
    private Context mContext = null;
    private NotificationManager mNM = null;

    public static PushNotification getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushNotification(context);
        }
        return sInstance;
    }

    private PushNotification(Context context) {
        this.mContext = context;
        this.mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showNotification(String title, String content, PushMessageBean item) {
        Intent mIntent = new Intent();
        mIntent.setFlags(mIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        CommandBean commandBean = new CommandBean();
        commandBean.setData(item.getData());
        commandBean.setType(item.getType());
        CommonUtils.setCommandIntent(mContext, commandBean, mIntent);
        PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, item.getId(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mNM = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.createNotificationChannel(new NotificationChannel("push", "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
        Notification mNotification = new Notification.Builder(mContext, "push").setSmallIcon(R.drawable.ic_launcher).setTicker(content)
                .setContentTitle(title).setContentText(content).setContentIntent(mPendingIntent).build();
        mNotification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNM.notify(item.getId(), mNotification);
    }

    public void clearNotification() {
        if (mNM != null) {
            mNM.cancelAll();
        }
    }

    public void clearNotification(int nID) {
        if (mNM != null) {
            mNM.cancel(nID);
        }
    }
}
