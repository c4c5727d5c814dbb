/*
 * Builds float property animators with a given duration and interpolator. It also wraps a single
 * alpha animator in an AnimatorSet, which fades a target through the supplied alpha values.
 */
package it.ixdevex.exponet.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.Interpolator;

public class Anim {

    /**
     * Ritorna un oggeto ObjectAnimator
     */
    public static ObjectAnimator getAnimator(Object target, String propertyName, Interpolator interpolator, long duration, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, propertyName, values);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }

    /**
     * Ritorna un "AnimatorSet" per un'animazione di dissolvenza (alpha) di una view
     */
    public static AnimatorSet getFadeAnimation(Object target, long duration, float... values) {
        AnimatorSet set = new AnimatorSet();
        // A null interpolator makes the animator interpolate linearly. For example, the values 0f
        // and 1f fade the view in evenly over the duration.
        set.play(Anim.getAnimator(target, "alpha", null, duration, values));
        return set;
    }
}
