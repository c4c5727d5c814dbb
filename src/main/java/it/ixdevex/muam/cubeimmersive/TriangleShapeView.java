/*
 * A custom View that fills a right-angled triangle tucked into its top-right corner with one
 * colour and alpha. The setters store the value and call invalidate so onDraw repaints. The
 * triangle's height is three quarters of the view width, whatever the view's height is.
 */
package it.ixdevex.muam.cubeimmersive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleShapeView extends View {

    public TriangleShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TriangleShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TriangleShapeView(Context context) {
        super(context);
    }

    public int color=0xffffffff;
    public int alpha=255;

    /**
     * An int overload beside View.setAlpha(float): it changes only the paint alpha (0 to 255) used
     * in onDraw, not the view's own opacity.
     */
    public void setAlpha(int a){
        alpha=a;
        invalidate();
    }

    public void setColor(int c){
        color=c;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer arithmetic, e.g. width 101 gives 303/4 = 75. The triangle
        // (26,0),(101,0),(101,75) ends at the view's right edge.
        int calculatedHeight = getWidth()*3/4;
        int left = getWidth() - calculatedHeight;

        Path path = new Path();
        path.moveTo (left, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth(), calculatedHeight);
        path.lineTo(left, 0);
        path.close();

        Paint paint = new Paint();

        paint.setColor(color);
        // Applied after setColor, this replaces the colour's own alpha byte, so color 0x80ff0000
        // with alpha 255 draws opaque red.
        paint.setAlpha(alpha);

        canvas.drawPath(path, paint);
    }
}
