/*
 * Opens ActivityUI's share sheet and picks its items by grid position. It then checks the
 * clipboard, the WeChat requests logged under the WeChat tag, and the toasts. share clicks the
 * share control, taps an item in the latest dialog's grid and idles the main looper; clip reads
 * the first item of the primary clip. A channel id published by the box replaces the activity's
 * share URL with a channel page URL.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.GridView;

import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.wxapi.WXEntryActivity;
import com.ralrorix.model.ActivityModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The share sheet of an activity's screen. */
public class ActivityUIShareTest extends ActivityJobBase {
    /**
     * Grid positions of the share sheet's items.
     */
    private static final int FRIEND = 0, TIMELINE = 1, COPY = 2;

    @Test
    public void copyPutsTheShareUrlOnTheClipboard() {
        ActivityModel a = activity("Talk", true);
        ActivityUI ui = open(ActivityUI.class, a);

        share(ui, COPY);
        assertEquals(a.shareUrl, clip(ui));
        assertEquals(ui.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatFriendAndTimelineChannelPageAndNoShareUrl() {
        ActivityModel a = activity("Talk", true);
        ActivityUI ui = open(ActivityUI.class, a);
        share(ui, FRIEND);
        share(ui, TIMELINE);
        List<String> requests = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WeChat")) {
            // Each WeChat share logs one request line; scene 0 is the friend chat and scene 1 the
            // timeline.
            requests.add(item.msg);
        }
        assertEquals(Arrays.asList("share scene=0 title=Talk url=" + a.shareUrl,
                "share scene=1 title=Talk url=" + a.shareUrl), requests);
        // WeChat answers by starting the program's callback activity
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(ui).getNextStartedActivity()).setup();
        // Building WXEntryActivity from the intent the share started is what produces the
        // share_success toast.
        assertEquals(ui.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

        // Once the box reports a channel id, copy gives the channel page for that id instead of
        // the activity's share URL.
        box.setChannelId("ch7");
        box.publish();
        ShadowLooper.idleMainLooper();
        share(ui, COPY);
        assertEquals("http://static.share.example/html/agora/client/meeting.html?channelId=ch7", clip(ui));

        ActivityModel noLink = activity("No link", true);
        noLink.shareUrl = null;
        ActivityUI other = open(ActivityUI.class, noLink);
        share(other, COPY);
        // An activity without a share URL copies nothing and toasts get_share_url_error; the
        // clipboard keeps the earlier link.
        assertEquals(ui.getString(R.string.get_share_url_error), ShadowToast.getTextOfLatestToast());
        assertEquals("http://static.share.example/html/agora/client/meeting.html?channelId=ch7", clip(ui));
    }

    private static void share(ActivityUI ui, int position) {
        ui.llShare.performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview_share);
        // Position and id are the same here: the index of the sheet's item.
        grid.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private static String clip(ActivityUI ui) {
        ClipboardManager cm = (ClipboardManager) ui.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
