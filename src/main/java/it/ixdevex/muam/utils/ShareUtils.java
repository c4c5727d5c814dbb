/*
 * Shares story content through a system chooser or a Facebook link dialog. genericShare builds an
 * ACTION_SEND intent with localized text. When a file is given, it first copies the file through
 * getProviderUri into the app's files/share folder so that it can be exposed as a content URI.
 * facebookInit must run before facebookShare, which accepts the dialog it returned, including
 * null.
 */
package it.ixdevex.muam.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import it.ixdevex.muam.R;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class ShareUtils {

    private static final String TAG = ShareUtils.class.getSimpleName();
    /**
     * Must equal the authority of a FileProvider declared in the manifest, or getUriForFile throws
     * and genericShare only logs the error.
     */
    private static final String PROVIDER_AUTH = "it.galratia.noma.fileprovider";
    private static final String PROVIDER_FOLDER = "share";

    // Copies the file into the provider folder and returns its content URI
    private static Uri getProviderUri(Context context, File source) throws Exception {

        File destFolder = new File(context.getFilesDir(), PROVIDER_FOLDER);
        if (!destFolder.exists())
            destFolder.mkdir();

        File destFile = new File(destFolder, source.getName());
        if (!destFile.exists())
            destFile.createNewFile();

        // Any earlier copy with this name is fully replaced.
        FileUtils.copyFile(source, destFile);

        // The share folder must be covered by the provider's path configuration for getUriForFile
        // to accept the destination file.
        Uri shareUri = FileProvider.getUriForFile(context, PROVIDER_AUTH, destFile);
        DLog.d(TAG, "shareUri> " + shareUri);
        return shareUri;
    }

    public static void genericShare(Context context, String storyTitle, File file) {
        try {
            Resources resources = context.getResources();
            String title = resources.getString(R.string.share_title);
            // The share_body resource must hold a format specifier that receives storyTitle.
            String body = String.format(resources.getString(R.string.share_body), storyTitle);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            shareIntent.putExtra(Intent.EXTRA_TEXT, body);

            if (file == null) {
                shareIntent.setType("text/plain");
            } else {
                shareIntent.setType("*/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, getProviderUri(context, file));
                // Grants the receiving app temporary read access to the content URI; without it
                // the target cannot open the stream.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(Intent.createChooser(shareIntent, title));
        } catch (Exception additionalMessage) {
            DLog.e(TAG, additionalMessage);
        }
    }

    public static ShareDialog facebookInit(Activity activity) {
        // Stays null if SDK initialization or dialog creation throws.
        ShareDialog shareDialog = null;
        try {
            FacebookSdk.sdkInitialize(activity);
            shareDialog = new ShareDialog(activity);
        } catch (Exception e) {
            DLog.e(TAG, e);
        }
        return shareDialog;
    }

    public static void facebookShare(ShareDialog shareDialog, String endPoint) {
        try {
            // Does nothing on a null dialog or when link sharing cannot be shown.
            if (shareDialog != null && ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(endPoint))
                        .build();

                shareDialog.show(linkContent);
            }
        } catch (Exception e) {
            DLog.e(TAG, e);
        }
    }

    public static void facebookLogout() {
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            DLog.e(TAG, e);

        }

    }

    public static void twitterInit(Context context) {
    }

    public static void twitterShare(Context context, String storyTitle, File providerFile) {
    }
}
