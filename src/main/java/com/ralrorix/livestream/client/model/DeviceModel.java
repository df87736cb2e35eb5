/*
 * Persists one Bluetooth device as JSON under a single preferences key and reads it back through
 * Gson. saveDevice writes only the address, and getBluetoothDevice rebuilds a BluetoothDevice from
 * it. isConnected reports whether that record parses to a non-null object. All three methods are
 * static and share the preferences that BaseModel opens.
 */
package com.ralrorix.livestream.client.model;

import android.bluetooth.BluetoothDevice;

import com.google.gson.Gson;

public class DeviceModel extends BaseModel {
    /**
     * Built at class load, so BaseModel's constructor has set mPrefs before any static method here
     * runs.
     */
    private  static final DeviceModel deviceModel=new DeviceModel();

    /**
     * True only when the key exists and its JSON parses to a non-null device. It checks the stored
     * record, not a live link.
     */
    public static boolean isConnected(){
        boolean result = false;
        if(deviceModel != null && mPrefs.contains("com.yun.key.BlueToothDevice")){
            String json = mPrefs.getString("com.yun.key.BlueToothDevice", null);
            Gson gson=new Gson();
            BluetoothDevice device = gson.fromJson(json, BluetoothDevice.class);
            if(device != null)
                result = true;
        }
        return result;
    }

    public static void saveDevice(BluetoothDevice device){
        Gson gson=new Gson();
        // The address alone, as the field getBluetoothDevice reads back: newer platforms' device
        // also holds an AttributionSource, which Gson cannot write
        String s = gson.toJson(java.util.Collections.singletonMap("mAddress", device.getAddress()));
        mPrefs.edit()
                .putString("com.yun.key.BlueToothDevice", s)
                .apply();
    }

    /**
     * Returns null when nothing has been saved, for example after UserModel.logout clears the
     * shared file.
     */
    public static BluetoothDevice getBluetoothDevice(){
        BluetoothDevice result = null;
        Gson gson=new Gson();
        String json = mPrefs.getString("com.yun.key.BlueToothDevice", null);
        if(json != null){
            result = gson.fromJson(json, BluetoothDevice.class);
        }
        return result;
    }

}
