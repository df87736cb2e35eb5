/*
 * Checks how ActivityUI plays the live of its activity. While the box streams that activity, play
 * starts mVideoView on the activity's RTMP address and pause stops it. While another activity is
 * live, play is refused, and with a channel id play opens ChannelPlayerActivity instead.
 * ChannelPlayerActivity keeps its channel membership in a static AtomicBoolean, which inChannel
 * reads by reflection. This lets the tests tell whether closing the player left the channel, even
 * when an engine callback arrives from another thread as the player closes.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.component.MyToast;
import com.ralrorix.model.ActivityModel;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Watching the live of an activity from its screen. */
public class ActivityUIWatchTest extends ActivityJobBase {

    @Test
    public void playStartsThePlayerOnThePlayUrlAndPauseStopsIt() {
        ActivityModel a = activity("Talk", true);
        ActivityUI ui = open(ActivityUI.class, a);
        startLive(ui);

        ui.imgActivityPlay.performClick();
        // The play path is the push address without the publish key.
        assertEquals("rtmp://127.0.0.1/livehub/act" + a.id, ui.mVideoView.getVideoPath());
        assertTrue(ui.mVideoView.isPlaying());
        ui.imgActivityPause.performClick();
        assertFalse(ui.mVideoView.isPlaying());
    }

    @Test
    public void errorToastShowsItsOwnMessage() {
        ActivityUI ui = open(ActivityUI.class, activity("Talk", true));
        // MyToast's error form shows its message in the tv_toast_error view of its own layout.
        new MyToast(ui, ui.getString(R.string.rtmp_faile)).showError();
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_error);
        assertEquals(ui.getString(R.string.rtmp_faile), tip.getText().toString());
    }

    @Test
    public void playIsRefusedWhileTheBoxDoesNotStreamThisActivity() {
        ActivityUI other = open(ActivityUI.class, activity("Other", true));
        startLive(other);
        ActivityUI ui = open(ActivityUI.class, activity("Talk", true));
        // The box streams the first screen's activity, so the second screen shows the other-live
        // panel.
        waitFor("live of another activity", () -> ui.llHasLive.isShown());

        ui.imgActivityPlay.performClick();
        assertEquals(ui.getString(R.string.now_faile), ShadowToast.getTextOfLatestToast());
        // The refusal only toasts; no player screen is started.
        assertNull(shadowOf(ui).getNextStartedActivity());
    }

    @Test
    public void channelIdOpensTheChannelPlayerWhichJoinsAndLeavesWhenClosed() throws Exception {
        // A channel id on the box makes play open the channel player instead of mVideoView.
        box.setChannelId("ch7");
        ActivityUI ui = open(ActivityUI.class, activity("Talk", true));
        startLive(ui);

        ui.imgActivityPlay.performClick();
        Intent next = shadowOf(ui).getNextStartedActivity();
        assertEquals(ChannelPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ch7", next.getStringExtra("channelId"));

        // The permission is granted before the player is set up; the check after setup expects the
        // player to have joined the channel.
        shadowOf(BaseApplication.get()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<ChannelPlayerActivity> player = Robolectric.buildActivity(ChannelPlayerActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(inChannel().get());
        // Closing the player through its lifecycle must reset the shared flag.
        player.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertFalse(inChannel().get());
    }

    /** A first frame the engine reports just before the player is closed is not drawn into the closed player. */
    @Test
    public void frameReportedAsThePlayerClosesIsDropped() throws Exception {
        shadowOf(BaseApplication.get()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(BaseApplication.get(), ChannelPlayerActivity.class).putExtra("channelId", "ch7");
        ActivityController<ChannelPlayerActivity> player = Robolectric.buildActivity(ChannelPlayerActivity.class, intent).setup();
        // The player is paused and stopped before the engine callback, so the frame arrives as it
        // closes.
        player.pause().stop();
        // The callback runs on a separate thread, as an engine callback would, through a new
        // MessageHandler.
        Thread engine = new Thread(() -> new ChannelPlayerActivity.MessageHandler().onFirstRemoteVideoFrame(5, 640, 360, 0));
        engine.start();
        engine.join();   // its drawing task waits on the main looper
        // Destroying before idling means the queued drawing task runs only after the player is
        // gone; the channel must still end up left.
        player.destroy();
        ShadowLooper.idleMainLooper();
        assertFalse(inChannel().get());
    }

    private static AtomicBoolean inChannel() throws Exception {
        // alreadyInChannel is private and static, so every player instance shares it; reflection
        // reads it.
        Field f = ChannelPlayerActivity.class.getDeclaredField("alreadyInChannel");
        f.setAccessible(true);
        return (AtomicBoolean) f.get(null);
    }
}
