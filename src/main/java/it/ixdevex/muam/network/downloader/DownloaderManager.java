/*
 * Queues file downloads through one shared ThinDownloadManager held by an enum singleton, created
 * on first use of INSTANCE. The put overloads all end in put(url, path, listener): the shorter
 * forms build the server address with NetUtils and the local file path with AssetUtils. The last
 * form builds a request with the shared retry policy, normal priority and the app's User-Agent
 * header. Each call returns the id the download manager assigns to the request.
 */
package it.ixdevex.muam.network.downloader;

import android.net.Uri;

import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import it.ixdevex.muam.MuamApplication;
import it.ixdevex.muam.network.NetUtils;
import it.ixdevex.muam.network.UserAgent;
import it.ixdevex.muam.utils.AssetUtils;
import it.ixdevex.muam.utils.DLog;

public enum DownloaderManager {
    INSTANCE;

    private static final String TAG = DownloaderManager.class.getSimpleName();
    private MuamApplication muamApplication;
    private ThinDownloadManager downloadManager;
    private DefaultRetryPolicy defaultRetryPolicy;
    private DownloadStatusListener downloadListener;

    private static final int DEFAULT_MAX_RETRIES = 1;

    private DownloaderManager() {
        muamApplication = MuamApplication.getApplication();
        downloadManager = new ThinDownloadManager();
        // 5000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry keeps the same
        // timeout.
        defaultRetryPolicy = new DefaultRetryPolicy(5000, DEFAULT_MAX_RETRIES, 1.0f);
        downloadListener = null;
    }

    public ThinDownloadManager getDownloadManager() {
        return downloadManager;
    }

    public int put(String fileName) {
        // Passes the stored listener, which the constructor sets to null.
        return put(null, null, fileName, downloadListener);
    }

    public int put(String fileName, DownloadStatusListener listener) {
        return put(null, null, fileName, listener);
    }

    public int put(String local, String remote, String fileName) {
        return put(local, remote, fileName, null);
    }

    public int put(String local, String remote, String fileName, DownloadStatusListener listener) {
        // With remote "r" and fileName "a.png" the composed r and a.png path is resolved on the
        // server; with remote null only fileName is.
        String url = NetUtils.getServerNomaUrl(remote != null ? NetUtils.composePath(remote, fileName) : fileName);
        String path = AssetUtils.getFilePath(muamApplication, local, fileName).getPath();
        return put(url, path, listener);
    }

    public int put(String url, String path, DownloadStatusListener listener) {
        Uri uri = Uri.parse(url);
        Uri dest = Uri.parse(path);
        DLog.i(TAG, "put> " + uri + " => " + dest);
        DownloadRequest request = new DownloadRequest(uri)
                .setRetryPolicy(defaultRetryPolicy)
                .setDestinationURI(dest)
                .setPriority(DownloadRequest.Priority.NORMAL)
                .setStatusListener(listener)
                .addCustomHeader("User-Agent", UserAgent.HTTP_USERAGENT_VALUE);
        return downloadManager.add(request);
    }
}
