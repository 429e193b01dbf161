package com.miletra.standard.affairs.net;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 咨询网络请求
 */

public interface AffairsNetModel {

    /**
     * 资讯列表
     * @param offset 分页页码
     * @param limit 每页的数据
     */
    @GET("news/manage/list")
    @Headers("Cache-Control:public,max-age=3600")
    Observable<String> newsList(@Query("typeId") String typeId, @Query("regionId")String regionId,
                                @Query("offset") String offset, @Query("limit") String limit);//typeId,regionId,offset,limit

    /**
     * 新闻阅读数+1
     */
    @GET("news/manage/addViewNum")
    Observable<String> addViewNum(@Query("pkid") String pkid);
}
