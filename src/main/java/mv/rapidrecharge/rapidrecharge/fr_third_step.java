/*
 * Provides an intro slide whose background colour the AppIntro library can drive through
 * ISlideBackgroundColorHolder. The slide reports a fixed default colour. Colour changes are
 * applied to the layoutcontainer view once onViewCreated has found it.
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

public final class fr_third_step extends Fragment implements ISlideBackgroundColorHolder
{
    LinearLayout layoutContainer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Until this runs, layoutContainer is null and setBackgroundColor does nothing.
        layoutContainer = (LinearLayout)view.findViewById(R.id.layoutcontainer);




    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fr_third_step, container, false);
    }

    /**
     * Parsed from a six-digit hex string on each call, which yields an ARGB int with full alpha.
     */
    @Override
    public int getDefaultBackgroundColor() {
        // Return the default background color of the slide.
        return Color.parseColor("#00ACC1");
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {
        // Set the background color of the view within your slide to which the transition should be applied.
        if (layoutContainer != null) {
            layoutContainer.setBackgroundColor(backgroundColor);
        }
    }
}
