/*
 * Reads private fields through field() to check two view helpers: RippleLayout's meshPoints after
 * one main-looper tick, and the listener count on ScrollAnimator's animatorSet after two starts.
 */
package com.evvelix.always.color.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The completion ripple's mesh and the scroll animation's loop. */
@RunWith(RobolectricTestRunner.class)
public class ViewAnimationTest {

    /**
     * getDeclaredField looks only at fields declared by the runtime class itself, so a field
     * inherited from a superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void theRippleMeshOfAnEvenLayoutHasNoNaNAtItsCentre() throws Exception {
        RippleLayout ripple = new RippleLayout(RuntimeEnvironment.getApplication());
        // Exact 200 x 100 specs and a matching layout give the view its size before the ripple
        // starts at 0, 0.
        ripple.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        ripple.layout(0, 0, 200, 100);

        ripple.startRipple(0, 0);
        // the first tick: the radius is still below the ripple width, so the centre is in the band
        shadowOf(Looper.getMainLooper()).idle();

        // Float.isNaN is needed because NaN is unequal to every value, itself included.
        for (float point : (float[]) field(ripple, "meshPoints")) {
            assertFalse(Float.isNaN(point));
        }
    }

    @Test
    public void startingTwiceKeepsOneLoopListener() throws Exception {
        ScrollAnimator animator = new ScrollAnimator(new View(RuntimeEnvironment.getApplication()));
        animator.configure(1, 100, 0);

        animator.start();
        animator.start();

        // One listener after two starts shows the second start did not add another.
        assertEquals(1, ((AnimatorSet) field(animator, "animatorSet")).getListeners().size());
    }
}
