/*
 * Fragment for an intro slide. It inflates its layout and, through ISlideBackgroundColorHolder,
 * lets the AppIntro library ask for its default color and set the background during transitions.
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

public final class fr_first_step extends Fragment implements ISlideBackgroundColorHolder {

    LinearLayout layoutContainer;
    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Holds the root container that transition colors are applied to. It is null before the
        // view exists.
        layoutContainer = (LinearLayout) view.findViewById(R.id.layoutcontainer);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fr_first_step, container, false);
    }

    /**
     * Parses a fixed hex string each time it is called. The library is handed the result as this
     * slide's base color.
     */
    @Override
    public int getDefaultBackgroundColor() {
        // Return the default background color of the slide.
        return Color.parseColor("#E51C23");
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {
        // Set the background color of the view within your slide to which the transition should be applied.
        if (layoutContainer != null) {
            // The null check drops colors that arrive before onViewCreated has found the
            // container.
            layoutContainer.setBackgroundColor(backgroundColor);
        }
    }
}
