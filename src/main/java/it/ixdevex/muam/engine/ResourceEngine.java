/*
 * Prepares the local files a story needs before it is shown. It works out which resources are
 * still missing, copies those bundled in the app's assets, downloads the rest over HTTP, and then
 * unpacks any cube-texture archives. getResources starts up to two sources, the asset copy and the
 * HTTP download, and both report progress and completion through one shared AssetsInterface
 * object. When the last source ends without errors, the prepared unzip task runs, or the success
 * runnable is posted if there is no unzip task. A progress dialog, with the screen kept on, covers
 * the work, and cancel() stops every running part. When nothing is missing and all textures are
 * already unzipped, the success runnable runs at once.
 */
package it.ixdevex.muam.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import it.ixdevex.muam.R;
import it.ixdevex.muam.SharedVariable;
import it.ixdevex.muam.activity.StoryDetailsActivity;
import it.ixdevex.muam.cubeimmersive.CubeimmersiveUtils;
import it.ixdevex.muam.cubeimmersive.performance.GPUPerformance;
import it.ixdevex.muam.network.NetUtils;
import it.ixdevex.muam.network.bean.Story;
import it.ixdevex.muam.network.downloader.DownloaderManager;
import it.ixdevex.muam.network.reply.NomaStoryReply;
import it.ixdevex.muam.utils.AnalyticsUtils;
import it.ixdevex.muam.utils.AssetUtils;
import it.ixdevex.muam.utils.DLog;
import it.ixdevex.muam.utils.UIutils;
import it.ixdevex.muam.view.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResourceEngine {
    final public static boolean OPENGL_MOSAIC = false;
    private static final String TAG = "ResourceEngine";

    private StoryDetailsActivity storyDetailsActivity;

    CustomProgressDialog customProgressDialog;
    AssetsExtractor assetsExtractor;
    AssetsDownloader assetsDownloader;
    UnzipAndMosaic unzipAndMosaic;
    /**
     * Set by cancel() and reset at the start of getResources; onEndUpdate and progressEnd check it
     * so completions that arrive after a cancel show no popup, mark nothing downloaded and log no
     * analytics.
     */
    private boolean isCancelled;

    public ResourceEngine(StoryDetailsActivity storyDetailsActivity) {
        this.storyDetailsActivity = storyDetailsActivity;
    }

    /**
     * Posts the callback to the activity's UI thread; a null callback is ignored and an exception
     * raised while posting is logged, not rethrown.
     */
    private static void runnable(Activity activity, Runnable runnableOk) {
        if (runnableOk != null) {
            try {
                activity.runOnUiThread(runnableOk);
            } catch (Exception e) {
                DLog.e(TAG, e);
            }
        }
    }

    /**
     * Records the first successful download of a non-embedded story. The stored set is copied into
     * a new HashSet before adding, because the instance returned by getStringSet must not be
     * modified in place.
     */
    private static void checkIfNewStoryDownloaded(Context context, String storyId) {
        if (!AssetUtils.isEmbeddedStory(context, storyId)) {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            Set<String> stringSet = new HashSet<>(pref.getStringSet(SharedVariable.PREF_DL_STORIES, new HashSet<String>()));
            // add returns false for an id already stored, so a repeat download neither fires the
            // event nor rewrites the preference.
            if (stringSet.add(storyId)) {
                // The reported count includes embedded stories: e.g. 2 stored ids plus this one,
                // with 3 embedded stories, gives 6.
                int size = stringSet.size() + AssetUtils.countEmbeddedStory(context);
                AnalyticsUtils.event("Stories", "NewStoryDownloaded", "" + size, (long) size);
                pref.edit().putStringSet(SharedVariable.PREF_DL_STORIES, stringSet).apply();
            }
        }
    }

    public synchronized void getResources(boolean downloadHd, final Story story, final NomaStoryReply nomaStoryReply, final Runnable runnableOk, final Runnable runnableKo) {
        isCancelled = false;
        final String baseUrl = NetUtils.getServerNomaUrl(story.getResourceBaseUrl());
        customProgressDialog = CustomProgressDialog.initialize(storyDetailsActivity, true, baseUrl, story.getMapIcon(), story.getName());
        final String storyId = story.getId();

        final List<String> listAsset = AssetUtils.getAssetsFiles(storyDetailsActivity, storyId);
        final Set<String> resources = AssetUtils.getResources(nomaStoryReply, downloadHd);

        final String shareIcon = story.getShareIcon();
        if (shareIcon != null) {
            resources.add(shareIcon);//aggiungo lla'immagine di ondivida
        }
        // The two calls differ only in the fourth flag; the first set is handed to the asset
        // extractor and the second to the HTTP downloader.
        final Set<String> downloadableAsset = AssetUtils.checkPresenceAssence(storyDetailsActivity, storyId, resources, listAsset, true, true);
        final Set<String> downloadableHttp = AssetUtils.checkPresenceAssence(storyDetailsActivity, storyId, resources, listAsset, false, true);
        // Stays true only if every cube texture is already unzipped for this GPU's quality level;
        // one archive not yet unzipped forces the work path.
        boolean alreadyUncompressed = true;
        for (Map.Entry<String, String> cube : nomaStoryReply.getCubeTexture().entrySet()) {
            alreadyUncompressed &= CubeimmersiveUtils.alreadyUnzipped(storyDetailsActivity, storyId, cube.getValue(), GPUPerformance.INSTANCE.isHdGpu());
        }

        final boolean hasAsset = downloadableAsset.size() > 0;
        final boolean hasHttp = downloadableHttp.size() > 0;

        if (hasAsset || hasHttp || !alreadyUncompressed) {
            storyDetailsActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            customProgressDialog.show(storyDetailsActivity.getSupportFragmentManager(), "customDialog");

            final Map<String, String> cubeTexture = nomaStoryReply.getCubeTexture();
            final boolean haveZipFile = cubeTexture != null && cubeTexture.size() > 0;

            // only the asset copy and the http download report progress and completion
            final int progressCntSize = (hasAsset ? 1 : 0) + (hasHttp ? 1 : 0);

            // State shared by all sources. sourceCnt counts down once per onEnd, while errors and
            // the network flag accumulate, so the outcome is decided exactly once, when the last
            // source ends.
            final AssetsInterface assetsInterface = new AssetsInterface() {
                // One slot per started source, indexed by the id each worker was given.
                final private int progressCnt[] = new int[progressCntSize];
                int sourceCnt = progressCntSize;
                int errCnt = 0;
                boolean networkErr = false;

                @Override
                public void onProgress(int downloadId, int prog) {
                    progressCnt[downloadId] = prog;
                    onProgressUpdate();
                }

                @Override
                public void onEnd(int downloadId, int errCnt, boolean isNetworkErr) {
                    sourceCnt--;
                    this.errCnt += errCnt;
                    this.networkErr |= isNetworkErr;
                    onEndUpdate();
                }

                // A network error and any other error lead to the same result: the dialog closes
                // and a failure popup is shown, with runnableKo passed to it.
                void onEndUpdate() {
                    if (sourceCnt == 0 && !isCancelled) {
                        if (networkErr) {
                            dismissDialog();
                            UIutils.showPopUp(storyDetailsActivity, R.string.call_title, R.string.call_downloadfailedalertbody, runnableKo);
                        } else if (errCnt > 0) {
                            dismissDialog();
                            UIutils.showPopUp(storyDetailsActivity, R.string.call_title, R.string.call_downloadfailedalertbody, runnableKo);
                        } else {
                            storyDetailsActivity.setDownloaded();
                            // When an unzip task was prepared, it runs now and itself dismisses
                            // the dialog and posts runnableOk in its onPostExecute.
                            if (unzipAndMosaic != null) {
                                unzipAndMosaic.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
                            } else {
                                printFile(storyDetailsActivity);
                                dismissDialog();
                                runnable(storyDetailsActivity, runnableOk);
                            }
                        }
                    }
                }

                void onProgressUpdate() {
                    float tot = 0;
                    for (int x : progressCnt) {
                        tot += x;
                    }
                    // Averages the sources: e.g. the asset copy at 100 and the HTTP download at 40
                    // shows 70.
                    float prog = tot / progressCnt.length;
                    customProgressDialog.setProgress(Math.round(prog));
                }
            };

            // Ids are given in start order, so the asset copy gets 0 and the HTTP download gets 0
            // or 1, matching the slots of progressCnt.
            int downloadId = 0;
            if (hasAsset) {
                assetsExtractor = new AssetsExtractor(storyDetailsActivity, downloadId++);
                assetsExtractor.setData(storyId, assetsInterface, downloadableAsset);
                assetsExtractor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            }

            if (hasHttp) {
                assetsDownloader = new AssetsDownloader(storyDetailsActivity, downloadId++);
                assetsDownloader.setData(story.getName(), storyId, assetsInterface);
                assetsDownloader.run(baseUrl, downloadableHttp);
            }

            // The unzip task is created here but, when a copy or download was started, it runs
            // only from onEndUpdate after they succeed; otherwise it starts immediately.
            if (haveZipFile) {
                unzipAndMosaic = new UnzipAndMosaic(downloadId++);
                unzipAndMosaic.setData(storyId, nomaStoryReply, assetsInterface, runnableOk);
                if (!hasAsset && !hasHttp) {
                    unzipAndMosaic.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
                }
            } else {
                // Cleared so that onEndUpdate does not run an unzip task left from an earlier
                // call.
                unzipAndMosaic = null;
            }
        } else {
            // Nothing to fetch or unpack: no dialog is shown and the screen flag is untouched.
            runnable(storyDetailsActivity, runnableOk);
        }
    }

    /**
     * The isAdded guard makes this do nothing for a dialog never shown or already dismissed; state
     * loss is allowed because completion can arrive after the activity saved its state.
     */
    private void dismissDialog() {
        if (customProgressDialog.isAdded()) {
            customProgressDialog.dismissAllowingStateLoss();
            storyDetailsActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Cancels every worker still referenced, then closes the dialog and clears the keep-screen-on
     * flag if the dialog is showing.
     */
    synchronized public void cancel() {
        isCancelled = true;

        if (assetsExtractor != null) {
            assetsExtractor.cancel(true);
        }
        if (assetsDownloader != null) {
            assetsDownloader.cancel();
        }
        if (unzipAndMosaic != null) {
            unzipAndMosaic.cancel(true);
        }

        if (customProgressDialog != null) {
            if (customProgressDialog.isAdded()) {
                customProgressDialog.dismissAllowingStateLoss();
                storyDetailsActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    private interface AssetsInterface {
        void onProgress(int downloadId, int prog);

        void onEnd(int downloadId, int errCnt, boolean isNetworkError);

    }

    /**
     * Queues one ThinDownloadManager request per file, reports averaged progress, and calls onEnd
     * once, when its list of pending request ids becomes empty.
     */
    private class AssetsDownloader {

        private Context context;
        private int downloadId;
        private Map<Integer, Integer> progressAssetCnt;
        private List<Integer> downloadList;
        String storyName;
        String storyId;
        private int errorCnt;
        private int errorNetworkCnt;
        AssetsInterface assetsInterface;

        public AssetsDownloader(Context context, int downloadId) {
            this.context = context;
            this.downloadId = downloadId;
            downloadList = new ArrayList<>();
        }

        public void setData(String storyName, String storyId, AssetsInterface assetsInterface) {
            this.storyName = storyName;
            this.storyId = storyId;
            this.assetsInterface = assetsInterface;
        }

        /**
         * Cancels pending requests and clears the callback, so later listener events reach no one.
         */
        synchronized public void cancel() {

            ThinDownloadManager downloadManager = DownloaderManager.INSTANCE.getDownloadManager();
            for (Integer assetImage : downloadList) {
                downloadManager.cancel(assetImage);
            }
            downloadList.clear();

            storyName = null;
            storyId = null;
            assetsInterface = null;
        }

        /**
         * Resets the counters, then registers one request per file; each progress entry starts at
         * 0, so files not yet started pull the average down.
         */
        synchronized public void run(String baseUrl, Set<String> downloadables) {
            progressAssetCnt = new HashMap<>();

            errorCnt = 0;
            errorNetworkCnt = 0;

            downloadList.clear();

            for (String fileName : downloadables) {
                String url = NetUtils.composePath(baseUrl, fileName);
                File dest = AssetUtils.getFilePath(context, storyId, fileName);
                // This local id is the download manager's request id, not the source slot held in
                // the field of the same name.
                int downloadId = DownloaderManager.INSTANCE.put(url, dest.getPath(), downloadListener);
                DLog.i(TAG, downloadId + "> " + url);
                downloadList.add(downloadId);
                progressAssetCnt.put(downloadId, 0);
            }
        }

        /**
         * Runs after each finished or failed request. Requests reported as cancelled return early,
         * and analytics and onEnd happen only once the last pending id has been removed.
         */
        private void progressEnd(boolean cancelled) {
            if (cancelled) {
                return;
            }

            if (downloadList.size() == 0) {
                if (!isCancelled) {
                    if (errorCnt > 0) {
                        AnalyticsUtils.event("Stories", "DownloadFailed", storyName, 1L);
                    } else {
                        AnalyticsUtils.event("Stories", "DownloadCompleted", storyName, 1L);
                        checkIfNewStoryDownloaded(context, storyId);
                    }
                }
                // Null after cancel(), so a cancelled downloader reports no end.
                if (assetsInterface != null) {
                    boolean isNetworkErr = errorNetworkCnt > 0;
                    assetsInterface.onEnd(downloadId, errorCnt, isNetworkErr);
                }
            }
        }

        private void progressUpdate() {
            float tot = 0;
            for (Integer prog : progressAssetCnt.values()) {
                tot += prog;
            }
            // Averages all requests: e.g. three files at 100, 50 and 0 give 50.
            float progress = tot / progressAssetCnt.size();
            if (assetsInterface != null) {
                assetsInterface.onProgress(downloadId, Math.round(progress));
            }
        }

        private DownloadStatusListener downloadListener = new DownloadStatusListener() {

            @Override
            public void onDownloadComplete(DownloadRequest downloadRequest) {
                // The cast makes List.remove(Object) remove this id value instead of the element
                // at that index.
                downloadList.remove((Integer) downloadRequest.getDownloadId());
                progressEnd(downloadRequest.isCancelled());
            }

            @Override
            public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                downloadList.remove((Integer) downloadRequest.getDownloadId());
                // Every failure counts as an error, so the flow ends in the failure popup.
                ++errorCnt;
                // 1004 is counted as a network error
                if (errorCode == 1004) {
                    ++errorNetworkCnt;
                }
                progressEnd(downloadRequest.isCancelled());
            }

            @Override
            public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                progressAssetCnt.put(downloadRequest.getDownloadId(), progress);
                progressUpdate();
            }

        };
    }

    /**
     * Copies the listed bundled files into the story's storage on a worker thread, with progress
     * and the end delivered on the UI thread by AsyncTask. It always reports zero errors. A
     * cancelled task gets onCancelled instead of onPostExecute, so it reports no end.
     */
    public static class AssetsExtractor extends AsyncTask<Void, Integer, Void> {

        private Context context;
        private int downloadId;
        private String storyId;
        private AssetsInterface assetsInterface;
        private Set<String> downloadable;

        public AssetsExtractor(Context context, int downloadId) {
            this.context = context;
            this.downloadId = downloadId;
        }

        public void setData(String storyId, AssetsInterface assetsInterface, Set<String> downloadable) {
            this.storyId = storyId;
            this.assetsInterface = assetsInterface;
            this.downloadable = downloadable;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (assetsInterface != null) {
                assetsInterface.onProgress(downloadId, values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (assetsInterface != null) {
                assetsInterface.onEnd(downloadId, 0, false);
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // publishProgress forwards each step to onProgressUpdate on the UI thread, which
            // passes it on to the shared callback under this task's id.
            AssetUtils.copyAssets(context, storyId, new ArrayList<>(downloadable), new AssetUtils.CopyAssetsHandler() {
                @Override
                public void onProgress(int progress){
                    publishProgress(progress);
                }
            }, this);
            return null;
        }
    }

    /**
     * Unpacks every cube-texture archive on a worker thread. When it finishes, onPostExecute
     * closes the dialog and posts the success runnable. A cancelled task skips onPostExecute, so
     * it does neither.
     */
    private class UnzipAndMosaic extends AsyncTask<Void, Integer, Void> {

        private String storyId;
        private int downloadId;
        private AssetsInterface assetsInterface;
        private NomaStoryReply storyReply;
        private Runnable runnableOk;

        public UnzipAndMosaic(int downloadId) {
            this.downloadId = downloadId;
        }

        public void setData(String storyId, NomaStoryReply storyReply, AssetsInterface assetsInterface, Runnable runnableOk) {
            this.storyId = storyId;
            this.storyReply = storyReply;
            this.assetsInterface = assetsInterface;
            this.runnableOk = runnableOk;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (assetsInterface != null) {
                assetsInterface.onProgress(downloadId, values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after doInBackground returns, so the dialog is closed only
            // after all archives are unpacked or the loop stopped early.
            printFile(storyDetailsActivity);
            dismissDialog();
            runnable(storyDetailsActivity, runnableOk);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            long startTime = System.nanoTime();

            storyReply.getCubeTexture().entrySet().size();
            // Cancellation is checked after each archive, so a cancel stops before the next
            // archive but never interrupts the one being unpacked.
            for (Map.Entry<String, String> cube : storyReply.getCubeTexture().entrySet()) {
                CubeimmersiveUtils.unZip(storyDetailsActivity, storyId, cube.getValue(), true, GPUPerformance.INSTANCE.isHdGpu());

                if (isCancelled()) {
                    DLog.a(TAG, "UnzipAndMosaic>  isCancelled");
                    break;
                }
            }
            // Converts nanoseconds to milliseconds: e.g. 2,500,000,000 ns gives 2500 ms.
            long elapsedTime = (long) ((System.nanoTime() - startTime) / 1E06);
            DLog.i(TAG, "UnzipTask\\elapsedTime> " + elapsedTime + " [ms]");

            return null;
        }
    }

    public static void printFile(Context context) {
    }
}
