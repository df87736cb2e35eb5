/*
 * Holds one lazily created shared instance with Wi-Fi related fields; getInstance builds it on the
 * first call and returns that same object on every later call.
 */
package com.ralrorix.livestream.client.common;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class ActivityManager {
    private static final String TAG = ActivityManager.class.getSimpleName();
    private static ActivityManager wifiAdmin = null;
    private WifiManager mWifiManager;
    private List<ScanResult> mWifiList;
    private List<WifiConfiguration> mWifiConfiguration;
    WifiManager.WifiLock mWifiLock;
    public WifiInfo mWifiInfo;
    Context mContext;

    public static ActivityManager getInstance() {
        if (wifiAdmin == null) {
            wifiAdmin = new ActivityManager();
        }
        return wifiAdmin;
    }
    /**
     * Protected, so code outside this package and its subclasses can reach the instance only
     * through getInstance.
     */
    protected ActivityManager() {

    }
}
