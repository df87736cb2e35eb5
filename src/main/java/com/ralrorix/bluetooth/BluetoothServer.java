/*
 * Runs an insecure RFCOMM listener that accepts one phone at a time, requires a HANDSHAKE message
 * from it within 500 ms, and then relays messages between that phone and a Handler. AcceptThread
 * blocks in accept() and passes each socket to connected(), which starts a ConnectedThread and
 * stops listening. That thread becomes mConnectedThread only after a valid handshake. Every
 * message in both directions ends with the bytes 0x0A 0x0D. A timeout, a bad handshake or a read
 * failure goes through connectionLost(), which closes that socket and calls start() to listen
 * again.
 */
package com.ralrorix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BluetoothServer {
	private static final String TAG = "BluetoothServer";
	private static final boolean D = false;

	// Name for the SDP record when creating server socket
	private static final String NAME = "ExampleBluetooth";

	public static final UUID BOX_UUID = UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");

	/**
	 * Shared by every server instance; its one thread runs the 500 ms handshake timeouts.
	 */
	private static final ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private ConnectedThread mConnectedThread;
	private AcceptThread mAcceptThread;
	/**
	 * Holds one of the BluetoothState STATE_ codes, changed only through setState();
	 * AcceptThread's loop and write() both read it.
	 */
	private int mState;

	public BluetoothServer(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = BluetoothState.STATE_NONE;
		mHandler = handler;
	}

	/**
	 * Each call posts MESSAGE_STATE_CHANGE with the state as arg1, so start() reports two
	 * messages: NONE, then LISTEN or CONNECTED.
	 */
	private synchronized void setState(int state) {
		mState = state;

		// Give the new state to the Handler so the UI Activity can update
		mHandler.obtainMessage(BluetoothState.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * If a handshaked connection exists, the state returns to CONNECTED, so write() keeps working
	 * while a second phone can still connect and be refused.
	 */
	public synchronized void start() {
		stop();

		// Start the thread to listen on a BluetoothServerSocket; a connected phone stays connected
		setState(mConnectedThread != null ? BluetoothState.STATE_CONNECTED : BluetoothState.STATE_LISTEN);

		mAcceptThread = new AcceptThread(false);
		mAcceptThread.start();
	}

	/**
	 * The new thread is not stored here; messageReceived() stores it after a valid handshake.
	 * Closing the listening socket means no other phone is accepted until start() runs again.
	 */
	public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// Start the thread to manage the connection and perform transmissions
		new ConnectedThread(socket).start();

		// Cancel the accept thread because we only want to connect to one device
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
	}

	public synchronized void stop() {
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		// STATE_NONE also ends the loop of any AcceptThread still running.
		setState(BluetoothState.STATE_NONE);
	}

	public void write(byte[] out) {
		// Create temporary object
		ConnectedThread r;
		// Synchronize a copy of the ConnectedThread
		synchronized (this) {
			if (mState != BluetoothState.STATE_CONNECTED) {
				Log.d(TAG, "Write while server is not connected.");
				return;
			}
			// The reference is copied under the lock and the blocking socket write runs outside
			// it, so a slow write does not hold up start(), stop() or connectionLost().
			r = mConnectedThread;
		}
		// Perform the write unsynchronized
		if (r != null) {
			r.write(out);
		}
	}

	/**
	 * socketCancel() sets the thread to STATE_NONE, so the IOException that its blocked read then
	 * gets does not call here a second time.
	 */
	private void connectionLost(ConnectedThread connectedThread) {
		Log.d(TAG, "connectionLost with in connected thread.");
		synchronized (this) {
			if (connectedThread != null) {
				connectedThread.socketCancel();
			}

			// Only clear the current connection if it is the lost one
			if (mConnectedThread == connectedThread) {
				mConnectedThread = null;
			}
		}

		// Restart server
		start();
	}

	/**
	 * This thread runs while listening for incoming connections. It behaves
	 * like a server-side client. It runs until a connection is accepted
	 * (or until cancelled).
	 */
	private class AcceptThread extends Thread {
		// The local server socket
		private final BluetoothServerSocket mmServerSocket;

		public AcceptThread(boolean secure) {
			BluetoothServerSocket tmp = null;

			// Create a new listening server socket
			try {
				// On failure mmServerSocket stays null, and run() retries through start() after
				// three seconds.
				tmp = mAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME, BluetoothServer.BOX_UUID);
			} catch (IOException e) {
				Log.e(TAG, "listen() failed", e);
			}
			mmServerSocket = tmp;
		}

		public void run() {
			setName("AcceptThread");
			BluetoothSocket socket = null;

			if (mmServerSocket == null) {
				try {
					Thread.sleep(3000, 0);
				} catch (InterruptedException e) {
					Log.d(TAG, "Got null server socket" , e);
				}

				// start() builds a fresh AcceptThread, so the retries repeat every three seconds
				// until the socket opens.
				BluetoothServer.this.start();
				return;
			}

			// Listen to the server socket if we're not connected
			while (BluetoothServer.this.getState() != BluetoothState.STATE_NONE) {
				try {
					// This is a blocking call and will only return on a
					// successful connection or an exception
					socket = mmServerSocket.accept();
				} catch (IOException e) {
					Log.e(TAG, "accept() failed", e);
					break;
				}

				// If a connection was accepted
				if (socket != null) {
					BluetoothServer.this.connected(socket, socket.getRemoteDevice());
					return;
				}
			}
		}

		/**
		 * Closing the server socket is how a blocked accept() is interrupted.
		 */
		public void cancel() {
			try {
				if (mmServerSocket != null) {
					mmServerSocket.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "close() of server failed", e);
			}
		}
	}

	/**
	 * This thread runs during a connection with a remote device.
	 * It handles all incoming and outgoing transmissions.
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;

		/**
		 * Guarded by this thread's monitor, because the timeout task, the read loop and
		 * connectionLost() all read or change it.
		 */
		private int threadState = BluetoothThreadState.STATE_NONE;

		public ConnectedThread(BluetoothSocket socket) {
			Log.d(TAG, "Create ConnectedThread");
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			// Get the BluetoothSocket input and output streams
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();

				setThreadState(BluetoothThreadState.STATE_WAIT_HANDSHAKE);

				// set timeout 500ms for handshake
				scheduledExecutor.schedule(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "Check if we are still waiting for handshake");
						// A handshake that already succeeded leaves CONNECTED, and a dropped
						// socket leaves NONE; in both cases nothing is done.
						if (getThreadState() == BluetoothThreadState.STATE_WAIT_HANDSHAKE) {
							waitHandshakeTimeout();
						}
					}
				}, 500, TimeUnit.MILLISECONDS);
			} catch (IOException e) {
				Log.e(TAG, "temp sockets not created", e);
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		private int getThreadState() {
			synchronized (this) {
				return threadState;
			}
		}

		private void setThreadState(int state) {
			synchronized (this) {
				threadState = state;
			}
		}

		public void run() {
			ArrayList<Integer> byteArray = new ArrayList<>();
			boolean lastByteIs0A = false;

			// Keep listening to the InputStream while connected;
			// a message ends with the bytes 0x0A 0x0D
			while (true) {
				try {
					int data = mmInStream.read();
					if (data == -1) {
						// End of stream: the remote side closed the connection
						if (getThreadState() != BluetoothThreadState.STATE_NONE) {
							BluetoothServer.this.connectionLost(ConnectedThread.this);
						}
						break;
					}
					// A 0x0A is held back until the next byte shows whether it starts the
					// terminator. For example, bytes 41 0A 42 0A 0D yield the message 41 0A 42;
					// the first 0x0A is added when 42 arrives.
					if (lastByteIs0A && data != 0x0D) {
						// the 0x0A held back is part of the message
						byteArray.add(0x0A);
					}
					if (data == 0x0A) {
						lastByteIs0A = true;
					} else if (data == 0x0D && lastByteIs0A) {
						byte[] b = new byte[byteArray.size()];
						for (int i = 0; i < byteArray.size(); i++) {
							// read() returns 0 to 255, so byteValue() keeps the same bits as a
							// signed byte.
							b[i] = byteArray.get(i).byteValue();
						}

						byteArray = new ArrayList<>();
						lastByteIs0A = false;

						messageReceived(b);
					} else {
						byteArray.add(data);
						lastByteIs0A = false;
					}
				} catch (IOException e) {
					// STATE_NONE means the loss was already reported.
					if (getThreadState() != BluetoothThreadState.STATE_NONE) {
						BluetoothServer.this.connectionLost(ConnectedThread.this);
					}

					Log.e(TAG, "IOException while read socket", e);
					break;
				}
			}
		}

		public void messageReceived(byte[] buffer) {
			// A message that arrives in STATE_NONE matches neither branch and is dropped.
			final int threadState = getThreadState();

			if (threadState == BluetoothThreadState.STATE_WAIT_HANDSHAKE) {
				// The message is decoded with the platform default charset, and the whole first
				// message must equal HANDSHAKE.
				String message = new String(buffer);

				if (message.equals(BluetoothState.HANDSHAKE)) {
					BluetoothDevice device = mmSocket.getRemoteDevice();

					synchronized (BluetoothServer.this) {
						// Another phone already finished its handshake. This thread keeps
						// WAIT_HANDSHAKE, so the later read failure or timeout calls
						// connectionLost(), which leaves that phone's connection alone.
						if (mConnectedThread != null) {
							try {
								// This is ConnectedThread's own write(), so the reply goes
								// straight to this socket without the server's STATE_CONNECTED
								// check.
								write(BluetoothState.HANDSHAKE_FAILED_CONNECTED.getBytes());
								mmSocket.close();
							} catch (IOException e) {
								Log.e(TAG, "Close socket when already connected!", e);
							}

							return;
						}
						// Claimed under the server lock, so two phones finishing their handshakes
						// at once cannot both become the connection.
						mConnectedThread = ConnectedThread.this;
					}

					Log.d(TAG, "Send handshake resp");
					write(BluetoothState.HANDSHAKE_RESP.getBytes());
					setThreadState(BluetoothThreadState.STATE_CONNECTED);

					setState(BluetoothState.STATE_CONNECTED);
					onReallyConnected(device);

					Log.d(TAG, "Connected to " + device.getName());
				} else {
					handshakeFailed();
				}
			} else if (threadState == BluetoothThreadState.STATE_CONNECTED) {
				mHandler.obtainMessage(BluetoothState.MESSAGE_READ, buffer.length, -1, buffer).sendToTarget();
			}
		}

		/**
		 * Only for an unbonded device, this calls setPairingConfirmation(false) and then
		 * createBond by reflection; any exception is only logged.
		 */
		public void onReallyConnected(BluetoothDevice device) {
			try {
				if (device.getBondState() == BluetoothDevice.BOND_NONE) {
					device.setPairingConfirmation(false);
					Class<?> deviceClass = Class.forName("android.bluetooth.BluetoothDevice");
					Method createBondMethod = deviceClass.getMethod("createBond");

					Boolean returnValue = (Boolean) createBondMethod.invoke(device);
					Log.d(TAG, "Bluetooth createBond return " + returnValue);
				}
			} catch (Exception e) {
				Log.e(TAG, "Bluetooth createBond fail", e);
			}
		}

		/**
		 * Write to the connected OutStream.
		 * @param buffer  The bytes to write
		 */
		public void write(byte[] buffer) {
			try {
				// Appends the 0x0A 0x0D terminator that the read loop expects; for example, a
				// 2-byte buffer is sent as 4 bytes. The Handler receives the buffer without it.
				byte[] buffer2 = new byte[buffer.length + 2];
				for (int i = 0; i < buffer.length; i++) {
				 	buffer2[i] = buffer[i];
				}

				buffer2[buffer2.length - 2] = 0x0A;
				buffer2[buffer2.length - 1] = 0x0D;

				mmOutStream.write(buffer2);
				// Share the sent message back to the UI Activity
				mHandler.obtainMessage(BluetoothState.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
			}
		}

		public void socketCancel() {
			Log.e(TAG, "socketCancel");
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
			}
			setThreadState(BluetoothThreadState.STATE_NONE);
		}

		/**
		 * STATE_NONE is set first so that the closed socket's read error is not reported again.
		 */
		public void handshakeFailed() {
			Log.d(TAG, "HandshakeFailed");
			setThreadState(BluetoothThreadState.STATE_NONE);
			BluetoothServer.this.connectionLost(ConnectedThread.this);
		}

		/**
		 * Runs on the scheduler thread 500 ms after construction, for a phone that never sent a
		 * handshake.
		 */
		private void waitHandshakeTimeout() {
			Log.d(TAG, "waitHandshakeTimeout");
			setThreadState(BluetoothThreadState.STATE_NONE);
			BluetoothServer.this.connectionLost(ConnectedThread.this);
		}
	}
}
