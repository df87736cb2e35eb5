/*
 * Carries the mobile connection state, SIM operator and network type, all set by the constructor.
 */
package com.ralrorix.model;

public class MobileNetStatus {
    public boolean isConnected;
    public String simOperator;
    public String netWorkType;

    public MobileNetStatus(boolean isConnected, String simOperator, String netWorkType) {
        this.netWorkType = netWorkType;
        this.simOperator = simOperator;
        this.isConnected = isConnected;
    }
}
