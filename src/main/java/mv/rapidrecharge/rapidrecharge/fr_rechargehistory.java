/*
 * Shows the signed-in user's recharge history as a paged list with pull-to-refresh. onResume looks
 * up the views, installs a fresh HistoryAdapter over an empty list, attaches a scroll listener and
 * then calls getSummary for the first page. getSummary and the scroll listener each fetch on a new
 * background thread through Shared, using the mobile number and hash from HomeActivity.userInfo.
 * Both post their results back with runOnUiThread. The loadingMore flag is shared by those paths
 * and gates further page loads. The load-more footer is added when a first page has rows and
 * removed when a later page comes back empty.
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

public class fr_rechargehistory extends Fragment {

    /**
     * Created anew in each onResume; its backing list can also be reached through historyItems.
     */
    HistoryAdapter historyAdapter;

    /**
     * Points at the list handed to the most recent HistoryAdapter constructor; the adapter's
     * getCount and getView read through this field.
     */
    List<Shared.TopupHistory> historyItems;
    ListViewCompat historyList;
    View loadMoreFooter;
    public SwipeRefreshLayout swipeContainer;
    boolean hasFooter;
    /**
     * loadingMore is true while a page request is in flight, and also after a page returns empty.
     * Either way it stops onScroll from sending more requests until getSummary receives a
     * non-empty first page and clears it.
     */
    volatile boolean loadingMore = false;


    public fr_rechargehistory() {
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
        // Views are looked up here rather than in onCreateView, so every resume rebinds the
        // listeners and replaces the adapter with an empty one before reloading.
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

        // ArrayAdapter keeps the given list as its backing store, so later addAll and clear calls
        // change the same list that historyItems points to.
        historyAdapter = new HistoryAdapter(getActivity(), new ArrayList<Shared.TopupHistory>());
        historyAdapter.setNotifyOnChange(true);
        historyList = (ListViewCompat)getView(). findViewById(R.id.lst_summary);
        ViewCompat.setNestedScrollingEnabled(historyList, true);
        historyList.setAdapter(historyAdapter);
        // The list outlives a pause, so the footer of the last resume is taken off first.
        historyList.removeFooterView(loadMoreFooter);

        final LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so that addFooterView can attach it later; it is not added to
        // the list here.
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
                    // The end test includes the footer in the counts: for example first 12,
                    // visible 8 and total 20 means the last row is on screen. The flag is set
                    // before the thread starts, so scroll callbacks that arrive in the meantime
                    // skip this block.
                    loadingMore = true;
                    swipeContainer.setRefreshing(true);
                    Thread loadActivity = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                Shared.URL_PARAMETER param = Shared.Get_RechargeHistory_Parameter(HomeActivity.userInfo.MobileNumber, HomeActivity.userInfo.Hash);

                                // The page number comes from the last loaded item: if its nextpage
                                // is 3, the request goes to url + "?p=3". onScroll asks for no
                                // page while the list is empty, so there is always one.
                                final List<Shared.TopupHistory> resultData = Shared.getTopupHistory(param.url + "?p=" + historyAdapter.getItem(historyAdapter.getCount() - 1).nextpage, param.postData);

                                // Adapter and view changes have to run on the UI thread, so the
                                // result is posted back there.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            historyAdapter.addAll(resultData);
                                            historyAdapter.notifyDataSetChanged();
                                        } catch (Exception e) {
                                        }
                                        swipeContainer.setRefreshing(false);
                                        // An empty page marks the end of the history: loadingMore
                                        // stays true to block further scroll loads, and the footer
                                        // is removed.
                                        if (resultData != null && resultData.size() == 0) {
                                            loadingMore = true;
                                            historyList.removeFooterView(loadMoreFooter);

                                        } else {
                                            loadingMore = false;
                                        }


                                    }
                                });


                            } catch (Exception ex) {
                                // Clearing the flag lets the next scroll to the end repeat the
                                // request.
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
     * Fetches the first page with no p parameter and refills the list in place; pull-to-refresh
     * and onResume both call it.
     */
    public void getSummary(){
        try {
            swipeContainer.setRefreshing(true);
            Thread loadActivity = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        Shared.URL_PARAMETER param = Shared.Get_RechargeHistory_Parameter(HomeActivity.userInfo.MobileNumber, HomeActivity.userInfo.Hash);

                        final List<Shared.TopupHistory> summary = Shared.getTopupHistory(param.url, param.postData);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed fetch gives null: the rows shown stay and the spinner stops.
                                if (summary == null) {
                                    swipeContainer.setRefreshing(false);
                                    return;
                                }

                                // A non-empty first page turns paging back on and shows the
                                // load-more footer.
                                if (summary.size() > 0) {
                                    hasFooter = true;
                                    loadingMore = false;

                                    historyList.removeFooterView(loadMoreFooter);
                                    historyList.addFooterView(loadMoreFooter);
                                }
                                try {

                                    Log.d("Hello", "4");
                                    // onResume always creates the adapter before calling this, so
                                    // on that path the else branch runs and the existing adapter
                                    // is refilled.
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
        }
    }






   public class HistoryAdapter extends ArrayAdapter<Shared.TopupHistory> {

       public HistoryAdapter(Context context, List<Shared.TopupHistory> sum) {
           super(context, R.layout.rechargehistory_row, sum);

           historyItems = sum;

       }

       @Override
       public int getCount() {
           // Counts through the fragment's historyItems, which the constructor set to the same
           // list the base class holds, so addAll and clear show up here.
           return (historyItems != null) ? historyItems.size() : 0;
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
           // A new row is inflated for every position and convertView is not reused; each TextView
           // is then filled from the item at that position.
           LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           View rowView = inflater.inflate(R.layout.rechargehistory_row, parent, false);
           ((TextView) rowView.findViewById(R.id.mobilenumber)).setText(historyItems.get(position).RechargeNumber);
           ((TextView) rowView.findViewById(R.id.date)).setText(historyItems.get(position).Date);
           ((TextView) rowView.findViewById(R.id.rechargetype)).setText(historyItems.get(position).RechargeType);
           ((TextView) rowView.findViewById(R.id.amount)).setText(historyItems.get(position).RechargeAmount);
           ((TextView) rowView.findViewById(R.id.status)).setText(historyItems.get(position).RechargeStatus);

           return rowView;
       }
   }


}
