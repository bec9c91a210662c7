/*
 * Walks registration from the login screen. A number is sent an SMS code by the stub gateway; a
 * mismatched password confirmation is caught in the app and a wrong code by the server. The right
 * code ends on a new login screen with the number and password filled in.
 */
package mv.rapidrecharge.rapidrecharge;

import static mv.rapidrecharge.rapidrecharge.Harness.*;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Test
    public void registerWithTheSmsCodeThenLogIn() throws Exception {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(login, R.id.btnRegister);
        RegisterActivity register = next(RegisterActivity.class);
        String mobile = newNumber();
        type(register, R.id.txtMobileNumber, mobile);
        click(register, R.id.btnRegister);
        assertEquals("\nA verification code has been sent to " + mobile + " by SMS.", alert());
        assertEquals(View.VISIBLE, register.findViewById(R.id.layout_complete).getVisibility());

        // Chooses a code sure to differ from the one the stub sent: 111111 when the real code
        // happens to be 000000, otherwise 000000.
        type(register, R.id.txtOTP, "000000".equals(server.smsCode(mobile)) ? "111111" : "000000");
        type(register, R.id.txtPassword, "pw");
        type(register, R.id.txtConfirmPassword, "pw2");
        click(register, R.id.btnRegisterationComplete);
        // The password mismatch is caught by a toast, so the invalid-code alert below appears only
        // once the passwords agree.
        assertEquals("Passwords doesn't match.", ShadowToast.getTextOfLatestToast());
        type(register, R.id.txtConfirmPassword, "pw");
        click(register, R.id.btnRegisterationComplete);
        assertEquals("\nInvalid verification code.", alert());

        type(register, R.id.txtOTP, server.smsCode(mobile));
        click(register, R.id.btnRegisterationComplete);
        assertEquals("Registration is successful, please login and set a Passcode.", alert());
        // Confirming the success dialog opens MainActivity, carrying the new number and password.
        press(DialogInterface.BUTTON_POSITIVE);
        MainActivity main = next(MainActivity.class);
        assertEquals(mobile, text(main, R.id.txtMobileNumber));
        assertEquals("pw", text(main, R.id.txtPassword));
    }
}
