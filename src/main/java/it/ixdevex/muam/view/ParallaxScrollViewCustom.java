/*
 * Reads its ParallaxScroll attributes once in the constructor and keeps the defaults for any
 * attribute not given. On each scroll change, the first parallaxViewsNum children of the single
 * content ViewGroup are pushed down by part of the offset and may be faded. The anti-scroll view
 * is pushed down by the whole offset. Only the first child of the ScrollView, and only if it is a
 * ViewGroup, is looked at.
 */
package it.ixdevex.muam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import it.ixdevex.muam.R;

/**
 * A ScrollView whose first parallax_views_num views of its content scroll slower, by
 * parallax_factor (and fade by alpha_factor), and that can hold one view still on screen
 * (setAntiScrollView).
 */
public class ParallaxScrollViewCustom extends ScrollView {

    private float parallaxFactor = 1.9f;
    /**
     * Any value at or below 0, including this −1 default, turns fading off.
     */
    private float alphaFactor = -1f;
    private int parallaxViewsNum = 1;
    private View antiScrollView;
    private int antiScrollTranslation;

    public ParallaxScrollViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ParallaxScroll);
        try {
            parallaxFactor = a.getFloat(R.styleable.ParallaxScroll_parallax_factor, parallaxFactor);
            alphaFactor = a.getFloat(R.styleable.ParallaxScroll_alpha_factor, alphaFactor);
            parallaxViewsNum = a.getInt(R.styleable.ParallaxScroll_parallax_views_num, parallaxViewsNum);
        } finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            a.recycle();
        }
    }

    /**
     * The view keeps its place on screen at the given translation while the content scrolls.
     */
    public void setAntiScrollView(View view, int translation) {
        antiScrollView = view;
        antiScrollTranslation = translation;
        // The current offset is added so a view set after scrolling is placed correctly at once.
        view.setTranslationY(translation + getScrollY());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup content = (ViewGroup) getChildAt(0);
            for (int i = 0; i < Math.min(parallaxViewsNum, content.getChildCount()); i++) {
                View view = content.getChildAt(i);
                // For example, with factor 1.9 at t = 190 the view moves down 90 px, so on screen
                // it rises only 100 px while the content rises 190. A factor of 1 keeps it still.
                view.setTranslationY(t - t / parallaxFactor);
                if (alphaFactor > 0 && view.getHeight() > 0)
                    view.setAlpha(Math.max(0f, 1f - alphaFactor * t / view.getHeight()));
            }
        }
        if (antiScrollView != null)
            antiScrollView.setTranslationY(antiScrollTranslation + t);
    }
}
