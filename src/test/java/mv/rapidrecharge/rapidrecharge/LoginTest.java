/*
 * Drives MainActivity's login form against the stub gateway. A successful login hands the user and
 * password hash to PasscodeActivity; there a passcode typed twice is saved with the credentials
 * and Home opens. Other tests check that a password holding & and + reaches the server whole, and
 * that a short number and a wrong password are reported.
 */
package mv.rapidrecharge.rapidrecharge;

import static mv.rapidrecharge.rapidrecharge.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void loginHandsTheHashToThePasscodeScreenWhichSetsThePasscodeAndOpensHome() throws Exception {
        String mobile = newUser("secret1");
        // Extras shaped like registration's hand-over fill the form, so the login click needs no
        // typing.
        Intent fromRegister = new Intent().putExtra("mobilenumber", mobile).putExtra("password", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fromRegister).setup().get();
        click(main, R.id.btnLogin);
        PasscodeActivity passcode = next(PasscodeActivity.class);
        assertEquals(hash(mobile, "secret1"), PasscodeActivity.userInfo.Hash);
        assertEquals("Set a Passcode", text(passcode, R.id.txtTitle));

        // The first four digits move the screen to confirmation. The same four again save the
        // credentials under 2468, which GetCredentials then opens.
        digits(passcode, "2468");
        assertEquals("Confirm Passcode", text(passcode, R.id.txtTitle));
        digits(passcode, "2468");
        HomeActivity home = next(HomeActivity.class);
        assertEquals(mobile, HomeActivity.userInfo.MobileNumber);
        assertTrue(Shared.IsPasscodeSet(home));
        assertEquals(mobile, Shared.GetCredentials(home, "2468").MobileNumber);
    }

    @Test
    public void aPasswordWithFormCharactersIsSentWhole() throws Exception {
        String mobile = newUser("salt&pepper+1");
        // Logging in with just "salt" fails. If the form cut the password at &, the click below
        // would not reach the passcode screen.
        assertFalse(post(Shared.LoginURL_Parameter(mobile, "salt", false)).Successful);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.txtMobileNumber, mobile);
        type(main, R.id.txtPassword, "salt&pepper+1");
        click(main, R.id.btnLogin);
        next(PasscodeActivity.class);
    }

    @Test
    public void aWrongLengthNumberIsRefusedAndAWrongPasswordIsShown() throws Exception {
        String mobile = newUser("secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A five-digit number is refused with a toast, not the server's alert.
        type(main, R.id.txtMobileNumber, "12345");
        click(main, R.id.btnLogin);
        assertEquals("Please enter a valid mobile number.", ShadowToast.getTextOfLatestToast());

        type(main, R.id.txtMobileNumber, mobile);
        type(main, R.id.txtPassword, "wrong");
        click(main, R.id.btnLogin);
        // The leading newline matches what ResponseToText gives a reply with no Messages and only
        // a Message.
        assertEquals("\nInvalid mobile number or password.", alert());
        assertTrue(!main.isFinishing());
    }
}
