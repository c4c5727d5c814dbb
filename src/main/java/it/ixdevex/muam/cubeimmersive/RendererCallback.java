/*
 * Events a host receives: drawing start, frame-rate ticks, coordinates and overlay video start,
 * end and restart.
 */
package it.ixdevex.muam.cubeimmersive;

public interface RendererCallback {

    void onStartDraw();

    void setFps(String fps);

    void setCoord(String coordinate);

    void onVideoStart(String id);

    void onVideoEnd(String id);

    void onRestartedVideo();
}
