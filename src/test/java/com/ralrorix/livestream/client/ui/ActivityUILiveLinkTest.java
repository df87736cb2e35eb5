/*
 * Checks that while the box streams one activity, another activity's screen shows the live
 * activity's name. A tap on that name opens the live activity's ActivityUI, fetching the activity
 * from the server when it is not cached. Two tests hold the server's monitor so that the
 * activity/get reply is held back while the box's stream ends. The late reply must then be refused
 * with a toast, and no screen is opened.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.command.request.stream.StopLivestreamCommandRequest;
import com.ralrorix.livestream.client.command.CommandSender;
import com.ralrorix.livestream.client.net.TelteRiaFactory;
import com.ralrorix.model.ActivityModel;
import com.ralrorix.model.BoxStatus;
import com.ralrorix.model.NetStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The name of the activity the box streams links to that activity's screen. */
public class ActivityUILiveLinkTest extends ActivityJobBase {

    @Test
    public void liveNameOpensTheStreamedActivityFetchedFromTheServer() {
        ActivityModel live = activity("LiveOne", true);
        // The box is streaming LiveOne before the second screen opens, so that screen shows
        // LiveOne as the current live.
        startLive(open(ActivityUI.class, live));
        ActivityUI ui = open(ActivityUI.class, activity("Talk", true));
        waitFor("live name", () -> ui.llHasLive.isShown());
        assertEquals("LiveOne", ui.tvLiveName.getText().toString());

        ui.tvLiveName.performClick();
        // The tap finishes this screen and starts ActivityUI for LiveOne. The fetched activity is
        // also stored in the ActivityModel cache.
        waitFor("screen of the live activity", ui::isFinishing);
        Intent next = shadowOf(ui).getNextStartedActivity();
        assertEquals(ActivityUI.class.getName(), next.getComponent().getClassName());
        assertEquals("LiveOne", ((ActivityModel) next.getParcelableExtra("activity_model")).title);
        assertEquals(live.id, ActivityModel.get(live.id).id);
    }

    @Test
    public void replyAfterTheBoxReportsNoStreamIsRefused() {
        startLive(open(ActivityUI.class, activity("LiveOne", true)));
        ActivityUI ui = open(ActivityUI.class, activity("Talk", true));
        waitFor("live name", () -> ui.llHasLive.isShown());
        box.stop();   // no heartbeat brings the stream back
        synchronized (server) {
            // activity/get waits for the server while the box reports a status without a stream
            ui.tvLiveName.performClick();
            BoxStatus b = new BoxStatus();
            b.timestamp = System.currentTimeMillis();
            // A report with a timestamp and a net status but no stream status means no stream. The
            // screen must register it while the reply is still held.
            b.netStatus = new NetStatus(null, null, null, -70, "0");
            TelteRiaFactory.getTelteRia("status", ADDRESS).setValue(b.toJson());
            waitFor("no stream", () -> !ui.isStreamingNotCurrent());
        }
        // Once the lock is released, the held reply arrives and is refused because the box no
        // longer streams.
        waitFor("refusal", () -> ui.getString(R.string.no_activity_in).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ui.isFinishing());
    }

    @Test
    public void cachedActivityOpensAtOnceAndAReplyForAnotherIdIsRefused() {
        ActivityModel live = activity("LiveOne", true);
        startLive(open(ActivityUI.class, live));
        // With the live activity cached, the tap opens it at once, with no server request.
        ActivityModel.put(live);
        ActivityUI ui = open(ActivityUI.class, activity("Talk", true));
        waitFor("live name", () -> ui.llHasLive.isShown());
        ui.tvLiveName.performClick();
        assertTrue(ui.isFinishing());
        assertEquals(live.id, ((ActivityModel) shadowOf(ui).getNextStartedActivity().getParcelableExtra("activity_model")).id);

        // Clearing the cache makes the next tap ask the server, so its reply can be held.
        ActivityModel.clearData();
        ActivityUI other = open(ActivityUI.class, activity("Other", true));
        waitFor("live name", () -> other.llHasLive.isShown());
        synchronized (server) {
            // activity/get waits for the server while the box ends that live
            other.tvLiveName.performClick();
            // Stopping with no listener ends the live while the reply is still held.
            CommandSender.sendCommand(new StopLivestreamCommandRequest(), null);
            waitFor("live ended", () -> !other.isStreamingNotCurrent());
        }
        waitFor("refusal", () -> other.getString(R.string.no_activity_in).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(other.isFinishing());
        // No screen is started for the refused reply.
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
