/*
 * Passes animation progress, with a fixed table of two three-value segments, to
 * SineBase.getInterpolation and returns its result.
 */
package com.samsung.android.snote.library.utils.interpolator;

import android.view.animation.BaseInterpolator;

public class QuintOut80 extends BaseInterpolator
{
    static private final float[][] segments = { { 0.000f, 0.718f, 0.845f }, { 0.845f, 0.998f, 1.0f } };

    @Override
    public float getInterpolation(float input)
    {
        return SineBase.getInterpolation(input, segments);
    }
}
