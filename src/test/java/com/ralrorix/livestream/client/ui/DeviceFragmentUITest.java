/*
 * Checks DeviceFragmentUI, the second tab of MainActivityUI, against box statuses. These arrive
 * either from the Box publishing or as BoxStatusChangeEvents posted on the default EventBus. A
 * posted status is rendered at once. A refresh task treats data older than 10 seconds as stale and
 * clears the panel to placeholders. Tapping the live-activity row opens ActivityUI, using
 * ActivityModel's cache when it holds the activity and fetching it from the server otherwise.
 * After each test, close tears down the screen opened by openPanel and stops the box.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.ralrorix.livestream.client.JobTestBase;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.command.CommandSender;
import com.ralrorix.livestream.client.event.BoxStatusChangeEvent;
import com.ralrorix.livestream.client.model.DeviceModel;
import com.ralrorix.livestream.command.request.stream.StartLivestreamCommandRequest;
import com.ralrorix.model.ActivityModel;
import com.ralrorix.model.BoxStatus;
import com.ralrorix.model.NetStatus;
import com.ralrorix.model.StreamStatus;
import com.ralrorix.model.WifiNetStatus;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Box;

/** The device tab of the main screen shows what the bound box reports. */
public class DeviceFragmentUITest extends JobTestBase {
    /**
     * Shared with other tests as the address of the bound box.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    private ActivityController<MainActivityUI> controller;
    private final Box box = new Box(ADDRESS);

    /** A bound box, saved through DeviceModel as the search screen saves it. */
    static void bindBox(String address) {
        // A Robolectric Bluetooth device with that address, saved as the bound device.
        DeviceModel.saveDevice(ShadowBluetoothDevice.newInstance(address));
    }

    @After
    public void close() {
        // Some tests destroy the screen themselves, so a second destroy is skipped.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        box.stop();
    }

    private DeviceFragmentUI openPanel() {
        controller = Robolectric.buildActivity(MainActivityUI.class).setup();
        ((android.view.ViewGroup) controller.get().findViewById(R.id.tabLayout)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        return controller.get().deviceFragmentUI;
    }

    private static String text(TextView... views) {
        StringBuilder s = new StringBuilder();
        for (TextView v : views) {
            // Joins the views' texts with single spaces, so several views compare as one string.
            s.append(s.length() > 0 ? " " : "").append(v.getText());
        }
        return s.toString();
    }

    @Test
    public void panelShowsBoxAndOpensLiveActivity() {
        bindBox(ADDRESS);
        // The start time is now, in seconds.
        String id = server.addActivity("Launch", System.currentTimeMillis() / 1000, true);
        box.start();
        DeviceFragmentUI panel = openPanel();
        box.publish();   // the observer takes the first report as its baseline and passes on the next

        waitFor("box figures", () -> text(panel.tvNetSpeed).equals("100"));
        assertEquals("100 KB/s 一般 未连接Wi-Fi 已连接 4G", text(panel.tvNetSpeed, panel.tvSpeedUnit,
                panel.tvPhoneSignal, panel.tvWifiNameTV, panel.tvEthernetNameTV, panel.tvTypeName));
        assertEquals(View.VISIBLE, panel.tvActivityNo.getVisibility());
        // The box name ends with the last six hex digits of ADDRESS.
        waitFor("box name", () -> text(panel.tvDeviceName).equals("盒子_334455"));
        assertEquals("未连接", text(panel.tvBluetoothState));

        // The command makes the box stream the activity, and the row then shows it as live with
        // its title.
        CommandSender.sendCommand(new StartLivestreamCommandRequest(null, id, "Launch", null, "rtmp://127.0.0.1/x"), null);
        waitFor("live activity", () -> text(panel.tvActivityPreparing, panel.tvActivityName).equals("直播中 Launch"));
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

    private static void post(String speed, int signal, WifiNetStatus wifi, int state, String activityId) {
        BoxStatus b = new BoxStatus();
        // The timestamp is needed; the untimed report in figuresFollowTheirRules shows that a
        // status without one is ignored.
        b.timestamp = System.currentTimeMillis();
        b.netStatus = new NetStatus(null, wifi, null, signal, speed);
        b.streamStatus = new StreamStatus();
        b.streamStatus.state = state;
        b.streamStatus.liveActivityId = activityId;
        b.streamStatus.liveActivityTitle = "Talk";
        // The panel has handled the event when post returns, so callers read views without idling
        // the looper.
        EventBus.getDefault().post(new BoxStatusChangeEvent(b));
    }

    @Test
    public void figuresFollowTheirRules() {
        DeviceFragmentUI panel = openPanel();
        // Pairs of reported bytes per second and expected text: 500 stays in bytes, 2048 / 1024 =
        // 2 KB, 1048576 is still shown as 1024 KB, and 3145728 / 1048576 = 3.00 MB, so MB starts
        // above 1 MB.
        String[] speeds = {"500", "500 B/s", "2048", "2 KB/s", "1048576", "1024 KB/s", "3145728", "3.00 MB/s"};
        for (int i = 0; i < speeds.length; i += 2) {
            post(speeds[i], -70, null, 1, null);
            assertEquals(speeds[i + 1], text(panel.tvNetSpeed, panel.tvSpeedUnit));
        }
        // Pairs of signal and label: -57 gets the strong label, -105 is still the middle one, and
        // -106 drops to the weak one.
        String[] signals = {"-57", "强", "-105", "一般", "-106", "弱"};
        for (int i = 0; i < signals.length; i += 2) {
            post("0", Integer.parseInt(signals[i]), null, 1, null);
            assertEquals(signals[i + 1], text(panel.tvPhoneSignal));
        }
        // With no Wi-Fi, wired or 4G in the report, each view shows its not-connected text.
        assertEquals("未连接Wi-Fi 未连接有线网络 未连接4G", text(panel.tvWifiNameTV, panel.tvEthernetNameTV, panel.tvTypeName));
        assertEquals(View.GONE, panel.llActivityName.getVisibility());   // state 1: no activity

        // The SSID's surrounding quotes are stripped, and state 0 with an activity id shows that
        // activity as preparing.
        post("0", -70, new WifiNetStatus(true, "\"Home\""), 0, "99");
        assertEquals("Home", text(panel.tvWifiNameTV));
        assertEquals("准备中 Talk", text(panel.tvActivityPreparing, panel.tvActivityName));

        BoxStatus untimed = new BoxStatus();   // a report without a timestamp is ignored
        untimed.netStatus = new NetStatus(null, null, null, -70, "0");
        EventBus.getDefault().post(new BoxStatusChangeEvent(untimed));
        // The earlier status stays in place, so the activity row is still shown.
        assertEquals(View.VISIBLE, panel.llActivityName.getVisibility());

        panel.llActivityName.performClick();   // activity 99 is unknown to the server
        waitFor("failure toast", () -> panel.getString(R.string.get_activity_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void withoutBoxThenStaleStatus() {
        DeviceFragmentUI panel = openPanel();
        // Without a bound box the name asks for a device to be connected, and Wi-Fi settings
        // refuse with a toast.
        assertEquals(panel.getString(R.string.please_connect_device), text(panel.tvDeviceName));
        panel.rlWifiSetting.performClick();
        assertEquals(panel.getString(R.string.no_device_history), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        bindBox(ADDRESS);
        post("2048", -50, new WifiNetStatus(true, "Home"), 3, "1");
        // Status is fresh until it is 10 s old: 9900 ms passes and 10000 ms fails.
        panel.lastDataTime = System.currentTimeMillis() - 9900;
        assertTrue(panel.isNewData());
        panel.lastDataTime = System.currentTimeMillis() - 10000;   // no status for 10 s
        assertFalse(panel.isNewData());
        // The refresh task then replaces the figures with placeholders, hides the unit and the
        // activity row, keeps the box name and drops boxStatus.
        waitFor("placeholders", () -> text(panel.tvNetSpeed).equals("——"));
        assertEquals("—— 未连接 未连接 未连接", text(panel.tvPhoneSignal, panel.tvWifiNameTV,
                panel.tvEthernetNameTV, panel.tvTypeName));
        assertEquals(View.GONE, panel.tvSpeedUnit.getVisibility());
        assertEquals(View.GONE, panel.llActivityName.getVisibility());
        assertEquals("盒子_334455", text(panel.tvDeviceName));
        assertNull(panel.boxStatus);
    }

    private static long refreshThreads() {
        // Counts threads whose stack holds a DelayedWorkQueue frame, that is, threads waiting in a
        // scheduled executor's queue.
        return Thread.getAllStackTraces().values().stream().filter(stack -> java.util.Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().endsWith("DelayedWorkQueue"))).count();
    }

    @Test
    public void restartsKeepOneRefreshThreadAndAMadeAgainViewKeepsTheStatus() {
        DeviceFragmentUI panel = openPanel();
        long before = refreshThreads();
        for (int i = 0; i < 3; i++) {
            // Each restart must end the refresh thread of the previous start, so the count falls
            // back to its first value.
            controller.pause().stop().start().resume();
        }
        waitFor("old refresh threads ended", () -> refreshThreads() <= before);

        FragmentManager fm = controller.get().getSupportFragmentManager();
        // Detaching and attaching rebuilds the fragment's view, and the new view must still show
        // posted figures.
        fm.beginTransaction().detach(panel).commitNow();
        fm.beginTransaction().attach(panel).commitNow();
        post("2048", -70, null, 1, null);
        assertEquals("2 KB/s", text(panel.tvNetSpeed, panel.tvSpeedUnit));
    }

    @Test
    public void fetchOutlivingItsStatusOrItsScreen() {
        String id = server.addActivity("Talk", System.currentTimeMillis() / 1000, true);
        DeviceFragmentUI panel = openPanel();
        // Waits until the activity list fragment's own request has finished, so its load cannot
        // refill the cache cleared next.
        waitFor("activity list", () -> ReflectionHelpers.getField(controller.get().activityListFragmentUI, "requestHandle") == null);
        ActivityModel.clearData();   // so the tap fetches the activity
        post("0", -70, null, 3, id);
        panel.llActivityName.performClick();
        panel.boxStatus = null;   // as the refresh task drops a stale status while the fetch is out
        // With no status left when the answer arrives, the tap ends in the no_activity toast and
        // opens nothing.
        waitFor("no activity", () -> panel.getString(R.string.no_activity).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        post("0", -70, null, 3, "99");   // unknown to the server, and the screen is left before it answers
        panel.llActivityName.performClick();
        // The screen is destroyed while the fetch for activity 99 is still out.
        controller.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1000;
        // Gives the answer a second to arrive after the screen is gone; the test then checks that
        // the fragment is no longer added.
        waitFor("the answer", () -> System.currentTimeMillis() > end);
        assertFalse(panel.isAdded());
    }
}
