// Stand-in for the Alibaba Cloud push SDK's CloudPushService (com.alibaba.sdk.android.push), which
// is not served. Only the calls the app makes; PushServiceFactory holds the one instance.
package com.alibaba.sdk.android.push;

/**
 * 推送服务：账号绑定和免打扰时段。
 */
public interface CloudPushService {

    /**
     * Binds the device to the account. An empty account answers onFailed.
     */
    void bindAccount(String account, CommonCallback callback);

    void unbindAccount();

    void unbindAccount(CommonCallback callback);

    /**
     * 免打扰时段 startHour:startMinute – endHour:endMinute (equal ends cover no time).
     */
    void setDoNotDisturb(int startHour, int startMinute, int endHour, int endMinute, CommonCallback callback);
}
