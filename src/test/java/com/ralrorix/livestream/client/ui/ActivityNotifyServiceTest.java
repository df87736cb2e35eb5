/*
 * Checks the status notification that ActivityNotifyService keeps under id 2, read through the
 * shadow NotificationManager. Its title and text follow the bound box's reports. Tapping it leads
 * to MainActivityUI, or to the streamed activity's ActivityUI during a live. Reports come either
 * from a running Box or are written straight into the box's "status" node by report(), which lets
 * a test choose timestamps, signal, speed and stream state. Each write is followed by idling the
 * main looper, so the service's redraw has run before the next assertion.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.JobTestBase;
import com.ralrorix.livestream.client.command.CommandSender;
import com.ralrorix.livestream.client.net.TelteRiaFactory;
import com.ralrorix.livestream.command.request.stream.StartLivestreamCommandRequest;
import com.ralrorix.model.ActivityModel;
import com.ralrorix.model.BoxStatus;
import com.ralrorix.model.NetStatus;
import com.ralrorix.model.StreamStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.Box;

/** The status notification (id 2) follows the bound box. */
public class ActivityNotifyServiceTest extends JobTestBase {
    private static final String ADDRESS = DeviceFragmentUITest.ADDRESS;

    private static Notification notification() {
        NotificationManager nm = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow returns null while nothing has been posted under id 2, so shown() and tap()
        // throw when called before the service has started.
        return shadowOf(nm).getNotification(2);
    }

    private static String shown() {
        Notification n = notification();
        // Title and text are joined with " / " so one comparison checks both.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static Intent tap() {
        // The intent stored in the notification's content PendingIntent, which is where a tap
        // leads.
        return shadowOf(notification().contentIntent).getSavedIntent();
    }

    /** MainActivityUI starts the service; it runs as the system would run it. */
    private static void startFromMain(ActivityController<MainActivityUI> main) {
        Intent intent = shadowOf(main.get()).getNextStartedService();
        assertEquals(ActivityNotifyService.class.getName(), intent.getComponent().getClassName());
        // Built from the exact intent MainActivityUI started, so the service gets the same extras
        // it would get on a device.
        Robolectric.buildService(ActivityNotifyService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void notificationFollowsBox() {
        DeviceFragmentUITest.bindBox(ADDRESS);
        String id = server.addActivity("Launch", System.currentTimeMillis() / 1000, true);
        Box box = new Box(ADDRESS);
        box.start();
        ActivityController<MainActivityUI> main = Robolectric.buildActivity(MainActivityUI.class).setup();
        try {
            box.publish();
            startFromMain(main);
            assertEquals("盒子_334455 / 设备已断开连接", shown());   // the first report is only a baseline
            box.publish();
            ShadowLooper.idleMainLooper();
            // Only after a second report does the text show the signal label and the speed.
            assertEquals("盒子_334455 / 信号：一般      100 KB/s", shown());
            assertEquals(MainActivityUI.class.getName(), tap().getComponent().getClassName());

            // Starts a live with no listener. The box's stream report then switches the title to
            // the activity's name and the text to the stream's frame and bit rates.
            CommandSender.sendCommand(new StartLivestreamCommandRequest(null, id, "Launch", null, "rtmp://127.0.0.1/x"), null);
            waitFor("streaming", () -> shown().startsWith("正在直播：Launch"));
            assertEquals("正在直播：Launch / 正在直播      25 fps      1200 kbps", shown());
            waitFor("activity fetched", () -> ActivityModel.get(id) != null);   // activity/get, as it was not cached
            box.publish();
            ShadowLooper.idleMainLooper();
            // Once the activity is known, a tap opens its ActivityUI with the activity as its
            // extra.
            assertEquals(ActivityUI.class.getName(), tap().getComponent().getClassName());
            assertEquals("Launch", ((ActivityModel) tap().getParcelableExtra("activity_model")).title);
        } finally {
            main.pause().stop().destroy();
            box.stop();
        }
    }

    /** A destroyed service no longer redraws from the box's reports. */
    @Test
    public void destroyedServiceStopsFollowingTheBox() {
        DeviceFragmentUITest.bindBox(ADDRESS);
        // Started directly, without MainActivityUI, to test only the service's own lifetime.
        ServiceController<ActivityNotifyService> service = Robolectric.buildService(ActivityNotifyService.class).create().startCommand(0, 1);
        long t = System.currentTimeMillis();
        // Two equal reports one second apart give the first shown text. The report after destroy
        // uses a different signal and speed, so an unchanged text proves it was ignored.
        report(t, -50, "500", 1);
        report(t + 1000, -50, "500", 1);
        assertEquals("盒子_334455 / 信号：强      0 b/s", shown());
        service.destroy();
        report(t + 2000, -106, "3145728", 1);
        assertEquals("盒子_334455 / 信号：强      0 b/s", shown());
    }

    /** A report in the box's status node, as the box writes it. */
    private static void report(long time, int signal, String speed, int state) {
        BoxStatus b = new BoxStatus();
        b.timestamp = time;
        b.netStatus = new NetStatus(null, null, null, signal, speed);
        b.streamStatus = new StreamStatus();
        b.streamStatus.time = time;
        b.streamStatus.state = state;
        // State 1 carries no stream details and shows the box's name. Any other state carries a
        // live activity id and title, and the title appears as the notification's title.
        if (state != 1) {
            b.streamStatus.streamText = "STREAMING";
            b.streamStatus.liveActivityId = "7";
            b.streamStatus.liveActivityTitle = "Talk";
        }
        // Written to the "status" node of ADDRESS in the form the box uses. The looper is then
        // idled so the service has redrawn before the caller asserts.
        TelteRiaFactory.getTelteRia("status", ADDRESS).setValue(b.toJson());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void reportsFollowTheirRules() {
        ActivityController<MainActivityUI> main = Robolectric.buildActivity(MainActivityUI.class).setup();
        try {
            startFromMain(main);   // no bound box
            assertEquals("盒子 / 没有绑定设备", shown());
            assertEquals(MainActivityUI.class.getName(), tap().getComponent().getClassName());

            DeviceFragmentUITest.bindBox(ADDRESS);
            // A second start command after binding makes the running service show the newly bound
            // box instead of the no-box text.
            Robolectric.buildService(ActivityNotifyService.class).create().startCommand(0, 2);
            long t = System.currentTimeMillis();
            report(t, -50, "500", 1);
            report(t + 1000, -50, "500", 1);
            assertEquals("盒子_334455 / 信号：强      0 b/s", shown());
            // A newer report with a weaker signal (-106) and a higher speed changes both parts of
            // the text.
            report(t + 2000, -106, "3145728", 1);
            assertEquals("盒子_334455 / 信号：弱      3.00 MB/s", shown());
            report(t + 1500, -80, "1048576", 1);   // older than the last report
            assertEquals("盒子_334455 / 设备已断开连接", shown());
            // A report newer than the last accepted one (t + 2500 after t + 2000) is shown again.
            report(t + 2500, -80, "1048576", 1);
            assertEquals("盒子_334455 / 信号：一般      1024 KB/s", shown());
            report(t + 6000, -80, "1048576", 1);   // more than 3 s after the last: the link was lost
            assertEquals("盒子_334455 / 设备已断开连接", shown());

            // States 0 and 5 each show the live activity's title with their own state text and
            // zero rates, even though a speed was reported.
            report(t + 7000, -80, "0", 0);
            assertEquals("正在直播：Talk / 正在准备直播      0 fps      0 kbps", shown());
            report(t + 8000, -80, "0", 5);
            assertEquals("正在直播：Talk / 网络读写错误      0 fps      0 kbps", shown());
        } finally {
            main.pause().stop().destroy();
        }
    }
}
