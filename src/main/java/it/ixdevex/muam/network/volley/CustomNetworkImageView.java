/*
 * Extends Volley's NetworkImageView with two things: a listener called when a non-null bitmap is
 * set, and a record of the last URL. onLayout reads that URL to keep a locally set bitmap. The
 * three-argument setImageUrl stores the listener and then takes the normal path.
 */
package it.ixdevex.muam.network.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that tells a listener when its image arrives, and that also shows local
 * bitmaps: with no URL, a bitmap set on it stays instead of being cleared at the next layout.
 */
public class CustomNetworkImageView extends NetworkImageView {

    public interface CustomNetworkImageViewListener {
        void imageUpdated(CustomNetworkImageView view);
    }

    /**
     * The last URL given. onLayout reads it to tell remote images from local ones.
     */
    private String url;
    private CustomNetworkImageViewListener listener;

    public CustomNetworkImageView(Context context) {
        super(context);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // The URL is recorded before the parent starts loading, so a layout pass triggered during
        // the load already sees it.
        this.url = url;
        super.setImageUrl(url, imageLoader);
    }

    public void setImageUrl(String url, ImageLoader imageLoader, CustomNetworkImageViewListener listener) {
        // The listener is stored before the load begins, so it hears of this load's bitmap,
        // including one that arrives from the cache at once.
        this.listener = listener;
        setImageUrl(url, imageLoader);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Only non-null bitmaps reach the listener. Clearing the image does not call it.
        if (bitmap != null && listener != null)
            listener.imageUpdated(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With no URL and an image already shown, the parent's onLayout is skipped. That step
        // would otherwise reload or clear the image for the empty URL.
        if (TextUtils.isEmpty(url) && getDrawable() != null)
            return;
        super.onLayout(changed, left, top, right, bottom);
    }
}
