// Stand-in for the Baidu location SDK's BDLocationListener: the callback a LocationClient hands
// each fix to. onConnectHotSpotMessage (Wi-Fi hotspot news) is never sent by the stand-in.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    default void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
    }
}
