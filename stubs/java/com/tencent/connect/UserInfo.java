// Stand-in for the Tencent QQ open SDK's UserInfo (com.tencent.connect), which is not served. The
// profile of the signed-in QQ user comes from settings, system properties with defaults:
//   stub.qq.nickname  (QQ用户)     stub.qq.gender  (男)
//   stub.qq.province  (山东)       stub.qq.city    (枣庄)
//   stub.qq.figureurl (base of the head images; default http://qzapp.qlogo.example/qzapp/<appid>/<openid>)
// getUserInfo answers, on the main looper, {"ret":0,"msg":"",nickname,gender,province,city,
// figureurl (base/30), figureurl_qq_1 (base/40), figureurl_qq_2 (base/100)}, or onError when the
// token holds no valid session.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取 QQ 用户资料。
 */
public class UserInfo {

    private final QQToken mToken;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final boolean valid = mToken != null && mToken.isSessionValid();
        final JSONObject profile = new JSONObject();
        if (valid) {
            String base = System.getProperty("stub.qq.figureurl",
                    "http://qzapp.qlogo.example/qzapp/" + mToken.getAppId() + "/" + mToken.getOpenId());
            try {
                profile.put("ret", 0);
                profile.put("msg", "");
                profile.put("nickname", System.getProperty("stub.qq.nickname", "QQ用户"));
                profile.put("gender", System.getProperty("stub.qq.gender", "男"));
                profile.put("province", System.getProperty("stub.qq.province", "山东"));
                profile.put("city", System.getProperty("stub.qq.city", "枣庄"));
                profile.put("figureurl", base + "/30");
                profile.put("figureurl_qq_1", base + "/40");
                profile.put("figureurl_qq_2", base + "/100");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    listener.onComplete(profile);
                } else {
                    listener.onError(new UiError(100030, "用户未登录"));
                }
            }
        });
    }
}
