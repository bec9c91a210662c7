/*
 * An intro slide fragment that inflates its own layout and implements ISlideBackgroundColorHolder.
 * This lets the AppIntro library read the slide's default color and recolor it while moving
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

public final class fr_fifth_step extends Fragment implements ISlideBackgroundColorHolder {

    LinearLayout layoutContainer;
    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that setBackgroundColor has a target. It stays null until this callback runs.
        layoutContainer = (LinearLayout) view.findViewById(R.id.layoutcontainer);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_fr_fifth_step, container, false);


    }

    /**
     * The color is parsed from a fixed hex string on each call, and the library is given it as
     * this slide's starting color.
     */
    @Override
    public int getDefaultBackgroundColor() {
        // Return the default background color of the slide.
        return Color.parseColor("#E61974");
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {
        // Set the background color of the view within your slide to which the transition should be applied.
        if (layoutContainer != null) {
            // Colors passed in before onViewCreated are ignored, because layoutContainer is still
            // null then.
            layoutContainer.setBackgroundColor(backgroundColor);
        }
    }
}
