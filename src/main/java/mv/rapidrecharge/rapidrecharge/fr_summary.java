/*
 * Shows the user's account summary as a list of property and value rows with pull-to-refresh.
 * onCreateView inflates the layout, wires the refresh listener and starts the first load.
 * getSummary fetches the data on a background thread through Shared, using the mobile number and
 * hash from HomeActivity.userInfo. It then builds a new SummaryAdapter on the UI thread and puts
 * it in place of the old one.
 */
package mv.rapidrecharge.rapidrecharge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ListViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class fr_summary extends Fragment {

    ListViewCompat summaryList;



    /**
     * Assigned in onCreateView; getSummary uses it right away, so it must be set before any call.
     */
    public SwipeRefreshLayout swipeContainer;

    public fr_summary() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fr_summary_list, container, false);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        summaryList = (ListViewCompat) view.findViewById(R.id.lst_summary);




        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSummary();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Runs only after the views and listener are set up, because getSummary touches
        // swipeContainer and summaryList.
        getSummary();

        return view;
    }

    /**
     * Each call fetches the whole summary again and installs a new adapter instead of updating the
     * old one.
     */
    public void getSummary(){


        swipeContainer.setRefreshing(true);
        // Taken now, while the fragment is attached: getActivity gives null once the user has left.
        final Activity activity = getActivity();
        Thread loadActivity = new Thread(new Runnable() {
            @Override
            public void run() {


                Shared.URL_PARAMETER param = Shared.Get_SummaryURL_Parameter(HomeActivity.userInfo.MobileNumber, HomeActivity.userInfo.Hash);

                final List<Shared.MobileSummary> output = Shared.getAccountSummary(param.url, param.postData);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The old adapter is detached first. If building the new one throws, the
                        // list is left empty, and the spinner is still turned off below.
                        summaryList.setAdapter(null);
                        try {

                            // The adapter is bound to the application context, but getView
                            // inflates rows through the fragment's activity.
                            SummaryAdapter adapter = new SummaryAdapter(getActivity().getApplicationContext(), output);
                            summaryList.setAdapter(adapter);
                        } catch (Exception ex) {
                        }

                        swipeContainer.setRefreshing(false);
                    }
                });


            }
        });

        loadActivity.start();

    }






   public class SummaryAdapter extends ArrayAdapter<Shared.MobileSummary> {



       /**
        * The same list passed to the base class; getCount and getView read from it, and a null
        * list counts as zero rows.
        */
       List<Shared.MobileSummary> summaryItems;

       public SummaryAdapter(Context context, List<Shared.MobileSummary> sum) {
           super(context, R.layout.summary_row, sum);

           summaryItems = sum;
       }

       @Override
       public int getCount() {
           return (summaryItems != null) ? summaryItems.size() : 0;
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
           // Each call inflates a fresh row, ignoring convertView, and fills it with the item's
           // Property and Value.
           LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           View rowView = inflater.inflate(R.layout.summary_row, parent, false);
           ((TextView) rowView.findViewById(R.id.property)).setText(summaryItems.get(position).Property);
           ((TextView) rowView.findViewById(R.id.value)).setText(summaryItems.get(position).Value);




           return rowView;
       }
   }


}
