package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.JobTestBase;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.command.CommandSender;
import com.ralrorix.livestream.client.event.BoxStatusChangeEvent;
import com.ralrorix.livestream.client.model.UserModel;
import com.ralrorix.livestream.command.request.stream.StartLivestreamCommandRequest;
import com.ralrorix.model.ActivityModel;
import com.ralrorix.model.BoxStatus;
import com.ralrorix.model.EthernetNetStatus;
import com.ralrorix.model.MobileNetStatus;
import com.ralrorix.model.NetStatus;
import com.ralrorix.model.StreamStatus;
import com.ralrorix.model.WifiNetStatus;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Box;

/** J7: the device tab of the main screen shows what the bound box reports. */
public class DeviceFragmentUITest extends JobTestBase {
    static final String ADDRESS = "00:11:22:33:44:55";
    private ActivityController<MainActivityUI> controller;
    private Box box;

    /** A box bound as DeviceModel stores it: the device as JSON under its preference key. */
    static void bindBox(String address) {
        BaseApplication.get().getSharedPreferences("com.yun.prefs.USER_PREFS", 0).edit()
                .putString("com.yun.key.BlueToothDevice", "{\"mAddress\":\"" + address + "\"}").commit();
    }

    @Before
    public void signIn() {
        UserModel.get(null).login("{\"id\":1,\"username\":\"u\"}", 0, 1L);
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (box != null) {
            box.stop();
        }
    }

    private DeviceFragmentUI openPanel() {
        controller = Robolectric.buildActivity(MainActivityUI.class).setup();
        ((android.view.ViewGroup) controller.get().findViewById(R.id.tabLayout)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        return controller.get().deviceFragmentUI;
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    @Test
    public void panelShowsBoxAndOpensLiveActivity() {
        bindBox(ADDRESS);
        String id = server.addActivity("Launch", System.currentTimeMillis() / 1000, true);
        box = new Box(ADDRESS);
        box.start();
        DeviceFragmentUI panel = openPanel();
        box.publish();   // the observer takes the first report as its baseline and passes on the next

        waitFor("box figures", () -> text(panel.tvNetSpeed).equals("100"));
        assertEquals("KB/s", text(panel.tvSpeedUnit));
        assertEquals("一般", text(panel.tvPhoneSignal));
        assertEquals("未连接Wi-Fi", text(panel.tvWifiNameTV));
        assertEquals("已连接", text(panel.tvEthernetNameTV));
        assertEquals("4G", text(panel.tvTypeName));
        assertEquals(View.VISIBLE, panel.tvActivityNo.getVisibility());
        waitFor("box name", () -> text(panel.tvDeviceName).equals("盒子_334455"));
        assertEquals("未连接", text(panel.tvBluetoothState));

        CommandSender.sendCommand(new StartLivestreamCommandRequest(null, id, "Launch", null, "rtmp://127.0.0.1/x"), null);
        waitFor("live activity", () -> text(panel.tvActivityPreparing).equals("直播中"));
        assertEquals("Launch", text(panel.tvActivityName));
        assertEquals(View.VISIBLE, panel.llActivityName.getVisibility());

        panel.llActivityName.performClick();   // not cached: fetched with activity/get
        waitFor("ActivityUI", () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ActivityUI.class.getName(), open.getComponent().getClassName());
        assertEquals("Launch", ((ActivityModel) open.getParcelableExtra("activity_model")).title);
        panel.llActivityName.performClick();   // now cached: opened at once
        assertEquals(id, ((ActivityModel) shadowOf(controller.get()).getNextStartedActivity()
                .getParcelableExtra("activity_model")).id);
    }

    private static BoxStatus status(String speed, int signal, WifiNetStatus wifi, int state, String activityId) {
        BoxStatus b = new BoxStatus();
        b.timestamp = System.currentTimeMillis();
        b.netStatus = new NetStatus(null, wifi, null, signal, speed);
        b.streamStatus = new StreamStatus();
        b.streamStatus.state = state;
        b.streamStatus.liveActivityId = activityId;
        b.streamStatus.liveActivityTitle = "Talk";
        return b;
    }

    @Test
    public void figuresFollowTheirRules() {
        DeviceFragmentUI panel = openPanel();
        String[][] speeds = {{"500", "500", "B/s"}, {"2048", "2", "KB/s"}, {"1048576", "1024", "KB/s"},
                {"3145728", "3.00", "MB/s"}};
        for (String[] s : speeds) {
            EventBus.getDefault().post(new BoxStatusChangeEvent(status(s[0], -70, null, 1, null)));
            assertEquals(s[0], s[1] + " " + s[2], text(panel.tvNetSpeed) + " " + text(panel.tvSpeedUnit));
        }
        int[] signals = {-57, -105, -106};
        String[] words = {"强", "一般", "弱"};
        for (int i = 0; i < signals.length; i++) {
            EventBus.getDefault().post(new BoxStatusChangeEvent(status("0", signals[i], null, 1, null)));
            assertEquals(words[i], text(panel.tvPhoneSignal));
        }
        // no Wi-Fi, Ethernet or mobile link; no activity
        assertEquals("未连接Wi-Fi 未连接有线网络 未连接4G", text(panel.tvWifiNameTV) + " "
                + text(panel.tvEthernetNameTV) + " " + text(panel.tvTypeName));
        assertEquals(View.GONE, panel.llActivityName.getVisibility());

        EventBus.getDefault().post(new BoxStatusChangeEvent(status("0", -70, new WifiNetStatus(true, "\"Home\""), 0, "99")));
        assertEquals("Home", text(panel.tvWifiNameTV));
        assertEquals("准备中 Talk", text(panel.tvActivityPreparing) + " " + text(panel.tvActivityName));

        // a report without a timestamp is ignored
        BoxStatus untimed = status("0", -70, null, 1, null);
        untimed.timestamp = null;
        EventBus.getDefault().post(new BoxStatusChangeEvent(untimed));
        assertEquals(View.VISIBLE, panel.llActivityName.getVisibility());

        // activity 99 is unknown to the server: the fetch fails with a toast
        panel.llActivityName.performClick();
        waitFor("failure toast", () -> panel.getString(R.string.get_activity_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void staleStatusReturnsToPlaceholders() {
        bindBox(ADDRESS);
        DeviceFragmentUI panel = openPanel();
        EventBus.getDefault().post(new BoxStatusChangeEvent(status("2048", -50, new WifiNetStatus(true, "Home"), 3, "1")));
        panel.lastDataTime = System.currentTimeMillis() - 9900;
        assertTrue(panel.isNewData());
        panel.lastDataTime = System.currentTimeMillis() - 10000;
        assertFalse(panel.isNewData());

        waitFor("placeholders", () -> text(panel.tvNetSpeed).equals("——"));
        assertEquals("—— 未连接 未连接 未连接", text(panel.tvPhoneSignal) + " " + text(panel.tvWifiNameTV) + " "
                + text(panel.tvEthernetNameTV) + " " + text(panel.tvTypeName));
        assertEquals(View.GONE, panel.tvSpeedUnit.getVisibility());
        assertEquals(View.GONE, panel.llActivityName.getVisibility());
        assertEquals("盒子_334455", text(panel.tvDeviceName));
        assertNull(panel.boxStatus);
    }

    @Test
    public void withoutBoxAsksToConnect() {
        DeviceFragmentUI panel = openPanel();

        assertEquals(panel.getString(R.string.please_connect_device), text(panel.tvDeviceName));
        panel.rlWifiSetting.performClick();
        assertEquals(panel.getString(R.string.no_device_history), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
