/*
 * Declares the Retrofit endpoints for version checks, app info, version history, ads,
 * configuration and the latest update time. Each call returns the raw response body as a String
 * inside an RxJava Observable, so callers do the parsing.
 */
package com.miletra.standard.homepage.net;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 版本更新以及首页相关接口调用的Retrofit
 */

public interface HomeNetModel {

    /**
     * Like getInfo, this GET sends the id only as a query parameter.
     */
    @GET("app/latest")
    Observable<String> checkVersionInfo(@Query("id") String id);

    @GET("app/info")
    Observable<String> getInfo(@Query("id") String id);

    /**
     * @功能：获取广告
     */
    @FormUrlEncoded
    @POST("app/homepage/ad")
    Observable<String> getAd(@Field("param") String param);

    /**
     * @功能：获取版本历史信息
     */
    @GET("app/history")
    Observable<String> getAppHistory(
            @Query("id") String id,
            @Query("type") String type);

    /**
     * @功能：获取配置
     */
    @FormUrlEncoded
    @POST("app/homepage/config")
    Observable<String> getConfig(@Field("param") String param);

    /**
     * Posts a single form field named param, the same request shape as getAd and getConfig.
     */
    @FormUrlEncoded
    @POST("app/homepage/latest/update")
    Observable<String> getUpdateTime(@Field("param") String param);
}
