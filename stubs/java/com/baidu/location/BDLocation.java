// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which is not served.
// Only the getters the app calls; LocationClient fills it in.
package com.baidu.location;

/**
 * 一次定位结果：经纬度、城市和定位类型。
 */
public class BDLocation {

    private final double mLatitude;
    private final double mLongitude;
    private final String mCity;
    private final int mLocType;

    BDLocation(double latitude, double longitude, String city, int locType) {
        mLatitude = latitude;
        mLongitude = longitude;
        mCity = city;
        mLocType = locType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Null unless the option asked for the address (setIsNeedAddress(true)).
     */
    public String getCity() {
        return mCity;
    }

    public int getLocType() {
        return mLocType;
    }
}
