/*
 * Shows the user's top-up history as a paged list with pull-to-refresh, filled from Shared with
 * the top-up history parameters built from HomeActivity.userInfo. onResume binds the views,
 * installs an empty HistoryAdapter and a scroll listener, and then calls getSummary for the first
 * page. Both loads run on their own background thread and post results back with runOnUiThread.
 * The shared loadingMore flag decides whether reaching the end of the list fetches another page.
 * The load-more footer is added on a non-empty first page and removed once a later page comes back
 * empty.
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

public class fr_topuphistory extends Fragment {

    HistoryAdapter historyAdapter;

    /**
     * Set by the HistoryAdapter constructor to the list it wraps; row counts and row contents are
     * read through this field.
     */
    List<Shared.TopupHistory> historyItems;
    ListViewCompat historyList;
    View loadMoreFooter;
    public SwipeRefreshLayout swipeContainer;
    boolean hasFooter;
    /**
     * loadingMore blocks further page requests while one is running, and also for good after an
     * empty page, until a non-empty getSummary result clears it.
     */
    volatile boolean loadingMore = false;


    public fr_topuphistory() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    boolean summaryLoaded = false;
    @Override
    public void onResume() {
        super.onResume();
        // Every resume repeats this setup, so the adapter is replaced with an empty one and the
        // first page is fetched again.
        swipeContainer = (SwipeRefreshLayout) getView().findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSummary();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        historyAdapter = new HistoryAdapter(getActivity(), new ArrayList<Shared.TopupHistory>());
        historyAdapter.setNotifyOnChange(true);
        historyList = (ListViewCompat)getView(). findViewById(R.id.lst_summary);
        ViewCompat.setNestedScrollingEnabled(historyList, true);
        historyList.setAdapter(historyAdapter);
        // The list outlives a pause, so the footer of the last resume is taken off first.
        historyList.removeFooterView(loadMoreFooter);

        final LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept detached here; getSummary attaches it with addFooterView when the first page has
        // rows.
        loadMoreFooter = inflater.inflate(R.layout.row_load_more, null, false);





        historyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is visible
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore && historyAdapter.getCount() > 0)
                {
                    // Set before the thread starts so that repeated onScroll calls while the
                    // request runs do not start a second one.
                    loadingMore = true;
                    swipeContainer.setRefreshing(true);
                    Thread loadActivity = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                Shared.URL_PARAMETER param = Shared.Get_TopupHistory_Parameter(HomeActivity.userInfo.MobileNumber, HomeActivity.userInfo.Hash);

                                // The request asks for the page after the last loaded item: if
                                // that item's nextpage is 2, the query becomes "?p=2". onScroll
                                // asks for no page while the list is empty, so there is always one.
                                final List<Shared.TopupHistory> resultData = Shared.getTopupHistory(param.url + "?p=" + historyAdapter.getItem(historyAdapter.getCount() - 1).nextpage, param.postData);

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            historyAdapter.addAll(resultData);
                                            historyAdapter.notifyDataSetChanged();
                                        } catch (Exception e) {
                                        }
                                        swipeContainer.setRefreshing(false);
                                        // No rows means no more pages: the flag stays set and the
                                        // footer is removed, so scrolling stops fetching.
                                        if (resultData != null && resultData.size() == 0) {
                                            loadingMore = true;
                                            historyList.removeFooterView(loadMoreFooter);

                                        } else {
                                            loadingMore = false;
                                        }


                                    }
                                });


                            } catch (Exception ex) {
                                // Resetting the flag lets a later scroll to the end retry.
                                loadingMore = false;
                            }
                        }
                    });

                    loadActivity.start();
                }
            }
        });


        summaryLoaded = true;
        getSummary();



    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fr_topup_history, container, false);
    }

    /**
     * Loads the first page without a page parameter and replaces the adapter's contents; used by
     * pull-to-refresh and onResume.
     */
    public void getSummary(){
        try {
            swipeContainer.setRefreshing(true);
            Thread loadActivity = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        Shared.URL_PARAMETER param = Shared.Get_TopupHistory_Parameter(HomeActivity.userInfo.MobileNumber, HomeActivity.userInfo.Hash);

                        final List<Shared.TopupHistory> summary = Shared.getTopupHistory(param.url, param.postData);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed fetch gives null: the rows shown stay and the spinner stops.
                                if (summary == null) {
                                    swipeContainer.setRefreshing(false);
                                    return;
                                }

                                // Only a non-empty first page re-enables paging and shows the
                                // footer.
                                if (summary.size() > 0) {
                                    hasFooter = true;
                                    loadingMore = false;

                                    historyList.removeFooterView(loadMoreFooter);
                                    historyList.addFooterView(loadMoreFooter);
                                }
                                try {

                                    Log.d("Hello", "4");
                                    // onResume creates the adapter before calling this, so on that
                                    // path the existing adapter is cleared and refilled.
                                    if (historyAdapter == null) {
                                        historyAdapter = new HistoryAdapter(getActivity(), summary);
                                        historyAdapter.setNotifyOnChange(true);
                                        historyList.setAdapter(historyAdapter);
                                    } else {
                                        historyAdapter.clear();
                                        historyAdapter.addAll(summary);
                                        historyAdapter.notifyDataSetChanged();
                                    }
                                    Log.d("Hello", "5");
                                } catch (Exception e) {
                                }
                                swipeContainer.setRefreshing(false);

                            }
                        });


                    } catch (Exception ex) {
                    }
                }
            });

            loadActivity.start();
        } catch (Exception ex) {
            Log.d("Hello", "6");
        }
    }






   public class HistoryAdapter extends ArrayAdapter<Shared.TopupHistory> {

       public HistoryAdapter(Context context, List<Shared.TopupHistory> sum) {
           // getView is overridden below, so rows come from topuphistory_row and not from the
           // layout passed here.
           super(context, R.layout.fr_topup_history, sum);

           historyItems = sum;

       }

       @Override
       public int getCount() {
           // Reads the fragment's historyItems, which is the same list the base class holds, so
           // addAll and clear change this count.
           return (historyItems != null) ? historyItems.size() : 0;
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
           LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           // Inflates a new row for each position without reusing convertView, then shows the
           // item's reference number, date and amount.
           View rowView = inflater.inflate(R.layout.topuphistory_row, parent, false);
           ((TextView) rowView.findViewById(R.id.refnumber)).setText(historyItems.get(position).TopupReferenceNumber);
           ((TextView) rowView.findViewById(R.id.date)).setText(historyItems.get(position).Date);
           ((TextView) rowView.findViewById(R.id.amount)).setText(historyItems.get(position).TopupAmount);

           return rowView;
       }
   }


}
