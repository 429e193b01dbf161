// Stand-in for the Alibaba Cloud push SDK's PushServiceFactory
// (com.alibaba.sdk.android.push.noonesdk), which is not served. The push channel is a service this
// machine lacks: the one CloudPushService keeps the bound account and the do-not-disturb period in
// memory and answers every call through its callback, posted on the main looper. Messages reach
// the app by broadcast (see MessageReceiver).
package com.alibaba.sdk.android.push.noonesdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

/**
 * 推送服务工厂。
 */
public class PushServiceFactory {

    private static final CloudPushService sService = new LocalPushService();

    public static CloudPushService getCloudPushService() {
        return sService;
    }

    /**
     * 本机推送服务：state in fields.
     */
    private static class LocalPushService implements CloudPushService {

        private static final String TAG = "MPS:CloudPushService";
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        private String mAccount;
        /**
         * The do-not-disturb period is only stored and logged here, and nothing reads it back; the
         * push SDK keeps notifications quiet during that period.
         */
        private int mStartHour, mStartMinute, mEndHour, mEndMinute;

        @Override
        public synchronized void bindAccount(String account, CommonCallback callback) {
            if (TextUtils.isEmpty(account)) {
                answer(callback, false, "account is empty");
                return;
            }
            // Binding only records the account in memory; the push SDK registers it with the push
            // service so that pushes sent to that account reach the device.
            mAccount = account;
            Log.i(TAG, "bind account " + account);
            answer(callback, true, account);
        }

        @Override
        public void unbindAccount() {
            unbindAccount(null);
        }

        @Override
        public synchronized void unbindAccount(CommonCallback callback) {
            String old = mAccount;
            mAccount = null;
            Log.i(TAG, "unbind account " + old);
            answer(callback, true, old == null ? "" : old);
        }

        @Override
        public synchronized void setDoNotDisturb(int startHour, int startMinute, int endHour, int endMinute,
                                                 CommonCallback callback) {
            if (startHour < 0 || startHour > 23 || endHour < 0 || endHour > 23
                    || startMinute < 0 || startMinute > 59 || endMinute < 0 || endMinute > 59) {
                answer(callback, false, "time out of range");
                return;
            }
            mStartHour = startHour;
            mStartMinute = startMinute;
            mEndHour = endHour;
            mEndMinute = endMinute;
            Log.i(TAG, "do not disturb " + startHour + ":" + startMinute + " - " + endHour + ":" + endMinute);
            answer(callback, true, "");
        }

        private void answer(final CommonCallback callback, final boolean success, final String text) {
            if (callback == null) {
                return;
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        callback.onSuccess(text);
                    } else {
                        callback.onFailed("1001", text);
                    }
                }
            });
        }
    }
}
