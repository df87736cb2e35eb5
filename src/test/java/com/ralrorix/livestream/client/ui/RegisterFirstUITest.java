/*
 * Walks a new user through the three registration screens and checks that the user ends up signed
 * in. stepOne types a phone number and password and taps next. The main test then types the image
 * code taken from the ImageCode singleton and the SMS code the server recorded for the number. It
 * fills in the profile fields and expects MainActivityUI to start and every earlier screen to
 * finish. The other tests check that bad input is refused before any request is sent, and that a
 * taken number is refused by the server.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ralrorix.livestream.client.JobTestBase;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.component.ImageCode;
import com.ralrorix.livestream.client.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register in three steps, checked number, image code and SMS code; signed in at the end. */
public class RegisterFirstUITest extends JobTestBase {
    /**
     * This is an 11-digit number that passes the local format check; addUser registers it in one
     * test to make it taken.
     */
    private static final String PHONE = "13900139000";

    /**
     * stepOne returns the first screen whether or not the click moved on, so callers check toasts
     * or the next started activity themselves.
     */
    private static RegisterFirstUI stepOne(String phone) {
        RegisterFirstUI one = Robolectric.buildActivity(RegisterFirstUI.class).setup().get();
        type(one, R.id.ed_user, phone);
        type(one, R.id.ed_password, "secret1");
        one.findViewById(R.id.btn_next).performClick();
        return one;
    }

    @Test
    public void newUserRegistersAndIsSignedIn() {
        StartPageActivityUI start = Robolectric.buildActivity(StartPageActivityUI.class).setup().get();
        RegisterFirstUI one = stepOne(PHONE);
        RegisterTwoUI two = next(one, RegisterTwoUI.class);
        // The code comes from the singleton that drew the image, so it always matches what the
        // screen expects.
        type(two, R.id.ed_image_code, ImageCode.getInstance().getCode());
        two.findViewById(R.id.tv_get_verification).performClick();
        // The SMS code exists at the server only once the request has reached it, so the test
        // waits before reading it.
        waitFor("SMS code", () -> server.smsCode(PHONE) != null);
        type(two, R.id.ed_verification, server.smsCode(PHONE));
        two.findViewById(R.id.btn_next).performClick();
        RegisterThreeUI three = next(two, RegisterThreeUI.class);
        type(three, R.id.ed_username, "anna");
        type(three, R.id.ed_qq_num, "123456");
        type(three, R.id.ed_email, "anna@mail.example");
        three.findViewById(R.id.btn_next).performClick();

        waitFor("signed in", three::isFinishing);
        // A null query for the registration path means the request carried no query string.
        assertNull("password kept out of the URL", server.query("user/registration"));
        assertEquals(MainActivityUI.class.getName(),
                shadowOf(three).getNextStartedActivity().getComponent().getClassName());
        UserModel user = UserModel.get(three).getUser();
        assertEquals("anna", user.username);
        assertEquals(PHONE, user.number);
        // All three earlier screens, including the start page, are finishing once registration
        // signs the user in.
        assertTrue(start.isFinishing() && one.isFinishing() && two.isFinishing());
    }

    @Test
    public void badOrTakenNumberIsRefusedAtStepOne() {
        // "2390013900" has 10 digits and starts with 2, so it is refused locally; the absent
        // dialog shows that nothing was sent.
        RegisterFirstUI bad = stepOne("2390013900");
        assertEquals(bad.getString(R.string.phone_num_error), ShadowToast.getTextOfLatestToast());
        assertNull("nothing sent", ShadowDialog.getLatestDialog());

        server.addUser(PHONE, "secret1", 0);
        // The same number is now taken, so the refusal comes back from the server as a toast and
        // no next screen starts.
        RegisterFirstUI one = stepOne(PHONE);

        waitFor("refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(one).getNextStartedActivity());
    }

    @Test
    public void wrongImageCodeRequestsNoSmsAndStepThreeChecksItsFields() {
        Intent intent = new Intent().putExtra("phone", PHONE).putExtra("password", "secret1");
        RegisterTwoUI two = Robolectric.buildActivity(RegisterTwoUI.class, intent).setup().get();
        EditText imageCode = two.findViewById(R.id.ed_image_code);
        // Whichever of "2222" and "3333" differs from the real code is typed, so the entry is
        // always wrong.
        imageCode.setText(ImageCode.getInstance().getCode().equals("2222") ? "3333" : "2222");
        two.findViewById(R.id.tv_get_verification).performClick();
        assertEquals(two.getString(R.string.verify_error), imageCode.getError().toString());
        // No SMS code for the number means no SMS request reached the server.
        assertNull(server.smsCode(PHONE));

        // Step three is opened directly with the phone and password extras that step two would
        // pass on.
        RegisterThreeUI three = Robolectric.buildActivity(RegisterThreeUI.class, intent).setup().get();
        // A two-letter name, a four-digit QQ number and an email without @ each fail their own
        // check, so all three fields show errors.
        type(three, R.id.ed_username, "an");
        type(three, R.id.ed_qq_num, "1234");
        type(three, R.id.ed_email, "anna");
        three.findViewById(R.id.btn_next).performClick();
        assertEquals(three.getString(R.string.user_error),
                ((EditText) three.findViewById(R.id.ed_username)).getError().toString());
        assertEquals(three.getString(R.string.qq_error),
                ((EditText) three.findViewById(R.id.ed_qq_num)).getError().toString());
        assertEquals(three.getString(R.string.email_error),
                ((EditText) three.findViewById(R.id.ed_email)).getError().toString());
        assertNull("nothing sent", ShadowDialog.getLatestDialog());
    }
}
