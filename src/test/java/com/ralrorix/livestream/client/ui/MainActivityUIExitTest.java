/*
 * Checks the double back-press exit on the main screen. The first press only shows a toast. After
 * more than two seconds of real time, a press counts as a first press again. A second press inside
 * the window is expected to call System.exit(0), which a temporary SecurityManager turns into an
 * exception so the JVM keeps running. The FeedbackUI built underneath proves that exiting also
 * finishes the other open activities.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;

import com.ralrorix.livestream.client.JobTestBase;
import com.ralrorix.livestream.client.model.UserModel;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** On the main screen, a second back press within 2 s ends the app. */
public class MainActivityUIExitTest extends JobTestBase {

    private static void back(MainActivityUI main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsEndsTheApp() throws Exception {
        // The user is logged in directly through the model, so the main screen is built for a
        // signed-in user without a server round trip.
        UserModel.get(null).login("{\"id\":1,\"username\":\"u\"}", 0, 1L);
        FeedbackUI below = Robolectric.buildActivity(FeedbackUI.class).setup().get();
        ActivityController<MainActivityUI> c = Robolectric.buildActivity(MainActivityUI.class).setup();
        MainActivityUI main = c.get();
        SecurityManager before = System.getSecurityManager();
        // Every permission check passes so the rest of the test can run. Only checkExit throws,
        // and it puts the exit status into the message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back(main);
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            Thread.sleep(2100); // the program reads the real clock
            ShadowToast.reset();
            back(main);
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing() || below.isFinishing());
            back(main);
            // Reaching this line means no exit was attempted.
            fail("the second press ends the app");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
            // Restoring the previous manager in finally also runs when an assertion fails, so
            // later code can exit normally. The main controller is torn down in the same block.
            c.pause().stop().destroy();
        }
        // Before exiting, the app finishes every activity, including the one below the main
        // screen.
        assertTrue(main.isFinishing());
        assertTrue(below.isFinishing());
    }
}
