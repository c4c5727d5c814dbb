/*
 * Drives a circular bubble made of a RelativeLayout, TextView, ImageView and triangle view passed
 * in at construction; the View itself draws nothing and forwards visibility, clicks, alpha and
 * z-order to those parts. Size is set in pixels through setPerc or setRadius, which makes the
 * layout square and shifts its margins so the bubble stays centred on where it sits at maxPerc
 * size. Text size scales with each size change, and the image can be held at a percentage of the
 * layout. The colour setters tint the layout's background and pick the colour a right triangle
 * uses.
 */
package it.ixdevex.muam.cubeimmersive;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import it.ixdevex.muam.R;

public class CircleContentView extends View {

    /**
     * Base margins read from the layout at construction; setRadius offsets from these, not from
     * the current margins.
     */
    public int radius = 0, left = 0, top = 0, right = 0, bottom = 0;
    public int alpha = 255;
    private TextView textView = null;
    public float textSize = 0, firstTextSize = 0;
    private RelativeLayout relativeLayout = null;
    Drawable background = null;
    ViewGroup.MarginLayoutParams params = null;
    private ImageView imageView = null;
    private int imageViewPerc = -1;
    
    public enum tria {no, left, right};            
    public tria triangle = tria.no;
    
    private TriangleShapeView triangleShapeView = null;    
    int color_2;

    /**
     * perc is the last size given to setPerc, starting at 500; minPerc and maxPerc are stored for
     * callers, and maxPerc is also the size at which the base margins hold.
     */
    private int perc = 500;
    private int minPerc = 400, maxPerc = 500;
    
    public CircleContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public CircleContentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);
	}

    public CircleContentView(Context context, TextView _textView, ImageView _imageView, RelativeLayout _relativeLayout, TriangleShapeView _triangleShapeView) {

        super(context);        
        textView = _textView;
        textSize = 14;
        firstTextSize = textSize;
        relativeLayout = _relativeLayout;
        background = relativeLayout.getBackground();
        // The layout's params must be margin params, and this same object is later edited and
        // passed back by setRadius.
        params = (ViewGroup.MarginLayoutParams) relativeLayout.getLayoutParams();
        left = params.leftMargin;
        top = params.topMargin;
        right = params.rightMargin;
        bottom = params.bottomMargin;
        imageView = _imageView;
        triangleShapeView = _triangleShapeView;
    }    
    
    public int getPerc() {
        return perc;
    }
        
    public void setText(String txt) {        
        textView.setText(txt);
        textView.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
    }
    
    public void setTextSize(float s) {
        textSize = s;
        textView.setTextSize(textSize);
    }
                    
    public void setPerc(int p) {
        setRadius(p);
        // Text scales by the ratio of new to old size before perc is updated; with text 14 at 500,
        // setPerc(400) gives 14 * 400 / 500 = 11.2.
        textSize = textSize * p / perc;
        textView.setTextSize(textSize);
        perc = p;
        invalidate();
    }
    
    public void setAlpha(int a) {        
        alpha = a;
        
        if (triangleShapeView.getVisibility() == VISIBLE)
            triangleShapeView.setAlpha(a);
        
        // Alpha 0 to 255 is mapped to the layout's 0 to 1 range, so 128 becomes about 0.5.
        float alphaColor = a / 255.0f;
        relativeLayout.setAlpha(alphaColor);                       
        invalidate();
    }
    
    public void setRightTriangle() {
        triangle = tria.right;
        
        // The triangle takes color_2, so a colour setter must run first, or the int field is still
        // 0.
        triangleShapeView.setVisibility(VISIBLE);
        triangleShapeView.setColor(color_2);        
    }
    
    public void setLeftTriangle() {
        // Only the flag is set; the triangle view's visibility is left as it is.
        triangle = tria.left;
    }

    public void removeTriangle() {
        triangle = tria.no;
        triangleShapeView.setVisibility(INVISIBLE);
    }

    /**
     * Applies alpha to the text colour, background and image itself and returns true, so the
     * framework does not fade the view as a whole.
     */
    @Override
    public boolean onSetAlpha(int a) {
        if (textView != null && textView.getVisibility() == VISIBLE)
                textView.setTextColor(textView.getTextColors().withAlpha(a));            
        
        if (background != null && background.isVisible())
                background.setAlpha(a);
        
        imageView.setImageAlpha(a);            
        return true;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // remove padding
    }

    public void setMinPerc(int p) {
        minPerc = p;
    }
    
    public void setMaxPerc(int p) {
        maxPerc = p;
    }
    
    public int getMinPerc() {
        return minPerc;
    }
    
    public int getMaxPerc() {
        return maxPerc;
    }
    
    public void relLaySetVis(int v) {
        relativeLayout.setVisibility(v);
    }
    
    public void removeLayoutRule(int rule) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        params.removeRule(rule);
    }
    
    public void addLayoutRule(int rule, int id) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        params.addRule(rule, id);
    }
    
    public int[] getRules() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        return params.getRules();
    }
    
    @Override
    public void setVisibility(int v) {
        // The text, layout and image follow this view's visibility; the triangle keeps its own.
        super.setVisibility(v);
        
        textView.setVisibility(v);
        relativeLayout.setVisibility(v);
        imageView.setVisibility(v);
    }
    
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // All parts share the listener, so a tap anywhere on the bubble reaches it.
        relativeLayout.setOnClickListener(l);
        imageView.setOnClickListener(l);
        textView.setOnClickListener(l);
    }
    
    public void setLeftMargin(int l) {
        left = l;
        // Updates both the base margin that setRadius offsets from and the live params.
        params.leftMargin = l;
    }

    public void setTopMargin(int t) {
        top = t;
        params.topMargin = t;
    }

    public float getRadius() {
        return (radius);
    }

    public void setRadius(int r) {
        radius = r;        
        params.width = radius;
        params.height = radius;

        // Margins move by half the size difference from maxPerc to keep the centre fixed: with
        // left 100, maxPerc 500 and radius 400, leftMargin = 100 - (400 - 500) / 2 = 150. Only one
        // horizontal margin is adjusted, left if its base is non-zero, else right; top and bottom
        // work the same way.
        if (left != 0) params.leftMargin = left - (radius - maxPerc)/2;
        else if (right != 0) params.rightMargin = right - (radius - maxPerc)/2;            

        if (top != 0) params.topMargin = top - (radius - maxPerc)/2;
        else if (bottom != 0) params.bottomMargin = bottom - (radius - maxPerc)/2;            
        
        relativeLayout.setLayoutParams(params);
        
        // The image follows the layout only after setImagePerc chose a percentage other than 100
        // and only for sizes over 10 pixels.
        if (imageViewPerc != -1 && r > 10) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();

            params.height = this.params.height * imageViewPerc/100;
            params.width = this.params.width * imageViewPerc/100;
            imageView.setLayoutParams(params);
        }        
        invalidate();
    }
    
    @Override
    public void bringToFront() {
        super.bringToFront();
        
        // Raised in the order layout, image, text, so the text ends on top.
        relativeLayout.bringToFront();
        imageView.bringToFront();
        textView.bringToFront();
    }

    public void setImagePerc(int perc) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        
        // At 100 the image fills the layout and -1 stops setRadius from resizing it; otherwise a
        // 400-pixel layout with perc 60 gives a 240 by 240 image.
        if (perc == 100) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageViewPerc = -1;
        } else {
            // The image takes perc percent of the layout, as setRadius sizes it.
            imageViewPerc = perc;
            params.height = this.params.height * imageViewPerc/100;
            params.width = this.params.width * imageViewPerc/100;
        }
        
        imageView.setLayoutParams(params);
    }
    
    public void setColorOrange(Context context) {                
        color_2 = ContextCompat.getColor(context, R.color.noma_orange);        
        // The background is read again so the tint lands on the layout's current drawable;
        // SRC_ATOP colours only its opaque pixels.
        background = relativeLayout.getBackground();
        if (background != null)
            background.setColorFilter(color_2, PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }
    
    public void setColorBlue(Context context) {                
        color_2 = ContextCompat.getColor(context, R.color.noma_blue);        
        background = relativeLayout.getBackground();
        if (background != null)
            background.setColorFilter(color_2, PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }

    public void setColorWhite() {                        
        color_2 = Color.WHITE;
        background = relativeLayout.getBackground();
        if (background != null)
            background.setColorFilter(color_2, PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }

    public void setImageResource(int resource) {
        imageView.setImageResource(resource);
    }

    public void setImageVisibility(int visibility) {
        imageView.setVisibility(visibility);
    }

    public void setTextViewVisibility(int visibility) {
        textView.setVisibility(visibility);
    }
    
    public void resetTextSize() {
        // Only the field is restored; the text view keeps its size until setPerc scales from this
        // value or setTextSize replaces it.
        textSize = firstTextSize;
    }
}
