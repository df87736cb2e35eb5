/*
 * Request that carries a WifiData under the "connectWifi" cmd name. Gson also serializes private
 * fields, so data appears in the JSON even though only a getter exposes it.
 */
package com.ralrorix.livestream.command.request.wifi;

import com.ralrorix.livestream.command.request.CommandRequest;
import com.ralrorix.wifi.WifiData;

public class ConnectWifiCommandRequest extends CommandRequest {
    public static final String CMD = "connectWifi";

    private WifiData data;

    public ConnectWifiCommandRequest(WifiData wifiData) {
        super(CMD, null);

        data = wifiData;
    }

    public WifiData getWifiData() {

        return data;
    }
}
