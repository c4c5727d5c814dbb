/*
 * Adapts the shared network image view so that the gallery can show a local bitmap instead of a
 * downloaded one.
 */
package it.ixdevex.exponet.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * The gallery's network image view: it also shows a local bitmap in place of a remote image.
 */
public class CustomNetworkImageView extends it.ixdevex.muam.network.volley.CustomNetworkImageView {

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops any remote URL, so that the local bitmap is not replaced by a download.
     */
    public void setLocalImageBitmap(Bitmap bitmap) {
        setImageUrl(null, null);
        // The bitmap is set after the URL is cleared, so the parent's onLayout sees an empty URL
        // with a drawable and keeps this bitmap.
        setImageBitmap(bitmap);
    }
}
