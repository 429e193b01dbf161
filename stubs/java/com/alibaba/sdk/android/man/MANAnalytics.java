// Stand-in for the Alibaba mobile analytics (MAN) SDK's MANAnalytics
// (com.alibaba.sdk.android.man), which is not served. The analytics service is a host this
// machine lacks: the user account and the registrations are kept in memory and logged.
package com.alibaba.sdk.android.man;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户统计：当前账号和注册事件。
 */
public class MANAnalytics {

    private static final String TAG = "MANAnalytics";
    private String mUserNick;
    private String mUserId;
    private final List<String> mRegistrations = new ArrayList<>();

    MANAnalytics() {
    }

    /**
     * Empty values sign the user out of the statistics.
     */
    public synchronized void updateUserAccount(String userNick, String userId) {
        mUserNick = userNick;
        mUserId = userId;
        Log.i(TAG, "user account: " + userNick + " / " + userId);
    }

    public synchronized void userRegister(String userNick) {
        mRegistrations.add(userNick);
        Log.i(TAG, "user register: " + userNick + " (" + mRegistrations.size() + ")");
    }
}
