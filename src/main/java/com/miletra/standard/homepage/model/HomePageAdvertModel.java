/*
 * Loads the home page advert banner. getAdvertList shows a progress bar, AES-encodes a JSON body
 * holding the app id and posts it through HttpProxy with this object as the callback. The reply
 * arrives in success, which hides the progress bar, decodes the data field, turns each entry into
 * a MainAdvertBean and hands the list to the presenter.
 */
package com.miletra.standard.homepage.model;

import android.content.Context;

import com.misarix.zaozhuang.Config;
import com.orhanobut.logger.Logger;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.standard.homepage.bean.MainAdvertBean;
import com.miletra.standard.homepage.presenter.HomePagePresenter;
import com.miletra.standard.utils.ProgressBarUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageAdvertModel implements NetWorkInterface {

    private HomePagePresenter mPresenter;
    private Context mContext;
    private ProgressBarUtils utils;

    public HomePageAdvertModel(HomePagePresenter presenter) {
        this.mPresenter = presenter;
        this.mContext = mPresenter.getContext();
        // The progress bar is built once from the presenter's context and is reused for every
        // request this model sends.
        this.utils = new ProgressBarUtils(mContext);
    }

    /**
     * Holds the last parsed banner entries. The same object is passed to the presenter and is
     * refilled on each later reply.
     */
    private List<MainAdvertBean> list = new ArrayList<>();

    public void getAdvertList() {
        utils.initProgress().show();
        JSONObject json = new JSONObject();
        try {
            json.put("appId", Config.PKID);
            String s = AES.encode(json.toString());

            HttpProxy mHttpProxy;
            mHttpProxy = new HttpProxy();
            // The trailing 1 is the action code passed back to success, where case 1 parses the
            // advert reply.
            mHttpProxy.makePost(this, s, "http://api.portal.example:8062/web/advert/getAdvertList", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void success(String result, int action) {
        utils.hide();
        switch (action) {
            case 1:
                Logger.json(result);
                try {
                    JSONObject j = new JSONObject(result);
                    // Only errCode 0 is handled. Any other code, or a JSONException, leaves the
                    // banner unchanged, and the progress bar has already been hidden above.
                    if (j.getInt("errCode") == 0) {
                        String encode = j.getString("data");
                        encode = AES.decode(encode);
                        JSONArray nn = new JSONArray(encode);
                        // A non-empty list is cleared in place; an empty one is replaced by a new
                        // list.
                        if (list != null && list.size() > 0) {
                            list.clear();
                        } else {
                            list = new ArrayList<>();
                        }
                        for (int i = 0; i < nn.length(); i++) {
                            MainAdvertBean bean = new MainAdvertBean();
                            // Each array element must be an object with advertLogo, advertTitle
                            // and advertUrl. A missing key throws JSONException and leaves the
                            // loop, so the presenter is not called for that reply.
                            JSONObject ss = (JSONObject) nn.opt(i);
                            String advertLogo = ss.getString("advertLogo");
                            String advertTitle = ss.getString("advertTitle");
                            String advertUrl = ss.getString("advertUrl");
                            bean.setAdvertLogo(advertLogo);
                            bean.setAdvertTitle(advertTitle);
                            bean.setAdvertUrl(advertUrl);
                            list.add(bean);
                        }
                        mPresenter.initAdvertBanner(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void failed(String error, int action) {

    }
}
