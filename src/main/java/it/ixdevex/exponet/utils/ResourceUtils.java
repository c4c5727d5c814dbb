package it.ixdevex.exponet.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import it.ixdevex.muam.utils.DLog;

import java.io.InputStream;

public class ResourceUtils {
    private static final String TAG = "ResourceUtils";

    public static final String ASSETS_PREFIX = "assets://";
    public static final String FILE_PREFIX = "file://";

    /**
     * Inserisce una risorsa in una CustomNetworkImageView.
     * Se la risorsa e' locale (inizia per file:// o assets://) viene caricata l'immagine immediatamente.
     * Se la risorsa e' remota viene mostrata l'immagine di default fino a quando l'immagine vera non viene scaricata.
     *
     * @param url              risorsa locale o remota.
     * @param imageView        imageView contenitore.
     * @param imageLoader      loader utilizzato per caricare l'immagine remota.
     * @param defaultImageRes  immagine di default.
     * @param errorImageRes immagine da mettere in caso di errore.
     */
    private static void putImage(Context context, String url, CustomNetworkImageView imageView, ImageLoader imageLoader, int defaultImageRes, int errorImageRes) {
        // The url must not be null: toLowerCase runs outside any try. The prefix match ignores
        // case, but the remaining path keeps its original case.
        if (url.toLowerCase().startsWith(FILE_PREFIX)) // risorsa locale
        {
            try {
                imageView.setLocalImageBitmap(BitmapFactory.decodeFile(url.substring(FILE_PREFIX.length())));
            } catch (Exception e) {
                DLog.e(TAG, e);
            }
        } else if (url.toLowerCase().startsWith(ASSETS_PREFIX)) // risorsa locale delle assets
        {
            InputStream streamIcon = null;
            try {
                String assetName = url.substring(ASSETS_PREFIX.length());
                streamIcon = context.getAssets().open(assetName);
                imageView.setLocalImageBitmap(BitmapFactory.decodeStream(streamIcon));
            } catch (Exception e) {
                DLog.e(TAG, e);
            } finally {
                // The stream is closed whether or not decoding succeeded; errors while closing are
                // ignored.
                if (streamIcon != null) {
                    try {
                        streamIcon.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } else { // risorsa remota
            // Default and error images are set before setImageUrl so they apply to the request it
            // starts.
            imageView.setDefaultImageResId(defaultImageRes);
            imageView.setErrorImageResId(errorImageRes);
            imageView.setImageUrl(url, imageLoader);
        }
    }

    /**
     * Inserisce una risorsa in una CustomNetworkImageView senza immagine di default ne' di errore.
     */
    public static void putImage(Context context, String url, CustomNetworkImageView imageView, ImageLoader imageLoader) {
        // Zero for both means no default image and no error image.
        putImage(context, url, imageView, imageLoader, 0, 0);
    }
}
