package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Replacement for the circleprogress library (not served here), written from the app's callers:
 * a view that draws its value (0 to 100) as an arc, or a turning arc while it spins.
 */
public class CircleProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float value;
    private float spinAngle;
    private ValueAnimator animator;

    public CircleProgressView(Context context, AttributeSet attrs) {
        // The styled attributes are not read and the colour is fixed, unlike the library, which
        // takes the bar colour and width from XML attributes.
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(239, 108, 0));
    }

    public void spin() {
        stopAnimation();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            spinAngle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopSpinning() {
        stopAnimation();
        invalidate();
    }

    public void setValueAnimated(float newValue) {
        stopAnimation();
        animator = ValueAnimator.ofFloat(value, Math.max(0f, Math.min(100f, newValue)));
        animator.setDuration(300);
        animator.addUpdateListener(a -> {
            value = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        spinAngle = -1f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        if (spinAngle >= 0f)
            canvas.drawArc(oval, spinAngle - 90f, 90f, false, paint);
        else
            canvas.drawArc(oval, -90f, value * 3.6f, false, paint);
    }
}
