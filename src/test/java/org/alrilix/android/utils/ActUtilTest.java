/*
 * Checks ActUtil's screen helpers on a bare Activity. start_activity opens the target with its
 * extras and finishes the caller. add_activity keeps the caller and asks for a result only when
 * told. backTo_Activity returns to the target by clearing the screens above it, and close_Activity
 * finishes the caller. Each helper takes a way code that chooses the enter and exit animations.
 */
package org.alrilix.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.alrilix.android.BowserActivity;
import org.alrilix.android.MainActivity;
import org.alrilix.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActUtilTest {

    /**
     * A new plain Activity for each use, so started intents and pending transitions never carry
     * over between checks.
     */
    private static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void startActivityOpensTheScreenAndFinishesTheCaller() {
        Activity caller = caller();
        Bundle extras = new Bundle();
        extras.putString("url", "about.aspx");
        // The top way code opens with push_bottom_in, as the assertion below shows.
        ActUtil.start_activity(caller, BowserActivity.class, extras, ActUtil.top);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(BowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("about.aspx", started.getStringExtra("url"));
        assertEquals(R.anim.push_bottom_in, shadowOf(caller).getPendingTransitionEnterAnimationResourceId());
        assertTrue(caller.isFinishing());
    }

    @Test
    public void addActivityAsksForAResultOnlyWhenTold() {
        Activity caller = caller();
        ActUtil.add_activity(caller, BowserActivity.class, null, ActUtil.left, true, 7);
        // When a result is asked for, the request code 7 is passed through.
        assertEquals(7, shadowOf(caller).getNextStartedActivityForResult().requestCode);
        ActUtil.add_activity(caller, BowserActivity.class, null, ActUtil.left, false, 7);
        // Without a result the start is still recorded, but with request code -1, so the 7 was
        // dropped.
        assertEquals(-1, shadowOf(caller).getNextStartedActivityForResult().requestCode);
        assertFalse(caller.isFinishing());
    }

    @Test
    public void backToClearsTheScreensAboveAndCloseFinishes() {
        Activity caller = caller();
        ActUtil.backTo_Activity(caller, MainActivity.class, ActUtil.zoomin);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // CLEAR_TOP makes an existing target instance come forward with the screens above it
        // closed.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(R.anim.zoom_out, shadowOf(caller).getPendingTransitionEnterAnimationResourceId());
        // Unlike start_activity, backTo_Activity leaves the caller running.
        assertFalse(caller.isFinishing());
        ActUtil.close_Activity(caller, ActUtil.bottom);
        assertTrue(caller.isFinishing());
    }

    @Test
    public void theWayCodePicksTheAnimations() {
        // The animation for way code w sits at index w - 1. For example, way 3 opens with
        // push_bottom_in and closes with push_bottom_out, while way 4 uses push_bottom_out in both
        // directions.
        int[] opening = {R.anim.push_left_in, R.anim.push_right_in, R.anim.push_bottom_in, R.anim.push_bottom_out,
                R.anim.zoom_out, R.anim.zoom_in};
        int[] closing = {R.anim.push_left_out, R.anim.push_right_out, R.anim.push_bottom_out,
                R.anim.push_bottom_out, R.anim.zoom_out, R.anim.zoom_in};
        for (int way = 1; way <= 6; way++) {
            Activity caller = caller();
            ShadowActivity shadow = shadowOf(caller);
            ActUtil.add_activity(caller, BowserActivity.class, null, way, false, 0);
            assertEquals("way " + way, opening[way - 1], shadow.getPendingTransitionEnterAnimationResourceId());
            // The side that does not move always gets R.anim.nothing: opening keeps the caller
            // still and closing keeps the screen below still.
            assertEquals(R.anim.nothing, shadow.getPendingTransitionExitAnimationResourceId());
            ActUtil.close_Activity(caller, way);
            assertEquals(R.anim.nothing, shadow.getPendingTransitionEnterAnimationResourceId());
            assertEquals("way " + way, closing[way - 1], shadow.getPendingTransitionExitAnimationResourceId());
        }
        // ActUtil.update and 0 set no transition at all, leaving the shadow's default of -1.
        for (int way : new int[] {ActUtil.update, 0}) {
            Activity caller = caller();
            ActUtil.add_activity(caller, BowserActivity.class, null, way, false, 0);
            ActUtil.close_Activity(caller, way);
            assertEquals(-1, shadowOf(caller).getPendingTransitionEnterAnimationResourceId());
            assertEquals(-1, shadowOf(caller).getPendingTransitionExitAnimationResourceId());
        }
    }
}
