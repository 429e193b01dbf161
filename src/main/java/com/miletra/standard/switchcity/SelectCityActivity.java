/*
 * Shows cities three to a row and binds the tapped one to the current user. The list is the one
 * CityDataModel hands out; when it is still empty at start, this screen fetches cities itself and
 * adds them into that same list. The adapter gets only names, and a tapped position is mapped back
 * to its bean through the list, so both must keep one order. After a successful bind, the region
 * goes to CityDataModel, the CommonConstant statics and a refresh flag, and then MainActivity is
 * brought forward.
 */
package com.miletra.standard.switchcity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.google.gson.Gson;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.standard.MainActivity;
import com.miletra.standard.switchcity.adapter.SwitchCityAdapter;
import com.miletra.standard.switchcity.bean.SelectCityBean;
import com.miletra.standard.switchcity.model.CityDataModel;
import com.miletra.standard.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 选择城市(登录、注册后用户还没有城市时打开)：列出 CityDataModel 的城市，
 * 点一个城市后用 sendSelectCity 绑定到用户，成功后保存 regionId 并进入 MainActivity。
 */
public class SelectCityActivity extends BaseActivity implements SwitchCityAdapter.myItemClickListener {
    private TextView mTitle;
    private RecyclerView mCityRV;
    private SwitchCityAdapter mAdapter;
    private SelectCityNet netModel;
    /**
     * 与 CityDataModel 共用的城市列表
     */
    private ArrayList<SelectCityBean> cities;

    @Override
    protected void findView() {
        // findView inflates the layout that setDate and control then read, so the three hooks
        // depend on running in this order.
        setContentView(R.layout.select_city_layout);
        mTitle = (TextView) findViewById(R.id.title);
        mCityRV = (RecyclerView) findViewById(R.id.select_city_list);
    }

    @Override
    protected void setDate() {
        mTitle.setText("选择城市");
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL)
                .build();
        netModel = retrofit.create(SelectCityNet.class);

        mCityRV.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new SwitchCityAdapter(this);
        mAdapter.setOnItemClickListener(this);
        mCityRV.setAdapter(mAdapter);
        // queryCityList adds into this list instead of replacing it, which keeps it the same list
        // CityDataModel holds.
        cities = CityDataModel.getInstance(getApplicationContext()).getCities();
    }

    @Override
    protected void control() {
        if (cities.isEmpty()) {
            // 启动页的城市请求还没回来(或失败了)，这里再取一次
            queryCityList();
        } else {
            showCities();
        }
    }

    /**
     * Names are built in the order of cities, so grid position i is cities index i, and
     * onItemClickListener relies on that; an empty list gives an empty grid.
     */
    private void showCities() {
        ArrayList<String> names = new ArrayList<>();
        for (SelectCityBean bean : cities) {
            names.add(bean.getRegionName());
        }
        mAdapter.setCityDate(names);
    }

    private void queryCityList() {
        // The dialog is closed in onNext and onError; onCompleted does nothing, so a new exit path
        // must close it too.
        showProgressDialog();
        netModel.queryCityList(Config.PKID)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        hideProgressDialog();
                        Toast.makeText(SelectCityActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String s) {
                        hideProgressDialog();
                        try {
                            // A body that is not JSON, or that lacks code or data, is printed and
                            // skipped, and showCities still runs to show whatever the list holds.
                            JSONObject j = new JSONObject(s);
                            // 期间 CityDataModel 自己的请求可能已经填好了列表，不再重复加入
                            if (j.getInt("code") == 1 && cities.isEmpty()) {
                                JSONArray array = j.getJSONArray("data");
                                Gson gson = new Gson();
                                for (int i = 0; i < array.length(); i++) {
                                    // getString returns each element's JSON text, which Gson maps
                                    // onto SelectCityBean by field name.
                                    cities.add(gson.fromJson(array.getString(i), SelectCityBean.class));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showCities();
                    }
                });
    }

    @Override
    public void onItemClickListener(View view, int position) {
        // The tapped position indexes cities directly, so it is only right while the list matches
        // what showCities last gave the adapter.
        final SelectCityBean bean = cities.get(position);
        String param;
        try {
            JSONObject json = new JSONObject();
            // Without a signed-in user, an empty token is sent instead of skipping the request.
            json.put("userToken", UserInfoManager.getUser(this) == null ? "" : UserInfoManager.getUser(this).getUserToken());
            json.put("regionId", bean.getPkid());
            json.put("appId", Config.PKID);
            param = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The dialog is shown only after the parameters are built, so the early return above
        // cannot leave it open.
        showProgressDialog();
        netModel.sendSelectCity(param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        hideProgressDialog();
                        Toast.makeText(SelectCityActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String s) {
                        hideProgressDialog();
                        LogUtils.getLogger().v(s);
                        try {
                            JSONObject j = new JSONObject(s);
                            if (j.getInt("code") == 1) {
                                // 和登录后一样保存用户的城市
                                CityDataModel.getInstance(getApplicationContext()).setRegionIdSP(bean.getPkid());
                                // The in-memory statics make the new city take effect in this
                                // process at once, alongside the stored region id.
                                CommonConstant.NEWSTYPE.REGION_ID = bean.getPkid();
                                CommonConstant.URL.CITY_NAME = bean.getRegionName();
                                // 首页回来时按新城市重新取配置
                                getSharedPreferences("selectCity", MODE_PRIVATE).edit().putBoolean("needRefresh", true).commit();
                                // commit, unlike apply, finishes writing before it returns, so the
                                // flag is stored before MainActivity starts.
                                Intent intent = new Intent(SelectCityActivity.this, MainActivity.class);
                                // CLEAR_TOP finishes any activities above an existing
                                // MainActivity, so the user lands on it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                                // The slide animation is set right after startActivity and finish,
                                // which is when the platform applies it to this transition.
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            } else {
                                // Any code other than 1 shows the server message, or a fixed text
                                // when message is absent, and leaves the user on the grid.
                                Toast.makeText(SelectCityActivity.this, j.optString("message", "选择城市失败"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Closes with the same slide animation as a successful selection.
     */
    public void back(View v) {
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
