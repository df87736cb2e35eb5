/*
 * Drives the feedback and recovery screens under Robolectric and checks what each one starts or
 * shows. The send helper builds a fresh FeedbackUI for every call, fills both fields and clicks
 * the right-hand title button. Each test then reads the outcome from that activity: its next
 * started intent, the error on a field, the latest toast or whether it is finishing.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.JobTestBase;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.GlobalInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Feedback handed to an e-mail app, and the recovery page, both started by intent. */
public class FeedbackUITest extends JobTestBase {

    /**
     * Each call sets up its own activity, so two calls in one test give two independent screens.
     * The click has already happened when it returns, so callers only inspect results.
     */
    private static FeedbackUI send(String text, String email) {
        FeedbackUI ui = Robolectric.buildActivity(FeedbackUI.class).setup().get();
        ((EditText) ui.findViewById(R.id.edt_feedback)).setText(text);
        ((EditText) ui.findViewById(R.id.edt_email)).setText(email);
        ui.findViewById(R.id.tv_right).performClick();
        return ui;
    }

    @Test
    public void feedbackGoesToAnEmailAppWithAValidAddress() {
        FeedbackUI ui = send("too slow", "anna@mail.example");

        // The started intent is a chooser that wraps the real send intent in EXTRA_INTENT, so the
        // assertions read that inner intent.
        Intent mail = shadowOf(ui).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The body joins the feedback text and the address with a colon. For example, "too slow"
        // and the address give "too slow:" followed by the address.
        assertEquals("too slow:anna@mail.example", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(ui.isFinishing());
    }

    @Test
    public void sendNeedsBothFieldsAValidAddressAndAnEmailApp() {
        FeedbackUI ui = send("too slow", "anna");
        EditText email = ui.findViewById(R.id.edt_email);
        assertEquals(ui.getString(R.string.email_error), email.getError().toString());
        assertFalse(ui.isFinishing());
        email.setText("");
        // With the address emptied, the send button must be unclickable, so sending requires both
        // fields to be non-empty.
        assertFalse(ui.findViewById(R.id.tv_right).isClickable());

        // From here on, Robolectric checks that a started activity has a handler. With no e-mail
        // app registered, sending shows the no-install toast and still finishes the screen.
        shadowOf(BaseApplication.get()).checkActivities(true);
        FeedbackUI noApp = send("too slow", "anna@mail.example");
        assertEquals(ui.getString(R.string.no_install_email), ShadowToast.getTextOfLatestToast());
        assertTrue(noApp.isFinishing());
    }

    @Test
    public void recoveryShowsItsPageAndTitle() {
        RecoveryUI ui = Robolectric.buildActivity(RecoveryUI.class).setup().get();

        assertEquals(ui.getString(R.string.recovery), ((TextView) ui.findViewById(R.id.title)).getText().toString());
        // The recovery page loads its fixed URL into the WebView. The right button then opens
        // feedback, and the back area finishes the screen.
        assertEquals(GlobalInfo.URL_RECOVERY, shadowOf((WebView) ui.findViewById(R.id.my_webview)).getLastLoadedUrl());
        ui.findViewById(R.id.tv_right).performClick();
        assertEquals(FeedbackUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
        ui.findViewById(R.id.ll_back).performClick();
        assertTrue(ui.isFinishing());
    }
}
