/*
 * Retrofit service declaration for the login and user endpoints: every method sends a form-encoded
 * POST whose only field is named param to a path relative to the Retrofit base URL, and returns
 * the reply body as an rx Observable of String that makes the call when subscribed.
 */
package com.miletra.standard.login_new.net;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface VerificationCodeModel {

    /**
     * Posts to user/login; the separate accountLogin method below posts to user/auth instead.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<String> login(@Field("param") String param);

    /**
     * Posts to sms/getCode; as with every method here, all request data travels in the single
     * param string.
     */
    @FormUrlEncoded
    @POST("sms/getCode")
    Observable<String> verCode(@Field("param") String param);

    /**获取用户的信息**/
    @FormUrlEncoded
    @POST("user/getUserByUserToken")
    Observable<String> getUserByUserToken(@Field("param") String param);

    /**获取消息列表**/
    @FormUrlEncoded
    @POST("user/getUserNoticeList")
    Observable<String> getUserNoticeList(@Field("param") String param);

    /**检测手机号是否已存在**/
    @FormUrlEncoded
    @POST("user/checkUserPhoneExist")
    Observable<String> checkPhoneRegisted(@Field("param") String param);

    /**更换手机号**/
    @FormUrlEncoded
    @POST("user/replacePhone")
    Observable<String> replacePhone(@Field("param") String param);

    /**用户登录**/
    @FormUrlEncoded
    @POST("user/auth")
    Observable<String> accountLogin(@Field("param") String param);

    /**
     * 绑定手机号
     **/
    @FormUrlEncoded
    @POST("user/bindPhone")
    Observable<String> bindPhone(@Field("param") String param);

    /**根据手机号获取用户头像**/
    @FormUrlEncoded
    @POST("user/getHeadImgByPhone")
    Observable<String> getHeadImgByPhone(@Field("param")String param);

    /**获取用户设置**/
    @FormUrlEncoded
    @POST("user/getSetting")
    Observable<String> getUserSetting(@Field("param")String param);

    /**修改用户设置**/
    @FormUrlEncoded
    @POST("user/doModifyUserSetting")
    Observable<String> doModifyUserSetting(@Field("param")String param);
}
