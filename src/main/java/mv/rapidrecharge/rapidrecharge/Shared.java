/*
 * Builds the form-encoded requests for each server operation, sends them by blocking HTTP POST,
 * and turns the replies into plain data objects; it also holds dialog, app-launch and
 * local-storage helpers. A caller usually takes a URL_PARAMETER from one of the builder methods
 * and passes its url and postData to one of four readers. HttpPost handles the common Response
 * shape, getAccountSummary, getPackages and getTopupHistory handle JSON arrays, and
 * HttpPostReturnPlain returns the raw text; ResponseToText and ShowAlert then display the result.
 * Builder URLs come from ServerURL, so the static debug flag and the paygate.url system property
 * pick the host. The network readers catch their own exceptions and report failure through flags,
 * null lists or sentinel strings. Credentials are kept in one private preferences file, encrypted
 * with AESCrypt under a password made from the user's passcode, next to the passcode and UI flags.
 */
package mv.rapidrecharge.rapidrecharge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;

import com.scottyab.aescrypt.AESCrypt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shared {

    /**
     * Global switch read by ServerURL on every call; flipping it at runtime redirects every
     * builder created afterwards, but not the two payment-page methods, which read the system
     * property directly.
     */
    public static boolean debug=false;


    /* Common Objects and Vairbles */
    public static List<String> cookies=null;


    public static void ShowAlert(HomeActivity h,Editable e) {

    }

    /**
     * When debug is true this returns the address the Android emulator maps to the host machine's
     * loopback; otherwise the paygate.url system property wins over the built-in default. Builders
     * append paths such as "/server/Login_3" directly, so the returned value must not end with a
     * slash.
     */
    public static String ServerURL() {
        if (debug)
            return "http://10.0.2.2/paygate.example";
        else
          return   System.getProperty("paygate.url", "https://paygate.example");

    }

    /**
     * Holds what GetCredentials decrypts; either field stays null when its decryption fails, so
     * callers must check both before use.
     */
    public static class UserInfo {
        public String MobileNumber;
        public String Hash;
    }





    /**
     * The declaration order matters: IntToResponseType maps the wire integers 0 to 10 onto these
     * constants in exactly this order, so inserting or reordering constants silently changes how
     * server replies are classified.
     */
    public static enum ResponseType {
        Register, RegistrationComplete, Login, Forgot, ServiceStatus, Transaction, Balance, Recharge, RechargeAmountRestrictions, Error, ResponseType
    }

    /**
     * Single result shape for every HttpPost reply. After a successful parse the string fields
     * come from optString, so a key missing from the JSON yields an empty string rather than null;
     * on failure paths they stay null.
     */
    public static class Response {
        public List<String> Messages;
        public String Message;
        /**
         * HttpPost sets this to null, never to an empty list, when the reply carries no
         * well-formed account entries, so callers test for null instead of isEmpty().
         */
        public List<Accounts> accounts;
        public ResponseType Type;
        public boolean Successful;
        public String account_name;
        public String account_number;
        public String usd_account_number;
        public String usd_account_name;
        public String VerificationCode;
        /**
         * Filled by optDouble, which yields NaN when the key is missing or not numeric, so a NaN
         * check is needed before formatting the balance.
         */
        public double Balance;
        public String TransactionAmount;
        /**
         * True whenever HttpPost could not produce a usable reply (network error, non-JSON body,
         * or missing arrays); ParseErrorMessage then holds the user-facing text and Successful is
         * false.
         */
        public boolean ParseError = false;
        public String ParseErrorMessage;
        public String Hash;
        public String dyn_message;
        public boolean fullname_required;
        public String rraccountnumber;
    }

    /**
     * One entry from the reply's Accounts array; HttpPost creates it only when AccountName,
     * AccountNumber and IsActive are all present.
     */
    public static class Accounts {
        public Boolean IsActive;
        public String AccountName;
        public String AccountNumber;

    }

    /**
     * One row of the account summary array; Successful is kept as the server's string rather than
     * parsed into a boolean.
     */
    public static class MobileSummary {
        public String Property;
        public String Value;
        public String Successful;
    }

    /**
     * Package list entry; because getPackages reads with optString, any missing field becomes an
     * empty string and the entry is still kept.
     */
    public static class Pacakages {
        public String PackageName;
        public String DiscountedPriced;
        public String PackageValue;
        public String DhiPackValue;
    }

    /**
     * One history row; every entry carries its own nextpage value from the server, and
     * getTopupHistory drops a row if any of its thirteen keys is missing.
     */
    public static class TopupHistory {
        public int nextpage;
        public String Date;
        public String Type;
        public String RechargeNumber;
        public String RechargeType;
        public String RechargePacakage;
        public String RechargeAmount;
        public String RechargeStatus;
        public String CashinStatus;
        public String WalletNumber;
        public String TopupType;
        public String TopupAmount;
        public String TopupReferenceNumber;
    }

    /**
     * Pairs an endpoint address with its application/x-www-form-urlencoded body; the fields are
     * package-private, so only code in this package can read them to call the HTTP readers.
     */
    public static class URL_PARAMETER {
        String url;
        String postData;
    }

    /* Urls public */


    public static URL_PARAMETER ForgotPasswordURL_Parameter(String MobileNumber) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/Forgot";
        // The mobile number goes in as given, without URLEncoder, so it must already contain only
        // form-safe characters.
        retVal.postData = "mobile_number=" + MobileNumber;

        return retVal;
    }

    /**
     * Second step of the forgot-password flow: it sends the code received after
     * ForgotPasswordURL_Parameter together with the new password. Only the new password is
     * URL-encoded; the number and code must already be form-safe.
     */
    public static URL_PARAMETER ForgotPassword_ChangePasswordURL_Parameter(String MobileNumber, String Verification_Code, String NewPassword) {
        URL_PARAMETER retVal = new URL_PARAMETER();
        retVal.url = ServerURL()+"/server/ChangePasswordForgot";
        // UTF-8 is a charset every Java platform must support, so the catch branch below is only
        // reached defensively; in that case it sends the raw, unencoded values.
        try {
            retVal.postData = "mobile_number=" + MobileNumber
                    + "&otp=" + Verification_Code
                    + "&newpassword=" + URLEncoder.encode(NewPassword,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            retVal.postData = "mobile_number=" + MobileNumber
                    + "&otp=" + Verification_Code
                    + "&newpassword=" + NewPassword;
        }

        return retVal;
    }

    /**
     * Posts to the same ChangePasswordForgot path as the forgot flow, but sends an oldpassword
     * field where that flow sends otp, so the server tells the two cases apart by which field is
     * present. Both passwords are URL-encoded.
     */
    public static URL_PARAMETER ChangePasswordURL_Parameter(String MobileNumber, String Old_Password, String NewPassword) {
        URL_PARAMETER retVal = new URL_PARAMETER();
        retVal.url = ServerURL()+"/server/ChangePasswordForgot";
        try {
            retVal.postData = "mobile_number=" + MobileNumber
                    + "&oldpassword=" + URLEncoder.encode(Old_Password,"UTF-8")
                    + "&newpassword=" + URLEncoder.encode(NewPassword,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            retVal.postData = "mobile_number=" + MobileNumber
                    + "&oldpassword=" + Old_Password
                    + "&newpassword=" + NewPassword;
        }

        return retVal;
    }


    /**
     * First step of registration; the verification code needed by
     * Registeration_CompleteURL_Parameter comes back in the reply to this request.
     */
    public static URL_PARAMETER RegisterURL_Parameter(String MobileNumber) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/register";
        retVal.postData = "mobile_number=" + MobileNumber;

        return retVal;
    }

    /**
     * Only the password is encoded, so an ampersand in it becomes %26 and cannot split the body,
     * while the number and code are expected to be plain form-safe text.
     */
    public static URL_PARAMETER Registeration_CompleteURL_Parameter(String MobileNumber, String Password, String VerificationCode) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/Registeration_Complete";
        try {
            retVal.postData = "mobile_number=" + MobileNumber + "&password=" + URLEncoder.encode(Password,"UTF-8") + "&otp=" + VerificationCode;
        } catch (UnsupportedEncodingException e) {
            retVal.postData = "mobile_number=" + MobileNumber + "&password=" + Password + "&otp=" + VerificationCode;
        }

        return retVal;
    }

    /**
     * RememberMe is turned into text by string concatenation, giving hashed=true or hashed=false;
     * a null Boolean would be sent as hashed=null.
     */
    public static URL_PARAMETER LoginURL_Parameter(String MobileNumber, String Password, Boolean RememberMe) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/Login_3";
        try {
            // Example: a password of "a&b" is sent as password=a%26b, so the server sees one field
            // rather than a stray "b" parameter.
            retVal.postData = "mobile_number=" + MobileNumber + "&password=" + URLEncoder.encode(Password,"UTF-8") + "&hashed=" + RememberMe;
        } catch (UnsupportedEncodingException e) {
            retVal.postData = "mobile_number=" + MobileNumber + "&password=" + Password + "&hashed=" + RememberMe;
        }

        return retVal;
    }


    /**
     * Only the last argument passes through URLEncoder; MobileNumber, Password and loginID are
     * appended as they are and must already be form-safe.
     */
    public static URL_PARAMETER add_credit_direct_v1_03_URL_Parameter(String MobileNumber, String Password,String loginID,String bmlpassword) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/Add_Credit_Direct_V1_03";
        try {
            retVal.postData = "mobile_number=" + MobileNumber + "&password=" + Password + "&loginID=" + loginID + "&bmlpassword=" + URLEncoder.encode(bmlpassword,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            retVal.postData = "mobile_number=" + MobileNumber + "&password=" + Password + "&loginID=" + loginID + "&bmlpassword=" + bmlpassword;
        }

        return retVal;
    }

    /**
     * Both tID and fullname are URL-encoded, so a full name with spaces, such as "Ali Hassan",
     * travels as Ali+Hassan; the credentials are appended raw.
     */
    public static URL_PARAMETER add_credit_v1_03_URL_Parameter(String tID,String MobileNumber,String Password,String fullname) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/add_credit_v1_03";
        try {
            retVal.postData = "transaction_id_last_4_digits=" + URLEncoder.encode(tID,"UTF-8") + "&mobile_number=" + MobileNumber + "&password=" + Password+"&fullname="+URLEncoder.encode(fullname,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            retVal.postData = "transaction_id_last_4_digits=" + tID + "&mobile_number=" + MobileNumber + "&password=" + Password+"&fullname="+fullname;
        }

        return retVal;
    }

    /**
     * Same encoding rules as add_credit_v1_03_URL_Parameter, plus a cashinnumber field that is
     * appended unencoded.
     */
    public static URL_PARAMETER cashin_credit_v1_03_URL_Parameter(String tID,String MobileNumber,String Password,String cashin_mobile_number,String fullname) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/CashInAdd_Credit_V1_03";
        try {
            retVal.postData = "transaction_id_last_4_digits=" + URLEncoder.encode(tID,"UTF-8") + "&mobile_number=" + MobileNumber + "&password=" + Password+"&cashinnumber="+cashin_mobile_number+"&fullname="+URLEncoder.encode(fullname,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            retVal.postData = "transaction_id_last_4_digits=" + tID + "&mobile_number=" + MobileNumber + "&password=" + Password+"&cashinnumber="+cashin_mobile_number+"&fullname="+fullname;
        }

        return retVal;
    }

    /**
     * Targets the same CashInAdd_Credit_V1_03 path as cashin_credit_v1_03_URL_Parameter and
     * differs only by the trailing fixed type field, which the server uses to pick the variant.
     */
    public static URL_PARAMETER cashin_dhiraagupay_credit_v1_03_URL_Parameter(String tID,String MobileNumber,String Password,String cashin_mobile_number,String fullname) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/CashInAdd_Credit_V1_03";
        try {
            retVal.postData = "transaction_id_last_4_digits=" + URLEncoder.encode(tID,"UTF-8") + "&mobile_number=" + MobileNumber + "&password=" + Password+"&cashinnumber="+cashin_mobile_number+"&fullname="+URLEncoder.encode(fullname,"UTF-8")+"&type=dhiraagupay";
        } catch (UnsupportedEncodingException e) {
            retVal.postData = "transaction_id_last_4_digits=" + tID + "&mobile_number=" + MobileNumber + "&password=" + Password+"&cashinnumber="+cashin_mobile_number+"&fullname="+fullname+"&type=dhiraagupay";
        }

        return retVal;
    }


    /**
     * Same body shape as the account queries below; nothing inside the try can throw, so postData
     * is always set.
     */
    public static URL_PARAMETER getwalletnumber_URL_Parameter(String MobileNumber, String Password) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/getwalletnumber";
        try {
            retVal.postData = "mobile_number=" + MobileNumber + "&password=" + Password;
        } catch (Exception e) {

        }

        return retVal;
    }

    public static URL_PARAMETER getwalletnumberdhiraagu_URL_Parameter(String MobileNumber, String Password) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/getwalletnumberdhiraagu";
        try {
            retVal.postData = "mobile_number=" + MobileNumber + "&password=" + Password;
        } catch (Exception e) {

        }

        return retVal;
    }

    /**
     * Older add-credit request: only the transaction id is URL-encoded, and the field name is
     * transactionId rather than the transaction_id_last_4_digits used by the v1_03 builders.
     */
    public static URL_PARAMETER Add_CreditURL_Parameter(String TransactionID, String MobileNumber, String Password) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/Add_Credit";
        try {
            retVal.postData = "transactionId=" + URLEncoder.encode(TransactionID,"UTF-8") + "&mobile_number=" + MobileNumber + "&password=" + Password;
        } catch (UnsupportedEncodingException e) {
            retVal.postData = "transactionId=" + TransactionID + "&mobile_number=" + MobileNumber + "&password=" + Password;
        }

        return retVal;
    }

    /**
     * This and the following history and balance builders send the identical
     * mobile_number/password body and differ only in their path; the credentials are not encoded.
     */
    public static URL_PARAMETER Get_ActiveAccounts_URL_Parameter(String MobileNumber, String Password) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/getActiveaccounts";
        retVal.postData = "mobile_number=" + MobileNumber + "&password=" + Password;

        return retVal;
    }

    public static URL_PARAMETER Get_BalanceURL_Parameter(String MobileNumber, String Password) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/get_balance";
        retVal.postData = "mobile_number=" + MobileNumber + "&password=" + Password;

        return retVal;
    }

    public static URL_PARAMETER Get_SummaryURL_Parameter(String MobileNumber, String Password) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/getaccountSummary";
        retVal.postData = "mobile_number=" + MobileNumber + "&password=" + Password;

        return retVal;
    }

    /**
     * Result is meant for a reader that accepts a JSON array body; the builder itself only fixes
     * the path.
     */
    public static URL_PARAMETER Get_RechargeHistory_Parameter(String MobileNumber, String Password) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/getrechargehistory";
        retVal.postData = "mobile_number=" + MobileNumber + "&password=" + Password;

        return retVal;
    }

    public static URL_PARAMETER Get_BillPayHistory_Parameter(String MobileNumber, String Password) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/getbillpayhistory";
        retVal.postData = "mobile_number=" + MobileNumber + "&password=" + Password;

        return retVal;
    }

    /**
     * The matching reader is getTopupHistory, which expects a JSON array of history rows from this
     * path.
     */
    public static URL_PARAMETER Get_TopupHistory_Parameter(String MobileNumber, String Password) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/gettopuphistory";
        retVal.postData = "mobile_number=" + MobileNumber + "&password=" + Password;

        return retVal;
    }

    public static URL_PARAMETER Get_mFaisaHistory_Parameter(String MobileNumber, String Password) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/getmfaisahistory";
        retVal.postData = "mobile_number=" + MobileNumber + "&password=" + Password;

        return retVal;
    }

    /**
     * No field is URL-encoded, so every argument must already be form-safe; a null pushid or
     * pushtype is sent as the literal text null because of string concatenation.
     */
    public static URL_PARAMETER RechargeURL_Parameter(String Reciepient, String Provider, String Amount, String MobileNumber, String Password,String pushid,String pushtype) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/recharge";
        retVal.postData = "reciepient=" + Reciepient + "&provider=" + Provider + "&amount=" + Amount + "&mobile_number=" + MobileNumber + "&password=" + Password+"&pushid="+pushid+"&pushtype="+pushtype;

        return retVal;
    }

    /**
     * Same raw concatenation as RechargeURL_Parameter, but without provider or push fields.
     */
    public static URL_PARAMETER BillPayURL_Parameter(String Reciepient, String Amount, String MobileNumber, String Password) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/OoredooBillPay";
        retVal.postData = "reciepient=" + Reciepient + "&amount=" + Amount + "&mobile_number=" + MobileNumber + "&password=" + Password;

        return retVal;
    }

    /**
     * Only the provider is sent, with no credentials; the argument named Reciepient fills the
     * provider field, and the reply is meant for getPackages.
     */
    public static URL_PARAMETER getPackagesURL_Parameter(String Reciepient) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/getPackages";
        retVal.postData = "provider=" + Reciepient;

        return retVal;
    }
    /**
     * Purchases one package; pack is appended unencoded, so a package name containing spaces or
     * ampersands would alter the body.
     */
    public static URL_PARAMETER buyPackagesURL_Parameter(String Reciepient, String Provider,String pack,String MobileNumber, String Password) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        retVal.url = ServerURL()+"/server/PackageRecharge";
        retVal.postData = "reciepient=" + Reciepient + "&provider=" + Provider+"&package="+pack+"&mobile_number=" + MobileNumber + "&password=" + Password;

        return retVal;
    }
    /* Response types helpers */

    public static ResponseType IntToResponseType(int i) {
        // Starts as Error so that any value without a matching case maps to Error; for example 7
        // gives Recharge and 42 falls to default and gives Error.
        ResponseType retval = ResponseType.Error;

        switch (i) {
            case 0:
                retval = ResponseType.Register;
                break;
            case 1:
                retval = ResponseType.RegistrationComplete;
                break;
            case 2:
                retval = ResponseType.Login;
                break;
            case 3:
                retval = ResponseType.Forgot;
                break;
            case 4:
                retval = ResponseType.ServiceStatus;
                break;
            case 5:
                retval = ResponseType.Transaction;
                break;
            case 6:
                retval = ResponseType.Balance;
                break;
            case 7:
                retval = ResponseType.Recharge;
                break;
            case 8:
                retval = ResponseType.RechargeAmountRestrictions;
                break;
            // 9 is listed explicitly even though default would give the same Error result.
            case 9:
                retval = ResponseType.Error;
                break;
            case 10:
                retval =  ResponseType.ResponseType;
                break;
            default:
                retval = ResponseType.Error;
                break;
        }

        return retval;
    }


    /* Common Shared Methods */

    public static Response HttpPost(String url, String postData) {
        /*
        Simple Http Post method. Get, Parse and return response

        :param url: URL to POST
        :param postData: URL Encoded string parameters

        :return Returns the reponse


             */

        Response retval = new Response();

        HttpURLConnection urlConn = null;

        // The whole exchange sits in one try: a malformed URL, a network failure, or an HTTP error
        // status (getInputStream throws IOException for 4xx and 5xx replies) all land in the outer
        // catch, which sets Type Error and ParseError.
        try {
            URL urlToRequest = new URL(url);
            urlConn = (HttpURLConnection) urlToRequest.openConnection();
            urlConn.setRequestMethod("POST");
            // Every request helper in this class sends this same V header with the same value, so
            // a change here must be mirrored in the others.
            urlConn.setRequestProperty("V","4");

            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length is taken from the UTF-8 bytes, matching what is written below; for
            // example "n=é" is 3 characters but 4 bytes, and a character count would undercount
            // it.
            urlConn.setRequestProperty("Content-Length", "" + Integer.toString(postData.getBytes("UTF-8").length));
            urlConn.setRequestProperty("Content-Language", "en-US");
            urlConn.setUseCaches(false);
            urlConn.setDoInput(true);
            // setDoOutput(true) must come before getOutputStream, otherwise the connection refuses
            // to accept a request body.
            urlConn.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(
                    urlConn.getOutputStream());
            // Writing the UTF-8 bytes keeps the body consistent with the Content-Length header set
            // above.
            wr.write(postData.getBytes("UTF-8"));
            wr.flush();
            wr.close();

            //Get Response
            urlConn.getResponseCode();


            StringBuilder response = new StringBuilder();
            String line;
            BufferedReader rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            // readLine drops line terminators, so a body of "{" and "}" on two lines becomes "{}";
            // this is harmless for JSON but would merge lines of plain text.
            while ((line = rd.readLine()) != null) {
                response.append(line);

            }
            rd.close();
            String _response = response.toString();

            JSONObject responseObj = null;
            try {
                // A body that is not a JSON object, such as an HTML error page, returns
                // immediately with ParseError set. Type stays null here, unlike the other failure
                // branches, so callers should test ParseError rather than Type.
                responseObj = new JSONObject(_response);
            } catch (JSONException e) {

                retval.Successful = false;
                retval.ParseError = true;
                retval.ParseErrorMessage = "An error occured while connecting to server. Try again or Please contact us on 7000000.";
                return retval;
            }

            try {
                // optInt yields 0 when Type is absent, and 0 maps to Register in
                // IntToResponseType, so a reply without a type is classified as Register rather
                // than Error.
                int type = responseObj.optInt("Type");
                retval.Successful = responseObj.optBoolean("Successful");
                retval.Message = responseObj.optString("Message");
                retval.account_name = responseObj.optString("account_name");
                retval.account_number = responseObj.optString("account_number");
                retval.usd_account_name = responseObj.optString("usd_account_name");
                retval.usd_account_number = responseObj.optString("usd_account_number");
                retval.dyn_message=responseObj.optString("dyn_message");
                retval.rraccountnumber=responseObj.optString("rraccountnumber");

                List<String> Messages = new ArrayList<String>();
                // The reply must carry a Messages array: optJSONArray returns null when it is
                // absent, the length call then throws, and the catch below turns the whole reply
                // into a parse error.
                JSONArray json_Messages = responseObj.optJSONArray("Messages");

                for (int i = 0; i < json_Messages.length(); i++) {
                    try {
                        Messages.add(json_Messages.get(i).toString());
                    } catch (Exception ex) {

                    }
                }

                retval.Messages = Messages;

                JSONArray json_Accounts = responseObj.optJSONArray("Accounts");
                List<Accounts> Accounts_tmp = new ArrayList<Accounts>();

                // Accounts must also be present for the same reason; an element missing any of its
                // three keys, or with a non-boolean IsActive, is skipped silently while the rest
                // are kept.
                for (int i = 0; i < json_Accounts.length(); i++) {
                    try {
                        JSONObject m = json_Accounts.getJSONObject(i);
                        String AccountName = m.getString("AccountName");
                        String AccountNumber = m.getString("AccountNumber");
                        Boolean IsActive = m.getBoolean("IsActive");

                        Accounts acct = new Accounts();
                        acct.AccountName = AccountName;
                        acct.AccountNumber = AccountNumber;
                        acct.IsActive = IsActive;

                        Accounts_tmp.add(acct);
                    } catch (Exception e) {

                    }
                }

                // Collapsing an empty result to null keeps the rule that accounts is either
                // non-empty or null.
                if (Accounts_tmp.size() > 0) {
                    retval.accounts = Accounts_tmp;
                } else {

                    retval.accounts = null;
                }

                retval.VerificationCode = responseObj.optString("VerificationCode");
                retval.Hash = responseObj.optString("Hash");
                retval.TransactionAmount = responseObj.optString("TransactionAmount");
                // optDouble gives NaN for a missing or non-numeric Balance, so a reply without a
                // balance never shows up as zero.
                retval.Balance = responseObj.optDouble("Balance");
                retval.fullname_required = responseObj.optBoolean("fullname_required");
                // Type is set last, so any exception above leaves it for the catch to set to
                // Error.
                retval.Type = IntToResponseType(type);
            } catch (Exception p) {
                // Any failure while reading fields discards what was already filled in as far as
                // the flags are concerned: Successful is false and ParseError is true even if
                // Message was read.
                retval.Type = ResponseType.Error;
                retval.ParseError = true;
                retval.ParseErrorMessage = "An error occured while connectiong to server. Please try again or contact us on 7000000.";
                retval.Successful = false;
                return retval;
            }


        } catch (Exception e) {
            retval.Type = ResponseType.Error;
            retval.ParseError = true;
            retval.ParseErrorMessage = "An error occured while connecting to server. Try again or Please contact us on 7000000.";
            retval.Successful = false;
        }

        return retval;
    }

    public static String HttpPostReturnPlain(String url, String postData) {
        /*
        Simple Http Post method. Return the raw response body

        :param url: URL to POST
        :param postData: URL Encoded string parameters

        :return Returns the reponse


             */

        HttpURLConnection urlConn = null;
        // Starts empty and is only replaced after the whole body is read, so an empty string is
        // returned both for a failed request and for an empty reply; callers cannot tell these
        // apart.
        String _response = "";

        try {
            URL urlToRequest = new URL(url);
            urlConn = (HttpURLConnection) urlToRequest.openConnection();
            urlConn.setRequestMethod("POST");
            urlConn.setRequestProperty("V","4");

            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length uses the platform default charset while writeBytes below sends only the
            // low eight bits of each char, so postData is expected to be plain ASCII, as the
            // builders produce for encoded fields.
            urlConn.setRequestProperty("Content-Length", "" + Integer.toString(postData.getBytes().length));
            urlConn.setRequestProperty("Content-Language", "en-US");
            urlConn.setUseCaches(false);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(
                    urlConn.getOutputStream());
            wr.writeBytes(postData);
            wr.flush();
            wr.close();

            //Get Response
            urlConn.getResponseCode();


            StringBuilder response = new StringBuilder();
            String line;
            BufferedReader rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            while ((line = rd.readLine()) != null) {
                response.append(line);

            }
            rd.close();
            _response = response.toString();

           

        } catch (Exception e) {

        }

        return _response;
    }

    public static List<MobileSummary> getAccountSummary(String url, String postData) {
        // Contract: null means the request or the JSON parse failed, a list (possibly empty) means
        // the reply was a JSON array.
        List<MobileSummary> retVal = null;

        List<MobileSummary> mobileSummaries = new ArrayList<MobileSummary>();

        HttpURLConnection urlConn = null;

        try {
            URL urlToRequest = new URL(url);
            urlConn = (HttpURLConnection) urlToRequest.openConnection();
            urlConn.setRequestProperty("V","4");
            urlConn.setRequestMethod("POST");

            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConn.setRequestProperty("Content-Length", "" + Integer.toString(postData.getBytes().length));
            urlConn.setRequestProperty("Content-Language", "en-US");
            urlConn.setUseCaches(false);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(
                    urlConn.getOutputStream());
            wr.writeBytes(postData);
            wr.flush();
            wr.close();

            //Get Response
            urlConn.getResponseCode();


            StringBuilder response = new StringBuilder();
            String line;
            BufferedReader rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            while ((line = rd.readLine()) != null) {
                response.append(line);

            }
            rd.close();
            String _response = response.toString();

            Log.d("xxxxxx", _response);

            JSONArray t = null;

            // If the body is not a JSON array, t stays null, the length call below throws, and the
            // method returns null.
            try {
                t = new JSONArray(_response);
            } catch (JSONException e) {


            }

            try {

                for (int i = 0; i < t.length(); i++) {
                    try {
                        JSONObject m = t.getJSONObject(i);
                        String Property = m.getString("Property");
                        String Value = m.getString("Value");
                        // All three keys are required; an element missing any of them, or that is
                        // not an object, is skipped and the rest of the array is still read.
                        String Successful = m.getString("Successful");

                        MobileSummary mobileSummary = new MobileSummary();
                        mobileSummary.Property = Property;
                        mobileSummary.Value = Value;
                        mobileSummary.Successful = Successful;

                        mobileSummaries.add(mobileSummary);
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
                return retVal;
            }


        } catch (Exception e) {
            return retVal;
        }

        // Only reached when the loop finished, so a reply of [] yields an empty list rather than
        // null.
        retVal = mobileSummaries;

        return retVal;
    }

    public static List<Pacakages> getPackages(String url, String postData) {
        // Same contract as getAccountSummary: null for a failed request or a non-array body,
        // otherwise the parsed list.
        List<Pacakages> retVal = null;

        List<Pacakages> pacakages = new ArrayList<Pacakages>();

        HttpURLConnection urlConn = null;

        try {
            URL urlToRequest = new URL(url);
            urlConn = (HttpURLConnection) urlToRequest.openConnection();
            urlConn.setRequestProperty("V","4");
            urlConn.setRequestMethod("POST");

            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConn.setRequestProperty("Content-Length", "" + Integer.toString(postData.getBytes().length));
            urlConn.setRequestProperty("Content-Language", "en-US");
            urlConn.setUseCaches(false);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(
                    urlConn.getOutputStream());
            wr.writeBytes(postData);
            wr.flush();
            wr.close();

            //Get Response
            urlConn.getResponseCode();


            StringBuilder response = new StringBuilder();
            String line;
            BufferedReader rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            while ((line = rd.readLine()) != null) {
                response.append(line);

            }
            rd.close();
            String _response = response.toString();



            JSONArray t = null;

            try {
                t = new JSONArray(_response);
            } catch (JSONException e) {


            }

            try {

                for (int i = 0; i < t.length(); i++) {
                    try {
                        JSONObject m = t.getJSONObject(i);
                        try {
                            // optString never throws for missing keys, so an element is dropped
                            // only when it is not a JSON object.
                            String PackageName = m.optString("PackageName");
                            String DiscountedPriced = m.optString("DiscountedPriced");
                            String PackageValue = m.optString("PackageValue");
                            String DhiPackValue = m.optString("DhiPackValue");

                            Pacakages pack = new Pacakages();
                            pack.PackageName = PackageName;
                            pack.DiscountedPriced = DiscountedPriced;
                            pack.PackageValue = PackageValue;
                            pack.DhiPackValue = DhiPackValue;

                            pacakages.add(pack);
                        } catch (Exception o) {

                        }


                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
                return retVal;
            }


        } catch (Exception e) {
            return retVal;
        }

        retVal = pacakages;

        return retVal;
    }

    public static List<TopupHistory> getTopupHistory(String url, String postData) {
        // Same null-versus-list contract as the other array readers; rows are returned in the
        // server's order.
        List<TopupHistory> retVal = null;

        List<TopupHistory> topupHistories = new ArrayList<TopupHistory>();

        HttpURLConnection urlConn = null;

        try {
            URL urlToRequest = new URL(url);
            urlConn = (HttpURLConnection) urlToRequest.openConnection();
            urlConn.setRequestMethod("POST");

            urlConn.setRequestProperty("V","4");
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConn.setRequestProperty("Content-Length", "" + Integer.toString(postData.getBytes().length));
            urlConn.setRequestProperty("Content-Language", "en-US");
            urlConn.setUseCaches(false);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(
                    urlConn.getOutputStream());
            wr.writeBytes(postData);
            wr.flush();
            wr.close();

            //Get Response
            urlConn.getResponseCode();


            StringBuilder response = new StringBuilder();
            String line;
            BufferedReader rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            while ((line = rd.readLine()) != null) {
                response.append(line);

            }
            rd.close();
            String _response = response.toString();

            Log.d("xxxxxx", _response);

            JSONArray t = null;

            try {
                t = new JSONArray(_response);
            } catch (JSONException e) {


            }

            try {

                for (int i = 0; i < t.length(); i++) {
                    try {
                        JSONObject m = t.getJSONObject(i);
                        // getInt requires a numeric value (org.json also accepts a numeric
                        // string), so a row without a usable nextpage is dropped entirely.
                        Integer nextpage = m.getInt("nextpage");
                        String Date = m.getString("Date");
                        String Type = m.getString("Type");
                        String RechargeNumber = m.getString("RechargeNumber");
                        String RechargeType = m.getString("RechargeType");
                        // The JSON key is read as RechargePacakage with that exact spelling, so
                        // the server must send the key the same way.
                        String RechargePackage = m.getString("RechargePacakage");
                        String RechargeAmount = m.getString("RechargeAmount");
                        String RechargeStatus = m.getString("RechargeStatus");
                        String TopupType = m.getString("TopupType");
                        String TopupReferenceNumber = m.getString("TopupReferenceNumber");
                        String TopupAmount = m.getString("TopupAmount");
                        String CashinStatus = m.getString("CashinStatus");
                        String WalletNumber = m.getString("WalletNumber");


                        TopupHistory topupHistory = new TopupHistory();
                        topupHistory.nextpage = nextpage;
                        topupHistory.Date = Date;
                        topupHistory.Type = Type;
                        topupHistory.RechargeNumber = RechargeNumber;
                        topupHistory.RechargeType = RechargeType;
                        topupHistory.RechargePacakage = RechargePackage;
                        topupHistory.RechargeAmount = RechargeAmount;
                        topupHistory.RechargeStatus = RechargeStatus;
                        topupHistory.CashinStatus = CashinStatus;
                        topupHistory.WalletNumber = WalletNumber;
                        topupHistory.TopupType = TopupType;
                        topupHistory.TopupAmount = TopupAmount;
                        topupHistory.TopupReferenceNumber = TopupReferenceNumber;

                        topupHistories.add(topupHistory);
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
                return retVal;
            }


        } catch (Exception e) {
            return retVal;
        }

        retVal = topupHistories;

        return retVal;
    }


    public static String mibpaywebview(String number, String password,String amount) {
        String retval = "";
        // The body is built without URLEncoder, so a password containing & or = would split into
        // extra fields; no Content-Type header is set either.
        String request_string = "mobilenumber="+number+"&password="+password+"&amount="+amount;

        HttpsURLConnection urlConn = null;

        try {
            // Reads paygate.url directly instead of ServerURL, so the debug flag does not redirect
            // this request.
            URL url = new URL(System.getProperty("paygate.url", "https://paygate.example") + "/home/mibpay_app");
            // The cast requires an https address; if paygate.url is set to plain http the cast
            // throws and the method returns "error".
            urlConn = (HttpsURLConnection) url.openConnection();
            urlConn.setRequestMethod("POST");

            urlConn.setRequestProperty("Content-Length", "" + Integer.toString(request_string.getBytes().length));

            urlConn.setUseCaches(false);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(
                    urlConn.getOutputStream());
            wr.writeBytes(request_string);
            wr.flush();
            wr.close();

            //Get Response
            int responseCode = urlConn.getResponseCode();
            if (responseCode == 200) {
                // Cookies are captured only on a 200 reply; when that reply has no Set-Cookie
                // header the map lookup gives null and clears the previously stored cookies.
                cookies = urlConn.getHeaderFields().get("Set-Cookie");
            }


            StringBuilder response = new StringBuilder();
            String line;
            BufferedReader rd = null;

            // If the body stream cannot be opened, rd stays null, the readLine call below throws,
            // and the outer catch returns "error".
            try {
                rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            } catch (Exception z) {

            }
            while ((line = rd.readLine()) != null) {
                response.append(line);

            }
            rd.close();
            retval = response.toString();


        } catch (Exception e) {
            // Callers detect failure by comparing against this exact "error" string.
            retval = "error";
        }


        return retval;
    }


    public static String mibpaybrowser(String number, String password,String amount) {
        // Same request and error rules as mibpaywebview but against the browser path, and it
        // leaves the shared cookies untouched.
        String retval = "";
        String request_string = "mobilenumber="+number+"&password="+password+"&amount="+amount;

        HttpsURLConnection urlConn = null;

        try {
            URL url = new URL(System.getProperty("paygate.url", "https://paygate.example") + "/home/mibpay_app_browser");
            urlConn = (HttpsURLConnection) url.openConnection();
            urlConn.setRequestMethod("POST");

            urlConn.setRequestProperty("Content-Length", "" + Integer.toString(request_string.getBytes().length));

            urlConn.setUseCaches(false);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(
                    urlConn.getOutputStream());
            wr.writeBytes(request_string);
            wr.flush();
            wr.close();

            //Get Response
            urlConn.getResponseCode();


            StringBuilder response = new StringBuilder();
            String line;
            BufferedReader rd = null;

            try {
                rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            } catch (Exception z) {

            }
            // The inner try around append never catches anything in practice; a read failure still
            // reaches the outer catch and returns "error".
            while ((line = rd.readLine()) != null) {
                try {
                    response.append(line);
                }catch (Exception o) {

                }

            }
            rd.close();
            retval = response.toString();


        } catch (Exception e) {
            retval = "error";
        }


        return retval;
    }

    /**
     * ref is an Android package name; an installed app with a launcher entry is opened directly,
     * otherwise its store listing is opened.
     */
    public static void OPENBML(Context con,String ref) {
        PackageManager pm = con.getPackageManager();



        Intent LaunchIntent = pm.getLaunchIntentForPackage(ref);

        if (LaunchIntent != null) {
            // NEW_TASK is needed because con may be a non-Activity context, and starting an
            // activity from such a context without it throws.
            LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            con.startActivity(LaunchIntent);
        } else {
            // App not installed: open its store page instead
            String url = "https://play.google.com/store/apps/details?id="+ref;
            // ACTION_VIEW on the listing address lets the system choose a handler, such as the
            // store app or a browser.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            con.startActivity(i);


        }
    }


    /**
     * Shows the dialog before returning, so it must be called on the UI thread and the caller owns
     * dismissing the returned dialog.
     */
    public static ProgressDialog ShowSimpleProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(cancelable);
        progressDialog.setIndeterminate(true);
        final ProgressBar progressBar = new ProgressBar(context);
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // progress bars that share the same indeterminate drawable.
        Drawable progressDrawable = progressBar.getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(progressDrawable);
        progressDialog.setMessage(message);

        progressDialog.show();

        return progressDialog;
    }

    /**
     * Shows immediately and returns the dialog; because it is not cancelable, only the OK button
     * closes it.
     */
    public static AlertDialog ShowAlert(Context context, String AlertTitle, String Message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(AlertTitle);
        alertDialog.setMessage(Message);
        alertDialog.setCancelable(false);


        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();

        return alertDialog;
    }


    /**
     * This mutates the passed Response, replacing a null Messages with an empty list and a null
     * Message with an empty string, so later readers see non-null values.
     */
    public static String ResponseToText(Response Response) {
        if (Response.Messages == null)
            Response.Messages = new ArrayList<String>();

        if (Response.Message == null)
            Response.Message = "";

        // Example: Messages ["Saved", "Done"] and Message "OK" give "Saved\nDone\nOK"; with no
        // messages and an empty Message the result is a single "\n".
        return TextUtils.join("\n", Response.Messages) + "\n" + Response.Message;
    }

    public static URL_PARAMETER SampleURL_Parameter(String another) {
        URL_PARAMETER retVal = new URL_PARAMETER();

        // Only the url of this builder is used by HttpPostWithImage; the postData built from the
        // argument is not sent there.
        retVal.url = ServerURL()+"/home/SampleSample145245";
        retVal.postData = "another=" + another;

        return retVal;
    }

    /**
     * Must be called on the UI thread, because the progress dialog is created here; the upload
     * itself runs on a new background thread, so the method returns at once.
     */
    public static void HttpPostWithImage(Activity context, File uploadFile) {
        ProgressDialog pdialog = Shared.ShowSimpleProgressDialog(context, "Processing..", false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String requestURL = SampleURL_Parameter("hey man").url;
                try {

                    MultipartUtility multipart = new MultipartUtility(requestURL, "UTF-8");

                    // The upload is built through MultipartUtility with an empty User-Agent, an
                    // empty "another" field and the file under the timage part name.
                    multipart.addHeaderField("User-Agent", "");

                    multipart.addFormField("another", "");


                    multipart.addFilePart("timage", uploadFile);

                    List<String> response = multipart.finish();

                    System.out.println("SERVER REPLIED:");
                    // The dialog is cancelled before the reply lines are shown, and also in the
                    // IOException branch, so it does not outlive either outcome of finish().
                    pdialog.cancel();
                    for (final String line : response) {
                        // Dialogs must be created on the UI thread, so each reply line is handed
                        // to runOnUiThread and produces its own alert.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowAlert(context, "test", line);
                            }
                        });
                        System.out.println(line);
                    }
                } catch (IOException ex) {
                    System.err.println(ex);
                    pdialog.cancel();
                }
            }
        }).start();
    }

    //Storage routines

    public static synchronized UserInfo GetCredentials(Context context, String Passcode) {
        // The passcode written twice is the AESCrypt password, so a passcode of "1234" decrypts
        // with "12341234"; SaveCredentials must derive it the same way.
        String passwordEnc = Passcode + Passcode;
        UserInfo userInfo = new UserInfo();
        // Every storage routine below reads and writes this one private file, so its name and keys
        // must stay in step across all of them.
        SharedPreferences appSharedPrefs = context.getSharedPreferences("rr_data_enc", Context.MODE_PRIVATE);


        try {
            // When decryption throws, for example when no value is stored, the remaining fields
            // keep their null default; if MobileNumber succeeds but Hash fails, only Hash is null.
            userInfo.MobileNumber = AESCrypt.decrypt(passwordEnc, appSharedPrefs.getString("MobileNumber", ""));
            userInfo.Hash = AESCrypt.decrypt(passwordEnc, appSharedPrefs.getString("Hash", ""));
        } catch (Exception e) {

        }


        return userInfo;
    }

    /**
     * Encrypts both values under the doubled passcode and marks the passcode as set; an empty
     * passcode instead clears the stored values and the flag.
     */
    public static void SaveCredentials(Context context, String MobileNumber, String Hash, String Passcode) {

        SharedPreferences appSharedPrefs = context.getSharedPreferences("rr_data_enc", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        String passwordEnc = Passcode + Passcode;
        // Doubling an empty passcode still gives an empty string, so this test is the same as
        // checking Passcode itself for emptiness.
        if (passwordEnc.equals("")) {
            prefsEditor.putString("MobileNumber", "");
            prefsEditor.putString("Hash", "");
            prefsEditor.putBoolean("IsPasscodeSet", false);

            prefsEditor.commit();
        } else {
            try {
                // Both values are encrypted before anything is put into the editor, and commit
                // comes last, so if either encryption throws nothing is written.
                String mobileNumbeEnc = AESCrypt.encrypt(passwordEnc, MobileNumber);
                String hash = AESCrypt.encrypt(passwordEnc, Hash);


                prefsEditor.putString("MobileNumber", mobileNumbeEnc);
                prefsEditor.putString("Hash", hash);
                prefsEditor.putBoolean("IsPasscodeSet", true);


                // commit writes synchronously and returns whether the write succeeded, so the
                // values are on disk before this method returns.
                prefsEditor.commit();


            } catch (GeneralSecurityException e) {

            }
        }
    }

    /**
     * Changes only the flag; any stored encrypted credentials remain in place. Static synchronized
     * methods here all share the lock on the Shared class.
     */
    public static synchronized void SetIsPasscodeSet(Context context, boolean IsSet) {
        SharedPreferences appSharedPrefs = context.getSharedPreferences("rr_data_enc", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        prefsEditor.putBoolean("IsPasscodeSet", IsSet);

        prefsEditor.commit();
    }

    public static synchronized boolean IsPasscodeSet(Context context) {
        SharedPreferences appSharedPrefs = context.getSharedPreferences("rr_data_enc", Context.MODE_PRIVATE);


        // Defaults to false when the key has never been written, so a fresh install reports no
        // passcode.
        return appSharedPrefs.getBoolean("IsPasscodeSet", false);
    }

    public static synchronized int getFailedPasscodes(Context context){
        SharedPreferences appSharedPrefs = context.getSharedPreferences("rr_data_enc", Context.MODE_PRIVATE);
        // Defaults to 0 when no attempt has been recorded.
        return appSharedPrefs.getInt("attempt",0);
    }
    /**
     * Overwrites the stored count with cnt, so the caller reads the current value with
     * getFailedPasscodes and computes the new one itself.
     */
    public static void setFailedPasscodes(Context context,int cnt){
        SharedPreferences appSharedPrefs = context.getSharedPreferences("rr_data_enc", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putInt("attempt",cnt);

        prefsEditor.commit();
    }
    public static void setIsCollapsed(Context context,boolean state){
        SharedPreferences appSharedPrefs = context.getSharedPreferences("rr_data_enc", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        // Stored under the collapser key in the same file as the credentials; IsCollapsed reads it
        // back.
        prefsEditor.putBoolean("collapser",state);

        prefsEditor.commit();
    }

    public static synchronized boolean IsCollapsed(Context context) {
        SharedPreferences appSharedPrefs = context.getSharedPreferences("rr_data_enc", Context.MODE_PRIVATE);
        // Defaults to false until setIsCollapsed has written a value.
        return appSharedPrefs.getBoolean("collapser", false);
    }
}
