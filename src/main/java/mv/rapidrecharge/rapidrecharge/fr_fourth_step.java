/*
 * Intro slide fragment that inflates its layout and implements ISlideBackgroundColorHolder. The
 * AppIntro library can then read its default color and repaint the container as the user swipes
 * between slides.
 */
package mv.rapidrecharge.rapidrecharge;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.paolorotolo.appintro.ISlideBackgroundColorHolder;

public final class fr_fourth_step extends Fragment implements ISlideBackgroundColorHolder {

    LinearLayout layoutContainer;
    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Captured after inflation so later color changes can reach the container. Until then it
        // is null.
        layoutContainer = (LinearLayout) view.findViewById(R.id.layoutcontainer);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_fr_fourth_step, container, false);


    }

    /**
     * A fixed hex string is parsed on every call and given to the library as the slide's own
     * color.
     */
    @Override
    public int getDefaultBackgroundColor() {
        // Return the default background color of the slide.
        return Color.parseColor("#F44236");
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {
        // Set the background color of the view within your slide to which the transition should be applied.
        if (layoutContainer != null) {
            // The color is applied only once onViewCreated has set the container. Earlier calls
            // have no effect.
            layoutContainer.setBackgroundColor(backgroundColor);
        }
    }
}
