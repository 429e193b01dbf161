package com.miletra.standard.switchcity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 城市列表与用户城市的接口(Retrofit，baseUrl 为 Config.LOGIN_URL)。
 * Each call posts one form field named param and returns the raw body as a String.
 */
public interface SelectCityNet {

    /**
     * 查询城市列表。param 是 app 的 id(Config.PKID)本身，不是 JSON。
     */
    @FormUrlEncoded
    @POST("city/queryCityList")
    Observable<String> queryCityList(@Field("param") String appId);

    /**
     * 登录后选择城市：param 为 {"userToken","regionId","appId"}
     */
    @FormUrlEncoded
    @POST("user/selectCity")
    Observable<String> sendSelectCity(@Field("param") String param);

    /**
     * 首页定位后切换城市：param 为 {"userToken","regionId","appId"}
     */
    @FormUrlEncoded
    @POST("user/switchCity")
    Observable<String> sendSwitchCity(@Field("param") String param);
}
