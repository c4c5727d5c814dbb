/*
 * Listener base that requires both completion and failure handling, while progress callbacks
 * default to doing nothing.
 */
package com.thin.downloadmanager;

public abstract class DownloadStatusListenerCompleteFailed implements
        DownloadStatusListener {

    @Override
    public abstract void onDownloadComplete(DownloadRequest downloadRequest);

    @Override
    public abstract void onDownloadFailed(DownloadRequest downloadRequest,
                                          int errorCode, String errorMessage);

    /**
     * Progress updates are ignored unless a subclass overrides this method.
     */
    @Override
    public void onProgress(DownloadRequest downloadRequest, long totalBytes,
                           long downloadedBytes, int progress) {

    }

}
