/*
 * Drives the client update flow from start to end. A signed-in user is offered version 2 against
 * installed version 1 and sees the update dialog. Accepting it starts the download service, which
 * posts a progress notification with id 1 and then asks for the package to be installed. A second
 * test stops the server so that the download fails. A third covers the manual check on the
 * settings screen, including a repeat tap and a later newer version. Every test relies on signIn
 * having logged in a user and mounted external storage beforehand.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.JobTestBase;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.model.UserModel;
import com.ralrorix.livestream.client.version.UpdateSWService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A newer client version is offered, downloaded with a progress notification and handed to the installer. */
public class MainActivityUIUpdateTest extends JobTestBase {

    @Before
    public void signIn() {
        // The login happens before any activity is built, so MainActivityUI starts up already
        // signed in.
        UserModel.get(null).login("{\"id\":1,\"username\":\"u\"}", 0, 1L);
        // External storage is reported as mounted, so the download has somewhere to write the
        // 4096-byte file that the install intent later points at.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static boolean dialogShowing() {
        // Both checks are needed: getLatestDialog is null before any dialog exists, and a
        // dismissed dialog stays the latest one.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        server.setClientVersion(2);   // the installed version code is 1
        ActivityController<MainActivityUI> mc = Robolectric.buildActivity(MainActivityUI.class).setup();
        try {
            MainActivityUI main = mc.get();
            waitFor("update dialog", MainActivityUIUpdateTest::dialogShowing);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.dialog_ok).performClick();   // "update now"
            assertFalse(dialog.isShowing());
            // The first started service is skipped, because only the second one is the update
            // service.
            shadowOf(main).getNextStartedService();   // ActivityNotifyService
            Intent start = shadowOf(main).getNextStartedService();
            assertEquals(UpdateSWService.class.getName(), start.getComponent().getClassName());

            // Robolectric records startService without running it, so the service is built here by
            // hand and onStartCommand is called directly.
            UpdateSWService service = Robolectric.buildService(UpdateSWService.class, start).create().get();
            service.onStartCommand(start, 0, 1);
            NotificationManager nm = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
            // The loop ends at the first posted notification or after 5 s; if nothing came,
            // getNotification stays null and reading progress.extras below throws.
            long end = System.currentTimeMillis() + 5000;
            while (shadowOf(nm).getNotification(1) == null && System.currentTimeMillis() < end) {
                Thread.sleep(5);   // the download thread posts the first progress itself
            }
            Notification progress = shadowOf(nm).getNotification(1);
            // A maximum of 100 means the notification reports progress in percent.
            assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            assertEquals("开始下载", progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            waitFor("install request", () -> shadowOf(service).peekNextStartedActivity() != null);
            Intent install = shadowOf(service).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(4096, new File(install.getData().getPath()).length());
            // By the time the install intent exists, notification 1 has been cancelled and the
            // service has stopped itself.
            assertNull(shadowOf(nm).getNotification(1));
            assertTrue(shadowOf(service).isStoppedBySelf());

            // Resumed again in the same process: no second dialog.
            ShadowDialog.reset();
            mc.pause().resume();
            long asked = System.currentTimeMillis() + 1500;
            // This waits 1.5 s of wall time so that a version check started by the resume has time
            // to reply before the dialog check.
            waitFor("the reply", () -> System.currentTimeMillis() > asked);
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            // Teardown runs in finally so that a failing assertion still destroys the activity
            // before the next test.
            mc.pause().stop().destroy();
        }
    }

    @Test
    public void aFailedDownloadSaysSoAndStops() {
        Intent start = new Intent(BaseApplication.get(), UpdateSWService.class)
                .putExtra("url", System.getProperty("api.base") + "update/client.apk");
        // With the server stopped, the download fails; the failure text is read from the same
        // notification id 1 once the service has stopped itself.
        server.stop();   // the download finds no server
        UpdateSWService service = Robolectric.buildService(UpdateSWService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        NotificationManager nm = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("stop", () -> shadowOf(service).isStoppedBySelf());
        assertEquals("下载失败", shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void settingsUpdateEntry() {
        // Offering the installed version means the manual check shows the is_new toast and no
        // dialog appears.
        server.setClientVersion(1);
        ActivityController<MainActivityUI> mc = Robolectric.buildActivity(MainActivityUI.class).setup();
        SettingUI settings = Robolectric.buildActivity(SettingUI.class).setup().get();
        try {
            settings.rlUpdate.performClick();
            waitFor("is_new", () -> settings.getString(R.string.is_new).equals(ShadowToast.getTextOfLatestToast()));
            assertNull(ShadowDialog.getLatestDialog());   // nor from MainActivityUI: same version
            settings.rlUpdate.performClick();   // again within 6 s
            // The second tap, within the window, gets the update_check_now toast instead of a new
            // check result.
            assertEquals(settings.getString(R.string.update_check_now), ShadowToast.getTextOfLatestToast());

            // Raising the offered version to 3 and opening a fresh settings screen makes the same
            // entry show the update dialog.
            server.setClientVersion(3);
            SettingUI again = Robolectric.buildActivity(SettingUI.class).setup().get();
            again.rlUpdate.performClick();
            waitFor("update dialog", MainActivityUIUpdateTest::dialogShowing);
        } finally {
            mc.pause().stop().destroy();
        }
    }
}
