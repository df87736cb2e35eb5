/*
 * Checks the labels and the control of ActivitySettingUI for each pay type and traffic type,
 * leaving own-RTMP mode, and the loading dialog around the package request. Most tests build the
 * screen straight from an intent carrying pay_type, traffic_type and online_num extras. One test
 * goes through ActivityUI's settings button instead, so its extras come from what that screen
 * fetched.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.db.DBManager;
import com.ralrorix.model.ActivityModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/** An activity's settings show its pay or traffic type and leave own-RTMP mode. */
public class ActivitySettingUITest extends ActivityJobBase {

    @Test
    public void settingsOfAPaidActivityShowTheFreePackage() {
        ActivityUI ui = open(ActivityUI.class, activity("Talk", true));
        ActivitySettingUI settings = settingsOf(ui);

        assertEquals(settings.getString(R.string.free_type), settings.tvTypeName.getText().toString());
        assertEquals("当前套餐支持50人同时观看", settings.tvPayTip.getText().toString());
        assertTrue(settings.tvControl.isShown());
    }

    @Test
    public void eachPayAndTrafficTypeHasItsLabel() {
        ActivityModel a = activity("Talk", true);
        // Pay type "0" has its own label and tip and no control. "2" shows the professional label.
        // With pay type "3", traffic types 1, 2 and 3 each choose a different package label.
        ActivitySettingUI unpaid = settings(a, "0", 0);
        assertEquals(unpaid.getString(R.string.no_pay), unpaid.tvTypeName.getText().toString());
        assertEquals(unpaid.getString(R.string.no_pay_tip), unpaid.tvPayTip.getText().toString());
        assertFalse(unpaid.tvControl.isShown());
        assertEquals(unpaid.getString(R.string.professional), settings(a, "2", 0).tvTypeName.getText().toString());
        assertEquals("包月套餐", settings(a, "3", 1).tvTypeName.getText().toString());
        assertEquals("包年套餐", settings(a, "3", 2).tvTypeName.getText().toString());
        assertEquals("并发数套餐", settings(a, "3", 3).tvTypeName.getText().toString());
    }

    @Test
    public void ownRtmpActivityOffersToLeaveThatModeWhichDeletesItsRow() {
        ActivityModel a = activity("Talk", true);
        RtmpSettingUI rtmp = open(RtmpSettingUI.class, a);
        rtmp.rtmpET.setText("rtmp://pub.example.com/myhub");
        rtmp.liveCodeET.setText("show1?key=abc");
        // Saving an own address creates the activity's activityTable row. With pay type "3" and
        // traffic type 0, the screen then shows the own-RTMP label and the leave control.
        rtmp.btnQrScan.performClick();
        ActivitySettingUI settings = settings(a, "3", 0);
        assertEquals(settings.getString(R.string.mine_rtmp), settings.tvTypeName.getText().toString());
        assertEquals(settings.getString(R.string.out), settings.tvControl.getText().toString());

        // Confirming the dialog deletes the row and hides the control at once.
        settings.tvControl.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.out_mine_tip), ((TextView) ask.findViewById(R.id.tv_tip)).getText().toString());
        ask.findViewById(R.id.dialog_ok).performClick();
        assertFalse(DBManager.getInstance(settings).selectByPrimaryKey("activityTable", "activityId", a.id));
        assertFalse(settings.tvControl.isShown());
    }

    /** A failed package request closes the loading dialog; the next tap shows it again. */
    @Test
    public void failedPackageRequestClosesTheLoadingDialog() throws Exception {
        ActivitySettingUI settings = settings(activity("Talk", true), "3", 0);
        // With the server stopped, the package request fails. The loading dialog shows on the tap
        // and is closed when the failure toast appears.
        server.stop();
        settings.tvControl.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor("failure", () -> ShadowToast.showedToast(settings.getString(R.string.traffic_get_failed)));
        assertFalse(loading.isShowing());
        server = BackendServer.start();   // knows no session: an error answer
        // The screen reuses the same dialog. It must show again on this tap and close after the
        // error answer as well as after a failure.
        settings.tvControl.performClick();
        assertTrue(loading.isShowing());
        waitFor("closed again", () -> !loading.isShowing());
    }

    /** The settings screen as ActivityUI's settings button opens it once the stream has been fetched. */
    static ActivitySettingUI settingsOf(ActivityUI ui) {
        Intent[] opened = new Intent[1];
        // The settings button is tapped on every poll until the started intent's pay_type is no
        // longer "0", which means ActivityUI has fetched the stream. The last intent then opens
        // the screen.
        waitFor("paid type", () -> {
            ui.llSetting.performClick();
            opened[0] = shadowOf(ui).getNextStartedActivity();
            return !"0".equals(opened[0].getStringExtra("pay_type"));
        });
        return Robolectric.buildActivity(ActivitySettingUI.class, opened[0]).setup().get();
    }

    private static ActivitySettingUI settings(ActivityModel a, String payType, int trafficType) {
        // online_num is always 50 for screens built by this helper.
        Intent intent = new Intent(com.ralrorix.livestream.client.BaseApplication.get(), ActivitySettingUI.class)
                .putExtra("activity_model", a).putExtra("pay_type", payType)
                .putExtra("traffic_type", trafficType).putExtra("online_num", 50);
        return Robolectric.buildActivity(ActivitySettingUI.class, intent).setup().get();
    }
}
