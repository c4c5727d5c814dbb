/*
 * Draws a filled oval whose bounds, colour and alpha are fixed into a ShapeDrawable when it is
 * built. setRadius and setAlpha only store values, which take effect when a colour setter rebuilds
 * the drawable or onDraw builds it the first time. The drawable spans radius by radius pixels from
 * the top-left corner, so with the default radius of 0 nothing visible is drawn.
 */
package it.ixdevex.muam.cubeimmersive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import it.ixdevex.muam.R;

public class CircleView extends View {

    private ShapeDrawable mDrawable;
    public int radius = 0;
    public int width = 100;
    public int height = 100;
    public int alpha = 150;

    private int bgColor = getResources().getColor(android.R.color.white);

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    public CircleView(Context context) {
        super(context);
        init();
    }

    public float getRadius() {
        return(radius);
    }
    
    public void setRadius(int r) {
        radius = r;
    }    

    public void setAlpha(int a) {
        alpha = a;
    }    

    public void setColorGreen() {
        bgColor = getResources().getColor(R.color.noma_blue);
        mDrawable = null;
        init();
        invalidate();    
    }

    public void setColorWhite() {
        bgColor = Color.parseColor("#FFFFFF");
        mDrawable = null;
        init();
        invalidate();
    }

    private void init() {

        mDrawable = new ShapeDrawable(new OvalShape());
        mDrawable.getPaint().setColor(bgColor);
        mDrawable.setBounds(0, 0, radius, radius);
        mDrawable.setAlpha(alpha);                
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Constructors given attributes skip init, so the drawable is built on the first draw from
        // whatever radius, alpha and colour are stored then.
        if (mDrawable == null) init();        
        mDrawable.draw(canvas);
    }    
}
