/*
 * Manages story resources kept under the "muam" folder, both in the APK assets and in the app's
 * internal files directory. getLocalPath builds every path, so one relative name maps to both an
 * asset and a local file. The embedded story list is read once from the asset root and cached in a
 * static field. getResources collects the files a story reply refers to, checkAssets and
 * checkPresenceAssence decide which of them still need fetching, and copyAssets copies bundled
 * files into storage, reporting progress and honouring cancellation.
 */
package it.ixdevex.muam.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import it.ixdevex.muam.network.NetUtils;
import it.ixdevex.muam.network.bean.Audio;
import it.ixdevex.muam.network.bean.Hotspot;
import it.ixdevex.muam.network.bean.Item;
import it.ixdevex.muam.network.bean.MapStatic;
import it.ixdevex.muam.network.bean.Media;
import it.ixdevex.muam.network.bean.Slideshow;
import it.ixdevex.muam.network.bean.Step;
import it.ixdevex.muam.network.bean.TitleBox;
import it.ixdevex.muam.network.bean.Video;
import it.ixdevex.muam.network.reply.NomaStoryReply;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class AssetUtils {

    private static final String TAG = AssetUtils.class.getSimpleName();

    /**
     * Root folder shared by the assets and the files directory. Every path built here starts with
     * it.
     */
    private static final String LOCAL_PATH = "muam";
    // Utils

    public static String getLocalPath(String path) {
        // A null path gives the root itself, "muam". A path such as "42" gives "muam/42" (using
        // the platform separator).
        if (path == null) {
            return LOCAL_PATH;
        } else {
            return LOCAL_PATH + File.separator + path;
        }
    }

    /**
     * Resolves a name under the app's files directory, for example folder "42" and file "a.png" to
     * <filesDir>/muam/42/a.png. It returns null if composing the path throws, so callers must
     * check for null.
     */
    public static File getFilePath(final Context context, String pathFolder, String fileName) {
        try {
            final String localPath = getLocalPath(pathFolder);
            fileName = NetUtils.composePath(localPath, fileName);
            return new File(context.getFilesDir(), fileName);
        } catch (final Exception e) {
            DLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Cached names of the story folders bundled in the assets. It stays null until the first call
     * to initializeEmbeddedStoryList.
     */
    private static ArrayList<String> embeddedStoryIds;

    /**
     * Synchronized, so concurrent first callers build the list only once. Later calls return at
     * once because the field is already set.
     */
    private static synchronized void initializeEmbeddedStoryList(final Context context) {
        if (embeddedStoryIds == null) {
            try {
                final String localPath = getLocalPath(null);
                embeddedStoryIds = new ArrayList<>();
                embeddedStoryIds.addAll(Arrays.asList(context.getAssets().list(localPath)));
                // Remove file
                for (final Iterator<String> iter = embeddedStoryIds.iterator(); iter.hasNext(); ) {
                    final String fileName = iter.next();
                    // Entries containing a dot are treated as files and dropped, so only
                    // extensionless folder names remain as story ids.
                    if (fileName.contains(".")) {
                        iter.remove();
                    }
                }
            } catch (final Exception e) {
                // If the asset listing fails, the cache becomes an empty list rather than staying
                // null. Lookups then report no embedded stories, and the listing is not retried.
                embeddedStoryIds = new ArrayList<>();
            }
            DLog.i(TAG, "embeddedStoryIds> " + embeddedStoryIds);
        }
    }

    /**
     * Initialises the cache first, then matches the id exactly against the bundled folder names.
     */
    public static boolean isEmbeddedStory(final Context context, final String idStory) {
        initializeEmbeddedStoryList(context);
        return embeddedStoryIds.contains(idStory);
    }
    public static int countEmbeddedStory(final Context context) {
        initializeEmbeddedStoryList(context);
        return embeddedStoryIds.size();
    }
    // Asset files ----------------------------------------------------------------------------------

    public static List<String> getAssetsFiles(final Context context, final String path) {
        final String localPath = getLocalPath(path);
        return scanAssetFiles(context.getAssets(), localPath);
    }

    /**
     * Recurses through the asset tree and returns leaf names only, not their paths. For example,
     * 42/a.png and 42/sub/b.mp4 both appear as "a.png" and "b.mp4". A folder that cannot be listed
     * contributes nothing.
     */
    private static List<String> scanAssetFiles(final AssetManager assetManager, final String path) {
        final List<String> allFiles = new ArrayList<>();
        final String[] files;
        try {
            files = assetManager.list(path);
        } catch (final Exception e) {
            // Nothing to do
            return allFiles;
        }
        for (final String item : files) {
            // At the asset root (empty path), the entry name is the whole path. Otherwise it is
            // joined to the parent path.
            final String nextPath = (TextUtils.isEmpty(path)) ? item :
                    NetUtils.composePath(path, item);
            // Names with a dot are kept as files. Names without one are descended into as folders.
            if (isFileOrFolder(nextPath)) {
                allFiles.add(item);
            } else {
                allFiles.addAll(scanAssetFiles(assetManager, nextPath));
            }
        }

        return allFiles;
    }
    /**
     * Returns true for any path containing a dot. A dot anywhere in the path counts, including one
     * in a parent folder.
     */
    private static boolean isFileOrFolder(final String path) {
        // Folder has no extension
        return path.indexOf('.') != -1;
    }

    public interface CopyAssetsHandler {

        void onProgress(int percentage);
    }

    /**
     * Copies the listed asset files into the same relative location under the app's files
     * directory. It runs on the calling thread, so the caller is expected to invoke it from the
     * background task it passes in.
     */
    public static void copyAssets(Context context, String pathFolder, List<String> listFiles,
            CopyAssetsHandler handler, AsyncTask task) {
        AssetManager assetManager = context.getAssets();
        File storage = context.getFilesDir();
        copyAssetFiles(assetManager, pathFolder, storage, listFiles, handler, task);
    }

    public static void copyAssetFiles(AssetManager assetManager, String pathFolder, File storage,
            List<String> listFiles, CopyAssetsHandler handler, AsyncTask task) {
        int i = 1;
        for (String file : listFiles) {
            // folder
            String localPath = getLocalPath(pathFolder);

            // file
            String localFileName = localPath + File.separator + file;
            // The asset name and the destination share the same relative path, e.g.
            // "muam/42/a.png". Each entry in listFiles may therefore include subfolders.
            File filePath = new File(storage, localFileName);
            moveAssetsFile(assetManager, localFileName, filePath);
            // Handle
            if (handler != null) {
                // Progress is the rounded share of files done so far. With 3 files it reports 33,
                // 67 and 100.
                int percentage = Math.round((((float) i) / listFiles.size()) * 100);
                handler.onProgress(percentage);
            }
            i++;
            // Cancellation is checked only after a file has been copied and reported, so the
            // current file always completes.
            if (task != null && task.isCancelled()) {
                DLog.a(TAG, "copyAssetFiles>  isCancelled");
                break;
            }
        }
    }

    /**
     * Copies one asset to a file. FileUtils creates the parent folders when needed.
     */
    public static void moveAssetsFile(AssetManager assetManager, String localFileName,
            File filePath) {
        InputStream in = null;
        try {
            in  = assetManager.open(localFileName);
            FileUtils.copyInputStreamToFile(in, filePath);
            DLog.i(TAG,"CopyAssetFiles\\CopyFile>   " + filePath + " (" + localFileName + ")");
        } catch (Exception e) {
            // On any failure the partly written destination is deleted, so a later existence check
            // will not mistake it for a complete file.
            DLog.e(TAG, "CopyAssetFiles\\FailedCopy> " + filePath + " (" + localFileName + ")");
            // Delete file
            try {
                if (filePath.delete()) {
                    DLog.i(TAG, "CheckPresence\\DeleteFile> " + filePath +
                            " (" + localFileName + ")");
                }
            } catch (final Exception e2) {
                // Nothing to do
            }
            DLog.e(TAG, e);
        } finally {
            // The asset stream is closed on both success and failure. Any error while closing is
            // ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // Nothing to do
                }
            }
        }
    }

    /**
     * Returns the files that must be downloaded. A missing file is always added. An existing file
     * is left in place and omitted when skipFile is true; when skipFile is false it is deleted and
     * added.
     */
    public static Set<String> checkAssets(Context context, String pathFolder,
            List<String> listFiles, boolean skipFile) {
        Set<String> set = new HashSet<>();
        for (String file : listFiles) {
            check(context, pathFolder, file, skipFile, set);
        }
        return set;
    }

    /**
     * Checks only the resources whose presence in listFilesAssets equals checkPresence. True
     * selects the ones bundled in the assets, false the ones that are not. The checked files then
     * go through the same rules as checkAssets.
     */
    public static Set<String> checkPresenceAssence(Context context, String pathFolder,
            Set<String> listFilesResources, List<String> listFilesAssets,
            boolean checkPresence, boolean skipFile) {
        Set<String> set = new HashSet<>();

        for (String file : listFilesResources) {
            // Check Presence or Absence

            final boolean isInAssets = isInAssets(file, listFilesAssets, null);
            if (isInAssets == checkPresence) {
                check(context, pathFolder, file, skipFile, set);
            }
        }
        return set;
    }

    private static void check(Context context, String pathFolder, String file, boolean skipFile,
            Set<String> set) {
        File filePath = getFilePath(context, pathFolder, file);
        // When the local path cannot be built, the file is neither checked nor added to the
        // result.
        if (filePath != null) {
            if (filePath.exists()) {
                if (skipFile) {
                    DLog.i(TAG, "CheckPresence\\SkipFiles>  " + file);
                } else {
                    if (filePath.delete()) {
                        DLog.i(TAG, "CheckPresence\\DeleteFile> " + filePath);
                    }
                    set.add(file);
                }
            } else {
                set.add(file);
            }
        }
    }

    /**
     * Joins the folder to the name when a folder is given, then tests membership in the list. Any
     * exception counts as "not in assets".
     */
    private static boolean isInAssets(String file, List<String> listFilesAssets,
                                      final String pathFolder) {
        try {
            String composePath = (pathFolder != null ?
                    NetUtils.composePath(pathFolder, file) : file);
            return listFilesAssets.contains(composePath);
        } catch (Exception e) {
            // File not in assets
            DLog.e(TAG, e);
            return false;
        }

    }

    /**
     * Builds the set of every resource URL a story reply needs on disk. Because it is a Set, a URL
     * shared by several steps appears only once.
     */
    public static Set<String> getResources(final NomaStoryReply app, final boolean streamResource) {
        final Set<String> listResourcesToDownload = new HashSet<>();

        // Cube
        final Map<String, String> cubeTextureMap = app.getCubeTexture();
        if (cubeTextureMap != null) {
            final Set<Map.Entry<String, String>> entrySet = cubeTextureMap.entrySet();
            // Every non-null texture path in the cube map is added, whatever its key.
            for (final Map.Entry<String, String> entry : entrySet) {
                final String today = entry.getValue();
                if (today != null) {
                    listResourcesToDownload.add(today);
                }
            }
        }

        final List<Step> steps = app.getSteps();
        if (steps != null) {
            for (final Step step : steps) {
                // Audio
                final List<Audio> audios = step.getAudios();
                if (audios != null) {
                    for (final Audio audio : audios) {
                        // Streamed audio is played remotely, so its URL and icon are skipped. Its
                        // subtitles are still added, because the subtitle check is outside this
                        // branch.
                        if (!audio.isStream()) {
                            listResourcesToDownload.add(audio.getUrl());
                            listResourcesToDownload.add(audio.getIcon());
                        }
                        final String subtitles = audio.getSubtitles();
                        if (subtitles != null) {
                            listResourcesToDownload.add(subtitles);
                        }
                    }
                }
                // Video
                final List<Video> videos = step.getVideos();
                if (videos != null) {
                    for (final Video video : videos) {
                        // A non-streamed video adds all three encodings (MP4, OpenGL and Android).
                        // Subtitles are added either way.
                        if (!video.isStream()) {
                            listResourcesToDownload.add(video.getUrlMp4());
                            listResourcesToDownload.add(video.getUrlOpenGL());
                            listResourcesToDownload.add(video.getUrlAndroid());
                        }
                        final String subtitles = video.getSubtitles();
                        if (subtitles != null) {
                            listResourcesToDownload.add(subtitles);
                        }
                    }
                }
                // Slide
                final Slideshow slideshow = step.getSlideshow();
                if (slideshow != null) {
                    final List<Media> medias = slideshow.getMedias();
                    if (medias != null) {
                        for (final Media media : medias) {
                            if (!media.isStream()) {
                                listResourcesToDownload.add(media.getUrl());
                            }
                        }
                    }
                }

                // Text Box
                final TitleBox titleBox = step.getTitleBox();
                if (titleBox != null) {
                    listResourcesToDownload.add(titleBox.getUrl());
                }

                // Map
                final MapStatic mapStatic = step.getMap();
                if (mapStatic != null) {
                    listResourcesToDownload.add(mapStatic.getUrl());
                }

                // Hotspot
                final List<Hotspot> hotspots = step.getHotspots();
                if (hotspots != null) {
                    // Hotspot images and item subtitles are added without a null check. The
                    // clean-up at the end removes any null this introduces.
                    for (Hotspot hotspot : hotspots) {
                        listResourcesToDownload.add(hotspot.getImage());
                    }
                }

                // Items
                final List<Item> items = step.getItems();
                if (items != null) {
                    for (Item item : items) {
                        listResourcesToDownload.add(item.getSubtitles());
                    }
                }
            }
        }
        // Empty and null entries can come from optional fields in the reply. Removing them ensures
        // the returned set holds only real names.
        if (listResourcesToDownload.remove("")) {
            DLog.a(TAG, "GetResources> Empty resourece found!");
        }
        if (listResourcesToDownload.remove(null)) {
            DLog.a(TAG, "GetResources> Null resourece found!");
        }
        return listResourcesToDownload;
    }
}
