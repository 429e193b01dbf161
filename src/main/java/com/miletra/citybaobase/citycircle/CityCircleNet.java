/*
 * Retrofit declaration of one form-encoded POST that sends a single param field and returns the
 * response as an Observable string.
 */
package com.miletra.citybaobase.citycircle;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface CityCircleNet {

    @POST("ganji/getGanjiList")
    @FormUrlEncoded
    Observable<String> getGanjiList(@Field("param")String s);


}
