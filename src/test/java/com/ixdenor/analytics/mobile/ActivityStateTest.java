/*
 * Tests that ActivityState, once its callbacks are registered, follows whether its own activity is
 * started. It is false after create, true after start, false after stop, true again on restart and
 * false after destroy. Another activity's lifecycle leaves it unchanged.
 */
package com.ixdenor.analytics.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityStateTest {
    @Test
    public void startingAndStoppingTheActivityFlipsIsActive() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        ActivityState state = new ActivityState(activity, () -> true);
        state.registerCallbacks();
        // The callbacks are registered after create, so the state starts false and first turns
        // true on the start call.
        assertFalse(state.isActive());
        controller.start();
        assertTrue(state.isActive());
        assertSame(activity, state.getActivity());
        controller.stop();
        assertFalse(state.isActive());
        controller.start().resume();
        assertTrue(state.isActive());
        controller.pause().stop().destroy();
        assertFalse(state.isActive());
    }

    @Test
    public void otherActivitiesChangeNothing() {
        ActivityState state = new ActivityState(Robolectric.buildActivity(Activity.class).create().get(), () -> false);
        state.registerCallbacks();
        // A second activity is created, started and resumed; the state stays false because only
        // the events of its own activity count.
        Robolectric.buildActivity(Activity.class).create().start().resume();
        assertFalse(state.isActive());
    }
}
