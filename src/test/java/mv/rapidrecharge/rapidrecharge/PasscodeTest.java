/*
 * Tests PasscodeActivity in its two modes. With saved credentials it asks for the passcode and
 * unlocks Home. With a user handed in through Setup, it asks for a new passcode twice, logs in and
 * saves. Setup(null) before each test clears the handed-in user. locked saves credentials under
 * 1357 and only then builds the screen, so the screen starts in "Enter Passcode".
 */
package mv.rapidrecharge.rapidrecharge;

import static mv.rapidrecharge.rapidrecharge.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {
    @Before
    public void noSetup() {
        PasscodeActivity.Setup(null);
    }

    private PasscodeActivity locked(String mobile, String hash) {
        Shared.SaveCredentials(RuntimeEnvironment.getApplication(), mobile, hash, "1357");
        return Robolectric.buildActivity(PasscodeActivity.class).setup().get();
    }

    @Test
    public void theRightPasscodeUnlocksHome() throws Exception {
        String mobile = newUser("pw");
        PasscodeActivity passcode = locked(mobile, hash(mobile, "pw"));
        assertEquals("Enter Passcode", text(passcode, R.id.txtTitle));
        digits(passcode, "1357");
        next(HomeActivity.class);
        assertEquals(mobile, HomeActivity.userInfo.MobileNumber);
        assertTrue(passcode.isFinishing());
    }

    @Test
    public void aWrongPasscodeShakesAndTheFourthWipesTheCredentials() throws Exception {
        // The first wrong entry shows the error, starts a shake animation on the circles and
        // counts one failure. The twelve zeros that follow are three more four-digit entries,
        // making four failures; the credentials and the counter are then wiped and login opens.
        PasscodeActivity passcode = locked("7000001", "hash");
        digits(passcode, "0000");
        assertEquals("Invalid Passcode", text(passcode, R.id.txtError));
        assertNotNull(passcode.findViewById(R.id.circles).getAnimation());
        assertEquals(1, Shared.getFailedPasscodes(passcode));

        digits(passcode, "000000000000");
        assertTrue(passcode.isFinishing());
        assertFalse(Shared.IsPasscodeSet(passcode));
        assertEquals(0, Shared.getFailedPasscodes(passcode));
        next(MainActivity.class);
    }

    @Test
    public void aMismatchedConfirmationStartsOver() {
        Shared.UserInfo user = new Shared.UserInfo();
        user.MobileNumber = "7000001";
        PasscodeActivity.Setup(user);
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        // Eight digits are a passcode of 1234 and a confirmation of 5678. The mismatch returns to
        // the first step and saves nothing.
        digits(passcode, "12345678");
        assertEquals("Passcodes does not match.", text(passcode, R.id.txtError));
        assertEquals("Set a Passcode", text(passcode, R.id.txtTitle));
        assertFalse(Shared.IsPasscodeSet(passcode));
    }

    @Test
    public void settingAPasscodeStartsOverAfterAClearOrAFailedLogin() throws Exception {
        String mobile = newUser("pw");
        Shared.UserInfo user = new Shared.UserInfo();
        user.MobileNumber = mobile;
        user.Hash = hash(mobile, "pw");
        PasscodeActivity.Setup(user);
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        // "123412" sets 1234 and leaves the confirmation half typed. The clear button must drop
        // back to the first step, not just the partial digits.
        digits(passcode, "123412");
        click(passcode, R.id.btnclear);
        assertEquals("Set a Passcode", text(passcode, R.id.txtTitle));
        // Inside offline, the pair 2468 matches but the login that follows fails with
        // "Authentication failed.". The screen must then start over, since the next pair, 1357, is
        // the one that ends up saved.
        offline(() -> {
            digits(passcode, "24682468");
            await(() -> text(passcode, R.id.txtError).equals("Authentication failed."));
        });
        digits(passcode, "13571357");
        next(HomeActivity.class);
        assertEquals(mobile, Shared.GetCredentials(passcode, "1357").MobileNumber);
    }

    @Test
    public void forgotWipesTheCredentialsAndOpensLogin() throws Exception {
        PasscodeActivity passcode = locked("7000001", "hash");
        // forgot wipes the saved credentials, so opening them with the old passcode gives an empty
        // mobile number, and login opens.
        click(passcode, R.id.btnforgot);
        assertFalse(Shared.IsPasscodeSet(passcode));
        assertEquals("", Shared.GetCredentials(passcode, "1357").MobileNumber);
        next(MainActivity.class);
    }
}
