/*
 * Drives ActivityUI through a live stream against a Box whose stream state the tests set, and
 * checks what the screen shows and sends. Each test opens the screen and waits for the loading
 * panel to clear. It then changes the box's state through startLive, through report writes to the
 * stream/status or status paths, or through CommandSender. Finally it reads the resulting views,
 * toasts, vibration and server records. The box, the server, open, activity, startLive and waitFor
 * come from ActivityJobBase. waitLive keeps the box publishing, so any wait that needs fresh
 * status can finish.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Insets;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.command.CommandSender;
import com.ralrorix.livestream.client.common.CustomDialogFactory;
import com.ralrorix.livestream.client.model.LiveStream;
import com.ralrorix.livestream.client.net.TelteRiaFactory;
import com.ralrorix.livestream.command.request.stream.StartLivestreamCommandRequest;
import com.ralrorix.model.ActivityModel;
import com.ralrorix.model.BoxStatus;
import com.ralrorix.model.NetStatus;
import com.ralrorix.model.StreamStatus;
import com.telteria.client.DataSnapshot;
import com.telteria.client.TelteriaError;
import com.telteria.client.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Box;

/** Live status, start, stop and quality on ActivityUI, against the box stand-in. */
public class ActivityUILiveTest extends ActivityJobBase {

    /** Waits as waitFor does while the box reports its status twice a second, as its heartbeat would. */
    private void waitLive(String what, BooleanSupplier condition) {
        // Held in a one-slot array so the lambda can change it; starting at zero makes the first
        // poll publish at once.
        long[] next = {0};
        waitFor(what, () -> {
            if (System.currentTimeMillis() >= next[0]) {
                // Without these publishes the screen sees no fresh status and brings the loading
                // panel back, as statusDrivesTipFiguresButtonLoadingAndAlert shows.
                box.publish();
                next[0] = System.currentTimeMillis() + 500;
            }
            return condition.getAsBoolean();
        });
    }

    /** Opens the screen and waits until the loading panel has gone with the box's fresh status. */
    private ActivityUI openLoaded(ActivityModel a) {
        ActivityUI ui = open(ActivityUI.class, a);
        // Waiting for the panel to appear first keeps the next wait from passing on a screen that
        // has not shown its loading panel yet.
        waitFor("loading panel", ui.llLoadData::isShown);
        waitLive("status", () -> !ui.llLoadData.isShown());
        return ui;
    }

    /** The box reports its stream in the given state, on stream/status, or on status with a net speed. */
    private void report(int state, String netSpeed) {
        // Starts from the box's current stream status so only the state changes; other fields such
        // as time stay as the box has them.
        StreamStatus s = box.streamStatus();
        s.state = state;
        if (netSpeed == null) {
            TelteRiaFactory.getTelteRia("stream/status", ADDRESS).setValue(s.toJson());
        } else {
            BoxStatus b = new BoxStatus();
            // The stream's own time doubles as the report's timestamp.
            b.timestamp = s.time;
            b.streamStatus = s;
            b.netStatus = new NetStatus(null, null, null, -70, netSpeed);
            TelteRiaFactory.getTelteRia("status", ADDRESS).setValue(b.toJson());
        }
        // Runs the listeners the write queued on the main looper, so the caller can read the views
        // as soon as report returns.
        ShadowLooper.idleMainLooper();
    }

    private static int button(ActivityUI ui) {
        // The drawable resource the play button's background was inflated from; the start and stop
        // selectors tell idle from live.
        return shadowOf(ui.tvPlayState.getBackground()).getCreatedFromResId();
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    /** Status reports set tip, figures and button; the loading panel follows fresh status; five errors alert. */
    @Test
    public void statusDrivesTipFiguresButtonLoadingAndAlert() {
        ActivityUI ui = openLoaded(activity("status", true));
        // The window hands the screen, laid out under the translucent status bar, that bar's height.
        ui.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build());
        // Lets the inset handling run before the title bar's position is read.
        ShadowLooper.idleMainLooper();
        assertEquals(24, ui.rlTopTitle.getTop());   // the title bar sits below the bar
        assertEquals(R.drawable.push_start_selector, button(ui));
        startLive(ui);
        // Once live, the figures come from the box's reported bitrate and frame rate.
        assertEquals("1200 25", text(ui.tvBitrate) + " " + text(ui.tvFPS));
        assertEquals(R.drawable.push_stop_selector, button(ui));
        // Speeds are bytes per second scaled by 1024: 512 stays in bytes, 102400 / 1024 = 100 KB,
        // and 2097152 / 1048576 = 2.00 MB with two decimals.
        report(3, "512");
        assertEquals("512" + ui.getString(R.string.unit_b), text(ui.tvNetSpeed) + text(ui.tvUnitSpeed));
        report(3, "102400");
        assertEquals("100" + ui.getString(R.string.unit_kb), text(ui.tvNetSpeed) + text(ui.tvUnitSpeed));
        report(3, "2097152");
        assertEquals("2.00" + ui.getString(R.string.unit_mb), text(ui.tvNetSpeed) + text(ui.tvUnitSpeed));

        Vibrator vibrator = (Vibrator) ui.getSystemService(Context.VIBRATOR_SERVICE);
        // Each pair is a reported state and the tip it should show; none of them is state 3, so
        // the button goes back to start every time.
        int[][] tips = {{5, R.string.state_ioerror}, {14, R.string.state_disconnected}, {-1, R.string.state_unknown},
                {42, R.string.state_null}, {2, R.string.state_connecting}};
        for (int[] t : tips) {
            // The vibrator stays off through the first four reports, which shows the alert waits
            // for the fifth.
            assertFalse(shadowOf(vibrator).isVibrating());
            report(t[0], null);
            assertEquals(ui.getString(t[1]), text(ui.tvTip));
            assertEquals(R.drawable.push_start_selector, button(ui));
        }
        // The fifth non-live report in a row sets off the vibrator.
        assertTrue(shadowOf(vibrator).isVibrating());

        // Nothing publishes during this wait, so the status goes stale and the loading panel
        // returns; waitLive then publishes again and the panel clears.
        waitFor("loading panel back", ui.llLoadData::isShown);
        waitLive("loading panel gone", () -> !ui.llLoadData.isShown());
    }

    /** Start sends the stream's push URL to the box; the first state 3 reports livestream/start, once. */
    @Test
    public void startSendsPushUrlAndReportsOnce() {
        ActivityModel a = activity("start", true);
        ActivityUI ui = openLoaded(a);
        List<String> sent = new ArrayList<>();
        // Collects the json field of every request stored under server/request; the map values are
        // the queued requests, so sent.get(0) is the first command the screen sent.
        TelteRiaFactory.getTelteRia("server/request", ADDRESS).addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() instanceof Map) {
                    for (Object request : ((Map<?, ?>) snapshot.getValue()).values()) {
                        sent.add((String) ((Map<?, ?>) request).get("json"));
                    }
                }
            }

            public void onCancelled(TelteriaError error) {
            }
        });
        startLive(ui);
        // This toast appears when the screen sees state 3 after start and reports the live to the
        // server.
        waitFor("start reported", () -> ShadowToast.showedToast("直播已开始"));
        assertEquals("live", server.liveState(a.id));
        StartLivestreamCommandRequest req = new Gson().fromJson(sent.get(0), StartLivestreamCommandRequest.class);
        LiveStream stream = new Gson().fromJson(req.data, LiveStream.class);
        assertEquals("startLivestream " + a.id, req.cmd + " " + req.activityId);
        // The push URL is the box's RTMP base, the activity id after act, and the publish key of
        // the stream the request carries in its data field.
        assertEquals("rtmp://127.0.0.1/livehub/act" + a.id + "?key=" + stream.publishKey, req.pushUrl);
        // Later state 3 reports, with or without a net speed, must add no toast, so start is
        // reported only once.
        int toasts = ShadowToast.shownToastCount();
        report(3, null);
        report(3, "1024");
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** A wrong word keeps streaming; the right one stops the box and reports livestream/end. */
    @Test
    public void stopNeedsTheRightWord() {
        ActivityModel a = activity("stop", true);
        ActivityUI ui = openLoaded(a);
        startLive(ui);
        ui.tvPlayState.performClick();
        // The dialog's content root, so both the field and the OK button can be found from it.
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.edt_confirm).getRootView();
        ((EditText) confirm.findViewById(R.id.edt_confirm)).setText("示");
        confirm.findViewById(R.id.dialog_ok).performClick();
        assertEquals("输入错误", ShadowToast.getTextOfLatestToast());
        // A wrong word only toasts and leaves the box streaming.
        assertEquals(Box.STATE_STREAMING, box.streamStatus().state);

        ((EditText) confirm.findViewById(R.id.edt_confirm)).setText("示例");
        confirm.findViewById(R.id.dialog_ok).performClick();
        // The right word stops the box, and the server records the live as ended.
        waitFor("end reported", () -> "ended".equals(server.liveState(a.id)));
        assertEquals(Box.STATE_IDLE, box.streamStatus().state);
    }

    /** The grid sends position + 1 to the box and the label follows; refused while loading or streaming. */
    @Test
    public void qualityLevelSentAndRefusedWhileLoadingOrStreaming() {
        ActivityUI ui = open(ActivityUI.class, activity("quality", true));
        // Probes while the loading panel shows: quality is refused with the load_data toast and
        // the picker stays closed.
        waitFor("loading panel", ui.llLoadData::isShown);
        ui.llQuality.performClick();
        assertEquals(ui.getString(R.string.load_data), ShadowToast.getTextOfLatestToast());
        assertFalse(ui.rlQuality.isShown());

        waitLive("status", () -> !ui.llLoadData.isShown());
        ui.llQuality.performClick();
        assertEquals(4, ui.gridviewQuality.getAdapter().getCount());
        // Position 3 is the fourth of four levels; the screen sends position + 1, so the box gets
        // level 4.
        ui.gridviewQuality.performItemClick(null, 3, 3);
        waitFor("level set", () -> ShadowToast.showedToast("设置清晰度成功"));
        assertEquals(4, box.streamStatus().encodingSizeLevel);
        // The label changes only when a later status carries the new level, hence waitLive.
        waitLive("label", () -> "蓝光".equals(text(ui.tvQuality)));

        startLive(ui);
        ui.llQuality.performClick();
        // Once live, quality changes are refused and the picker stays closed.
        assertEquals(ui.getString(R.string.please_over_first), ShadowToast.getTextOfLatestToast());
        assertFalse(ui.rlQuality.isShown());
    }

    /** Start's refusals: unpaid panel, time_tip past 15 h, prompt while the box streams another activity. */
    @Test
    public void startRefusedUnpaidLateOrWhileAnotherStreams() {
        ActivityUI unpaid = open(ActivityUI.class, activity("unpaid", false));
        // An unpaid activity shows the pay panel instead of the live controls.
        waitFor("unpaid panel", unpaid.llNoPay::isShown);

        ActivityModel late = activity("late", true);
        // startTime is in seconds; moving it back 16 hours puts the activity past the 15-hour
        // limit, so start toasts time_tip and the box stays idle.
        late.startTime -= 16 * 3600;
        ActivityUI lateUi = openLoaded(late);
        lateUi.tvPlayState.performClick();
        waitFor("time_tip", () -> ShadowToast.showedToast(lateUi.getString(R.string.time_tip)));
        assertEquals(Box.STATE_IDLE, box.streamStatus().state);

        ActivityModel other = activity("other", true);
        // A direct command makes the box stream another activity before this screen opens.
        CommandSender.sendCommand(
                new StartLivestreamCommandRequest(null, other.id, other.title, null, "rtmp://h/x"), null);
        ActivityUI ui = openLoaded(activity("this", true));
        waitLive("other live shown", ui.llHasLive::isShown);
        // The panel names the activity the box is streaming, not the one on screen.
        assertEquals("other", text(ui.tvLiveName));
        ui.tvPlayState.performClick();
        // Start opens a dialog asking to stop the other live first, and quality points to the
        // activity settings.
        assertEquals(ui.getString(R.string.please_stop_first),
                text((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)));
        ui.llQuality.performClick();
        assertEquals(ui.getString(R.string.to_activity_setting), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the confirm dialog straight from the factory, without showing it, and reads its
     * message view.
     */
    @Test
    public void confirmDialogShowsItsMessage() {
        ActivityUI ui = open(ActivityUI.class, activity("Talk", true));
        Dialog confirm = CustomDialogFactory.createConfirmDialog(ui, "停止直播？", false, ActivityUI.class);
        assertEquals("停止直播？", text((TextView) confirm.findViewById(R.id.tv_message)));
    }
}
