/*
 * Turns a JPush custom-message broadcast into a notification and ignores every other action. It
 * reads the title and text from the extras, parses the JSON extra into a PushMessageBean, and
 * hands all three to PushNotification.
 */
package com.pelremex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收JPush的自定义消息并显示为通知。消息的附加字段是JSON：{"id":1,"page":1,"data":"1001"}，
 * page和data与服务端下发的命令相同，决定点开通知后打开哪个页面
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        String title = extras.getString(JPushInterface.EXTRA_TITLE);
        String message = extras.getString(JPushInterface.EXTRA_MESSAGE);

        // 没有或读不了的附加字段：通知仍然显示，点开时打开首页
        PushMessageBean bean = new PushMessageBean();
        String extra = extras.getString(JPushInterface.EXTRA_EXTRA);
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject json = new JSONObject(extra);
                // optInt and optString do not throw, so a missing id or page becomes 0 and a
                // missing data becomes an empty string.
                bean.setId(json.optInt("id"));
                bean.setType(json.optInt("page"));
                bean.setData(json.optString("data"));
            } catch (JSONException e) {
                // A malformed extra fails in the JSONObject constructor before any setter runs, so
                // the bean keeps 0 for id and type and null for data.
                e.printStackTrace();
            }
        }
        PushNotification.getInstance(context.getApplicationContext()).showNotification(title, message, bean);
    }
}
