/*
 * Carries the BluetoothDevice that has just connected, held as a plain event object with one
 * public field.
 */
package com.ralrorix.livestream.client.event;

import android.bluetooth.BluetoothDevice;

public class BTConnectionConnectedEvent {
    public BluetoothDevice device;

    public BTConnectionConnectedEvent(BluetoothDevice mDevice) {
        device = mDevice;
    }
}
