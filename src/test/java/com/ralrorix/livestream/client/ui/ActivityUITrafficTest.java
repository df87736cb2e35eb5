/*
 * Walks the purchase of traffic packages into TrafficUI and then through PayUI, starting from
 * ActivityUI's unpaid panel or from ActivitySettingUI. TrafficUI lists packages in a RecyclerView
 * nested inside the first child of its recyclerView field. list finds that list, row idles the
 * looper so the holder at a position is bound, and rows reads every title in order. The server
 * refuses payment until setPayAccepting(true); a successful payment returns to a fresh ActivityUI
 * for the same activity.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrorix.livestream.client.R;
import com.ralrorix.model.ActivityModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Buying traffic for an activity, from its unpaid panel or its settings. */
public class ActivityUITrafficTest extends ActivityJobBase {

    @Test
    public void unpaidPanelLeadsToPaymentAndBackToTheActivity() {
        ActivityModel a = activity("Talk", false);
        ActivityUI ui = open(ActivityUI.class, a);
        waitFor("unpaid panel", () -> ui.llNoPay.isShown());

        ui.tvToPay.performClick();
        // The unpaid activity is offered both packages, and the balance shown is the account's.
        TrafficUI traffic = next(ui, TrafficUI.class);
        assertEquals(List.of("免费套餐", "专业套餐"), rows(traffic));
        assertEquals("￥100.00", traffic.tvUserBalance.getText().toString());
        // The second package costs more than the balance, so the button text changes and paying
        // only toasts.
        row(traffic, 1).performClick();
        assertEquals(traffic.getString(R.string.balance_pay_no_enought), traffic.btnPay.getText().toString());
        traffic.btnPay.performClick();
        assertEquals(traffic.getString(R.string.balance_no_enough), ShadowToast.getTextOfLatestToast());
        // The first package is affordable, so paying starts PayUI with the intent read below.
        row(traffic, 0).performClick();
        traffic.btnPay.performClick();
        Intent toPay = shadowOf(traffic).getNextStartedActivity();

        // The server still refuses payment here, so the first attempt ends on the failure panel.
        PayUI pay = Robolectric.buildActivity(PayUI.class, toPay).setup().get();
        pay.btnPay.performClick();
        waitFor("failure panel", () -> pay.llFailed.isShown());
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.llSuccess.isShown());
        pay.btnPay.performClick();   // a retry blocks the screen again while it runs
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor("retry answered", () -> !loading.isShowing());

        server.setPayAccepting(true);
        // A new PayUI from the same intent, now that the server accepts payment.
        PayUI paid = Robolectric.buildActivity(PayUI.class, toPay).setup().get();
        paid.btnPay.performClick();
        waitFor("success panel", () -> paid.llSuccess.isShown());
        // Returning finishes the original ActivityUI and opens a new one carrying the same
        // activity under activity_model.
        paid.btnRestun.performClick();
        assertTrue(ui.isFinishing());
        ActivityUI again = next(paid, ActivityUI.class);
        assertEquals(a.id, again.getIntent().<ActivityModel>getParcelableExtra("activity_model").id);
    }

    @Test
    public void settingsControlOffersOnlyPackagesAboveThePaidOne() {
        // The activity is paid, so only packages above its paid one are offered, and moving on to
        // TrafficUI finishes the settings screen.
        ActivitySettingUI settings = ActivitySettingUITest.settingsOf(open(ActivityUI.class, activity("Talk", true)));
        settings.tvControl.performClick();
        TrafficUI traffic = next(settings, TrafficUI.class);
        assertTrue(settings.isFinishing());
        assertEquals(List.of("专业套餐"), rows(traffic));
        // Paying with no package picked toasts no_check_traffic.
        traffic.btnPay.performClick();
        assertEquals(traffic.getString(R.string.no_check_traffic), ShadowToast.getTextOfLatestToast());
    }

    private static RecyclerView list(TrafficUI traffic) {
        // The list sits inside the first child of recyclerView, so that child's children are
        // searched for the first RecyclerView.
        ViewGroup swipe = (ViewGroup) traffic.recyclerView.getChildAt(0);
        for (int i = 0; ; i++) {
            if (swipe.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) swipe.getChildAt(i);
            }
        }
    }

    private static View row(TrafficUI traffic, int position) {
        // Idling 100 ms lets the RecyclerView lay out and bind its rows;
        // findViewHolderForAdapterPosition only finds bound holders.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list(traffic).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rows(TrafficUI traffic) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list(traffic);
        // Reads a title for every adapter item, so the order is the adapter's.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(traffic, i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }
}
