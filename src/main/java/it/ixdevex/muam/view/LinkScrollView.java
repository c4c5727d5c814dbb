/*
 * Moves a slave view with translationY equal to minus the scroll offset, both when the slave is
 * attached and on every scroll change, so it shifts exactly as far as the content.
 */
package it.ixdevex.muam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that drags a slave view along: the slave moves up as the content scrolls.
 */
public class LinkScrollView extends ScrollView {

    private View viewSlave;

    public LinkScrollView(Context context) {
        super(context);
    }

    public LinkScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewSlave(View viewSlave) {
        this.viewSlave = viewSlave;
        // The slave is aligned with the current offset at once, so one attached after scrolling
        // starts in step. The view must not be null.
        viewSlave.setTranslationY(-getScrollY());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (viewSlave != null)
            viewSlave.setTranslationY(-t);
    }
}
