/*
 * Relays location fixes and provider state from the platform LocationManager to one
 * GPSLocationListener at a time. The shared instance owns a single platform listener,
 * mLocationListener, which is registered for GPS and network updates and forwards each callback
 * only while a caller's listener is set. start replaces any earlier caller by stopping first, and
 * stop both unregisters and clears the listener. GPS provider changes are translated into
 * GPSProviderStatus values, while network provider changes reach the caller only through
 * UpdateStatus.
 */
package com.miletra.citybaobase.location.gpslocation;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * GPS 定位管理：用系统 LocationManager 请求 GPS 和网络定位的更新，转给调用方的 GPSLocationListener。
 * One instance per process (getInstances); it keeps the application context, not the Activity.
 * start() asks every enabled provider of the two for updates on the main looper; stop() removes them.
 */
public class GPSLocationManager {
    private static final String TAG = "GPSLocationManager";
    private static final long MIN_TIME = 1000;//两次定位的最小间隔，毫秒
    private static final float MIN_DISTANCE = 0;//两次定位的最小距离，米
    /**
     * Created lazily; getInstances is synchronized, so two threads cannot each create an instance.
     */
    private static GPSLocationManager gpsLocationManager;
    private LocationManager locationManager;
    private GPSLocationListener mGPSLocationListener;

    private GPSLocationManager(Activity activity) {
        // Only the application context's service is kept, so the static instance does not hold on
        // to the first Activity.
        locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The activity argument is used only on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static synchronized GPSLocationManager getInstances(Activity activity) {
        if (gpsLocationManager == null) {
            gpsLocationManager = new GPSLocationManager(activity);
        }
        return gpsLocationManager;
    }

    /**
     * 开始定位
     */
    public void start(GPSLocationListener listener) {
        // Stopping first removes any earlier registration of mLocationListener, so a second start
        // does not add duplicate updates and the previous caller stops receiving fixes.
        stop();
        mGPSLocationListener = listener;
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // GPS 关闭时先告诉调用方
        listener.UpdateGPSProviderStatus(gpsEnabled ? GPSProviderStatus.GPS_ENABLED : GPSProviderStatus.GPS_DISABLED);
        // requestLocationUpdates throws SecurityException without the location permission. The
        // exception is only logged, so the caller gets no error callback beyond the GPS status
        // already sent.
        try {
            // When GPS is off, only the network provider is requested. If both providers are off,
            // no updates arrive, and the caller has already been told GPS_DISABLED.
            if (gpsEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE,
                        mLocationListener, Looper.getMainLooper());
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE,
                        mLocationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // 没有定位权限
            Log.v(TAG, "no location permission: " + e.getMessage());
        }
    }

    /**
     * 停止定位
     */
    public void stop() {
        // This also runs from start, before anything may have been registered.
        locationManager.removeUpdates(mLocationListener);
        // Clearing the listener turns any callback that still arrives into a no-op, because every
        // callback checks for null.
        mGPSLocationListener = null;
    }

    /**
     * Built once per instance and reused for every registration, so that removeUpdates in stop
     * matches the same object.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mGPSLocationListener != null) {
                mGPSLocationListener.UpdateLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (mGPSLocationListener == null) {
                return;
            }
            mGPSLocationListener.UpdateStatus(provider, status, extras);
            // For example, a GPS status of AVAILABLE reaches the caller twice: raw through
            // UpdateStatus and as GPS_AVAILABLE. Other status codes, and any status from the
            // network provider, reach the caller only raw.
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                switch (status) {
                    case LocationProvider.AVAILABLE:
                        mGPSLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_AVAILABLE);
                        break;
                    case LocationProvider.OUT_OF_SERVICE:
                        mGPSLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_OUT_OF_SERVICE);
                        break;
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        mGPSLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_TEMPORARILY_UNAVAILABLE);
                        break;
                }
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Enabling or disabling the network provider is not reported to the caller.
            if (mGPSLocationListener != null && LocationManager.GPS_PROVIDER.equals(provider)) {
                mGPSLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_ENABLED);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (mGPSLocationListener != null && LocationManager.GPS_PROVIDER.equals(provider)) {
                mGPSLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_DISABLED);
            }
        }
    };
}
