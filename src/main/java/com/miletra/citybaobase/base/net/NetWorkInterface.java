package com.miletra.citybaobase.base.net;

/**
 * HttpProxy 的回调，两个方法都在主线程中调用。flag 是发请求时传入的值，用来区分是哪一个请求。
 */
public interface NetWorkInterface {

    /**
     * HTTP 200 时回调，json 是原样的响应体
     */
    void success(String json, int flag);

    /**
     * 网络错误或 HTTP 状态不是 200 时回调，message 可以直接显示给用户
     */
    void failed(String message, int flag);
}
