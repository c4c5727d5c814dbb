/*
 * Plays a video file on a TextureView, with optional SubRip subtitles and an optional
 * MediaController. setDataSource resets or creates the MediaPlayer and calls prepare(), which
 * registers callbacks and prepares asynchronously. Playback starts only once three things are
 * true: a data source is set, the player is prepared, and the surface is available. play() records
 * the request, and onPrepared or onSurfaceTextureAvailable retries it when the last missing
 * condition is met. A State value plus several boolean flags, shared by every callback, decide
 * what play, pause, stop and release do.
 */
package it.ixdevex.muam.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import it.ixdevex.muam.utils.DLog;
import it.ixdevex.muam.utils.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * TextureView implementation to play video in fullscreen.
 */
public class FullscreenVideoView extends TextureView implements TextureView.SurfaceTextureListener, MediaController.MediaPlayerControl {
    private static final String TAG = FullscreenVideoView.class.getName();

    public static final boolean LOG_ON = true;

    /**
     * Playback states. initPlayer sets UNINITIALIZED, the completion callback sets END, and play,
     * pause, stop and start set the rest.
     */
    public static enum State {
        UNINITIALIZED, PLAY, STOP, PAUSE, END;
    };

    /**
     * Set to true only in onPrepared and cleared by initPlayer, so play() waits while it is false.
     */
    private boolean mIsVideoPrepared;
    private MediaPlayer mMediaPlayer;
    private MediaPlayer.OnTimedTextListener mTextListener;
    private State mState;
    /**
     * Set after the player accepts a path. play() returns at once while this is false.
     */
    private boolean mIsDataSourceSet;
    /**
     * Records that play() was requested, so onPrepared and onSurfaceTextureAvailable can run the
     * deferred play.
     */
    private boolean mIsPlayCalled;
    /**
     * Set once the SurfaceTexture exists and the player renders to it.
     */
    private boolean mIsViewAvailable;
    /**
     * Set by pause() before preparation finishes, so onPrepared skips both the automatic play and
     * the prepared callback.
     */
    private boolean mCancelPlay;

    /**
     * Video size in pixels from onVideoSizeChanged, kept as float so the ratios in
     * updateTextureViewSize are not integer divisions.
     */
    private float mVideoWidth;
    private float mVideoHeight;

    private int mCurrentBufferPercentage;

    /**
     * Last position passed to play(). It is reused when a deferred play runs and when restarting
     * from STOP or END.
     */
    private int currentPosition;

    private MediaPlayerListener mListener;

    /**
     * true crops the video to fill the view through a transform matrix, and false resizes the view
     * to fit the video.
     */
    private boolean isVideoCenterCrop = true;

    public interface MediaPlayerListener {
        void onVideoPrepared();
        void onVideoEnd();
    }

    private MediaController mediaController;
    private boolean showMediaController;
    private boolean rootAnchorView;
    public FullscreenVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public FullscreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview the listener is not registered, so no player work runs
        // there.
        if (!isInEditMode()) {
            setSurfaceTextureListener(this);
        }
    }

    public FullscreenVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    @Override
    public boolean isPlaying() {
        // Returns false before any data source is set, because the player is still null.
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void updateMediaControllerMargin(int bottomMargin, int rightMargin) {
        if (mediaController != null) {
            // Mutates the controller's existing params in place and requires them to be
            // FrameLayout.LayoutParams, or the cast throws.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mediaController.getLayoutParams();
            layoutParams.setMargins(0, 0, rightMargin, bottomMargin);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch flips the controller's visibility. Nothing happens until onPrepared has
        // created the controller.
        if (mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        // The touch is still passed to TextureView, so the toggle does not consume the event.
        return super.onTouchEvent(event);
    }

    public boolean isShowingMediaController() {
        return mediaController == null ? false : mediaController.isShowing();
    }

    public void hideMediaController() {
        if (mediaController != null) {
            mediaController.hide();
        }
    }

   /**
    * Reads mVideoWidth and mVideoHeight, so it is only meaningful after onVideoSizeChanged has
    * stored a size. The TextureView stretches the frame to the view's size, and the crop mode
    * undoes that with a scale about the centre.
    */
   public void updateTextureViewSize(int viewWidth, int viewHeight) {
        if (isVideoCenterCrop) {

            float scaleX = 1.0f;
            float scaleY;

            // Each ratio is how far the stretched texture was scaled along that axis. Equal ratios
            // mean the aspect is already correct and both scales stay 1.
            float viewWidthRatio = viewWidth / mVideoWidth;
            float viewHeightRatio = viewHeight / mVideoHeight;
            float videoAspectRatio = mVideoWidth / mVideoHeight;

            final float cX = viewWidth / 2f;
            final float cY = viewHeight / 2f;

            Matrix matrix = new Matrix();

            // Landscape view. Example: view 1920x1080 with video 640x480 gives ratios 3 and 2.25,
            // so scaleY is 1.333 and the top and bottom are cropped. With video 2560x720 scaleY
            // would be 0.5, so instead scaleY is 1 and scaleX is 1080*3.556/1920, about 2, which
            // crops the sides.
            if (viewWidth > viewHeight) {
                scaleY = viewWidthRatio / viewHeightRatio;

                if (scaleY < 1.0f) {
                    scaleY = 1.0f;
                    scaleX = (viewHeight * videoAspectRatio) / (float)viewWidth;
                }

            } else {
                // Portrait or square view. Example: view 1080x1920 with video 1280x720 gives ratio
                // 3.16, so scaleX is 3.16 and the sides are cropped. With video 720x2560 the ratio
                // is 0.5, and scaleY becomes (1080/0.28125)/1920, which is 2.
                float ratio = viewHeightRatio / viewWidthRatio;
                if (ratio < 1.0f) {
                    scaleY = (viewWidth / videoAspectRatio) / (float)viewHeight;
                } else {
                    scaleY = 1.0f;
                    scaleX = ratio;
                }
            }

            // Pivoting on the view centre crops equally from both edges.
            matrix.setScale(scaleX, scaleY, cX, cY);
            setTransform(matrix);
        } else {
            float videoProportion = mVideoWidth / mVideoHeight;
            float screenProportion = viewWidth / (float) viewHeight;
            android.view.ViewGroup.LayoutParams lp = getLayoutParams();

            // Fit mode. Example: a 16:9 video in a 1080x1920 view has proportion 1.778 against
            // 0.5625, so the view becomes 1080 wide and 607 tall.
            if(videoProportion > screenProportion) {
                lp.width = viewWidth;
                lp.height = (int) ((float) viewWidth / videoProportion);
            } else {
                lp.width = (int) (videoProportion * (float) viewHeight);
                lp.height = viewHeight;
            }
            setLayoutParams(lp);
        }
    }

    public void setIsVideoCenterCrop(boolean isVideoCenterCrop) {
        this.isVideoCenterCrop = isVideoCenterCrop;
    }

    /**
     * @param path
     *            The path of the video file.
     * @param subtitleAssetName
     *            The asset name of the subtitle file.
     */
    public void setDataSource(String path, String subtitleAssetName, MediaPlayer.OnTimedTextListener textListener) {
        // Resets or creates the player and clears all per-video flags and the subtitle listener
        // before the new source is set.
        initPlayer();

        try {
            mMediaPlayer.setDataSource(path);
            mIsDataSourceSet = true;
            InputStream inputStream = null;
            try {
                // Subtitles are read from the app's assets and copied to a file path, because
                // addTimedTextSource takes a path here.
                inputStream = getContext().getAssets().open(subtitleAssetName.toString());

                String tempSubtitlePath = ResourceUtils.writeSubtitlesToFile(getContext(), inputStream);
                mMediaPlayer.addTimedTextSource(tempSubtitlePath, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                // The track is selected once the player is prepared (onPrepared).
                mTextListener = textListener;
            } catch (Exception e) {
                // A subtitle failure is only logged. The video is still prepared, without a text
                // listener.
                DLog.e(TAG, e);
            } finally {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }

            // prepare() runs only if setDataSource succeeded. An IOException skips it, and the
            // player stays unprepared.
            prepare();
        } catch (IOException e) {
            DLog.d(TAG, e);
        }
    }

    /**
     * Same flow as the asset overload, except the subtitles are read from a File.
     */
    public void setDataSource(String path, File subtitleFile, MediaPlayer.OnTimedTextListener textListener) {
        initPlayer();

        try {
            mMediaPlayer.setDataSource(path);
            mIsDataSourceSet = true;
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(subtitleFile);

                String tempSubtitlePath = ResourceUtils.writeSubtitlesToFile(getContext(), inputStream);
                mMediaPlayer.addTimedTextSource(tempSubtitlePath, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                mTextListener = textListener;
            } catch (Exception e) {
                DLog.e(TAG, e);
            } finally {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }

            prepare();
        } catch (IOException e) {
            DLog.d(TAG, e);
        }
    }

    /**
     * Stores the latest buffering percent (0 to 100) for getBufferPercentage. initPlayer resets it
     * to 0 for each new source.
     */
    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
        }
    };

    private void initPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // reset() returns an existing player to the idle state, so a new data source can be
            // set without allocating a new player.
            mMediaPlayer.reset();
        }
        mCurrentBufferPercentage = 0;
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mCancelPlay = false;
        mIsVideoPrepared = false;
        mIsPlayCalled = false;
        mTextListener = null;
        mState = State.UNINITIALIZED;
    }

    /**
     * @param path
     *            The path of the video file.
     */
    public void setDataSource(String path) {
        initPlayer();

        try {
            mMediaPlayer.setDataSource(path);
            mIsDataSourceSet = true;
            prepare();
        } catch (IOException e) {
            DLog.d(TAG, e);
        }
    }

    /**
     * Returns the index of the first track of the given type, or -1 when none matches or the array
     * is empty.
     */
    private int findTrackIndexFor(int mediaTrackType, MediaPlayer.TrackInfo[] trackInfo) {
        int index = -1;
        for (int i = 0; i < trackInfo.length; i++) {
            if (trackInfo[i].getTrackType() == mediaTrackType) {
                return i;
            }
        }
        return index;
    }

    /**
     * Registers the size, completion and prepared callbacks, then prepares without blocking.
     * Errors are logged at debug level.
     */
    private void prepare() {
        try {
            mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    mVideoWidth = width;
                    mVideoHeight = height;
                    // Re-applies crop or fit with the view's current size each time the video size
                    // is reported.
                    updateTextureViewSize(getWidth(), getHeight());
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // END lets a later play() seek to the given position and start over, and lets
                    // release() proceed.
                    mState = State.END;
                    log("Video has ended.");
                    if (mListener != null) {
                        mListener.onVideoEnd();
                    }
                }
            });
            // prepareAsync returns at once. The work that depends on preparation happens in
            // onPrepared.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The controller exists only if setShowMediaController(true, ...) ran before
                    // this callback. A new controller is made on each preparation.
                    if (showMediaController) {
                        mediaController = new MediaController(getContext());

                        if (rootAnchorView) {
                            mediaController.setAnchorView(getRootView());
                        } else {
                            mediaController.setAnchorView(FullscreenVideoView.this);
                        }

                        mediaController.setMediaPlayer(FullscreenVideoView.this);
                    }

                    mIsVideoPrepared = true;
                    if (mTextListener != null) {
                        try {
                            // Selects the first timed-text track and attaches the listener kept by
                            // setDataSource. If no such track exists, subtitles stay off.
                            int textTrackIndex = findTrackIndexFor(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, mp.getTrackInfo());
                            DLog.d(TAG, "textTrackIndex " + textTrackIndex);
                            if (textTrackIndex != -1) {
                                mp.selectTrack(textTrackIndex);
                                mp.setOnTimedTextListener(mTextListener);
                            }
                        } catch (Exception e) {
                            DLog.e(TAG, e);
                        }
                    }
                    // When pause() ran during preparation, neither auto-play nor onVideoPrepared
                    // happens for this preparation.
                    if (!mCancelPlay) {
                        if (mIsPlayCalled && mIsViewAvailable) {
                            log("Player is prepared and play() was called.");
                            // Runs the play() that was deferred because preparation was not
                            // finished, provided the surface already exists.
                            play(currentPosition);
                        }
                        if (mListener != null) {
                            mListener.onVideoPrepared();
                        }
                    }
                    // Cleared so a later preparation is not cancelled by an old pause.
                    mCancelPlay = false;
                }
            });
        } catch (Exception e) {
            DLog.d(TAG, e);
        }
    }

    /**
     * Play or resume the video. If the video ended or was stopped it plays
     * again from the given position. Starts playing only if the MediaPlayer
     * is prepared.
     *
     * @param currentPosition
     *            The position to restart from after the video ended or stopped.
     */
    public void play(int currentPosition) {
        // Stored before any check, so a deferred play later uses this same position.
        this.currentPosition = currentPosition;

        if (!mIsDataSourceSet) {
            log("play() was called but data source was not set.");
            return;
        }

        // Set before the readiness checks, so callbacks that arrive later know to retry.
        mIsPlayCalled = true;
        if (!mIsVideoPrepared) {
            log("play() was called but video is not prepared yet, waiting.");
            return;
        }

        if (!mIsViewAvailable) {
            log("play() was called but view is not available yet, waiting.");
            return;
        }

        if (mState == State.PLAY) {
            log("play() was called but video is already playing.");
            return;
        } else if (mState == State.PAUSE) {
            log("play() was called but video is paused, resuming.");
            mState = State.PLAY;
            mMediaPlayer.start();
            return;
        } else if (mState == State.END || mState == State.STOP) {
            log("play() was called but video already ended, starting over.");
            mState = State.PLAY;
            mMediaPlayer.seekTo(currentPosition);
            mMediaPlayer.start();
            return;
        }

        // Reached from UNINITIALIZED, the first start after preparation.
        mState = State.PLAY;
        mMediaPlayer.start();
    }

    /**
     * Pauses the playback. It can be restarted with the play() or start()
     * methods.
     */
    @Override
    public void pause() {
        // Pausing before preparation cancels the pending automatic play in onPrepared.
        if (mMediaPlayer != null && !mIsVideoPrepared) {
            mCancelPlay = true;
        }

        if (mState == State.PAUSE) {
            log("pause() was called but video already paused.");
            return;
        } else if (mState == State.STOP) {
            log("pause() was called but video already stopped.");
            return;
        } else if (mState == State.END) {
            log("pause() was called but video already ended.");
            return;
        }

        // The state becomes PAUSE even if the player was not playing yet, so a later play() calls
        // start() directly.
        mState = State.PAUSE;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Stops the playback and rewinds the MediaPlayer to the beginning.
     */
    public void stop() {
        // Repeated stop calls, or a stop after the end, leave the state unchanged.
        if (mState == State.STOP) {
            log("stop() was called but video already stopped.");
            return;
        } else if (mState == State.END) {
            log("stop() was called but video already ended.");
            return;
        }

        mState = State.STOP;
        // Rewinds to 0 only if the player was playing. In both cases the state is STOP.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mMediaPlayer.seekTo(0);
        }
    }

    /**
     * Release the MediaPlayer so other applications can use it. Only done
     * when the video is stopped or has ended.
     */
    public void release() {
        // Release happens only from STOP or END. In any other state the call is ignored. A later
        // setDataSource makes a new player.
        if (mState != State.STOP && mState != State.END) {
            log("release() was called but video isn't stopped.");
            return;
        }
        // After release the player is null. A later setDataSource creates a new player through
        // initPlayer.
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public void seekTo(int n) {
        mMediaPlayer.seekTo(n);

        // After each seek the first timed-text track is selected again. If the media has none, the
        // index is -1 and nothing is selected.
        int textTrackIndex = findTrackIndexFor(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, mMediaPlayer.getTrackInfo());
        if (textTrackIndex != -1) {
            mMediaPlayer.selectTrack(textTrackIndex);
        }
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    /**
     * Every state message goes to DLog at debug level under this class's tag.
     */
    static void log(String msg) {
        DLog.d(TAG, msg);
    }

    /**
     * Set the listener to be called on certain state changes.
     *
     * @param listener
     *            The listener notified when the video is prepared or ends.
     */
    public void setListener(MediaPlayerListener listener) {
        mListener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wraps the view's SurfaceTexture so the player renders its frames onto this view.
        Surface s = new Surface(surface);
        mMediaPlayer.setSurface(s);
        mIsViewAvailable = true;
        // Runs a play() that was deferred only because the surface was not ready yet.
        if (mIsDataSourceSet && mIsPlayCalled && mIsVideoPrepared) {
            log("View is available and play() was called.");
            play(currentPosition);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) { }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) { }

    /**
     * Called by MediaController. It skips play()'s readiness checks and sets PLAY unconditionally.
     */
    @Override
    public void start() {
        mState = State.PLAY;
        mMediaPlayer.start();
    }

    @Override
    public int getBufferPercentage() {
        return mCurrentBufferPercentage;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer.getAudioSessionId();
    }

    /**
     * Must be called before preparation finishes, since onPrepared reads both flags when it builds
     * the controller.
     */
    public void setShowMediaController(boolean show, boolean rootView) {
        this.showMediaController = show;
        this.rootAnchorView = rootView;
    }
}
