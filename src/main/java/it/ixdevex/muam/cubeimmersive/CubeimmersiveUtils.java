/*
 * Finds, unpacks and lists the face images of a cube under the app's private files directory. A
 * cube archive such as tour.zip lies in the folder for destination and is extracted into
 * cubeimmersive/tour inside that folder. getPaths builds the list of expected image files for that
 * folder, alreadyUnzipped checks that they all exist, and unZip uses that check to skip
 * extraction.
 */
package it.ixdevex.muam.cubeimmersive;

import android.content.Context;
import android.util.Log;

import it.ixdevex.muam.utils.AssetUtils;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.io.FilenameUtils;

public class CubeimmersiveUtils {
    private static final String TAG = CubeimmersiveUtils.class.getSimpleName();

    public static String TEXTURE_EXTENSION_ETC = ".etc";
    public static String TEXTURE_EXTENSION_JPG = ".jpg";
    public static String TEXTURE_FOLDER = "cubeimmersive";


    /**
     * The order of these names sets the order of the paths that getPaths returns for low
     * resolution.
     */
    public static String[] TEXTURE_LOW = {
            "front",
            "back",
            "left",
            "right",
            "top",
            "bottom"
    };

    /**
     * Six faces times four quadrants gives 24 names, grouped face by face.
     */
    public static String[] TEXTURE_HI = {
            "front_tr",
            "front_tl",
            "front_bl",
            "front_br",
            "back_tr",
            "back_tl",
            "back_bl",
            "back_br",
            "left_tr",
            "left_tl",
            "left_bl",
            "left_br",
            "right_tr",
            "right_tl",
            "right_bl",
            "right_br",
            "top_tr",
            "top_tl",
            "top_bl",
            "top_br",
            "bottom_tr",
            "bottom_tl",
            "bottom_bl",
            "bottom_br",
    };

    /**
     * Builds getFilesDir()/getLocalPath(destination) and adds name as a child when it is not null;
     * a null name returns the folder itself. Nothing is created on disk.
     */
    public static File getCubeimmersiveFolder(Context applicationContext, String destination, String name) {
        String dirPath = applicationContext.getFilesDir() + File.separator + AssetUtils.getLocalPath(destination);
        File dirResult = new File(dirPath);
        if (name != null) {
            return new File(dirResult, name);
        }
        return dirResult;
    }

    public static File getCubeImmersiveFolderComplete(Context applicationContext,String destination, String name) {
        // Example: "tour.zip" gives the folder .../cubeimmersive/tour.
        String cubeFolderName = FilenameUtils.removeExtension(name);
        return CubeimmersiveUtils.getCubeimmersiveFolder(applicationContext, destination, TEXTURE_FOLDER + File.separator + cubeFolderName);
    }

    public static boolean unZip(Context applicationContext,  String destination, String name, boolean skipIfIsUnzipped, boolean hasHighRes) {

        // The resolution flag only decides which file set the check expects.
        boolean alreadyUnzipped = alreadyUnzipped(applicationContext, destination, name, hasHighRes);
        Log.i(TAG, "UnZip\\alreadyUnzipped> "+alreadyUnzipped);
        // Extraction is skipped only when both conditions hold; otherwise the archive is extracted
        // again even if its files are present.
        if(alreadyUnzipped && skipIfIsUnzipped)
            return true;

        String cubeFolderName = FilenameUtils.removeExtension(name);
        String destinationPath = CubeimmersiveUtils.getCubeimmersiveFolder(applicationContext, destination, TEXTURE_FOLDER + File.separator + cubeFolderName).getAbsolutePath();

        try {
            // The archive is read from the destination folder itself, next to the cubeimmersive
            // folder it unpacks into.
            File zip = CubeimmersiveUtils.getCubeimmersiveFolder(applicationContext, destination, name);
            ZipFile zip_file = new ZipFile(zip);
            zip_file.extractAll(destinationPath);
        } catch (ZipException ze) {
            Log.wtf(TAG, "UnZip", ze);
            // False only for ZipException; other exceptions propagate to the caller.
            return false;
        }

        return true;
    }

    /**
     * cubeimmersiveFolder is the archive name and its extension is stripped; the check stops at
     * the first missing file, covering 6 files at low resolution and 24 at high.
     */
    public static boolean alreadyUnzipped(Context applicationContext,  String destination, String cubeimmersiveFolder, boolean isHighRes) {

        String[] paths = getPaths(applicationContext, destination, cubeimmersiveFolder, isHighRes);

        for(String path: paths){
            File fileTexture = new File(path);
            if (!fileTexture.exists()){
                return false;
            }
        }
        return true;
    }

    /**
     * Example: "tour.zip" at low resolution gives .../cubeimmersive/tour/front.jpg through
     * bottom.jpg, in the order of TEXTURE_LOW.
     */
    public static String[] getPaths(Context applicationContext, String destination, String cubeimmersiveFolder, boolean isHighRes){
        String cubeFolderName = FilenameUtils.removeExtension(cubeimmersiveFolder);
        File folderResult = CubeimmersiveUtils.getCubeimmersiveFolder(applicationContext, destination, TEXTURE_FOLDER + File.separator + cubeFolderName );

        String [] texturePaths;

        int counter = 0;

        if(isHighRes)
        {
            texturePaths = new String[TEXTURE_HI.length];

            for (String textureHi : TEXTURE_HI) {
                texturePaths[counter] = folderResult.getAbsolutePath() + File.separator;
                texturePaths[counter] = texturePaths[counter] + textureHi;
                // Both branches add the .jpg extension.
                final String textureExtension = TEXTURE_EXTENSION_JPG;
                texturePaths[counter] = texturePaths[counter] + textureExtension;
                counter++;
            }

        }
        else{

            texturePaths = new String[TEXTURE_LOW.length];

            for (String textureLow : TEXTURE_LOW) {
                texturePaths[counter] = folderResult.getAbsolutePath() + File.separator;
                texturePaths[counter] = texturePaths[counter] + textureLow;
                final String textureExtension = TEXTURE_EXTENSION_JPG;
                texturePaths[counter] = texturePaths[counter] + textureExtension;
                counter++;
            }
        }
        return texturePaths;
    }

    public static void printFile(File f){
    }
}
