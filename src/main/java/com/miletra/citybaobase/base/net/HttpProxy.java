package com.miletra.citybaobase.base.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求代理。请求在 OkHttp 的线程中执行，结果切回主线程交给 NetWorkInterface。
 * 请求体原样发送（加密与否由调用方决定）。
 */
public class HttpProxy {

    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final String NETWORK_ERROR = "网络连接失败，请检查网络";

    // 所有请求共用一个 client（线程池）。连接用完即关，不复用，
    // 这样代理设置（http.proxyHost/http.proxyPort）改变后的请求总是走新的连接
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * POST body 到 url
     */
    public void makePost(NetWorkInterface listener, String body, String url, int flag) {
        Request request;
        try {
            request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(TEXT, body == null ? "" : body))
                    .build();
        } catch (IllegalArgumentException e) {
            // url 不合法
            postFailed(listener, NETWORK_ERROR, flag);
            return;
        }
        enqueue(listener, request, flag);
    }

    /**
     * GET url
     */
    public void makeGet(NetWorkInterface listener, String url, int flag) {
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            postFailed(listener, NETWORK_ERROR, flag);
            return;
        }
        enqueue(listener, request, flag);
    }

    private void enqueue(final NetWorkInterface listener, Request request, final int flag) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailed(listener, NETWORK_ERROR, flag);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.code() == 200) {
                        final String json = response.body() == null ? "" : response.body().string();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.success(json, flag);
                            }
                        });
                    } else {
                        postFailed(listener, "服务器异常(" + response.code() + ")，请稍后重试", flag);
                    }
                } catch (IOException e) {
                    postFailed(listener, NETWORK_ERROR, flag);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void postFailed(final NetWorkInterface listener, final String message, final int flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.failed(message, flag);
            }
        });
    }
}
