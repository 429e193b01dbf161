/*
 * A process-wide singleton that fetches the city list from the login server, keeps it in a static
 * list, maps region ids to city names and stores the chosen region id in the "useraccount"
 * preferences. queryCityList runs the request on a new thread and refills the list on the main
 * thread only when the reply has code 1 and a non-empty data array. getCities and getCityName read
 * whatever the last such reply left. Because the fetch is asynchronous, a lookup made before it
 * finishes finds nothing and returns null.
 */
package com.miletra.standard.switchcity.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.misarix.zaozhuang.Config;
import com.google.gson.Gson;
import com.miletra.standard.switchcity.SelectCityNet;
import com.miletra.standard.switchcity.bean.SelectCityBean;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Function:存放用户的地区ID、ID与City的对应关系。
 */

public class CityDataModel {
    /**
     * This is the context from the first getInstance call; contexts passed on later calls are
     * ignored.
     */
    private Context mContext;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CityDataModel cityDataModel = null;
    private String currentPhone = "";
    private SelectCityNet netModel;

    //  城市json数组的解析
    private static ArrayList<SelectCityBean> cities = new ArrayList<>();

    private CityDataModel(Context context) {
        this.mContext = context;
        //创建新的请求
        initNet();
    }

    public static CityDataModel getInstance(Context context) {
        if (cityDataModel == null) {
            synchronized (CityDataModel.class) {
                if (cityDataModel == null) {
                    cityDataModel = new CityDataModel(context);
                }
            }
        }
        return cityDataModel;
    }

    /**
     * Scalars is registered before Gson, so String-typed responses arrive as raw text that onNext
     * parses by hand.
     */
    private void initNet() {
        //创建Retrofit对象
        Retrofit retrofit = new Retrofit.Builder().
                addConverterFactory(ScalarsConverterFactory.create()).
                addConverterFactory(GsonConverterFactory.create()).
                //支持RxJava
                        addCallAdapterFactory(RxJavaCallAdapterFactory.create()).
                        baseUrl(Config.LOGIN_URL).
                        build();
        netModel = retrofit.create(SelectCityNet.class);
    }

    /**
     * 查询城市列表
     */
    public void queryCityList() {
        netModel.queryCityList(Config.PKID)//调用
                .subscribeOn(Schedulers.newThread())//在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//在主线程中执行
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String s) {
                        // For example {"code":1,"data":[{...},{...}]} clears the list and adds two
                        // beans. Any other code, an empty array or a JSONException leaves the
                        // previous list as it was.
                        if (s != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                if (jsonObject.getInt("code") == 1) {
                                    JSONArray array = jsonObject.getJSONArray("data");
                                    if (array != null && array.length() > 0) {
                                        // Clearing waits until a non-empty array is in hand, so a
                                        // useless reply cannot empty the list.
                                        cities.clear();
                                        Gson gson = new Gson();
                                        for (int i = 0; i < array.length(); i++) {
                                            // An object element comes back as its JSON text, which
                                            // Gson then maps to a SelectCityBean.
                                            String s1 = array.getString(i);//Object to String
                                            SelectCityBean city = gson.fromJson(s1, SelectCityBean.class);//String to Object
                                            cities.add(city);//城市列表
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 获取城市列表
     */
    public ArrayList<SelectCityBean> getCities() {
        // Returns the shared static list itself, not a copy.
        return cities;
    }

    /**
     * 根据城市ID获取城市名称
     */
    public String getCityName(String regionId) {
        // Scans in list order, and the first bean whose pkid equals regionId gives the name. If no
        // bean matches, for example while the list is still empty, the method returns null.
        if (cities != null) {
            for (SelectCityBean cityBean : cities) {
                if (cityBean.getPkid().equals(regionId)) {
                    return cityBean.getRegionName();
                }
            }
        } else {
            queryCityList();
        }
        return null;
    }

    /**
     * 修改SharedPreference中的regionId
     *
     * @param regionId
     */
    public void setRegionIdSP(String regionId) {
        // getRegionIdSP reads the same "useraccount" file.
        SharedPreferences sp = mContext.getSharedPreferences("useraccount",
                Context.MODE_PRIVATE);
        // commit writes synchronously; its boolean result is not checked.
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("regionId", regionId);
        edit.commit();
    }

    /**
     * 获取SharedPreference中的regionId
     */
    public String getRegionIdSP() {
        SharedPreferences sp = mContext.getSharedPreferences("useraccount",
                Context.MODE_PRIVATE);
        // Returns null when no region id has ever been stored.
        String regionId = sp.getString("regionId", null);
        return regionId;
    }
}
