// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), which is not
// served. Only the setters and the mode the app uses.
package com.baidu.location;

/**
 * 定位参数。LocationClient reads them when it reports.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode mLocationMode = LocationMode.Hight_Accuracy;
    String mCoorType = "gcj02";
    boolean mIsNeedAddress;
    boolean mNeedDeviceDirect;

    public void setLocationMode(LocationMode mode) {
        mLocationMode = mode;
    }

    /**
     * 坐标类型 ("gcj02", "bd09ll" …). The configured position is taken to be in this type already.
     */
    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        mNeedDeviceDirect = needDeviceDirect;
    }
}
