/*
 * Tests what reaches the app from outside while a passcode is already set: a shared PNG receipt
 * and an MIB pay return link. Before each test a new user's credentials are saved under passcode
 * 1357, and Setup is given null. Each intent therefore enters through PasscodeActivity in its
 * "Enter Passcode" mode and must be unlocked before Home opens.
 */
package mv.rapidrecharge.rapidrecharge;

import static mv.rapidrecharge.rapidrecharge.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.imageio.ImageIO;

/** What reaches the app from outside: a shared receipt screenshot, and the MIB pay return link. */
@RunWith(RobolectricTestRunner.class)
public class IncomingTest {
    private String mobile;

    @Before
    public void lockedAccount() throws Exception {
        mobile = newUser("pw");
        Shared.SaveCredentials(RuntimeEnvironment.getApplication(), mobile, hash(mobile, "pw"), "1357");
        PasscodeActivity.Setup(null);
    }

    /**
     * Draws each line in black 30-point sans-serif on a white image 700 pixels wide, one line
     * every 50 pixels from y=60, so four lines give a 700x260 image. It writes the image to a
     * temporary PNG and wraps the file URI in an ACTION_SEND intent, as a share from another app
     * would arrive.
     */
    private static Intent receipt(String... lines) throws Exception {
        BufferedImage image = new BufferedImage(700, 60 + 50 * lines.length, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 30));
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], 30, 60 + 50 * i);
        File file = File.createTempFile("receipt", ".png");
        ImageIO.write(image, "png", file);
        return new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
    }

    @Test
    public void aSharedReceiptFillsTheTopUpReferenceAfterUnlocking() throws Exception {
        // After unlocking, Home hands over to BMLTopUpActivity. Its transaction field must hold
        // 9876, the last four digits of the receipt's reference BLAZ260218749876.
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class,
                receipt("Transfer Successful", "Reference", "BLAZ260218749876", "Amount MVR 250.00")).setup().get();
        digits(passcode, "1357");
        next(HomeActivity.class);
        BMLTopUpActivity topUp = next(BMLTopUpActivity.class);
        assertEquals("9876", text(topUp, R.id.txtTransactionNumber));
    }

    @Test
    public void aReceiptWithoutAReferenceLineGivesNone() throws Exception {
        // With no "Reference" line, refNumber is the empty string rather than null.
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class,
                receipt("Transfer Successful", "Amount MVR 250.00")).setup().get();
        assertEquals("", passcode.refNumber);
    }

    @Test
    public void mibPayReturnsThroughTheLinkToHome() throws Exception {
        String page = Shared.mibpaywebview(mobile, hash(mobile, "pw"), "50");
        assertTrue(page, page.contains("Pay MVR 50.00"));
        HttpURLConnection pay = (HttpURLConnection) new URL(server.url + "/home/mibpay_pay").openConnection();
        pay.setRequestMethod("POST");
        pay.setInstanceFollowRedirects(false);
        pay.setRequestProperty("Cookie", Shared.cookies.get(0).split(";")[0]);
        String link = pay.getHeaderField("Location");
        assertTrue(link, link.startsWith("rapidrecharge://mibpay?json="));

        // The link enters through the passcode screen like a shared receipt. After unlocking, Home
        // must alert the link's json query parameter unchanged, and that parameter carries the
        // paid balance of 50.00.
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        digits(passcode, "1357");
        next(HomeActivity.class);
        assertEquals(Uri.parse(link).getQueryParameter("json"), alert());
        assertTrue(alert().contains("\"Balance\":\"50.00\""));

        // mibpaybrowser returns an address rather than page text. Reading it whole, since the \A
        // delimiter makes Scanner return the full stream, must give the pay page for 20.
        String address = Shared.mibpaybrowser(mobile, hash(mobile, "pw"), "20");
        assertTrue(new Scanner(new URL(address).openStream()).useDelimiter("\\A").next().contains("Pay MVR 20.00"));
    }
}
