/*
 * Exercises login and the two-step password reset against the server field that JobTestBase
 * provides, adding users to it per test. The login helper builds a LoginActivityUI, fills the
 * phone and password fields and taps the button. Server answers arrive asynchronously, so outcomes
 * are awaited with waitFor on a finishing screen or a toast text. The reset test walks both reset
 * screens with next(), then proves the old password is refused and the new one works.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralrorix.livestream.client.JobTestBase;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.component.ImageCode;
import com.ralrorix.livestream.client.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in and reset password, both started from the login screen. */
public class LoginActivityUITest extends JobTestBase {
    /**
     * An eleven-digit number. The bad-number case instead uses a ten-digit one, which is refused
     * before anything is sent.
     */
    private static final String PHONE = "13800138000";

    private static LoginActivityUI login(String phone, String password) {
        LoginActivityUI login = Robolectric.buildActivity(LoginActivityUI.class).setup().get();
        login.userET.setText(phone);
        login.passwordET.setText(password);
        login.btnLogin.performClick();
        return login;
    }

    @Test
    public void registeredUserLogsIn() {
        // The user is given a balance of 12.5, which UserModel must report once login succeeds.
        server.addUser(PHONE, "secret1", 12.5);
        // The start page is built before logging in, so the test can check that a successful login
        // also finishes it.
        StartPageActivityUI start = Robolectric.buildActivity(StartPageActivityUI.class).setup().get();

        LoginActivityUI login = login(PHONE, "secret1");

        // Login finishing is the signal that the server answered and the main screen was started.
        waitFor("login", login::isFinishing);
        assertEquals(MainActivityUI.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PHONE, UserModel.get(login).getUser().number);
        assertEquals(12.5, UserModel.getBalance(), 0);
        assertTrue(start.isFinishing());
    }

    @Test
    public void badNumberOrShortPasswordSendNothingAndWrongPasswordFails() {
        server.addUser(PHONE, "secret1", 0);

        // These are the client-side checks. A malformed number and a five-character password each
        // raise their own toast. No dialog appears, which the test takes to mean no request was
        // sent.
        LoginActivityUI a = login("2380013800", "secret1");
        assertEquals(a.getString(R.string.phone_num_error), ShadowToast.getTextOfLatestToast());
        login(PHONE, "12345");
        assertEquals(a.getString(R.string.please_set_password), ShadowToast.getTextOfLatestToast());
        assertNull("no request sent", ShadowDialog.getLatestDialog());

        // A well-formed but wrong password does reach the server, which refuses it, so the user
        // stays logged out.
        login(PHONE, "wrong1");
        waitFor("login_error", () -> a.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserModel.get(a).isLogged());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        server.addUser(PHONE, "secret1", 0);
        LoginActivityUI login = Robolectric.buildActivity(LoginActivityUI.class).setup().get();
        login.findViewById(R.id.tv_reset_password).performClick();
        ResetPasswordFirstUI first = next(login, ResetPasswordFirstUI.class);
        type(first, R.id.ed_user, PHONE);
        type(first, R.id.ed_password, "newpass1");
        first.findViewById(R.id.btn_next).performClick();
        ResetPasswordTwoUI two = next(first, ResetPasswordTwoUI.class);
        // The image code is read straight from the ImageCode singleton, so the captcha check
        // passes without reading the picture.
        type(two, R.id.ed_image_code, ImageCode.getInstance().getCode());
        two.findViewById(R.id.tv_get_verification).performClick();
        // The server records the SMS code it would send for the number. The test waits for it to
        // appear, then types it in.
        waitFor("SMS code", () -> server.smsCode(PHONE) != null);
        type(two, R.id.ed_verification, server.smsCode(PHONE));
        two.findViewById(R.id.btn_next).performClick();

        waitFor("reset screens finished", () -> two.isFinishing() && first.isFinishing());
        // The assertion expects nothing recorded as a query for the reset path, so the new
        // password must travel outside the URL.
        assertNull("new password kept out of the URL", server.query("user/reset-password"));
        // After the reset the old password must fail and the new one must log in.
        LoginActivityUI old = login(PHONE, "secret1");
        waitFor("login_error", () -> old.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
        LoginActivityUI fresh = login(PHONE, "newpass1");
        waitFor("login with the new password", fresh::isFinishing);
    }

    @Test
    public void unregisteredNumberIsRefusedForReset() {
        ResetPasswordFirstUI first = Robolectric.buildActivity(ResetPasswordFirstUI.class).setup().get();
        type(first, R.id.ed_user, PHONE);
        type(first, R.id.ed_password, "newpass1");
        first.findViewById(R.id.btn_next).performClick();

        // The refusal arrives as a toast whose text comes from the server's answer, and no next
        // screen is started.
        waitFor("refusal", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(first).getNextStartedActivity());
    }
}
