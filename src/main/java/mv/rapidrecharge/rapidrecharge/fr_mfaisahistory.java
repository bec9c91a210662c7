/*
 * Shows the user's mFaisa cash-in history as a paged list with pull-to-refresh. Every resume
 * rebuilds the adapter, footer and listeners, then getSummary loads the first page on a worker
 * thread and replaces the rows on the UI thread. Reaching the bottom of the list requests the page
 * named by the last item's nextpage and appends it. The loading flag is shared by both paths: it
 * allows one page request at a time and stays set after an empty page to end paging.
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

public class fr_mfaisahistory extends Fragment {

    ListViewCompat listView;
    HistoryAdapter adapter;
    /**
     * Same list object the adapter wraps. getCount and getView read it directly, so adapter clears
     * and additions show up here.
     */
    List<Shared.TopupHistory> history;
    boolean hasData;
    View loadMoreView;
    /**
     * Set while a next-page fetch is running and kept set after an empty page. A failed fetch
     * clears it, and so does getSummary when the first page is non-empty.
     */
    volatile boolean loading = false;
    boolean initialized=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public SwipeRefreshLayout swipeContainer;

    /**
     * Runs on each resume, so the list restarts from a fresh empty adapter with new listeners.
     * swipeContainer is assigned first because getSummary, called at the end, uses it right away.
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
        // Inflated with no parent so it can be attached and detached as the list footer.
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

                // The footer counts in totalItemCount. For example, 8 rows plus the footer, first
                // visible 3 and 6 visible, gives 9 == 9 and triggers a load. An empty list has no
                // last item to page on from, so it triggers none.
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
                                    Shared.URL_PARAMETER up = Shared.Get_mFaisaHistory_Parameter(HomeActivity.userInfo.MobileNumber, HomeActivity.userInfo.Hash);
                                    // The next page number is read from the last loaded item and
                                    // sent as the p query parameter.
                                    final List<Shared.TopupHistory> data = Shared.getTopupHistory(up.url + "?p=" + adapter.getItem(adapter.getCount() - 1).nextpage, up.postData);
                                    // The list may only be changed on the UI thread, so the
                                    // fetched page is posted there.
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
                                            // No rows back means the history is exhausted: the
                                            // flag stays true to stop further requests and the
                                            // footer is removed.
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
                                    // Clearing the flag after a failure lets the next scroll to
                                    // the bottom retry.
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

        return inflater.inflate(R.layout.fr_mfaisa_history, container, false);
    }

    /**
     * Each row is built in getView from cashin_history_row, showing reference number, date,
     * amount, wallet number and cash-in status.
     */
    public class HistoryAdapter extends ArrayAdapter<Shared.TopupHistory> {

        public HistoryAdapter(Context context, List<Shared.TopupHistory> sum) {
            // The layout passed to super is not used for list rows, because getView inflates its
            // own row layout.
            super(context, R.layout.fr_topup_history, sum);
            history=sum;
        }

        @Override
        public int getCount() {
            // Counts the shared history field; null gives zero rows.
            return history != null ? history.size() : 0;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.cashin_history_row, parent, false);
            ((TextView) rowView.findViewById(R.id.refnumber)).setText(history.get(index).TopupReferenceNumber);
            ((TextView) rowView.findViewById(R.id.date)).setText(history.get(index).Date);
            ((TextView) rowView.findViewById(R.id.amount)).setText(history.get(index).TopupAmount );
            ((TextView) rowView.findViewById(R.id.txtWalletNumber)).setText(history.get(index).WalletNumber );
            ((TextView) rowView.findViewById(R.id.txtStatus)).setText(history.get(index).CashinStatus);
            return rowView;
        }
    }

    /**
     * Refetches the first page and replaces the list contents. It runs on every resume and every
     * pull-to-refresh, with the network call on a new thread.
     */
    public void getSummary()
    {
        try {
            swipeContainer.setRefreshing(true);
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Shared.URL_PARAMETER up = Shared.Get_mFaisaHistory_Parameter(HomeActivity.userInfo.MobileNumber, HomeActivity.userInfo.Hash);
                        final List<Shared.TopupHistory> data = Shared.getTopupHistory(up.url, up.postData);
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // A failed fetch gives null: the rows shown stay and the spinner stops.
                                if (data == null) {
                                    swipeContainer.setRefreshing(false);
                                    return;
                                }
                                // A non-empty first page re-enables paging and adds the footer. An
                                // empty one leaves both untouched.
                                if (data.size() > 0) {
                                    hasData = true;
                                    loading = false;
                                    listView.removeFooterView(loadMoreView);
                                    listView.addFooterView(loadMoreView);
                                }
                                try {
                                    Log.d("Hello", "4");
                                    // With an adapter already present, clearing before adding
                                    // makes a refresh replace earlier pages instead of appending
                                    // to them.
                                    if (adapter == null) {
                                        adapter = new HistoryAdapter(fr_mfaisahistory.this.getActivity(), data);
                                        adapter.setNotifyOnChange(true);
                                        listView.setAdapter(adapter);

                                    } else {adapter.clear();adapter.addAll(data);
                                        adapter.notifyDataSetChanged();
                                    }
                                Log.d("Hello", "5");
                                } catch (Exception ex) {
                                }
                                // Stops the spinner after the update, even if the update threw,
                                // since that exception is caught above.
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
            Log.d("Hello", "6");
        }

    }
}
