/*
 * Runs one RFCOMM connection at a time to the box on a background ConnectedThread and reports each
 * step to a Handler as MESSAGE_STATE_CHANGE, MESSAGE_CONNECTED, MESSAGE_READ and
 * MESSAGE_CONNECTION_LOST. connect replaces any current thread. The thread calls back into the
 * synchronized handshaking, connected, read and connectionEnded methods, and each one first checks
 * that its caller is still mConnectedThread, so a thread that stop() let go cannot change state or
 * deliver data. State moves NONE, CONNECTING, HANDSHAKING, CONNECTED and back to NONE. The
 * connected device is static, so every client sees the same one.
 */
package com.ralrorix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The phone's side of the box link, the mirror of BluetoothServer: RFCOMM to BOX_UUID, then
 * HANDSHAKE; connected only when HANDSHAKE_RESP comes back. Messages end with 0x0A 0x0D both ways.
 */
public class BluetoothClient {
	private static final String TAG = "BluetoothClient";

	// The device the phone is connected to, shared by every client
	private static volatile BluetoothDevice sConnectedDevice;

	private Handler mHandler;
	private ConnectedThread mConnectedThread;
	/**
	 * Holds one of the BluetoothState STATE_ constants. It is written only through setState, so
	 * every change also reaches the handler.
	 */
	private int mState;
	/**
	 * Set once by destroy and never cleared; from then on sendMessage drops everything.
	 */
	private boolean mDestroyed;

	public BluetoothClient(Context context, Handler handler) {
		mState = BluetoothState.STATE_NONE;
		mHandler = handler;
	}

	private synchronized void setState(int state) {
		mState = state;
		sendMessage(BluetoothState.MESSAGE_STATE_CHANGE, state, null);
	}

	private synchronized void sendMessage(int what, int arg1, Object obj) {
		// A destroyed client reports nothing more
		if (!mDestroyed) {
			mHandler.obtainMessage(what, arg1, -1, obj).sendToTarget();
		}
	}

	/** The handler that gets this client's messages from now on. */
	public synchronized void setHandler(Handler handler) {
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	public synchronized boolean isConnecting() {
		return mState == BluetoothState.STATE_CONNECTING || mState == BluetoothState.STATE_HANDSHAKING;
	}

	public BluetoothDevice getConnectedDevice() {
		return sConnectedDevice;
	}

	public void clearConnectedDevice() {
		sConnectedDevice = null;
	}

	/**
	 * stop() runs first, so the handler sees STATE_NONE before STATE_CONNECTING, and any old
	 * thread is no longer current when its callbacks arrive.
	 */
	public synchronized void connect(BluetoothDevice device) {
		stop();
		setState(BluetoothState.STATE_CONNECTING);

		mConnectedThread = new ConnectedThread(device);
		mConnectedThread.start();
	}

	public synchronized void stop() {
		if (mConnectedThread != null) {
			// Closing the socket makes the thread's blocking connect or read throw; its later
			// connectionEnded call then finds it is not current and leaves the state alone.
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		setState(BluetoothState.STATE_NONE);
	}

	public synchronized void destroy() {
		mDestroyed = true;
		stop();
	}

	/**
	 * Sends out framed with 0x0A 0x0D, but only in STATE_CONNECTED; in any other state the data is
	 * dropped with a debug log.
	 */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != BluetoothState.STATE_CONNECTED) {
				Log.d(TAG, "Write while client is not connected.");
				return;
			}
			r = mConnectedThread;
		}
		// The blocking socket write runs on the caller's thread outside the lock, so it does not
		// hold up the state methods that the reader thread calls.
		r.write(out);
	}

	// The methods below ignore a thread that stop() has let go

	private synchronized void handshaking(ConnectedThread thread) {
		if (mConnectedThread == thread) {
			setState(BluetoothState.STATE_HANDSHAKING);
		}
	}

	private synchronized boolean connected(ConnectedThread thread) {
		if (mConnectedThread != thread) {
			return false;
		}
		sConnectedDevice = thread.mmDevice;
		setState(BluetoothState.STATE_CONNECTED);
		sendMessage(BluetoothState.MESSAGE_CONNECTED, -1, thread.mmDevice);
		return true;
	}

	private synchronized boolean read(ConnectedThread thread, byte[] buffer) {
		if (mConnectedThread != thread) {
			return false;
		}
		sendMessage(BluetoothState.MESSAGE_READ, buffer.length, buffer);
		return true;
	}

	private synchronized void connectionEnded(ConnectedThread thread) {
		// The static device is cleared before the current-thread check. Even a replaced thread
		// that had connected clears it, but only while it still names that thread's device.
		if (thread.mmConnected && thread.mmDevice.equals(sConnectedDevice)) {
			sConnectedDevice = null;
		}
		if (mConnectedThread != thread) {
			return;
		}
		mConnectedThread = null;
		setState(BluetoothState.STATE_NONE);

		// Only a link that had shaken hands is lost; a refused or failed connect is not
		if (thread.mmConnected) {
			sendMessage(BluetoothState.MESSAGE_CONNECTION_LOST, -1, thread.mmDevice);
		}
	}

	/**
	 * This thread connects, shakes hands and then reads the link until it ends.
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothDevice mmDevice;
		private volatile BluetoothSocket mmSocket;
		private OutputStream mmOutStream;
		private boolean mmConnected = false;

		public ConnectedThread(BluetoothDevice device) {
			mmDevice = device;
		}

		public void run() {
			setName("ConnectedThread");
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(BluetoothServer.BOX_UUID);
				// This is a blocking call and will only return on a successful connection or an exception
				mmSocket.connect();
				InputStream in = mmSocket.getInputStream();
				mmOutStream = mmSocket.getOutputStream();

				// State becomes HANDSHAKING before HANDSHAKE is sent, so the handler knows the
				// socket is open while the answer is pending.
				BluetoothClient.this.handshaking(this);
				write(BluetoothState.HANDSHAKE.getBytes());

				// A message ends with the bytes 0x0A 0x0D
				ByteArrayOutputStream message = new ByteArrayOutputStream();
				int last = -1;
				int data;
				while ((data = in.read()) != -1) {
					if (last == 0x0A && data == 0x0D) {
						byte[] b = message.toByteArray();
						message.reset();
						last = -1;
						// The 0x0A was already written into message before the 0x0D arrived, so
						// the last byte is dropped; for example, 'O','K',0x0A,0x0D gives the body
						// "OK". A false return ends the link.
						if (!messageReceived(Arrays.copyOf(b, b.length - 1))) {
							break;
						}
					} else {
						message.write(data);
						last = data;
					}
				}
			} catch (IOException e) {
				Log.e(TAG, "Connection failed or lost", e);
			}

			// The socket is always closed, whether the stream ended, the read failed or
			// messageReceived refused, before the end is reported.
			cancel();
			BluetoothClient.this.connectionEnded(this);
		}

		private boolean messageReceived(byte[] buffer) {
			if (mmConnected) {
				return BluetoothClient.this.read(this, buffer);
			}

			// Anything but HANDSHAKE_RESP (HANDSHAKE_FAILED_CONNECTED: the box has another phone) fails
			mmConnected = BluetoothState.HANDSHAKE_RESP.equals(new String(buffer))
					&& BluetoothClient.this.connected(this);
			// False when the first message was not HANDSHAKE_RESP or the thread was no longer
			// current. run then closes the link, and because mmConnected is false, no
			// CONNECTION_LOST is sent.
			return mmConnected;
		}

		public void write(byte[] buffer) {
			try {
				// copyOf pads the array with two zero bytes that are then set to the terminator. A
				// body containing 0x0A followed by 0x0D would be split there by the reader.
				byte[] buffer2 = Arrays.copyOf(buffer, buffer.length + 2);
				buffer2[buffer.length] = 0x0A;
				buffer2[buffer.length + 1] = 0x0D;

				mmOutStream.write(buffer2);
			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
			}
		}

		/**
		 * Also called from stop() on another thread, which is why mmSocket is volatile; before the
		 * socket exists it does nothing.
		 */
		public void cancel() {
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
			}
		}
	}
}
