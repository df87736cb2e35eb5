/*
 * Base for Robolectric tests that walk the app's screens against a local backend. Before each test
 * it nulls the static fields of the listed classes, resets the cookie flag, preferences and stored
 * activity data, and starts BackendServer; afterwards it stops the server. Helpers follow the
 * screen a test's activity starts, fill in text fields, and run the main looper until a condition
 * holds.
 */
package com.ralrorix.livestream.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.telteria.client.Telteria;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.BackendServer;

/**
 * Starts the backend stand-in and an empty realtime tree for each test, and clears the program's
 * singletons, which Robolectric keeps from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    /** Program classes whose static instances hold the previous test's context or state. */
    private static final String[] SINGLETONS = {
            "com.ralrorix.livestream.client.model.BaseModel",
            "com.ralrorix.livestream.client.bluetooth.BluetoothClientService",
            "com.ralrorix.bluetooth.BluetoothClient", // the device the phone is connected to
            "com.ralrorix.livestream.client.common.GlobalInfo",
            "com.ralrorix.livestream.client.common.CommonAPI",
            "com.ralrorix.livestream.client.common.StatusMonitor",
            "com.ralrorix.livestream.client.component.ImageCode",
            "com.ralrorix.livestream.client.db.DBManager",
            "com.ralrorix.livestream.client.db.DatabaseHelper",
            "com.ralrorix.livestream.client.stream.DeviceManager",
            "com.ralrorix.livestream.client.stream.DeviceStatusObserver",
            "com.ralrorix.livestream.client.stream.StreamStatusObserver",
            "com.ralrorix.livestream.client.command.NetResponseObserver",
            "com.ralrorix.livestream.client.player.PlayerServiceManager",
            "com.ralrorix.livestream.client.ui.ActivityNotifyService",
            "org.greenrobot.eventbus.EventBus", // its default bus keeps earlier tests' screens subscribed
            "com.squareup.picasso.Picasso", // its stats thread dies when a test ends mid-load
    };

    /**
     * A new server for each test, started last in startStandIns and stopped after the test.
     */
    protected BackendServer server;

    @Before
    public void startStandIns() throws Exception {
        for (String name : SINGLETONS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                int m = f.getModifiers();
                // Only fields that can take null are reset, since final ones can't be set and
                // primitives can't hold null; Strings and fields whose names end in Listener keep
                // their values.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
                        && f.getType() != String.class
                        && !f.getName().endsWith("Listener")) {
                    f.setAccessible(true);
                    // Static fields take a null receiver; the EventBus and Picasso entries are
                    // cleared the same way as the program's classes.
                    f.set(null, null);
                }
            }
        }
        Field cookies = Class.forName("com.ralrorix.net.ApiBase").getDeclaredField("cookieStoreSet");
        cookies.setAccessible(true);
        // Reset separately, since ApiBase is not in the list above.
        cookies.set(null, false);
        new com.ralrorix.livestream.client.model.BaseModel();   // prefs again, as DeviceModel's class load set them
        Telteria.clearAll();
        com.ralrorix.model.ActivityModel.clearData();
        // Started after every reset, so it serves a test whose state is empty.
        server = BackendServer.start();
    }

    @After
    public void stopStandIns() {
        server.stop();
    }

    /** The screen the given one has opened, once it has. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        // peek leaves the started intent queued, and getNextStartedActivity then takes it.
        waitFor(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs the new activity through create, start and resume with the intent the app
        // built, so its extras reach it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A 10 s deadline by wall clock; each round idles the main looper so posted UI work runs
        // before the check, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again, and the loop goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
