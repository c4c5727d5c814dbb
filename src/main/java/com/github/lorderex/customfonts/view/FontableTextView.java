/*
 * Text view that applies a custom font when built from XML, passing its attributes and the
 * font_custom index to UiUtil.setCustomFont after super has built the view.
 */
package com.github.lorderex.customfonts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.lorderex.customfonts.util.UiUtil;

import it.ixdevex.muam.R;

public class FontableTextView extends TextView {

    /**
     * With no AttributeSet there is no font attribute to read, so the default typeface stays.
     */
    public FontableTextView(Context context) {
        super(context);
    }

    public FontableTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        UiUtil.setCustomFont(this, context, attrs, R.styleable.com_github_lorderex_customfonts_view_FontableTextView, R.styleable.com_github_lorderex_customfonts_view_FontableTextView_font_custom);
    }

    public FontableTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        UiUtil.setCustomFont(this, context, attrs, R.styleable.com_github_lorderex_customfonts_view_FontableTextView, R.styleable.com_github_lorderex_customfonts_view_FontableTextView_font_custom);
    }
}
