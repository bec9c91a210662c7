/*
 * Exercises Shared's request builders, sent through post to the stub gateway, along with its
 * preference storage, its response-type mapping and text, and how HttpPost treats malformed
 * replies. JUnit builds a new instance for each test, so the constructor gives every test its own
 * new user, credited with 100 by claiming a bank transfer. Balances in the tests are worked from
 * 100.
 */
package mv.rapidrecharge.rapidrecharge;

import static mv.rapidrecharge.rapidrecharge.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import paygate.PaygateServer;

/** Shared's public calls against the gateway, its storage, and how it reads replies. */
@RunWith(RobolectricTestRunner.class)
public class SharedTest {
    private final String mobile;
    private final String hash;

    /**
     * The transfer reference and bank login include the mobile number, so each instance's transfer
     * stays distinct on the shared stub server.
     */
    public SharedTest() throws Exception {
        mobile = newUser("pw");
        hash = hash(mobile, "pw");
        server.addTransfer("BLAZ" + mobile, 100, "bml." + mobile, PaygateServer.BANK);
        assertTrue(post(Shared.Add_CreditURL_Parameter("BLAZ" + mobile, mobile, hash)).Successful);
    }

    @Test
    public void rechargeDebitsTheBalanceWithinTheLimits() {
        // Recharging 30 leaves 100 - 30 = 70. A further 80 exceeds 70 and fails as a Recharge-type
        // reply, and 2 falls outside the recharge limits with its own type. The last balance query
        // shows neither failed attempt took money.
        Shared.Response r = post(Shared.RechargeURL_Parameter("7771234", "dhiraagu", "30", mobile, hash, "", ""));
        assertTrue(r.Successful);
        assertEquals(70, r.Balance, 0.001);
        r = post(Shared.RechargeURL_Parameter("7771234", "dhiraagu", "80", mobile, hash, "", ""));
        assertEquals("\nInsufficient balance.", Shared.ResponseToText(r));
        assertEquals(Shared.ResponseType.Recharge, r.Type);
        r = post(Shared.RechargeURL_Parameter("7771234", "dhiraagu", "2", mobile, hash, "", ""));
        assertEquals(Shared.ResponseType.RechargeAmountRestrictions, r.Type);
        assertEquals(70, post(Shared.Get_BalanceURL_Parameter(mobile, hash)).Balance, 0.001);
    }

    @Test
    public void ooredooBillPay() {
        // A bill pay of 40 leaves 100 - 40 = 60.
        Shared.Response r = post(Shared.BillPayURL_Parameter("9771234", "40", mobile, hash));
        assertTrue(r.Message, r.Successful);
        assertEquals(60, r.Balance, 0.001);
    }

    @Test
    public void packagesAreListedAndBought() {
        // The listing is fetched with its own url and postData pair. Buying the first package by
        // its DhiPackValue debits its discounted price of 45, leaving 100 - 45 = 55.
        Shared.URL_PARAMETER list = Shared.getPackagesURL_Parameter("dhiraagu");
        List<Shared.Pacakages> packages = Shared.getPackages(list.url, list.postData);
        assertEquals(2, packages.size());
        assertEquals("45", packages.get(0).DiscountedPriced);
        Shared.Response r = post(Shared.buyPackagesURL_Parameter("7771234", "dhiraagu", packages.get(0).DhiPackValue, mobile, hash));
        assertTrue(r.Message, r.Successful);
        assertEquals(55, r.Balance, 0.001);
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        // The old password is checked before the change. After it, the new password logs in, and
        // the old hash sent with true fails.
        assertFalse(post(Shared.ChangePasswordURL_Parameter(mobile, "wrong", "pw2")).Successful);
        assertTrue(post(Shared.ChangePasswordURL_Parameter(mobile, "pw", "pw2")).Successful);
        assertTrue(post(Shared.LoginURL_Parameter(mobile, "pw2", false)).Successful);
        assertFalse(post(Shared.LoginURL_Parameter(mobile, hash, true)).Successful);
    }

    @Test
    public void addCreditClaimsATransferOnceAndDirectCreditTakesTheBankLogin() {
        // The constructor already claimed this reference, so a second claim is refused as not
        // found.
        assertEquals("\nNo transfer found with reference BLAZ" + mobile + ".", Shared.ResponseToText(post(Shared.Add_CreditURL_Parameter("BLAZ" + mobile, mobile, hash))));
        server.addTransfer("D1" + mobile, 20, "bml." + mobile, PaygateServer.BANK);
        server.addTransfer("D2" + mobile, 15, "bml." + mobile, PaygateServer.BANK);
        // Direct credit with the bank login claims both new transfers in one call: 20 + 15 = 35,
        // giving 100 + 35 = 135. A repeat finds nothing left to claim and fails.
        Shared.Response r = post(Shared.add_credit_direct_v1_03_URL_Parameter(mobile, hash, "bml." + mobile, "bankpass"));
        assertEquals("35.00", r.TransactionAmount);
        assertEquals(135, r.Balance, 0.001);
        assertFalse(post(Shared.add_credit_direct_v1_03_URL_Parameter(mobile, hash, "bml." + mobile, "bankpass")).Successful);
    }

    @Test
    public void dhiraaguPayCashInKeepsTheWalletNumber() {
        // The wallet query returns an empty string until a Dhiraagu Pay cash-in of 40 from 7777777
        // succeeds, raising the balance to 140. The same query then returns that wallet.
        Shared.URL_PARAMETER wallet = Shared.getwalletnumberdhiraagu_URL_Parameter(mobile, hash);
        assertEquals("", Shared.HttpPostReturnPlain(wallet.url, wallet.postData));
        server.addTransfer("DP" + mobile, 40, "7777777", PaygateServer.DHIRAAGU_PAY);
        Shared.Response r = post(Shared.cashin_dhiraagupay_credit_v1_03_URL_Parameter(mobile.substring(3), mobile, hash, "7777777", "Ali Ahmed"));
        assertTrue(r.Message, r.Successful);
        assertEquals(140, r.Balance, 0.001);
        assertEquals("7777777", Shared.HttpPostReturnPlain(wallet.url, wallet.postData));
    }

    @Test
    public void anImageUploadShowsTheServersReply() throws Exception {
        // Five arbitrary bytes are enough, since only the name and size come back. The reply
        // arrives later, so the test awaits the alert that shows it.
        File image = File.createTempFile("upload", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3, 0, 5});
        }
        Shared.HttpPostWithImage(Robolectric.buildActivity(MainActivity.class).setup().get(), image);
        await(() -> alert().equals("timage: " + image.getName() + ", 5 bytes"));
    }

    @Test
    public void credentialsOpenOnlyWithTheirPasscodeAndAnEmptyOneClearsThem() {
        Context context = RuntimeEnvironment.getApplication();
        // Credentials open only with the passcode they were saved under; another passcode gives a
        // null hash. Saving empty values counts as no passcode set.
        Shared.SaveCredentials(context, "7000001", "hash", "1234");
        assertTrue(Shared.IsPasscodeSet(context));
        assertEquals("hash", Shared.GetCredentials(context, "1234").Hash);
        assertNull(Shared.GetCredentials(context, "4321").Hash);
        Shared.SaveCredentials(context, "", "", "");
        assertFalse(Shared.IsPasscodeSet(context));

        // The failed-passcode count and the collapsed flag are stored values read back as set.
        // Collapsed reads false before it is first set.
        Shared.setFailedPasscodes(context, 2);
        assertEquals(2, Shared.getFailedPasscodes(context));
        assertFalse(Shared.IsCollapsed(context));
        Shared.setIsCollapsed(context, true);
        assertTrue(Shared.IsCollapsed(context));
    }

    @Test
    public void responseTypesAndText() {
        // 5 maps to Transaction, 8 to RechargeAmountRestrictions, 10 to the constant named
        // ResponseType, and 11 to Error.
        assertEquals(Shared.ResponseType.Transaction, Shared.IntToResponseType(5));
        assertEquals(Shared.ResponseType.RechargeAmountRestrictions, Shared.IntToResponseType(8));
        assertEquals(Shared.ResponseType.ResponseType, Shared.IntToResponseType(10));
        assertEquals(Shared.ResponseType.Error, Shared.IntToResponseType(11));
        Shared.Response r = new Shared.Response();
        // Each entry of Messages is followed by a newline, then Message comes last. So an empty
        // reply gives "\n" and a, b, c give "a\nb\nc".
        assertEquals("\n", Shared.ResponseToText(r));
        r.Messages.add("a");
        r.Messages.add("b");
        r.Message = "c";
        assertEquals("a\nb\nc", Shared.ResponseToText(r));
    }

    @Test
    public void repliesThatAreNotJsonOrLackMessagesAreParseErrors() throws Exception {
        // A throwaway server on a free loopback port, chosen by port 0, answers /plain with plain
        // text and any other path with JSON that has no Messages. It is stopped once both replies
        // are read.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            byte[] body = (ex.getRequestURI().getPath().equals("/plain") ? "Service unavailable" : "{\"Type\":2,\"Successful\":true}").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bad.start();
        String base = "http://127.0.0.1:" + bad.getAddress().getPort();
        Shared.Response plain = Shared.HttpPost(base + "/plain", "");
        Shared.Response partial = Shared.HttpPost(base + "/partial", "");
        bad.stop(0);
        // The two cases carry different messages, so the text shows whether the reply was not JSON
        // or was incomplete JSON. The partial reply is also reset to an unsuccessful Error, though
        // it said Successful true.
        assertTrue(plain.ParseError);
        assertEquals("An error occured while connecting to server. Try again or Please contact us on 7000000.", plain.ParseErrorMessage);
        assertTrue(partial.ParseError);
        assertFalse(partial.Successful);
        assertEquals(Shared.ResponseType.Error, partial.Type);
        assertEquals("An error occured while connectiong to server. Please try again or contact us on 7000000.", partial.ParseErrorMessage);
    }
}
