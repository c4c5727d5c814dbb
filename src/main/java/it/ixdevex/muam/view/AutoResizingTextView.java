/*
 * Treats the size set in the layout as a ceiling. Each layout pass lays the text out with a
 * StaticLayout, starting at that ceiling and stepping down one pixel at a time. Each text change
 * resets the size to the ceiling, so new text is fitted from the top again.
 */
package it.ixdevex.muam.view;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, down to a third of its size, until it fits its width in its
 * maximum number of lines.
 */
public class AutoResizingTextView extends TextView {

    private final float maxTextSize;

    public AutoResizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is read after super returns. TextView's constructor can already trigger
        // onTextChanged while this final field still reads 0, and the maxTextSize > 0 guard skips
        // that call.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width <= 0 || getText() == null)
            return;
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // For example, with a 30 px ceiling the sizes 30, 29 … 11 are tried. If 11 still needs
        // more than getMaxLines lines, the loop ends at 10 px without testing it.
        while (size > maxTextSize / 3) {
            paint.setTextSize(size);
            StaticLayout layout = StaticLayout.Builder.obtain(getText(), 0, getText().length(), paint, width).build();
            if (layout.getLineCount() <= getMaxLines())
                break;
            size -= 1;
        }
        // The size is set only when it changes, so a text that already fits does not request a new
        // layout on every pass.
        if (size != getTextSize())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (maxTextSize > 0 && getTextSize() != maxTextSize)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }
}
