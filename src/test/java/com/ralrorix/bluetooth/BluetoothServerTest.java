/*
 * Checks BluetoothServer's accept, handshake, framing and refusal rules by acting as phones.
 * phone() reaches the server's current accept thread by reflection and makes its shadow server
 * socket accept a new device. handshake() then sends HANDSHAKE, expects HANDSHAKE_RESP and waits
 * for the connected state. send writes into the socket's input feeder, which the server reads,
 * receive reads the server's writes from the output sink, and MessageLog collects what the server
 * reports to its Handler.
 */
package com.ralrorix.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;

/** The box's side of the link, against phones made of Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothServerTest {
	private final MessageLog messages = new MessageLog();
	private BluetoothServer server;

	@Before
	public void setUp() {
		Handler handler = messages.handler();
		server = new BluetoothServer(RuntimeEnvironment.getApplication(), handler);
		server.start();
	}

	@Test
	public void handshakesThenFramesMessagesBothWays() throws Exception {
		BluetoothSocket phone = handshake("00:00:00:00:00:01");

		// The first write holds a whole message and half of the next, so the server must keep the
		// leftover bytes until the second write ends that message.
		send(phone, "{\"cmd\":\"a\"}\n\r{\"cmd\"");
		send(phone, ":\"b\"}\n\r");
		assertArrayEquals("{\"cmd\":\"a\"}".getBytes(), (byte[]) messages.next(BluetoothState.MESSAGE_READ).obj);
		assertArrayEquals("{\"cmd\":\"b\"}".getBytes(), (byte[]) messages.next(BluetoothState.MESSAGE_READ).obj);

		// write frames the bytes with the terminator that receive strips.
		server.write("{\"cmd\":\"c\"}".getBytes());
		assertEquals("{\"cmd\":\"c\"}", receive(phone));
	}

	@Test
	public void keepsALineFeedInsideAMessage() throws Exception {
		BluetoothSocket phone = handshake("00:00:00:00:00:01");
		// The terminator is the pair 0x0A 0x0D in that order; a lone 0x0A followed by other bytes
		// stays in the message.
		send(phone, "{\n\"cmd\":\"a\"}\n\r");
		assertArrayEquals("{\n\"cmd\":\"a\"}".getBytes(), (byte[]) messages.next(BluetoothState.MESSAGE_READ).obj);
	}

	@Test
	public void aRestartEndsTheOldListener() throws Exception {
		// Taken before the restart, since start replaces the field with a new listener.
		Thread listener = ReflectionHelpers.getField(server, "mAcceptThread");
		server.start();
		// A real socket's close() wakes its blocked accept(); the shadow's needs an interrupt
		listener.interrupt();
		// Waits at most 1 s; the assertion then fails if the old thread still runs.
		listener.join(1000);
		assertFalse(listener.isAlive());
	}

	@Test
	public void refusesASecondPhone() throws Exception {
		BluetoothSocket first = handshake("00:00:00:00:00:01");
		// start runs a new accept thread, which phone() below connects the second phone to.
		server.start();

		BluetoothSocket second = phone("00:00:00:00:00:02");
		send(second, BluetoothState.HANDSHAKE + "\n\r");
		assertEquals(BluetoothState.HANDSHAKE_FAILED_CONNECTED, receive(second));
		awaitClosed(second);

		// The first phone keeps its link, both ways, also once the refused one's timer has run
		assertTrue(first.isConnected());
		send(first, "{}\n\r");
		assertArrayEquals("{}".getBytes(), (byte[]) messages.next(BluetoothState.MESSAGE_READ).obj);
		// 600 ms lets the refused phone's timer run before the first link is checked again.
		Thread.sleep(600);
		server.write("{}".getBytes());
		// Exactly the 2 bytes of "{}" plus the 2-byte terminator, so nothing else reached the
		// first phone.
		assertEquals(4, shadowOf(first).getOutputStreamSink().available());
		assertEquals("{}", receive(first));
	}

	@Test
	public void dropsAPeerThatSendsAnythingElseOrNothing() throws Exception {
		// Once dropped, its late HANDSHAKE gets no answer
		BluetoothSocket stranger = phone("00:00:00:00:00:03");
		// Both lines arrive in one write; the server closes on the first, so the HANDSHAKE after
		// it must go unanswered.
		send(stranger, "HELLO\n\r" + BluetoothState.HANDSHAKE + "\n\r");
		awaitClosed(stranger);

		BluetoothSocket silent = phone("00:00:00:00:00:04");
		// A peer that sends nothing is closed by the server on its own; awaitClosed allows 2 s for
		// it.
		awaitClosed(silent);
		send(silent, BluetoothState.HANDSHAKE + "\n\r");

		// Gives any reply 200 ms to arrive before both sinks are checked.
		Thread.sleep(200);
		assertEquals(0, shadowOf(stranger).getOutputStreamSink().available());
		assertEquals(0, shadowOf(silent).getOutputStreamSink().available());

		// and the server listens again
		handshake("00:00:00:00:00:05");
	}

	private BluetoothSocket handshake(String address) throws Exception {
		BluetoothSocket phone = phone(address);
		send(phone, BluetoothState.HANDSHAKE + "\n\r");
		assertEquals(BluetoothState.HANDSHAKE_RESP, receive(phone));
		// Skips other state changes until the connected one; next fails the test if that doesn't
		// come within 2 s.
		while (messages.next(BluetoothState.MESSAGE_STATE_CHANGE).arg1 != BluetoothState.STATE_CONNECTED) {
		}
		return phone;
	}

	/** Connects a phone to the server socket the server listens on now. */
	private BluetoothSocket phone(String address) throws InterruptedException {
		Object acceptThread;
		// Polled every 10 ms until start has set the accept thread.
		while ((acceptThread = ReflectionHelpers.getField(server, "mAcceptThread")) == null) {
			Thread.sleep(10);
		}
		BluetoothServerSocket serverSocket = ReflectionHelpers.getField(acceptThread, "mmServerSocket");
		// deviceConnected queues an incoming connection, which the server's blocking accept then
		// returns.
		BluetoothSocket phone = shadowOf(serverSocket).deviceConnected(ShadowBluetoothDevice.newInstance(address));
		// connected once the server accepts it
		while (!phone.isConnected()) {
			Thread.sleep(10);
		}
		return phone;
	}

	private static void send(BluetoothSocket phone, String s) throws IOException {
		// flush wakes the reader at once; a pipe's reader otherwise wakes only each second
		shadowOf(phone).getInputStreamFeeder().write(s.getBytes());
		shadowOf(phone).getInputStreamFeeder().flush();
	}

	/** One message from the server: every byte up to 0x0A 0x0D. */
	private static String receive(BluetoothSocket phone) throws IOException {
		InputStream in = shadowOf(phone).getOutputStreamSink();
		StringBuilder s = new StringBuilder();
		while (s.length() < 2 || !s.substring(s.length() - 2).equals("\n\r")) {
			s.append((char) in.read());
		}
		return s.substring(0, s.length() - 2);
	}

	private static void awaitClosed(BluetoothSocket phone) throws InterruptedException {
		// Polls every 10 ms for up to 2 s, then fails if the socket is still open.
		for (int i = 0; i < 200 && phone.isConnected(); i++) {
			Thread.sleep(10);
		}
		assertFalse(phone.isConnected());
	}
}
