/*
 * Groups the mobile, wired and Wi-Fi link states with phone signal strength and a speed string
 * into the netStatus value of BoxStatus. toString nests each link object's own toString output.
 */
package com.ralrorix.model;

public class NetStatus {
    public MobileNetStatus mobileNetStatus;
    public EthernetNetStatus ethernetNetStatus;
    public WifiNetStatus wifiNetStatus;
    public int phoneSignal;
    public String netSpeed;

    /**
     * Parameters run mobile, Wi-Fi, Ethernet, which differs from the field order. Because the
     * three types differ, passing them in the wrong order fails to compile rather than silently
     * swapping values.
     */
    public NetStatus(MobileNetStatus mobileNetStatus, WifiNetStatus wifiNetStatus, EthernetNetStatus ethernetNetStatus, int phoneSignal, String netSpeed) {
        this.mobileNetStatus = mobileNetStatus;
        this.ethernetNetStatus = ethernetNetStatus;
        this.wifiNetStatus = wifiNetStatus;
        this.phoneSignal = phoneSignal;
        this.netSpeed = netSpeed;
    }

    @Override
    public String toString() {
        return "NetStatus{" +
                "mobileNetStatus=" + mobileNetStatus +
                ", ethernetNetStatus=" + ethernetNetStatus +
                ", wifiNetStatus=" + wifiNetStatus +
                ", phoneSignal='" + phoneSignal + '\'' +
                ", netSpeed='" + netSpeed + '\'' +
                '}';
    }
}
