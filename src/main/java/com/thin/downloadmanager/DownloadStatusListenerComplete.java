/*
 * Listener base that makes only onDownloadComplete mandatory, with empty failure and progress
 * callbacks so subclasses override just what they need.
 */
package com.thin.downloadmanager;

public abstract class DownloadStatusListenerComplete implements
        DownloadStatusListener {

    @Override
    public abstract void onDownloadComplete(DownloadRequest downloadRequest);

    /**
     * Failures are dropped silently unless a subclass overrides this.
     */
    @Override
    public void onDownloadFailed(DownloadRequest downloadRequest,
                                 int errorCode, String errorMessage) {

    }

    @Override
    public void onProgress(DownloadRequest downloadRequest, long totalBytes,
                           long downloadedBytes, int progress) {

    }

}
