/*
 * Checks where the launcher sends a user. Without a login, the two buttons start the login and
 * register screens. With a login made before the activity is built, the page starts MainActivityUI
 * during setup and finishes itself.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.ralrorix.livestream.client.JobTestBase;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher offers log in and register to a new user, and opens the main screen for a signed-in one. */
public class StartPageActivityUITest extends JobTestBase {

    @Test
    public void newUserSeesLoginAndRegister() {
        StartPageActivityUI page = Robolectric.buildActivity(StartPageActivityUI.class).setup().get();

        // Started activities are taken from the queue in order, so the second read returns the
        // register intent.
        page.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivityUI.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.btn_register).performClick();
        assertEquals(RegisterFirstUI.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(page.getString(R.string.login), ((Button) page.findViewById(R.id.btn_login)).getText().toString());
    }

    @Test
    public void signedInUserLandsOnMain() {
        // The login must come before buildActivity, because the page chooses where to go while it
        // is being set up.
        UserModel.get(null).login("{\"id\":1,\"username\":\"u\"}", 0, 1L);

        StartPageActivityUI page = Robolectric.buildActivity(StartPageActivityUI.class).setup().get();

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivityUI.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
