package com.samsung.android.snote.library.utils.interpolator;

public class SineBase
{
    /**
     * Each segment { start, control, end } covers an equal share of the input. Within it the value
     * follows the quadratic curve from start to end pulled toward control.
     */
    static public float getInterpolation(float input, float[][] segments)
    {
        final int count = segments.length;
        final int index = Math.min((int) (input * count), count - 1);
        final float t = input * count - index;
        final float[] segment = segments[index];
        return (1 - t) * (1 - t) * segment[0] + 2 * (1 - t) * t * segment[1] + t * t * segment[2];
    }
}
