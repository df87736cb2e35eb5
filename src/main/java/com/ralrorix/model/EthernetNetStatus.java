/*
 * Records only whether the wired Ethernet link is connected.
 */
package com.ralrorix.model;

public class EthernetNetStatus {
    public boolean isConnected;

    public EthernetNetStatus(boolean connected) {
        isConnected = connected;
    }
}
