/*
 * Drives a BluetoothClient through its handshake, framed reads and writes, and the end of the
 * link. The test plays the box by writing into the shared socket's input feeder and reading its
 * output sink. setUp connects and reads the HANDSHAKE the client sends first, so each test starts
 * with the client waiting for the reply, and MessageLog records what the client reports to its
 * Handler.
 */
package com.ralrorix.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;

/** The phone's side of the box link against a peer made of Robolectric's socket shadow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothClientTest {
	private final MessageLog messages = new MessageLog();
	private BluetoothDevice box;
	private BluetoothSocket peer;
	private BluetoothClient client;

	@Before
	public void setUp() throws Exception {
		box = ShadowBluetoothDevice.newInstance("00:00:00:00:00:0B");
		// The shadow hands every caller the same socket, so this is the client's too
		peer = box.createRfcommSocketToServiceRecord(BluetoothServer.BOX_UUID);
		client = new BluetoothClient(RuntimeEnvironment.getApplication(),
				messages.handler());
		client.connect(box);
		// receive blocks until the client writes a full message, so this also waits for the
		// connect thread to reach the handshake.
		assertEquals(BluetoothState.HANDSHAKE, receive());
	}

	@Test
	public void connectedOnlyAfterHandshakeRespThenFramesAndReportsTheLoss() throws Exception {
		assertEquals(BluetoothState.STATE_HANDSHAKING, client.getState());
		assertNull(client.getConnectedDevice());

		send(BluetoothState.HANDSHAKE_RESP + "\n\r{\"a\"");
		// The reply and the start of a data frame arrive in one write, so the client must treat
		// the bytes after the reply's terminator as the next message.
		assertSame(box, messages.next(BluetoothState.MESSAGE_CONNECTED).obj);
		assertEquals(BluetoothState.STATE_CONNECTED, client.getState());
		// A new client with no context or handler reports the same device, so the connected device
		// is held outside the instance.
		assertSame(box, new BluetoothClient(null, null).getConnectedDevice());

		// Completing the frame in a second write yields one MESSAGE_READ that carries both halves
		// without the terminator.
		send(":1}\n\r");
		assertArrayEquals("{\"a\":1}".getBytes(), (byte[]) messages.next(BluetoothState.MESSAGE_READ).obj);
		client.write("{}".getBytes());
		// write adds the 0x0A 0x0D terminator that receive strips.
		assertEquals("{}", receive());

		// Closing the feeder ends the client's reads, as a dropped link would.
		shadowOf(peer).getInputStreamFeeder().close();
		assertSame(box, messages.next(BluetoothState.MESSAGE_CONNECTION_LOST).obj);
		assertEquals(BluetoothState.STATE_NONE, client.getState());
	}

	@Test
	public void refusedHandshakeIsNoConnectionAndNoLoss() throws Exception {
		send(BluetoothState.HANDSHAKE_FAILED_CONNECTED + "\n\r");
		// Polls for up to 2 s (200 steps of 10 ms) while the client's thread resets the state.
		for (int i = 0; i < 200 && client.getState() != BluetoothState.STATE_NONE; i++) {
			Thread.sleep(10);
		}
		assertEquals(BluetoothState.STATE_NONE, client.getState());
		assertNull(client.getConnectedDevice());

		// Dispatches anything still queued, so the loop sees every message since connect; all of
		// them must be state changes, with no connected or lost message.
		shadowOf(Looper.getMainLooper()).idle();
		for (Message m : messages) {
			assertEquals(BluetoothState.MESSAGE_STATE_CHANGE, m.what);
		}
	}

	private void send(String s) throws IOException {
		// flush wakes the reader at once; a pipe's reader otherwise wakes only each second
		shadowOf(peer).getInputStreamFeeder().write(s.getBytes());
		shadowOf(peer).getInputStreamFeeder().flush();
	}

	/** One message from the client: every byte up to 0x0A 0x0D. */
	private String receive() throws IOException {
		InputStream in = shadowOf(peer).getOutputStreamSink();
		StringBuilder s = new StringBuilder();
		// Reads one byte at a time and casts each to a char, which suits ASCII text; each read
		// blocks until the client writes.
		while (s.length() < 2 || !s.substring(s.length() - 2).equals("\n\r")) {
			s.append((char) in.read());
		}
		return s.substring(0, s.length() - 2);
	}
}
