/*
 * Shared setup for screen tests. Before each test, a user is created on the backend and signed in
 * through the real login screen, the box is bound, DeviceManager is set up and the box is started.
 * The box is stopped after each test. Helpers create activities on the server, open a screen with
 * an activity as its extra, and start a live through a screen's button.
 */
package com.ralrorix.livestream.client.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.JobTestBase;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.stream.DeviceManager;
import com.ralrorix.model.ActivityModel;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import standin.Box;

/** For the activity jobs: a user signed in on the backend, a bound box that runs, and activities. */
abstract class ActivityJobBase extends JobTestBase {
    static final String PHONE = "13800138000";
    static final String ADDRESS = "00:11:22:33:44:55";
    protected Box box;

    @Before
    public void signInAndBindBox() {
        box = new Box(ADDRESS);
        server.addUser(PHONE, "secret1", 100);
        LoginActivityUI login = Robolectric.buildActivity(LoginActivityUI.class).setup().get();
        login.userET.setText(PHONE);
        login.passwordET.setText("secret1");
        login.btnLogin.performClick();
        waitFor("login", login::isFinishing);
        // Login queues the start of the next screen. That start is cleared here, so a test's
        // getNextStartedActivity sees only starts it caused itself.
        shadowOf(BaseApplication.get()).clearNextStartedActivities();
        DeviceFragmentUITest.bindBox(ADDRESS);
        // Runs after bindBox, so the manager has a bound device to connect to.
        DeviceManager.setup();
        box.start();
    }

    @After
    public void stopBox() {
        box.stop();
    }

    /** An activity starting now on the backend, as the list hands it on. */
    protected ActivityModel activity(String title, boolean paid) {
        ActivityModel a = new ActivityModel();
        // Whole seconds, the unit addActivity is given. The id the server returns becomes the
        // model's id and is used in the share URL.
        a.startTime = System.currentTimeMillis() / 1000;
        a.id = server.addActivity(title, a.startTime, paid);
        a.title = title;
        a.shareUrl = "http://share.example/" + a.id;
        return a;
    }

    protected static <T extends Activity> T open(Class<T> screen, ActivityModel a) {
        // Screens read their activity from the "activity_model" extra, so every screen opened here
        // works on the given model.
        Intent intent = new Intent(BaseApplication.get(), screen).putExtra("activity_model", a);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the live with the screen's start button and waits until the box reports it. */
    protected static void startLive(ActivityUI ui) {
        // The tip only changes to the streaming text once the box reports the stream. Waiting for
        // it means the live has really started, not just been requested.
        ui.tvPlayState.performClick();
        waitFor("streaming", () -> ui.getString(R.string.state_streaming).equals(ui.tvTip.getText().toString()));
    }
}
