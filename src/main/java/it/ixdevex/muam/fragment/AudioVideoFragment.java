/*
 * Plays one story step's video or audio clip with a MediaPlayer, lays out its view from the source
 * media size, and reports start and end to the StoryEngine. onAttach and onCreate prepare the
 * callback, the Handler and the player with its listeners. onActivityCreated reads the arguments
 * or saved state and lays out the view. onResume sets the data source once and calls prepareAsync,
 * and for video binds a TextureView surface. onPrepared starts playback at once, or waits for
 * engine triggers. startPlayerContent then schedules the delayed start, an optional timeout and a
 * fade-out on the shared Handler. stopPlayerContent clears all of them, releases the player and
 * reports the end once, while playerState and forcePause gate every pause and resume.
 */
package it.ixdevex.muam.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.github.lorderex.customfonts.view.FontableTextView;

import it.ixdevex.muam.R;
import it.ixdevex.muam.activity.GLActivity;
import it.ixdevex.muam.engine.EngineUtils;
import it.ixdevex.muam.engine.LayoutUtils;
import it.ixdevex.muam.engine.StoryEngine;
import it.ixdevex.muam.network.NetUtils;
import it.ixdevex.muam.network.bean.Audio;
import it.ixdevex.muam.network.bean.AudioVideo;
import it.ixdevex.muam.network.bean.Position;
import it.ixdevex.muam.network.bean.Video;
import it.ixdevex.muam.network.volley.CustomNetworkImageView;
import it.ixdevex.muam.network.volley.VolleySingleton;
import it.ixdevex.muam.utils.DLog;
import it.ixdevex.muam.utils.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioVideoFragment extends Fragment {

    private static final String TAG = "AudioVideoFragment";

    /**
     * Keys shared by the arguments bundle from newInstance and the saved-state bundle; id and clip
     * are read from whichever one onActivityCreated receives.
     */
    private static final String BUNDLE_ID = "BUNDLE_ID";
    private static final String BUNDLE_AUDIOVIDEO = "BUNDLE_AUDIOVIDEO";
    private static final String BUNDLE_POSITION = "BUNDLE_POSITION";
    private static final String BUNDLE_SOURCEDIMENSION_WIDTH = "BUNDLE_SOURCEDIMENSION_WIDTH";
    private static final String BUNDLE_SOURCEDIMENSION_HEIGHT = "BUNDLE_SOURCEDIMENSION_HEIGHT";
    private static final String BUNDLE_MEDIAPLAYERCURRENTPOSITION = "BUNDLE_MEDIAPLAYERCURRENTPOSITION";

    /**
     * The player bar hides itself 5000 ms after being shown, and while it is visible its labels
     * and progress refresh every 500 ms.
     */
    private static final int PLAYERBAR_SHOWEDTIME = 5000;
    private static final int PLAYERBAR_REFRESHTIME = 500;
    
    private Activity activity;
    private StoryEngine storyEngine;
    private IFragmentCallback iFragmentCallback;
    private String id;
    private View mainView;
    private ViewGroup container;
    
    private MediaPlayer mediaPlayer;
    private Surface surface;
    /**
     * Guards notifyEnd so putEnded reaches the engine at most once per attach; onAttach resets it.
     */
    private boolean notifiedPutEnded;
    
    private AudioVideo audioVideo;
    private Position position;
    /**
     * Source media width and height used for layout; null until read from the video file, the
     * audio icon or saved state, and replaced when the player reports a new video size.
     */
    private Pair<Integer, Integer> sourceWidthHeight;
    /**
     * Assigned only in the video branch by putFrame; the audio branch passes whatever this holds
     * to getLayoutPosition.
     */
    private Rect frameRect;
    /**
     * Playback position in milliseconds; captured in onSaveInstanceState only while playing, and
     * used for a seek in startPlayerContent when nonzero.
     */
    private int mediaPlayerCurrentPosition;
    
    private Handler handler;
    private Runnable refreshPlayerBar;
    private boolean isPlayerBarShowed;
    /**
     * Keeps setPlayerContent (data source plus prepareAsync) to one call per instance, so a
     * retained instance resumed after rotation does not reload its player.
     */
    private boolean isSetPlayerContent = false;
    
    /**
     * Set by the external pause and cleared by the external start; while true, neither
     * checkAndStart nor the delayed start will play.
     */
    private boolean forcePause = false;
    /**
     * Stays NONE until the delayed start runs, so neither check method acts before that point.
     */
    private PLAYER_STATE playerState = PLAYER_STATE.NONE;
    private enum PLAYER_STATE {
        NONE,
        START,
        PAUSE
    }
    
    /**
     * The bundle built here is read in onActivityCreated only when there is no saved state.
     */
    public static AudioVideoFragment newInstance(String id, AudioVideo audioVideo) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_ID, id);
        args.putParcelable(BUNDLE_AUDIOVIDEO, audioVideo);
        AudioVideoFragment fragment = new AudioVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The refresh runnable is built once here, so showPlayerBar can run it synchronously and it
     * can post itself again by the same reference.
     */
    public AudioVideoFragment() {
        refreshPlayerBar = new Runnable() {
            public void run() {
                // The loop reschedules itself every 500 ms only while the bar is shown.
                // hidePlayerBar clears the flag, and the loop ends on its next tick.
                if (isPlayerBarShowed) {
                    if (mediaPlayer != null) {
                        // Both values are whole seconds after integer division; e.g. 30 s played
                        // of 120 s gives progress 30 / 120 * 100 = 25.
                        int totalDuration = mediaPlayer.getDuration() / 1000;
                        ((FontableTextView) mainView.findViewById(R.id.time_total)).setText(secondsToDuration(totalDuration));

                        int currentPosition = mediaPlayer.getCurrentPosition() / 1000;
                        ((FontableTextView) mainView.findViewById(R.id.time_current)).setText(secondsToDuration(currentPosition));

                        ((ProgressBar) mainView.findViewById(R.id.progress_bar)).setProgress((int) ((float)currentPosition / totalDuration * 100));
                    }
                    handler.postDelayed(refreshPlayerBar, PLAYERBAR_REFRESHTIME);
                }
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Fails fast with a clearer message when the host activity does not implement the callback
        // interface.
        try {
            iFragmentCallback = (IFragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + IFragmentCallback.class.toString());
        }
        // The Handler is bound to the looper of the thread calling onAttach, so every delayed
        // runnable below runs on that thread.
        handler = new Handler();
        notifiedPutEnded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        // Not attached to the container here; the container is kept so setPosition can post audio
        // layout work to it.
        mainView = inflater.inflate(R.layout.fragment_audiovideo, container, false);
        mainView.setVisibility(View.VISIBLE);
        return mainView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, onCreate is not repeated across configuration changes, so
        // the same MediaPlayer and its listeners survive rotation.
        setRetainInstance(true);
        isPlayerBarShowed = false;

        // The player and listeners exist before any view; the data source is only set later, in
        // onResume.
        mediaPlayer = new MediaPlayer();
        setupMediaPlayer();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The registered callbacks lay out the view again on rotation, and on finish they stop
        // playback and remove the fragment.
        storyEngine = iFragmentCallback.getStoryEngine();
        storyEngine.checkTrigger(new StoryEngine.Trigger() {
            @Override
            public void onStart(String id) { }
            @Override
            public void onEnd(String id) { }
            @Override
            public void onRotate() {
                setPosition();
            }
            @Override
            public boolean onBackPressed() {
                return false;
            }
            @Override
            public void onFinish() {
                stopPlayerContent();

                DLog.w(TAG + "/" + id, "onFinish");
                EngineUtils.killFragment(AudioVideoFragment.this);
            }
        });

        // On restore, dimensions that were never saved read back as 0, giving a 0 x 0 pair.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            id = args.getString(BUNDLE_ID);
            audioVideo = args.getParcelable(BUNDLE_AUDIOVIDEO);
            sourceWidthHeight = null;
            position = null;
            mediaPlayerCurrentPosition = 0;
        } else {
            id = savedInstanceState.getString(BUNDLE_ID);
            audioVideo = savedInstanceState.getParcelable(BUNDLE_AUDIOVIDEO);
            position = savedInstanceState.getParcelable(BUNDLE_POSITION);
            int sourceWidth = savedInstanceState.getInt(BUNDLE_SOURCEDIMENSION_WIDTH);
            int sourceHeight = savedInstanceState.getInt(BUNDLE_SOURCEDIMENSION_HEIGHT);
            sourceWidthHeight = new Pair<Integer, Integer>(sourceWidth, sourceHeight);
            mediaPlayerCurrentPosition = savedInstanceState.getInt(BUNDLE_MEDIAPLAYERCURRENTPOSITION);
        }

        View mainViewVideo = mainView.findViewById(R.id.video);
        View mainViewAudio = mainView.findViewById(R.id.audio);
        // True selects the video branch; position is always replaced here by the clip's own value,
        // so a restored position is not used.
        if (audioVideo.isVideoOrAudio()) {
            Video video = audioVideo.getVideo();
            mainViewVideo.setVisibility(View.VISIBLE);
            position = video.getPosition();
            String videoUrl = video.getUrl();
            // Source size is read from the story's video file, before the player reports the real
            // video size.
            sourceWidthHeight = LayoutUtils.getVideoWidthHeight(activity, storyEngine.getStoryId(), videoUrl);
            // This call runs before putFrame assigns frameRect, so the first layout uses the
            // previous frameRect, which is null on a new instance.
            setPosition();
            frameRect = LayoutUtils.putFrame(mainView, video.isShadow(), video.getPlaceholder());
            
            // Tapping the view shows the bar only when there is something to show, a progress
            // display or a close button.
            if (audioVideo.isShowProgress() || audioVideo.isSkip()) {
                mainView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPlayerBar();
                    }
                });
            }
            // Skipping behaves like the end of the clip: the player stops, the end is reported and
            // the fragment is removed.
            if (audioVideo.isSkip()) {
                View buttonClose = mainView.findViewById(R.id.button_close);
                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopPlayerContent();

                        DLog.e(TAG + "/" + id, "onSkip");
                        EngineUtils.killFragment(AudioVideoFragment.this);
                    }
                });
            }

        } else {
            Audio audio = audioVideo.getAudio();
            mainViewAudio.setVisibility(View.VISIBLE);
            CustomNetworkImageView imageView = mainView.findViewById(R.id.image);
            // Without an icon, sourceWidthHeight stays as it was, so setPosition is not called
            // here.
            position = audio.getPosition();
            String audioIcon = audio.getIcon();
            if (audioIcon != null) {
                ImageLoader imageLoader = VolleySingleton.INSTANCE.getImageLoader();
                ResourceUtils.putImage(activity, storyEngine.getStoryId(), storyEngine.getResourcesBaseUrl(), audioIcon, imageView, imageLoader);
                sourceWidthHeight = LayoutUtils.getImageWidthHeight(activity, storyEngine.getStoryId(), audioIcon);
                setPosition();
            } else {
                DLog.w(TAG + "/" + id, "Story\\Step> AudioIcon is null!");
            }

            // GLActivity is told about the audio fragment; other hosts are not.
            if (activity instanceof GLActivity) {
                ((GLActivity) activity).onCreateAudioFragment(AudioVideoFragment.this);
            }
        }

        // Rotation is applied to the whole inflated view, player bar included.
        mainView.setRotation(audioVideo.getRotation());
    }

    /**
     * Needs both position and source size; otherwise it only logs. Video layout is applied at
     * once, while audio layout is posted to the container and runs on a later pass of the UI
     * thread.
     */
    private void setPosition() {
        DLog.w(TAG + "/" + id, "setPosition");
        
        if (position != null && sourceWidthHeight != null) {
            if (audioVideo.isVideoOrAudio()) {
                DLog.i(TAG + "/" + id, "Video\\width|height> " + String.valueOf(sourceWidthHeight.first) + "|" + String.valueOf(sourceWidthHeight.second));

                RelativeLayout.LayoutParams layoutParams = LayoutUtils.getLayoutPosition(activity, sourceWidthHeight, position, frameRect);
                mainView.setLayoutParams(layoutParams);
    
                // The video view stays hidden until the delayed start in startPlayerContent makes
                // it visible, with its fade-in.
                boolean isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
                if (!isPlaying) {
                    mainView.setVisibility(View.INVISIBLE);
                }
            } else {
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams layoutParams = LayoutUtils.getLayoutPosition(activity, sourceWidthHeight, position, frameRect);
                        mainView.setLayoutParams(layoutParams);
                    }
                });
            }
        } else {
            String audioVideoId = "null";
            if (audioVideo != null) {
                audioVideoId = audioVideo.getId();
            }
            DLog.e(TAG + "/" + id, "Story\\Step> Position or SourceWidthHeight are null! (" + audioVideoId + ")");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        DLog.w(TAG + "/" + id, "onSaveInstanceState");
        // When paused, the value captured on an earlier save is kept instead of the current
        // position.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayerCurrentPosition = mediaPlayer.getCurrentPosition();
        }
        outState.putString(BUNDLE_ID, id);
        outState.putParcelable(BUNDLE_AUDIOVIDEO, audioVideo);
        outState.putParcelable(BUNDLE_POSITION, position);
        // Dimensions are written only when known; restoring without them reads zeros.
        if (sourceWidthHeight != null) {
            outState.putInt(BUNDLE_SOURCEDIMENSION_WIDTH, sourceWidthHeight.first);
            outState.putInt(BUNDLE_SOURCEDIMENSION_HEIGHT, sourceWidthHeight.second);
        }
        outState.putInt(BUNDLE_MEDIAPLAYERCURRENTPOSITION, mediaPlayerCurrentPosition);
        super.onSaveInstanceState(outState);
    }

    public void onStart() {
        super.onStart();
        DLog.w(TAG + "/" + id, "onStart");
    }

    public void onResume() {
        super.onResume();
        DLog.w(TAG + "/" + id, "onResume");

        // Runs once per instance; prepareAsync leads to onPrepared, which decides when playback
        // starts.
        if (!isSetPlayerContent) {
            isSetPlayerContent = true;
            setPlayerContent();
        }
        // Video must wait for a surface; audio can resume immediately.
        if (audioVideo.isVideoOrAudio()) {
            TextureView textureView = mainView.findViewById(R.id.textureView);
            TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    DLog.w(TAG + "/" + id, "onSurfaceTextureAvailable");

                    // Any earlier Surface is released before the new texture is wrapped, so only
                    // one is held at a time.
                    if (surface != null)
                        surface.release();
                    surface = new Surface(surfaceTexture);
                    if (mediaPlayer == null) {
                        DLog.e(TAG + "/" + id, "*** mediaPlayer is null ***");
                        return;
                    }
                    mediaPlayer.setSurface(surface); 
                    // When the decoder reports the real frame size, the view is laid out again
                    // with it.
                    mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                            DLog.w(TAG + "/" + id, "onVideoSizeChanged> " + width + "x" + height);
                            sourceWidthHeight = new Pair<Integer, Integer>(width, height);
                            setPosition();
                        }
                    });

                    // surface is available, can play
                    checkAndStart();
                }
                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                    DLog.w(TAG + "/" + id, "onSurfaceTextureSizeChanged");
                }
                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    DLog.w(TAG + "/" + id, "onSurfaceTextureDestroyed");

                    checkAndPause();
                    if (surface != null)
                        surface.release();
                    surface = null;
                    return true;
                }
                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {}
            };
            textureView.setSurfaceTextureListener(surfaceTextureListener);
            // When the texture already exists, no availability callback follows, so the listener
            // is called directly to give the player its surface.
            if (textureView.isAvailable()) {
                surfaceTextureListener.onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(),textureView.getHeight());
            }

        } else {
            // audio is available, can play
            checkAndStart();
        }
    }

    public void onStop() {
        DLog.w(TAG + "/" + id, "onStop");

        // During a configuration change the retained player keeps playing; otherwise it pauses
        // until onResume calls checkAndStart.
        boolean changingConfigurations = activity.isChangingConfigurations();
        if (changingConfigurations) {
            DLog.i(TAG + "/" + id, "IsChangingConfigurations");
        } else {
            checkAndPause();
        }
        super.onStop();
    }

    public void onDetach() {
        DLog.w(TAG + "/" + id, "onDetach");

        // Releases the player and reports the end. After this the player field is null, and the
        // start and pause checks do nothing. During a configuration change the retained
        // fragment is attached again, so the player is kept.
        if (!activity.isChangingConfigurations())
            stopPlayerContent();
        super.onDetach();
    }

    /*
     * Player section
     * */

    private void setupMediaPlayer() {
        DLog.w(TAG + "/" + id, "setupMediaPlayer");
        if (mediaPlayer == null) {
            DLog.e(TAG + "/" + id, "*** mediaPlayer is null ***");
            return;
        }
        // blockedBy and dependsOn are merged into one id list for the engine. Playback starts when
        // a dependsOn id starts or a blockedBy id ends, or at once when the clip has no such
        // condition.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(final MediaPlayer mediaPlayer) {
                DLog.w(TAG + "/" + id, "onPrepared");
                DLog.i(TAG + "/" + id, "mediaPlayerDuration> " + mediaPlayer.getDuration());

                final List<String> blockedBy = audioVideo.getBlockedBy();
                final List<String> dependsOn = audioVideo.getDependsOn();
                List<String> checkTrigger = new ArrayList<String>();
                if (blockedBy != null) {
                    checkTrigger.addAll(blockedBy);
                }
                if (dependsOn != null) {
                    checkTrigger.addAll(dependsOn);
                }
                boolean playWithBlockedBy = audioVideo.isDepensonOrBlockedby();
                if (playWithBlockedBy) {
                    StoryEngine.Trigger trigger = new StoryEngine.Trigger() {
                        @Override
                        public void onStart(String id) {
                            if (dependsOn != null && dependsOn.contains(id)) {
                                DLog.d(TAG + "/" + AudioVideoFragment.this.id, "dependsOn> " + id);
                                startPlayerContent();
                            }
                        }
                        @Override
                        public void onEnd(String id) {
                            if (blockedBy != null && blockedBy.contains(id)) {
                                DLog.d(TAG + "/" + AudioVideoFragment.this.id, "blockedBy> " + id);
                                startPlayerContent();
                            }
                        }
                        @Override
                        public void onRotate() {}
                        @Override
                        public boolean onBackPressed() {
                            return false;
                        }
                        @Override
                        public void onFinish() {}
                    };
                    storyEngine.checkTrigger(trigger, checkTrigger);
                } else {
                    startPlayerContent();
                }
            }
        });
        // The natural end of the clip stops the player, reports the end and removes the fragment.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                DLog.w(TAG + "/" + id, "onCompletion");

                stopPlayerContent();
                EngineUtils.killFragment(AudioVideoFragment.this);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                DLog.e(TAG + "/" + id, "what=" + what + ", extra=" + extra);
                // Returning false lets MediaPlayer follow the error with a completion callback,
                // which ends and removes the fragment.
                return false;
            }
        });
    }

    private void setPlayerContent() {
        DLog.w(TAG + "/" + id, "setPlayerContent");
        if (mediaPlayer == null) {
            DLog.e(TAG + "/" + id, "*** mediaPlayer is null ***");
            return;
        }
        try {
            // With no volume set, both channels play at 1.0.
            Float audioVolume = audioVideo.getVolume();
            if (audioVolume == null) {
                mediaPlayer.setVolume(1-0f, 1.0f);
            } else {
                mediaPlayer.setVolume(audioVolume, audioVolume);
            }

            String videoAudioUrl;
            if (audioVideo.isVideoOrAudio()) {
                videoAudioUrl = audioVideo.getVideo().getUrl();
            } else {
                videoAudioUrl = audioVideo.getAudio().getUrl();
            }
            // A local copy of the clip is preferred, and the URL under the story's resource base
            // is used only when none exists.
            File frameFile = ResourceUtils.checkFromOffLine(activity, storyEngine.getStoryId(), videoAudioUrl);
            if (frameFile != null) {
                // offline
                mediaPlayer.setDataSource(frameFile.getAbsolutePath());
            } else {
                // online
                String videoAudioForSection = NetUtils.composePath(storyEngine.getResourcesBaseUrl(), videoAudioUrl);
                mediaPlayer.setDataSource(videoAudioForSection);
            }

            // Subtitles (currently disabled: no subtitles path is used)
            audioVideo.getSubtitles();
            String subtitles = null;
            // With a path, the SubRip file is copied, added as a timed-text source, and the first
            // timed-text track is selected so its cues are sent to the host.
            if (!TextUtils.isEmpty(subtitles)) {
                InputStream fileInputStream = null;
                try {
                    File subtitlesFile = ResourceUtils.checkFromOffLine(activity, storyEngine.getStoryId(), subtitles);
                    fileInputStream = new FileInputStream(subtitlesFile);
                    String subtitlesPath = ResourceUtils.writeSubtitlesToFile(getActivity(), fileInputStream);
                    mediaPlayer.addTimedTextSource(subtitlesPath, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                    int timedTextTrackIndex = findTrackIndexFor(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, mediaPlayer.getTrackInfo());
                    if (timedTextTrackIndex != -1) {
                        mediaPlayer.selectTrack(timedTextTrackIndex);
                        mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                            public void onTimedText(MediaPlayer mp, TimedText text) {
                                int currentPosition = mp.getCurrentPosition() / 1000;
                                String currentPositionStr = secondsToDuration(currentPosition);
                                DLog.d(TAG + "/" + id, "onTimedText> [" + currentPositionStr + "] " + text.getText());

                                iFragmentCallback.setSubtitle(text.getText());
                            }
                        });
                    }
                } catch (Exception e) {
                    DLog.e(TAG + "/" + id, e);
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) { }
                    }
                }
            }
            // Preparation finishes asynchronously in onPrepared; if any step above throws, it is
            // only logged and the clip never starts.
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            DLog.e(TAG + "/" + id, e);
        }
    }

    /**
     * Schedules everything from the start moment. E.g. delayedStart 1.5 s, duration 10 s, fade-out
     * 2 s: start at 1500 ms, timeout at 11500 ms, fade at 9500 ms. With duration 0, the end is
     * 1500 plus the player's duration in milliseconds.
     */
    private void startPlayerContent() {
        DLog.w(TAG + "/" + id, "startPlayerContent");
        if (mediaPlayer == null) {
            DLog.e(TAG + "/" + id, "*** mediaPlayer is null ***");
            return;
        }

        // A position saved before recreation resumes from where it was.
        if (mediaPlayerCurrentPosition != 0) {
            mediaPlayer.seekTo(mediaPlayerCurrentPosition);
            DLog.i(TAG + "/" + id, "seekTo> " + mediaPlayerCurrentPosition);
        }

        float delayedStart = audioVideo.getDelayedStart();
        long delayedStartLong = Math.round(delayedStart * 1000);
        long delayedStartTime = delayedStartLong;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // playerState becomes START only here, so checkAndPause does nothing during the
                // delayed-start window. A pause in that window (external, or the screen stopped)
                // leaves the player paused, for checkAndStart to resume.
                if (forcePause || !isResumed()) {
                    playerState = PLAYER_STATE.PAUSE;
                } else {
                    mediaPlayer.start();
                    playerState = PLAYER_STATE.START;
                }
                
                storyEngine.putStarted(id);

                float fadeinDuration = audioVideo.getFadeinDuration();
                long fadeinDurationLong = Math.round(fadeinDuration * 1000);
                // Fade-in runs only for a positive duration in milliseconds; otherwise the view
                // just becomes visible.
                if (fadeinDurationLong > 0) {
                    AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(fadeinDurationLong);
                    anim.setFillAfter(true);
                    mainView.startAnimation(anim);
                }
                mainView.setVisibility(View.VISIBLE);
            }
        }, delayedStartTime);

        long stopTime;
        float duration = audioVideo.getDuration();
        long durationLong = Math.round(duration * 1000);
        // A positive duration cuts the clip off at the delay plus that duration, ending it the
        // same way completion does.
        if (durationLong > 0) {
            // stopTime = duration
            stopTime = delayedStartTime + durationLong;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopPlayerContent();

                    DLog.e(TAG + "/" + id, "onTimeout");
                    EngineUtils.killFragment(AudioVideoFragment.this);
                }
            }, stopTime);

        } else {
            // stopTime = audioVideoTime
            stopTime = delayedStartTime + mediaPlayer.getDuration();
        }

        float fadeoutDuration = audioVideo.getFadeoutDuration();
        final long fadeoutDurationLong = Math.round (fadeoutDuration * 1000);
        if (fadeoutDurationLong > 0) {
            long startFadeOut = stopTime - fadeoutDurationLong;
            // A fade-out that would begin at or before time zero is skipped.
            if (startFadeOut > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                        anim.setDuration(fadeoutDurationLong);
                        anim.setFillAfter(true);
                        mainView.startAnimation(anim);
                    }
                }, startFadeOut);
            }
        }
    }

    /**
     * Removes every pending runnable on the Handler, including start, timeout, fade and bar
     * refresh. It then releases the player and reports the end. Later calls skip the player and
     * the report.
     */
    private void stopPlayerContent() {
        DLog.w(TAG + "/" + id, "stopPlayerContent");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        
        iFragmentCallback.setSubtitle(null);
        notifyEnd();
    }

    private void notifyEnd() {
        if (!notifiedPutEnded) {
            notifiedPutEnded = true;

            storyEngine.putEnded(id);
        }
    }

    /**
     * Returns the first track of the given type, or -1 when none match.
     */
    private static int findTrackIndexFor(int mediaTrackType, MediaPlayer.TrackInfo[] trackInfo) {
        int index = -1;
        for (int i = 0; i < trackInfo.length; ++i) {
            if (trackInfo[i].getTrackType() == mediaTrackType) {
                return i;
            }
        }
        return index;
    }

    /**
     * E.g. 125 gives "02:05"; minutes are not wrapped into hours, so 3725 gives "62:05".
     */
    public String secondsToDuration(int videoSecond) {
        int mn = videoSecond / 60;
        int sc = (videoSecond % 60);
        return String.format(Locale.US, "%02d:%02d", mn, sc);
    }

    /**
     * The bar is filled at once by running the refresh synchronously; a tap while it is showing
     * neither restarts nor extends the 5000 ms timer.
     */
    private void showPlayerBar() {
        if (isPlayerBarShowed) {
            return;
        }
        isPlayerBarShowed = true;
        refreshPlayerBar.run();

        mainView.findViewById(R.id.progress_content).setVisibility(audioVideo.isShowProgress() ? View.VISIBLE : View.GONE);
        mainView.findViewById(R.id.button_close).setVisibility(!audioVideo.isSkip() ? View.GONE : View.VISIBLE);

        handler.postDelayed(new Runnable() {
            public void run() {
                hidePlayerBar();
            }
        }, PLAYERBAR_SHOWEDTIME);
    }

    private void hidePlayerBar() {
        if (!isPlayerBarShowed) {
            return;
        }
        // Clearing the flag ends the refresh loop on its next tick.
        isPlayerBarShowed = false;

        mainView.findViewById(R.id.progress_content).setVisibility(View.GONE);
        mainView.findViewById(R.id.button_close).setVisibility(View.GONE);
    }

    /**
     * Starts playback only if the player is already paused; before the delayed start it just
     * clears forcePause.
     */
    public void start() {
        DLog.i(TAG + "/" + id, "external:start");
        forcePause = false;
        checkAndStart();
    }

    /**
     * Pauses a playing clip, and forcePause also keeps a pending delayed start from playing.
     */
    public void pause() {
        DLog.i(TAG + "/" + id, "external:pause");
        forcePause = true;
        checkAndPause();
    }

    /**
     * Resumes only from PAUSE, so it never starts a clip whose delayed start has not run yet.
     */
    private void checkAndStart() {
        if (playerState == PLAYER_STATE.PAUSE && mediaPlayer != null && !forcePause) {
            mediaPlayer.start();
            playerState = PLAYER_STATE.START;
        }
    }

    /**
     * Pauses only from START; repeated calls have no further effect.
     */
    private void checkAndPause() {
        if (playerState == PLAYER_STATE.START && mediaPlayer != null) {
            mediaPlayer.pause();
            playerState = PLAYER_STATE.PAUSE;
        }
    }
}
