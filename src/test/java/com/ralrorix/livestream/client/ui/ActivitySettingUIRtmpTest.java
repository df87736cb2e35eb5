/*
 * Exercises RtmpSettingUI, where an activity gets its own RTMP address as a server part and a live
 * code, either typed in or read from a scanned QR code. A saved address becomes the pushUrl column
 * of the activity's activityTable row, which the tests read directly through DBManager. The box
 * then streams with that address. Scanning runs CaptureActivityUI on a synthetic camera frame and
 * passes its result back to the settings screen the way the system would.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.CommonAPI;
import com.ralrorix.livestream.client.db.DBManager;
import com.ralrorix.model.ActivityModel;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** An own RTMP address for an activity, typed or scanned, which the box then streams to. */
public class ActivitySettingUIRtmpTest extends ActivityJobBase {
    private static final String HUB = "rtmp://pub.example.com/myhub";

    @Test
    public void scannedAddressIsSavedAndTheBoxStreamsWithIt() throws Exception {
        ActivityModel a = activity("Talk", false);
        ActivitySettingUI settings = open(ActivitySettingUI.class, a);
        settings.rlRtmp.performClick();
        RtmpSettingUI rtmp = next(settings, RtmpSettingUI.class);

        rtmp.llScan.performClick();
        ShadowActivity.IntentForResult scan = shadowOf(rtmp).getNextStartedActivityForResult();
        // The permission is granted before the capture screen is built, so it can open the camera
        // during setup.
        shadowOf(rtmp.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivityUI capture = Robolectric.buildActivity(CaptureActivityUI.class, scan.intent).setup().get();
        // The capture screen's camera field is private, so reflection is the only way to reach it
        // and feed it a frame.
        Field f = CaptureActivityUI.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(capture);
        // The frame encodes the full address. The capture screen decodes it and finishes with a
        // result. Passing that result back makes the settings screen split it at the last slash,
        // into HUB and "show1?key=abc".
        shadowOf(camera).invokePreviewCallback(qrFrame(camera, HUB + "/show1?key=abc"));
        assertTrue(capture.isFinishing());
        shadowOf(rtmp).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(HUB, rtmp.rtmpET.getText().toString());
        assertEquals("show1?key=abc", rtmp.liveCodeET.getText().toString());

        rtmp.btnQrScan.performClick();
        // A valid pair shows the success toast, finishes the screen and stores the two parts
        // joined by a slash.
        assertEquals(rtmp.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        assertTrue(rtmp.isFinishing());
        assertEquals(HUB + "/show1?key=abc", pushUrl(rtmp, a));
        // Reopening splits the stored URL back into the two fields. Saving it again unchanged
        // keeps the same single value.
        RtmpSettingUI reopened = open(RtmpSettingUI.class, a);
        assertEquals(HUB, reopened.rtmpET.getText().toString());
        assertEquals("show1?key=abc", reopened.liveCodeET.getText().toString());
        reopened.btnQrScan.performClick();   // saved again unchanged
        assertEquals(HUB + "/show1?key=abc", pushUrl(rtmp, a));

        // the activity is unpaid: the server would give it no stream
        ActivityUI ui = open(ActivityUI.class, a);
        startLive(ui);
        // The stream id the box reports is CommonAPI's MD5 string of the activity id, not an id
        // from the server.
        assertEquals(CommonAPI.getInstance().getMD5Str(a.id), box.streamStatus().liveStreamId);
        // The error toast uses its own layout, so its text is read from the toast's view rather
        // than with getTextOfLatestToast.
        ui.imgActivityPlay.performClick();
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_error);
        assertEquals(ui.getString(R.string.mine_play_tip), tip.getText().toString());
    }

    @Test
    public void malformedAddressesAreRefusedAndANonceAsksForThePublishKey() {
        ActivityModel a = activity("Talk", true);
        RtmpSettingUI rtmp = open(RtmpSettingUI.class, a);
        // A server part with no app path is refused with rtmp_error. A live code with no query is
        // refused with live_code_error. Neither one writes a row.
        save(rtmp, "rtmp://pub.example.com", "show1?key=abc");
        assertEquals(rtmp.getString(R.string.rtmp_error), ShadowToast.getTextOfLatestToast());
        save(rtmp, HUB, "show1");
        assertEquals(rtmp.getString(R.string.live_code_error), ShadowToast.getTextOfLatestToast());
        assertNull(pushUrl(rtmp, a));

        save(rtmp, HUB, "show1?key");   // "key" alone is a query like any other
        assertTrue(rtmp.isFinishing());
        // For the bare query, the stored URL gets key=10000 placed before it.
        assertEquals(HUB + "/show1?key=10000&key", pushUrl(rtmp, a));

        rtmp = open(RtmpSettingUI.class, a);
        // A nonce query keeps the screen open and shows the publish-key field instead of saving.
        // Saving again with a key stores the live code's name with key=secret, and the nonce is
        // dropped.
        save(rtmp, HUB, "show1?nonce=42");
        assertTrue(rtmp.llPublishKey.isShown());
        assertFalse(rtmp.isFinishing());
        rtmp.publishKeyET.setText("secret");
        rtmp.btnQrScan.performClick();
        assertTrue(rtmp.isFinishing());
        assertEquals(HUB + "/show1?key=secret", pushUrl(rtmp, a));
    }

    private static void save(RtmpSettingUI rtmp, String url, String liveCode) {
        rtmp.rtmpET.setText(url);
        rtmp.liveCodeET.setText(liveCode);
        rtmp.btnQrScan.performClick();
    }

    /** The push URL of the activity's activityTable row, or null without a row. */
    private static String pushUrl(Activity screen, ActivityModel a) {
        // The cursor is closed before returning, whether or not a row was found.
        Cursor row = DBManager.getInstance(screen).selectByFieldKey("activityTable", "activityId", a.id);
        String url = row.moveToFirst() ? row.getString(row.getColumnIndex("pushUrl")) : null;
        row.close();
        return url;
    }

    /** An NV21 preview frame at the camera's preview size with the code as its Y plane. */
    private static byte[] qrFrame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 buffer is width×height luma bytes followed by half as many chroma bytes; a
        // 640×480 preview, for example, gives 307200 + 153600 = 460800. Only the luma plane is
        // filled, dark modules as 0 and light ones as 255. The chroma bytes stay zero. Encoding at
        // the preview size makes the code fill the whole frame.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                nv21[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }
}
