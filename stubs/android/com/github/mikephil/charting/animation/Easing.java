/* Stand-in for MPAndroidChart's Easing (not served here): easing curves that map the fraction of
 * an animation's time to the fraction of its progress. */
package com.github.mikephil.charting.animation;

public class Easing {

    /** Maps elapsed time (0..1) to progress (0..1). */
    public interface EasingFunction {
        float getInterpolation(float input);
    }

    /** Quadratic ease in for the first half and ease out for the second. */
    public static final EasingFunction EaseInOutQuad = new EasingFunction() {
        @Override
        public float getInterpolation(float input) {
            if (input < 0.5f) {
                return 2f * input * input;
            }
            float rest = 1f - input;
            return 1f - 2f * rest * rest;
        }
    };
}
