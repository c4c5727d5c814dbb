/*
 * Gets a story's resources ready before it opens. It works out which files to copy from packaged
 * assets, which to download from the server, and whether cube textures still need unzipping, then
 * runs those jobs in parallel behind a progress dialog. The copy task and the download batch both
 * report to one shared AssetsInterface. It averages their progress and, once every source has
 * ended, either shows a failure popup or starts the unzip task (or runs the done callback
 * directly). cancel() sets a shared flag that getResources clears again, and stops every job
 * already started.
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

public class IsopEngine {
	public static final boolean OPENGL_MOSAIC=false;
	private static final String TAG = IsopEngine.class.getSimpleName();
	private StoryDetailsActivity storyDetailsActivity;
	CustomProgressDialog customProgressDialog;
	AssetsDownloader assetsDownloader;
	AssetsExtractor assetsExtractor;
	UnzipAndMosaic unzipAndMosaic;
	/**
	 * Shared with the inner tasks and the callback object, which ignore completions once it is
	 * set.
	 */
	private boolean isCancelled;

	public IsopEngine(StoryDetailsActivity storyDetailsActivity) {
		this.storyDetailsActivity = storyDetailsActivity;
	}

	/**
	 * Posts the callback to the UI thread. A null callback is ignored, and any exception from
	 * posting is only logged.
	 */
	private static void runnable(Activity activity, Runnable runnable) {
		if (runnable != null) {
			try {
				activity.runOnUiThread(runnable);
			} catch (Exception e) {
				DLog.e(TAG, e);
			}
		}
	}

	/**
	 * Counts a story only once, and only if it is not embedded. The stored set is copied before
	 * adding because the set returned by getStringSet must not be modified. For example, 3
	 * embedded stories plus a stored set of 2 that gains a new name reports 6.
	 */
	private static void checkIfNewStoryDownloaded(Context context, String storyFolderName) {
		if (!AssetUtils.isEmbeddedStory(context, storyFolderName)) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			Set<String> downloadedStories = new HashSet<>(preferences
					.getStringSet(SharedVariable.PREF_DL_STORIES,new HashSet<String>()));
			if(downloadedStories.add(storyFolderName)){
				int totalDownloadable = AssetUtils.countEmbeddedStory(context)
						+ downloadedStories.size();
				AnalyticsUtils.event("Stories",
						"NewStoryDownloaded",
						totalDownloadable + "", totalDownloadable);
				preferences.edit().putStringSet(SharedVariable.PREF_DL_STORIES, downloadedStories).apply();
			}
		}
	}

	public synchronized void getResources(final boolean viewingMode,

			final Story story, final NomaStoryReply nomeStoryReply,
			final Runnable doneCallback, final Runnable errorCallback) {

		isCancelled = false;
		// The same base URL labels the dialog and prefixes every download path.
		String url = NetUtils.getServerNomaUrl(story.getResourceBaseUrl());
		customProgressDialog = CustomProgressDialog.initialize(storyDetailsActivity,
				true, url, story.getMapIcon(), story.getName());

		List<String> assets = AssetUtils.getAssetsFiles(storyDetailsActivity,
				story.getId());
		Set<String> fileLinks = AssetUtils.getResources(nomeStoryReply,
				viewingMode);

		String shareIconLink = story.getShareIcon();
		if (shareIconLink != null) {
			fileLinks.add(shareIconLink);
		}
		// Called with its fourth flag true and then false, the same presence check gives the files
		// to copy from packaged assets and the files to fetch from the server.
		Set<String> copy = AssetUtils.checkPresenceAssence(storyDetailsActivity,
				story.getId(), fileLinks, assets, true, true);
		Set<String> download = AssetUtils.checkPresenceAssence(
				storyDetailsActivity, story.getId(), fileLinks, assets, false,
				true);
		// Stays true only if every cube texture is already unzipped for the current GPU quality,
		// so an empty map counts as nothing to unzip.
		boolean nonZippedAssets = true;
		for (Map.Entry<String, String> entry : nomeStoryReply.getCubeTexture()
				.entrySet()) {
			nonZippedAssets &= CubeimmersiveUtils.alreadyUnzipped(
					storyDetailsActivity, story.getId(), entry.getValue(),GPUPerformance.INSTANCE.isHdGpu());
		}

		boolean hasAssetsToExtract = copy.size() > 0;
		boolean hasFilesToDownload = download.size() > 0;
		
		// With nothing to copy, download or unzip, the callback runs at once and no dialog is
		// shown.
		if (!(hasAssetsToExtract||hasFilesToDownload) && nonZippedAssets) {
			runnable(storyDetailsActivity, doneCallback);
		} else {
			storyDetailsActivity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			customProgressDialog.show(storyDetailsActivity.getSupportFragmentManager(),"customDialog");
			Map<String, String> cubeTexture = nomeStoryReply.getCubeTexture();
			// The unzip task is built whenever the reply lists any cube texture, even ones already
			// unzipped.
			boolean haveZipFile = (cubeTexture != null && cubeTexture.size() > 0);
			// inizializza i containers per i progessi

			int i = 0;
			if (hasAssetsToExtract)
				i += 1;
			if (hasFilesToDownload)
				i += 1;

			// Number of sources that will call onEnd: 0, 1 or 2.
			final int progressCntSize = i;
			AssetsInterface o = new AssetsInterface() {

				// One progress slot per source, indexed by the id each source was given. With both
				// sources, copy at 100 and download at 40 shows 70 in the dialog.
				int[] progressCnt = new int[progressCntSize];
				// Counts down in onEnd. Reaching zero means every copy and download source has
				// finished.
				int sourceCnt = progressCntSize;
				int errCnt = 0;
				boolean isNetworkError = false;

				@Override
				public void onProgress(int pos, int value) {
					progressCnt[pos] = value;
					onProgressUpdate();
				}

				@Override
				public void onEnd(int pos, int errCntLocal,boolean errNetLocal) {
					sourceCnt--;
					errCnt+= errCntLocal;
					isNetworkError |= errNetLocal;
					onEndUpdate();
				}

				void onEndUpdate() {
					// Either a network failure or any per-file error dismisses the dialog and
					// shows the same popup, which is handed errorCallback.
					if (sourceCnt == 0 && !isCancelled) {
						if (isNetworkError) {
							dismissDialog();
							UIutils.showPopUp(storyDetailsActivity,
									R.string.call_title,
									R.string.call_downloadfailedalertbody,
									errorCallback);
						} else if (errCnt > 0) {
							dismissDialog();
							UIutils.showPopUp(storyDetailsActivity,
									R.string.call_title,
									R.string.call_downloadfailedalertbody,
									errorCallback);
						} else {
							// On success, an unzip task that was prepared now runs, and its
							// onPostExecute closes the dialog and runs doneCallback. Otherwise
							// this branch does both itself.
							storyDetailsActivity.setDownloaded();
							if (unzipAndMosaic != null) {
								unzipAndMosaic.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										(Void) null);
							} else {
								printFile(storyDetailsActivity);
								dismissDialog();
								runnable(storyDetailsActivity, doneCallback);
							}

						}
					}
				}

				void onProgressUpdate() {
					float res = 0;
					for(int value:progressCnt)
						res+=value;
					float value = res / (float)progressCnt.length;
					customProgressDialog.setProgress(Math.round(value));

				}
			};

			// Slot ids follow creation order: the extractor takes 0, and the downloader takes 0 or
			// 1 depending on whether an extractor exists.
			int posCnt = 0;

			if (hasAssetsToExtract) {
				assetsExtractor = new AssetsExtractor(storyDetailsActivity,posCnt++);
				assetsExtractor.setData(story.getId(), o, copy);
				assetsExtractor.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);

			}

			if (hasFilesToDownload) {
				assetsDownloader = new AssetsDownloader(storyDetailsActivity,posCnt++);
				assetsDownloader.setData(story.getName(),story.getId(), o);
				// Only enqueues the requests. Completion arrives later through the downloader's
				// listener.
				assetsDownloader.run(url, download);
			}

			if (haveZipFile) {
				unzipAndMosaic = new UnzipAndMosaic(posCnt++);
				unzipAndMosaic.setData(story.getId(), nomeStoryReply, o,
						doneCallback);
				// With no other source, sourceCnt starts at zero and onEnd never fires, so
				// unzipping must start here. Otherwise onEndUpdate starts it after the last source
				// ends.
				if (!(hasAssetsToExtract || hasFilesToDownload)) {
					unzipAndMosaic.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
				}
			} else
				unzipAndMosaic = null;

		}
	}

	/**
	 * The keep-screen-on flag is cleared only when the dialog was actually attached.
	 */
	private void dismissDialog() {
		if (customProgressDialog.isAdded()) {
			customProgressDialog.dismissAllowingStateLoss();
			storyDetailsActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Unzips each cube texture on a pool thread, stopping between entries once cancelled. Because
	 * it is an AsyncTask, a cancelled run skips onPostExecute, so neither the dialog dismissal nor
	 * the callback happens from here.
	 */
	private class UnzipAndMosaic extends AsyncTask<Void, Integer, Void> {

		private Runnable runnableOk;
		private String storyId;
		private NomaStoryReply storyReply;
		private AssetsInterface assetsInterface;
		private int downloadId;

		public UnzipAndMosaic(int downloadId) {
			super();
			this.downloadId = downloadId;
		}

		public void setData(String storyId, NomaStoryReply storyReply,
				AssetsInterface assetsInterface, Runnable runnableOk) {

			this.storyId = storyId;
			this.storyReply = storyReply;
			this.assetsInterface = assetsInterface;
			this.runnableOk = runnableOk;

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			final long elapsedTime = System.nanoTime();
			for (Map.Entry<String, String> entry : storyReply.getCubeTexture()
					.entrySet()) {
				CubeimmersiveUtils.unZip(storyDetailsActivity, storyId,
						entry.getValue(), true, GPUPerformance.INSTANCE.isHdGpu());
				if (isCancelled()) {
					DLog.a(TAG, "UnzipAndMosaic>  isCancelled");
					break;
				}
			}
			// Converts nanoseconds to milliseconds by dividing by one million.
			final long eTime=(long) ((System.nanoTime()-elapsedTime)/1E06);
			DLog.i(TAG,"UnzipTask\\"+(OPENGL_MOSAIC?"GL":"")+"elapsedTime> " + eTime + " [ms]");		
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (assetsInterface != null) {
				assetsInterface.onProgress(downloadId, values[0]);
			}
		}

		@Override
		protected void onPostExecute(Void arg0) {
			printFile(storyDetailsActivity);
			dismissDialog();
			runnable(storyDetailsActivity, runnableOk);
		}
	}

	/**
	 * Copies the given asset files into the story folder on a pool thread. Copy counts go to this
	 * task's progress slot.
	 */
	public static class AssetsExtractor extends AsyncTask<Void, Integer, Void> {
		private Context context;
		private Set<String> downloadable;
		private String storyFolderName;
		private AssetsInterface assetsInterface;
		private int downloadId;

		public AssetsExtractor(Context context, int id) {
			this.context = context;
			this.downloadId = id;
		}

		public void setData(String storyFolderName,
				AssetsInterface assetsInterface, Set<String> downloadable) {
			this.storyFolderName = storyFolderName;
			this.assetsInterface = assetsInterface;
			this.downloadable = downloadable;
		}

		/**
		 * Forwards each count from the copy routine to the shared interface by calling
		 * onProgressUpdate directly.
		 */
		AssetUtils.CopyAssetsHandler progresshandler = new AssetUtils.CopyAssetsHandler() {

			@Override
			public void onProgress(int cnt) {
				AssetsExtractor.this.onProgressUpdate(cnt);
			}
		};

		@Override
		protected Void doInBackground(Void... arg0) {
			AssetUtils.copyAssets(context, storyFolderName, new ArrayList<String>(
					downloadable), progresshandler, AssetsExtractor.this);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (assetsInterface != null) {
				assetsInterface.onProgress(downloadId, values[0]);
			}
		}

		/**
		 * Always reports zero errors and no network failure, so a finished copy never triggers the
		 * failure popup.
		 */
		@Override
		protected void onPostExecute(Void v) {
			if (assetsInterface != null) {
				assetsInterface.onEnd( downloadId,0,false);
			}
		}
	}

	/**
	 * Queues one request per file on the shared download manager. downloadList holds the ids still
	 * pending, and progressAssetCnt holds each request's latest percentage.
	 */
	private class AssetsDownloader {
		private int errorNetworkCnt;
		private Context context;
		private List<Integer> downloadList;
		private int errorCnt;
		AssetsInterface assetsInterface;
		private Map<Integer, Integer> progressAssetCnt;
		private int downloadId;
		String storyName;
		String storyFolderName;

		public AssetsDownloader(Context context,int id) {
			super();
			this.context = context;
			this.downloadId=id;
			this.downloadList=new ArrayList<Integer>();
		}

		public void setData(String storyName,String storyFolderName, AssetsInterface assetsInterface) {
			this.storyName=storyName;
			this.storyFolderName = storyFolderName;
			this.assetsInterface = assetsInterface;
		}

		/**
		 * Cancels every pending request and nulls the interface, so later listener callbacks
		 * report nothing to the engine.
		 */
		public synchronized void cancel() {
			ThinDownloadManager downloadManager = DownloaderManager.INSTANCE
					.getDownloadManager();
			for (Integer id : downloadList){
				downloadManager.cancel(id);
			}
			downloadList.clear();
			storyName=null;
			storyFolderName = null;
			assetsInterface = null;
		}

		/**
		 * Resets the counters and maps before enqueuing. Every id starts at 0 so the average
		 * includes files that have not reported yet.
		 */
		public synchronized void run(final String urlBase, Set<String> download) {
			progressAssetCnt = new HashMap<Integer, Integer>();
			errorCnt = 0;
			errorNetworkCnt = 0;
			downloadList.clear();
			for (String name : download) {
				String url = NetUtils.composePath(urlBase, name);
				File file = AssetUtils.getFilePath(context, storyFolderName,
						name);
				int id = DownloaderManager.INSTANCE.put(url, file.getPath(),
						downloadListener);
				
				DLog.i(TAG, id +"> "+ url);
				downloadList.add(id);
				progressAssetCnt.put(id, 0);
			}
		}

		/**
		 * Acts only when the request that just ended was not cancelled and no ids remain pending.
		 * Analytics are skipped if the engine was cancelled, but onEnd still reports the error
		 * total and whether any network error occurred.
		 */
		private void progressEnd(boolean isCancelled) {
			if (!isCancelled) {
				if (downloadList.size() == 0) {
					if(!IsopEngine.this.isCancelled){
						if (errorCnt > 0) {
							AnalyticsUtils.event(
									"Stories",
									"DownloadFailed",
									storyName, 1L);
						} else {
							AnalyticsUtils.event(
									"Stories",
									"DownloadCompleted",
									storyName, 1L);
							checkIfNewStoryDownloaded(context, storyFolderName);
						}
					}
					if (assetsInterface != null)
						assetsInterface.onEnd( downloadId,errorCnt,errorNetworkCnt>0);
					
				}
			}
		}

		private void progressUpdate() {
			float res = 0;
			for(int value:progressAssetCnt.values())
				res+=value;
			// Averages over all files. For example, two files at 100 and 50 give 75.
			float value = res / (float)progressAssetCnt.size();
			if (assetsInterface != null) {
				assetsInterface.onProgress(downloadId, Math.round(value));
			}
		}

		DownloadStatusListener downloadListener = new DownloadStatusListener() {

			@Override
			public void onDownloadComplete(DownloadRequest download) {
				int id = download.getDownloadId();
				// The cast makes List.remove(Object) remove the id value rather than the element
				// at that index.
				downloadList.remove((Integer)id);
				progressEnd(download.isCancelled());
			}

			@Override
			public void onDownloadFailed(DownloadRequest download,
					int errorCode, String errorMessage) {
				int id = download.getDownloadId();
				downloadList.remove((Integer)id);
				// Every failure counts as an error. Only code 1004 also counts as a network
				// failure, which decides the network flag passed to onEnd.
				errorCnt++;
				// 1004: connection error
				if(errorCode==1004)
					errorNetworkCnt++;
				progressEnd(download.isCancelled());
			}

			@Override
			public void onProgress(DownloadRequest download, long totalBytes,
					long downloadedBytes, int progress) {
				int id = download.getDownloadId();
				progressAssetCnt.put(id, progress);
				progressUpdate();
			}
		};
	}

	/**
	 * Callbacks from a source: its slot id with a progress value, or its id with an error count
	 * and a network-failure flag when it finishes.
	 */
	private interface AssetsInterface {
		void onProgress(int downloadid,int progress);

		void onEnd(int downloadid,int errNum,boolean isNetworkError);

	}

	/**
	 * Setting the flag first makes later completions skip the popups, the success path and the
	 * analytics. The dialog is dismissed here because the cancelled tasks will not dismiss it.
	 */
	public synchronized void cancel() {
		isCancelled=true;
		if (assetsExtractor != null) {
			assetsExtractor.cancel(true);
		}
		if(assetsDownloader!=null){
			assetsDownloader.cancel();
		}
		if(unzipAndMosaic!=null){
			unzipAndMosaic.cancel(true);
		}
		if (customProgressDialog!=null&&customProgressDialog.isAdded()) {
			customProgressDialog.dismissAllowingStateLoss();
			storyDetailsActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Has an empty body. Both success paths call it just before dismissing the dialog.
	 */
	public static void printFile(Context context) {
	}



}
