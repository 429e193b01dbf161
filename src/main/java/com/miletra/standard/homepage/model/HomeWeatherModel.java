/*
 * Fetches current weather for the configured city and passes it to the presenter. getWeatherDate
 * posts an AES-encoded JSON body through HttpProxy under action 1, and HttpProxy answers through
 * success or failed on this object. success decodes the data field and hands realtime.weather to
 * HomePagePresenter.setWeatherDate.
 */
package com.miletra.standard.homepage.model;

import android.content.Context;
import android.widget.Toast;

import com.misarix.zaozhuang.CommonConstant;
import com.orhanobut.logger.Logger;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.standard.homepage.presenter.HomePagePresenter;
import com.miletra.standard.utils.ProgressBarUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWeatherModel implements NetWorkInterface {


    private Context mContext;
    private HomePagePresenter mPresenter;
    private ProgressBarUtils utils;

    public HomeWeatherModel(HomePagePresenter mPresenter) {
        this.mPresenter = mPresenter;
        this.mContext = mPresenter.getContext();
        utils = new ProgressBarUtils(mContext);
    }


    /**
     * The body is the AES-encoded JSON object holding cityName. Action 1 tags the request so that
     * success can recognise the reply.
     */
    public void getWeatherDate(){
        JSONObject json = new JSONObject();

        try {
            json.put("cityName", CommonConstant.URL.CITY_NAME);
            String s = AES.encode(json.toString());
            HttpProxy mHttpProxy = new HttpProxy();
            mHttpProxy.makePost(this, s, "http://api.townservice.example:8062/web" + CommonConstant.URL.URL_WEATHER_QUERY, 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void success(String s, int action) {
        if (action == 1){
            try {
                JSONObject j = new JSONObject(s);
                // errCode 0 means success. Any other code shows the server's errMsg as a toast.
                if (j.getInt("errCode") == 0) {
                    // The data field is itself AES-encoded, and an empty string skips the update.
                    if (!j.getString("data").isEmpty()) {
                        String data = j.getString("data");
                        String decoded = AES.decode(data);
                        Logger.v(decoded);
                        JSONObject j2 = new JSONObject(decoded);
                        // A reply without realtime or weather throws JSONException, which is only
                        // logged and leaves the presenter unchanged.
                        JSONObject realtime = j2.getJSONObject("realtime");
                        JSONObject weather = realtime.getJSONObject("weather");
                        mPresenter.setWeatherDate(weather);
                    }
                } else {
                    Toast.makeText(mContext, j.getString("errMsg"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * A failed request is only logged, so the user sees no message.
     */
    @Override
    public void failed(String s, int action) {
        Logger.v(s);
    }
}
