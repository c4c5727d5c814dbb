/*
 * Maps the animation fields of a story into Android values: a type name becomes an interpolator,
 * and an opacity becomes a black ARGB colour.
 */
package it.ixdevex.muam.engine;

import android.graphics.Color;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Turns the animation fields of a story's JSON into Android values.
 */
public class AnimationUtils {

    /**
     * The interpolator named by an animation's type: "ease_in", "ease_out", "ease_in_out";
     * any other or missing type is linear.
     */
    public static Interpolator getInterpolator(String type) {
        // Null is mapped to the empty string because switching on a null String throws
        // NullPointerException. The empty string then falls to linear.
        switch (type == null ? "" : type) {
            case "ease_in":
                return new AccelerateInterpolator();
            case "ease_out":
                return new DecelerateInterpolator();
            case "ease_in_out":
                return new AccelerateDecelerateInterpolator();
            default:
                return new LinearInterpolator();
        }
    }

    /**
     * A black overlay whose opacity is alpha, from 0 (clear) to 1 (opaque); values outside are
     * clamped.
     */
    public static int getOverlayColor(float alpha) {
        // For example, an alpha of 0.5 gives round(127.5) = 128, so the colour is argb(128, 0, 0,
        // 0). An alpha of 1.7 is clamped to 255.
        return Color.argb(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255), 0, 0, 0);
    }
}
