/*
 * Checks that IntroActivity holds four slides, the second being fr_third_step. Slide backgrounds
 * must be recoloured as the pager turns, and pressing done on the last slide must finish the
 * activity.
 */
package mv.rapidrecharge.rapidrecharge;

import static mv.rapidrecharge.rapidrecharge.Harness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    /**
     * Returns 0 while the slide has no view yet or its background is not a plain ColorDrawable, so
     * the awaits below keep polling instead of failing on null.
     */
    private static int colour(IntroActivity intro, int slide) {
        View view = intro.getSlides().get(slide).getView();
        return view != null && view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
    }

    @Test
    public void fourSlidesRecolouredAsTheyTurnAndDoneCloses() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(4, intro.getSlides().size());
        assertTrue(intro.getSlides().get(1) instanceof fr_third_step);

        await(() -> colour(intro, 1) == Color.parseColor("#E51C23"));
        // Moving to slide 1 without animation must give slides 1 and 2 the same new colour.
        intro.getPager().setCurrentItem(1, false);
        await(() -> colour(intro, 1) == Color.parseColor("#00ACC1") && colour(intro, 2) == Color.parseColor("#00ACC1"));

        intro.onDonePressed(intro.getSlides().get(3));
        assertTrue(intro.isFinishing());
    }
}
