/*
 * Plays one video full screen, with optional subtitles, and closes itself when the video ends, is
 * skipped, or has no URL. Callers build the launch intent with getIntent. onCreate reads the URL,
 * subtitles, layout type, story id and start position from that intent, or from saved state after
 * recreation. The view's prepared callback then starts playback at the stored position and sizes
 * the video to the display. The window is kept awake only between onResume and onPause.
 * onSaveInstanceState stores the live position so a recreated screen resumes where it was.
 */
package it.ixdevex.muam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import at.grabner.circleprogress.CircleProgressView;

import it.ixdevex.muam.R;
import it.ixdevex.muam.utils.AnalyticsUtils;
import it.ixdevex.muam.utils.DLog;
import it.ixdevex.muam.utils.ResourceUtils;
import it.ixdevex.muam.utils.UIutils;
import it.ixdevex.muam.view.AutoResizingTextView;
import it.ixdevex.muam.view.FullscreenVideoView;

import java.io.File;

public class FullScreenVideoActivity extends FragmentActivity implements MediaPlayer.OnTimedTextListener {

    public static final String TAG = "FullScreenVideoActivity";

    /** Vari valori di layoutType **/
    public static final int TYPE_INTRO = 0;
    /**
     * Values of layoutType. TYPE_INTRO shows the intro overlay and removes the subtitle margins.
     * TYPE_FULL turns off center crop and shows the media controller. Any other value gets neither
     * setup.
     */
    public static final int TYPE_FULL = 1;

    /**
     * These keys are used both for intent extras and for saved state, so both restore paths in
     * onCreate read the same names.
     */
    private static final String BUNDLE_URL = "BUNDLE_URL";
    private static final String BUNDLE_SUBTITLES = "BUNDLE_SUBTITLES";

    private static final String BUNDLE_LAYOUTTYPE = "BUNDLE_LAYOUTTYPE";
    private static final String BUNDLE_CURRENTPOSITION = "BUNDLE_CURRENTPOSITION";
    private static final String BUNDLE_STORYID = "BUNDLE_STORYID";

    private String         url;
    private String         subTitles;
    private String         storyId;
    private int            layoutType;
    private int            currentPosition;

    private FullscreenVideoView fullscreenVideoView;
    private AutoResizingTextView subTitlesTextView;

    /**
     * An intent built here carries no story id, so subtitles are treated as an online source when
     * played.
     */
    public static Intent getIntent(Context cxt, String url, String subTitles, int layoutType) {
        Intent intent = new Intent(cxt, FullScreenVideoActivity.class);
        intent.putExtra(FullScreenVideoActivity.BUNDLE_URL, url);
        intent.putExtra(FullScreenVideoActivity.BUNDLE_SUBTITLES, subTitles);
        intent.putExtra(FullScreenVideoActivity.BUNDLE_LAYOUTTYPE, layoutType);
        return intent;
    }

    /**
     * Adds a story id on top of the base extras. A non-empty id makes onCreate resolve the
     * subtitles through ResourceUtils.checkFromOffLine instead of passing the string straight to
     * the view.
     */
    public static Intent getIntent(Context cxt, String url, String subTitles, String storyId, int layoutType) {
        Intent intent = FullScreenVideoActivity.getIntent(cxt, url, subTitles, layoutType);
        intent.putExtra(FullScreenVideoActivity.BUNDLE_STORYID, storyId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIutils.setOrientation(this);
        setContentView(R.layout.activity_full_screen_video);
        CircleProgressView circleProgressView = findViewById(R.id.progressBar);
        circleProgressView.spin();

        fullscreenVideoView = findViewById(R.id.video);

        // Get all data from startActivity intent or from onSavedInstanceState
        if(savedInstanceState == null) {
            url = getIntent().getStringExtra(BUNDLE_URL);
            subTitles = getIntent().getStringExtra(BUNDLE_SUBTITLES);
            layoutType = getIntent().getIntExtra(BUNDLE_LAYOUTTYPE, FullScreenVideoActivity.TYPE_INTRO);
            // A fresh launch always starts at position 0; only the saved-state branch resumes
            // mid-video.
            currentPosition = 0;
            storyId = getIntent().getStringExtra(BUNDLE_STORYID);
        } else {
            url = savedInstanceState.getString(BUNDLE_URL);
            subTitles = savedInstanceState.getString(BUNDLE_SUBTITLES);
            // getInt returns 0 when the key is absent, and 0 is TYPE_INTRO, the same default the
            // intent branch uses.
            layoutType = savedInstanceState.getInt(BUNDLE_LAYOUTTYPE);
            currentPosition = savedInstanceState.getInt(BUNDLE_CURRENTPOSITION);
            storyId = savedInstanceState.getString(BUNDLE_STORYID);
        }
        subTitlesTextView = findViewById(R.id.subtitle);

        // Configura the player Look&Feel depends on LayouType
        switch(layoutType) {
            case TYPE_INTRO: {
                findViewById(R.id.intro).setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) subTitlesTextView.getLayoutParams();
                rlp.setMargins(0, 0, 0, 0);
                subTitlesTextView.requestLayout();
                break;
            }

            case TYPE_FULL: {
                fullscreenVideoView.setIsVideoCenterCrop(false);
                fullscreenVideoView.setShowMediaController(true, true);
                break;
            }

        }

        // play(currentPosition) runs only once the source is prepared, which is why the restored
        // position is applied here and not right after setDataSource. Reaching the end of the
        // video closes the activity.
        fullscreenVideoView.setListener(new FullscreenVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared() {
                fullscreenVideoView.play(currentPosition);
                updateVideoResourcesSize();
            }

            @Override
            public void onVideoEnd() {
                finish();
            }
        });

        // Without a URL there is nothing to play, so the activity finishes at once.
        if(url != null) {
            DLog.i(TAG, "URL> "+url);
            if (!TextUtils.isEmpty(subTitles)) {
                DLog.i(TAG, "subTitles> " + subTitles);
                // In both subtitle branches this activity is passed as the timed-text listener, so
                // subtitle cues arrive in onTimedText.
                if(TextUtils.isEmpty(storyId)) { //if not set, online playback
                    fullscreenVideoView.setDataSource(url, subTitles, this);
                } else { //if set, offline playback
                    File subtitleFile = ResourceUtils.checkFromOffLine(FullScreenVideoActivity.this, storyId, subTitles);
                    fullscreenVideoView.setDataSource(url, subtitleFile, this);
                }
            } else {
                // With a null or empty subtitle string the video plays alone, and onTimedText is
                // not registered.
                fullscreenVideoView.setDataSource(url);
            }
        } else {

            DLog.w(TAG, "Video URL is null");
            finish();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs the display-dependent sizing whenever the configuration change is delivered here
        // instead of recreating the activity.
        updateVideoResourcesSize();
    }

    /**
     * Fits the video texture to the current display size, keeps the media controller clear of the
     * navigation bar, and stretches the subtitle view to the full display width.
     */
    private void updateVideoResourcesSize() {
        Point pt = UIutils.getDisplaySize(this);
        fullscreenVideoView.updateTextureViewSize(pt.x, pt.y);
        // Check for navigation bar resources to add margin
        if(UIutils.hasNavBar(this)) {
            int marginBottom = 0;
            int marginRight = 0;
            // In portrait the navigation bar is at the bottom, so its height becomes a bottom
            // margin. Otherwise its width becomes a right margin, and the other margin stays 0.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                marginBottom = UIutils.getNavigationBarHeight(this);
            } else {
                marginRight = UIutils.getNavigationBarWidth(this);
            }
            fullscreenVideoView.updateMediaControllerMargin(marginBottom, marginRight);
        }

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) subTitlesTextView.getLayoutParams();
        rlp.width = pt.x;
        subTitlesTextView.requestLayout();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Keeping the screen on is tied to the resumed state. onPause and onDestroy clear the flag
        // again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(layoutType == TYPE_INTRO) {
            AnalyticsUtils.screen("Intro");
        }

    }

    @Override
    public void onPause() {
        fullscreenVideoView.pause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        fullscreenVideoView.stop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Get the current playback position
        int currentPosition = fullscreenVideoView.getCurrentPosition();
        DLog.d(TAG, "CurrentPosition> "+currentPosition);
        // Add all data necessary to restore playback
        outState.putString(BUNDLE_URL, url);
        outState.putString(BUNDLE_SUBTITLES, subTitles);
        outState.putInt(BUNDLE_LAYOUTTYPE, layoutType);
        // The value saved here comes from the local read of the view, which shadows the field.
        // That is the position playback has actually reached, not the one it started from.
        outState.putInt(BUNDLE_CURRENTPOSITION, currentPosition);
        outState.putString(BUNDLE_STORYID, storyId);
        // Call superclass to save UI state
        super.onSaveInstanceState(outState);
    }

    // OnTimeText interface , called with text to put in textview
    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        // A null cue or null text hides the subtitle view. INVISIBLE keeps its layout space, so
        // the video does not shift between cues. Text is trimmed before display.
        if(text != null && text.getText() != null) {
            DLog.d(TAG, "onTimedText " + text.getText());
            subTitlesTextView.setText(text.getText().trim());
            subTitlesTextView.setVisibility(View.VISIBLE);
        } else {
            subTitlesTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes a View so it can serve as a click handler. It stops and releases the player before
     * finishing, so playback ends at once instead of waiting for onDestroy.
     */
    public void skipClicked(View view) {
        fullscreenVideoView.stop();
        fullscreenVideoView.release();
        finish();
    }
}
