package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * Animation-related utilities (interpolators, math).
 */
public class AnimationUtils {

    /**
     * An interpolator where the rate of change is constant
     */
    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();

    public static final TimeInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();

    public static final TimeInterpolator linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();

    public static final TimeInterpolator fastOutLinearInInterpolator = new FastOutLinearInInterpolator();

    /**
     * An interpolator where the rate of change starts out quickly and
     * then decelerates.
     */
    public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Linear interpolation between startValue and endValue by fraction.
     */
    public static float lerp(float startValue, float endValue, float fraction) {
        // The fraction is not clamped, so lerp(0, 10, 1.5) returns 15.
        return startValue + (fraction * (endValue - startValue));
    }

    /** Linear interpolation between startValue and endValue by fraction, using integers. */
    public static int lerpInt(int a, int b, float amount) {
        // Only the delta is rounded. lerpInt(0, 5, 0.5) gives 0 + round(2.5) = 3.
        return a + Math.round(amount * (b - a));
    }

    /**
     * The value of progress between startFraction and endFraction.
     */
    public static float clampedLerp(float startValue, float endValue,
                                    float startFraction, float endFraction, float progress) {
        // Both bounds are inclusive in the formula. Progress equal to startFraction maps to
        // fraction 0, so startValue is returned.
        if (progress < startFraction) {
            return startValue;
        }
        if (progress > endFraction) {
            return endValue;
        }
        // For example, fractions 0.2 to 0.6 with progress 0.4 give 0.5 of the way from startValue
        // to endValue.
        return lerp(startValue, endValue, (progress - startFraction) / (endFraction - startFraction));
    }
}
