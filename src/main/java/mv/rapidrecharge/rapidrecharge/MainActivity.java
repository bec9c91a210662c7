/*
 * Logs a user in with a mobile number and password. A tap on login checks the number's length,
 * then LoginMethod posts the credentials on a worker thread and returns to the UI thread. On
 * success it hands the new user, carrying the hash from the reply, to PasscodeActivity and
 * replaces this screen with it. On first launch it also opens the introduction once, tracked by a
 * flag in shared preferences.
 */
package mv.rapidrecharge.rapidrecharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity {

    EditText mobileNumberInput;
    EditText passwordInput;

    public void LoginMethod() {
        final ProgressDialog progressDialog = Shared.ShowSimpleProgressDialog(this, "Logging in..", false);
        // Both values are read on the UI thread before the worker starts, and the password is sent
        // untrimmed.
        final String mobile = mobileNumberInput.getText().toString().trim();
        final String password = passwordInput.getText().toString();

        new Thread(new Runnable() {
            public void run() {
                Shared.URL_PARAMETER login = Shared.LoginURL_Parameter(mobile, password, false);
                final Shared.Response response = Shared.HttpPost(login.url, login.postData);
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.cancel();
                        if (response.Successful) {
                            Shared.UserInfo user = new Shared.UserInfo();
                            user.MobileNumber = mobile;
                            user.Hash = response.Hash;
                            // The user is handed over before the passcode screen starts, and
                            // finish() removes the login screen from the back stack.
                            PasscodeActivity.Setup(user);
                            startActivity(new Intent(MainActivity.this, PasscodeActivity.class));
                            finish();
                        } else if (response.ParseError) {
                            Shared.ShowAlert(MainActivity.this, "Login", response.ParseErrorMessage);
                        } else {
                            Shared.ShowAlert(MainActivity.this, "Login", Shared.ResponseToText(response));
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mobileNumberInput = (EditText) findViewById(R.id.txtMobileNumber);
        passwordInput = (EditText) findViewById(R.id.txtPassword);
        Button loginButton = (Button) findViewById(R.id.btnLogin);
        Button registerButton = (Button) findViewById(R.id.btnRegister);

        // Prefills the fields from extras, such as the number that the password-reset screen
        // passes on.
        String mobile = getIntent().getStringExtra("mobilenumber");
        if (mobile != null)
            mobileNumberInput.setText(mobile);
        String password = getIntent().getStringExtra("password");
        if (password != null)
            passwordInput.setText(password);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same rule as on the reset screen: the trimmed number must be exactly 7
                // characters long.
                if (mobileNumberInput.getText().toString().trim().length() != 7) {
                    Toast.makeText(MainActivity.this, "Please enter a valid mobile number.", Toast.LENGTH_LONG).show();
                    return;
                }
                LoginMethod();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, RegisterActivity.class));
            }
        });

        SharedPreferences prefs = getSharedPreferences("rr_data", MODE_PRIVATE);
        if (!prefs.getBoolean("IntroShown", false)) {
            // commit() writes the flag synchronously before the introduction starts, so the
            // introduction appears only until this preference file is cleared.
            prefs.edit().putBoolean("IntroShown", true).commit();
            startActivity(new Intent(this, IntroActivity.class));
        }
    }
}
