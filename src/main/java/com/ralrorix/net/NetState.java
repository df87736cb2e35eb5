/*
 * Holds integer constants for the WiFi, 4G and ADSL connection types.
 */
package com.ralrorix.net;

public class NetState {
    public class NetType {
        public static final int TYPE_WIFI = 1;
        public static final int TYPE_4G = 2;
        public static final int TYPE_ADSL = 3;
    }
}
