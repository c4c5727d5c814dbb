/*
 * Sizes and places media views inside an Activity, builds the enter animations that lead to that
 * placement, draws optional frame and shadow backgrounds, and controls status-bar visibility. A
 * Position gives size and location either as fractions of the container, as dip values, or, for
 * size, from a reference media size whose aspect ratio is kept. getLayoutPosition reads the
 * content view's measured size, gets the view size from getWidthHeight and its centre point from
 * getLeftTop, and turns both into RelativeLayout params. The animation builders call the same two
 * helpers on the decor view's size, so start offsets and scale factors are measured against the
 * final placement. putFrame returns the background's padding in the Rect form the sizing methods
 * add to the computed size.
 */
package it.ixdevex.muam.engine;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import it.ixdevex.muam.R;
import it.ixdevex.muam.network.bean.Anim;
import it.ixdevex.muam.network.bean.Position;
import it.ixdevex.muam.utils.AssetUtils;
import it.ixdevex.muam.utils.DLog;

import java.io.File;

public class LayoutUtils {
    private static final String TAG = LayoutUtils.class.getSimpleName();
    /**
     * Frame inset per side in dip, converted to pixels in getFrame; at density 2 it becomes 3 px,
     * and the int cast truncates fractions.
     */
    private static final float FRAME_PADDING = 1.5f;

    /**
     * Uses the content view's measured size, so both values are 0 before the first layout pass.
     * The short side is returned as width unless the display is rotated 90 or 270 degrees, in
     * which case the long side is; a 1080x1920 measure at ROTATION_90 gives (1920, 1080).
     */
    public static Pair<Integer, Integer> getViewWidthHeight(Activity activity) {
        View v = activity.findViewById(android.R.id.content);
        int mWidth = v.getMeasuredWidth();
        int mHeight = v.getMeasuredHeight();

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        int w = Math.min(mWidth, mHeight);
        int h = Math.max(mWidth, mHeight);
        if ( rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            w = h;
            h = Math.min(mWidth, mHeight);
        }

        return new Pair(w, h);
    }

    /**
     * Measures the content view itself and delegates, for callers that have no container size at
     * hand.
     */
    public static RelativeLayout.LayoutParams getLayoutPosition(Activity activity, Pair<Integer, Integer> sizeRef, Position layoutPosition, Rect padding) {
        Pair<Integer, Integer> viewPair = getViewWidthHeight(activity);
        return getLayoutPosition(activity, viewPair, sizeRef, layoutPosition, padding);
    }

    /**
     * Position coordinates are the centre of the view, so the size must be known before the centre
     * can become a top-left margin. For a 1000x2000 container, a 200x100 view centred at (950,
     * 500) gets left 850 and top 450; its right edge reaches 1050, giving a right margin of -50.
     */
    public static RelativeLayout.LayoutParams getLayoutPosition(Activity activity, Pair<Integer, Integer> viewPair, Pair<Integer, Integer> sizeRef, Position layoutPosition, Rect padding) {
        Resources resources = activity.getResources();
        int viewWidth = viewPair.first;
        int viewHeight = viewPair.second;

        //get layout width and height
        Pair<Integer, Integer> mediaPair = getWidthHeight(resources, viewWidth, viewHeight, sizeRef, layoutPosition, padding);
        int width = mediaPair.first;
        int height = mediaPair.second;

        //get layout paramas
        RelativeLayout.LayoutParams params = null;
        // A computed side of 0 means no size could be derived for it, so that side falls back to
        // WRAP_CONTENT.
        if (width == 0 && height == 0) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else if (width == 0) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
        } else if (height == 0) {
            params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            params = new RelativeLayout.LayoutParams(width, height);
        }

        //get layout type
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Pair<Integer, Integer> leftTopPair = getLeftTop(displayMetrics, layoutPosition, viewWidth, viewHeight);

        left = leftTopPair.first;
        top = leftTopPair.second;

        // A centre of (0, 0) is read as "no position": that covers a Position with neither
        // position mode and also an explicit point at the top-left corner, which is centred too.
        if (left == 0 && top == 0) {
            //center
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.setMargins(0, 0, 0, 0);
        } else if (width == 0 || height == 0) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.setMargins(0, 0, 0, 0);
        } else {

            left = left - width / 2;
            top = top - height / 2;

            // When the view overhangs the bottom or right edge, the margin on that side becomes
            // negative by the overhang, and the view stays aligned to the parent's top-left
            // corner.
            int bottomRuler = top + height;
            if (bottomRuler > viewHeight){
                bottom = viewHeight - bottomRuler;
            }

            int rightRuler = left + width;
            if (rightRuler > viewWidth ){
                right = viewWidth - rightRuler;
            }

            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            params.setMargins(left, top, right, bottom);
        }

        DLog.i(TAG, "GetLayoutPosition\\viewWidth|viewHeight|width|height|left|top|right|bottom> " + viewWidth + "|" + viewHeight + "|" + width + "|" + height + "|" + left + "|" + top + "|" + right + "|" + bottom);

        return params;
    }

    /**
     * Decodes only the header (inJustDecodeBounds), so no pixel memory is allocated. Returns null
     * when AssetUtils finds no file. If the file can't be decoded, BitmapFactory reports -1 for
     * both sides.
     */
    public static Pair<Integer, Integer> getImageWidthHeight(Context context, String idProject, String resourceSource) {
        File imgFile = AssetUtils.getFilePath(context, idProject, resourceSource);
        if (imgFile != null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
            int w = options.outWidth;
            int h = options.outHeight;
            DLog.i(TAG, resourceSource + "\\width|height> " + w + "|" + h);
            return new Pair<Integer, Integer>(w, h);
        } else {
            return null;
        }
    }

    /**
     * Returns null when AssetUtils finds no file. Both metadata keys are read before release,
     * because the retriever can't be queried afterwards. If a key is absent its value is null, and
     * parseInt then throws NumberFormatException to the caller.
     */
    public static Pair<Integer, Integer> getVideoWidthHeight(Context context, String idProject, String resourceSource) {
        File imgFile = AssetUtils.getFilePath(context, idProject, resourceSource);
        if (imgFile != null) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(imgFile.getAbsolutePath());

            String heightV = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String widthV = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                DLog.e(TAG, e);
            }

            int h = Integer.parseInt(heightV);
            int w = Integer.parseInt(widthV);

            DLog.i(TAG, resourceSource + "\\width|height> " + w + "|" + h);
            return new Pair<Integer, Integer>(w, h);
        } else {
            return null;
        }
    }

    /**
     * Returns the view size in pixels, with frame padding added. In the percentage mode both sides
     * are fractions of the container. In the pixel and reference modes, a width fraction fixes the
     * width and keeps the aspect ratio: 100x50 dip with widthPerc 0.5 in a 1000 px container gives
     * width 500, k = 0.5 and height 250. A height fraction works the same way from the height;
     * with neither fraction, the natural size is used. Without a mode and with a null sizeRef,
     * both sides stay 0.
     */
    private static Pair<Integer, Integer> getWidthHeight(Resources resources, int containerWidth, int containerHeight, Pair<Integer, Integer> sizeRef, Position layoutPosition, Rect padding) {
        float width = 0;
        float height = 0;

        if (layoutPosition.isPercSize()) {
            width = layoutPosition.getWidthPerc() * containerWidth;
            height = layoutPosition.getHeightPerc() * containerHeight;
        } else if (layoutPosition.isPixelSize()) {
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            float widthPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, layoutPosition.getWidthPixel(), displayMetrics);
            float heightPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, layoutPosition.getHeightPixel(), displayMetrics);
            // A zero fraction counts as unset here, so the width fraction takes precedence over
            // the height fraction.
            if (layoutPosition.getWidthPerc() != 0) {
                float k = heightPixel / widthPixel;
                width = layoutPosition.getWidthPerc() * containerWidth;
                height = width * k;
            } else if (layoutPosition.getHeightPerc() != 0) {
                float k = widthPixel / heightPixel;
                height = layoutPosition.getHeightPerc() * containerHeight;
                width = height * k;
            } else {
                width = widthPixel;
                height = heightPixel;
            }
        } else if (sizeRef != null) {
            float refWidth = sizeRef.first;
            float refHeight = sizeRef.second;
            if (layoutPosition.getWidthPerc() != 0) {
                float k = refHeight / refWidth;
                float w = layoutPosition.getWidthPerc() * containerWidth;

                width = w;
                height = w * k;
            } else if (layoutPosition.getHeightPerc() != 0) {
                float k = refWidth / refHeight;
                height = layoutPosition.getHeightPerc() * containerHeight;
                width = k * height;
            } else {
                width = refWidth;
                height = refHeight;
            }
        }

        int w = Math.round(width);
        int h = Math.round(height);

        // Padding is added after rounding, so the frame around the media is extra space and
        // doesn't shrink the media area.
        if (padding != null){
            w+= (padding.left + padding.right);
            h+= (padding.top + padding.bottom);
        }

        return new Pair<Integer, Integer>(w, h);
    }

    /**
     * Returns the centre point in pixels: fractions of the container, or dip values converted with
     * the display density. A 0.25 left fraction in an 800 px container gives 200. With neither
     * position mode the point is (0, 0), which getLayoutPosition treats as centred.
     */
    private static Pair<Integer, Integer> getLeftTop(DisplayMetrics displayMetrics, Position layoutPosition, int containerWidth, int containerHeight) {
        float left = 0;
        float top = 0;
        if (layoutPosition.isPercPosition()) {
            top = layoutPosition.getTopPerc() * containerHeight;
            left = layoutPosition.getLeftPerc() * containerWidth;
        } else if (layoutPosition.isPixelPosition()) {
            left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, layoutPosition.getLeftPixel(), displayMetrics);
            top = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, layoutPosition.getTopPixel(), displayMetrics);
        }

        int l = Math.round(left);
        int t = Math.round(top);
        return new Pair<Integer, Integer>(l, t);
    }

    /**
     * Anim is passed where a Position is expected, so its own position and size fields describe
     * the start state. The view starts offset by the start point minus the final point and slides
     * to offset 0: with a 1000 px decor width, a start left fraction of 0.1 (100 px) against a
     * final 0.5 (500 px) gives difX = -400. The duration is in seconds, scaled to milliseconds.
     * Returns null when start and end coincide.
     */
    public static Animation getTraslateAnimation(Activity activity, Position posA, Anim anim) {
        Resources resources = activity.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        int height = activity.getWindow().getDecorView().getHeight();
        int width = activity.getWindow().getDecorView().getWidth();

        Pair<Integer, Integer> leftTopPairA = getLeftTop(displayMetrics, anim, width, height);
        Pair<Integer, Integer> leftTopPairB = getLeftTop(displayMetrics, posA, width, height);

        int difX = leftTopPairA.first - leftTopPairB.first;
        int difY = leftTopPairA.second - leftTopPairB.second;
        if (difX != 0 || difY != 0) {
            TranslateAnimation translateAnimation = new TranslateAnimation(difX, 0, difY, 0);
            translateAnimation.setDuration(anim.getDuration() * 1000);
            translateAnimation.setInterpolator(anim.getInterpolator());
            return translateAnimation;
        }
        return null;
    }

    /**
     * Starts at the ratio of the start size to the final size and scales back to 1 about the
     * view's centre; a 200 px start width against a 400 px final width gives scaleX 0.5. Returns
     * null only when both ratios are 0, i.e. the start size is 0 in both dimensions.
     */
    public static Animation getScaleAnimation(Activity activity, Pair<Integer, Integer> sizeRef, Position posA, Anim anim, Rect padding) {
        Resources resources = activity.getResources();

        int height = activity.getWindow().getDecorView().getHeight();
        int width = activity.getWindow().getDecorView().getWidth();

        Pair<Integer, Integer> sizeA = LayoutUtils.getWidthHeight(resources, width, height, sizeRef, anim, padding);
        Pair<Integer, Integer> sizeB = LayoutUtils.getWidthHeight(resources, width, height, sizeRef, posA, padding);

        float scaleX = (float) sizeA.first / sizeB.first;
        float scaleY = (float) sizeA.second / sizeB.second;
        if (scaleX != 0f || scaleY != 0f) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(scaleX, 1, scaleY, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(anim.getDuration() * 1000);
            scaleAnimation.setInterpolator(anim.getInterpolator());
            return scaleAnimation;
        }
        return null;
    }

    /**
     * Rotates from -samples degrees back to 0 about the view's top-left corner, RotateAnimation's
     * default pivot; the duration is in seconds, scaled to milliseconds.
     */
    public static Animation getRotateAnimation(int samples, Anim anim) {
        RotateAnimation rotateAnimation = new RotateAnimation(0-samples, 0);
        rotateAnimation.setDuration(anim.getDuration()*1000);
        rotateAnimation.setInterpolator(anim.getInterpolator());
        return rotateAnimation;
    }

    /**
     * Shadow with colour gives a layered shadow and frame, shadow alone gives the shadow resource,
     * colour alone gives the coloured frame, and neither gives null, which clears the background.
     * Color.parseColor throws IllegalArgumentException for a string it can't parse. The returned
     * Rect is all zeros when there is no background.
     */
    public static Rect putFrame(View view, boolean shadowFrame, String frameColor){
        Context context = view.getContext();
        Drawable drawable = null;
        if (shadowFrame && frameColor != null){
            drawable = getFrameShadow(context, Color.parseColor(frameColor));
        } else if (shadowFrame) {
            drawable = getShadow(context);
        } else if (frameColor != null) {
            drawable = getFrame(context, Color.parseColor(frameColor));
        }

        view.setBackground(drawable);

        Rect drawablePadding = new Rect();
        if (drawable != null)
            drawable.getPadding(drawablePadding);

        DLog.d(TAG, "framePadding\\l|t|r|b> " + drawablePadding.left + "|" + drawablePadding.top + "|" + drawablePadding.right + "|" + drawablePadding.bottom);

        return drawablePadding;
    }

    /**
     * Layers draw in array order, so the frame is painted over the shadow.
     */
    private static Drawable getFrameShadow(Context context, int color){
        Drawable shadow = getShadow(context);
        Drawable frame = getFrame(context, color);

        Drawable[] layers = new Drawable[]{shadow, frame};
        LayerDrawable layerShadowFrame = new LayerDrawable(layers);

        return layerShadowFrame;
    }

    /**
     * A ShapeDrawable without a shape fills its whole bounds with the paint colour; its padding of
     * dim pixels per side is what putFrame reports back.
     */
    private static Drawable getFrame(Context context, int color){
        int dim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FRAME_PADDING, context.getResources().getDisplayMetrics());

        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setPadding(dim, dim, dim, dim);
        shapeDrawable.getPaint().setColor(color);

        return shapeDrawable;
    }

    private static Drawable getShadow(Context context){
        // The shadow's padding comes from the drawable resource itself, not from FRAME_PADDING.
        return context.getResources().getDrawable(R.drawable.shadow);
    }

    /**
     * Hides the status bar on phones when fullscreen is requested or the device is in landscape.
     * @param activity
     * @param fullscreen
     */
    public static void setUiFullscreen(Activity activity, boolean fullscreen){
        // Tablets, flagged by the isTablet boolean resource, are left untouched.
        if (!activity.getResources().getBoolean(R.bool.isTablet)){
            // The flag set replaces the decor view's previous flags, so passing VISIBLE brings a
            // hidden status bar back.
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            if (fullscreen || activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    public static void setStartLandscape(Activity activity) {
    }

    /**
     * Sorts sensor readings into four buckets, each 60 degrees wide around 0, 90, 180 and 270.
     * Readings of 0 or 180 degrees are the ones treated as landscape here. Once a reading outside
     * that case has been seen, the next landscape reading unlocks the requested orientation,
     * restores the status bar and disables the listener, so it acts once.
     */
    private static class CubeOrientationEventListener extends OrientationEventListener {
        private Activity activity;
        /**
         * Set on the first reading outside the landscape case and never cleared; it keeps the
         * listener from acting on landscape readings that arrive first.
         */
        private Boolean orientationFlag = false;

        public CubeOrientationEventListener(Activity parent) {
            super(parent, SensorManager.SENSOR_DELAY_NORMAL);
            activity = parent;
        }

        @Override
        public void onOrientationChanged(int rotation) {
            // 0 degree
            boolean isOrientation0 = false;
            // 90 degree CW
            boolean isOrientation1 = false;
            // 180 degree
            boolean isOrientation2 = false;
            // 270 degree CW
            boolean isOrientation3 = false;
            // Readings in the 30-degree gaps between buckets set no flag, so they count as outside
            // the landscape case and set orientationFlag. The -1 that OrientationEventListener
            // reports for a flat device falls into the else branch and counts as 0 degrees.
            if (rotation < 330 && rotation >= 30) {
                if (rotation >= 60 && rotation < 120) {
                    isOrientation1 = true;
                } else if (rotation >= 150 && rotation < 210) {
                    isOrientation2 = true;
                } else if (rotation >= 240 && rotation < 300) {
                    isOrientation3 = true;
                }
            } else {
                isOrientation0 = true;
            }

            boolean isOrientationLandscape = isOrientation0 || isOrientation2;

            if (!isOrientationLandscape)
                orientationFlag = true;

            if (isOrientationLandscape) {
                if (orientationFlag) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    // Passing false still hides the status bar when the configuration is already
                    // landscape, because setUiFullscreen also checks orientation.
                    setUiFullscreen(activity, false);
                    this.disable();
                }
            }
        } // end of onOrientationChanged
    }
}
