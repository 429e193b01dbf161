/*
 * Fetches the list of cities from a server and keeps it in a static cache. It writes the chosen
 * city's settings both into global Config and CommonConstant fields and into a SharedPreferences
 * file, and it restores them from that file at a later start. Every request goes through
 * HttpProxy.makePost with this object as the callback and an int action code. success then uses
 * that code to pick how to parse the reply: 0 fills the city cache, 3 sets the app and region ids,
 * 4 is only logged and 1 is ignored. The writeToPreference methods read from the cache, so a list
 * response must already have been parsed before they are called.
 */
package com.miletra.standard.login.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.google.gson.Gson;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.standard.homepage.bean.CityBean;
import com.miletra.standard.switchcity.SwitchCityActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换城市的Model层，用来装载切换城市所有的相关数据和网络处理
 * 单例模式
 */
public class SwitchCityModel implements NetWorkInterface {

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * object.
     */
    private static volatile SwitchCityModel switchCityModel = null;
    /**
     * Comes from the first getInstance call only, and is used for every preference read or write
     * and every activity launch.
     */
    private Context mContext;

    /**
     * 缓存切换城市的所有数据，避免多次网络读取
     */
    private static ArrayList<CityBean> cities = new ArrayList<>();

    /**
     * 当前切换之前的用户手机号
     */
    private String currentPhone = "";

    /**
     * 当前类简写
     */
    public static final String TAG = "switchcity";

    /**
     * 构造函数私有化
     * @param context
     */
    private SwitchCityModel(Context context) {
        mContext = context;
    }

    /**
     * 双重校验锁获取单例
     *
     * @return
     */
    public static SwitchCityModel getInstance(Context context) {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two racing threads from each building one. The context passed on any later
        // call is ignored.
        if (switchCityModel == null) {

            synchronized (SwitchCityModel.class) {

                if (switchCityModel == null) {
                    switchCityModel = new SwitchCityModel(context);
                }
            }
        }
        return switchCityModel;
    }

    public String getCurrentPhone() {
        return currentPhone;
    }

    public void setCurrentPhone(String currentPhone) {
        this.currentPhone = currentPhone;
    }

    /**
     * 获取切换城市的所有数据
     */
    public void getCityData() {

        // The cache is static, so a list that is already filled on any instance stops the request
        // from being sent again. Until the reply for action 0 has been parsed, queryCityData
        // returns an empty list.
        if (cities.size() <= 0) {
            JSONObject json = new JSONObject();
            try {
                // Both filters are sent empty, and this body goes out as plain JSON without AES
                // encoding, unlike the other requests.
                json.put("regionCode", "");
                json.put("appId", "");
                Log.v("yjq11", "加密前==>" + json.toString());
                String body = json.toString();
                Log.v("yjq11", "加密后==>" + body);
                HttpProxy mHttpProxy = new HttpProxy();
                // Action code 0 sends the reply to the branch in success that rebuilds the city
                // cache.
                mHttpProxy.makePost(this, body, "http://api.cityservice.example:8062/web" + CommonConstant.URL.URL_SWITCH_CITY, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.v(TAG, "http://api.cityservice.example:8062/web" + CommonConstant.URL.URL_SWITCH_CITY);
        }
    }

    /**
     * 查询所有的城市数据
     * @return 结果集
     */
    public ArrayList<CityBean> queryCityData() {
        // Returns the shared cache itself, so any change a caller makes to the list also changes
        // the list the writeToPreference methods read.
        return cities;
    }

    /**
     * 将当前选择的城市发送到服务器
     *
     * @param userToken
     */
    public void sendCityToService(String userToken) {
        // Reports the city currently held in Config together with the user token, so
        // writeToPreference or getInPreference should have set Config first.
        JSONObject json = new JSONObject();
        try {
            json.put("userToken", userToken);
            json.put("appId", Config.PKID);
            json.put("regionCode", Config.REGION_CODE);
            // This body is AES-encoded, unlike the one built in sendCityToServiceByLogin.
            String body = AES.encode(json.toString());
            Log.v("yjq11", "加密后==>" + body);
            HttpProxy mHttpProxy = new HttpProxy();
            // Action 1 has no branch in success, so the reply is dropped.
            mHttpProxy.makePost(this, body, "http://api.cityservice.example:8060/core" + CommonConstant.URL.URL_SWITCH_CITY_SEND_SERVER, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same three fields as sendCityToService, but as plain JSON to the login host. The
     * reply comes back as action 4, which success only logs.
     */
    public void sendCityToServiceByLogin(String userToken) {
        JSONObject json = new JSONObject();
        try {
            json.put("userToken", userToken);
            json.put("appId", Config.PKID);
            json.put("regionCode", Config.REGION_CODE);
            String body = json.toString();
            HttpProxy mHttpProxy = new HttpProxy();
            mHttpProxy.makePost(this, body, Config.LOGIN_URL + CommonConstant.URL.URL_SENDING_SWITCH_CITY_BEFORE_LOGIN, 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据切换城市的数据存放到SharePreference
     * @param position
     * @param phone
     */
    public void writeToPreference(int position, String phone) {

        // position must be a valid index into the filled cache, or get throws. Config and
        // CommonConstant are set first, so the new city takes effect in memory before the file is
        // written.
        CityBean bean = cities.get(position);
        Config.APPID = bean.getAppId();
        Config.REGION_CODE = bean.getRegionCode();
        CommonConstant.URL.CITY_NAME = bean.getAppName();
        CommonConstant.URL.URL_GO_INTO = bean.getGoInto();
        CommonConstant.URL.URL_TOUR_INFO = bean.getTourInfo();
        CommonConstant.URL.URL_TOUR_STRATEGY = bean.getTourStrategy();
        CommonConstant.URL.URL_TOUR_SIGHT = bean.getTourSight();
        CommonConstant.URL.URL_TOUR_CATERING = bean.getTourCatering();
        // The bean's news type list must have at least four entries. Indexes 0 to 3 are read in a
        // fixed order: homepage, affairs, wiki baby and health. Each int id is turned into a
        // String by appending "".
        CommonConstant.NEWSTYPE.HOMEPAGE_NEWS_TYPE = bean.getNewsType().get(0).getTypeId() + "";
        CommonConstant.NEWSTYPE.AFFAIRS_NEWS_TYPE = bean.getNewsType().get(1).getTypeId() + "";
        CommonConstant.NEWSTYPE.WIKI_BABY = bean.getNewsType().get(2).getTypeId() + "";
        CommonConstant.NEWSTYPE.HEALTH_TYPE = bean.getNewsType().get(3).getTypeId() + "";

        // The same file and keys are read back by both getInPreference overloads. The phone number
        // is saved with the city so that a later start can tell whose city this is.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CommonConstant.SHAREDPREFERENCES.CITY_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(CommonConstant.SHAREDPREFERENCES.CITY_USER_ACCOUNT, phone);
        edit.putString(CommonConstant.SHAREDPREFERENCES.CITY_APP_ID, bean.getAppId());
        edit.putString(CommonConstant.SHAREDPREFERENCES.CITY_NAME, bean.getAppName());
        edit.putString(CommonConstant.SHAREDPREFERENCES.CITY_REGION_CODE, bean.getRegionCode());
        edit.putString(CommonConstant.SHAREDPREFERENCES.CITY_GO_INTO, bean.getGoInto());
        edit.putString(CommonConstant.SHAREDPREFERENCES.CITY_TOUR_INFO, bean.getTourInfo());
        edit.putString(CommonConstant.SHAREDPREFERENCES.CITY_TOUR_STRATEGY, bean.getTourStrategy());
        edit.putString(CommonConstant.SHAREDPREFERENCES.CITY_TOUR_SIGHT, bean.getTourSight());
        edit.putString(CommonConstant.SHAREDPREFERENCES.CITY_TOUR_CATERING, bean.getTourCatering());
        edit.putString(CommonConstant.SHAREDPREFERENCES.CITY_NEWS_TYPE, bean.getNewsType().get(0).getTypeId() + "");
        edit.putString(CommonConstant.SHAREDPREFERENCES.CITY_AFFAIRS_NEWS_TYPE, bean.getNewsType().get(1).getTypeId() + "");
        edit.putString(CommonConstant.SHAREDPREFERENCES.CITY_WIKI_BABY, bean.getNewsType().get(2).getTypeId() + "");
        edit.putString(CommonConstant.SHAREDPREFERENCES.CITY_HEALTH_TYPE, bean.getNewsType().get(3).getTypeId() + "");
        // commit writes to disk before it returns, so a getInPreference call made right after this
        // one sees the new values.
        edit.commit();
    }

    /**
     * 根据APP_ID去初始化
     *
     * @param AppId
     */
    public void writeToPreferenceByAppId(String AppId, String phone) {
        // With an empty cache nothing is written, and currentPhone keeps its old value.
        if (cities.size() > 0) {
            int location = 0;
            // Linear search for the first matching appId. If nothing matches, location stays 0 and
            // the first city is written. For example, with cities [A "x", B "y"], "y" gives index
            // 1 and city B, while "z" gives index 0 and city A.
            for (int i = 0; i < cities.size(); i++) {
                CityBean info = cities.get(i);
                if (info.getAppId().equals(AppId)) {
                    location = i;
                    break;
                }
            }

            // currentPhone is set only when the cache is not empty, just before the write.
            currentPhone = phone;
            writeToPreference(location, phone);

        }
    }

    /**
     * 根据地区ID去初始化
     *
     * @param regionId
     */
    public void writeToPreferenceByRegionId(String regionId, String phone) {
        // Same steps as writeToPreferenceByAppId, but matching on the region code. An empty cache
        // writes nothing, and no match falls back to index 0.
        if (cities.size() > 0) {
            int location = 0;
            for (int i = 0; i < cities.size(); i++) {
                CityBean info = cities.get(i);
                if (info.getRegionCode().equals(regionId)) {
                    location = i;
                    break;
                }
            }

            currentPhone = phone;
            writeToPreference(location, phone);
        }
    }


    /**
     * 从SharePreference读取当前城市数据到全局配置
     * @return
     */
    public boolean getInPreference() {
        // Returns true only when the saved account matches the logged-in account and a city appId
        // is saved.
        boolean result = false;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CommonConstant.SHAREDPREFERENCES.CITY_FILE_NAME, mContext.MODE_PRIVATE);
        String appId = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_APP_ID, null);
        String account = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_USER_ACCOUNT, null);

        // 优先校验全局是否登陆了，然后再看耦合的城市的问题。为空跳转去切换城市
        if (checkUserAccountFromPreference(account)) {
            // Account matches but no city is saved: the user is sent to pick one and the result
            // stays false. When the account does not match, nothing is launched and false is
            // returned.
            if (appId == null) {
                Intent intent = new Intent(mContext, SwitchCityActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                // Copies every saved field back into the globals in the same key order that
                // writeToPreference used. A key that was never written gives null.
                Config.APPID = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_APP_ID, null);
                Config.REGION_CODE = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_REGION_CODE, null);
                CommonConstant.URL.CITY_NAME = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_NAME, null);
                CommonConstant.URL.URL_GO_INTO = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_GO_INTO, null);
                CommonConstant.URL.URL_TOUR_INFO = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_TOUR_INFO, null);
                CommonConstant.URL.URL_TOUR_STRATEGY = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_TOUR_STRATEGY, null);
                CommonConstant.URL.URL_TOUR_SIGHT = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_TOUR_SIGHT, null);
                CommonConstant.URL.URL_TOUR_CATERING = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_TOUR_CATERING, null);
                CommonConstant.NEWSTYPE.HOMEPAGE_NEWS_TYPE = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_NEWS_TYPE, null);
                CommonConstant.NEWSTYPE.AFFAIRS_NEWS_TYPE = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_AFFAIRS_NEWS_TYPE, null);
                CommonConstant.NEWSTYPE.WIKI_BABY = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_WIKI_BABY, null);
                CommonConstant.NEWSTYPE.HEALTH_TYPE = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_HEALTH_TYPE, null);
                result = true;
            }
        }

        return result;
    }

    /**
     * 缓存的城市属于该手机号时读取到全局配置，否则跳转去切换城市
     * @param phone
     * @return 是否读取成功
     */
    public boolean getInPreference(String phone) {
        // Unlike the no-argument overload, this compares the saved account with the phone passed
        // in, not with the logged-in account file. It also launches the city picker on any
        // mismatch.
        boolean result = true;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CommonConstant.SHAREDPREFERENCES.CITY_FILE_NAME, mContext.MODE_PRIVATE);
        String id = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_APP_ID, null);
        String account = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_USER_ACCOUNT, null);
        // Recorded before the check, so currentPhone changes whether or not the saved city is
        // used.
        currentPhone = phone;
        // Both a saved appId and a saved account equal to phone are required. For example, a saved
        // account "A" with phone "B" falls to the else branch and launches the picker.
        if (id != null && account != null && phone.equals(account)) {
            Config.APPID = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_APP_ID, null);
            Config.REGION_CODE = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_REGION_CODE, null);
            CommonConstant.URL.CITY_NAME = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_NAME, null);
            CommonConstant.URL.URL_GO_INTO = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_GO_INTO, null);
            CommonConstant.URL.URL_TOUR_INFO = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_TOUR_INFO, null);
            CommonConstant.URL.URL_TOUR_STRATEGY = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_TOUR_STRATEGY, null);
            CommonConstant.URL.URL_TOUR_SIGHT = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_TOUR_SIGHT, null);
            CommonConstant.URL.URL_TOUR_CATERING = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_TOUR_CATERING, null);
            CommonConstant.NEWSTYPE.HOMEPAGE_NEWS_TYPE = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_NEWS_TYPE, null);
            CommonConstant.NEWSTYPE.AFFAIRS_NEWS_TYPE = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_AFFAIRS_NEWS_TYPE, null);
            CommonConstant.NEWSTYPE.WIKI_BABY = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_WIKI_BABY, null);
            CommonConstant.NEWSTYPE.HEALTH_TYPE = sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_HEALTH_TYPE, null);

        } else {
            Intent intent = new Intent(mContext, SwitchCityActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extra "type" = 1 tells the picker that it was opened from this path. The
            // no-argument overload launches it without any extra.
            intent.putExtra("type", 1);
            mContext.startActivity(intent);
            result = false;
        }

        return result;
    }

    /**
     * 校验传入的账号与已登录保存的账号是否一致
     *
     * @param account
     * @return
     */
    public boolean checkUserAccountFromPreference(String account) {
        // Reads a separate file, "useraccount", not the city file, to get the account that is
        // currently logged in.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("useraccount", mContext.MODE_PRIVATE);
        String str = sharedPreferences.getString("account", null);
        // A null or empty account always gives false, even when the saved value would match it.
        return str != null && account != null && !account.isEmpty() && account.equals(str);
    }

    /**
     * 从缓存里面取城市名
     * @return
     */
    public String getCityNameInPreference() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CommonConstant.SHAREDPREFERENCES.CITY_FILE_NAME, mContext.MODE_PRIVATE);
        // Returns null when no city name has been saved yet.
        return sharedPreferences.getString(CommonConstant.SHAREDPREFERENCES.CITY_NAME, null);
    }

    /********************************************************************************************************************
     ***************************************************  网络请求部分  ****************************************************
     ********************************************************************************************************************/
    /**
     * 根据手机号从服务端取该用户所属的城市
     * @param phone
     */
    public void getUserFromSwitchCity(String phone) {
        // Asks the server which city the phone's user belongs to. The AES-encoded reply is handled
        // under action 3.
        JSONObject json = new JSONObject();
        try {
            json.put("userPhone", phone);
            Log.v(TAG, "加密前==>" + json.toString());
            String body = AES.encode(json.toString());
            Log.v(TAG, "加密后==>" + body);
            HttpProxy mHttpProxy = new HttpProxy();
            // Action 3 makes success decode the data and overwrite Config.APPID and
            // Config.REGION_CODE. Neither is written to SharedPreferences.
            mHttpProxy.makePost(this, body, "http://api.cityservice.example:8060/core" + CommonConstant.URL.URL_SWITCH_CITY_GET_USER, 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void success(String response, int action) {
        // The action code chooses the parser. 3 gives one object with the user's city, 4 is only
        // logged, 1 is skipped, and any other code, including 0 from getCityData, is parsed as the
        // city list.
        if (action == 3) {//根据手机号设置对应的城市
            try {
                JSONObject j = new JSONObject(response);
                if (j.getInt("errCode") == 0) {
                    Log.v(TAG, "解密前==》" + j.getString("data"));
                    // The data field is AES-encoded JSON. Each key is copied only if it is
                    // present, so a reply without regionCode leaves the old Config.REGION_CODE in
                    // place.
                    String plain = AES.decode(j.getString("data"));

                    Log.v(TAG, "yjq解密后==》" + AES.decode(j.getString("data")));
                    JSONObject cc = new JSONObject(plain);
                    if(cc.has("appId"))
                        Config.APPID = cc.getString("appId");
                    if(cc.has("regionCode"))
                        Config.REGION_CODE = cc.getString("regionCode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(action == 4){
                // Only the reply from sendCityToServiceByLogin reaches this branch, and it is only
                // logged.
                Log.v("yjq", "doSelectCity: "+response);
        }else if(action != 1){//获取切换城市的服务器数据
            // Parsing errors are caught and printed, and the cache stays as it was.
            try {
                JSONObject j = new JSONObject(response);
                if (j.getInt("errCode") == 0) {
                    String plain = AES.decode(j.getString("data"));
                    Log.v(TAG, plain);
                    JSONArray al = new JSONArray(plain);
                    Gson g = new Gson();
                    // The old cache is cleared only when the new list has at least one city. An
                    // empty reply keeps the cities that were cached before.
                    if (al.length() > 0) {
                        if (cities.size() > 0)
                            cities.clear();

                        for (int i = 0; i < al.length(); i++) {
                            // Each array element is turned back into a JSON string and mapped to a
                            // CityBean with Gson, in server order. The writeToPreference methods
                            // rely on that order for their indexes.
                            CityBean  cityBean = g.fromJson(al.get(i).toString(), CityBean.class);
                            cities.add(cityBean);
                        }
                    }
                }else {
                    // A non-zero errCode shows the server's errMsg to the user as a short toast,
                    // and the cache is left unchanged.
                    Toast.makeText(mContext,j.getString("errMsg"),Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void failed(String response, int action) {
        // Failures are only logged for every action. Nothing is retried, and no caller is told.
        Log.v(TAG, response);
    }

}
