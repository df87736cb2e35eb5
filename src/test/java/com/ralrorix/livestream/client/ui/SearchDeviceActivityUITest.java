/*
 * Exercises the device search screen, which lists boxes found in two ways. discover() broadcasts
 * ACTION_FOUND as system discovery would, and announce() publishes a box under the node keyed by
 * the MD5 string of the signed-in user's id "1". The tests cover binding a chosen box and
 * relinking it after the link is lost, listing each box once, and refusing a failed handshake.
 * They also check that a closed screen stops hearing its node, and that discovery restarts when
 * location permission is granted. openScreen logs in before building the screen, and close tears
 * down whichever screen is current.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.bluetooth.BluetoothState;
import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.BluetoothPeer;
import com.ralrorix.livestream.client.JobTestBase;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.bluetooth.BluetoothClientService;
import com.ralrorix.livestream.client.common.CommonAPI;
import com.ralrorix.livestream.client.model.DeviceModel;
import com.ralrorix.livestream.client.model.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.Box;

/** The search screen lists boxes from discovery and the bridge node and binds the chosen one. */
public class SearchDeviceActivityUITest extends JobTestBase {
    /**
     * Only devices carrying this name are listed; the other names in the list test are ignored.
     */
    private static final String BOX = BluetoothState.BOX_NAME;
    /**
     * reopen replaces this controller, so close always destroys the screen that is current.
     */
    private ActivityController<SearchDeviceActivityUI> controller;
    private SearchDeviceActivityUI screen;

    @Before
    public void openScreen() {
        UserModel.get(null).login("{\"id\":1,\"username\":\"u\"}", 0, 1L);
        controller = Robolectric.buildActivity(SearchDeviceActivityUI.class).setup();
        screen = controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private static void discover(String address, String name) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        org.robolectric.Shadows.shadowOf(d).setName(name);
        BaseApplication.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        // Idling the main looper runs the receiver's work before the test asserts on the list.
        ShadowLooper.idleMainLooper();
    }

    /** Announces the box under the node of the signed-in user (id 1). */
    private static void announce(String address, String name) {
        // The key is the MD5 string of "1", the id that openScreen logged in with.
        new Box(address).announce(CommonAPI.getInstance().getMD5Str("1"), name);
        ShadowLooper.idleMainLooper();
    }

    private String label(int position) {
        ListView list = screen.deviceLV;
        // The row view is built fresh from the adapter each time, so the label reflects the
        // adapter's current data.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void bindsTheChosenBox() throws Exception {
        discover("00:11:22:33:44:55", BOX);
        announce("00:11:22:AA:BB:CC", BOX);
        // The label is BOX, an underscore and the last three address bytes without colons:
        // 00:11:22:AA:BB:CC gives AABBCC. The announced box is row 1, after the discovered one.
        assertEquals(BOX + "_AABBCC", label(1));

        // Row 1 is selected and connect is tapped; the peer then answers the handshake with the
        // success response.
        screen.deviceLV.performItemClick(null, 1, 1);
        screen.findViewById(R.id.btn_connect).performClick();
        BluetoothPeer.answerHandshake(BluetoothState.HANDSHAKE_RESP);

        waitFor("bound", screen::isFinishing);
        assertEquals(screen.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        // The bound device is the selected announced address, not the discovered one.
        assertEquals("00:11:22:AA:BB:CC", DeviceModel.getBluetoothDevice().getAddress());
        assertTrue(BluetoothClientService.getInstance(null).isConnected());

        // the status observer is on the box, and the service hears the link: its loss is posted
        BluetoothPeer.Events events = new BluetoothPeer.Events();
        Box box = new Box("00:11:22:AA:BB:CC");
        box.publish();
        box.publish();
        waitFor("status", () -> events.posted.contains("status"));
        // Dropping and renewing the peer breaks the current link, and the loss is posted with the
        // box's address.
        BluetoothPeer.drop();
        BluetoothPeer.renew();
        waitFor("loss posted", () -> events.posted.contains("lost 00:11:22:AA:BB:CC"));

        // the service links the bound box again, and the status observer stays on it
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        BluetoothPeer.answerHandshake(BluetoothState.HANDSHAKE_RESP);
        waitFor("linked again", () -> events.posted.contains("connected 00:11:22:AA:BB:CC"));
        // Clearing the events means the status check below can only pass on publications made
        // after the relink.
        events.posted.clear();
        box.publish();
        box.publish();
        waitFor("status again", () -> events.posted.contains("status"));
    }

    @Test
    public void listsEachBoxOnceAndKeepsNothingFromARefusal() throws Exception {
        // Connect with an empty list only shows a toast and opens no dialog.
        screen.findViewById(R.id.btn_connect).performClick();
        assertEquals("还没有搜索到对应设备", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Five inputs, "Phone", "Other", the same box discovered twice and once announced, must
        // give one row labelled with 334455.
        discover("00:11:22:33:44:55", "Phone");
        announce("00:11:22:33:44:66", "Other");
        discover("00:11:22:33:44:55", BOX);
        discover("00:11:22:33:44:55", BOX);
        announce("00:11:22:33:44:55", BOX);
        assertEquals(1, screen.deviceLV.getAdapter().getCount());
        assertEquals(BOX + "_334455", label(0));

        screen.findViewById(R.id.btn_connect).performClick();
        // A failed-connected handshake closes the peer, keeps the screen open and leaves no bound
        // device.
        BluetoothPeer.answerHandshake(BluetoothState.HANDSHAKE_FAILED_CONNECTED);
        waitFor("refused", BluetoothPeer::closed);
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
        assertNull(DeviceModel.getBluetoothDevice());
    }

    /**
     * reopen destroys the current screen first and reassigns screen, so label() reads the newly
     * built one.
     */
    private SearchDeviceActivityUI reopen() {
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(SearchDeviceActivityUI.class).setup();
        return screen = controller.get();
    }

    @Test
    public void closingWithBleKeepsTheUserNodeAndHearsNoMore() {
        org.robolectric.Shadows.shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        announce("00:11:22:33:44:55", BOX);
        SearchDeviceActivityUI closed = reopen();
        assertEquals(1, closed.deviceLV.getAdapter().getCount());
        // The adapter name has the form BOX, an underscore and a key; the substring drops the
        // prefix and the separator.
        String key = BluetoothAdapter.getDefaultAdapter().getName().substring(BOX.length() + 1);

        reopen();
        new Box("00:11:22:AA:BB:CC").announce(key, BOX);   // on the closed screen's own node
        ShadowLooper.idleMainLooper();
        // The closed screen still has one row, so it heard nothing on its node after it closed.
        assertEquals(1, closed.deviceLV.getAdapter().getCount());
        // label reads the current screen, which still lists the user's box announced before the
        // reopens.
        assertEquals(BOX + "_334455", label(0));   // the user's box is still listed
    }

    @Test
    public void discoveryStartsAgainOnceLocationIsGranted() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Cancelling first means that isDiscovering being true afterwards can only come from the
        // grant handler restarting discovery.
        adapter.cancelDiscovery();   // the discovery begun before the grant has ended, finding nothing
        screen.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(adapter.isDiscovering());
    }
}
