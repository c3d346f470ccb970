/*
 * Checks that QuintOut80 maps 0 to 0 and 1 to 1, hits exactly 0.845 at 0.5 where its two segments
 * meet, stays continuous there, and never decreases across 100 even steps.
 */
package com.samsung.android.snote.library.utils.interpolator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuintOut80Test {
    @Test
    public void risesFromZeroToOneThroughTheSegmentJoint() {
        QuintOut80 curve = new QuintOut80();
        assertEquals(0f, curve.getInterpolation(0f), 1e-6f);
        assertEquals(1f, curve.getInterpolation(1f), 1e-6f);
        assertEquals(0.845f, curve.getInterpolation(0.5f), 1e-6f);
        // A value within 1e-3 just below 0.5 shows that the lower segment ends at the joint value
        // instead of jumping to it.
        assertEquals(0.845f, curve.getInterpolation(0.4999f), 1e-3f);
        float previous = 0f;
        for (int i = 1; i <= 100; i++) {
            float value = curve.getInterpolation(i / 100f);
            assertTrue(value >= previous);
            previous = value;
        }
    }
}
