/*
 * Shows a scrolling content page with a fixed background that follows the scroll view, and plays
 * an audio track streamed from a remote URL. A pair of buttons toggles between playing and
 * stopped. Each play creates a new MediaPlayer, and each stop or pause of the activity releases
 * it. Between onStart and onStop the activity binds to DownloadService. onClickDownloadBox uses
 * that binding to queue a story's zip for download after checking the network and free space. Back
 * navigation starts MainActivity with a scene transition where the platform supports it.
 */
package it.ixdevex.muam.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.ixdevex.muam.R;
import it.ixdevex.muam.adapter.IllegalGridViewAdapter;
import it.ixdevex.muam.cubeimmersive.performance.GPUPerformance;
import it.ixdevex.muam.network.NetEngine;
import it.ixdevex.muam.network.NetUtils;
import it.ixdevex.muam.network.bean.Story;
import it.ixdevex.muam.service.DownloadService;
import it.ixdevex.muam.utils.AnalyticsUtils;
import it.ixdevex.muam.utils.AssetUtils;
import it.ixdevex.muam.utils.NetworkUtils;
import it.ixdevex.muam.utils.ResourceUtils;
import it.ixdevex.muam.utils.UIutils;
import it.ixdevex.muam.view.LinkScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * IllegalActivity
 *
 */
public class IllegalActivity extends FragmentActivity {
    private IllegalGridViewAdapter IllegalGridViewAdapter;
    private FloatingActionButton buttonMaps;
    private static final String BUNDLE_STORIES = "BUNDLE_STORIES";
    FloatingActionButton floatingActionButtonNew;

    private ArrayList<Story> stories;

    /**
     * Delay in milliseconds between runs of refreshDownload.
     */
    private static final long REFRESH_DOWNLOAD = 500;

    private boolean      isBounded;
    private DownloadService downloadService;
    private IllegalGridViewAdapter illegalGridViewAdapter;
    private Handler              handler;
    private View                 soundButton,pausebtn;
    MediaPlayer mediaPlayer;

    /**
     * Reposts itself every 500 ms. onResume starts the loop and onPause removes it.
     */
    Runnable refreshDownload = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(refreshDownload, REFRESH_DOWNLOAD);
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        System.out.println("trace 2");
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * The incoming intent is not used here. getIntent() still returns the intent that first
     * launched this activity, and that intent is pointed at this class and started again.
     */
    protected void handleIntent(Intent intent) {
        System.out.println("trace 22");
        Intent launchIntent = getIntent();
        launchIntent.setClass(this, IllegalActivity.class);
        startActivity(launchIntent);

    }


    FrameLayout frameLayout;
    ImageView imageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIutils.setOrientation(this);
        setContentView(R.layout.activity_illegal_lagenda);
        // Playback starts during onCreate, so the play button starts hidden and the pause button
        // visible.
        soundButton = findViewById(R.id.soundbutton);
        soundButton.setVisibility(View.GONE);
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound();
            }
        });

        pausebtn = findViewById(R.id.pausebtn);
        pausebtn.setVisibility(View.VISIBLE);
        pausebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseSound();
            }
        });

                UIutils.setupWindowAnimations(this);
        UIutils.setupHeader(this, findViewById(R.id.scrollView), getString(R.string.illegal_titles));

        final View fixedView = findViewById(R.id.noma_background_content);

        final LinkScrollView scrollViewContent = findViewById(R.id.scrollView);

        // The fixed background is linked to the scroll view. The posted reset runs after layout,
        // so the scroll offset and the background translation both start at 0.
        scrollViewContent.setViewSlave(fixedView);
        scrollViewContent.post(new java.lang.Runnable() {
            @Override
            public void run() {
                scrollViewContent.scrollTo(0, 0);
                fixedView.setTranslationY(0);
            }
        });

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // In landscape, the bottom margin is the display height minus its width, the dimension
        // offset and the status bar height. For example, 1920x1080 with a 40 px offset and a 60 px
        // status bar gives 1080 - 1920 - 40 - 60 = -940, a negative margin that extends the
        // background below the view.
        if (size.x > size.y) {
            int noma_bg_offset = (int) Math.ceil(getResources().getDimension(R.dimen.noma_bg_offset));
            int navigationBarHeight = UIutils.getStatusBarHeight(this);
            int margin = (size.y - size.x - noma_bg_offset - navigationBarHeight);

            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) fixedView.getLayoutParams();
            rlp.setMargins(0, 0, 0, margin);
            fixedView.setLayoutParams(rlp);
        }

        handler = new Handler();
        // Audio starts as soon as the activity is created, without a tap.
        playSound();

  }

    /**
     * Creates a new player on every call. The stream is prepared asynchronously and starts once
     * enough data is buffered.
     */
    private void playSound() {
        // The buttons are swapped before loading, so the pause button is shown while the stream is
        // still preparing.
        pausebtn.setVisibility(View.VISIBLE);
        soundButton.setVisibility(View.GONE);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer.setDataSource("https://media.example/contents/v8/Costa/illegal.mp3");
                // prepareAsync returns before any data is buffered, so start() can only happen in
                // this callback.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mediaPlayer.prepareAsync();
                pausebtn.setVisibility(View.VISIBLE);
                // When the track ends, pauseSound releases the player and brings back the play
                // button. The next tap then builds a fresh player.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        pauseSound();
                    }
                });
            }catch (IOException e) {
                // If setDataSource fails, the player is left unprepared. A later pauseSound still
                // releases it, because isPlaying is false and stop is skipped.
                e.printStackTrace();
            }
    }

    private void pauseSound() {
        // Showing the play button means the next tap goes through playSound, which creates a new
        // player instead of resuming this one.
        pausebtn.setVisibility(View.GONE);
        soundButton.setVisibility(View.VISIBLE);
        // The player may already have been released in onPause
        if (mediaPlayer != null) {
            // A player that failed to load or is still preparing cannot be stopped.
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            // After the player is released, the field is nulled so that onPause and any later
            // pauseSound skip it.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 1;


    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.screen("Le storie / Lista");

        // Starts the self-reposting refreshDownload loop.
        handler.post(refreshDownload);

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen drops the player completely, so audio does not continue in the
        // background.
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Passing null removes every pending callback and message on this handler, including the
        // next refreshDownload run.
        handler.removeCallbacksAndMessages(null);
    }

    private void setUi() {
    }

    private void setGeofence() {
    }

    private void showButtonMaps() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(buttonMaps, View.TRANSLATION_Y, 200, 0).setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                buttonMaps.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(stories != null) {
            outState.putParcelableArrayList(IllegalActivity.BUNDLE_STORIES, stories);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * makeSceneTransitionAnimation exists only from Lollipop on. On older devices the options
     * bundle stays null and a plain start is used.
     */
    public void onClickBackArrow(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bundle = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
        }
        startActivity(intent, bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE starts the service if it is not running. isBounded becomes true only
        // when onServiceConnected arrives.
        Intent intent = new Intent(this, DownloadService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds only when a connection was recorded, and clears the flag so getDownloadService
        // returns null afterwards.
        if(isBounded) {
            unbindService(serviceConnection);
            isBounded = false;
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The cast relies on DownloadService returning its DownloadBinder from onBind.
            DownloadService.DownloadBinder downloadBinder = (DownloadService.DownloadBinder) iBinder;
            downloadService = downloadBinder.getService();
            isBounded = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            isBounded = false;
        }
    };

    /**
     * Callers get null whenever the service is not connected, so they must check the result before
     * use.
     */
    public DownloadService getDownloadService() {
        return isBounded ? downloadService : null;
    }

    /**
     * The checks run in order: no network shows a popup, then too little free space shows a popup,
     * and only then is the zip queued with DownloadService and an analytics event sent.
     */
    public void onClickDownloadBox(final IllegalGridViewAdapter.StoryHolder viewHolder, Story story) {
        if (!NetworkUtils.INSTANCE.isNetworkAvailable()) {
            UIutils.showPopUp(this, R.string.call_title, R.string.call_nonetworkverify, null);
        } else if(!ResourceUtils.isFreeSpaceAvailable(this)) {
            UIutils.showPopUp(this, NetEngine.UserAction.FREE_SPACE);
        } else {
            // When the service is not yet bound, the tap does nothing and shows no message.
            if (isBounded) {
                String zipFile = getZipPath(story);
                String remotePath = NetUtils.getServerNomaUrl(zipFile);
                File localFile = AssetUtils.getFilePath(this, story.getId(), zipFile);
                downloadService.putDownload(remotePath, localFile.toString(), story.getId(), story.getName());
                AnalyticsUtils.event("Stories", "Preloading", story.getName(), 1L);
            }
        }

    }

    /**
     * The file name is the story id, an underscore and the story version, with "_low" added when
     * the GPU is not HD. For example, id 42 and version 3 give 42_3.zip on an HD GPU and
     * 42_3_low.zip otherwise. NetUtils.composePath then places the name under "zip" and the
     * story's resource base URL.
     */
    private String getZipPath(Story story) {
        String fileName = story.getId() + "_" + story.getStoryVersion() + (GPUPerformance.INSTANCE.isHdGpu() ? "" : "_low") + ".zip";
        String zipFile = NetUtils.composePath("zip", fileName);
        return NetUtils.composePath(story.getResourceBaseUrl(), zipFile);
    }
}
