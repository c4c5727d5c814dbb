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
        // (75,0),(150,0),(150,75) then reaches past the view's width.
        int calculatedHeight = getWidth()*3/4;

        Path path = new Path();
        path.moveTo (calculatedHeight, 0);
        path.lineTo(calculatedHeight*2, 0);
        path.lineTo(calculatedHeight*2, calculatedHeight);
        path.lineTo(calculatedHeight, 0);
        path.close();

        Paint paint = new Paint();

        paint.setColor(color);
        // Applied after setColor, so it replaces the alpha byte carried in color.
        paint.setAlpha(alpha);

        canvas.drawPath(path, paint);
    }
}
