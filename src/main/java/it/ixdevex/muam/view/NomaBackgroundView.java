/*
 * Draws a square background with two coloured right triangles in its top-left region. Sizes and
 * colours come from XML attributes, or from dp defaults when none are given. initialize builds all
 * three paths once, sized from the larger display side plus offset. onMeasure always reports that
 * square size. The public getters give the point where the two triangles' slanted edges cross, so
 * other views can line up with it.
 */
package it.ixdevex.muam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import it.ixdevex.muam.R;

public class NomaBackgroundView extends View {

	private Paint littleTrianglePaint;
	private Paint bigTrianglePaint;
	private Paint backgroundPaint;

	private Path bigTrianglePath;
	private Path littleTrianglePath;
	private Path squarePath;

	// default values 
	private static final float DEFAULT_OFFSET = 70f;
	private static final float DEFAULT_SMALL = 260f;
	private static final boolean DEFAULT_ONLY_SMALL = false;

	private int offset;
	private int small; 
	private boolean only_small;

	private int maxDimension;

	public NomaBackgroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	public NomaBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public NomaBackgroundView(Context context) {
		super(context);		
		initialize(context, null);
	}

	private void initialize(Context context, AttributeSet attrs) {

		// A colour of 0 is fully transparent, so the background is invisible unless the
		// color_background attribute is set.
		int littleTriangleColor = 0; 
		int bigTriangleColor = 0;
		int backgroundColor = 0;
		
		if (attrs != null ) {

			TypedArray a = context.getTheme().obtainStyledAttributes(
					attrs,
					R.styleable.it_ixdevex_muam_view_NomaBackgroundView, 0, 0);

			try {
				// Missing attributes take the defaults in dp, as without attributes.
				offset = Math.round(a.getDimension(
						R.styleable.it_ixdevex_muam_view_NomaBackgroundView_offset, dp2px(DEFAULT_OFFSET)));

				small = Math.round(a.getDimension(
						R.styleable.it_ixdevex_muam_view_NomaBackgroundView_small, dp2px(DEFAULT_SMALL)));

				littleTriangleColor = a.getColor(R.styleable.it_ixdevex_muam_view_NomaBackgroundView_color_triangle_top,
						getResources().getColor(R.color.home_bg_2));
				
				bigTriangleColor = a.getColor(R.styleable.it_ixdevex_muam_view_NomaBackgroundView_color_triangle_bottom,
						getResources().getColor(R.color.home_bg_3));
				
				backgroundColor = a.getColor(R.styleable.it_ixdevex_muam_view_NomaBackgroundView_color_background,
						backgroundColor);
				
				only_small = a.getBoolean(R.styleable.it_ixdevex_muam_view_NomaBackgroundView_only_small,
						DEFAULT_ONLY_SMALL);

			} finally {
				a.recycle();
			}
			
		} else { // use default values

			offset = dp2px(DEFAULT_OFFSET);
			small = dp2px(DEFAULT_SMALL);
			
			littleTriangleColor = getResources().getColor(R.color.home_bg_2);
			bigTriangleColor = getResources().getColor(R.color.home_bg_3);
			only_small = DEFAULT_ONLY_SMALL;

		}
		
		// init paints 
		littleTrianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		littleTrianglePaint.setColor(littleTriangleColor);

		bigTrianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bigTrianglePaint.setColor(bigTriangleColor);
		
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(backgroundColor);
		
				
		// max dimension 
		Point size = new Point();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);

		// Using the larger display side gives the same size in portrait and landscape.
		maxDimension = Math.max(size.x, size.y) + offset;
		
		
		// square path 
		squarePath = new Path();		
		squarePath.moveTo(0, 0);
		squarePath.lineTo(0, maxDimension);
		squarePath.lineTo(maxDimension, maxDimension);
		squarePath.lineTo(maxDimension, 0);
		squarePath.lineTo(0, 0);
		squarePath.close();
		
		// little triangle path 
		littleTrianglePath = new Path();		
		// Small right triangle with both legs of length small, anchored at the origin. Its slanted
		// edge is the line x + y = small.
		littleTrianglePath.moveTo(0, 0);
		littleTrianglePath.lineTo(0, small);
		littleTrianglePath.lineTo(small, 0);
		littleTrianglePath.lineTo(0, 0);
		littleTrianglePath.close();
		
		
		// big triangle path 		
		bigTrianglePath = new Path();		
		// Big triangle starting offset pixels down the left edge. Its slanted edge, from (0,
		// offset) to (maxDimension - offset, maxDimension), is the line y = x + offset.
		bigTrianglePath.moveTo(0, offset);
		bigTrianglePath.lineTo(0, maxDimension);
		bigTrianglePath.lineTo(maxDimension - offset, maxDimension);
		bigTrianglePath.lineTo(0, offset);
		bigTrianglePath.close();		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always asks for the full square.
		final int desiredSize = maxDimension;
		setMeasuredDimension(desiredSize, desiredSize);
	}

	private int dp2px(float dp) {
		return Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
				.getDisplayMetrics()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawPath(squarePath, backgroundPaint);
		canvas.drawPath(littleTrianglePath, littleTrianglePaint);
		
		// With only_small set, only the background and the small triangle are drawn.
		if (!only_small)
			canvas.drawPath(bigTrianglePath, bigTrianglePaint);
	}

	public int getMaxDimension() {
		return maxDimension;
	}	

	public int getTriangleCrossHorizontal() {
		// x of the crossing of x + y = small and y = x + offset, which is (small - offset) / 2.
		// With small 260 and offset 70 this gives 95.
		return (int) ((small - offset) / 2f);
	}

	public int getTriangleCrossVertical() {
		// y of the same crossing, computed as small minus x. With the same numbers it is 165.
		return small - (int) ((small - offset) / 2f); 
	}

	public int getScreenCross(int triangleCross) {
		// Puts an x on the big triangle's edge y = x + offset. For x = 95 it returns 165, which
		// matches the crossing point.
		return triangleCross + offset;
	}	

}
