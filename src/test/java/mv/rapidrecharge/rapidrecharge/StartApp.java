/*
 * Prints where the stub gateway listens, then builds the activity named by the package's launch
 * intent under Robolectric. While the current screen is finishing, the next activity it started is
 * built in its place, so the loop stops at the first screen that stays open. print then walks that
 * screen's view tree and lists the visible text.
 */
package mv.rapidrecharge.rapidrecharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: starts the stub gateway and, under Robolectric, the launcher activity that the
 * manifest names, follows the screens it hands over to, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("Stub gateway at " + Harness.server.url);
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Passing the intent to buildActivity gives each screen the extras its predecessor set.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        while (screen.isFinishing()) {
            Intent next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Launcher " + launch.getComponent().getShortClassName() + " shows " + screen.getClass().getSimpleName() + ":");
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first and prints each visible TextView's text, or its hint when the
     * text is empty; buttons and edit fields also print, being TextView subclasses. A hidden view
     * is skipped together with all its children, because the return comes before the recursion.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + (text.getText().length() > 0 ? text.getText() : text.getHint()));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
