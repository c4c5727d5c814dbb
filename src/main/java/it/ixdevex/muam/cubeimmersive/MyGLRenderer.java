/*
 * Draws a cube panorama with OpenGL ES 2.0 and can lay a transparent video over it. Each frame
 * rebuilds a frustum from the surface aspect and zoom, then rotates the view by the user angles,
 * the start offsets and the sensor bearing, and draws every face renderer. Video frames come from
 * a decoder (ExtractMpegFrames) through iExtractMpegFrames; its callbacks step through a video
 * list and report start and end to the story engine and the listener. The listener and story
 * engine must be set before videos play, and onSurfaceCreated must build the faces before
 * changeCube. The view of the last frame is kept so hotspots can be projected to screen pixels.
 */
package it.ixdevex.muam.cubeimmersive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;

import it.ixdevex.muam.engine.StoryEngine;
import it.ixdevex.muam.network.bean.Video;
import it.ixdevex.muam.utils.AssetUtils;

import java.io.File;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyGLRenderer implements GLSurfaceView.Renderer
{
    private static final String TAG = "MyGLRenderer";
    /**
     * Static, so shared by every instance; it is reset to 0 when a chained video starts.
     */
    public static float startVideoTime;
    /**
     * False until the first decoded frame of the current video has set the UVs and frame
     * transform; the overlay is drawn only while true.
     */
    boolean draw;
    private int width;
    private int height;
    private String[] texturesPath;
    private int numTexture;
    /**
     * Per-face coordinates; in hd mode they are replaced by COORD_TEXTURE_HI, four entries per
     * face.
     */
    private float[][] vertices;
    private float[] videoVertices;
    /**
     * One renderer per face, filled in onSurfaceCreated; a null entry is skipped when drawing.
     */
    private SquareRender[] mSquareRend;
    /**
     * True means running; while false the end-of-video callbacks return early, so the video list
     * does not advance during a pause.
     */
    private boolean notPaused;
    private float[] mMVPMatrix = new float[16];
    private float[] mProjMatrix = new float[16];
    private float[] mVMatrix = new float[16];
    private float[] mRotationMatrix = new float[16];
    private float[] mTempMatrix = new float[16];
    /**
     * AngleX and AngleY are user rotations in degrees; dx and dy are per-frame speeds that Inertia
     * adds to them.
     */
    private float AngleX;
    private float AngleY;
    private float dx;
    private float dy;

    private float firstAngleX;
    private float firstAngleY;

    private float zoom;
    private float horizontal;
    private float vertical;
    private boolean rotation;
    /**
     * Degrees: [0] is added to the X rotation, [1] to the Y rotation, and [2] is a roll about Z
     * applied only when compassEnable is set.
     */
    private float[] bearing;
    private boolean reDraw = false;
    long startTime;
    private boolean startDrawFlag;
    private RendererCallback listener;
    public int nbFrames = 0;
    /**
     * Copy of the view matrix from the last frame; screenPointForHotspot reads it.
     */
    private float[] mVMatrix2;
    private File movieFile;
    private VideoRender videoRender;
    private boolean showVideoTransparency = false;
    public boolean continueShowTransparencyVideo = false;
    final float eyeX = 0.0f;
    final float eyeY = 0.0f;
    final float eyeZ = 0.0f;
    final float lookX = 0.0f;
    final float lookY = 0.0f;
    final float lookZ = -1f;
    final float upX = 0f;
    final float upY = 1f;
    final float upZ = 0f;
    /**
     * Overlay scale and offsets, read from the current video's frame on its first decoded frame;
     * translateY feeds horiz and translateX feeds vert, both negated.
     */
    public float vert = 0, horiz = 0, scale = 0, zeta = -RendererHelpClass.TEXTURE_DEPTH;
    private List<Video> videos = null;
    private Video video = null;
    /**
     * Index into videos; -1 until a list is set.
     */
    private int videoCounter = -1;
    /**
     * True while a decoder runs; it stops videoRendererStart from starting a second one.
     */
    private boolean videoDecoding = false;
    /**
     * Resume position handed to each new decoder and updated from every decoded frame.
     */
    private long seekTime = 0, numberFrame = 0;
    private StoryEngine storyEngine;
    /**
     * An end takes two steps: the first onEndVideo only sets this, and the draw loop calls
     * onEndVideo again once no frame is left, which runs endVideo.
     */
    private boolean ended = false;
    private boolean hd = false;
    private ExtractMpegFrames extractMpegFrames;
    private boolean compassEnable = true;
    private Context context;

    /**
     * Only stores state; GL objects wait for onSurfaceCreated, which runs once a GL context
     * exists.
     */
    public MyGLRenderer(Context context, String[] texturesPath, boolean hd)
    {

        this.context = context;
        rotation = false;
        bearing = new float[3];
        bearing[0] = 0;
        bearing[1] = 0;
        bearing[2] = 0;
        zoom = 1;
        startDrawFlag = false;
        movieFile = null;
        AngleY=0;
        this.hd=hd;
        this.texturesPath=texturesPath;
        numTexture=RendererHelpClass.TEXTURES;
        vertices = RendererHelpClass.COORD_TEXTURE.clone();
        videoVertices=RendererHelpClass.COORD_VIDEO_TEXTURE;
        mSquareRend=new SquareRender[numTexture];
        videoRender = null;
        notPaused = true;
    }

    public static Bitmap blankBitmap(int width, int height) {    //creo una nuova immagine di dati vuoti
        // Color.alpha(0x00) is 0, so every pixel ends up fully transparent; the values read by
        // getPixels are all overwritten.
        int tot = width * height;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //creo vettore di dimensione width*height
        int[] buffer = new int[tot];
        bitmap.getPixels(buffer, 0, width, 0, 0, width, height);
        for (int i = 0; i < tot; i++) {
            buffer[i] = Color.alpha(0x00);
        }
        bitmap.setPixels(buffer, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns the id of the current video, or an empty string when none is set.
     */
    public String getVideo() {
        if (video != null) {
            return video.getId();
        }
        return "";
    }

    public long getSeekTime() {
        return seekTime;
    }

    public void setSeekTime(long seekTime) {
        this.seekTime = seekTime;
    }

    public long getNumberFrame() {
        return numberFrame;
    }

    public void setNumberFrame(long numberFrame) {
        this.numberFrame = numberFrame;
    }

    public void clearVideo() {
        // Both overlay textures become a 2x2 transparent bitmap, and the position is zeroed so the
        // next decoder starts from the beginning.
        if (videoRender != null)
            videoRender.setTexture(blankBitmap(), blankBitmap());
        seekTime = 0;
        numberFrame = 0;
    }

    protected void setPause(boolean stato)
    {
        notPaused= stato;
        // Clearing the flag makes the next frame call onStartDraw again and restart the fps timer.
        // Clearing videoDecoding lets videoRendererStart build a new decoder on resume from the
        // saved seekTime and numberFrame.
        startDrawFlag = false;
        videoDecoding = false;
        if (extractMpegFrames != null && !notPaused)
            extractMpegFrames.interrupt();
    }
    /**
     * Replaces the overlay renderer and resets the position; nothing is decoded until
     * videoRendererStart runs.
     */
    public void createVideoRenderer(File movieFile) {
        videoRender = new VideoRender(videoVertices);
        clearVideo();
        this.movieFile = movieFile;
    }

    /**
     * A new decoder starts only if the file exists and none is running; the overlay is shown only
     * with a decoder. draw=false makes the next frame recompute the UVs.
     */
    public void videoRendererStart(boolean start) {
        if (movieFile != null && movieFile.exists() && !videoDecoding) {
            extractMpegFrames = new ExtractMpegFrames(movieFile, iExtractMpegFrames, numberFrame, seekTime);
            extractMpegFrames.start();
            videoDecoding = true;
            draw = false;
        }
        // With start false the overlay is hidden even if a decoder runs.
        showVideoTransparency = start && extractMpegFrames != null;
    }

    public void setTransparentVideos(List<Video> videos) {
        setTransparentVideos(videos, 0, 0);
    }

    /**
     * Restarts from the first video of the list; the list must not be empty and storyEngine must
     * already be set.
     */
    public void setTransparentVideos(List<Video> videos, long seekTime, long numberFrame) {
        ended = false;

        this.videos = videos;
        videoCounter = 0;
        video = this.videos.get(0);

        videoVertices = RendererHelpClass.COORD_VIDEO_TEXTURE.clone();

        createVideoRenderer(AssetUtils.getFilePath(context, storyEngine.getStoryId(), video.getUrlOpenGL()));
        // Set after createVideoRenderer, because its clearVideo zeroes both values.
        this.numberFrame = numberFrame;
        this.seekTime = seekTime;
        videoRendererStart(true);
    }

    public ExtractMpegFrames.IExtractMpegFrames iExtractMpegFrames = new ExtractMpegFrames.IExtractMpegFrames() {
        @Override
        public void onStartVideo(int texWidth, int texHeight) {
            if (video != null) {
                storyEngine.putStarted(video.getId());

                continueShowTransparencyVideo = false;
                listener.onVideoStart(video.getId());
            }
        }

        @Override
        public void onEndVideo() {
            if (!ended) {
                videoDecoding = false;

                if (videos == null) {
                    return;
                }
                if (!showVideoTransparency) {
                    return;
                }
                if(!notPaused) return;
                ended = true;
            } else {
                endVideo();
            }
        }

        // Reports the end, then starts the next video only if the first id in its blockedBy list
        // is the one that just ended. Example: with A then B, and B blocked by [A], B is decoded
        // from frame 0; if B is blocked by [C], onEndAllVideos clears the list. With a null list
        // the counter still advances but no decoder starts and the overlay stays hidden.
        public void endVideo() {
            videoDecoding = false;

            if (videos == null) {
                return;
            }
            if (!showVideoTransparency) {
                return;
            }
            if(!notPaused) return;
            showVideoTransparency = false;
            storyEngine.putEnded(video.getId());
            listener.onVideoEnd(video.getId());

            // True when the last video has just ended: with three videos that is counter 2.
            if (videos == null || videoCounter >= videos.size() - 1) {
                onEndAllVideos();
            } else {
                startVideoTime=0;
                ended = false;
                videoCounter++;
                video = videos.get(videoCounter);


                final List<String> blocking = video.getBlockedBy();
                if (blocking == null){
                    return;
                }
                else if (blocking.get(0).equals(videos.get(videoCounter - 1).getId())) {
                    videoVertices=RendererHelpClass.COORD_VIDEO_TEXTURE.clone();
                    videoRender.setVertices(videoVertices);
                    File file = AssetUtils.getFilePath(context, storyEngine.getStoryId(), video.getUrlOpenGL());
                    createVideoRenderer(file);
                    seekTime = numberFrame = 0;
                    videoRendererStart(true);
                } else {
                    onEndAllVideos();
                }
            }
        }

        @Override
        public void onEndAllVideos() {
            showVideoTransparency = false;
            videos = null;
            video = null;
            videoCounter = 0;
        }

        @Override
        public void onRestartedVideo() {
            listener.onRestartedVideo();
        }

    };

    @Override
    public void onDrawFrame(GL10 gl)
    {
        // Until a listener is set, nothing is drawn and the flag stays clear, so the first frame
        // with a listener reports onStartDraw.
        if (!startDrawFlag) {
            if (listener == null)
                return;
            startDrawFlag = true;
            listener.onStartDraw();
            startTime = System.nanoTime();
            nbFrames = 0;
        }
        nbFrames++;
        // Every 0.25 s (2.5E08 ns) the listener is called with an empty string and the frame count
        // and timer restart.
        if (System.nanoTime() - startTime >= 2.5E08) {
          listener.setFps("");
            nbFrames = 0;
            startTime = System.nanoTime();
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Premultiplied-alpha blending: source color is added as is, and destination is scaled by
        // one minus source alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // The near plane sits at zoom, with the half-extents from onSurfaceChanged; with fixed
        // extents a larger near distance narrows the view.
        Matrix.frustumM(mProjMatrix, 0, -horizontal, horizontal, -vertical, vertical, zoom, RendererHelpClass.MAX_VISIBLE_DEPTH);
        Matrix.setLookAtM(mVMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);
        if(rotation) Inertia();
        // Yaw about Y, then pitch about X, then roll about Z. Each is premultiplied, so each one
        // is applied after the previous one.
        Matrix.setRotateM(mRotationMatrix, 0, AngleY +firstAngleY +bearing[1], 0, 1, 0);
        Matrix.multiplyMM(mVMatrix, 0, mRotationMatrix, 0, mVMatrix, 0);

        Matrix.setRotateM(mRotationMatrix, 0, AngleX+firstAngleX + bearing[0], 1, 0, 0);
        Matrix.multiplyMM(mVMatrix, 0, mRotationMatrix, 0, mVMatrix, 0);
        if(compassEnable) {
            Matrix.setRotateM(mRotationMatrix, 0, bearing[2], 0, 0, 1);
            Matrix.multiplyMM(mVMatrix, 0, mRotationMatrix, 0, mVMatrix, 0);
        }
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0);

        for(int i=0;i<numTexture;i++) {
            if(mSquareRend[i]!=null) {
                mSquareRend[i].Render(mMVPMatrix);
            }
        }
        reDraw=false;

        // Snapshot for hotspot projection between frames.
        mVMatrix2 = mVMatrix.clone();


        if(continueShowTransparencyVideo || (showVideoTransparency && videoRender!=null)) {
            ExtractMpegFrames.Bean bean = extractMpegFrames.getElaborateFrame();
            if (bean != null) {
                // First frame of a video: from a 1280x720 frame the ratio is 0.5625, so UV entries
                // 2 and 4 become 0.5625; square or portrait frames keep the default UVs.
                if (!draw) {
                    float[] textureUv = RendererHelpClass.VIDEO_TEXTURE_UVS.clone();
                    float rapport = (float) bean.getBitmapVideo().getHeight() / bean.getBitmapVideo().getWidth();
                    if(rapport <1 ) {
                        textureUv[2] = textureUv[4] = rapport;
                    }
                    videoRender.textureCoords = textureUv.clone();
                    draw = true;

                    scale = video.getFrame().getScale();
                    horiz = -video.getFrame().getTranslateY();
                    vert = -video.getFrame().getTranslateX();
                }
                videoRender.setTexture(bean.getBitmapAlpha(), bean.getBitmapVideo());
                // Stored so that a pause and resume restarts decoding at this frame.
                seekTime = bean.time;
                numberFrame = bean.number;
            } else if (ended) {
                iExtractMpegFrames.onEndVideo();
                seekTime =0;
                numberFrame = 0;
                draw = false;
                ended = false;
            }

            // The overlay uses its own view: yaw is offset by the video's cube yaw instead of
            // firstAngleY, and firstAngleX is left out. It is then scaled in X and Y and
            // translated by the frame values before projection.
            if (video != null) {
                float[] temp = new float[16];
                float[] ris = new float[16];
                Matrix.setLookAtM(temp, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);

                Matrix.setRotateM(mRotationMatrix, 0, AngleY +bearing[1]-video.getCubePosition().getYaw(), 0, 1, 0);
                Matrix.multiplyMM(temp, 0, mRotationMatrix, 0, temp, 0);

                Matrix.setRotateM(mRotationMatrix, 0, AngleX+bearing[0], 1, 0, 0);
                Matrix.multiplyMM(temp, 0, mRotationMatrix, 0, temp, 0);
                if(compassEnable) {
                    Matrix.setRotateM(mRotationMatrix, 0, bearing[2], 0, 0, 1);
                    Matrix.multiplyMM(temp, 0, mRotationMatrix, 0, temp, 0);
                }
                Matrix.scaleM(temp, 0, scale, scale, 1);
                Matrix.translateM(temp, 0, horiz, vert, 0);
                Matrix.multiplyMM(ris, 0, mProjMatrix, 0, temp, 0);
                mTempMatrix = ris.clone();
            }
            if (draw) {
                videoRender.Render(mTempMatrix);
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {

        // Dark blue background.
        GLES20.glClearColor(0.0f, 0.0f, 0.4f, 1.0f);
        // In hd each face gets four quads with four textures: face i uses coordinates and paths
        // 4*i to 4*i+3, so face 1 uses 4 to 7. texturesPath therefore needs 4*numTexture entries
        // in hd and numTexture otherwise.
        if(hd) {
            vertices=RendererHelpClass.COORD_TEXTURE_HI.clone();
            for(int cont = 0 ; cont<numTexture; cont++) {
                mSquareRend[cont] = new SquareRender(new float[][]{vertices[0 + 4*cont], vertices[1 + 4*cont],vertices[2 + 4*cont], vertices[3 + 4*cont]});
                mSquareRend[cont].setTexture(new String[]{texturesPath[0 + 4*cont],texturesPath[1 + 4*cont],texturesPath[2 + 4*cont],texturesPath[3 + 4*cont]});
            }

        }
        else {
            for (int i=0;i<numTexture;i++){
                mSquareRend[i] = new SquareRender(vertices[i],i);
                mSquareRend[i].setTexture(texturesPath[i]);
            }
        }
    }
    /**
     * Swaps textures on the existing face renderers with the same path layout as onSurfaceCreated,
     * so the faces must already exist.
     */
    protected void changeCube(String[] texturePath){

        texturesPath=texturePath;
        GLES20.glClearColor(0.0f, 0.0f, 0.4f, 1.0f);
        if(hd) {
            vertices=RendererHelpClass.COORD_TEXTURE_HI.clone();
            for(int cont = 0 ; cont<numTexture; cont++) {
            mSquareRend[cont].setTexture(new String[]{texturesPath[0 + 4*cont],texturesPath[1 + 4*cont],texturesPath[2 + 4*cont],texturesPath[3 + 4*cont]});
            }

        }
        else {
            for (int i=0;i<numTexture;i++){
                mSquareRend[i].setTexture(texturesPath[i]);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // A zero size keeps the previous dimensions.
        if (width != 0 && height !=0)
        {
            this.width = width;
            this.height = height;
        }
        GLES20.glViewport(0, 0, this.width, this.height);
        float ratio = (float) this.width / this.height;
        // this projection matrix is applied to object coordinates
        // in the onDrawFrame() method
        if (ratio < 1) {
            horizontal = 0.4700f * ratio;
            vertical = 0.4700f;
        }
        else {
            horizontal = 0.4700f;
            vertical = 1f/ratio*0.4700f;
        }
        Matrix.frustumM(mProjMatrix, 0, -horizontal, horizontal, -vertical, vertical, zoom, RendererHelpClass.MAX_VISIBLE_DEPTH);
    }

    public float getAngleX()
    {
     // Wraps the stored angle by one turn past ±181 and writes it back: 200 becomes -160, but 600
     // only becomes 240.
     if (AngleX>181)
            AngleX = AngleX-360;
        else if(AngleX<-181)
            AngleX = AngleX+360;
        return AngleX;
    }
    public void setAngleX(float Ax)
    { AngleX = Ax;
    }

    public float getAngleY()
    {
        if (AngleY>181)
            AngleY = AngleY-360;
        else if(AngleY<-181)
            AngleY = AngleY+360;
        return AngleY;
    }
    public void setAngleY(float Ay)
        {
            AngleY=Ay;
        }

    public void setFirstAngleY(float first_angle){
        firstAngleY=first_angle;
    }
    public void setFirstAngleX(float first_angle){ firstAngleX=first_angle;
    }
    public void updateAngleY(float Ay)
    {
        // Adds without wrapping; wrapping happens only in getAngleY.
        AngleY+=Ay;
    }


    public  void setDx(float dx){
        this.dx=dx;
    }
    public void setDy(float dy){
        this.dy=dy;
    }



    public boolean getRotation() {
        return rotation;
    }

    public void setRotation(boolean movement) {
        this.rotation = movement;
    }

    public float[] getBearing() {
        // Returns a copy, while setBearing keeps the caller's array and normalizes its [1] in
        // place.
        return bearing.clone();
    }

    public void setBearing(float[] Bearing) {
        this.bearing = Bearing;
        // 370 becomes 10 and 270 becomes -90; -370 becomes -10; 600 becomes 240 here and -120 in
        // the second block; -270 becomes 90.
        if (bearing[1]>360){
            bearing[1]=bearing[1]%360;
        }
        else if (bearing[1]>180){
            bearing[1]=bearing[1]-360;
        }
        if (bearing[1]<-360){
            bearing[1]=bearing[1]%360;
        }
        else if (bearing[1]<-180){
            bearing[1]=bearing[1]+360;
        }

    }
    public void setListener(RendererCallback listener) {
        this.listener = listener;
    }

    /**
     * Runs each frame while rotation is on. dx is added to AngleY and decays by 5% until it is no
     * more than 0.02: a speed of 1 lasts about 77 frames. dy is applied only while the result
     * stays within ±45, otherwise it is zeroed. Rotation turns off once both are zero.
     */
    private void Inertia(){

        if(Math.abs(dx)>0.02f){
            updateAngleY(dx);
            dx=dx*(0.95f);
        }else{
            dx=0;
        }
        float angleX = AngleX + dy;
        if(Math.abs(dy)>0.02f &&  ((angleX>=0 && angleX<=45)|| (angleX<=0 && angleX>=-45))) {
            setAngleX(angleX);
            dy = dy * (0.95f);
        }
        else {
            dy=0;
        }
        if ((dx==0 && dy==0) ){
            setRotation(false);
        }
    }

    public Bitmap blankBitmap() {
        return blankBitmap(2, 2);
    }

    public void setStoryEngine(StoryEngine storyEngine) {
        this.storyEngine = storyEngine;
    }

    public boolean isCompassEnable() {
        return compassEnable;
    }

    public void setCompassEnable(boolean compassEnable) {
        this.compassEnable = compassEnable;
    }

    /**
     * Projects a point at radius 50 with the last frame's view and the current projection. Y is
     * flipped to screen coordinates because GL's origin is bottom-left. Returns null when
     * gluProject fails; a frame must have been drawn first.
     */
    public PointF screenPointForHotspot(float hotLong, float hotLat) // da lat e long restituisce ... sulla view
    {
        float[] projectionMatrix;
        float[] modelViewMatrix;
        float[] scene_coord;
        int[] viewportMatrix;
        projectionMatrix = mProjMatrix;
        modelViewMatrix = mVMatrix2;
        scene_coord = new float[3];
        viewportMatrix = new int[]{0, 0, width, height};
        double[] owner = sphericalToCartesianConversion(50, hotLong + firstAngleX, -firstAngleY - hotLat);
        int appo = GLU.gluProject((float) owner[0], (float) owner[1], (float) owner[2], modelViewMatrix, 0, projectionMatrix, 0, viewportMatrix, 0, scene_coord, 0);
        if (appo == 1) {
            return new PointF(scene_coord[0], height - scene_coord[1]);
        }
        return null;

    }

    /**
     * x is the azimuth about Z and y the angle from +Z: y=90 and x=0 give (50, 0, 0) at radius 50.
     */
    private double[] sphericalToCartesianConversion(int radius,double x,double y){
        double[] owner= new double[3];
        owner[0] = radius*Math.sin(Math.toRadians(y))*Math.cos(Math.toRadians(x));
        owner[1] = radius*Math.sin(Math.toRadians(y))*Math.sin(Math.toRadians(x));
        owner[2] = radius*Math.cos(Math.toRadians(y));
        return owner;
    }


}
