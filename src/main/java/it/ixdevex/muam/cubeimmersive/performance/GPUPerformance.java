/*
 * Decides once, and caches, whether the device's GPU is treated as HD, and the largest texture
 * size it accepts. readGpu fills both values through a probe thread and waits for it to finish.
 * isHdGpu then compares the renderer name with the low-end list in the configuration. Both public
 * methods are synchronized, so the probe runs at most once.
 */
package it.ixdevex.muam.cubeimmersive.performance;

import android.opengl.GLES20;

import it.ixdevex.muam.network.NetUtils;
import it.ixdevex.muam.network.reply.NomaConfigurationReply;
import it.ixdevex.muam.utils.BitmapUtils;
import it.ixdevex.muam.utils.DLog;

import java.util.List;

/**
 * What the device's GPU can take. The GPU is read once, from a GL context of its own made on a
 * thread of its own, so that no caller's context is touched. A GPU is HD unless its renderer is
 * one of the configuration's opengl_renderer_low, or it can't be read: then the _low textures,
 * zips and videos are used.
 */
public enum GPUPerformance {
    INSTANCE;

    private static final String TAG = GPUPerformance.class.getSimpleName();
    /**
     * The fallback size, kept whenever the probe fails or reports nothing.
     */
    private static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;

    private String renderer;
    private int maxTextureSize;
    /**
     * Null means not yet decided. Once set, the result stays fixed for the process, even if the
     * configuration changes later.
     */
    private Boolean hdGpu;

    public synchronized boolean isHdGpu() {
        if (hdGpu == null) {
            readGpu();
            NomaConfigurationReply configuration = NetUtils.getNomaConfiguration();
            List<String> lowRenderers = configuration != null ? configuration.getOpenglRendererLow() : null;
            // For example, a renderer named in the low list gives false, and a null renderer gives
            // false. With no configuration, or no list, any renderer that was read gives true.
            hdGpu = renderer != null && (lowRenderers == null || !lowRenderers.contains(renderer));
        }
        return hdGpu;
    }

    public synchronized int getMaxTextureSize() {
        readGpu();
        return maxTextureSize;
    }

    private void readGpu() {
        // A non-zero size marks the GPU as already read. Setting the default before probing means
        // a failed probe is not retried.
        if (maxTextureSize != 0)
            return;
        maxTextureSize = DEFAULT_MAX_TEXTURE_SIZE;
        // The probe writes renderer and maxTextureSize. The join below makes those writes visible
        // to the calling thread.
        Thread probe = new Thread(() -> {
            try {
                Object[] handles = BitmapUtils.createOpenGLContext();
                try {
                    renderer = GLES20.glGetString(GLES20.GL_RENDERER);
                    int[] size = new int[1];
                    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
                    // A zero or negative reading keeps the default of 2048.
                    if (size[0] > 0)
                        maxTextureSize = size[0];
                } finally {
                    BitmapUtils.destroyOpenGLContext(handles);
                }
            } catch (RuntimeException | LinkageError e) {
                DLog.w(TAG, "readGpu> no GL context: " + e);
            }
        });
        probe.start();
        try {
            probe.join();
        } catch (InterruptedException e) {
            // The interrupt flag is restored. The probe may still be running, so renderer can be
            // null here, and the GPU is then treated as not HD.
            Thread.currentThread().interrupt();
        }
        DLog.i(TAG, "readGpu> " + renderer + ", max texture " + maxTextureSize);
    }
}
