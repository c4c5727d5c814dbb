/*
 * Image helpers built on the Android graphics and OpenGL ES APIs. imageMosaicETC packs four images
 * into one square 2x2 mosaic, capped at the GPU texture limit, and saves it as PNG. createETC and
 * fromARGBtoRGB compress a bitmap into an ETC1 .pkm file. createOpenGLContext and
 * destroyOpenGLContext bracket a 64x64 offscreen EGL context, exchanging a three-element handle
 * array whose order both rely on. getBitmap renders a View into a bitmap.
 */
package it.ixdevex.muam.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.ETC1Util;
import android.view.View;

import it.ixdevex.muam.cubeimmersive.performance.GPUPerformance;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.io.FileUtils;

public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();
    public static final boolean RGB565_OR_RGB888 = false;

    public static void imageMosaicETC(String file0, int rot0, String file1, int rot1, String file2,
            int rot2, String file3, int rot3, String fileName) {
        final Bitmap[] bitmaps = new Bitmap[4];
        // Reorders the inputs so that, with index = ax*2 + ay, file1 lands top-left, file2
        // bottom-left, file0 top-right and file3 bottom-right. Each rotation stays with its own
        // file.
        String[] filesMosaic = new String[]{file1, file2, file0, file3};
        int[] rotorsMosaic = new int[]{rot1, rot2, rot0, rot3};

        // One Options object is reused for all four decodes, so its outWidth reflects the last
        // image decoded. The tiles are assumed to share one square size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        for (int i = 0; i < 4; i++) {
            // Get the file
            bitmaps[i] = BitmapFactory.decodeFile(filesMosaic[i], options);
        }
        int floatSize = options.outWidth;
        // Always 2: the mosaic is two tiles per side.
        int cubeSide = (int) Math.sqrt(4);

        // Get size
        int mosaicSize = floatSize * cubeSide;
        // The mosaic never exceeds 2048 pixels, nor the GPU's maximum texture size if that is
        // smaller.
        int maxTextureSize = Math.min(GPUPerformance.INSTANCE.getMaxTextureSize(), TEXTURE_MAX_SIZE);
        // For example, 2048-pixel tiles give a 4096 mosaic. With a 2048 limit, each tile shrinks
        // to 1024 and the mosaic becomes 2048. Tiles of 1024 pixels fit as they are.
        if (mosaicSize > maxTextureSize) {
            // Compute size
            floatSize = maxTextureSize / cubeSide;
            mosaicSize = maxTextureSize;
        }
        DLog.i(TAG, "mosaicSize=" + mosaicSize + ", size=" + floatSize);

        // Create image
        Bitmap mosaic = Bitmap.createBitmap(mosaicSize, mosaicSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mosaic);

        // Move
        for (int ax = 0; ax < cubeSide; ax++) {
            for (int ay = 0; ay < cubeSide; ay++) {
                int index = (ax * cubeSide) + ay;
                final Bitmap scaled = Bitmap.createScaledBitmap(bitmaps[index],
                        floatSize, floatSize, true);
                int rot = rotorsMosaic[index];
                // A non-zero angle means the tile is flipped vertically and then rotated by rot
                // degrees before it is drawn into its cell.
                if (rot == 0) {
                    canvas.drawBitmap(scaled, ax * floatSize, ay * floatSize, null);
                } else {
                    Matrix matrix = new Matrix();
                    matrix.preScale(1.0f, -1.0f);
                    matrix.postTranslate(ax * floatSize, ay * floatSize);
                    matrix.postRotate(rot);
                    Bitmap rotor = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(),
                            scaled.getHeight(), matrix, true);
                    canvas.drawBitmap(rotor, ax * floatSize, ay * floatSize, null);
                    // The temporary bitmaps are recycled right after drawing, so that at most a
                    // few full-size tiles sit in memory at once.
                    rotor.recycle();
                }
                scaled.recycle();
            }
        }

        DLog.i(TAG, "ImageMosaic1024PNG\\file>" + fileName);
        try {
            // Save image
            final ByteArrayOutputStream blob = new ByteArrayOutputStream();
            // The flag is false, so the output is PNG, a lossless format that ignores the quality
            // argument.
            final Bitmap.CompressFormat format = MOSAIC_BMP_OR_PNG ?
                    Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
            mosaic.compress(format, 0, /* ignored for PNG */ blob);
            final byte[] bitmapdata = blob.toByteArray();
            FileUtils.writeByteArrayToFile(new File(fileName), bitmapdata);
            // The mosaic is recycled only after a successful write. If the save throws, the
            // exception is logged instead.
            mosaic.recycle();
        } catch (final Exception e) {
            DLog.e(TAG, e);
        }
    }

    /**
     * Moves the source file to the new name, then creates an empty file at the original path.
     */
    public static void imageETC(String file, String fileNameETC) {
        File f;
        try {
            f = new File(file);
            f.renameTo(new File(fileNameETC));
            f.createNewFile();
        } catch (Exception e) {
            DLog.e(TAG, e);
        }
    }

    /**
     * Packs a bitmap's pixels into a direct buffer, strips the fourth byte of each pixel, and
     * ETC1-compresses the resulting 3-byte pixels. The row stride is width*3. The result is
     * written in .pkm format.
     */
    private static void createETC(Bitmap b, String path) throws IOException {
        // allocate texture buffer
        ByteBuffer image = ByteBuffer.allocateDirect(b.getByteCount()).order(ByteOrder.nativeOrder());
        //set image as array of RGBA pixels
        b.copyPixelsToBuffer(image);
        // copyPixelsToBuffer advances the buffer's position, so it must be rewound before it is
        // read again.
        image.rewind();

        //RGBA to RGB, drop Alpha component
        ETC1Util.ETC1Texture etc2texture = ETC1Util.compressTexture(fromARGBtoRGB(image), b.getWidth(),
                b.getHeight(), 3, b.getWidth() * 3);

        //write to disk (format .pkm)
        FileOutputStream outputStream =
                new FileOutputStream(path);
        ETC1Util.writeTexture(etc2texture, outputStream);
        outputStream.close();
    }

    /**
     * Keeps bytes 0 to 2 of every 4-byte pixel and skips byte 3. A 4x4 image (64 bytes) becomes 48
     * bytes. The input is consumed from position 0 up to its limit.
     */
    private static ByteBuffer fromARGBtoRGB(ByteBuffer ARGBImage) {
        ByteBuffer RGBImage = ByteBuffer.allocateDirect(ARGBImage.limit() / 4 * 3)
                .order(ByteOrder.nativeOrder());

        for (int i=0;i<ARGBImage.limit();i++)
            if (i % 4 == 3)
                ARGBImage.get();
            else
                RGBImage.put(ARGBImage.get());
        // reset position
        RGBImage.rewind();
        return RGBImage;
    }

    public static Object[] createOpenGLContext() {
        // create a GL context and an associated Pbuffer
        EGLDisplay eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major and minor EGL versions are written into version[0] and version[1].
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);

        int[] attribList = {
                EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
                EGL14.EGL_LEVEL, 0,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] nConfigs = new int[1];
        // Asks for one ES2-renderable RGB configuration that supports pbuffer surfaces, and takes
        // the first match.
        EGL14.eglChooseConfig(eglDisplay, attribList, 0, configs, 0, configs.length,
                nConfigs, 0);
        int nConfigAttribs = nConfigs[0] ;
        EGLConfig eglConfig = configs[0];

        int[] attribList2 = {
                EGL14.EGL_WIDTH, 64,
                EGL14.EGL_HEIGHT, 64,
                EGL14.EGL_NONE
        };

        // A small 64x64 offscreen surface is enough, because it exists only so the context can be
        // made current.
        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, attribList2, 0);

        int[] attribList3 = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };

        EGLContext eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig,
                EGL14.EGL_NO_CONTEXT, attribList3, 0);

        // The context is bound to the calling thread, so GL calls that rely on it must run on this
        // thread.
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);

        // The order is display, surface, context, which is exactly what destroyOpenGLContext reads
        // back.
        return new Object[] {eglDisplay, eglSurface, eglContext};
    }

    public static void destroyOpenGLContext(Object[] handles){
        EGLDisplay eglDisplay = (EGLDisplay) handles[0];
        EGLSurface eglSurface = (EGLSurface) handles[1];
        EGLContext eglContext = (EGLContext) handles[2];
        // Unbinds the context from the thread before destroying the surface and the context, then
        // terminates the display.
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT );
        EGL14.eglDestroySurface(eglDisplay, eglSurface);
        EGL14.eglDestroyContext(eglDisplay, eglContext);
        EGL14.eglTerminate(eglDisplay);
    }

    public static Bitmap getBitmap(View v) {
        // Uses the view's current size, so the view must already be laid out. A zero width or
        // height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    private static final boolean MOSAIC_BMP_OR_PNG = false;
    private static final int TEXTURE_MAX_SIZE = 2048;
}
