package com.github.lorderex.customfonts.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Replacement for the customfonts library (not served here), written from its caller
 * FontableTextView: the font named by the view's attribute is loaded from the app's assets and
 * set on the view; with no such attribute nothing changes.
 */
public class UiUtil {

    public static void setCustomFont(TextView textView, Context context, AttributeSet attrs, int[] styleable, int index) {
        TypedArray a = context.obtainStyledAttributes(attrs, styleable);
        try {
            String font = a.getString(index);
            if (font != null)
                textView.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
        } finally {
            a.recycle();
        }
    }
}
