/*
 * Shows and cancels system notifications for push messages through one shared instance.
 * showNotification turns a push item's type and data into a launch intent, wraps it in a
 * PendingIntent and posts it on the "push" channel, which it creates on each call. The item id
 * serves as both request code and notification id. The clear methods cancel one id or all of this
 * app's notifications.
 */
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

    /**
     * Lazily creates the single instance; only the context from the first call is kept, and
     * contexts passed later are ignored.
     */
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
        Intent intent = new Intent();
        // Starting an activity from outside an Activity context needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        CommandBean commandBean = new CommandBean();
        commandBean.setData(item.getData());
        commandBean.setType(item.getType());
        CommonUtils.setCommandIntent(mContext, commandBean, intent);
        // Using the item id as request code gives each id its own PendingIntent; a repeated id
        // reuses it, and FLAG_UPDATE_CURRENT replaces its extras with the new command. The same id
        // passed to notify replaces the earlier notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, item.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mNM = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.createNotificationChannel(new NotificationChannel("push", "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(mContext, "push").setSmallIcon(R.drawable.ic_launcher).setTicker(content)
                .setContentTitle(title).setContentText(content).setContentIntent(pendingIntent).build();
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNM.notify(item.getId(), notification);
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
