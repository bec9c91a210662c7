/*
 * Drives the password-reset screens against the stub gateway. The first test walks the whole path
 * from the register screen: sending the code, a password mismatch, a successful change and the
 * prefilled login screen. It then checks with direct posts that only the new password logs in. The
 * second test checks that an unregistered number keeps the completion step hidden.
 */
package mv.rapidrecharge.rapidrecharge;

import static mv.rapidrecharge.rapidrecharge.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotTest {
    @Test
    public void aNewPasswordWithTheSmsCode() throws Exception {
        String mobile = newUser("old");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.btnForgot);
        ForgotActivity forgot = next(ForgotActivity.class);
        type(forgot, R.id.txtMobileNumber, mobile);
        click(forgot, R.id.btnSendCode);
        // The alert text is expected to begin with a newline before the server's message.
        assertEquals("\nA verification code has been sent to " + mobile + " by SMS.", alert());
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.layout_complete).getVisibility());

        // The code is taken from the stub server's SMS outbox for this number.
        type(forgot, R.id.txtOTP, server.smsCode(mobile));
        type(forgot, R.id.txtPassword, "new");
        type(forgot, R.id.txtConfirmPassword, "other");
        click(forgot, R.id.btnChangePassword);
        assertEquals("Passwords doesn't match.", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.txtConfirmPassword, "new");
        click(forgot, R.id.btnChangePassword);
        assertEquals("Your password is changed, please login.", alert());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(mobile, text(next(MainActivity.class), R.id.txtMobileNumber));
        assertTrue(post(Shared.LoginURL_Parameter(mobile, "new", false)).Successful);
        // The old password must now be refused.
        assertFalse(post(Shared.LoginURL_Parameter(mobile, "old", false)).Successful);
    }

    @Test
    public void anUnknownNumberKeepsTheCodeStepHidden() throws Exception {
        ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        type(forgot, R.id.txtMobileNumber, newNumber());
        click(forgot, R.id.btnSendCode);
        assertEquals("\nThis mobile number is not registered.", alert());
        // The completion layout stays hidden because only a successful reply reveals it.
        assertEquals(View.GONE, forgot.findViewById(R.id.layout_complete).getVisibility());
    }
}
