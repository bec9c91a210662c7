/*
 * Shows the logged-in user's balance and account details, hosts five paged history views and
 * listens for app-wide broadcasts. onCreate takes the user's mobile number, hash and balance from
 * the launching intent and stores the user in a static field that LoadBalance reads, so
 * LoadBalance must not run before onCreate has set it. A "refresh" broadcast reloads the balance
 * from the server and a "finish" broadcast closes the screen. Both receivers are registered in
 * onCreate and unregistered in onDestroy, so they live exactly as long as the activity.
 */
package mv.rapidrecharge.rapidrecharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

public class HomeActivity extends AppCompatActivity {

    /**
     * Both fields are static, so they are reachable without an instance, and each onCreate
     * overwrites them.
     */
    public static HomeActivity homeActivity;
    public static Shared.UserInfo userInfo;

    TextView balanceText;

    /**
     * Any broadcast with the action "refresh" starts a new balance request.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadBalance();
        }
    };

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public static void shake(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
    }

    public void ShowBalance(double balance) {
        // Locale.US keeps a dot as the decimal separator, so 12.5 shows as "MVR 12.50".
        balanceText.setText(String.format(Locale.US, "MVR %.2f", balance));
    }

    public void LoadBalance() {
        new Thread(new Runnable() {
            public void run() {
                Shared.URL_PARAMETER balance = Shared.Get_BalanceURL_Parameter(userInfo.MobileNumber, userInfo.Hash);
                final Shared.Response response = Shared.HttpPost(balance.url, balance.postData);
                HomeActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // A failed request leaves the balance already on screen unchanged and
                        // shows no message.
                        if (response.Successful)
                            ShowBalance(response.Balance);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        homeActivity = this;

        Intent intent = getIntent();
        userInfo = new Shared.UserInfo();
        userInfo.MobileNumber = intent.getStringExtra("MobileNumber");
        userInfo.Hash = intent.getStringExtra("Hash");

        balanceText = (TextView) findViewById(R.id.txtBalance);
        // With no "Balance" extra, the default 0 shows "MVR 0.00" until a refresh.
        ShowBalance(intent.getDoubleExtra("Balance", 0));
        ((TextView) findViewById(R.id.txtRRAccountNumber)).setText("Account: " + intent.getStringExtra("rraccountnumber"));
        ((TextView) findViewById(R.id.txtAccount)).setText("Transfer MVR to " + intent.getStringExtra("account_name") + " " + intent.getStringExtra("account_number"));
        ((TextView) findViewById(R.id.txtUsdAccount)).setText("Transfer USD to " + intent.getStringExtra("usd_account_name") + " " + intent.getStringExtra("usd_account_number"));
        ((TextView) findViewById(R.id.txtMessage)).setText(intent.getStringExtra("dyn_message"));

        final String[] titles = {"Summary", "Recharges", "Top Ups", "Bill Payments", "m-Faisa"};
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions run from 0 to 4 because getCount returns the five titles, so the
                // default branch serves only position 4.
                switch (position) {
                    case 0: return new fr_summary();
                    case 1: return new fr_rechargehistory();
                    case 2: return new fr_topuphistory();
                    case 3: return new fr_billpayhistory();
                    default: return new fr_mfaisahistory();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });

        ((Button) findViewById(R.id.btnTopUp)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, BMLTopUpActivity.class));
            }
        });

        // Each registration here must be matched by an unregister call in onDestroy.
        registerReceiver(refreshReceiver, new IntentFilter("refresh"));
        registerReceiver(finishReceiver, new IntentFilter("finish"));

        String refNo = intent.getStringExtra("RefNo");
        // When the launching intent carries a reference number, the top-up screen opens at once
        // with that number passed on.
        if (refNo != null) {
            Intent topUp = new Intent(this, BMLTopUpActivity.class);
            topUp.putExtra("RefNo", refNo);
            startActivity(topUp);
        }

        String mibResponse = intent.getStringExtra("MIBResponse");
        // A payment result passed in the intent is shown as an alert over the home screen.
        if (mibResponse != null)
            Shared.ShowAlert(this, "MIB Pay", mibResponse);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
