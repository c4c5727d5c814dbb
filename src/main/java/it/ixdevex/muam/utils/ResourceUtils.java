package it.ixdevex.muam.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StatFs;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;

import it.ixdevex.muam.R;
import it.ixdevex.muam.network.NetUtils;
import it.ixdevex.muam.network.bean.Entry;
import it.ixdevex.muam.network.downloader.DownloaderManager;
import it.ixdevex.muam.network.reply.ArtesShopsReply;
import it.ixdevex.muam.network.volley.CustomNetworkImageView;
import it.ixdevex.muam.network.volley.CustomRequest;
import it.ixdevex.muam.network.volley.IDummyJsonObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

/**
 * Classe comune per recuperare asset locali (da file/internal oppure assets)
 * gestisce sia JSON che BITMAP
 */
public class ResourceUtils {

    private static final String TAG = ResourceUtils.class.getSimpleName();

    /**
     * Returns the local file only if it exists on disk, otherwise null.
     */
    public static File checkFromOffLine(Context context, String folder, String imageUrl) {
        File subtitlesDirectory = AssetUtils.getFilePath(context, folder, imageUrl);
        if (subtitlesDirectory != null && subtitlesDirectory.exists()) {
            return subtitlesDirectory;
        }
        return null;
    }

    /**
     * A local copy wins. Without one, the image is loaded from prefix + url, with the same
     * placeholder for loading and error. Decode exceptions are logged and the view is left as it
     * was.
     */
    public static void putImage(final Context context, String folder, String prefix, String url, final CustomNetworkImageView imageView, ImageLoader imageLoader) {

        File file = checkFromOffLine(context, folder, url);
        if (file != null) {
            try {
                imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            } catch (Exception exception) {
                DLog.e(TAG, exception);
            }
        } else {
            String imageUrl = NetUtils.composePath(prefix, url);
            imageView.setDefaultImageResId(R.drawable.image_placeholder);
            imageView.setErrorImageResId(R.drawable.image_placeholder);
            imageView.setImageUrl(imageUrl, imageLoader);
        }

    }

    public static void putImage(String url, CustomNetworkImageView imageView, ImageLoader imageLoader, int placeHolder, int errorResId) {
        // -1 means keep the placeholder and error image already set on the view.
        if (placeHolder != -1)
            imageView.setDefaultImageResId(placeHolder);
        if (errorResId != -1)
            imageView.setErrorImageResId(errorResId);
        imageView.setImageUrl(url, imageLoader);
    }

    public static void putImage(String url, CustomNetworkImageView imageView, ImageLoader imageLoader, CustomNetworkImageView.CustomNetworkImageViewListener listener, int placeHolder, int errorResId) {
        if (placeHolder != -1)
            imageView.setDefaultImageResId(placeHolder);
        if (errorResId != -1)
            imageView.setErrorImageResId(errorResId);
        imageView.setImageUrl(url, imageLoader, listener);
    }

    /**
     * Ottiene file di configurazione json nella directory dei file,
     * oppure nella directory gli asset
     * <p>
     * prima di tutto controlla nella directory dei file,
     * altrimenti prova a leggere dalla cartella assets
     *
     * @param context  contesto
     * @param filename nome del file json
     * @param clazz    classe in cui parsare il JSON
     * @param <T>      tipo di ritorno da restituire
     * @return json parsato in un oggetto java di tipo T, null se nessun asset e' stato trovato
     */
    public static <T> T getGSon(Context context, String filename, Class<T> clazz) {
        // The files directory is checked before bundled assets, so a downloaded JSON overrides the
        // shipped one. Null if neither is found or parsing fails.
        T gJson = getGSonFromFile(context, filename, clazz);
        if (gJson == null) {
            gJson = getGSonFromAssets(context, filename, clazz);
        }
        return gJson;
    }

    /**
     * Ritorna l'oggetto JSON decodificato da un file in input
     *
     * @param context
     * @param filename
     * @param classe   del modello da restituire
     * @return null se non e' stato possibile recuperare/decodificare l'oggetto, altrimenti l'oggetto
     */
    public static <T> T getGSonFromAssets(Context context, String filename, Class<T> classe) {
        InputStream fis = null;
        T model = null;
        try {
            // A missing asset throws FileNotFoundException. It is swallowed silently so the caller
            // can fall back. Other failures are logged, and null is returned.
            fis = context.getAssets().open(filename);
            model = getGSonFromStream(fis, classe);
        } catch (FileNotFoundException e) {
            //pass
        } catch (Exception e) {
            DLog.e(TAG, e);
        }
        return model;
    }

    /**
     * Ritorna l'oggetto JSON decodificato da un file in input
     *
     * @param context
     * @param filename
     * @param classe   del modello da restituire
     * @return null se non e' stato possibile recuperare/decodificare l'oggetto, altrimenti l'oggetto
     */
    public static <T> T getGSonFromFile(Context context, String filename, Class<T> classe) {
        File file = null;
        FileInputStream fis = null;
        T model = null;
        try {
            file = new File(context.getFilesDir(), filename);
            // A missing file is the normal "not present" case and is not logged. Other errors are
            // logged, and null is returned.
            fis = new FileInputStream(file);
            model = getGSonFromStream(fis, classe);
        } catch (FileNotFoundException e) {
            //pass
        } catch (Exception e) {
            DLog.e(TAG, e);
        }
        return model;
    }

    /**
     * Always closes the stream it is given, even on failure, so callers must not reuse it.
     */
    private static <T> T getGSonFromStream(InputStream fis, Class<T> classe) {
        T model;
        try {

            String json = IOUtils.toString(fis, "UTF-8");

            // For IDummyJsonObject types the raw text is wrapped as the value of a "dummy" key.
            // For example, [1,2] becomes {"dummy":[1,2]}, so a top-level array or value can still
            // map onto an object.
            if (IDummyJsonObject.class.isAssignableFrom(classe)) {
                json = "{\"dummy\":" + json + "}";
            }

            // Any read or parse error yields null instead of propagating.
            model = CustomRequest.getGson().fromJson(json, classe);
        } catch (Exception e) {
            DLog.e(TAG, e);
            model = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    //pass
                }
            }
        }
        return model;
    }

    /**
     * Ottiene bitmap dalla directory dei files,
     * oppure dalla directory degli asset.
     * <p>
     * prima di tutto controlla se c'e' bitmap nella directory dei file,
     * se non c'e' controlla nella cartella assets
     *
     * @param context
     * @param name    nome del file immagine (e' da includere anche l'estensione)
     * @return bitmap recuperato, oppure null
     */
    public static Bitmap getBitmap(Context context, String name) {
        // Same lookup order as getGSon. The name must include the file extension.
        Bitmap bitmap = getBitmapFromFile(context, name);
        if (bitmap == null) {
            bitmap = getBitmapFromAssets(context, name);
        }
        return bitmap;
    }

    /**
     * Ritorna la bitmap decodificato da un file in input
     *
     * @param context
     * @param name
     * @return bitmap, o null se non viene trovato
     */
    public static Bitmap getBitmapFromAssets(Context context, String name) {
        Bitmap bitmap = null;
        try {
            InputStream inputStream = context.getAssets().open(name);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (FileNotFoundException e) {
            //pass
        } catch (Exception e) {
            DLog.e(TAG, e);
        }
        return bitmap;
    }


    /**
     * Ritorna il bitmap decodificato da un file in input
     *
     * @param context
     * @param name
     * @return bitmap, o null se non viene trovato
     */
    public static Bitmap getBitmapFromFile(Context context, String name) {
        Bitmap bitmap = null;
        try {
            File file = new File(context.getFilesDir(), name);
            // Checking existence first lets a missing file return null without throwing.
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        } catch (Exception e) {
            DLog.e(TAG, e);
        }
        return bitmap;
    }

    /**
     * Verifica se lo spazio libero supera i 100 MB, altrimenti
     * significa che lo storage e' pieno
     *
     * @param context
     * @return true se lo spazio e' sufficiente, altrimenti false.
     */
    public static boolean isFreeSpaceAvailable(Context context) {
        StatFs stat;
        stat = new StatFs(context.getFilesDir().getPath());

        // Computed in long. For example, 4096-byte blocks × 30000 available = 122,880,000 bytes,
        // which passes the check.
        long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();

        // 100 × 1024 × 1024 = 104,857,600 bytes. The comparison below is strict, so exactly this
        // amount fails.
        final long filenameMinSize = 100 * 1024 * 1024;

        DLog.d(TAG, "freeSpace> " + bytesAvailable + " [byte]");
        return bytesAvailable > filenameMinSize;
    }

    public static String writeSubtitlesToFile(Context context, InputStream subtitlesStream) {

        // A null stream or a read error leaves this empty. Then nothing is written and "" is
        // returned.
        String subtitles = "";
        if(subtitlesStream != null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(subtitlesStream));
                StringBuilder out = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line terminators, so each line is re-terminated with "\n".
                    out.append(line).append("\n");
                }
                subtitles = out.toString();
            } catch (Exception ex) {
                DLog.e(TAG, "File not found: " + ex.toString());
            }
        }

        String filePath = "";
        if(!TextUtils.isEmpty(subtitles)){
            File file;
            FileWriter streamWriter;
            BufferedWriter bufferedWriter;
            try {
                PackageInfo p = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // file path
                filePath = p.applicationInfo.dataDir + "/subtitles.txt";
                file = new File(filePath);
                streamWriter = new FileWriter(file);
                bufferedWriter = new BufferedWriter(streamWriter);
                bufferedWriter.write(subtitles);
                // end;
                bufferedWriter.append(String.valueOf(10000) + "\n");
                bufferedWriter.append("10:00:01,000 --> 10:00:02,000\n");
                // Close the stream
                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (Exception e) {
                DLog.e(TAG, "Could not write file " + e.getMessage());
            }
        }
        // Empty if nothing was read or the package lookup failed. Otherwise the path, even if a
        // later write step threw.
        return filePath;
    }

    public static ArrayList<Entry> getShops(Context context) {
        // The same file name is registered with DownloaderManager right after the lookup.
        ArtesShopsReply reply = getGSon(context, AssetUtils.getLocalPath("addiopizzo.json"), ArtesShopsReply.class);
        DownloaderManager.INSTANCE.put("addiopizzo.json");
        reply.makeTranslation();
        return reply.getEntries();
    }


}
