/*
 * Shows the project page: a scrolling page with a fixed background, an intro video player and HTML
 * credit rows. Tapping the placeholder loads the remote video, adding an SRT subtitle track unless
 * the device language is Italian. The player lives either inline in videoLayout or fills the
 * content layout when expanded, and the isExpanded flag decides which of the expand and reduce
 * buttons to show. Touch listeners on the scroll view and the player keep those buttons in step
 * with the media controller. Tapping the version label ten times opens a dialog that sets the
 * static easterEgg flag.
 */
package it.ixdevex.muam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import at.grabner.circleprogress.CircleProgressView;

import it.ixdevex.muam.R;
import it.ixdevex.muam.network.NetUtils;
import it.ixdevex.muam.utils.AnalyticsUtils;
import it.ixdevex.muam.utils.UIutils;
import it.ixdevex.muam.view.AutoResizingTextView;
import it.ixdevex.muam.view.FullscreenVideoView;
import it.ixdevex.muam.view.LinkScrollView;

import java.util.Locale;

public class ProjectActivity extends FragmentActivity implements MediaPlayer.OnTimedTextListener {

    private boolean isExpanded;

    private RelativeLayout content;
    private RelativeLayout videoLayout;
    private RelativeLayout layoutVideoView;
    private FullscreenVideoView fullscreenVideoView;
    private AutoResizingTextView subTitlesTextView;
    private View playPlaceholder;
    private View expandVideo;
    private View reduceVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIutils.setOrientation(this);
        setContentView(R.layout.activity_project);
        UIutils.setupWindowAnimations(this);
        UIutils.setupHeader(this, findViewById(R.id.scrollView), getString(R.string.project_title));

        final View fixedView = findViewById(R.id.noma_background_content);
        final LinkScrollView scrollViewContent = findViewById(R.id.scrollView);
        scrollViewContent.setViewSlave(fixedView);
        // Runs after the first layout pass, so the page starts at the top and the fixed background
        // has no leftover offset.
        scrollViewContent.post(new Runnable() {
            @Override
            public void run() {
                scrollViewContent.scrollTo(0,0);
                fixedView.setTranslationY(0);
            }
        });
        scrollViewContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only drag moves react, and only while the video plays; returning false lets the
                // scroll view still scroll.
                if(event.getAction()==MotionEvent.ACTION_MOVE){
                    // hide controller and play button on scroll
                    if (fullscreenVideoView.isPlaying()) {
                        fullscreenVideoView.hideMediaController();
                        setReduceExpandVisibility(false);
                    }
                }
                return false;
            }
        });
        content = findViewById(R.id.content);
        videoLayout = findViewById(R.id.videoLayout);
        layoutVideoView = findViewById(R.id.layoutVideoView);
        fullscreenVideoView = findViewById(R.id.videoView);
        fullscreenVideoView.setShowMediaController(true, false);
        subTitlesTextView = findViewById(R.id.subtitle);
        // remove subtitle textview from content; it is added back when the video is expanded
        content.removeView(subTitlesTextView);

        // The placeholder is shown again in onVideoEnd, so the video can be replayed from the
        // start.
        final View videoPlaceholderView = findViewById(R.id.videoPlaceholderView);
        final CircleProgressView progressBar = findViewById(R.id.progressBar);
        progressBar.spin();
        videoPlaceholderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPlaceholder.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // Italian keeps the plain source; any other language adds the subtitle asset and
                // registers this activity as the timed-text listener, which fills
                // subTitlesTextView through onTimedText.
                if (Locale.getDefault().getLanguage().equals(Locale.ITALIAN.getLanguage())) {
                    fullscreenVideoView.setDataSource("https://player.vimeo.com/external/132081402.hd.mp4?s=77cbe70ac46ee8094f8e07652587529b330ba5f8&profile_id=113");
                } else {
                    fullscreenVideoView.setDataSource("https://player.vimeo.com/external/132081402.hd.mp4?s=77cbe70ac46ee8094f8e07652587529b330ba5f8&profile_id=113", "muam/intro_subtitles.srt", ProjectActivity.this);
                }

            }
        });

        playPlaceholder = findViewById(R.id.playPlaceholder);
        expandVideo = findViewById(R.id.expandVideo);
        reduceVideo = findViewById(R.id.reduceVideo);
        fullscreenVideoView.setOnTouchListener(new View.OnTouchListener() {

            // Runs 3.5 s after the last touch and matches the buttons to whether the controller is
            // still showing.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    setReduceExpandVisibility(fullscreenVideoView.isShowingMediaController());
                }
            };

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each touch cancels the pending check, so rapid taps keep restarting the 3.5 s
                // timer instead of stacking runnables.
                fullscreenVideoView.removeCallbacks(runnable);
                // The button takes the opposite of the controller's current state, since the same
                // tap toggles the controller.
                setReduceExpandVisibility(!fullscreenVideoView.isShowingMediaController());
                fullscreenVideoView.postDelayed(runnable, 3500L);
                return false;
            }
        });
        fullscreenVideoView.setListener(new FullscreenVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared() {
                layoutVideoView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // Playback starts at position 0 as soon as the source is prepared, without a
                // second tap.
                fullscreenVideoView.play(0);
            }

            @Override
            public void onVideoEnd() {
                // A finished video leaves fullscreen first, so the placeholder and the hidden
                // player end up in the inline layout.
                if(isExpanded){
                    reduceVideo(reduceVideo);
                }
                videoPlaceholderView.setVisibility(View.VISIBLE);
                layoutVideoView.setVisibility(View.GONE);
            }
        });

        NetUtils.getNomaConfiguration().getServerBaseUrl().startsWith("https://");

        TextView credits_row1 = findViewById(R.id.credits_row1);
        credits_row1.setText(Html.fromHtml(getString(R.string.credits_row1)));

        TextView credits_row2 = findViewById(R.id.credits_row2);
        credits_row2.setText(Html.fromHtml(getString(R.string.credits_row2)));

        TextView credits_row3 = findViewById(R.id.credits_row3);
        credits_row3.setLinksClickable(true);
        credits_row3.setMovementMethod(LinkMovementMethod.getInstance());
        UIutils.setTextViewHTML(this, credits_row3, getString(R.string.credits_row3));
    }

    /**
     * Only the button that matches the current mode changes; the other one keeps its visibility.
     */
    private void setReduceExpandVisibility(boolean visible){
        if(isExpanded){
            reduceVideo.setVisibility(visible == true ? View.VISIBLE : View.GONE);
        } else {
            expandVideo.setVisibility(visible == true ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the expanded player follows the display size; the inline one uses fixed dimension
        // resources set in reduceVideo.
        if (isExpanded) {
            Point size = UIutils.getDisplaySize(this);
            fullscreenVideoView.updateTextureViewSize(size.x, size.y);
            ((RelativeLayout.LayoutParams) subTitlesTextView.getLayoutParams()).width = size.x;
            subTitlesTextView.requestLayout();
        }
    }

    @Override
    public void onPause() {
        // Pauses playback when the activity leaves the foreground; nothing resumes it in onResume.
        fullscreenVideoView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.screen("Il Progetto");
    }

    @Override
    public void onBackPressed() {
        // Back leaves fullscreen when the video is expanded instead of closing the page.
        if (isExpanded) {
            reduceVideo(reduceVideo);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Closes the page directly, skipping the expanded check in onBackPressed.
     */
    public void onClickBackArrow(View v) {
        super.onBackPressed();
    }

    /**
     * Moves the player container from videoLayout into content and adds the subtitle view after
     * it, so it is drawn above the video. The container must be removed before addView, since a
     * view with a parent makes addView throw. The tapped button is hidden and the texture is sized
     * to the full display.
     */
    public void expandVideo(View v) {
        isExpanded = true;
        v.setVisibility(View.GONE);
        videoLayout.removeView(layoutVideoView);
        content.addView(layoutVideoView);
        content.addView(subTitlesTextView);
        Point size = UIutils.getDisplaySize(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fullscreenVideoView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        fullscreenVideoView.updateTextureViewSize(size.x, size.y);
    }

    /**
     * Reverses expandVideo: the container returns to videoLayout, the subtitle view leaves content
     * and the player takes its fixed width and height from dimension resources. Any exception is
     * printed and swallowed, so a failure part way can leave the layout half moved while
     * isExpanded is already false.
     */
    public void reduceVideo(View v) {
        try {
            isExpanded = false;
            v.setVisibility(View.GONE);
            content.removeView(layoutVideoView);
            videoLayout.addView(layoutVideoView);
            content.removeView(subTitlesTextView);
            int height = getResources().getDimensionPixelSize(R.dimen.project_video_height);
            int width = getResources().getDimensionPixelSize(R.dimen.project_video_width);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fullscreenVideoView.getLayoutParams();
            params.height = height;
            params.width = width;
            fullscreenVideoView.updateTextureViewSize(width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        // A null cue, or one without text, marks the end of a subtitle and hides the view;
        // INVISIBLE keeps its space in the layout.
        if (text != null && text.getText() != null) {
            subTitlesTextView.setText(text.getText().trim());
            subTitlesTextView.setVisibility(View.VISIBLE);
        } else {
            subTitlesTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Counts taps on the version label. The tenth tap opens the dialog and resets the count, so
     * the next dialog needs ten more taps.
     */
    private int versionOnClickCnt = 0;
    private String versionOnClickText = "<b>Memento Bibere Semper - Sample Crew</b><br/>Alex Sample, Ingria Caput Mundi<br/><br/><b>Jordan Example</b><br/><br/><b>There's no place like A.S.S. Club</b><br/>Casey Demo";
    /**
     * Static, so the choice outlives this activity instance and can be read from other classes; it
     * resets when the process restarts.
     */
    public static boolean easterEgg = false;
    public void versionOnClick(View v){
        versionOnClickCnt += 1;
        if(versionOnClickCnt == 10){
            versionOnClickCnt = 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Easter Egg");
            builder.setMessage(Html.fromHtml(versionOnClickText));

            // ON and OFF only set the flag; either button closes the dialog.
            builder.setPositiveButton("ON", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    easterEgg = true;
                }
            });
            builder.setNegativeButton("OFF", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    easterEgg = false;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
