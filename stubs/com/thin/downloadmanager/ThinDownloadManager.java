package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Replacement for thin-downloadmanager (not served here), written from the app's callers. Each
 * request is an HTTP GET on a worker thread, with its headers, timeout and retries; the body is
 * written to the destination file (its folders made first). Progress, completion and failure
 * reach the request's listener on the main thread: a failure carries the HTTP status, or
 * ERROR_CONNECTION when the server could not be reached or the transfer broke. A cancelled
 * download stops, drops its partial file and reports nothing more.
 */
public class ThinDownloadManager {

    /** The code that the app counts as a network error. */
    static final int ERROR_CONNECTION = 1004;

    /**
     * There are always three worker threads here, while the real manager also takes a pool size in
     * its constructor.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger lastId = new AtomicInteger();
    private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();

    public int add(final DownloadRequest request) {
        final int id = lastId.incrementAndGet();
        request.setDownloadId(id);
        requests.put(id, request);
        executor.execute(() -> {
            try {
                download(request);
            } finally {
                requests.remove(id);
            }
        });
        return id;
    }

    /** Stops the worker threads; downloads still running are interrupted. */
    public void release() {
        executor.shutdownNow();
    }

    public void cancel(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null)
            request.cancel();
    }

    private void download(DownloadRequest request) {
        File destination = new File(request.getDestinationURI().getPath());
        DefaultRetryPolicy policy = request.retryPolicy;
        int timeout = policy.initialTimeoutMs;
        for (int attempt = 0; ; attempt++) {
            try {
                int status = transfer(request, destination, timeout);
                if (request.isCancelled()) {
                    destination.delete();
                } else if (status / 100 == 2) {
                    post(request, listener -> listener.onDownloadComplete(request));
                } else {
                    destination.delete();
                    post(request, listener -> listener.onDownloadFailed(request, status, "HTTP " + status));
                }
                return;
            } catch (IOException e) {
                destination.delete();
                if (request.isCancelled())
                    return;
                if (attempt >= policy.maxRetries) {
                    post(request, listener -> listener.onDownloadFailed(request, ERROR_CONNECTION, String.valueOf(e)));
                    return;
                }
                timeout += Math.round(timeout * policy.backoffMultiplier);
            }
        }
    }

    /** Returns the HTTP status; the body is written only for a 2xx answer. */
    private int transfer(DownloadRequest request, File destination, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            for (Map.Entry<String, String> header : request.headers.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
            int status = connection.getResponseCode();
            if (status / 100 != 2)
                return status;
            long total = connection.getContentLengthLong();
            File folder = destination.getParentFile();
            if (folder != null)
                folder.mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[16 * 1024];
                long done = 0;
                int lastProgress = -1;
                for (int read; (read = in.read(buffer)) != -1; ) {
                    if (request.isCancelled())
                        return status;
                    out.write(buffer, 0, read);
                    done += read;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        final long downloaded = done;
                        post(request, listener -> listener.onProgress(request, total, downloaded, progress));
                    }
                }
            }
            return status;
        } finally {
            connection.disconnect();
        }
    }

    private interface Report {
        void to(DownloadStatusListener listener);
    }

    private void post(DownloadRequest request, Report report) {
        final DownloadStatusListener listener = request.statusListener;
        if (listener != null)
            mainHandler.post(() -> report.to(listener));
    }
}
