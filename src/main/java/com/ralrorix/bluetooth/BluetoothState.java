/*
 * Constants shared by the package: the STATE_ codes kept in BluetoothServer.mState and sent as
 * arg1 of MESSAGE_STATE_CHANGE, the what codes of Handler messages, key names for device data, and
 * the handshake strings exchanged over the framed link.
 */
package com.ralrorix.bluetooth;

import java.util.UUID;

/**
 * 可与Bluetooth模块关联的静态常量
 *
 */

public class BluetoothState {
	public static final UUID SERVICE_ALL     = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTER_FOR_HANDSHAKE = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
	public static final UUID DESCRIPTOR_FOR_HANDSHAKE = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTER_FOR_STREAM_STATUS = UUID.fromString("c251bf28-4d88-11e6-beb8-9e71128cae77");
	public static final UUID CHARACTER_FOR_DEVICE_STATUS = UUID.fromString("c251c040-4d88-11e6-beb8-9e71128cae77");
	public static final UUID CHARACTER_FOR_REQUEST_CMD = UUID.fromString("a7081dec-4d89-11e6-beb8-9e71128cae77");

	public static final UUID CHARACTER_FOR_RESPONSE_CMD = UUID.fromString("a7081ef0-4d89-11e6-beb8-9e71128cae77");

	// Bluetooth state
	public static final int STATE_NULL		 = -1;	// no state
	/**
	 * Also ends the AcceptThread loop.
	 */
	public static final int STATE_NONE       = 0;	// we're doing nothing
	public static final int STATE_LISTEN     = 1;   // now listening for incoming connections
	public static final int STATE_CONNECTING = 2;   // now initiating an outgoing connection
	public static final int STATE_CONNECTED  = 3;   // now connected to a remote device
	public static final int STATE_LOST       = 4;   // connection lost to a remote device
	public static final int STATE_HANDSHAKING= 5;	// now handshaking with a remote device

	// Message types sent from the BluetoothServer Handler
	public static final int MESSAGE_STATE_CHANGE   = 1;
	/**
	 * arg1 is the length, obj is the message bytes without the terminator.
	 */
	public static final int MESSAGE_READ           = 2;
	/**
	 * obj is the buffer as passed to write(), without the terminator.
	 */
	public static final int MESSAGE_WRITE          = 3;
	public static final int MESSAGE_DEVICE_CONNECTED = 4;
	public static final int MESSAGE_CONNECTED      = 5;
	public static final int MESSAGE_CONNECTION_LOST= 6;
	public static final int MESSAGE_TOAST          = 8;

	public static final String BOX_NAME = "云犀BOX";

	// Key names for device data
	public static final String DEVICE_NAME    = "device_name";
	public static final String DEVICE_ADDRESS = "device_address";

	/**
	 * Must be the first message and must arrive within 500 ms of the connection.
	 */
	public static final String HANDSHAKE = "HANDSHAKE";
	public static final String HANDSHAKE_RESP = "HANDSHAKE_RESP";

	/**
	 * Sent to a phone that connects while another is handshaked, just before its socket closes.
	 */
	public static final String HANDSHAKE_FAILED_CONNECTED = "HANDSHAKE_FAILED_CONNECTED";
}
