/*
 * Declares one Retrofit POST that sends the token as form field param and returns the raw body as
 * an Observable String.
 */
package com.miletra.standard.homepage.net;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 唯一登录校验接口
 */

public interface HomeUniqueNetModel {

    @FormUrlEncoded
    @POST("user/uniqueLogin")
    Observable<String> uniqueLogin(@Field("param") String token);
}
