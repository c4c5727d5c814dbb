/*
 * An Android service, both bound and started, that downloads files with ThinDownloadManager,
 * tracks a state and progress for each tag id, and unzips each finished archive next to its story
 * folder. Clients bind, call putDownload, read getState and getDownloadProgress, and may register
 * one listener per tag. The shared status map is guarded by synchronizing on downloadStatuses; its
 * states are saved as JSON in the default SharedPreferences and reloaded when the service is
 * constructed. Download callbacks update the map and then forward the event to the tag's listener.
 * While a download is starting or running, the service stays in the foreground with a Wi-Fi lock
 * held, and saveAndStop releases both once no entry is DOWNLOADING.
 */
package it.ixdevex.muam.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import it.ixdevex.muam.MuamApplication;
import it.ixdevex.muam.R;
import it.ixdevex.muam.SharedVariable;
import it.ixdevex.muam.network.UserAgent;
import it.ixdevex.muam.utils.AnalyticsUtils;
import it.ixdevex.muam.utils.DLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

/**
 * Background service manager implementation.
 * It permits to put and get statuses of downloads.
 * It manages saving internal statuses and progress in {@link android.content.SharedPreferences}.
 */
public class DownloadService extends Service {

    private static final String TAG = DownloadService.class.getSimpleName();

    /**
     * These state values are stored per tag. getState also returns 0, the same value as NONE, for
     * tags it has never seen.
     */
    public static final int NONE = 0;
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOADED = 2;
    public static final int FAILED = 3;
    public static final int UNKNOWN = -1;

    public static final int NOTIFICATION_ID = 1234567890;
    private static final int DEFAULT_MAX_RETRIES = 1;

    private final IBinder downloadBinder = new DownloadBinder();
    private int startId;

    private ThinDownloadManager downloadManager = new ThinDownloadManager();
    /**
     * Sets an initial timeout of 5000 ms, DEFAULT_MAX_RETRIES retries and a backoff multiplier of
     * 1.
     */
    private DefaultRetryPolicy downloadRetryPolicy = new DefaultRetryPolicy(5000, DEFAULT_MAX_RETRIES, 1);
    private DownloadStatusListener downloadListener = new DownloadStatusListener() {
        @Override
        public void onDownloadComplete(final DownloadRequest request) {
            synchronized (downloadStatuses) {
                // Looks up the entry that putDownload stored under this request's tag id.
                DownloadStatus downloadStatus = downloadStatuses.get(request.getTagId());
                downloadStatus.state = DOWNLOADED;
                // The status is persisted before unzipping. If extraction fails, no content
                // exists, so the download is reported as failed.
                saveAndStop();
                // The destination URI string is used directly as the file path of the archive.
                if (!unzipAndDelete(request.getDestinationURI().toString())) {
                    // This call re-enters the same monitor on the same thread. It overwrites
                    // DOWNLOADED with FAILED, saves again, and reports error code 0 to the tag's
                    // listener.
                    onDownloadFailed(request, 0, "Extraction failed");
                    return;
                }

                DownloadStatusListener destinationListener = downloadStatusMaps.get(request.getTagId());
                if (destinationListener != null) {
                    destinationListener.onDownloadComplete(request);
                    // The listener is removed after a completion or failure, so it gets at most
                    // one final callback. Progress callbacks leave it registered.
                    downloadStatusMaps.remove(request.getTagId());
                }

                //Analytics
                AnalyticsUtils.event("Stories", "DownloadCompleted", request.getTagName(), 1);
            }
        }

        @Override
        public void onDownloadFailed(final DownloadRequest request, int errorCode, String errorMessage) {
            synchronized (downloadStatuses) {
                DownloadStatus downloadStatus = downloadStatuses.get(request.getTagId());
                downloadStatus.state = FAILED;
                saveAndStop();

                DownloadStatusListener destinationListener = downloadStatusMaps.get(request.getTagId());
                if (destinationListener != null) {
                    destinationListener.onDownloadFailed(request, errorCode, errorMessage);
                    downloadStatusMaps.remove(request.getTagId());
                }

                //Analytics
                AnalyticsUtils.event("Stories", "DownloadFailed", request.getTagName(), 1);
            }
        }

        @Override
        public void onProgress(final DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {
            synchronized (downloadStatuses) {
                DownloadStatus downloadStatus = downloadStatuses.get(request.getTagId());
                // Progress is kept only in memory. It is transient, so it is never persisted.
                downloadStatus.progress = progress;

                DownloadStatusListener destinationListener = downloadStatusMaps.get(request.getTagId());
                if (destinationListener != null) {
                    destinationListener.onProgress(request, totalBytes, downloadedBytes, progress);
                }
            }
        }
    };

    private WifiManager.WifiLock wifiLock;
    private boolean isDownloadInProgress = false;

    /**
     * This initializer runs when the service is constructed, before onCreate, so it reads
     * preferences through the application context.
     */
    private final Map<String, DownloadStatus> downloadStatuses = loadStatus();
    /**
     * Holds one listener per tag id and is not persisted. Registering again for the same tag
     * replaces the earlier listener.
     */
    private final Map<String, DownloadStatusListener> downloadStatusMaps = new HashMap<>();

    public class DownloadBinder extends Binder {
        /**
         * Gives a bound client in the same process direct access to the public download methods.
         */
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock is created once here and only acquired and released by startService and
        // stopService.
        wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
    }


    /**
     * Save status and stop only if there are no downloads in progress
     */
    private void saveAndStop() {
        synchronized (downloadStatuses) {
            // The status is saved on every call, even when other downloads keep the service
            // running.
            saveStatus();
            // keep running while any download is still in progress, else stop
            for (Map.Entry<String, DownloadStatus> element : downloadStatuses.entrySet()) {
                if (element.getValue().state == DOWNLOADING) {
                    return;
                }
            }
            stopService();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept so that stopSelf(startId) stops the service only if no newer start request has
        // arrived since.
        this.startId = startId;
        // After being killed, the service is not recreated. Only the saved states survive.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // the binder lets the client operate on the service
        return downloadBinder;
    }

    // Downloads API
    public int putDownload(String sourceURL, String destinationURI, String tagId, String tagName) {
        // The service is made started and foreground before the request is queued.
        startService();
        Uri srcUri = Uri.parse(sourceURL);
        final Uri destinationUri = Uri.parse(destinationURI);
        DownloadRequest downloadRequest = new DownloadRequest(srcUri)
                .setRetryPolicy(downloadRetryPolicy)
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.NORMAL)
                .setStatusListener(downloadListener)
                .setTagId(tagId)
                .setTagName(tagName)
                .addCustomHeader("User-Agent", UserAgent.HTTP_USERAGENT_VALUE);
        synchronized (downloadStatuses) {
            // Replaces any earlier entry for the tag and resets its progress to 0. It is stored
            // before the request is queued so that the callbacks find it.
            downloadStatuses.put(tagId, new DownloadStatus(DOWNLOADING));
        }
        return downloadManager.add(downloadRequest);
    }

    public int getDownloadProgress(String tagId) {
        synchronized (downloadStatuses) {
            DownloadStatus downloadStatus = downloadStatuses.get(tagId);
            return (downloadStatus != null) ? downloadStatus.progress : 0;
        }
    }

    public int getState(String tagId) {
        synchronized (downloadStatuses) {
            DownloadStatus downloadStatus = downloadStatuses.get(tagId);
            return (downloadStatus != null) ? downloadStatus.state : 0;
        }
    }

    private void startService() {
        // The flag makes repeated putDownload calls start the service, enter the foreground and
        // acquire the lock only once. This matches the single release in stopService.
        if (!isDownloadInProgress) {
            isDownloadInProgress = true;
            // BoundService might not have been started before
            startService(new Intent(this, DownloadService.class));
            startForeground(NOTIFICATION_ID, getForegroundNotification());
            // acquiring Wi-Fi Lock
            if (wifiLock != null) {
                wifiLock.acquire();
            }
        }
    }

    private void stopService() {
        if (isDownloadInProgress) {
            isDownloadInProgress = false;
            stopForeground(true);
            stopSelf(startId);
            // releasing Wi-Fi Lock
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }

    private Notification getForegroundNotification() {
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        return new Notification.Builder(this)
                .setContentTitle(getText(R.string.app_name))
                .setContentText(getText(R.string.downloader_notifymessage))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setLargeIcon(icon)
                .build();
    }

    @Override
    public void onDestroy() {
        downloadManager.release();
    }

    /**
     * Returns true only when the archive exists, every entry passes the path check, and extraction
     * and deletion complete without an exception.
     */
    private boolean unzipAndDelete(String destinationURI) {
        try {
            File zipFile = new File(destinationURI);
            if (zipFile.exists()) {
                ZipFile zip = new ZipFile(zipFile);
                // The archive sits two levels below the story folder and is extracted into that
                // folder's parent. For example, a/b/c/x.zip gives a story folder a/b and a target
                // a.
                File storyFolder = zipFile.getParentFile().getParentFile();
                File destinationDir = new File(storyFolder.getParent());
                String destinationPath = destinationDir.getCanonicalPath();
                // Every entry is checked before anything is extracted. For example, an entry
                // "../x" resolves outside the target and aborts the whole archive.
                for (Object header : zip.getFileHeaders()) {
                    String entryName = ((FileHeader) header).getFileName();
                    String entryPath = new File(destinationDir, entryName).getCanonicalPath();
                    if (!entryPath.equals(destinationPath)
                            && !entryPath.startsWith(destinationPath + File.separator)) {
                        throw new IOException("Zip entry outside of destination folder: " + entryName);
                    }
                }
                zip.extractAll(storyFolder.getParent());
                // Removes the story folder, including the downloaded archive inside it, after
                // extraction.
                deleteRecursive(storyFolder);
                return true;
            }
        } catch (Exception e) {
            // Any exception is logged and leads to false, which the completion callback reports as
            // "Extraction failed".
            DLog.a(TAG, e);
        }
        return false;
    }

    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    private void saveStatus() {
        Context context = MuamApplication.getApplication();
        // Only state is written, because progress is transient. For example, {"tagA":{"state":2}}.
        String jsonString = new GsonBuilder().create().toJson(downloadStatuses);
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(SharedVariable.PREF_DL_STATUS, jsonString)
                .commit();
    }

    private Map<String, DownloadStatus> loadStatus() {
        Context context = MuamApplication.getApplication();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // The "{}" default makes the first run start with an empty map.
        String jsonString = pref.getString(SharedVariable.PREF_DL_STATUS, "{}");
        Type type = new TypeToken<Map<String, DownloadStatus>>() {
        }.getType();
        return new GsonBuilder().create().fromJson(jsonString, type);
    }

    public void putDownloaded(String tagId) {
        synchronized (downloadStatuses) {
            // Marks a tag as downloaded without downloading it, and writes to preferences only
            // when the state actually changes.
            if (!downloadStatuses.containsKey(tagId) || downloadStatuses.get(tagId).state != DOWNLOADED) {
                downloadStatuses.put(tagId, new DownloadStatus(DOWNLOADED));
                saveStatus();
            }
        }
    }

    public void addDownloadStatusListener(String tagId, DownloadStatusListener downloadStatusListener) {
        downloadStatusMaps.put(tagId, downloadStatusListener);
    }

    private class DownloadStatus {
        @SerializedName("state")
        int state;
        transient int progress;

        public DownloadStatus(int state) {
            this.state = state;
            this.progress = 0;
        }
    }
}
