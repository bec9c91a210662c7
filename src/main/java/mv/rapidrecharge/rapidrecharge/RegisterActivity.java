/*
 * Runs a two-step sign-up. The first request sends a seven-character mobile number to ask for an
 * SMS code; on success it reveals the password, confirmation and code section, and the second
 * request submits them. Each request shows a progress dialog, posts through Shared.HttpPost on a
 * background thread and handles the response on the UI thread. After a successful completion the
 * user confirms a dialog and is sent to MainActivity with the mobile number and password as
 * extras.
 */
package mv.rapidrecharge.rapidrecharge;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Mobile number field read by both requests, trimmed before checks and posts.
     */
    EditText mobileNumberInput;
    Button registerButton;
    AppCompatTextView forgotPasswordText;
    AppCompatButton registerCompleteButton;
    /**
     * Section with password, confirmation and SMS code fields, shown only after the code request
     * succeeds.
     */
    LinearLayout completeLayout;
    EditText passwordInput;
    /**
     * Compared with passwordInput before the second request and not posted itself.
     */
    EditText confirmPasswordInput;
    EditText otpInput;


    /**
     * Shows the server text from ResponseToText whether or not the request succeeded; only success
     * swaps the register button for the completion section.
     */
    public void RegisterMethod() {
        final ProgressDialog progressDialog = Shared.ShowSimpleProgressDialog(this,"Requesting SMS Verification Code..", false);

        new Thread(new Runnable() {
            public void run() {
                Shared.URL_PARAMETER registerParam = Shared.RegisterURL_Parameter(mobileNumberInput.getText().toString().trim());
                final Shared.Response response = Shared.HttpPost(registerParam.url, registerParam.postData);
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // The progress dialog is dismissed before any outcome is shown.
                        progressDialog.cancel();
                        if(response.Successful) {
                            registerButton.setVisibility(View.GONE);
                            completeLayout.setVisibility(View.VISIBLE);
                            registerCompleteButton.setVisibility(View.VISIBLE);
                        }
                        Shared.ShowAlert(RegisterActivity.this, "Registration", Shared.ResponseToText(response));

                        switch(response.Type) {
                        }

                    }
                });
            }
        }).start();
    }

    /**
     * Posts the trimmed mobile number, the untrimmed password and the SMS code; failures show the
     * server text, success shows a dialog that leads back to MainActivity.
     */
    public void RegisterationCompleteMethod() {
        final ProgressDialog progressDialog = Shared.ShowSimpleProgressDialog(this,"Registering..", false);

        new Thread(new Runnable() {
            public void run() {
                Shared.URL_PARAMETER completeParam = Shared.Registeration_CompleteURL_Parameter(mobileNumberInput.getText().toString().trim(),passwordInput.getText().toString(),otpInput.getText().toString());
                final Shared.Response response = Shared.HttpPost(completeParam.url, completeParam.postData);
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.cancel();
                        if(response.Successful) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegisterActivity.this);
                            alertDialog.setTitle("Registration");
                            alertDialog.setMessage("Registration is successful, please login and set a Passcode.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Hands the credentials to MainActivity under the
                                            // extras mobilenumber and password.
                                            Intent i = new Intent(RegisterActivity.this, MainActivity.class);
                                            i.putExtra("mobilenumber",mobileNumberInput.getText().toString());
                                            i.putExtra("password",passwordInput.getText().toString());
                                            startActivity(i);
                                            finish();
                                        }
                                    });
                            alertDialog.show();
                        }
                        else {
                            Shared.ShowAlert(RegisterActivity.this, "Registration", Shared.ResponseToText(response));
                        }

                        switch(response.Type) {
                        }

                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mobileNumberInput = (EditText)findViewById(R.id.txtMobileNumber);
        registerButton = (Button)findViewById(R.id.btnRegister);
        forgotPasswordText = (AppCompatTextView)findViewById(R.id.btnForgot);
        registerCompleteButton = (AppCompatButton)findViewById(R.id.btnRegisterationComplete);
        completeLayout = (LinearLayout)findViewById(R.id.layout_complete);
        otpInput=(EditText)findViewById(R.id.txtOTP);
        passwordInput=(EditText)findViewById(R.id.txtPassword);
        confirmPasswordInput=(EditText)findViewById(R.id.txtConfirmPassword);


        // Shows the up arrow, handled by onSupportNavigateUp.
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        this.setTitle("Register");


        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent forgot = new Intent(RegisterActivity.this, ForgotActivity.class);
                startActivity(forgot);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number must be exactly seven characters after trimming, e.g. " 7771234 "
                // passes and "777123" does not.
                if(mobileNumberInput.getText().toString().trim().length()!=7){                    Toast.makeText(RegisterActivity.this,"Please enter a valid mobile number.",Toast.LENGTH_LONG).show();
                    return;
                }
                RegisterMethod();
            }
        });

        registerCompleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile=mobileNumberInput.getText().toString().trim();
                String password=passwordInput.getText().toString();
                String confirm=confirmPasswordInput.getText().toString();

                // Checks run in order and stop at the first failure; no request is made unless
                // both pass.
                if(mobile.length()!=7 ){
                    Toast.makeText(RegisterActivity.this,"Please enter a valid mobile number.",Toast.LENGTH_LONG).show();
                    return;
                }

                // Exact string equality, so an empty password with an empty confirmation passes.
                if(!password.equals(confirm)){

                    Toast.makeText(RegisterActivity.this,"Passwords doesn't match.",Toast.LENGTH_LONG).show();
                    return;
                }


                RegisterationCompleteMethod();



            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation only closes this screen, returning to whatever launched it.
        finish();
        return true;
    }
}
