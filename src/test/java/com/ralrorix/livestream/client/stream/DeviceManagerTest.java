/*
 * Checks that DeviceManager connects to the device saved in DeviceModel, passes that box's command
 * replies and status reports to the program, and reconnects once after each loss. BluetoothPeer
 * plays the Bluetooth side: the test decides each handshake answer, drops and renews the link, and
 * reads what the program sent. The events object records, in order, what the program posts. The
 * main looper's clock is advanced by hand so that delayed reconnect attempts run inside the test.
 */
package com.ralrorix.livestream.client.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrorix.bluetooth.BluetoothState;
import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.BluetoothPeer;
import com.ralrorix.livestream.client.JobTestBase;
import com.ralrorix.livestream.client.bluetooth.BluetoothClientService;
import com.ralrorix.livestream.client.command.CommandSender;
import com.ralrorix.livestream.client.model.DeviceModel;
import com.ralrorix.livestream.command.request.status.StatusCommandRequest;
import com.ralrorix.livestream.command.response.CommandResponse;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.Box;

/** The saved box is connected when the program sets up its device, and again after a loss. */
public class DeviceManagerTest extends JobTestBase {
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Created fresh before each test, so events posted in one test never appear in the next test's
     * list.
     */
    private BluetoothPeer.Events events;

    @Before
    public void listen() {
        events = new BluetoothPeer.Events();
    }

    /**
     * getInstance(null) only returns an existing service; the second test shows it yields null
     * before one is created. Callers must therefore create or set up the service first; this
     * helper only answers the next handshake with success and waits for the connection.
     */
    private static BluetoothClientService connectedService() throws Exception {
        BluetoothPeer.answerHandshake(BluetoothState.HANDSHAKE_RESP);
        BluetoothClientService service = BluetoothClientService.getInstance(null);
        waitFor("connected", service::isConnected);
        return service;
    }

    /** The box goes away; the peer is ready for the next connect. */
    private void lose() throws Exception {
        BluetoothPeer.drop();
        BluetoothPeer.renew();
        // Waiting for the loss event ensures later checks of events.posted see the loss before any
        // reconnect.
        waitFor("loss posted", () -> events.posted.contains("lost " + ADDRESS));
    }

    @Test
    public void savedBoxIsConnectedObservedAndReconnectedAfterALoss() throws Exception {
        DeviceModel.saveDevice(ShadowBluetoothDevice.newInstance(ADDRESS));
        Box box = new Box(ADDRESS);
        box.start();
        try {
            DeviceManager.setup();
            // setup() only starts the connect to the saved box; the handshake still needs an
            // answer before the link counts as connected.
            connectedService();

            // status and command replies of this box reach the program
            CommandResponse[] reply = {null};
            CommandSender.sendCommand(new StatusCommandRequest(), new CommandSender.CommandRequestListener() {
                public void onSuccess(CommandResponse result) {
                    reply[0] = result;
                }

                public void onError(String err) {
                }

                public void onCancel() {
                }
            });
            // The request must leave over Bluetooth as a deviceStatus command before the box's
            // reply can come back through the command observer.
            assertTrue(BluetoothPeer.receive().contains("\"cmd\":\"deviceStatus\""));
            waitFor("reply through the command observer", () -> reply[0] != null);
            // A status report published by the box must arrive as a "status" event.
            box.publish();
            waitFor("status", () -> events.posted.contains("status"));

            lose();
            // One second of looper time lets the delayed reconnect attempt start; it then waits
            // for a handshake answer.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            connectedService();
            waitFor("connected again", () -> Collections.frequency(events.posted, "connected " + ADDRESS) == 2);
            // Status events can arrive at any moment, so they are removed before the exact order
            // connected, lost, connected is compared.
            events.posted.removeIf("status"::equals);
            assertEquals(Arrays.asList("connected " + ADDRESS, "lost " + ADDRESS, "connected " + ADDRESS), events.posted);
        } finally {
            box.stop();
        }
    }

    @Test
    public void oneAttemptPerLossAndNoneWithoutABox() throws Exception {
        DeviceManager.setup();
        // With no saved device, setup() creates no service at all.
        assertNull(BluetoothClientService.getInstance(null));

        DeviceModel.saveDevice(ShadowBluetoothDevice.newInstance(ADDRESS));
        // A real context creates the service. connectDefault then uses the device saved just
        // before.
        BluetoothClientService service = BluetoothClientService.getInstance(BaseApplication.get());
        service.connectDefault();
        connectedService();

        // the search screen stops the reconnect of a lost link
        lose();
        // stopReconnect, called after the loss, must cancel the pending retry, so two seconds of
        // looper time later the state is still STATE_NONE.
        service.stopReconnect();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(BluetoothState.STATE_NONE, service.getState());

        // a refused retry is not retried
        service.connectDefault();
        connectedService();
        // The list now holds connected, lost, connected from the first part. It is cleared so that
        // only what the next loss causes is checked.
        waitFor("connected again", () -> events.posted.size() == 3);
        events.posted.clear();
        lose();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The retry started by the one-second idle receives a refused handshake. The state returns
        // to STATE_NONE, and two more seconds bring no second attempt, so only the loss remains
        // posted.
        BluetoothPeer.answerHandshake(BluetoothState.HANDSHAKE_FAILED_CONNECTED);
        waitFor("refused", () -> service.getState() == BluetoothState.STATE_NONE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(BluetoothState.STATE_NONE, service.getState());
        assertEquals(Arrays.asList("lost " + ADDRESS), events.posted);
    }
}
