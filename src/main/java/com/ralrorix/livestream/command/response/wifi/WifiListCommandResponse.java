/*
 * Answers wifiList with the current network and the other networks found. The constructor drops
 * the current network from the list by SSID. getCurrentWifi hides a current entry that holds only
 * placeholder values. Gson reads the private fields directly, so the JSON contains the stored
 * currentWifi without the getter's filtering.
 */
package com.ralrorix.livestream.command.response.wifi;

import com.ralrorix.livestream.command.response.CommandResponse;
import com.ralrorix.wifi.WifiData;

import java.util.ArrayList;

public class WifiListCommandResponse extends CommandResponse {
    public static final String SSID_NULL = "0x";
    public static final String SSID_UNKNOWN = "<unknown ssid>";
    public static final String MAC_NULL = "00:00:00:00:00:00";
    private ArrayList<WifiData>  wifiList;
    private WifiData currentWifi;
    public WifiListCommandResponse(WifiData currentWifi,ArrayList<WifiData> wifiList,long reqId) {
        super("wifiList",reqId, 0, null);

        // If there is no current network, or its SSID is null, every entry is kept. Otherwise each
        // entry with the same SSID is removed; for example, current "A" with list [A, B, A] gives
        // [B]. A null wifiList throws NullPointerException in the loop.
        ArrayList<WifiData> arrayList = new ArrayList<>();
        for (WifiData w: wifiList){
            if (currentWifi == null || currentWifi.ssid == null || (!currentWifi.ssid.equals(w.ssid))){
                arrayList.add(w);
            }
        }

        this.wifiList = arrayList;
        this.currentWifi = currentWifi;
    }

    public ArrayList<WifiData> getWifiList() {
        return wifiList;
    }

    public WifiData getCurrentWifi() {
        // Reports no network when the entry has MAC_NULL together with SSID_NULL, or when its SSID
        // is SSID_UNKNOWN.
        if (currentWifi != null && ((MAC_NULL.equals(currentWifi.mac) && SSID_NULL.equals(currentWifi.ssid)) || SSID_UNKNOWN.equals(currentWifi.ssid))){
            return null;
        }
        return currentWifi;
    }

    public static CommandResponse error( long reqId, String message){
        return CommandResponse.error("wifiList", reqId,message);
    }
    /**
     * Replaces the list without the SSID filtering that the constructor applies.
     */
    public void setWifiList(ArrayList<WifiData> wifiList) {
        this.wifiList = wifiList;
    }
}
