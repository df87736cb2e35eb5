/*
 * Carries the BluetoothDevice whose connection was lost, held as a plain event object with one
 * public field.
 */
package com.ralrorix.livestream.client.event;

import android.bluetooth.BluetoothDevice;

public class BTConnectionLostEvent {
    public BluetoothDevice device;

    public BTConnectionLostEvent(BluetoothDevice mDevice) {
        device = mDevice;
    }
}
