/*
 * Checks a first launch with no passcode set. The launcher PasscodeActivity finishes and hands
 * over to MainActivity, the login screen, which starts the intro. A second MainActivity built
 * afterwards must start nothing, so the intro shows only once.
 */
package mv.rapidrecharge.rapidrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void withNoPasscodeTheLauncherOpensTheLoginScreenAndTheIntroOnce() throws Exception {
        PasscodeActivity.Setup(null);
        PasscodeActivity launcher = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        MainActivity main = Harness.next(MainActivity.class);
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
