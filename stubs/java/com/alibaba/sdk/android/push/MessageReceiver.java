// Stand-in for the Alibaba Cloud push SDK's MessageReceiver (com.alibaba.sdk.android.push), which
// is not served. A BroadcastReceiver: a push is a broadcast (sent by a test, or by adb) that this
// class hands to the callback its extras name.
//
// Action:  com.alibaba.sdk.android.push.RECEIVE   (MessageReceiver.ACTION_RECEIVE; the manifest's
//          intent-filter of the subclass names it)
// Extras (all strings):
//   "type"       notification | notification_opened | notification_removed | message
//                (missing → message)
//   "messageId"  the message id (notification_removed, message)
//   "title"      the title (notification, notification_opened, message)
//   "summary"    the summary (notification, notification_opened)
//   "extraMap"   a JSON object of string values; onNotification gets it as a Map,
//                onNotificationOpened as the JSON text
//   "content"    the message body (message)
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 推送接收器：subclasses override the callbacks they need.
 */
public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_EXTRA_MAP = "extraMap";
    public static final String EXTRA_CONTENT = "content";

    public static final String TYPE_NOTIFICATION = "notification";
    public static final String TYPE_NOTIFICATION_OPENED = "notification_opened";
    public static final String TYPE_NOTIFICATION_REMOVED = "notification_removed";
    public static final String TYPE_MESSAGE = "message";

    private static final String TAG = "MPS:MessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        String type = intent.getStringExtra(EXTRA_TYPE);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        String extraMap = intent.getStringExtra(EXTRA_EXTRA_MAP);
        String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
        if (TYPE_NOTIFICATION.equals(type)) {
            onNotification(context, title, summary, toMap(extraMap));
        } else if (TYPE_NOTIFICATION_OPENED.equals(type)) {
            onNotificationOpened(context, title, summary, extraMap);
        } else if (TYPE_NOTIFICATION_REMOVED.equals(type)) {
            onNotificationRemoved(context, messageId);
        } else {
            onMessage(context, new CPushMessage(messageId, title, intent.getStringExtra(EXTRA_CONTENT)));
        }
    }

    /**
     * 通知到达。extraMap is null when the broadcast carried none.
     */
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    /**
     * 通知被点击。
     */
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    /**
     * 通知被删除。
     */
    protected void onNotificationRemoved(Context context, String messageId) {
    }

    /**
     * 透传消息到达。
     */
    protected void onMessage(Context context, CPushMessage message) {
        Log.d(TAG, "onMessage " + message);
    }

    private static Map<String, String> toMap(String json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            Log.w(TAG, "extraMap is not a JSON object: " + json);
        }
        return map;
    }
}
