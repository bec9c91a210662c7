/*
 * Shows the user's bill payment history as a paged list with pull-to-refresh. Each resume rebuilds
 * the adapter, wires the swipe and scroll listeners and calls getSummary. getSummary fetches the
 * first page on a worker thread and posts it back to the UI thread to replace the rows. Scrolling
 * to the bottom fetches the next page, named by the last loaded item's nextpage, and appends it.
 * The loading flag is the state both paths share: it keeps one page request at a time and stops
 * paging after an empty page.
 */
package mv.rapidrecharge.rapidrecharge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ListViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class fr_billpayhistory extends Fragment {

    ListViewCompat listView;
    HistoryAdapter adapter;
    /**
     * The list the current adapter was built with. getCount and getView read it directly, so it
     * tracks every clear and addAll on the adapter.
     */
    List<Shared.TopupHistory> history;
    boolean hasData;
    View loadMoreView;
    /**
     * True while a next-page request runs, and left true after an empty page so no more pages are
     * asked for. A failed request sets it false again, as does a non-empty first page in getSummary.
     */
    volatile boolean loading = false;
    boolean initialized=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public SwipeRefreshLayout swipeContainer;

    /**
     * Runs on every resume, so the adapter, footer view and listeners are made anew and the list
     * starts empty until getSummary refills it. swipeContainer must be assigned before getSummary
     * runs, since getSummary calls setRefreshing on it at once.
     */
    public void onResume() {
        super.onResume();
        swipeContainer = (SwipeRefreshLayout) getView().findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getSummary();
            }
        });
        swipeContainer.setColorSchemeResources(
                R.color.colorPrimary,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        adapter = new HistoryAdapter(this.getActivity(), new ArrayList<Shared.TopupHistory>());
        adapter.setNotifyOnChange(true);
        listView = (ListViewCompat) getView().findViewById(R.id.lst_summary);
        ViewCompat.setNestedScrollingEnabled(listView, true);
        listView.setAdapter(adapter);
        // The list outlives a pause, so the footer of the last resume is taken off first.
        listView.removeFooterView(loadMoreView);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so it can be added and removed as the list footer.
        loadMoreView = inflater.inflate(R.layout.row_load_more, null, false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Load the next page once the last item is visible.
                final int lastItem = firstVisibleItem + visibleItemCount;

                // totalItemCount counts the footer too. With 10 rows plus the footer, first
                // visible 5 and 6 visible gives 11 == 11, so a request fires. An empty list has no
                // last item to page on from, so it fires none.
                if (lastItem == totalItemCount) {
                    if (!loading && adapter.getCount() > 0) {
                        //fire request

                        loading = true;
                        swipeContainer.setRefreshing(true);

                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try
                                {
                                    Shared.URL_PARAMETER up = Shared.Get_BillPayHistory_Parameter(HomeActivity.userInfo.MobileNumber, HomeActivity.userInfo.Hash);
                                    // The page number comes from the last loaded item and is sent
                                    // as the p query parameter.
                                    final List<Shared.TopupHistory> data = Shared.getTopupHistory(up.url + "?p=" + adapter.getItem(adapter.getCount() - 1).nextpage, up.postData);

                                    // Adapter and list changes must run on the UI thread, so the
                                    // result is passed back through runOnUiThread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                adapter.addAll(data);
                                                adapter.notifyDataSetChanged();
                                            }
                                            catch (Exception ex) {
                                            }

                                            swipeContainer.setRefreshing(false);
                                            // An empty page marks the end of the history: loading
                                            // stays true to block further requests, and the footer
                                            // is removed.
                                            if (data != null && data.size() == 0) {
                                                loading = true;
                                                listView.removeFooterView(loadMoreView);
                                            }
                                            else {
                                                loading = false;
                                            }
                                        }
                                    });
                                }
                                catch (Exception ex) {
                                    // Any fetch failure clears the flag so the next scroll to the
                                    // bottom tries again.
                                    loading = false;
                                }
                            }
                        });
                        thread.start();


                    }
                }
            }
        });
        initialized=true;
            getSummary();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fr_topup_history, container, false);
    }

    /**
     * Rows come from the layout inflated in getView, which shows recharge number, date, type,
     * amount and status for each item.
     */
    public class HistoryAdapter extends ArrayAdapter<Shared.TopupHistory> {

        public HistoryAdapter(Context context, List<Shared.TopupHistory> sum) {
            super(context, R.layout.rechargehistory_row, sum);
            history=sum;
        }

        @Override
        public int getCount() {
            // Reads the shared history field; a null list yields zero rows.
            return history != null ? history.size() : 0;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.rechargehistory_row, parent, false);
            ((TextView) rowView.findViewById(R.id.mobilenumber)).setText(history.get(index).RechargeNumber);
            ((TextView) rowView.findViewById(R.id.date)).setText(history.get(index).Date);
            ((TextView) rowView.findViewById(R.id.rechargetype)).setText(history.get(index).RechargeType);
            ((TextView) rowView.findViewById(R.id.amount)).setText(history.get(index).RechargeAmount );
            ((TextView) rowView.findViewById(R.id.status)).setText(history.get(index).RechargeStatus);
            return rowView;
        }
    }

    /**
     * Reloads the history from its first page, replacing whatever the list shows. It is called on
     * each resume and each pull-to-refresh.
     */
    public void getSummary()
    {
        try {
            swipeContainer.setRefreshing(true);
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Shared.URL_PARAMETER up = Shared.Get_BillPayHistory_Parameter(HomeActivity.userInfo.MobileNumber, HomeActivity.userInfo.Hash);
                        final List<Shared.TopupHistory> data = Shared.getTopupHistory(up.url, up.postData);
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // A failed fetch gives null: the rows shown stay and the spinner stops.
                                if (data == null) {
                                    swipeContainer.setRefreshing(false);
                                    return;
                                }
                                // Only a non-empty first page re-enables paging and adds the
                                // footer. An empty result leaves the flag and footer as they were.
                                if (data.size() > 0) {
                                    hasData = true;
                                    loading = false;
                                    listView.removeFooterView(loadMoreView);
                                    listView.addFooterView(loadMoreView);
                                }
                                try {
                                    Log.d("Hello", "4");
                                    // When an adapter already exists, its rows are cleared before
                                    // the new data is added, so a refresh replaces earlier pages
                                    // rather than appending to them.
                                    if (adapter == null) {
                                        adapter = new HistoryAdapter(fr_billpayhistory.this.getActivity(), data);
                                        adapter.setNotifyOnChange(true);
                                        listView.setAdapter(adapter);

                                    } else {adapter.clear();adapter.addAll(data);
                                        adapter.notifyDataSetChanged();
                                    }
                                Log.d("Hello", "5");
                                } catch (Exception ex) {
                                }
                                // Runs after the rows are updated, even if that update threw,
                                // since the exception is caught above.
                                swipeContainer.setRefreshing(false);
                            }
                        });
                    } catch (Exception ex) {

                    }


                }
            });
            thread.start();
        }
        catch (Exception ex)
        {

        }

    }
}
