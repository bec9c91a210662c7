/*
 * Resets a forgotten password in two round trips to the server. The send-code button posts the
 * trimmed mobile number, and a successful reply hides that button and reveals the completion
 * layout that holds the code and new-password fields. The change-password button then posts the
 * number, the typed code and the new password, and on success opens the login screen with the
 * number filled in. Each request runs on its own thread and hands its result back to the UI
 * thread, where the progress dialog is cancelled and the outcome is shown.
 */
package mv.rapidrecharge.rapidrecharge;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ForgotActivity extends AppCompatActivity {

    EditText mobileNumberInput;
    Button sendCodeButton;
    LinearLayout completeLayout;
    EditText otpInput;
    EditText passwordInput;
    EditText confirmPasswordInput;

    public void ForgotMethod() {
        // The dialog opens on the UI thread before the worker starts and is cancelled in the UI
        // callback whatever the outcome, so it cannot outlive the request.
        final ProgressDialog progressDialog = Shared.ShowSimpleProgressDialog(this, "Requesting SMS Verification Code..", false);

        new Thread(new Runnable() {
            public void run() {
                Shared.URL_PARAMETER forgot = Shared.ForgotPasswordURL_Parameter(mobileNumberInput.getText().toString().trim());
                final Shared.Response response = Shared.HttpPost(forgot.url, forgot.postData);
                // Views may only be changed on the UI thread, so the reply is handled there rather
                // than in the worker.
                ForgotActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.cancel();
                        // Only a successful reply swaps the send button for the completion layout,
                        // so after a failure the button stays and the user can ask again; the
                        // alert below appears in both cases.
                        if (response.Successful) {
                            sendCodeButton.setVisibility(View.GONE);
                            completeLayout.setVisibility(View.VISIBLE);
                        }
                        Shared.ShowAlert(ForgotActivity.this, "Forgot Password", Shared.ResponseToText(response));
                    }
                });
            }
        }).start();
    }

    public void ChangePasswordMethod() {
        final ProgressDialog progressDialog = Shared.ShowSimpleProgressDialog(this, "Changing Password..", false);
        // Read once here so the same number goes to the server and, through the dialog's click
        // handler, to the login screen.
        final String mobile = mobileNumberInput.getText().toString().trim();

        new Thread(new Runnable() {
            public void run() {
                Shared.URL_PARAMETER change = Shared.ForgotPassword_ChangePasswordURL_Parameter(mobile, otpInput.getText().toString(), passwordInput.getText().toString());
                final Shared.Response response = Shared.HttpPost(change.url, change.postData);
                ForgotActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.cancel();
                        if (response.Successful) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ForgotActivity.this);
                            alertDialog.setTitle("Forgot Password");
                            alertDialog.setMessage("Your password is changed, please login.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // MainActivity reads the "mobilenumber" extra to
                                            // prefill its number field, and finish() drops this
                                            // screen so Back does not return to it.
                                            Intent i = new Intent(ForgotActivity.this, MainActivity.class);
                                            i.putExtra("mobilenumber", mobile);
                                            startActivity(i);
                                            finish();
                                        }
                                    });
                            alertDialog.show();
                        } else {
                            Shared.ShowAlert(ForgotActivity.this, "Forgot Password", Shared.ResponseToText(response));
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);

        mobileNumberInput = (EditText) findViewById(R.id.txtMobileNumber);
        sendCodeButton = (Button) findViewById(R.id.btnSendCode);
        completeLayout = (LinearLayout) findViewById(R.id.layout_complete);
        otpInput = (EditText) findViewById(R.id.txtOTP);
        passwordInput = (EditText) findViewById(R.id.txtPassword);
        confirmPasswordInput = (EditText) findViewById(R.id.txtConfirmPassword);
        Button changePasswordButton = (Button) findViewById(R.id.btnChangePassword);

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        this.setTitle("Forgot Password");

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the trimmed length is checked: "7771234" passes, while "777123" (six) or
                // "77712345" (eight) shows the toast and sends nothing.
                if (mobileNumberInput.getText().toString().trim().length() != 7) {
                    Toast.makeText(ForgotActivity.this, "Please enter a valid mobile number.", Toast.LENGTH_LONG).show();
                    return;
                }
                ForgotMethod();
            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again because the number field stays editable after the code has been
                // sent.
                if (mobileNumberInput.getText().toString().trim().length() != 7) {
                    Toast.makeText(ForgotActivity.this, "Please enter a valid mobile number.", Toast.LENGTH_LONG).show();
                    return;
                }
                // The comparison is exact and untrimmed, so "abc" and "abc " count as different.
                if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                    Toast.makeText(ForgotActivity.this, "Passwords doesn't match.", Toast.LENGTH_LONG).show();
                    return;
                }
                ChangePasswordMethod();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow just closes this screen, returning to whichever screen started it.
        finish();
        return true;
    }
}
