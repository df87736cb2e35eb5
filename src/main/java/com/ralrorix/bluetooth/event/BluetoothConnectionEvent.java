/*
 * Carries a Bluetooth device with an event type saying whether its connection was made, lost or
 * failed.
 */
package com.ralrorix.bluetooth.event;

import android.bluetooth.BluetoothDevice;

public class BluetoothConnectionEvent {

  public enum EventType {
    CONNECTED,
    LOST,
    FAILED
  }

  public BluetoothDevice device;

  public EventType type;

  public BluetoothConnectionEvent(BluetoothDevice device, EventType type) {
    this.device = device;
    this.type = type;
  }
}
