// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which is not served.
// The positioning hardware is a device this machine lacks, so the position comes from settings:
// system properties
//   stub.location.latitude   (default 34.81)
//   stub.location.longitude  (default 117.32)
//   stub.location.city       (default 枣庄市)
// Each start() reports that position once to every registered listener, posted on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位客户端：setLocOption, registerLocationListener, start, stop.
 */
public class LocationClient {

    /** Baidu's code for a network (Wi-Fi / cell) position. */
    private static final int TYPE_NETWORK_LOCATION = 161;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = readLocation();
            // A copy, so a listener may stop or unregister while being called.
            for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        // The context is not needed: the position comes from the settings above.
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option == null ? new LocationClientOption() : option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * 开始定位：one report, posted on the main looper.
     */
    public void start() {
        mStarted = true;
        mMainHandler.removeCallbacks(mReport);
        mMainHandler.post(mReport);
    }

    /**
     * 停止定位：a report not yet delivered is dropped.
     */
    public void stop() {
        mStarted = false;
        mMainHandler.removeCallbacks(mReport);
    }

    private BDLocation readLocation() {
        double latitude = readDouble("stub.location.latitude", 34.81);
        double longitude = readDouble("stub.location.longitude", 117.32);
        // 只有要求地址时才有城市
        String city = mOption.mIsNeedAddress ? System.getProperty("stub.location.city", "枣庄市") : null;
        return new BDLocation(latitude, longitude, city, TYPE_NETWORK_LOCATION);
    }

    private static double readDouble(String key, double def) {
        try {
            return Double.parseDouble(System.getProperty(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
