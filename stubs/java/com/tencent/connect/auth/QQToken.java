// Stand-in for the Tencent QQ open SDK's QQToken (com.tencent.connect.auth), which is not served.
// The session of one Tencent instance: app id, openid, access token and its expiry.
package com.tencent.connect.auth;

/**
 * QQ 登录会话。Tencent keeps it; UserInfo reads it.
 */
public class QQToken {

    private final String mAppId;
    private String mOpenId;
    private String mAccessToken;
    private long mExpiresAt;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public synchronized String getOpenId() {
        return mOpenId;
    }

    public synchronized void setOpenId(String openId) {
        mOpenId = openId;
    }

    public synchronized String getAccessToken() {
        return mAccessToken;
    }

    /**
     * @param expiresIn seconds from now, as text
     */
    public synchronized void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn.trim());
        } catch (RuntimeException e) {
            seconds = 0;
        }
        mExpiresAt = System.currentTimeMillis() + seconds * 1000L;
    }

    public synchronized boolean isSessionValid() {
        return mAccessToken != null && mOpenId != null && System.currentTimeMillis() < mExpiresAt;
    }

    public synchronized void clear() {
        mOpenId = null;
        mAccessToken = null;
        mExpiresAt = 0;
    }
}
