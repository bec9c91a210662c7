/*
 * Stand-in for the Rapid Recharge payment gateway server, which can't be had here. A small working
 * replacement on 127.0.0.1 over HTTPS (self-signed keystore paygate.p12 for localhost/127.0.0.1),
 * speaking what Shared parses. It keeps real state (users, hashes, balances, SMS codes, bank and
 * wallet transfers, histories) and computes every answer; the gateway's bank accounts, packages and
 * limits come from gateway.json. SMS codes go to an outbox that it prints; the bank and wallet side
 * adds transfers through addTransfer.
 */
package paygate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class PaygateServer {
    public static final String BANK = "bank", MFAISA = "m-Faisa", DHIRAAGU_PAY = "Dhiraagu Pay";
    private static final String[] HISTORY_KEYS = {"RechargeNumber", "RechargeType", "RechargePacakage", "RechargeAmount",
            "RechargeStatus", "TopupType", "TopupReferenceNumber", "TopupAmount", "CashinStatus", "WalletNumber"};
    private static final int PAGE_SIZE = 10;
    private static PaygateServer running;

    /** The SMS messages sent, oldest first: "7771234: Your Rapid Recharge verification code is 123456". */
    public final List<String> outbox = Collections.synchronizedList(new ArrayList<String>());
    public final String url;

    private final JSONObject gateway;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, MibSession> mibSessions = new HashMap<>();
    private final List<Transfer> transfers = new ArrayList<>();

    private static final class User {
        String mobile, password, hash, fullName = "", accountNumber, mfaisaWallet = "", dhiraaguWallet = "";
        double balance;
        final List<JSONObject> recharges = new ArrayList<>(), topups = new ArrayList<>(), billPays = new ArrayList<>(), cashIns = new ArrayList<>();
    }

    private static final class MibSession {
        User user;
        double amount;
    }

    private static final class Transfer {
        String reference, sender, channel;
        double amount;
        boolean claimed;
    }

    /** Starts the server once, points the paygate.url setting at it and trusts its certificate. */
    public static synchronized PaygateServer start() throws Exception {
        if (running == null)
            running = new PaygateServer();
        System.setProperty("paygate.url", running.url);
        return running;
    }

    private PaygateServer() throws Exception {
        gateway = new JSONObject(new String(read(PaygateServer.class.getResourceAsStream("gateway.json")), StandardCharsets.UTF_8));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(PaygateServer.class.getResourceAsStream("paygate.p12"), "paygate".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "paygate".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        ServerSocket server = tls.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        url = "https://127.0.0.1:" + server.getLocalPort();
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread connection = new Thread(() -> exchange(socket));
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    System.err.println("paygate: " + e);
                }
            }
        }, "paygate");
        accept.setDaemon(true);
        accept.start();
    }

    /** The bank and wallet side: a transfer of amount from sender (a bank login or a wallet number) on channel. */
    public synchronized void addTransfer(String reference, double amount, String sender, String channel) {
        Transfer t = new Transfer();
        t.reference = reference;
        t.amount = amount;
        t.sender = sender;
        t.channel = channel;
        transfers.add(t);
    }

    /** The last verification code that the outbox holds for mobile, or null. */
    public String smsCode(String mobile) {
        String code = null;
        synchronized (outbox) {
            for (String sms : outbox)
                if (sms.startsWith(mobile + ":"))
                    code = sms.substring(sms.lastIndexOf(' ') + 1);
        }
        return code;
    }

    /** One HTTP/1.1 request on a connection, answered and closed. */
    private void exchange(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            URI target = URI.create(line(in).split(" ")[1]);
            Map<String, String> headers = new HashMap<>();
            for (String header; !(header = line(in)).isEmpty(); )
                headers.put(header.substring(0, header.indexOf(':')).trim().toLowerCase(Locale.US), header.substring(header.indexOf(':') + 1).trim());
            byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
            in.readFully(body);
            StringBuilder extra = new StringBuilder();
            int status = 200;
            String text;
            try {
                String path = target.getPath();
                Object answer;
                if (path.equals("/home/SampleSample145245")) {
                    answer = upload(headers.get("content-type"), body);
                } else {
                    Map<String, String> p = form(new String(body, StandardCharsets.UTF_8));
                    p.putAll(form(target.getRawQuery()));
                    String cookie = headers.get("cookie");
                    if (cookie != null && cookie.startsWith("mibsession=") && !p.containsKey("session"))
                        p.put("session", cookie.substring("mibsession=".length()));
                    synchronized (this) {
                        answer = answer(extra, path, p);
                    }
                }
                text = answer == null ? "Not found" : answer.toString();
                status = answer == null ? 404 : extra.indexOf("Location:") >= 0 ? 302 : 200;
            } catch (Exception e) {
                text = String.valueOf(e);
                status = 500;
            }
            byte[] reply = text.getBytes(StandardCharsets.UTF_8);
            String type = text.startsWith("<") ? "text/html" : text.startsWith("{") || text.startsWith("[") ? "application/json" : "text/plain";
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : status == 302 ? " Found" : " Error") + "\r\nContent-Type: " + type
                    + "; charset=utf-8\r\nContent-Length: " + reply.length + "\r\nConnection: close\r\n" + extra + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(reply);
            out.flush();
        } catch (Exception e) {
            System.err.println("paygate: " + e);
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; )
            if (c != '\r')
                line.append((char) c);
        return line.toString();
    }

    private Object answer(StringBuilder headers, String path, Map<String, String> p) throws Exception {
        String mobile = p.containsKey("mobile_number") ? p.get("mobile_number") : p.get("mobilenumber");
        User user = users.get(mobile);
        switch (path) {
            case "/server/register":
                if (mobile == null || !mobile.matches("\\d{7}"))
                    return reply(0, false, "Please enter a valid mobile number.");
                if (user != null)
                    return reply(0, false, "This mobile number is already registered.");
                sendCode(mobile);
                return reply(0, true, "A verification code has been sent to " + mobile + " by SMS.");
            case "/server/Registeration_Complete":
                if (user != null || !codes.containsKey(mobile) || !codes.get(mobile).equals(p.get("otp")))
                    return reply(1, false, "Invalid verification code.");
                if (p.get("password").isEmpty())
                    return reply(1, false, "Please enter a password.");
                codes.remove(mobile);
                user = new User();
                user.mobile = mobile;
                user.accountNumber = String.format(Locale.US, "RR%06d", users.size() + 1);
                setPassword(user, p.get("password"));
                users.put(mobile, user);
                return reply(1, true, "Registration is successful.");
            case "/server/Login_3":
                boolean hashed = "true".equals(p.get("hashed"));
                if (user == null || !(hashed ? user.hash : user.password).equals(p.get("password")))
                    return reply(2, false, "Invalid mobile number or password.");
                JSONObject login = balance(reply(2, true, "Welcome."), user).put("Hash", user.hash)
                        .put("rraccountnumber", user.accountNumber).put("dyn_message", gateway.getString("message"));
                for (int i = 0; i < gateway.getJSONArray("accounts").length(); i++) {
                    JSONObject account = gateway.getJSONArray("accounts").getJSONObject(i);
                    String prefix = account.getString("Currency").equals("USD") ? "usd_" : "";
                    if (account.getBoolean("IsActive") && !login.has(prefix + "account_number"))
                        login.put(prefix + "account_name", account.getString("AccountName")).put(prefix + "account_number", account.getString("AccountNumber"));
                }
                return login;
            case "/server/Forgot":
                if (user == null)
                    return reply(3, false, "This mobile number is not registered.");
                sendCode(mobile);
                return reply(3, true, "A verification code has been sent to " + mobile + " by SMS.");
            case "/server/ChangePasswordForgot":
                boolean proven = user != null && (p.containsKey("otp") ? p.get("otp").equals(codes.get(mobile)) : user.password.equals(p.get("oldpassword")));
                if (!proven)
                    return reply(3, false, p.containsKey("otp") ? "Invalid verification code." : "Invalid mobile number or password.");
                if (p.get("newpassword").isEmpty())
                    return reply(3, false, "Please enter a password.");
                codes.remove(mobile);
                setPassword(user, p.get("newpassword"));
                return reply(3, true, "Your password is changed.");
            case "/server/getPackages":
                return packages(p.get("provider"));
            case "/home/mibpay":
                MibSession shown = mibSessions.get(p.get("session"));
                return shown == null ? null : mibPage(shown, p.get("session"), true);
            case "/home/mibpay_pay":
                MibSession session = mibSessions.remove(p.get("session"));
                if (session == null)
                    return null;
                String reference = String.format(Locale.US, "MIB%06d", random.nextInt(1000000));
                credit(session.user, session.amount, "MIB", reference);
                JSONObject result = new JSONObject().put("Successful", true).put("Reference", reference)
                        .put("Amount", money(session.amount)).put("Balance", money(session.user.balance));
                headers.append("Location: rapidrecharge://mibpay?json=").append(URLEncoder.encode(result.toString(), "UTF-8")).append("\r\n");
                return "";
        }

        boolean signedIn = user != null && (user.hash.equals(p.get("password")) || user.password.equals(p.get("password")));
        if (path.startsWith("/server/get") && path.endsWith("history")) {
            if (!signedIn)
                return new JSONArray();
            String kind = path.substring("/server/get".length(), path.length() - "history".length());
            List<JSONObject> list = kind.equals("recharge") ? user.recharges : kind.equals("topup") ? user.topups
                    : kind.equals("billpay") ? user.billPays : kind.equals("mfaisa") ? user.cashIns : null;
            return list == null ? null : page(list, p.containsKey("p") ? Integer.parseInt(p.get("p")) : 1);
        }
        switch (path) {
            case "/server/getwalletnumber":
                return signedIn ? user.mfaisaWallet : "";
            case "/server/getwalletnumberdhiraagu":
                return signedIn ? user.dhiraaguWallet : "";
            case "/server/getaccountSummary":
                JSONArray summary = new JSONArray();
                if (!signedIn)
                    return summary.put(row("Error", "Please login again.", false));
                return summary.put(row("Mobile Number", user.mobile, true)).put(row("Account Number", user.accountNumber, true))
                        .put(row("Full Name", user.fullName, true)).put(row("Balance", money(user.balance), true))
                        .put(row("Recharges", String.valueOf(user.recharges.size()), true))
                        .put(row("Top Ups", String.valueOf(user.topups.size() + user.cashIns.size()), true))
                        .put(row("Bill Payments", String.valueOf(user.billPays.size()), true));
        }

        if (!signedIn)
            return reply(path.equals("/server/get_balance") ? 6 : path.matches(".*(echarge|BillPay).*") ? 7 : 5, false, "Please login again.");
        switch (path) {
            case "/server/get_balance":
                return balance(reply(6, true, ""), user);
            case "/server/getActiveaccounts":
                JSONObject active = reply(4, true, "").put("fullname_required", user.fullName.isEmpty());
                JSONArray accounts = gateway.getJSONArray("accounts");
                for (int i = 0; i < accounts.length(); i++)
                    if (accounts.getJSONObject(i).getBoolean("IsActive"))
                        active.getJSONArray("Accounts").put(accounts.getJSONObject(i));
                return active;
            case "/server/add_credit_v1_03":
            case "/server/CashInAdd_Credit_V1_03":
                String fullName = p.containsKey("fullname") ? p.get("fullname").trim() : "";
                if (user.fullName.isEmpty() && fullName.isEmpty())
                    return reply(5, false, "Please enter your fullname.").put("fullname_required", true);
                if (!fullName.isEmpty())
                    user.fullName = fullName;
                String digits = p.get("transaction_id_last_4_digits").trim();
                String channel = path.contains("CashIn") ? ("dhiraagupay".equals(p.get("type")) ? DHIRAAGU_PAY : MFAISA) : BANK;
                String wallet = channel.equals(BANK) ? null : p.get("cashinnumber").trim();
                if (wallet != null) {
                    if (channel.equals(MFAISA))
                        user.mfaisaWallet = wallet;
                    else
                        user.dhiraaguWallet = wallet;
                }
                for (Transfer t : transfers)
                    if (!t.claimed && t.channel.equals(channel) && digits.length() >= 4 && t.reference.endsWith(digits)
                            && (wallet == null || t.sender.equals(wallet)))
                        return claim(user, t);
                return reply(5, false, "No transfer found with reference " + digits + (wallet == null ? "." : " from " + wallet + "."));
            case "/server/Add_Credit":
                for (Transfer t : transfers)
                    if (!t.claimed && t.channel.equals(BANK) && t.reference.equals(p.get("transactionId")))
                        return claim(user, t);
                return reply(5, false, "No transfer found with reference " + p.get("transactionId") + ".");
            case "/server/Add_Credit_Direct_V1_03":
                if (p.get("bmlpassword").isEmpty())
                    return reply(5, false, "Please enter your BML password.");
                double credited = 0;
                for (Transfer t : transfers)
                    if (!t.claimed && t.channel.equals(BANK) && t.sender.equals(p.get("loginID"))) {
                        claim(user, t);
                        credited += t.amount;
                    }
                if (credited == 0)
                    return reply(5, false, "No new transfers from " + p.get("loginID") + ".");
                return added(user, credited);
            case "/server/recharge":
            case "/server/OoredooBillPay":
            case "/server/PackageRecharge":
                String number = p.get("reciepient");
                if (number == null || !number.matches("\\d{7}"))
                    return reply(7, false, "Please enter a valid mobile number.");
                String kind = path.equals("/server/OoredooBillPay") ? "Ooredoo Bill" : p.get("provider");
                String packageName = "";
                double amount;
                if (path.equals("/server/PackageRecharge")) {
                    JSONObject pack = findPackage(p.get("provider"), p.get("package"));
                    if (pack == null)
                        return reply(7, false, "No such package.");
                    packageName = pack.getString("PackageName");
                    amount = Double.parseDouble(pack.getString("DiscountedPriced"));
                } else {
                    try {
                        amount = Double.parseDouble(p.get("amount"));
                    } catch (Exception e) {
                        amount = -1;
                    }
                    if (outsideLimits(amount) != null)
                        return reply(8, false, outsideLimits(amount));
                }
                if (amount > user.balance)
                    return balance(reply(7, false, "Insufficient balance."), user);
                user.balance -= amount;
                (kind.equals("Ooredoo Bill") ? user.billPays : user.recharges).add(0, item("Recharge").put("RechargeNumber", number)
                        .put("RechargeType", kind).put("RechargePacakage", packageName).put("RechargeAmount", money(amount)).put("RechargeStatus", "Successful"));
                return balance(reply(7, true, (kind.equals("Ooredoo Bill") ? "Paid " : "Recharged ") + money(amount) + " to " + number + "."), user);
            case "/home/mibpay_app":
            case "/home/mibpay_app_browser":
                double mibAmount = Double.parseDouble(p.get("amount"));
                if (outsideLimits(mibAmount) != null)
                    return "<html><body>" + outsideLimits(mibAmount) + "</body></html>";
                String id = Long.toHexString(random.nextLong());
                MibSession started = new MibSession();
                started.user = user;
                started.amount = mibAmount;
                mibSessions.put(id, started);
                if (path.endsWith("_browser"))
                    return url + "/home/mibpay?session=" + id;
                headers.append("Set-Cookie: mibsession=").append(id).append("; Path=/home; Secure; HttpOnly\r\n");
                return mibPage(started, id, false);
        }
        return null;
    }

    private JSONArray packages(String provider) throws JSONException {
        JSONObject packages = gateway.getJSONObject("packages");
        String key = String.valueOf(provider).toLowerCase(Locale.US);
        return packages.has(key) ? packages.getJSONArray(key) : new JSONArray();
    }

    private JSONObject findPackage(String provider, String pack) throws JSONException {
        JSONArray list = packages(provider);
        for (int i = 0; i < list.length(); i++) {
            JSONObject candidate = list.getJSONObject(i);
            if (candidate.getString("PackageName").equals(pack) || candidate.getString("PackageValue").equals(pack)
                    || candidate.getString("DhiPackValue").equals(pack))
                return candidate;
        }
        return null;
    }

    private static String mibPage(MibSession session, String id, boolean browser) {
        return "<html><body><h1>MIB Pay</h1><p>Pay MVR " + money(session.amount) + " to Rapid Recharge for " + session.user.mobile + ".</p>"
                + "<form method=\"post\" action=\"/home/mibpay_pay" + (browser ? "?session=" + id : "") + "\">"
                + "<button type=\"submit\">Pay</button></form></body></html>";
    }

    private JSONObject claim(User user, Transfer t) throws JSONException {
        t.claimed = true;
        credit(user, t.amount, t.channel, t.reference);
        if (!t.channel.equals(BANK))
            user.cashIns.add(0, item("CashIn").put("TopupType", t.channel).put("TopupReferenceNumber", t.reference)
                    .put("TopupAmount", money(t.amount)).put("WalletNumber", t.sender).put("CashinStatus", "Successful"));
        return added(user, t.amount);
    }

    private static JSONObject added(User user, double amount) throws JSONException {
        return balance(reply(5, true, "Added " + money(amount) + " to your balance."), user).put("TransactionAmount", money(amount));
    }

    /** Why the gateway refuses the amount, or null when it lies within its limits. */
    private String outsideLimits(double amount) throws JSONException {
        double min = gateway.getDouble("minAmount"), max = gateway.getDouble("maxAmount");
        return amount < min || amount > max ? "The amount must be between " + money(min) + " and " + money(max) + "." : null;
    }

    private void credit(User user, double amount, String channel, String reference) throws JSONException {
        user.balance += amount;
        if (channel.equals(BANK) || channel.equals("MIB"))
            user.topups.add(0, item("Topup").put("TopupType", channel).put("TopupReferenceNumber", reference).put("TopupAmount", money(amount)));
    }

    private void sendCode(String mobile) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        String sms = mobile + ": Your Rapid Recharge verification code is " + code;
        outbox.add(sms);
        System.out.println("SMS to " + sms);
    }

    private void setPassword(User user, String password) throws Exception {
        user.password = password;
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((user.mobile + ":" + password + ":" + random.nextLong()).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest)
            hex.append(String.format("%02x", b));
        user.hash = hex.toString();
    }

    private static JSONArray page(List<JSONObject> list, int page) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(list.size(), page * PAGE_SIZE); i++)
            items.put(new JSONObject(list.get(i).toString()).put("nextpage", page + 1));
        return items;
    }

    private static JSONObject item(String type) throws JSONException {
        JSONObject item = new JSONObject().put("Type", type).put("Date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        for (String key : HISTORY_KEYS)
            item.put(key, "");
        return item;
    }

    private static JSONObject row(String property, String value, boolean successful) throws JSONException {
        return new JSONObject().put("Property", property).put("Value", value).put("Successful", String.valueOf(successful));
    }

    private static JSONObject reply(int type, boolean successful, String message) throws JSONException {
        return new JSONObject().put("Type", type).put("Successful", successful).put("Message", message)
                .put("Messages", new JSONArray()).put("Accounts", new JSONArray());
    }

    private static JSONObject balance(JSONObject reply, User user) throws JSONException {
        return reply.put("Balance", Math.round(user.balance * 100) / 100.0);
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (text != null && !text.isEmpty())
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return params;
    }

    /** Reads a multipart/form-data upload and answers a line for each part it received. */
    private static String upload(String contentType, byte[] body) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!boundary.find())
            return "No multipart body received.";
        StringBuilder lines = new StringBuilder();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find())
                continue;
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
            lines.append(name.group(1)).append(": ").append(file.find() ? file.group(1) + ", " + content.length() + " bytes"
                    : new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).append('\n');
        }
        return lines.toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
