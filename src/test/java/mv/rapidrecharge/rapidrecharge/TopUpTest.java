/*
 * Drives the top-up screen end to end: each test reaches BMLTopUpActivity, acts on it, then checks
 * alerts, the clipboard and started intents. Most tests sign a user in through Home, but one fakes
 * a user in HomeActivity's static userInfo and builds the activity directly. Transfers are seeded
 * on the shared server with addTransfer before the screen opens. They are then claimed by typing
 * the last four digits of their reference.
 */
package mv.rapidrecharge.rapidrecharge;

import static mv.rapidrecharge.rapidrecharge.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import paygate.PaygateServer;

/** Top up via BML and m-Faisa cash-in, from Home's top-up button. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {
    /**
     * Waits until the accounts list has an adapter, so tests that read or click its rows don't act
     * before the screen has loaded its accounts.
     */
    private static BMLTopUpActivity topUpScreen(HomeActivity home) throws Exception {
        click(home, R.id.btnTopUp);
        BMLTopUpActivity topUp = next(BMLTopUpActivity.class);
        await(() -> ((ListView) topUp.findViewById(R.id.accountslistview)).getAdapter() != null);
        return topUp;
    }

    @Test
    public void addBalanceWithTheReferenceOnceTheFullNameIsGiven() throws Exception {
        String mobile = newUser("pw");
        // The reference ends in 8421, the digits typed below. The amount 250 must show as "250.00"
        // in the alert and as "MVR 250.00" on Home.
        server.addTransfer("BLAZ260000008421", 250, "ali.bml", PaygateServer.BANK);
        HomeActivity home = home(mobile, "pw");
        BMLTopUpActivity topUp = topUpScreen(home);
        // A user just made by newUser has no full name yet, so the full-name field is expected to
        // be visible.
        assertEquals(View.VISIBLE, topUp.findViewById(R.id.fullnamecontainer).getVisibility());

        type(topUp, R.id.txtTransactionNumber, "8421");
        click(topUp, R.id.btnAddBalance);
        // The first click is refused for want of a name, so the transfer is still unclaimed when
        // the second click comes.
        assertEquals("Please enter your fullname.", alert());
        // A name in non-Latin characters, to check that such text comes back unchanged in the
        // account summary.
        type(topUp, R.id.txtFullname, "\u0787\u07A6\u078D\u07A9 \u0787\u07A6\u0799\u07B0\u0789\u07A6\u078B\u07AA");
        click(topUp, R.id.btnAddBalance);
        assertEquals("\nAdded 250.00 to your balance.", alert());
        // The summary is fetched with the same hash the app signs in with, and its third row must
        // equal exactly what was typed.
        Shared.URL_PARAMETER summary = Shared.Get_SummaryURL_Parameter(mobile, hash(mobile, "pw"));
        assertEquals(text(topUp, R.id.txtFullname), Shared.getAccountSummary(summary.url, summary.postData).get(2).Value);
        // Closing the alert with its neutral button is expected to finish the top-up screen, after
        // which Home must show the credited balance.
        press(DialogInterface.BUTTON_NEUTRAL);
        await(topUp::isFinishing);
        await(() -> text(home, R.id.txtBalance).equals("MVR 250.00"));

        // Typing the same reference again must fail, because a transfer can be claimed only once.
        click(topUp, R.id.btnAddBalance);
        assertEquals("\nNo transfer found with reference 8421.", alert());
    }

    @Test
    public void anAccountOrTheBmlButtonCopiesTheNumberAndOpensTheBankAppOrItsStorePage() throws Exception {
        BMLTopUpActivity topUp = topUpScreen(home(newUser("pw"), "pw"));
        ListView accounts = (ListView) topUp.findViewById(R.id.accountslistview);
        // Footer views are subtracted so that only account rows are counted; two are expected.
        assertEquals(2, accounts.getAdapter().getCount() - accounts.getFooterViewsCount());
        // Builds the second row as the adapter makes it and clicks it. With no bank app installed,
        // this must copy that account's number and open the store page.
        accounts.getAdapter().getView(1, null, accounts).performClick();
        ClipboardManager clipboard = (ClipboardManager) topUp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("7730000140002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=mv.com.bml.mib", opened.getDataString());

        // Registering the bank's main activity with a launcher intent filter makes the package
        // manager report the app as installed. The BML button should then launch the app rather
        // than the store page.
        ComponentName bankApp = new ComponentName("mv.com.bml.mib", "mv.com.bml.mib.Main");
        shadowOf(topUp.getPackageManager()).addActivityIfNotPresent(bankApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(topUp.getPackageManager()).addIntentFilterForActivity(bankApp, launcher);
        click(topUp, R.id.btnBML);
        assertEquals("7730000140001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(bankApp, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void theBmlButtonOpensTheBankAppWhenNoAccountsAreListed() throws Exception {
        // Sets a user whose hash no login produced, so the screen lists no accounts.
        HomeActivity.userInfo = new Shared.UserInfo();
        HomeActivity.userInfo.MobileNumber = newNumber();
        HomeActivity.userInfo.Hash = "signed out";
        BMLTopUpActivity topUp = Robolectric.buildActivity(BMLTopUpActivity.class).setup().get();
        // Waits until the latest dialog has closed, so the click lands after the screen has
        // finished loading.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(topUp, R.id.btnBML);
        assertEquals("https://play.google.com/store/apps/details?id=mv.com.bml.mib", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void mFaisaCashInRemembersTheWalletNumber() throws Exception {
        String mobile = newUser("pw");
        // The sender must equal the wallet number typed into the dialog, and the reference ends in
        // the typed 1234.
        server.addTransfer("MF7001234", 80, "7654321", PaygateServer.MFAISA);
        BMLTopUpActivity topUp = topUpScreen(home(mobile, "pw"));
        type(topUp, R.id.txtFullname, "Ali Ahmed");
        type(topUp, R.id.txtTransactionNumber, "1234");
        click(topUp, R.id.btnmFaisaaCashIn);
        // Waits specifically for a showing AlertDialog, the one that asks for the wallet number,
        // rather than for any dialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        EditText wallet = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtAmount);
        // No wallet has been remembered before the first cash-in, so the field starts empty.
        assertEquals("", wallet.getText().toString());
        wallet.setText("7654321");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("\nAdded 80.00 to your balance.", alert());

        // A second cash-in must open the dialog already filled with the wallet number saved by the
        // first one.
        click(topUp, R.id.btnmFaisaaCashIn);
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtAmount) != null);
        assertEquals("7654321", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtAmount)).getText().toString());
    }
}
