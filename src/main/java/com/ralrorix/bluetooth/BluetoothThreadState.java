/*
 * Handshake stage of one ConnectedThread, held in its threadState field and set only to NONE,
 * WAIT_HANDSHAKE or CONNECTED.
 */
package com.ralrorix.bluetooth;

public class BluetoothThreadState {
	public static final int STATE_NONE = 0;				// Init or connection lost
	public static final int STATE_WAIT_HANDSHAKE = 1;	// Wait handshake message
	public static final int STATE_CONNECTED = 2;		// Handshake done
	public static final int STATE_CLOSED = 3;
}
