/*
 * Plays the box for tests of the phone app by reading and writing the one socket that Robolectric
 * shares. Tests call answerHandshake after the app connects, then send and receive framed
 * messages. drop ends the app's reads, closed tells whether the app closed its end, and renew must
 * run before a reconnect because a closed socket stays closed. Events subscribes to the default
 * EventBus and records, in order, the connect, loss and status events as short strings.
 */
package com.ralrorix.livestream.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import com.ralrorix.bluetooth.BluetoothServer;
import com.ralrorix.bluetooth.BluetoothState;
import com.ralrorix.livestream.client.event.BTConnectionConnectedEvent;
import com.ralrorix.livestream.client.event.BTConnectionLostEvent;
import com.ralrorix.livestream.client.event.BoxStatusChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The box's end of the phone's Bluetooth link. Robolectric's device shadow hands every device the
 * same RFCOMM socket, so the peer reads what the phone writes on it and feeds what the phone reads.
 */
public final class BluetoothPeer {
    private BluetoothPeer() {
    }

    private static BluetoothSocket socket() throws IOException {
        // Every call asks the shadow for the shared socket, so all helpers act on the phone's
        // current one.
        return ShadowBluetoothDevice.newInstance("00:00:00:00:00:00").createRfcommSocketToServiceRecord(BluetoothServer.BOX_UUID);
    }

    /** A closed socket stays closed: the next connect gets a new one. */
    public static void renew() {
        // Clears the shadow's cached socket by reflection, so the next
        // createRfcommSocketToServiceRecord makes a new one.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
    }

    public static void send(String message) throws IOException {
        // flush wakes the reader at once; a pipe's reader otherwise wakes only each second
        shadowOf(socket()).getInputStreamFeeder().write((message + "\n\r").getBytes());
        shadowOf(socket()).getInputStreamFeeder().flush();
    }

    /** One message from the phone (every byte up to 0x0A 0x0D); fails after 2 s. */
    public static String receive() throws Exception {
        InputStream in = shadowOf(socket()).getOutputStreamSink();
        StringBuilder s = new StringBuilder();
        // Polls instead of blocking: it reads the available bytes up to the terminator, and waits
        // for more in up to 200 steps of 10 ms.
        for (int i = 0; i < 200 && !s.toString().endsWith("\n\r"); i++) {
            while (in.available() > 0 && !s.toString().endsWith("\n\r")) {
                s.append((char) in.read());
            }
            Thread.sleep(10);
        }
        if (!s.toString().endsWith("\n\r")) {
            fail("no message from the phone");
        }
        return s.substring(0, s.length() - 2);
    }

    /** Answers the phone's HANDSHAKE with the given reply. */
    public static void answerHandshake(String reply) throws Exception {
        // The phone sends HANDSHAKE first; any other message fails here.
        assertEquals(BluetoothState.HANDSHAKE, receive());
        send(reply);
    }

    /** Collects the link and box status events the program posts, as the screens get them. */
    public static class Events {
        public final List<Object> posted = new ArrayList<>();

        public Events() {
            // Registered with no unregister; JobTestBase clears EventBus's default instance before
            // each test, which drops it.
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onEvent(BTConnectionConnectedEvent evt) {
            // Entries carry the device address so tests can compare it with the expected box.
            posted.add("connected " + evt.device.getAddress());
        }

        @Subscribe
        public void onEvent(BTConnectionLostEvent evt) {
            posted.add("lost " + evt.device.getAddress());
        }

        @Subscribe
        public void onEvent(BoxStatusChangeEvent evt) {
            // Only the event's arrival is recorded, not its content.
            posted.add("status");
        }
    }

    /** Whether the phone has closed its end. */
    public static boolean closed() {
        try {
            return !socket().isConnected();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The box goes away: the phone's reads end. */
    public static void drop() throws IOException {
        // Closing the feeder gives the phone's reader end of stream.
        shadowOf(socket()).getInputStreamFeeder().close();
    }
}
