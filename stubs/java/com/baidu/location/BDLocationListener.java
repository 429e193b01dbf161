// Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location), which is not
// served. Only the callbacks the app overrides.
package com.baidu.location;

/**
 * 定位结果回调。LocationClient delivers on the main looper.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
