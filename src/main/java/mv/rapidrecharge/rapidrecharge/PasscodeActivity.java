/*
 * Drives a four-digit passcode keypad that either sets a new passcode (enter, then confirm) or
 * unlocks stored credentials, then logs in over the network and opens HomeActivity with the
 * account data. Digit buttons feed onClick into setpasscode, which routes to passcode,
 * passcodeconfirm or passcodeauthenticate based on the static setupRequested flag and the
 * isConfirming field. Each of these fills the four circle images and, at four digits, leads to
 * LoginMethod. The static userInfo must be filled before LoginMethod runs: by Setup before set
 * mode, or by Shared.GetCredentials during unlock. A reference number read from a shared image and
 * a json query parameter from the launching URI are kept and forwarded to HomeActivity after a
 * successful login.
 */
package mv.rapidrecharge.rapidrecharge;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.IOException;

public class PasscodeActivity extends AppCompatActivity implements View.OnClickListener {

    public static PasscodeActivity passcodeActivity=null;

    /**
     * Credentials LoginMethod posts with; set by Setup for a new passcode, or replaced by
     * Shared.GetCredentials when a passcode is typed in unlock mode.
     */
    public static Shared.UserInfo userInfo;
    /**
     * Static so it outlives the activity instance; while true, digits go to the set-and-confirm
     * path instead of unlock.
     */
    private static boolean setupRequested=false;

    AppCompatTextView titleText;
    AppCompatTextView errorText;
    AppCompatImageView passcodeImage1;
    AppCompatImageView passcodeImage2;
    AppCompatImageView passcodeImage3;
    AppCompatImageView passcodeImage4;
    AppCompatButton forgotButton;

    /**
     * Digits typed so far in the first set-mode entry or in the unlock entry; its length drives
     * which circles are filled.
     */
    private  String enteredPasscode="";
    private  String confirmedPasscode="";
    /**
     * Becomes true after the first four digits in set mode, so later digits go to passcodeconfirm.
     */
    private boolean isConfirming =false;

    /**
     * Value of the json query parameter from the launching URI; forwarded as MIBResponse only when
     * present.
     */
    String mibResponse = null;

    /**
     * Four digits recognised in a shared image, or empty; forwarded as RefNo only when non-empty.
     */
    public String refNumber ="";
    /**
     * Passcode accepted for login, used as the key for Shared.GetCredentials and
     * Shared.SaveCredentials.
     */
    public String Passcode ="";

    /**
     * Returns false when the attempt is rejected locally and true once a network login has
     * started; the real outcome arrives later on the UI thread. Example: with three failures
     * already counted (3 > 2), stored credentials are blanked, the counter reset, a finish
     * broadcast sent and the user returned to MainActivity before userInfo is even checked.
     */
    public boolean LoginMethod() {
        if(Shared.getFailedPasscodes(this)>2)
        {
            Shared.SaveCredentials(this,"","","");
            Shared.setFailedPasscodes(this,0);
            sendBroadcast(new Intent("finish"));
            Intent main = new Intent(this,MainActivity.class);
            startActivity(main);
            finish();
            return false;
        }
        // A null mobile number counts as a wrong passcode: the failure counter grows and the
        // circles shake, so the next attempt after a third failure in a row hits the reset above.
        if(userInfo.MobileNumber==null )
        {
            errorText.setText("Invalid Passcode");
            Shared.setFailedPasscodes(this,Shared.getFailedPasscodes(this)+1);
            LinearLayoutCompat circles=(LinearLayoutCompat)findViewById(R.id.circles);
            HomeActivity.shake(this,circles);
            return false;
        }
        // Any length other than seven is handled the same way, as a wrong passcode.
        if(userInfo.MobileNumber.length()!=7)
        {
            errorText.setText("Invalid Passcode");
            Shared.setFailedPasscodes(this,Shared.getFailedPasscodes(this)+1);
            LinearLayoutCompat circles=(LinearLayoutCompat)findViewById(R.id.circles);
            HomeActivity.shake(this,circles);
            return false;
         }

        errorText.setText("Authenticating..");
        // The HTTP post runs off the UI thread; its result is applied through runOnUiThread
        // because it updates views and starts activities.
        new Thread(new Runnable() { public void run() {
            Shared.URL_PARAMETER loginParam =  Shared.LoginURL_Parameter(userInfo.MobileNumber, userInfo.Hash,true);
            final Shared.Response response= Shared.HttpPost(loginParam.url, loginParam.postData);
            PasscodeActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (response.Successful == true)
                    {
                        // Credentials are written only when no passcode is set yet, pairing the
                        // server's hash with the new passcode; afterwards the stored record is
                        // read back for the mobile number.
                        if(Shared.IsPasscodeSet(PasscodeActivity.this)==false)
                            Shared.SaveCredentials(PasscodeActivity.this,userInfo.MobileNumber,response.Hash,Passcode);
                        Shared.UserInfo storedUser=Shared.GetCredentials(PasscodeActivity.this,Passcode);
                        // A successful login clears the failure counter.
                        Shared.setFailedPasscodes(PasscodeActivity.this,0);
                        Intent goHome = new Intent(PasscodeActivity.this, HomeActivity.class);
                        // Starts HomeActivity in a fresh task, clearing activities already on the
                        // back stack.
                        goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        goHome.putExtra("Hash", response.Hash);
                        goHome.putExtra("MobileNumber", storedUser.MobileNumber);
                        goHome.putExtra("account_name", response.account_name);
                        goHome.putExtra("account_number", response.account_number);
                        goHome.putExtra("Balance", response.Balance);
                        goHome.putExtra("usd_account_name",response.usd_account_name);
                        goHome.putExtra("usd_account_number",response.usd_account_number);
                        goHome.putExtra("dyn_message",response.dyn_message);
                        goHome.putExtra("rraccountnumber",response.rraccountnumber);
                        if(refNumber!=null && !refNumber.equals("")){
                            goHome.putExtra("RefNo",refNumber);
                        }
                        if(mibResponse!=null){
                            goHome.putExtra("MIBResponse",mibResponse);
                        }
                        startActivity(goHome);

                        PasscodeActivity.this.finish();
                    }
                    else
                    {
                        // Non-Error failures show the server text from ResponseToText; Error
                        // responses get a generic line here plus the alert below.
                        if(response.Type != Shared.ResponseType.Error)
                            errorText.setText(Shared.ResponseToText(response));
                        else
                            errorText.setText("Authentication failed.");
                    }


                    // Runs after either branch, so every response of type Error brings up an alert
                    // with ParseErrorMessage.
                    switch(response.Type) {
                        case Error: Shared.ShowAlert(PasscodeActivity.this, "Error", response.ParseErrorMessage); break;
                    }
                }
            });
        }}).start();


        return true;
    }

    /**
     * Call before launching this activity: a non-null user turns on set mode with that user's
     * credentials; null turns set mode off and leaves userInfo unchanged.
     */
    public static void Setup(Shared.UserInfo user) {
        if(user!=null) {
            PasscodeActivity.userInfo =user;
            setupRequested = true;
        } else {
            setupRequested =false;
        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);




        forgotButton=(AppCompatButton)findViewById(R.id.btnforgot);

        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Forgetting the passcode wipes saved credentials and the passcode-set flag, then
                // returns to MainActivity.
                Shared.SaveCredentials(PasscodeActivity.this,"","","");
                Shared.SetIsPasscodeSet(PasscodeActivity.this, false);
                Intent i = new Intent(PasscodeActivity.this, MainActivity.class);
                startActivity(i);
                finish();

            }
        });
        titleText=(AppCompatTextView) findViewById(R.id.txtTitle);
        errorText=(AppCompatTextView)findViewById(R.id.txtError);
        passcodeImage1=(AppCompatImageView)findViewById(R.id.pimg1);
        passcodeImage2=(AppCompatImageView)findViewById(R.id.pimg2);
        passcodeImage3=(AppCompatImageView)findViewById(R.id.pimg3);
        passcodeImage4=(AppCompatImageView)findViewById(R.id.pimg4);

        AppCompatButton btn1=(AppCompatButton)findViewById(R.id.btn1);
        AppCompatButton btn2=(AppCompatButton)findViewById(R.id.btn2);
        AppCompatButton btn3=(AppCompatButton)findViewById(R.id.btn3);
        AppCompatButton btn4=(AppCompatButton)findViewById(R.id.btn4);
        AppCompatButton btn5=(AppCompatButton)findViewById(R.id.btn5);
        AppCompatButton btn6=(AppCompatButton)findViewById(R.id.btn6);
        AppCompatButton btn7=(AppCompatButton)findViewById(R.id.btn7);
        AppCompatButton btn8=(AppCompatButton)findViewById(R.id.btn8);
        AppCompatButton btn9=(AppCompatButton)findViewById(R.id.btn9);
        AppCompatButton btn0=(AppCompatButton) findViewById(R.id.btn0);
        AppCompatImageButton btnclear=(AppCompatImageButton)findViewById(R.id.btnclear);


        // All ten digit buttons share onClick, which passes on the button's label as the digit.
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btn0.setOnClickListener(this);

        btnclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearpasscodes();
            }
        });


        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();


        // Closes any running HomeActivity together with its task's activities; failures are
        // ignored.
        if (HomeActivity.homeActivity != null) {
            try{
                HomeActivity.homeActivity.finishAffinity();
            }
            catch(Exception e){

            }
        }


        // An image shared into the app is scanned for a reference number before login.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                refNumber = extractRefNumber(intent);
                Log.d("Logger","ref" +refNumber);
            }
        }


        Uri data = getIntent().getData();
        // Query parameters are read only from hierarchical URIs; others are skipped.
        if (data != null && data.isHierarchical()) {
            String jsonParam = data.getQueryParameter("json");
            if (jsonParam != null)
                mibResponse = jsonParam;
        }


        // Three cases: no passcode and no setup request sends the user back to MainActivity; no
        // passcode with a setup request shows set mode; a stored passcode always shows unlock mode
        // and clears setupRequested, so an earlier Setup call cannot force a new setup.
        Boolean isPasscodeSet= Shared.IsPasscodeSet(PasscodeActivity.this);
        if(isPasscodeSet == false && setupRequested==false) {
            Intent i = new Intent(PasscodeActivity.this, MainActivity.class);
            startActivity(i);
            finish();
            return;
        }
        if(isPasscodeSet==false && setupRequested==true) {
            titleText.setText("Set a Passcode");
        }
        else {
            setupRequested = false;
            titleText.setText("Enter Passcode");

        }




    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes onResume, which runs after onNewIntent, read this new intent instead of
        // the launching one.
        setIntent(intent);
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                refNumber = extractRefNumber(intent);
                Log.d("Logger","ref" +refNumber);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the current intent each time the activity resumes, so refNumber follows the
        // latest shared image.
        String action = getIntent().getAction();
        String type = getIntent().getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                refNumber = extractRefNumber(getIntent());
                Log.d("Logger","ref" +refNumber);
            }
        }
    }

    // Reads the shared image and returns the last four digits of the first 16-character numeric-ending line
    String extractRefNumber(Intent ii){
        // Stays empty when no image can be read, nothing is recognised, or no line qualifies.
        String referencenumber ="";

        Uri imageUri = ii.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap bitmap = null;
        try {
            // A read failure is only logged; bitmap stays null and the empty string is returned.
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),imageUri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(bitmap!=null) {
            TextRecognizer detector = new TextRecognizer.Builder(this).build();
            if (!detector.isOperational()) {
                IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
                boolean hasLowStorage = this.registerReceiver(null, lowStorageFilter) != null;
            }
            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
            SparseArray<TextBlock> items = detector.detect(frame);
            // The detector is built per call and released right after its single detection.
            detector.release();

            outerloop:
            for (int i = 0; i < items.size(); i++) {

                // SparseArray keys need not be contiguous, so each block is fetched through keyAt
                // rather than by position.
                TextBlock item = items.get(items.keyAt(i));
                String res = item.getValue();
                res = res.toLowerCase();
                String[] resArray = res.split("\n");

                for (String s : resArray) {
                    s = s.trim();
                    // Example: "ref no 0000 1234" is 16 characters and yields "1234", while "1234
                    // 5678 9012 3456" is 19 and is skipped; the labelled break stops at the first
                    // match across all blocks.
                    if (s.length() == 16) {
                        s = s.substring(s.length() - 4);
                        if (isNumeric(s)) {
                            referencenumber = s;
                            break outerloop;
                        }
                    }
                }

            }
        }

        return  referencenumber;

    }

    /**
     * True when Integer.parseInt accepts the string, e.g. "0042" passes and "12a4" does not.
     */
    boolean isNumeric(String str)
    { boolean res;
        try
        {
            Integer.parseInt(str);
            res = true;
        }
        catch(Exception ex)
        {
            res = false;
        }
        return res;
    }

    /**
     * Resets both entries, the accepted passcode and the confirm step; in set mode the title goes
     * back to Set a Passcode.
     */
    public  void clearpasscodes() {

        enteredPasscode="";
        confirmedPasscode="";
        Passcode="";
        isConfirming =false;
        if(setupRequested==true)
            titleText.setText("Set a Passcode");
        passcodeImage1.setImageResource(R.mipmap.circle_normal);
        passcodeImage2.setImageResource(R.mipmap.circle_normal);
        passcodeImage3.setImageResource(R.mipmap.circle_normal);
        passcodeImage4.setImageResource(R.mipmap.circle_normal);
    }
    /**
     * Routes a digit by mode: set mode sends it to passcode or passcodeconfirm depending on
     * isConfirming, otherwise to passcodeauthenticate.
     */
    public  void setpasscode(String number)
    {
        if(setupRequested==true)
        {
            if(isConfirming == true )
            passcodeconfirm(number);
            else
            passcode(number);
        }
        else
            passcodeauthenticate(number);

    }

  /**
   * First entry in set mode; appends the digit and fills one circle per digit typed.
   */
  public void passcode(String number)
  {   errorText.setText("");
      enteredPasscode=enteredPasscode+number;
      switch(enteredPasscode.length())
      {
          case 0: passcodeImage1.setImageResource(R.mipmap.circle_normal);
              passcodeImage2.setImageResource(R.mipmap.circle_normal);
              passcodeImage3.setImageResource(R.mipmap.circle_normal);
              passcodeImage4.setImageResource(R.mipmap.circle_normal);
              break;

          case 1:
              passcodeImage1.setImageResource(R.mipmap.circle_full);
              passcodeImage2.setImageResource(R.mipmap.circle_normal);
              passcodeImage3.setImageResource(R.mipmap.circle_normal);
              passcodeImage4.setImageResource(R.mipmap.circle_normal);
              break;

          case 2:
              passcodeImage1.setImageResource(R.mipmap.circle_full);
              passcodeImage2.setImageResource(R.mipmap.circle_full);
              passcodeImage3.setImageResource(R.mipmap.circle_normal);
              passcodeImage4.setImageResource(R.mipmap.circle_normal);
              break;

          case 3:
              passcodeImage1.setImageResource(R.mipmap.circle_full);
              passcodeImage2.setImageResource(R.mipmap.circle_full);
              passcodeImage3.setImageResource(R.mipmap.circle_full);
              passcodeImage4.setImageResource(R.mipmap.circle_normal);
              break;

          case 4:
              passcodeImage1.setImageResource(R.mipmap.circle_full);
              passcodeImage2.setImageResource(R.mipmap.circle_full);
              passcodeImage3.setImageResource(R.mipmap.circle_full);
              passcodeImage4.setImageResource(R.mipmap.circle_full);
              break;
      }

      // At four digits the mode flips to confirming and an empty string goes through setpasscode,
      // which reaches passcodeconfirm with nothing appended and so empties all four circles via
      // case 0.
      if(enteredPasscode.length()==4){
          titleText.setText("Confirm Passcode");
          isConfirming =true;
          setpasscode("");
      }
  }

  /**
   * Second entry in set mode; starts at length 0 from the empty string sent by passcode.
   */
  public void passcodeconfirm(String number){
      errorText.setText("");
      confirmedPasscode=confirmedPasscode+number;
      switch(confirmedPasscode.length())
      {
          case 0: passcodeImage1.setImageResource(R.mipmap.circle_normal);
              passcodeImage2.setImageResource(R.mipmap.circle_normal);
              passcodeImage3.setImageResource(R.mipmap.circle_normal);
              passcodeImage4.setImageResource(R.mipmap.circle_normal);
              break;

          case 1:
              passcodeImage1.setImageResource(R.mipmap.circle_full);
              passcodeImage2.setImageResource(R.mipmap.circle_normal);
              passcodeImage3.setImageResource(R.mipmap.circle_normal);
              passcodeImage4.setImageResource(R.mipmap.circle_normal);
              break;

          case 2:
              passcodeImage1.setImageResource(R.mipmap.circle_full);
              passcodeImage2.setImageResource(R.mipmap.circle_full);
              passcodeImage3.setImageResource(R.mipmap.circle_normal);
              passcodeImage4.setImageResource(R.mipmap.circle_normal);
              break;

          case 3:
              passcodeImage1.setImageResource(R.mipmap.circle_full);
              passcodeImage2.setImageResource(R.mipmap.circle_full);
              passcodeImage3.setImageResource(R.mipmap.circle_full);
              passcodeImage4.setImageResource(R.mipmap.circle_normal);
              break;

          case 4:
              passcodeImage1.setImageResource(R.mipmap.circle_full);
              passcodeImage2.setImageResource(R.mipmap.circle_full);
              passcodeImage3.setImageResource(R.mipmap.circle_full);
              passcodeImage4.setImageResource(R.mipmap.circle_full);
              break;
          // Reached when a fifth digit arrives, e.g. while a login is pending: both entries reset,
          // isConfirming turns false, and this digit starts a new first entry through setpasscode.
          default:
              clearpasscodes();
              setpasscode(number);
              return;
      }

      if(confirmedPasscode.length()==4 && enteredPasscode.length()==4)
      {
         // Matching entries become the passcode and start the login that saves credentials; a
         // mismatch restarts at the first entry with an error message.
         if(enteredPasscode.equals(confirmedPasscode)) {
            Passcode=enteredPasscode;
            LoginMethod();
         }
         else {
            isConfirming =false;
            setupRequested = true;
            enteredPasscode="";
            confirmedPasscode="";
            passcodeImage1.setImageResource(R.mipmap.circle_normal);
            passcodeImage2.setImageResource(R.mipmap.circle_normal);
            passcodeImage3.setImageResource(R.mipmap.circle_normal);
            passcodeImage4.setImageResource(R.mipmap.circle_normal);
            titleText.setText("Set a Passcode");
            errorText.setText("Passcodes does not match.");


         }
      }
  }


   /**
    * Unlock mode; same circle display as passcode, but at four digits the stored credentials for
    * that passcode are loaded and login starts.
    */
   public void passcodeauthenticate(String number)
    {   errorText.setText("");
        enteredPasscode=enteredPasscode+number;
        switch(enteredPasscode.length())
        {
            case 0: passcodeImage1.setImageResource(R.mipmap.circle_normal);
                passcodeImage2.setImageResource(R.mipmap.circle_normal);
                passcodeImage3.setImageResource(R.mipmap.circle_normal);
                passcodeImage4.setImageResource(R.mipmap.circle_normal);
                break;

            case 1:
                passcodeImage1.setImageResource(R.mipmap.circle_full);
                passcodeImage2.setImageResource(R.mipmap.circle_normal);
                passcodeImage3.setImageResource(R.mipmap.circle_normal);
                passcodeImage4.setImageResource(R.mipmap.circle_normal);
                break;

            case 2:
                passcodeImage1.setImageResource(R.mipmap.circle_full);
                passcodeImage2.setImageResource(R.mipmap.circle_full);
                passcodeImage3.setImageResource(R.mipmap.circle_normal);
                passcodeImage4.setImageResource(R.mipmap.circle_normal);
                break;

            case 3:
                passcodeImage1.setImageResource(R.mipmap.circle_full);
                passcodeImage2.setImageResource(R.mipmap.circle_full);
                passcodeImage3.setImageResource(R.mipmap.circle_full);
                passcodeImage4.setImageResource(R.mipmap.circle_normal);
                break;

            case 4:
                passcodeImage1.setImageResource(R.mipmap.circle_full);
                passcodeImage2.setImageResource(R.mipmap.circle_full);
                passcodeImage3.setImageResource(R.mipmap.circle_full);
                passcodeImage4.setImageResource(R.mipmap.circle_full);
                break;
            // A fifth digit clears the entry and starts a new one with that digit.
            default:
                clearpasscodes();
                setpasscode(number);
                return;
        }

        if(enteredPasscode.length()==4) {
            Passcode=enteredPasscode;
            // LoginMethod then judges the passcode by the mobile number in the credentials
            // returned here.
            userInfo=Shared.GetCredentials(PasscodeActivity.this,Passcode);
            LoginMethod();
           }
    }


    @Override
    public void onClick(View v) {
        // Only digit AppCompatButtons are registered with this listener, so the cast holds and the
        // label is the digit.
        AppCompatButton b=(AppCompatButton)v;
        setpasscode(b.getText().toString());
    }
    @Override
    public void onBackPressed() {



        finish();


    }

}
