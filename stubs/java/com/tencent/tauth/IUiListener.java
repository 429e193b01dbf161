// Stand-in for the Tencent QQ open SDK's IUiListener (com.tencent.tauth), which is not served.
// The three callbacks the app implements.
package com.tencent.tauth;

/**
 * 登录、分享和取用户信息的结果回调，delivered on the main looper.
 */
public interface IUiListener {

    /**
     * The answer is a JSONObject.
     */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
