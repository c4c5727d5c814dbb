package com.thin.downloadmanager;

/**
 * Replacement for thin-downloadmanager (not served here): what a download reports, on the main
 * thread.
 */
public interface DownloadStatusListener {

    void onDownloadComplete(DownloadRequest downloadRequest);

    void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}
