/*
 * Runs the violation query for the logged-in user and opens a web page in IllegaActicity depending
 * on the reply. getPeccancyData shows a progress indicator and posts the user token, with empty
 * car fields, through HttpProxy under action 3. Both success and failed hide the indicator.
 * errCode 0 opens the list page, 40086 opens the index page, and any other code only hides the
 * indicator.
 */
package com.miletra.standard.homepage.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.misarix.zaozhuang.Config;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.services.IllegaActicity;
import com.miletra.standard.homepage.presenter.HomePagePresenter;
import com.miletra.standard.utils.ProgressBarUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PeccancyModel implements NetWorkInterface{

    private Context mContext;
    private HomePagePresenter mPresenter;
    private ProgressBarUtils utils;

    public PeccancyModel(HomePagePresenter mPresenter) {
        this.mPresenter = mPresenter;
        this.mContext = mPresenter.getContext();
        utils = new ProgressBarUtils(mContext);
    }

    public void getPeccancyData() {
        // The indicator stays up until HttpProxy calls success or failed.
        utils.initProgress().show();
        JSONObject json = new JSONObject();

        try {
            // The token comes from the stored user, both here and again when the page URL is
            // built.
            json.put("userToken", UserInfoManager.getUser(mContext).getUserToken());
            json.put("carNo", "");
            json.put("engineNo", "");
            json.put("classNo", "");
            String s = json.toString();
            HttpProxy mHttpProxy = new HttpProxy();
            mHttpProxy.makePost(this, s, "http://api.townservice.example:8062/web/query/wzCars", 3);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void success(String s, int action) {
        utils.hide();
        if (action == 3){
            try {
                JSONObject j = new JSONObject(s);
                // Both recognised codes open the same activity with the same title and the same
                // token and appId query. They differ only in the page: list.html for 0 and
                // index.html for 40086.
                if (j.getInt("errCode") == 0){
                    Intent i = new Intent();
                    i.setClass(mContext, IllegaActicity.class);
                    i.putExtra("mURL", "http://api.townservice.example:8062/web/csb/weizhang/list.html?" +
                            "userToken="+ UserInfoManager.getUser(mContext).getUserToken()+"&appId="+ Config.APPID);
                    i.putExtra("mTitle","违章查询");
                    mContext.startActivity(i);
                }else if (j.getInt("errCode") == 40086){
                    Intent i = new Intent();
                    i.setClass(mContext, IllegaActicity.class);
                    i.putExtra("mURL","http://api.townservice.example:8062/web/csb/weizhang/index.html?"+"userToken="+ UserInfoManager.getUser(mContext).getUserToken()+"&appId="+ Config.APPID);
                    i.putExtra("mTitle","违章查询");
                    mContext.startActivity(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A failed request only hides the indicator and logs the message, so the user sees no message.
     */
    @Override
    public void failed(String s, int action) {
        utils.hide();
        Log.v("PeccancyModel", s);

    }
}
