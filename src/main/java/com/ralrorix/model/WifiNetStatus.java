/*
 * Holds the Wi-Fi connection state and network name, and can be passed between Android components
 * as a Parcelable. writeToParcel and the parcel constructor must handle the fields in the same
 * order: the flag first, then SSID.
 */
package com.ralrorix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiNetStatus implements Parcelable {
    public boolean isConnected;
    public String SSID;

    public WifiNetStatus(boolean isConnected, String SSID) {
        this.isConnected = isConnected;
        this.SSID = SSID;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel has no boolean writer used here, so the flag is written as one byte: 1 for true,
        // 0 for false.
        dest.writeByte(this.isConnected ? (byte) 1 : (byte) 0);
        dest.writeString(this.SSID);
    }

    protected WifiNetStatus(Parcel in) {
        // Any nonzero byte reads back as true, which matches the 1 written for a connected state.
        this.isConnected = in.readByte() != 0;
        this.SSID = in.readString();
    }

    public static final Parcelable.Creator<WifiNetStatus> CREATOR = new Parcelable.Creator<WifiNetStatus>() {
        @Override
        public WifiNetStatus createFromParcel(Parcel source) {
            return new WifiNetStatus(source);
        }

        @Override
        public WifiNetStatus[] newArray(int size) {
            return new WifiNetStatus[size];
        }
    };
}
