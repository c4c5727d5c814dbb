/*
 * When not expanded it measures like an ordinary GridView. When expanded it measures against an
 * effectively unbounded AT_MOST height, so the grid reports the full height of its content. The
 * workaround size can then raise that height to a row count estimated from the first child.
 */
package it.ixdevex.muam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that, when expanded, is as tall as all its rows, so that it can stand inside a
 * scroll view. The workaround size is the number of items: the height then covers at least
 * their rows, counted from the first item's height.
 */
public class ExpandableHeightGridView extends GridView {

    private boolean expanded = false;
    private int workaroundSize = 0;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setWorkaroundSize(int workaroundSize) {
        this.workaroundSize = workaroundSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!expanded) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec, whose top two
        // bits hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        int height = getMeasuredHeight();
        View first = getChildAt(0);
        // With no child measured yet there is no row height to count from, so the grid's own
        // measured height stands.
        if (workaroundSize > 0 && first != null) {
            int columns = Math.max(1, getNumColumns());
            // Rows are found by ceiling division. For example, 7 items in 3 columns give (7 + 2) /
            // 3 = 3 rows. With 100 px items, 8 px spacing and no padding that is 3 × 108 = 324 px,
            // used only if taller than the measured height. The spacing is counted after the last
            // row too.
            int rows = (workaroundSize + columns - 1) / columns;
            height = Math.max(height, rows * (first.getMeasuredHeight() + getVerticalSpacing()) + getPaddingTop() + getPaddingBottom());
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
