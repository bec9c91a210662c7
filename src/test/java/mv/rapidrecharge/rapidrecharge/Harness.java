package mv.rapidrecharge.rapidrecharge;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import paygate.PaygateServer;

/** What the tests share: the stub gateway, waiting on the app's threads, and following the screens it opens. */
final class Harness {
    private static final AtomicInteger numbers = new AtomicInteger(7100000);

    static final PaygateServer server = start();

    private static PaygateServer start() {
        try {
            return PaygateServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, while the app's threads talk to the gateway. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The next screen the app opened of that class (others opened before it are passed over), started. */
    static <T extends Activity> T next(Class<T> screen) throws Exception {
        final Intent[] found = new Intent[1];
        await(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            return false;
        });
        return Robolectric.buildActivity(screen, found[0]).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void digits(Activity a, String digits) {
        for (char c : digits.toCharArray())
            click(a, a.getResources().getIdentifier("btn" + c, "id", a.getPackageName()));
    }

    /** Waits for an alert with a message, and gives its message. */
    static String alert() throws Exception {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing() && d.findViewById(android.R.id.message) != null
                    && d.findViewById(android.R.id.message).getVisibility() == View.VISIBLE;
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the latest alert. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    static Shared.Response post(Shared.URL_PARAMETER p) {
        return Shared.HttpPost(p.url, p.postData);
    }

    interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the app pointed at another address, then points it back at the gateway. */
    static void pointedAt(String address, Steps steps) throws Exception {
        String url = System.getProperty("paygate.url");
        System.setProperty("paygate.url", address);
        try {
            steps.run();
        } finally {
            System.setProperty("paygate.url", url);
        }
    }

    /** Runs the steps with the gateway unreachable: a closed port on this machine. */
    static void offline(Steps steps) throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        pointedAt("https://127.0.0.1:" + port, steps);
    }

    static String newNumber() {
        return String.valueOf(numbers.incrementAndGet());
    }

    /** A new account on the gateway, registered with the code that the SMS outbox holds. */
    static String newUser(String password) throws Exception {
        String mobile = newNumber();
        post(Shared.RegisterURL_Parameter(mobile));
        Shared.Response done = post(Shared.Registeration_CompleteURL_Parameter(mobile, password, server.smsCode(mobile)));
        assertNotNull(done.Message, done.Successful ? mobile : null);
        return mobile;
    }

    static String hash(String mobile, String password) {
        return post(Shared.LoginURL_Parameter(mobile, password, false)).Hash;
    }

    /** Logs in on the login screen and sets passcode 1234, as a user does, and gives the home screen it opens. */
    static HomeActivity home(String mobile, String password) throws Exception {
        PasscodeActivity.Setup(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.txtMobileNumber, mobile);
        type(main, R.id.txtPassword, password);
        click(main, R.id.btnLogin);
        PasscodeActivity passcode = next(PasscodeActivity.class);
        digits(passcode, "12341234");
        return next(HomeActivity.class);
    }
}
