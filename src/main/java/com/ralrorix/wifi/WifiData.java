/*
 * Holds the details of one WiFi network as public string fields, derives a security level from its
 * capabilities text, and can be passed between Android components as a Parcelable.
 */
package com.ralrorix.wifi;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiData extends BaseData implements Parcelable {
    public String ssid;
    public String passwd;
    public String mac;
    public String capabilities;
    public String level;
    public String bssid;

    public WifiData(String ssid) {
        this.ssid = ssid;
    }

    public static int WPA2 = 4;
    public static int WPA = 3;
    public static int WEP = 1;
    public static int OPEN = 0;
    public int getSecurityByCapabilities() {
        // WPA2 is tested before WPA because any WPA2 string also contains WPA. For example
        // "[WPA2-PSK-CCMP]" gives 4, "[WPA-PSK-TKIP]" gives 3, "[WEP]" gives 1, and null or
        // unmatched text gives 0.
        return (capabilities == null ) ? OPEN  :
                (capabilities.contains("WPA2")
                        ? WPA2
                        : capabilities.contains("WPA")
                        ? WPA
                        : capabilities.contains("WEP")
                        ? WEP
                        // all other cases are treated as open
                        : OPEN);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor below reads back in the
        // same order; adding or reordering a field means changing both.
        dest.writeString(this.ssid);
        dest.writeString(this.passwd);
        dest.writeString(this.mac);
        dest.writeString(this.capabilities);
        dest.writeString(this.level);
        dest.writeString(this.bssid);
    }

    protected WifiData(Parcel in) {
        this.ssid = in.readString();
        this.passwd = in.readString();
        this.mac = in.readString();
        this.capabilities = in.readString();
        this.level = in.readString();
        this.bssid = in.readString();
    }

    public static final Creator<WifiData> CREATOR = new Creator<WifiData>() {
        public WifiData createFromParcel(Parcel source) {
            return new WifiData(source);
        }

        public WifiData[] newArray(int size) {
            return new WifiData[size];
        }
    };
}
