/*
 * Checks the home screen against the stub gateway. A new user is credited by claiming a bank
 * transfer, and Home is opened for them; its balance, account numbers, message and pager titles
 * are compared with what the gateway serves. A second credit followed by a "refresh" broadcast
 * must update the balance, and a "finish" broadcast must close the screen.
 */
package mv.rapidrecharge.rapidrecharge;

import static mv.rapidrecharge.rapidrecharge.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import paygate.PaygateServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Registers a transfer with the stub server under the given reference, then claims it through
     * the add-credit call, so the user's balance grows by amount. A failed claim stops the test
     * here.
     */
    static void topUp(String mobile, String reference, double amount) {
        server.addTransfer(reference, amount, "bml.login", PaygateServer.BANK);
        assertTrue(post(Shared.Add_CreditURL_Parameter(reference, mobile, hash(mobile, "pw"))).Successful);
    }

    @Test
    public void homeShowsTheAccountAndReloadsTheBalanceOnRefresh() throws Exception {
        String mobile = newUser("pw");
        topUp(mobile, "BLAZ100", 100);
        HomeActivity home = home(mobile, "pw");
        assertEquals("MVR 100.00", text(home, R.id.txtBalance));
        assertTrue(text(home, R.id.txtAccount).contains("7730000140001"));
        assertTrue(text(home, R.id.txtUsdAccount).contains("7730000140002"));
        assertTrue(text(home, R.id.txtRRAccountNumber).startsWith("Account: RR"));
        assertEquals("Recharges reach the number within a minute.", text(home, R.id.txtMessage));
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        assertEquals("m-Faisa", pager.getAdapter().getPageTitle(4));

        // The second transfer of 50 shows only after the "refresh" broadcast reloads the balance,
        // so the test waits until the text reads 100 + 50 = 150.
        topUp(mobile, "BLAZ101", 50);
        home.sendBroadcast(new Intent("refresh"));
        await(() -> text(home, R.id.txtBalance).equals("MVR 150.00"));
        home.sendBroadcast(new Intent("finish"));
        await(home::isFinishing);
    }
}
