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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import paygate.PaygateServer;

/** Home's five pages, each loaded from the gateway; the histories page on by scrolling to their end. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private static ListView page(HomeActivity home, int index, Class<?> type, int rows) throws Exception {
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(index);
        final ListView[] list = new ListView[1];
        await(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.isResumed())
                    list[0] = (ListView) f.getView().findViewById(R.id.lst_summary);
            if (list[0] == null || list[0].getAdapter() == null)
                return false;
            list[0].setSelection(list[0].getAdapter().getCount() - 1);
            return list[0].getAdapter().getCount() - list[0].getFooterViewsCount() == rows;
        });
        return list[0];
    }

    private static String cell(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void theSummaryReloadsOnPull() throws Exception {
        String mobile = newUser("pw");
        topUp(mobile, "SUM1", 100);
        ListView list = page(home(mobile, "pw"), 0, fr_summary.class, 7);
        assertEquals("Balance", cell(list, 3, R.id.property));
        assertEquals("100.00", cell(list, 3, R.id.value));

        topUp(mobile, "SUM2", 20);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
        await(() -> list.getAdapter() != null && cell(list, 3, R.id.value).equals("120.00"));
    }

    @Test
    public void rechargeHistory() throws Exception {
        String mobile = newUser("pw");
        topUp(mobile, "RCH1", 100);
        for (int i = 0; i < 11; i++)
            assertTrue(post(Shared.RechargeURL_Parameter("77700" + (10 + i), "dhiraagu", "5", mobile, hash(mobile, "pw"), "", "")).Successful);
        ListView list = page(home(mobile, "pw"), 1, fr_rechargehistory.class, 11);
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
    public void mFaisaCashInHistory() throws Exception {
        String mobile = newUser("pw");
        for (int i = 0; i < 11; i++) {
            server.addTransfer("MF00" + (10 + i), 10, "7654321", PaygateServer.MFAISA);
            assertTrue(post(Shared.cashin_credit_v1_03_URL_Parameter("MF00" + (10 + i), mobile, hash(mobile, "pw"), "7654321", "Ali")).Successful);
        }
        ListView list = page(home(mobile, "pw"), 4, fr_mfaisahistory.class, 11);
        assertEquals("MF0020", cell(list, 0, R.id.refnumber));
        assertEquals("7654321", cell(list, 10, R.id.txtWalletNumber));
    }
}
