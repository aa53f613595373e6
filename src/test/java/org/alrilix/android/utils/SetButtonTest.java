/*
 * Checks SetButton's four touch helpers, each of which installs an OnTouchListener that switches
 * between a normal and a pressed look. setTextView swaps background drawables, setImageView swaps
 * image drawables, setView swaps a background colour, and setTxt swaps the text colour. Each
 * action is sent to all four views, and then each view's look is compared.
 */
package org.alrilix.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.alrilix.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetButtonTest {

    @Test
    public void downAndMoveShowThePressedLookTheRestTheNormalOneAndNoEventIsConsumed() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        TextView background = new TextView(context);
        View colour = new View(context);
        TextView text = new TextView(context);
        ImageView image = new ImageView(context);
        SetButton.setTextView(background, R.drawable.btn_home, R.drawable.btn_share);
        SetButton.setView(colour, context, R.color.link_blue, R.color.black_55);
        SetButton.setTxt(text, context, R.color.link_blue, R.color.black_55);
        SetButton.setImageView(image, R.drawable.btn_home, R.drawable.btn_share);
        int normal = context.getResources().getColor(R.color.link_blue);
        int pressed = context.getResources().getColor(R.color.black_55);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_OUTSIDE};
        for (int action : actions) {
            boolean down = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(0, 0, action, 1, 1, 0);
            for (View v : new View[] {background, colour, text, image}) {
                // Every listener returns false, leaving the event to the view so that clicks still
                // fire.
                assertFalse(shadowOf(v).getOnTouchListener().onTouch(v, event));
            }
            int drawable = down ? R.drawable.btn_share : R.drawable.btn_home;
            // getCreatedFromResId tells which drawable resource the background was loaded from.
            assertEquals(drawable, shadowOf(background.getBackground()).getCreatedFromResId());
            // setView's colours are applied as a ColorDrawable background, so the colour is read
            // from it.
            assertEquals(down ? pressed : normal, ((ColorDrawable) colour.getBackground()).getColor());
            assertEquals(down ? pressed : normal, text.getCurrentTextColor());
            assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }
}
