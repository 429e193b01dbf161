// Stand-in for the Tencent QQ open SDK's Tencent (com.tencent.tauth), which is not served. QQ is a
// host this machine lacks, so sign-in and sharing are answered here, on the main looper:
// - login makes an openid (system property stub.qq.openid, else random) and a random access
//   token valid for 90 days, keeps them as the session and answers onComplete with
//   {"ret":0,"openid","access_token","expires_in","msg":""};
// - shareToQQ checks the bundle's targetUrl/title and answers onComplete with {"ret":0};
// - system property stub.qq.answer = cancel | error makes login and share answer onCancel /
//   onError instead (default: complete).
// One instance per app id, so the session outlives the activity that logged in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * QQ 登录与分享入口。
 */
public class Tencent {

    private static final String TAG = "Tencent";
    /** 90 天 */
    private static final long EXPIRES_IN = 7776000L;
    private static final Map<String, Tencent> sInstances = new HashMap<>();
    private static final SecureRandom sRandom = new SecureRandom();

    private final QQToken mToken;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = sInstances.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId);
            sInstances.put(appId, tencent);
        }
        return tencent;
    }

    /**
     * 授权登录：a new session, answered with its openid and token.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        String openId = System.getProperty("stub.qq.openid");
        if (TextUtils.isEmpty(openId)) {
            openId = randomHex(16);
        }
        String accessToken = randomHex(16);
        final JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", openId);
            answer.put("access_token", accessToken);
            answer.put("expires_in", String.valueOf(EXPIRES_IN));
            answer.put("msg", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String mode = System.getProperty("stub.qq.answer", "complete");
        if ("complete".equals(mode)) {
            mToken.setAccessToken(accessToken, String.valueOf(EXPIRES_IN));
            mToken.setOpenId(openId);
            Log.i(TAG, "login " + openId + " scope " + scope);
        }
        answer(listener, mode, answer);
    }

    /**
     * 分享到 QQ 好友 (cflag 1: QQ 空间)。
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String mode = System.getProperty("stub.qq.answer", "complete");
        if (params == null || TextUtils.isEmpty(params.getString("targetUrl"))
                || TextUtils.isEmpty(params.getString("title"))) {
            mode = "error";
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if ("complete".equals(mode)) {
            Log.i(TAG, "share " + params.getString("title") + " " + params.getString("targetUrl")
                    + (params.getInt("cflag") == 1 ? " to Qzone" : " to QQ"));
        }
        answer(listener, mode, answer);
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public void logout(Context context) {
        mToken.clear();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    /**
     * login and share answer their listener directly, not through an activity result, so no
     * result of this stand-in comes back here: always false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void answer(final IUiListener listener, final String mode, final JSONObject answer) {
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if ("cancel".equals(mode)) {
                    listener.onCancel();
                } else if ("error".equals(mode)) {
                    listener.onError(new UiError(-6, "请求失败"));
                } else {
                    listener.onComplete(answer);
                }
            }
        });
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        sRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }
}
