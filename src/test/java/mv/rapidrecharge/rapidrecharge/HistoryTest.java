/*
 * Exercises the home screen's summary and four history pages against the stub gateway. Each test
 * creates a fresh account and fills it by posting top-ups, recharges, bill payments or cash-ins
 * directly. It then logs in through the UI and opens a page. The helpers select a pager position
 * and wait for that page's list, scroll to the last row so a history loads more, trigger a refresh
 * the way a pull does, and wait until the spinner stays stopped.
 */
package mv.rapidrecharge.rapidrecharge;

import static mv.rapidrecharge.rapidrecharge.Harness.*;
import static mv.rapidrecharge.rapidrecharge.HomeTest.topUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

import paygate.PaygateServer;

/** Home's five pages, each loaded from the gateway; the histories page on by scrolling to their end. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Listed in pager order: position i + 1 holds HISTORIES[i], matching the home screen's
     * adapter.
     */
    private static final Class<?>[] HISTORIES = {fr_rechargehistory.class, fr_topuphistory.class, fr_billpayhistory.class, fr_mfaisahistory.class};

    /**
     * Waits for a resumed fragment of the given type whose list has an adapter; both the type and
     * the resumed state are checked because the pager can keep neighbouring pages as live
     * fragments too.
     */
    private static Fragment fragment(HomeActivity home, int index, Class<?> type) throws Exception {
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(index);
        final Fragment[] found = new Fragment[1];
        await(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.isResumed() && ((ListView) f.getView().findViewById(R.id.lst_summary)).getAdapter() != null)
                    found[0] = f;
            return found[0] != null;
        });
        return found[0];
    }

    private static ListView list(HomeActivity home, int index, Class<?> type) throws Exception {
        return (ListView) fragment(home, index, type).getView().findViewById(R.id.lst_summary);
    }

    /** The page's list, scrolled on to its end until it holds that many rows. */
    private static ListView page(HomeActivity home, int index, Class<?> type, int rows) throws Exception {
        ListView list = list(home, index, type);
        await(() -> {
            // Selecting the last row on every poll keeps scrolling to the end, so the page asks
            // for more until the row count matches.
            list.setSelection(list.getAdapter().getCount() - 1);
            return rows(list) == rows;
        });
        return list;
    }

    private static int rows(ListView list) {
        // The adapter's count includes footer views, so 11 entries plus a loading footer count 12
        // and give 11.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static void refresh(ListView list) throws Exception {
        // The listener field is private, so it is read by reflection and called directly, as a
        // pull gesture would; the list's parent must be the SwipeRefreshLayout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
    }

    /** Waits until the page's spinner has stopped and stays stopped. */
    private static void settled(ListView list) throws Exception {
        final int[] still = {0};
        // A poll that finds the spinner running resets the counter, and the assignment makes the
        // expression false. The wait therefore ends only after more than 10 polls in a row without
        // a spinner, each poll idling the looper 20 ms and sleeping 20 ms.
        await(() -> ((SwipeRefreshLayout) list.getParent()).isRefreshing() ? (still[0] = 0) > 0 : ++still[0] > 10);
    }

    private static String cell(ListView list, int row, int id) {
        // Builds a fresh row view from the adapter, with no view to reuse, and reads one field
        // from it.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void theSummaryReloadsOnPull() throws Exception {
        String mobile = newUser("pw");
        topUp(mobile, "SUM1", 100);
        ListView list = page(home(mobile, "pw"), 0, fr_summary.class, 7);
        // Row 3 of the summary's 7 rows holds the balance, which is 100 after the single top-up.
        assertEquals("Balance", cell(list, 3, R.id.property));
        assertEquals("100.00", cell(list, 3, R.id.value));

        // After a second top-up of 20, the pulled reload must show 120.00 in the same row.
        topUp(mobile, "SUM2", 20);
        refresh(list);
        await(() -> list.getAdapter() != null && cell(list, 3, R.id.value).equals("120.00"));
    }

    @Test
    public void leavingTheSummaryWhileItLoadsLetsTheLoadEndQuietly() throws Exception {
        HomeActivity home = home(newUser("pw"), "pw");
        fr_summary summary = (fr_summary) fragment(home, 0, fr_summary.class);
        ListView list = (ListView) summary.getView().findViewById(R.id.lst_summary);
        settled(list);
        try (ServerSocket held = new ServerSocket(0)) {
            // The socket listens but never answers, so accept() returns once the app's request
            // connects, and the fragment is removed while that request is still open.
            held.setSoTimeout(10000);
            pointedAt("http://127.0.0.1:" + held.getLocalPort(), () -> {
                summary.getSummary();
                try (Socket request = held.accept()) {
                    home.getSupportFragmentManager().beginTransaction().remove(summary).commitNow();
                }
            });
        }
        // Closing the socket ends the request, and the spinner must still settle after the
        // fragment is gone.
        settled(list);
    }

    @Test
    public void rechargeHistory() throws Exception {
        String mobile = newUser("pw");
        topUp(mobile, "RCH1", 100);
        // Eleven recharges to 7770010 through 7770020, one more than the first page holds, so
        // reaching 11 rows needs a load triggered by scrolling.
        for (int i = 0; i < 11; i++)
            assertTrue(post(Shared.RechargeURL_Parameter("77700" + (10 + i), "dhiraagu", "5", mobile, hash(mobile, "pw"), "", "")).Successful);
        ListView list = page(home(mobile, "pw"), 1, fr_rechargehistory.class, 11);
        // Newest first: row 0 is the last recharge and row 10 the first.
        assertEquals("7770020", cell(list, 0, R.id.mobilenumber));
        assertEquals("7770010", cell(list, 10, R.id.mobilenumber));
        assertEquals("5.00", cell(list, 0, R.id.amount));
    }

    @Test
    public void topUpHistory() throws Exception {
        String mobile = newUser("pw");
        for (int i = 0; i < 11; i++)
            topUp(mobile, "TOP" + (10 + i), 10);
        ListView list = page(home(mobile, "pw"), 2, fr_topuphistory.class, 11);
        assertEquals("TOP20", cell(list, 0, R.id.refnumber));
        assertEquals("TOP10", cell(list, 10, R.id.refnumber));
    }

    @Test
    public void billPayHistory() throws Exception {
        String mobile = newUser("pw");
        topUp(mobile, "BIL1", 100);
        for (int i = 0; i < 11; i++)
            assertTrue(post(Shared.BillPayURL_Parameter("79900" + (10 + i), "5", mobile, hash(mobile, "pw"))).Successful);
        ListView list = page(home(mobile, "pw"), 3, fr_billpayhistory.class, 11);
        assertEquals("7990020", cell(list, 0, R.id.mobilenumber));
        assertEquals("Ooredoo Bill", cell(list, 10, R.id.rechargetype));
    }

    @Test
    public void anEmptyHistoryStopsItsSpinner() throws Exception {
        HomeActivity home = home(newUser("pw"), "pw");
        for (int i = 0; i < HISTORIES.length; i++) {
            ListView list = list(home, i + 1, HISTORIES[i]);
            settled(list);
            // With nothing to list, the page must show no loading footer.
            assertEquals(0, list.getFooterViewsCount());
        }
    }

    @Test
    public void eachHistoryKeepsOneFooterAndRecoversFromAFailedLoad() throws Exception {
        String mobile = newUser("pw");
        String hash = hash(mobile, "pw");
        for (int i = 0; i < 11; i++) {
            // The references include the mobile number, so they stay unique on the gateway that
            // all tests share.
            topUp(mobile, "ALL" + mobile + i, 20);
            assertTrue(post(Shared.RechargeURL_Parameter("77700" + (10 + i), "dhiraagu", "5", mobile, hash, "", "")).Successful);
            assertTrue(post(Shared.BillPayURL_Parameter("79900" + (10 + i), "5", mobile, hash)).Successful);
            server.addTransfer("MFA" + mobile + i, 10, "7654321", PaygateServer.MFAISA);
            assertTrue(post(Shared.cashin_credit_v1_03_URL_Parameter("MFA" + mobile + i, mobile, hash, "7654321", "Ali")).Successful);
        }
        HomeActivity home = home(mobile, "pw");
        for (int i = 0; i < HISTORIES.length; i++) {
            ListView list = list(home, i + 1, HISTORIES[i]);
            // The first load shows 10 of the 11 entries plus one footer for more, and a refresh
            // and a pause and resume must each leave exactly one footer.
            await(() -> rows(list) == 10 && list.getFooterViewsCount() == 1);
            refresh(list);
            settled(list);
            assertEquals(1, list.getFooterViewsCount());
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
            await(() -> rows(list) == 10);
            settled(list);
            assertEquals(1, list.getFooterViewsCount());

            offline(() -> {
                // With the gateway unreachable, row 10 is the footer; selecting it and then
                // pulling both fail, and the list must keep its 10 rows.
                list.setSelection(10);
                settled(list);
                refresh(list);
                settled(list);
            });
            assertEquals(10, rows(list));
            // Back online, scrolling must load the eleventh entry.
            page(home, i + 1, HISTORIES[i], 11);
        }
    }

    @Test
    public void mFaisaCashInHistory() throws Exception {
        String mobile = newUser("pw");
        for (int i = 0; i < 11; i++) {
            // Each transfer is first registered on the stub gateway and then credited to the
            // account through the cash-in request.
            server.addTransfer("MF00" + (10 + i), 10, "7654321", PaygateServer.MFAISA);
            assertTrue(post(Shared.cashin_credit_v1_03_URL_Parameter("MF00" + (10 + i), mobile, hash(mobile, "pw"), "7654321", "Ali")).Successful);
        }
        ListView list = page(home(mobile, "pw"), 4, fr_mfaisahistory.class, 11);
        // Newest first again: MF0020 heads the list, and row 10 shows the sending wallet.
        assertEquals("MF0020", cell(list, 0, R.id.refnumber));
        assertEquals("7654321", cell(list, 10, R.id.txtWalletNumber));
    }
}
