/*
 * Tests the Wi-Fi list screen against a Box at the address that bindBox stores, which offers an
 * open network Home and a protected network Office. open() builds the screen with the
 * WifiNetStatus extra that the device panel passes, after DeviceManager.setup; close pairs that
 * with DeviceManager.destroy and stops the box. The tests cover switching on, joining, the
 * password dialog and switching off. They also cover duplicate removal, using a hand-written
 * responder on the request path, and a request that times out when nothing answers.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.JobTestBase;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.command.CommandSender;
import com.ralrorix.livestream.client.net.TelteRiaFactory;
import com.ralrorix.livestream.client.stream.DeviceManager;
import com.ralrorix.livestream.command.request.CommandRequest;
import com.ralrorix.livestream.command.response.wifi.WifiListCommandResponse;
import com.ralrorix.model.WifiNetStatus;
import com.ralrorix.wifi.WifiData;
import com.telteria.client.ChildEventListener;
import com.telteria.client.DataSnapshot;
import com.telteria.client.ServerValue;
import com.telteria.client.TelteriaError;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Box;

/** The box's Wi-Fi networks, listed from the device panel, joined and switched on and off. */
public class WifiListActivityUITest extends JobTestBase {
    /**
     * The address is shared with DeviceFragmentUITest so that its bindBox records this box as the
     * bound device.
     */
    private static final String ADDRESS = DeviceFragmentUITest.ADDRESS;
    private final Box box = new Box(ADDRESS);
    private ActivityController<WifiListActivityUI> controller;

    @Before
    public void bindBox() {
        DeviceFragmentUITest.bindBox(ADDRESS);
        // A null password makes Home open; -50 and -60 are the signal levels the box reports.
        box.addNetwork("Home", null, -50);
        box.addNetwork("Office", "secret123", -60);
    }

    @After
    public void close() {
        // The controller is null when a test fails before any screen was built.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        box.stop();
        DeviceManager.destroy();
    }

    /** The screen as the panel opens it for a box whose Wi-Fi is on and joined to ssid. */
    private WifiListActivityUI open(String ssid) {
        DeviceManager.setup();
        // WifiNetStatus(true, ssid) describes Wi-Fi that is on and joined to ssid.
        Intent intent = new Intent(BaseApplication.get(), WifiListActivityUI.class)
                .putExtra("wifi_statu", new WifiNetStatus(true, ssid));
        controller = Robolectric.buildActivity(WifiListActivityUI.class, intent).setup();
        return controller.get();
    }

    private static int count(WifiListActivityUI wifi) {
        return wifi.listViewWifi.getAdapter().getCount();
    }

    private static String ssid(WifiListActivityUI wifi, int i) {
        return ((WifiData) wifi.listViewWifi.getAdapter().getItem(i)).ssid;
    }

    private static void tap(WifiListActivityUI wifi, String ssid) {
        // tap picks row 0 when its ssid matches and row 1 otherwise, so it is only meaningful
        // while the list has two rows.
        shadowOf(wifi.listViewWifi).performItemClick(ssid(wifi, 0).equals(ssid) ? 0 : 1);
    }

    private static void waitForToast(String text) {
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void switchOnListAndJoinOpenNetwork() {
        box.start();
        ActivityController<MainActivityUI> main = Robolectric.buildActivity(MainActivityUI.class).setup();
        try {
            DeviceFragmentUI panel = main.get().deviceFragmentUI;
            // Idling and then publishing lets the panel receive the box status before its Wi-Fi
            // row is tapped.
            ShadowLooper.idleMainLooper();
            box.publish();
            waitFor("box status", () -> panel.boxStatus != null);
            panel.rlWifiSetting.performClick();
            // The intent the panel started is reused, so the screen gets exactly the panel's
            // extras.
            controller = Robolectric.buildActivity(WifiListActivityUI.class, shadowOf(main.get()).getNextStartedActivity()).setup();
            WifiListActivityUI wifi = controller.get();
            assertEquals(View.GONE, wifi.llWifiList.getVisibility());   // the box has joined no network

            wifi.tgWifi.performClick();
            waitFor("networks", () -> count(wifi) == 2 && wifi.llWifiList.getVisibility() == View.VISIBLE);
            tap(wifi, "Home");
            waitForToast("WiFi配置成功");
            // After joining Home, the current section shows it and the list shrinks to the one
            // remaining network, Office.
            waitFor("current network", () -> wifi.llCurrentWifi.getVisibility() == View.VISIBLE && count(wifi) == 1);
            assertEquals("Home", wifi.tvCurrentWifi.getText().toString());
            assertEquals("Office", ssid(wifi, 0));
        } finally {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void securedNetworkNeedsItsPassword() {
        box.start();
        WifiListActivityUI wifi = open("Home");
        waitFor("networks", () -> count(wifi) == 2);
        tap(wifi, "Office");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Office", ((TextView) dialog.findViewById(R.id.btn_ssid)).getText().toString());
        EditText password = dialog.findViewById(R.id.et_passwds);
        View link = dialog.findViewById(R.id.btn_link);
        // The link button becomes clickable only with at least eight characters after trimming: "
        // abc1234 " trims to 7, while "wrongpass" has 9.
        assertFalse(link.isClickable());   // nothing typed yet
        password.setText(" abc1234 ");   // 7 characters once trimmed
        assertFalse(link.isClickable());
        password.setText("wrongpass");
        assertTrue(link.isClickable());
        link.performClick();
        waitForToast("密码错误");

        // After a wrong password, tapping Office again opens a fresh dialog, which is read anew
        // from ShadowDialog.
        tap(wifi, "Office");
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_passwds)).setText("secret123");
        dialog.findViewById(R.id.btn_link).performClick();
        waitForToast("WiFi配置成功");
        assertFalse(dialog.isShowing());
        waitFor("Office current", () -> wifi.tvCurrentWifi.getText().toString().equals("Office"));
    }

    @Test
    public void switchingOffSendsNetControlAndHidesLists() {
        box.start();
        WifiListActivityUI wifi = open("Home");
        waitFor("networks", () -> count(wifi) == 2);
        tap(wifi, "Home");
        waitFor("Home current", () -> wifi.llCurrentWifi.getVisibility() == View.VISIBLE && count(wifi) == 1);

        // Switching off hides both sections at once and shows a loading dialog until the box
        // replies.
        wifi.tgWifi.performClick();   // off
        assertEquals(View.GONE, wifi.llWifiList.getVisibility());
        assertEquals(View.GONE, wifi.llCurrentWifi.getVisibility());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("正在设置Wi-Fi开关…", ((TextView) loading.findViewById(R.id.tv_subtext)).getText().toString());
        waitFor("switched off", () -> !loading.isShowing());

        wifi.tgWifi.performClick();   // on again: the box, whose Wi-Fi was off, has left Home
        waitFor("networks again", () -> count(wifi) == 2 && wifi.llWifiList.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, wifi.llCurrentWifi.getVisibility());
    }

    /** A box that sees Cafe through two access points; it answers every request with its list. */
    private final ChildEventListener twoCafes = new ChildEventListener() {
        public void onChildAdded(DataSnapshot snapshot, String previous) {
            try {
                // The request's reqId is echoed so that the client can match the response to its
                // pending request.
                long reqId = new JSONObject((String) ((Map<?, ?>) snapshot.getValue()).get("json")).getLong("reqId");
                WifiData home = new WifiData("Home");
                WifiData[] seen = {new WifiData("Cafe"), home, new WifiData("Cafe"), new WifiData("Office")};
                for (WifiData w : seen) {
                    w.level = "-55";
                }
                HashMap<String, Object> val = new HashMap<>();
                val.put("time", ServerValue.TIMESTAMP);
                val.put("json", new WifiListCommandResponse(home, new ArrayList<>(Arrays.asList(seen)), reqId).toJSON());
                TelteRiaFactory.getTelteRia("server/response", ADDRESS).push().setValue(val);
            } catch (org.json.JSONException e) {
                // A JSON error is rethrown unchecked because onChildAdded cannot throw checked
                // exceptions.
                throw new IllegalStateException(e);
            }
        }

        public void onChildChanged(DataSnapshot s, String p) {
        }

        public void onChildRemoved(DataSnapshot s) {
        }

        public void onChildMoved(DataSnapshot s, String p) {
        }

        public void onCancelled(TelteriaError e) {
        }
    };

    @Test
    public void duplicatesAndCurrentNetworkListedOnce() {
        TelteRiaFactory.getTelteRia("server/request", ADDRESS).addChildEventListener(twoCafes);
        WifiListActivityUI wifi = open("Home");
        waitFor("networks", () -> count(wifi) > 0);
        // Of the four networks seen, the current Home and the second Cafe are dropped, leaving
        // Cafe and Office in arrival order.
        assertEquals(2, count(wifi));
        assertEquals("Cafe Office", ssid(wifi, 0) + " " + ssid(wifi, 1));
        assertEquals("Home", wifi.tvCurrentWifi.getText().toString());
    }

    @Test
    public void silentBoxTimesOut() throws Exception {
        WifiListActivityUI wifi = open("Home");   // the box is not started: nothing answers
        waitFor("request sent", () -> CommandSender.requestsSparseArray.size() > 0);
        // Pending requests are changed while holding the lock on the CommandSender class.
        synchronized (CommandSender.class) {   // 15 s pass
            for (int i = 0; i < CommandSender.requestsSparseArray.size(); i++) {
                // The request sits in a private field, reached by reflection. Moving its time back
                // by TIMEOUT seconds (TIMEOUT * 1000 ms) makes it look as old as the timeout
                // without waiting.
                Object pending = CommandSender.requestsSparseArray.valueAt(i);
                Field req = pending.getClass().getDeclaredField("req");
                req.setAccessible(true);
                ((CommandRequest) req.get(pending)).time -= CommandSender.TIMEOUT * 1000;
            }
        }
        // On timeout, the refresh tip shows the timeout message and the progress bar is hidden.
        waitFor("timeout", () -> wifi.tvRefreshTip.getVisibility() == View.VISIBLE);
        assertEquals("请求超时，请稍后重试。", wifi.tvRefreshTip.getText().toString());
        assertEquals(View.GONE, wifi.progressBar.getVisibility());
    }
}
