/*
 * Screen for adding balance through a bank transfer. On creation it loads the user's active
 * accounts from the server into a list sized to fit its rows, and each row, like the BML button,
 * copies an account number and opens the bank's app. The user then enters a transaction reference
 * and submits it as a top-up, or opens a cash-in dialog prefilled with the last wallet number.
 * Each network call runs on a new background thread behind a progress dialog and returns its
 * response through runOnUiThread, where the progress dialog is closed and an alert shows the
 * outcome. Credentials come from HomeActivity.userInfo; accounts, fullNameContainer and dialog are
 * shared between these steps.
 */
package mv.rapidrecharge.rapidrecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class BMLTopUpActivity extends AppCompatActivity {

    /**
     * Filled by GetAccountNumbers_ProcessTransactionMethod_new_version, which also fixes its
     * height to fit every row.
     */
    ListView accountsListView;
    /**
     * Set on the UI thread when the accounts reply arrives and null before that. The adapter reads
     * rows from it, and the BML button copies its first entry.
     */
    List<Shared.Accounts> accounts;
    /**
     * Looked up in onCreate and made visible when the server says a full name is required. While
     * it is non-null, the request builders read the full name from its txtFullname field.
     */
    LinearLayoutCompat fullNameContainer;

    /**
     * The cash-in dialog most recently built by CashInDialog. cashInProcessTransactionMethod
     * dismisses it once its reply arrives.
     */
    AlertDialog dialog;

    /**
     * Fetches the user's wallet number as plain text on a background thread, then opens the
     * cash-in dialog with it on the UI thread. If creating or starting the thread throws, the
     * progress dialog is closed and the dialog opens with an empty prefill.
     */
    public void getLastWalletNumber() {
        final ProgressDialog progressDialog = Shared.ShowSimpleProgressDialog(BMLTopUpActivity.this, "Please wait..", true);
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Shared.URL_PARAMETER u =
                            Shared.getwalletnumber_URL_Parameter(HomeActivity.userInfo.MobileNumber,
                                    HomeActivity.userInfo.Hash);
                    final String walletInfo = Shared.HttpPostReturnPlain(u.url, u.postData);
                    BMLTopUpActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            // Example: a reply of 9601234 prefills the dialog's amount field with
                            // it, while a reply containing letters or spaces prefills nothing.
                            if (TextUtils.isDigitsOnly(walletInfo)) {
                                CashInDialog(walletInfo);
                            } else {
                                CashInDialog("");
                            }
                        }
                    });
                }
            });
            thread.start();
        } catch (Exception ex) {
            progressDialog.dismiss();
            CashInDialog("");
        }
    }

    /**
     * Submits a cash-in. ref is the transaction reference and cashinnumber is the text of the
     * dialog's amount field. With autorun, the reference is first written into the screen's
     * transaction field with the cursor at its end, and then the request is still sent.
     */
    public void cashInProcessTransactionMethod(final String ref, boolean autorun, final String cashinnumber) {
        if (autorun) {
            EditText transactionNumber = (EditText) findViewById(R.id.txtTransactionNumber);
            transactionNumber.setText(ref);
            transactionNumber.setSelection(transactionNumber.getText().length());
        }

        final ProgressDialog progressDialog =
                Shared.ShowSimpleProgressDialog(BMLTopUpActivity.this,
                        "Please wait while we process your request.", false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                final Shared.Response response;

                // With the full-name container present, the cash-in endpoint gets the reference,
                // cashinnumber and the typed full name. Otherwise the add-credit endpoint is
                // called with an empty name, and cashinnumber is not sent.
                if (fullNameContainer != null) {
                    final AppCompatEditText fullnameEdittext = fullNameContainer.findViewById(R.id.txtFullname);
                    Shared.URL_PARAMETER u =
                            Shared.cashin_credit_v1_03_URL_Parameter(ref,
                                    HomeActivity.userInfo.MobileNumber, HomeActivity.userInfo.Hash, cashinnumber, fullnameEdittext.getText().toString());
                    response = Shared.HttpPost(u.url, u.postData);
                } else {
                    Shared.URL_PARAMETER u =
                            Shared.add_credit_v1_03_URL_Parameter(ref,
                                    HomeActivity.userInfo.MobileNumber, HomeActivity.userInfo.Hash, "");
                    response = Shared.HttpPost(u.url, u.postData);
                }

                BMLTopUpActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progressDialog.cancel();
                        // The cash-in dialog stays open while the request runs, because its button
                        // handler does not close it; it is closed here, before the result alert
                        // appears.
                        dialog.dismiss();

                        // Checks run in order: success first, then a missing full name, then a
                        // parse error message, and finally the server's own text for any other
                        // failure.
                        if (response.Successful) {
                            Shared.ShowAlert(BMLTopUpActivity.this, "CashIn",
                                    Shared.ResponseToText(response)).setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            });
                        } else if (response.fullname_required) {
                            Shared.ShowAlert(BMLTopUpActivity.this, "CashIn",
                                    "Please enter your fullname.");
                        } else if (!response.fullname_required) {
                            if (response.ParseError) {
                                Shared.ShowAlert(BMLTopUpActivity.this, "CashIn",
                                        response.ParseErrorMessage);
                            } else {
                                Shared.ShowAlert(BMLTopUpActivity.this, "CashIn",
                                        Shared.ResponseToText(response));
                            }
                        } else {
                            Shared.ShowAlert(BMLTopUpActivity.this, "CashIn",
                                    Shared.ResponseToText(response));
                        }
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * Builds and shows the cash-in dialog and prefills its amount field with lastwalletNumber.
     * When CashIn is pressed, the transaction reference is read from the activity's own field, not
     * from the dialog.
     */
    public void CashInDialog(final String lastwalletNumber) {

        final EditText transactionNumber = (EditText) findViewById(R.id.txtTransactionNumber);

        View promptsView = getLayoutInflater().inflate(R.layout.cashin_dialog, null);
        // create the dialog
        dialog =
                new AlertDialog.Builder(this)
                        .setView(promptsView)
                        .setTitle("m-Faisa CashIn")
                        .setIcon(R.drawable.mfaisaicon)
                        .setPositiveButton("CashIn", new DialogInterface.OnClickListener() {
                            // Placeholder listeners; the handlers that act are attached in onShow.
                            public void onClick(DialogInterface dialog, int
                                    whichButton) {

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int
                                    whichButton) {

                            }
                        })
                        .create();


        final EditText amountField = promptsView.findViewById(R.id.txtAmount);
        amountField.setText(lastwalletNumber);
        amountField.setSelection(amountField.getText().length());

        // The dialog's buttons can only be fetched once it is shown. Setting a View click listener
        // on them replaces the dialog's built-in handling, so pressing CashIn does not close it;
        // only Cancel and the reply handler do.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface shownDialog) {

                Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Passing false for autorun leaves the screen's transaction field as it
                        // is, since the reference is taken from it.
                        cashInProcessTransactionMethod(String.valueOf(transactionNumber.getText()), false,
                                String.valueOf(amountField.getText()));
                    }
                });
                Button c = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                c.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        dialog.show();

    }

    /**
     * With autorun, this only fills the transaction field with ref and places the cursor at its
     * end; nothing is sent until Add Balance is pressed. Without autorun, it posts ref to the
     * add-credit endpoint on a background thread, adding the full name when the container exists,
     * and shows the result.
     */
    public void ProcessTransactionMethod(final String ref, boolean autorun) {

        if (autorun) {
            EditText transactionNumber = (EditText) findViewById(R.id.txtTransactionNumber);
            transactionNumber.setText(ref);
            transactionNumber.setSelection(transactionNumber.getText().length());
        } else {

            final ProgressDialog progressDialog =
                    Shared.ShowSimpleProgressDialog(BMLTopUpActivity.this,
                            "Please wait while we process your request.", false);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    final Shared.Response response;

                    if (fullNameContainer != null) {
                        final AppCompatEditText fullnameEdittext = fullNameContainer.findViewById(R.id.txtFullname);
                        Shared.URL_PARAMETER u =
                                Shared.add_credit_v1_03_URL_Parameter(ref,
                                        HomeActivity.userInfo.MobileNumber, HomeActivity.userInfo.Hash, fullnameEdittext.getText().toString());
                        response = Shared.HttpPost(u.url, u.postData);
                    } else {
                        Shared.URL_PARAMETER u =
                                Shared.add_credit_v1_03_URL_Parameter(ref,
                                        HomeActivity.userInfo.MobileNumber, HomeActivity.userInfo.Hash, "");
                        response = Shared.HttpPost(u.url, u.postData);
                    }

                    BMLTopUpActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.cancel();

                            // Only success offers a path off this screen; every other outcome
                            // leaves the screen open with its field intact so the user can correct
                            // it and retry.
                            if (response.Successful) {
                                Shared.ShowAlert(BMLTopUpActivity.this, "Top Up",
                                        Shared.ResponseToText(response)).setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Sends a broadcast with the action refresh before this
                                        // activity finishes.
                                        Intent intent = new Intent("refresh");
                                        sendBroadcast(intent);
                                        BMLTopUpActivity.this.finish();
                                    }
                                });
                            } else if (response.fullname_required) {
                                Shared.ShowAlert(BMLTopUpActivity.this, "Top Up",
                                        "Please enter your fullname.");
                            } else if (!response.fullname_required) {
                                if (response.ParseError) {
                                    Shared.ShowAlert(BMLTopUpActivity.this, "Top Up",
                                            response.ParseErrorMessage);
                                } else {
                                    Shared.ShowAlert(BMLTopUpActivity.this, "Top Up",
                                            Shared.ResponseToText(response));
                                }
                            } else {
                                Shared.ShowAlert(BMLTopUpActivity.this, "Top Up",
                                        Shared.ResponseToText(response));
                            }
                        }
                    });
                }
            });

            thread.start();
        }
    }

    /**
     * Requests the user's active accounts on a background thread. On the reply it stores
     * response.accounts, shows the full-name field if the server requires a name, and, when
     * accounts exist, binds them to the list, sizes the list to its rows and adds an empty footer.
     */
    public void GetAccountNumbers_ProcessTransactionMethod_new_version() {
        final ProgressDialog progressDialog =
                Shared.ShowSimpleProgressDialog(BMLTopUpActivity.this, "loading..", true);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Shared.URL_PARAMETER u =
                        Shared.Get_ActiveAccounts_URL_Parameter(HomeActivity.userInfo.MobileNumber,
                                HomeActivity.userInfo.Hash);
                final Shared.Response response = Shared.HttpPost(u.url, u.postData);

                BMLTopUpActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.cancel();
                        accounts = response.accounts;

                        // This check runs before the accounts check, so the name field can appear
                        // even when no accounts come back.
                        if (response.fullname_required) {
                            fullNameContainer.setVisibility(View.VISIBLE);
                        }

                        if (accounts != null) {
                            accountsListView.setAdapter(new AccountsAdapter(BMLTopUpActivity.this, R.layout.accounts_row, accounts));
                            // This must follow setAdapter, because the height is computed by
                            // measuring rows taken from the adapter; with no adapter it returns
                            // false and changes nothing.
                            setListViewHeightBasedOnItems(accountsListView);
                            View v = new View(BMLTopUpActivity.this);
                            accountsListView.addFooterView(v);
                        }
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * Sets the list to a fixed height of its rows' measured heights plus the dividers between them
     * plus 2 pixels, so every row shows without the list scrolling. Example: 3 rows of 60 px with
     * 1 px dividers give 180 + 2 + 2 = 184. It returns true after setting the height, or false
     * when no adapter is set.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {
        AccountsAdapter listAdapter = (AccountsAdapter)
                listView.getAdapter();
        if (listAdapter != null) {
            int numberOfItems = listAdapter.getCount();
            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Each row is inflated afresh through the adapter with no view to reuse, only to
                // be measured.
                View item = listAdapter.getView(itemPos, null, listView);
                // Passing 0 as both specs means UNSPECIFIED with size 0, so each row is measured
                // at the size it asks for.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }
            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);
            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight + 2;
            listView.setLayoutParams(params);
            listView.requestLayout();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bml_topup);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("Top Up via BML");
        actionBar.setElevation(0);

        accountsListView = (ListView) findViewById(R.id.accountslistview);
        fullNameContainer = (LinearLayoutCompat) findViewById(R.id.fullnamecontainer);

        // Accounts load in the background while the rest of onCreate continues.
        GetAccountNumbers_ProcessTransactionMethod_new_version();


        // A RefNo extra only prefills the transaction field, because autorun is true; the user
        // still confirms it with Add Balance.
        String refNo = getIntent().getStringExtra("RefNo");
        if (refNo != null)
            ProcessTransactionMethod(refNo, true);

        Button btnOpenBML = (Button) findViewById(R.id.btnBML);
        btnOpenBML.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The first account's number is copied once the accounts are loaded; before that,
                // or with none listed, the bank app opens without it.
                if (accounts != null && !accounts.isEmpty()) {
                    android.content.ClipboardManager clipboard =
                            (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip =
                            android.content.ClipData.newPlainText("Rapid Recharge",
                                    accounts.get(0).AccountNumber);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(BMLTopUpActivity.this,
                            "Account Number " + accounts.get(0).AccountNumber + " copied to clipboard.",
                            Toast.LENGTH_SHORT).show();
                }

                Shared.OPENBML(getApplicationContext(), "mv.com.bml.mib");
            }
        });

        final EditText transactionNumber = (EditText) findViewById(R.id.txtTransactionNumber);
        Button btnAddBalance = (Button) findViewById(R.id.btnAddBalance);
        btnAddBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submits whatever is in the transaction field, passing false so the request is
                // actually sent.
                ProcessTransactionMethod(String.valueOf(transactionNumber.getText()), false);
            }
        });

        LinearLayoutCompat btnMFaisa = (LinearLayoutCompat) findViewById(R.id.btnmFaisaaCashIn);
        btnMFaisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The m-Faisa entry first fetches the wallet number; the cash-in dialog opens only
                // when that reply returns.
                getLastWalletNumber();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Binds Shared.Accounts entries to accounts_row views for the accounts list.
     */
    public class AccountsAdapter extends ArrayAdapter<Shared.Accounts> {

        public AccountsAdapter(Context context, int textViewResourceId,
                               List<Shared.Accounts> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a new row for each position without using convertView, and reads name, number
         * and active flag from the activity's accounts field, which is the same list the adapter
         * was given. Clicking a row copies that account's number to the clipboard, shows a toast
         * and opens the bank's app.
         */
        public View getCustomView(final int position, View convertView, ViewGroup parent) {

            final View row = getLayoutInflater().inflate(R.layout.accounts_row, parent, false);
            row.setClickable(true);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The footer is added after the items, so a row's position maps straight to
                    // the same index in the list view.
                    final Shared.Accounts account =
                            (Shared.Accounts)
                                    accountsListView.getItemAtPosition(position);

                    android.content.ClipboardManager clipboard =
                            (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip =
                            android.content.ClipData.newPlainText("Rapid Recharge",
                                    account.AccountNumber);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(BMLTopUpActivity.this,
                            "Account Number " + account.AccountNumber + " copied to " +
                                    "clipboard.",
                            Toast.LENGTH_SHORT).show();

                    Shared.OPENBML(getApplicationContext(), "mv.com.bml.mib");
                }
            });

            TextView accountName = row.findViewById(R.id.packname);
            accountName.setText(accounts.get(position).AccountName);

            TextView accountNumber = row.findViewById(R.id.price);
            accountNumber.setText("" + accounts.get(position).AccountNumber);

            // Active accounts show ACTIVE; the rest get a blank label.
            if (accounts.get(position).IsActive) {
                TextView activeLabel = row.findViewById(R.id.IsActive);
                activeLabel.setText("ACTIVE");
            } else {
                TextView activeLabel = row.findViewById(R.id.IsActive);
                activeLabel.setText("");
            }
            return row;

        }
    }

    /**
     * The up arrow enabled in onCreate closes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
