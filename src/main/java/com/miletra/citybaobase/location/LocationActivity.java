/*
 * Finds the device position by GPS and fetches the places around it. onCreate() asks
 * PermissionHelper for coarse and fine location, gets the shared GPSLocationManager and starts it
 * with a MyListener. A grant reported later starts it again. The first non-null fix stores
 * latitude and longitude, sends one nearby query through HttpProxy and stops tracking. success()
 * turns action-1 replies into LocationsListBean entries in mLocationList, and onDestroy() stops
 * tracking whether or not a fix came.
 */
package com.miletra.citybaobase.location;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.misarix.zaozhuang.R;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.google.gson.Gson;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.location.bean.LocationsListBean;
import com.miletra.citybaobase.location.gpslocation.GPSLocationListener;
import com.miletra.citybaobase.location.gpslocation.GPSLocationManager;
import com.miletra.citybaobase.location.gpslocation.GPSProviderStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置选择
 */

public class LocationActivity extends Activity implements NetWorkInterface, OnPermissionCallback {

    private static final String TAG = "LocationActivity";
    private double mLatitude;
    private double mLongitude;
    private GPSLocationManager gpsLocationManager;
    private boolean HasLocation = true;
    private ArrayList<LocationsListBean> mLocationList = new ArrayList<>();//poi列表
    private PermissionHelper mPermissionHelper;
    /**
     * Both location permissions are asked for together in one request.
     */
    private final static String[] MULTI_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_layout);

        // Shows the id of the thread that runs onCreate().
        Toast.makeText(this, "线程ID：" + Thread.currentThread().getId(), Toast.LENGTH_SHORT).show();

        // Permissions are only requested here. Tracking starts right after in initViews without
        // waiting for the answer; a grant in the dialog starts it again (onPermissionGranted).
        checkPermissions();

        initData();

        initViews();

    }

    private void checkPermissions() {
        // This activity is the OnPermissionCallback that receives the helper's results.
        mPermissionHelper = PermissionHelper.getInstance(this);
        mPermissionHelper.request(MULTI_PERMISSIONS);
    }

    private void initData() {
        gpsLocationManager = GPSLocationManager.getInstances(this);
    }

    private void initViews() {
        // Passes a new MyListener on each call, so a restart after a grant uses a fresh listener.
        gpsLocationManager.start(new MyListener());
    }

    @Override
    protected void onDestroy() {
        // 离开页面时停止定位（定位到之前也是）
        gpsLocationManager.stop();
        super.onDestroy();
    }


    /**
     * 位置监听器
     */
    class MyListener implements GPSLocationListener {

        @Override
        public void UpdateLocation(Location location) {
            // Null fixes are ignored and tracking goes on.
            if (location != null) {
                HasLocation = true;
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
                Log.v(TAG, "mLatitude===" + mLatitude);
                Log.v(TAG, "mLongitude===" + mLongitude);
                if (HasLocation) {
                    getPlaceData();
                }
                // Stopping after the first usable fix keeps it to one query per start; a later
                // start, after a grant, can send another.
                gpsLocationManager.stop();

            }
        }

        @Override
        public void UpdateStatus(String provider, int status, Bundle extras) {
            // Only the "gps" provider gets a toast; status changes from other providers do
            // nothing.
            if ("gps".equals(provider)) {
                Toast.makeText(LocationActivity.this, "定位类型：" + provider, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void UpdateGPSProviderStatus(int gpsStatus) {
            // Status values other than the five below are ignored.
            switch (gpsStatus) {
                case GPSProviderStatus.GPS_ENABLED:
                    Toast.makeText(LocationActivity.this, "GPS开启", Toast.LENGTH_SHORT).show();
                    break;
                case GPSProviderStatus.GPS_DISABLED:
                    Toast.makeText(LocationActivity.this, "GPS关闭", Toast.LENGTH_SHORT).show();
                    break;
                case GPSProviderStatus.GPS_OUT_OF_SERVICE:
                    Toast.makeText(LocationActivity.this, "GPS不可用", Toast.LENGTH_SHORT).show();
                    break;
                case GPSProviderStatus.GPS_TEMPORARILY_UNAVAILABLE:
                    Toast.makeText(LocationActivity.this, "GPS暂时不可用", Toast.LENGTH_SHORT).show();
                    break;
                case GPSProviderStatus.GPS_AVAILABLE:
                    Toast.makeText(LocationActivity.this, "GPS可用", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * 获取周边地点
     */
    private void getPlaceData() {
        HttpProxy mHttpProxy = new HttpProxy();
        // Always the first page: up to 20 places within 500 m of the fix.
        mHttpProxy.makeGet(this, "http://apis.map.qq.com/ws/geocoder/v1/?location=" + mLatitude + "," + mLongitude +
                "&key=YOUR_TENCENT_MAP_KEY&get_poi=1&poi_options=radius=500;page_size=20;page_index=1", 1);
    }

    @Override
    public void success(String response, int action) {
        // Only action 1 is sent from this class, by getPlaceData().
        if (action == 1) {
            Log.v(TAG, "定位数据====" + response);
            try {
                JSONObject object = new JSONObject(response);
                // No status field is checked here; a reply without result throws and is caught
                // below.
                String result = object.getString("result");
                JSONObject poi2 = new JSONObject(result);
                String poi_list = poi2.getString("pois");
                // Read and dropped; a missing poi_count throws before any place is added.
                poi2.getString("poi_count");
                JSONArray jarry = new JSONArray(poi_list);
                Gson gson = new Gson();
                for (int i = 0; i < jarry.length(); i++) {
                    LocationsListBean bean = gson.fromJson(jarry.get(i).toString(), LocationsListBean.class);
                    Log.v(TAG, "=======" + bean.getTitle());
                    Log.v(TAG, "地址=====" + bean.getAddress());
                    Log.v(TAG, "热点数量=====" + jarry.length());
                    // Entries are only appended; nothing here clears the list or hands it to a
                    // view.
                    mLocationList.add(bean);
                }
            } catch (JSONException e) {
                // Only logged; places added before the error stay in the list.
                e.printStackTrace();
            }
        }
    }

    /**
     * Failures are dropped with no message to the user.
     */
    @Override
    public void failed(String response, int action) {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the helper can report the outcome through the
        // OnPermissionCallback methods below.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        // Already granted: called from checkPermissions before initData; initViews starts tracking.
        // Granted in the dialog: tracking began without the permission, so it starts again here.
        if (gpsLocationManager != null) {
            // The null check skips the call that comes before initData() has set the manager.
            initViews();
        }
    }

    /**
     * Nothing is done on denial; tracking started in onCreate() keeps running without the
     * permission.
     */
    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
    }

    /**
     * Nothing to do here, since onCreate() has already started tracking.
     */
    @Override
    public void onNoPermissionNeeded() {
    }
}
