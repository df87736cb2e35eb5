/*
 * Request with no payload that asks for the list of Wi-Fi networks under the "wifiList" cmd name;
 * newRequest just calls the constructor.
 */
package com.ralrorix.livestream.command.request.wifi;

import com.ralrorix.livestream.command.request.CommandRequest;

public class WifiListCommandRequest extends CommandRequest {

    public static final String CMD = "wifiList";

    public static WifiListCommandRequest newRequest() {

        return new WifiListCommandRequest();
    }

    public WifiListCommandRequest() {
        super(CMD);
    }
}
