package com.miletra.citybaobase.vote.net;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface VoteNet {

    /**
     * 我参与的投票. The request goes as the form field "param" (plain JSON {userToken, appId}),
     * and the body comes back as a raw string.
     */
    @POST("vote/myVoteList")
    @FormUrlEncoded
    Observable<String> getMyVoteList(@Field("param") String s);
}
