/*
 * Lets the user pick a place, either nearby or by name, and hands its title back to the caller. A
 * Baidu LocationClient fix supplies latitude, longitude and city on the UI thread, and that fix
 * triggers a nearby-place query. Typing in the search box instead sends a keyword suggestion query
 * for that city. Both requests go through HttpProxy with this activity as the callback, and
 * success() tells them apart by action code: 1 for nearby places and 2 for suggestions. Two
 * ListViews share one spot, and showMapOrSearch() decides which one is visible. Tapping a row, or
 * the radio button, finishes with RESULT_OK and a "location" extra.
 */
package com.miletra.citybaobase.location;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.misarix.zaozhuang.R;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.location.adapter.AroundPoiAdapter;
import com.miletra.citybaobase.location.adapter.SearchPoiAdapter;
import com.miletra.citybaobase.location.bean.LocationsListBean;
import com.miletra.citybaobase.location.bean.SearchPoiListBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：地点搜索
 */

public class BLSlocationActivity extends BaseActivity implements NetWorkInterface, View.OnClickListener {
    /**
     * Created in getLocation(), which findView() calls; onDestroy() stops it, so it must be set by
     * then.
     */
    private LocationClient locationClient;
    private Context mContext;
    /**
     * Request code sent with requestPermissions() and matched again in
     * onRequestPermissionsResult(); results with any other code are ignored there.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    private String permissionInfo;
    private final String TAG = getClass().getCanonicalName();
    @BindView(R.id.etMLCityPoi)
    EditText mSearchPoi;    //搜索poi
    @BindView(R.id.radiobutton)
    RadioButton mRadioButton;
    @BindView(R.id.lvMLCityPoi)
    ListView mAroundPoiListView;
    private ArrayList<LocationsListBean> mLocationList = new ArrayList<>();//poi列表
    private ArrayList<SearchPoiListBean> mSearchPoiList = new ArrayList<>();//poi搜索列表
    @BindView(R.id.lvPoiList)
    ListView lvSearchPoi;
    private AroundPoiAdapter mAadapter;
    private SearchPoiAdapter mSearchPoiAdapter;
    /**
     * Passed to showMapOrSearch(), where any value other than SHOW_SEARCH_RESULT takes this
     * nearby-list branch.
     */
    public final static int SHOW_AROUND = 0;//周边地点
    private final static int SHOW_SEARCH_RESULT = 1;//搜索结果
    @BindView(com.yongchun.library.R.id.title)
    TextView mTittle;
    @BindView(R.id.back_btn)
    ImageButton mBack;

    /**
     * Set from each location fix and read by getPlaceData(); both stay 0.0 until the first fix
     * arrives.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * City name from the latest fix, sent as the region of a keyword search.
     */
    private String mCity;
    /**
     * Sent as page_index in the nearby query; nothing here changes it from 1, so only the first
     * page of up to 20 places is fetched.
     */
    private int mPage = 1;//查询周边地点的分页功能

    /**
     * Last non-blank search text, kept untrimmed, which is URL-encoded into the suggestion query.
     */
    private String mWantPlace;//搜索地点名称

    @Override
    protected void findView() {

        setContentView(R.layout.location_layout);

        mContext = this;

        ButterKnife.bind(this);

        // Each fix from here on calls getPlaceData(), and its reply fills the nearby list.
        getLocation();

        getPersimmions();

        // The dialog is hidden in success() and failed().
        showProgressDialog();

    }

    @TargetApi(Build.VERSION_CODES.M)
    private void getPersimmions() {
        // Runtime permissions exist from API 23; below that nothing is requested here.
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            // addPermission() returns true without touching the list when the permission is held
            // or a rationale is due, so only permissions that are missing and need no rationale
            // join the batch.
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
                permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
            }

            // Skips the system dialog when nothing was added to the list.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }

    /**
     * 用户是否允许改权限，没允许就添加进list
     */
    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            // A permission that needs a rationale is left out of the batch and reported as true,
            // the same as a granted one.
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return true;
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftinput(Context mContext) {
        // Hides the keyboard that belongs to the search box, found through that box's window
        // token.
        InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im.isActive()) {
            im.hideSoftInputFromWindow(mSearchPoi.getWindowToken(), 0);
        }
    }

    /**
     * 获取经纬度
     */
    private void getLocation() {
        locationClient = new LocationClient(getApplicationContext());
        //设置定位条件
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //高精度定位模式
        option.setCoorType("gcj02"); //设置返回值的坐标类型。
        // Address details are requested so that getCity() can supply the region for the keyword
        // search.
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
        //注册位置监听器
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(final BDLocation bdLocation) {
                // Work is posted to the UI thread because it shows a Toast and starts a request
                // whose reply updates views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bdLocation != null) {
                            Log.v(TAG, "location.getCity()=" + bdLocation.getLatitude() + "\n code " + bdLocation.getLongitude());
                            mLatitude = bdLocation.getLatitude();
                            mLongitude = bdLocation.getLongitude();
                            mCity = bdLocation.getCity();
                            // Every fix, not only the first, sends a new nearby query; the replies
                            // are appended to mLocationList.
                            getPlaceData();
                        } else {
                            Toast.makeText(BLSlocationActivity.this, "获取定位失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onConnectHotSpotMessage(String s, int i) {

            }
        });
        // Starts delivering fixes to the listener above; they stop only in onDestroy().
        locationClient.start();
    }

    @Override
    protected void onDestroy() {
        // 离开页面时停止定位，不再回调已关闭的页面
        locationClient.stop();
        super.onDestroy();
    }

    @Override
    protected void setDate() {
        mTittle.setText("所在位置");
        // The adapter holds mLocationList itself, so later success() calls only add to that list
        // and notify.
        mAadapter = new AroundPoiAdapter(this, mLocationList);
        mAroundPoiListView.setAdapter(mAadapter);
        // The nearby list is shown first; the search list appears only once keyword results
        // arrive.
        mAroundPoiListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void control() {
        mBack.setOnClickListener(this);
        //搜索框变化
        mSearchPoi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty: it clears the results and returns to the
                // nearby list. Any other edit sends a new request, so typing "abc" sends three.
                if (s.toString().trim().length() > 0) {
                    // The untrimmed text is stored, so leading or trailing spaces reach the query.
                    mWantPlace = s.toString();
                    getPoiByPoiSearch();//通过地点搜索地点
                } else {
                    if (mSearchPoiList != null) {
                        mSearchPoiList.clear();
                    }
                    showMapOrSearch(SHOW_AROUND);
                    hideSoftinput(mContext);
                }
            }
        });


        lvSearchPoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position indexes mSearchPoiList, the same list the search adapter shows, so
                // the row and the bean match.
                data.putExtra("location", mSearchPoiList.get(position).getTitle());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        mAroundPoiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("location", mLocationList.get(position).getTitle());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Any change of the checked state, not only checking, finishes with an empty string as the
        // location.
        mRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Intent data = new Intent();
                data.putExtra("location", "");
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void success(String response, int action) {


        hideProgressDialog();
        // Action 1 is the nearby query sent by getPlaceData().
        if (action == 1) {//周边poi列表
            Logger.json(response);
            try {
                JSONObject poi = new JSONObject(response);
                String status = poi.getString("status");
                // A "310" status only shows a toast; the nearby list is left as it was.
                if (status.equals("310")) {
                    Toast.makeText(this, "抱歉,定位失败,请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    String result = poi.getString("result");
                    JSONObject poi2 = new JSONObject(result);
                    String poi_list = poi2.getString("pois");
                    // The count is read and dropped; a reply without poi_count throws
                    // JSONException, which skips the whole list.
                    poi2.getString("poi_count");
                    JSONArray jarry = new JSONArray(poi_list);
                    Gson gson = new Gson();
                    for (int i = 0; i < jarry.length(); i++) {
                        LocationsListBean bean = gson.fromJson(jarry.get(i).toString(), LocationsListBean.class);
                        Logger.v(bean.getTitle());
                        Logger.v(bean.getAddress());
                        Logger.v(jarry.length() + "");
                        // Appends without clearing, so the nearby list grows with every reply.
                        mLocationList.add(bean);
                    }
                    mAadapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                // Malformed JSON is only logged; the list keeps whatever was added before the
                // error.
                e.printStackTrace();
            }
        } else if (action == 2) {//搜索poi列表
            // Action 2 is the keyword search sent by getPoiByPoiSearch().
            Logger.json(response);
            try {
                JSONObject poi = new JSONObject(response);
                String data = poi.getString("data");
                // An empty array is detected by its text "[]", so the previous results stay on
                // screen beside the toast.
                if (data.equals("[]")) {
                    Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
                } else {
                    // Cleared before filling so that results from the previous keyword don't mix
                    // in.
                    mSearchPoiList.clear();
                    JSONArray jarry = new JSONArray(data);
                    Gson gson = new Gson();
                    for (int i = 0; i < jarry.length(); i++) {
                        SearchPoiListBean bean = gson.fromJson(jarry.get(i).toString(), SearchPoiListBean.class);
                        Log.v(TAG, "=======" + bean.getTitle());
                        Log.v(TAG, "地址=====" + bean.getAddress());
                        Log.v(TAG, "热点数量=====" + jarry.length());
                        mSearchPoiList.add(bean);
                    }
                    updateCityPoiListAdapter();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void failed(String response, int action) {

        // Any failed request, nearby or search, ends with the same toast and no retry.
        hideProgressDialog();
        Toast.makeText(this, "网络不稳定,请稍后再试", Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取周边地点
     */
    private void getPlaceData() {
        // A new HttpProxy is made for each request; the reply returns to success() or failed()
        // with action 1.
        HttpProxy mHttpProxy = new HttpProxy();
        // Uses the coordinates of the last fix and asks for places within a 500 m radius, 20 per
        // page.
        mHttpProxy.makeGet(this, "http://apis.map.qq.com/ws/geocoder/v1/?location=" + mLatitude + "," + mLongitude +
                "&key=YOUR_TENCENT_MAP_KEY&get_poi=1&poi_options=radius=500;page_size=20;page_index=" + mPage, 1);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener.
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }


    /**
     * 更新城市热点搜索列表
     */
    private void updateCityPoiListAdapter() {
        // The adapter is made on the first results and bound to mSearchPoiList itself; later
        // results only refresh it.
        if (mSearchPoiAdapter == null) {
            mSearchPoiAdapter = new SearchPoiAdapter(mContext, mSearchPoiList);
            lvSearchPoi.setAdapter(mSearchPoiAdapter);
        } else {
            mSearchPoiAdapter.notifyDataSetChanged();
        }
        // Any results, even after a JSON error partway through, switch the screen to the search
        // list.
        showMapOrSearch(SHOW_SEARCH_RESULT);
    }

    /**
     * 切换显示搜索结果列表和周边地点列表
     */
    private void showMapOrSearch(int status) {
        // Any status other than SHOW_SEARCH_RESULT shows the nearby list and empties the search
        // results.
        if (status == SHOW_SEARCH_RESULT) {
            lvSearchPoi.setVisibility(View.VISIBLE);
            mAroundPoiListView.setVisibility(View.GONE);
        } else {
            lvSearchPoi.setVisibility(View.GONE);
            mAroundPoiListView.setVisibility(View.VISIBLE);
            if (mSearchPoiList != null) {
                mSearchPoiList.clear();
            }
        }
    }

    /**
     * 通过关键词搜索位置
     */
    public void getPoiByPoiSearch() {
        HttpProxy mHttpProxy = new HttpProxy();
        // Region is the city from the latest location; before one arrives, mCity is still null.
        // The keyword goes in URL-encoded, so "&", "#" or "+" in it stay part of it.
        try {
            mHttpProxy.makeGet(this, "http://apis.map.qq.com/ws/place/v1/suggestion/?region=" + mCity +
                    "&keyword=" + URLEncoder.encode(mWantPlace, "UTF-8") + "&key=YOUR_TENCENT_MAP_KEY", 2);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run; if it
            // did, no request would be sent.
            e.printStackTrace();
        }
    }

    //权限请求
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides; the screen stays either way.
        if (requestCode == SDK_PERMISSION_REQUEST) {
            // An empty grantResults, as from a cancelled request, takes the denied branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, "权限已打开", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "权限被拒绝,需要到'设置->应用权限->'打开，否则你将无法使用该功能", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
