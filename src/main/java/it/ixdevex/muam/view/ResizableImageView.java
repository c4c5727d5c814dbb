/*
 * Measures the view so its height keeps the background drawable's aspect ratio for the given
 * width, and uses ImageView's own measuring when there is no background.
 */
package it.ixdevex.muam.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 
 * View that sizes its height to keep the background's aspect ratio
 * for the measured width
 * 
 */
public class ResizableImageView extends ImageView {

	public ResizableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizableImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getBackground();

		int width;

		if (d != null) {
			width = View.MeasureSpec.getSize(widthMeasureSpec);
			// Example: width 1080 with a 400x300 background gives ceil(810.0), which is 810.
			// Rounding up avoids losing a pixel row.
			int height = (int) Math.ceil((float) width
					* (float) d.getIntrinsicHeight()
					/ (float) d.getIntrinsicWidth());
			setMeasuredDimension(width, height);
			return;
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
