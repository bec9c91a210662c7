/*
 * Shows a four-slide introduction with colour transitions and closes itself when the user skips or
 * finishes, returning to the screen that started it.
 */
package mv.rapidrecharge.rapidrecharge;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;

public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addSlide(new fr_first_step());
        addSlide(new fr_third_step());
        addSlide(new fr_fourth_step());
        addSlide(new fr_fifth_step());

        setColorTransitionsEnabled(true);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // The base handler runs first and then finish() closes the introduction; the done handler
        // below does the same.
        super.onSkipPressed(currentFragment);
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }
}
