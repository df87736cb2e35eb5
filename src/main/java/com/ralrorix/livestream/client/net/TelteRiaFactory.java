/*
 * Builds a Telteria client for a per-device node path. A missing leading slash is added, and a
 * null deviceId falls back to the default Bluetooth adapter's address. For example,
 * getTelteRia("status", "d1") targets URL + "device/d1/status".
 */
package com.ralrorix.livestream.client.net;

import android.bluetooth.BluetoothAdapter;

import com.telteria.client.Telteria;

public class TelteRiaFactory {
    public static final String URL = "https://YOUR_APP_ID.wilddogio.com/";
    public static Telteria getTelteRia(String nodeUrl,String deviceId) {
        if(nodeUrl.charAt(0) != '/') {
            nodeUrl = "/" + nodeUrl;
        }
        if(deviceId == null){
            deviceId = BluetoothAdapter.getDefaultAdapter().getAddress();
        }
        String url = URL+"device/"+deviceId+nodeUrl;
        return new Telteria(url);
    }
}
