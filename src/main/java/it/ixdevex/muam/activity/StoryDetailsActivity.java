/*
 * Shows one story's detail screen: a header photo scaled into a parallax layout, a speaker icon,
 * title and texts, an optional grid of bodyguards, and buttons that open turn-by-turn navigation,
 * start the 3D view, or play the story's audio. Images and JSON are read from local storage first
 * and queued with DownloaderManager when absent, and listeners fill the views or continue the
 * chain once a file arrives. The cube button runs a fixed sequence: a free-space check, a wait on
 * DownloadService if it is still fetching this story, loading of the story and language JSON, and
 * finally ResourceEngine.getResources with a runnable that opens GLActivity. DownloadService is
 * bound in onStart and unbound in onStop, and several methods act only while isBounded is true.
 */
package it.ixdevex.muam.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.DownloadStatusListenerComplete;
import com.thin.downloadmanager.DownloadStatusListenerCompleteFailed;

import it.ixdevex.muam.R;
import it.ixdevex.muam.SharedVariable;
import it.ixdevex.muam.adapter.BodyguardGridViewAdapter;
import it.ixdevex.muam.engine.LayoutUtils;
import it.ixdevex.muam.engine.ResourceEngine;
import it.ixdevex.muam.fragment.BodyguardFragment;
import it.ixdevex.muam.network.NetEngine;
import it.ixdevex.muam.network.NetUtils;
import it.ixdevex.muam.network.bean.Bodyguard;
import it.ixdevex.muam.network.bean.Story;
import it.ixdevex.muam.network.downloader.DownloaderManager;
import it.ixdevex.muam.network.reply.NomaLanguageReply;
import it.ixdevex.muam.network.reply.NomaStoriesReply;
import it.ixdevex.muam.network.reply.NomaStoryReply;
import it.ixdevex.muam.network.volley.CustomNetworkImageView;
import it.ixdevex.muam.service.DownloadService;
import it.ixdevex.muam.utils.AnalyticsUtils;
import it.ixdevex.muam.utils.AssetUtils;
import it.ixdevex.muam.utils.DLog;
import it.ixdevex.muam.utils.NetworkUtils;
import it.ixdevex.muam.utils.ResourceUtils;
import it.ixdevex.muam.utils.UIutils;
import it.ixdevex.muam.view.CustomProgressDialog;
import it.ixdevex.muam.view.ExpandableHeightGridView;
import it.ixdevex.muam.view.NomaBackgroundView;
import it.ixdevex.muam.view.ParallaxScrollViewCustom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StoryDetailsActivity extends FragmentActivity implements CustomProgressDialog.CustomProgressDialogListener, CustomNetworkImageView.CustomNetworkImageViewListener {


	private static final String TAG = StoryDetailsActivity.class.getSimpleName();

    /**
     * Extra and saved-state keys; onSaveInstanceState writes all three and onCreate reads them
     * back, so a recreated activity keeps the loaded replies instead of reloading them.
     */
    private static final String BUNDLE_STORY = "BUNDLE_STORY";
    private static final String BUNDLE_STORYREPLY = "BUNDLE_STORYREPLY";
    private static final String BUNDLE_LANGUAGEREPLY = "BUNDLE_LANGUAGEREPLY";

    private Story story;
    /**
     * Loaded lazily by getStoryAndResource or its download listeners; getStoryAndResource goes
     * straight to getResource only when this and languageReply are both non-null.
     */
    private NomaStoryReply storyReply;
    private NomaLanguageReply languageReply;

    private ResourceEngine resourceEngine;
    /**
     * Created anew on each onClickSound, released by onClickSoundPause or onPause; only onPause
     * sets it back to null.
     */
    MediaPlayer mediaPlayer=null;

    /**
     * Filled only by getStories, for the deep-link path in onCreate; handleIntent indexes into it.
     */
    private ArrayList<Story> stories;


    /**
     * Builds the intent this activity expects: the Story travels as a parcelable extra under
     * BUNDLE_STORY and is read back in onCreate.
     */
    public static Intent getIntent(Context context, Story story) {
        Intent intent = new Intent(context, StoryDetailsActivity.class);
        intent.putExtra(BUNDLE_STORY, story);
        return intent;
    }

    /**
     * Opens a further instance of this activity for the story at that index in the filtered list;
     * getStories must run first or stories is null.
     */
    protected void handleIntent(int position) {
        startActivity(StoryDetailsActivity.getIntent(this, stories
                .get(position)));
    }
    /**
     * Loads the full story list from the locally stored stories.json, queues that file with
     * DownloaderManager, applies translations, then drops every test story so deep-link indices
     * count only real stories.
     */
    private void getStories(){

        NomaStoriesReply json;

        json = ResourceUtils.getGSon(
                this,
                AssetUtils.getLocalPath("stories.json"),
                NomaStoriesReply.class);
        DownloaderManager.INSTANCE.put("stories.json");
        json.makeTranslation();

        stories = json.getStories();

        // An explicit Iterator is used because removing through it is the way to delete elements
        // while walking an ArrayList without a ConcurrentModificationException.
        Iterator<Story> storyIterator = stories.iterator();
        while (storyIterator.hasNext()) {
            if (storyIterator.next().isTestStory()) {
                storyIterator.remove();
            }

        }
    }



    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		UIutils.setOrientation(this);
		setContentView(R.layout.activity_detailsstory);

        UIutils.setupWindowAnimations(this);


        contentView = this.findViewById(R.id.content);
        final ImageView speakerIcon = this.findViewById(R.id.speaker_icon);
        final ImageView imageBackground = this.findViewById(R.id.image_backgroud);

        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        final NomaBackgroundView nomaBackgroundView = this.findViewById(R.id.noma_background);
        // Header height comes from the background view's geometry at the current screen width, and
        // the width is the screen width minus the triangle's horizontal cross.
        int heightOfTheImage = nomaBackgroundView.getScreenCross(screenSize.x);
        // If the computed height exceeds the screen height it is replaced by the view's maximum
        // dimension, so the header never gets taller than that limit.
        final float heightOfTheImage_final = heightOfTheImage > screenSize.y ? nomaBackgroundView.getMaxDimension() : heightOfTheImage;
        final float widthOfTheImage_final = screenSize.x - nomaBackgroundView.getTriangleCrossHorizontal();

        View backgroundContentView =  findViewById(R.id.background_content);
        RelativeLayout.LayoutParams backgroundContentViewLayout = (RelativeLayout.LayoutParams) backgroundContentView.getLayoutParams();
        backgroundContentViewLayout.height = (int) heightOfTheImage_final;

        backgroundContentViewLayout.width = (int) widthOfTheImage_final;
        backgroundContentView.setLayoutParams(backgroundContentViewLayout);

        View mascheraFotoView = findViewById(R.id.maschera_foto_background);
        // Extra height for the mask behind the photo, sized by the parallax factor: h / (1 - 1/f)
        // - h. With h = 600 and an example factor f = 3 this gives 600 / (2/3) - 600 = 300,
        // rounded up by Math.ceil.
        final int behindBackgroundHeight = (int) (Math.ceil(heightOfTheImage_final / (1 - 1 / (float) getResources().getInteger(R.integer.parallax_factor)) - heightOfTheImage_final));
        RelativeLayout.LayoutParams mascheraFotoViewLayout = (RelativeLayout.LayoutParams) mascheraFotoView.getLayoutParams();
        mascheraFotoViewLayout.height = behindBackgroundHeight;
        mascheraFotoView.setLayoutParams(mascheraFotoViewLayout);

        // In landscape, or on tablet layouts, a colored overlay is laid over the header photo.
        if(screenSize.x > screenSize.y  || getResources().getBoolean(R.bool.isTablet)){
            View overlayFront = findViewById(R.id.image_backgroud_opacity);
            overlayFront.setBackgroundColor(getResources().getColor(R.color.overay_background));
        }

		// A fresh launch reads the story from the intent and starts with no replies; a recreation
		// restores all three values saved in onSaveInstanceState.
		if (savedInstanceState == null) {
            Intent intent = getIntent();
            story = intent.getParcelableExtra(BUNDLE_STORY);

            String action = intent.getAction();
            Uri data = intent.getData();

            // Deep-link path: the number after the last '=' in the data URI is taken as an index,
            // e.g. a URI ending in "=3" opens stories.get(3) in a new instance of this activity.
            // parseInt throws if that text is not a number.
            if (action == Intent.ACTION_VIEW) {
                String mission = data.toString();
                int miPosition = Integer.parseInt(mission.substring(mission.lastIndexOf("=") + 1));
                getStories();
                handleIntent(miPosition);
            }

            storyReply = null;
            languageReply = null;
		} else {
			story = savedInstanceState.getParcelable(BUNDLE_STORY);
			storyReply = savedInstanceState.getParcelable(BUNDLE_STORYREPLY);
			languageReply = savedInstanceState.getParcelable(BUNDLE_LANGUAGEREPLY);
		}

		// Every view filled below depends on the story; with a null story the layout stays empty
		// and only the ResourceEngine is created.
		if (story != null) {
			final Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            System.out.println(story.getGeofenceAlert());
			String localPath = AssetUtils.getLocalPath(NetUtils.composePath(story.getId(), story.getProfileIcon()));
			final Bitmap bitmap = ResourceUtils.getBitmap(this, localPath);
			// No local profile image yet: the image is downloaded and the listener shows it on
			// success, or shows the placeholder without the fade-in on failure.
			if (bitmap == null) {
				DownloaderManager.INSTANCE.put(story.getId(), story.getResourceBaseUrl(), story.getProfileIcon(),
                        new DownloadStatusListenerComplete() {
                            @Override
                            public void onDownloadComplete(DownloadRequest downloadRequest) {
                                Bitmap bitmap = ResourceUtils.getBitmap(StoryDetailsActivity.this, localPath);
                                imageBackground.setImageBitmap(bitmap);

                                // The matrix is applied after setImageBitmap because
                                // setImageBackgroundMatrix scales against the bitmap just set,
                                // using the header size computed above.
                                setImageBackgroundMatrix(imageBackground, bitmap, widthOfTheImage_final, heightOfTheImage_final, nomaBackgroundView.getTriangleCrossVertical());
                                imageBackground.startAnimation(fadeInAnimation);

                            }

                            @Override
                            public void onDownloadFailed(DownloadRequest downloadRequest, int i, String s) {
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.profilo_placeholder);
                                imageBackground.setImageBitmap(bitmap);
                                setImageBackgroundMatrix(imageBackground, bitmap, widthOfTheImage_final, heightOfTheImage_final, nomaBackgroundView.getTriangleCrossVertical());
                            }
                        });

            } else {
				// The image is already on disk, so it is shown at once and the download is still
				// queued without a listener, with nothing waiting on its result.
				DownloaderManager.INSTANCE.put(story.getId(), story.getResourceBaseUrl(), story.getProfileIcon());
				imageBackground.setImageBitmap(bitmap);
                setImageBackgroundMatrix(imageBackground, bitmap, widthOfTheImage_final, heightOfTheImage_final, nomaBackgroundView.getTriangleCrossVertical());
                imageBackground.startAnimation(fadeInAnimation);

			}

			final String localPathSpeaker = AssetUtils.getLocalPath(NetUtils.composePath(story.getId(), story.getSpeakerIcon()));
			final Bitmap bitmapSpeaker = ResourceUtils.getBitmap(this, localPathSpeaker);
			// Same pattern as the profile image, but a failed speaker-icon download leaves the
			// icon empty because no failure handler is given.
			if (bitmapSpeaker == null) {
				DownloaderManager.INSTANCE.put(story.getId(), story.getResourceBaseUrl(), story.getSpeakerIcon(), new DownloadStatusListenerComplete() {
					@Override
					public void onDownloadComplete(DownloadRequest downloadRequest) {
						Bitmap bitmap = ResourceUtils.getBitmap(StoryDetailsActivity.this, localPathSpeaker);
						speakerIcon.setImageBitmap(bitmap);
						speakerIcon.startAnimation(fadeInAnimation);
					}
				});
			} else {
				DownloaderManager.INSTANCE.put(story.getId(), story.getResourceBaseUrl(), story.getSpeakerIcon());
				speakerIcon.setImageBitmap(bitmapSpeaker);
				speakerIcon.startAnimation(fadeInAnimation);
			}




			final ParallaxScrollViewCustom parallaxScrollViewCustom = findViewById(R.id.parallaxscrollview);
			// Posted so it runs after layout, when the skyline's measured height is known; the
			// skyline is pinned at the view height minus its own height and only then made
			// visible.
			parallaxScrollViewCustom.post(new Runnable() {
				@Override
				public void run() {
					parallaxScrollViewCustom.scrollTo(0, 0);
					Pair<Integer, Integer> widthHeight = LayoutUtils.getViewWidthHeight(StoryDetailsActivity.this);
					View skyline = StoryDetailsActivity.this.findViewById(R.id.skyline);
					parallaxScrollViewCustom.setAntiScrollView(skyline, widthHeight.second - skyline.getHeight());
					skyline.setVisibility(View.VISIBLE);

				}
			});

			TextView title = findViewById(R.id.title);
			title.setText(story.getName());

            TextView narrator = findViewById(R.id.narrator);
            // Both texts are HTML in the story data, so they are rendered with Html.fromHtml
            // rather than set as plain strings.
            narrator.setText(Html.fromHtml(story.getSpeakerDescription()));

            TextView description = findViewById(R.id.description);
            description.setText(Html.fromHtml(story.getDescription()));

            buttonCube = this.findViewById(R.id.buttonCube);
            buttonMaps = this.findViewById(R.id.buttonMaps);
            soundButton = this.findViewById(R.id.soundbutton);
            pausebtn=this.findViewById(R.id.pausebtn);

            // All four buttons share one touch listener that animates the press and dispatches on
            // the view id, so they have no click listeners of their own.
            buttonCube.setOnTouchListener(onTouchListener);
            buttonMaps.setOnTouchListener(onTouchListener);
            soundButton.setOnTouchListener(onTouchListener);
            pausebtn.setOnTouchListener(onTouchListener);
            System.out.println(story.getPage());

            // Both sound controls start hidden; they appear only when the story has sound.
            soundButton.setVisibility(View.INVISIBLE);
            soundButton.setVisibility(View.GONE);

            pausebtn.setVisibility(View.INVISIBLE);
            pausebtn.setVisibility(View.GONE);

            // Stories whose page value is exactly "PAGE" hide the cube and maps buttons; the same
            // check in onClickBackArrow picks super.onBackPressed over finish.
            if(story.getPage()!=null && story.getPage().equals("PAGE"))
            {
                System.out.println("YASIR 2");
                buttonCube.setVisibility(View.INVISIBLE);
                buttonCube.setVisibility(View.GONE);
                buttonMaps.setVisibility(View.INVISIBLE);
                buttonMaps.setVisibility(View.GONE);

            }

            // When the sound value is "sound", the play button is shown and playback starts right
            // away, which in turn swaps it for the pause button.
            if(story.getSound()!=null && story.getSound().equals("sound"))
            {
                soundButton.setVisibility(View.VISIBLE);
               onClickSound();
            }

			final TextView bodyguardTitle= findViewById(R.id.bodyguardTitle);

            final List<Bodyguard> bodyguards = story.getBodyguards();
            // With no bodyguards the section title is hidden and the grid is never given an
            // adapter.
            if(bodyguards != null && bodyguards.size() > 0) {

                bodyguardTitle.setText(story.getBodyguardTitle());

                final ExpandableHeightGridView gridview = findViewById(R.id.gridview);
                // setExpanded(true) lets the grid take its full content height inside the scroll
                // view, so the parallax scroll moves it as one block.
                gridview.setExpanded(true);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                        final Bodyguard bodyguard = story.getBodyguards().get(position);
                        final String serverNomaUrl = NetUtils.getServerNomaUrl(story.getResourceBaseUrl());
                        Intent intent;
                        Bundle extras=null;

                        // Tablet layouts show the bodyguard as a dialog fragment; phones open
                        // BodyguardDetailsActivity, with scene-transition options from Lollipop up
                        // and null options below that.
                        if(StoryDetailsActivity.this.getResources().getBoolean(R.bool.isTablet)) {
                            BodyguardFragment fragment = BodyguardFragment.newInstance(bodyguard, serverNomaUrl);
                            fragment.show(getSupportFragmentManager(), BodyguardFragment.class.getCanonicalName());
                        } else {
                            intent = BodyguardDetailsActivity.getIntent(StoryDetailsActivity.this, bodyguard, serverNomaUrl);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                extras = ActivityOptions.makeSceneTransitionAnimation(StoryDetailsActivity.this).toBundle();
                            }

                            startActivity(intent, extras);
                        }
                    }
                });

               final String serverNomaUrl = NetUtils.getServerNomaUrl(story.getResourceBaseUrl());
                gridview.setAdapter(new BodyguardGridViewAdapter(this, bodyguards, serverNomaUrl));
            }

            else {
                bodyguardTitle.setVisibility(View.GONE);
            }
		}

		// Created last and on every path, so the cube flow and onStop can call it even when the
		// story is null.
		this.resourceEngine = new ResourceEngine(this);
	}

    private View contentView;

    private View buttonCube;
    private View buttonMaps;
    private View soundButton;
    private View pausebtn;
    /**
     * Posted on contentView so the change runs on the UI thread after the delay; only the cube and
     * maps buttons are toggled, not the sound buttons.
     */
    private void setEnabledButtons(final boolean enabled, int delay) {
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonCube.setEnabled(enabled);
                buttonMaps.setEnabled(enabled);
            }
        }, delay);
    }

    /**
     * Turns raw touch events into a press animation and a click: DOWN shrinks the view to 80%, UP
     * grows it back and fires the action when the animation ends, MOVE past 20 pixels on either
     * axis cancels the click, and CANCEL only restores the scale.
     */
    protected View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        private boolean onClick;
        private float initialTouchX;
        private float initialTouchY;

        @Override
		public boolean onTouch(final View v, MotionEvent event) {
			switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // onClick and the start point are shared by all buttons, which works because
                    // each gesture starts again with ACTION_DOWN.
                    onClick = true;

                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();

                    ObjectAnimator mScaleAnimationX1 = ObjectAnimator.ofFloat(v, View.SCALE_X, 0.8f);
                    ObjectAnimator mScaleAnimationY1 = ObjectAnimator.ofFloat(v, View.SCALE_Y, 0.8f);

                    mScaleAnimationX1.setDuration(50);
                    mScaleAnimationY1.setDuration(50);

                    AnimatorSet mScaleDownAnimation = new AnimatorSet();
                    mScaleDownAnimation.play(mScaleAnimationX1).with(mScaleAnimationY1);
                    mScaleDownAnimation.start();

                    return true;

				case MotionEvent.ACTION_UP:
                    ObjectAnimator mScaleAnimationX2 = ObjectAnimator.ofFloat(v, View.SCALE_X, 1f);
                    ObjectAnimator mScaleAnimationY2 = ObjectAnimator.ofFloat(v, View.SCALE_Y, 1f);

                    mScaleAnimationX2.setDuration(50);
                    mScaleAnimationY2.setDuration(50);

                    AnimatorSet mScaleUpAnimation = new AnimatorSet();
                    mScaleUpAnimation.play(mScaleAnimationX2).with(mScaleAnimationY2);

                    // The cube and maps buttons are disabled while the release animation runs and
                    // re-enabled 100 ms after it ends, so rapid taps cannot start two actions at
                    // once.
                    mScaleUpAnimation.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            setEnabledButtons(false, 0);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // False when the finger moved more than 20 pixels since ACTION_DOWN;
                            // then no sound plays and no action runs, but the buttons are still
                            // re-enabled.
                            if (onClick) {
                                v.playSoundEffect(SoundEffectConstants.CLICK);

                                if (v.getId() == R.id.buttonCube) {
                                    onClickCube();
                                } else if (v.getId() == R.id.buttonMaps) {
                                    onClickMaps();
                                }
                                else if(v.getId() == R.id.soundbutton)
                                    onClickSound();
                                else if(v.getId() == R.id.pausebtn)
                                    onClickSoundPause();

                            }
                            setEnabledButtons(true, 100);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    mScaleUpAnimation.start();
                    return true;

                case MotionEvent.ACTION_CANCEL:
                    // Returns false, so the cancel is not consumed here; the view is scaled back
                    // only if the press animation had changed it.
                    if (v.getScaleX() != 1) {
                        ObjectAnimator mScaleAnimationX = ObjectAnimator.ofFloat(v, View.SCALE_X, 1f);
                        ObjectAnimator mScaleAnimationY = ObjectAnimator.ofFloat(v, View.SCALE_Y, 1f);

                        mScaleAnimationX.setDuration(50);
                        mScaleAnimationY.setDuration(50);

                        AnimatorSet mScaleResetAnimation = new AnimatorSet();
                        mScaleResetAnimation.play(mScaleAnimationX).with(mScaleAnimationY);
                        mScaleResetAnimation.start();
                    }
                    return false;

                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) (event.getRawX() - this.initialTouchX);
                    int moveY = (int) (event.getRawY() - this.initialTouchY);

                    // Example: a drag of 25 px horizontally and 5 px vertically exceeds the 20 px
                    // limit on X, so the release is not treated as a click.
                    if (Math.abs(moveX) > 20 || Math.abs(moveY) > 20) {
                        this.onClick = false;
                    }
                    return true;
            }

			return false;
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved before super so the replies, which can be null, survive recreation and spare a
		// reload of the JSON files.
		outState.putParcelable(BUNDLE_STORY, story);
		outState.putParcelable(BUNDLE_STORYREPLY, storyReply);
		outState.putParcelable(BUNDLE_LANGUAGEREPLY, languageReply);

		super.onSaveInstanceState(outState);
	}
    /**
     * Logs the analytics screen and hands straight off to startNavigation.
     */
    public void onClickMaps() {

        // Google Analytics
        AnalyticsUtils.screen("AR / Guidami qui / Alert");
        startNavigation();
    }
    /**
     * Starts playback of the story's sound URL. The source is prepared asynchronously and starts
     * once it is ready. The completion listener returns the buttons to the play state. The toast
     * appears even when setDataSource throws.
     */
    public void onClickSound(){

        System.out.println("Yasir shah sound walay");
        System.out.println(story.getSoundUrl());
       String url=story.getSoundUrl();

        // A new player is made on every call; setDataSource takes the story's sound URL and
        // prepareAsync keeps the preparation off the UI thread.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {

            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();
            // The controls switch to the pause state as soon as preparation is requested, before
            // playback has actually begun.
            pausebtn.setVisibility(View.VISIBLE);
            soundButton.setVisibility(View.GONE);

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    onClickSoundPause();

                }

            });


        } catch (IOException e) {
            e.printStackTrace();
        }
        Toast.makeText(this,"Audio started playing..", Toast.LENGTH_SHORT).show();

    }


    /**
     * Puts the controls back in the play state, then stops, resets and releases the player; it is
     * called both from the pause button and when playback completes.
     */
    public void onClickSoundPause(){

        pausebtn.setVisibility(View.INVISIBLE);
        soundButton.setVisibility(View.VISIBLE);

        // the player may already have been released in onPause
        if (mediaPlayer != null) {
            // A player that failed to load or is still preparing cannot be stopped.
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }

    }

    /**
     * Builds a google.navigation URI from the story address, e.g. latitude 45.1 and longitude 7.6
     * give "google.navigation:q=45.1,7.6", and starts it as a plain ACTION_VIEW intent.
     */
    private void startNavigation() {

        // Google Analytics
        AnalyticsUtils.screen("AR / Guidami qui / Navigatore");




        LatLng latLng = story.getAddress().getPosition();
        String format = "google.navigation:q=" + latLng.latitude + "," + latLng.longitude;
        Uri gmmIntentUri = Uri.parse(format);

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        startActivity(mapIntent);
    }

    /**
     * Shows the free-space popup and stops when isFreeSpaceNeed is true, which includes the time
     * before the service is bound; otherwise it waits for any background download, then loads the
     * story and resources with runnable_StartGLActivity as the final step.
     */
    public void onClickCube() {

        if (isFreeSpaceNeed()) {
            UIutils.showPopUp(this, NetEngine.UserAction.FREE_SPACE);
            return;
        }
        this.checkBackgroundDownload(new Runnable() {

            @Override
            public void run() {

                getStoryAndResource(false, runnable_StartGLActivity);
            }

        });

    }

    /**
     * Final step of the cube flow: opens GLActivity with the current story and its loaded
     * storyReply.
     */
    Runnable runnable_StartGLActivity = new Runnable() {
        @Override
        public void run() {
            Intent intent = GLActivity.getIntent(StoryDetailsActivity.this, StoryDetailsActivity.this.story, StoryDetailsActivity.this.storyReply);
            StoryDetailsActivity.this.startActivity(intent);
        }
    };

    /**
     * Loads the story JSON, then the language JSON named inside it, translates the story and calls
     * getResource. Files found locally are used directly and queued again without a listener; a
     * missing file is downloaded with a listener that resumes the chain, and any exception ends in
     * an error popup.
     */
    private void getStoryAndResource(boolean fromArOr360, Runnable customRunnable) {

        Story story = this.story;
        if (story == null) {
            return;
        }

        try {

            if (this.storyReply != null && this.languageReply != null) {

                getResource(fromArOr360, customRunnable);

            } else {

                this.storyReply = ResourceUtils.getGSon(this, AssetUtils.getLocalPath(NetUtils.composePath(story.getId(), story.getLink())), NomaStoryReply.class);

                // A story JSON older than seven days is discarded only when the network is up; the
                // timestamp is reset first, and clearing storyReply sends the code down the
                // download branch below.
                if(this.isElapsedStoryreply() && NetworkUtils.INSTANCE.isNetworkAvailable()) {
                    setElapsedStoryreply();
                    this.storyReply = null;
                    DLog.a(TAG, "JSON> Force Refresh");
                }

                if (this.storyReply == null) {

                    // The listener continues with the language download and then getResource, so
                    // this method returns while work is still pending.
                    DownloaderManager.INSTANCE.put(this.story.getId(), this.story.getResourceBaseUrl(), this.story.getLink(),
                            new StoryDownloadStatusListener(fromArOr360, customRunnable));

                } else {

                    DownloaderManager.INSTANCE.put(this.story.getId(), this.story.getResourceBaseUrl(), this.story.getLink());

                    this.languageReply = ResourceUtils.getGSon(this, AssetUtils.getLocalPath(NetUtils.composePath(this.story.getId(), this.storyReply.getLanguageLink())), NomaLanguageReply.class);
                    if (this.languageReply == null) {
                        DownloaderManager.INSTANCE.put(this.story.getId(), this.story.getResourceBaseUrl(), this.storyReply.getLanguageLink(), new LanguageDownloadStatusListener(fromArOr360, customRunnable));
                    } else {

                        DownloaderManager.INSTANCE.put(this.story.getId(), this.story.getResourceBaseUrl(), this.storyReply.getLanguageLink());

                        this.storyReply.makeTranslation(this.languageReply);
                        getResource(fromArOr360, customRunnable);
                    }
                }
            }
        } catch (Exception e) {
            DLog.e(StoryDetailsActivity.TAG, e);
            UIutils.showErrorPopUp(StoryDetailsActivity.this, e);
        }
    }

	private ProgressDialog progressDialog;
	/**
	 * Creates and shows one non-cancelable dialog only when none is open, so the chained story and
	 * language listeners share a single dialog; dismissDialog closes it and clears the field.
	 */
	private void showIndeterminateDialog() {
		if (progressDialog == null) {
			this.progressDialog = UIutils.getProgressDialog(this, R.string.call_waitmessage);
			this.progressDialog.setCancelable(false);
			this.progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.show();
		}
	}

	/**
	 * Waits for the story JSON: on success it parses the file and chains the language download; on
	 * failure it closes the dialog and shows the download-failed alert for error code 1004 or a
	 * generic error popup for any other code.
	 */
	private class StoryDownloadStatusListener extends DownloadStatusListenerCompleteFailed {

		private boolean fromArOr360;
		private Runnable runnable;

		public StoryDownloadStatusListener(boolean fromArOr360, Runnable runnable) {
			this.fromArOr360 = fromArOr360;
			this.runnable = runnable;
			// Showing the dialog in the constructor makes it appear as soon as the download is
			// queued.
			showIndeterminateDialog();
		}

		@Override
		public void onDownloadComplete(DownloadRequest downloadRequest) {
			String localPath = AssetUtils.getLocalPath(NetUtils.composePath(story.getId(), story.getLink()));
			StoryDetailsActivity.this.storyReply = ResourceUtils.getGSonFromFile(StoryDetailsActivity.this, localPath, NomaStoryReply.class);

			// The new listener's constructor calls showIndeterminateDialog again, which does
			// nothing because this dialog is still open.
			DownloaderManager.INSTANCE.put(story.getId(), story.getResourceBaseUrl(), storyReply.getLanguageLink(), new LanguageDownloadStatusListener(fromArOr360, runnable));
		}

		@Override
		public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
			StoryDetailsActivity.this.runnable(dismissDialog);
			if (errorCode == 1004) {
				UIutils.showPopUp(StoryDetailsActivity.this, R.string.call_title, R.string.call_downloadfailedalertbody, null);
			} else {
				UIutils.showErrorPopUp(StoryDetailsActivity.this, null);
			}
		}
	}


	/**
	 * Waits for the language JSON: on success it parses it, translates storyReply, closes the
	 * dialog and continues to getResource with the same runnable; on failure it reports errors in
	 * the same way as the story listener.
	 */
	private class LanguageDownloadStatusListener extends DownloadStatusListenerCompleteFailed {

		private boolean fromArOr360;
		private Runnable runnable;

		public LanguageDownloadStatusListener(boolean fromArOr360, Runnable runnable) {
			this.fromArOr360 = fromArOr360;
			this.runnable = runnable;
			showIndeterminateDialog();
		}

		@Override
		public void onDownloadComplete(DownloadRequest downloadRequest) {
			String localPath = AssetUtils.getLocalPath(NetUtils.composePath(story.getId(), storyReply.getLanguageLink()));
			StoryDetailsActivity.this.languageReply = ResourceUtils.getGSonFromFile(StoryDetailsActivity.this, localPath, NomaLanguageReply.class);
			storyReply.makeTranslation(StoryDetailsActivity.this.languageReply);
			StoryDetailsActivity.this.runnable(dismissDialog);
			getResource(fromArOr360, runnable);
		}

		@Override
		public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
			StoryDetailsActivity.this.runnable(dismissDialog);
			if (errorCode == 1004) {
				UIutils.showPopUp(StoryDetailsActivity.this, R.string.call_title, R.string.call_downloadfailedalertbody, null);
			} else {
				UIutils.showErrorPopUp(StoryDetailsActivity.this, null);
			}
		}
	}

	/**
	 * Shared by both JSON listeners and always run through runnable(), so the dismiss happens on
	 * the UI thread; clearing the field lets the next showIndeterminateDialog create a new dialog.
	 */
	private Runnable dismissDialog = new Runnable() {

		@Override
		public void run() {
			progressDialog.dismiss();
			progressDialog = null;
		}
	};

	/**
	 * Passes the loaded story and reply to ResourceEngine together with the runnable to run once
	 * resources are ready.
	 */
	private void getResource(boolean fromArOr360, Runnable runnable) {
		resourceEngine.getResources(fromArOr360, this.story, this.storyReply, runnable, null);
	}

	/**
	 * The negative button of the progress dialog cancels whatever ResourceEngine is fetching.
	 */
	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		DLog.i(TAG, "onDialogNegativeClick>");
		resourceEngine.cancel();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// BIND_AUTO_CREATE creates the service if needed; isBounded and downloadService are set
		// only once onServiceConnected is called back.
		bindService(new Intent(this, DownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Google Analytics
		AnalyticsUtils.screen("Dettaglio Storia");
	}



	@Override
	protected void onStop() {
		super.onStop();

		// Resource loading is cancelled on a real stop but kept across a configuration change such
		// as a rotation.
		if (!isChangingConfigurations()) {
			resourceEngine.cancel();
		}

		if (isBounded) {
			unbindService(serviceConnection);
			isBounded = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing here stops the audio when the screen leaves the foreground, and the null lets
		// onClickSoundPause skip a second release.
		if(mediaPlayer!=null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

    public void onClickBackArrow(View view) {
		if(story!=null && story.getPage()!=null && story.getPage().equals("PAGE"))
		{ super.onBackPressed(); }
		else
		finish();
    }

    @Override
	public void imageUpdated(CustomNetworkImageView view) {
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
	}

	/**
	 * Scales the bitmap to cover the header area, then shifts it so a point 60% down the image
	 * sits above the triangle edge. Example: area 1000x600, bitmap 500x500, triangleCrossVertical
	 * 100: scaleW 2 beats scaleH 1.2, dY = (1000 - 600) / 2 = 200, offsetY = 600 - 200 - 100 =
	 * 300.
	 */
	private static void setImageBackgroundMatrix(ImageView image, Bitmap bitmap, float widthOfTheImage, float heightOfTheImage, float triangleCrossVertical) {

        float dX = 0;
        float dY = 0;

        float scaleFactor;

        //controllare se é più grande in larghezza o altezza
        float scaleW = widthOfTheImage / bitmap.getWidth();
        float scaleH = heightOfTheImage / bitmap.getHeight();

        if(scaleW > scaleH) {
            scaleFactor = scaleW;
            dY = ((scaleFactor * bitmap.getHeight()) - heightOfTheImage) / 2;
        } else {
            scaleFactor = scaleH;
            dX = ((scaleFactor * bitmap.getWidth()) - widthOfTheImage) / 2;
        }

        float widthOfTheImage_after = scaleFactor * bitmap.getWidth();
        float heightOfTheImage_after = scaleFactor * bitmap.getHeight();
        float offsetY = heightOfTheImage_after * 0.60f - dY - triangleCrossVertical;

        // When the shift exceeds the spare height the image is zoomed further. Continuing the
        // example: delta = (300 - 200) / 1000 = 0.1, the scale becomes 2.2, dX = 1000 * 0.1 / 2 =
        // 50, and the translation is (-50, -500).
        if (Math.abs(offsetY) > dY) {
            float delta = (Math.abs(offsetY) - dY) / heightOfTheImage_after;
            scaleFactor = scaleFactor * (1 + delta);
            dX = dX + widthOfTheImage_after * delta / 2;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);
        matrix.postTranslate(-dX, -(dY + offsetY));

		image.setImageMatrix(matrix);
	}

	// gestione servizio
	private DownloadService downloadService;
	/**
	 * True between onServiceConnected and either onServiceDisconnected or the unbind in onStop;
	 * every method that uses downloadService checks it first.
	 */
	private boolean isBounded;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
			downloadService = binder.getService();
			isBounded = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBounded = false;
		}
	};

	/**
	 * While DownloadService is still downloading this story, a progress dialog is shown and the
	 * runnable is deferred to the end of that download; otherwise the runnable is posted at once.
	 * Nothing happens if the service is not bound.
	 */
	private void checkBackgroundDownload(Runnable customRunnable) {

		if (isBounded) {
			int status = downloadService.getState(this.story.getId());
			// 1: download in progress
			if (status == DownloadService.DOWNLOADING) {
				CustomProgressDialog customProgressDialog = CustomProgressDialog.initialize(
						this,
						false,
						NetUtils.getServerNomaUrl(this.story.getResourceBaseUrl()),
						this.story.getMapIcon(),
						this.story.getName());

				DownloadStatusListener downloadStatusListener = new ProgressDownloadStatusListener(customProgressDialog, customRunnable);
				this.downloadService.addDownloadStatusListener(this.story.getId(), downloadStatusListener);
			}else {
                runnable(customRunnable);
			}
		}
	}

	/**
	 * Mirrors the service's progress into the dialog and, on completion or failure alike, closes
	 * the dialog and runs the deferred runnable, so a failed background download still continues
	 * the cube flow.
	 */
	private class ProgressDownloadStatusListener implements DownloadStatusListener {
		private CustomProgressDialog customProgressDialog;
		private Runnable runnableOkKo;

		public ProgressDownloadStatusListener(CustomProgressDialog customProgressDialog, Runnable runnableOkKo) {
			this.customProgressDialog = customProgressDialog;
			this.runnableOkKo = runnableOkKo;
			customProgressDialog.show(getSupportFragmentManager(), "customDialog");
		}

		@Override
		public void onDownloadComplete(DownloadRequest downloadRequest) {
			runnable(dismissDialog);
			runnable(runnableOkKo);
		}

		@Override
		public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
            runnable(dismissDialog);
            runnable(runnableOkKo);
		}

		@Override
		public void onProgress(DownloadRequest downloadRequest, long arg1, long arg2, int progress) {
			customProgressDialog.setProgress(progress);
		}

		/**
		 * Shadows the activity's dismissDialog; this one closes only the custom dialog and checks
		 * isAdded first, because dismissing a fragment that is not attached would fail.
		 */
		private Runnable dismissDialog = new Runnable() {

			@Override
			public void run() {
				if(customProgressDialog.isAdded()){
					customProgressDialog.dismiss();	
				}
			}
		};
	}
	/**
	 * Free space counts only when content still has to be fetched: with state NONE or FAILED and
	 * no free space available it returns true, in any other state false, and when the service is
	 * not bound it returns true.
	 */
	public boolean isFreeSpaceNeed() {

		if (isBounded) {
			int status = this.downloadService.getState(this.story.getId());
			// 0 and 3: content still to be downloaded
			boolean toDownload = status == DownloadService.NONE || status == DownloadService.FAILED;
			boolean status_freespace = ResourceUtils.isFreeSpaceAvailable(StoryDetailsActivity.this);
			return toDownload && !status_freespace;
		}
		return true;
	}

	/**
	 * Marks this story as downloaded in the service; the call has no effect when the service is
	 * not bound.
	 */
	public void setDownloaded() {
		if (isBounded) {
			this.downloadService.putDownloaded(this.story.getId());
		}
	}

	/**
	 * Posts the runnable to the UI thread (runOnUiThread runs it immediately when already on that
	 * thread), ignores null, and logs instead of rethrowing anything it throws.
	 */
	private void runnable(Runnable runnable) {
		if (runnable != null) {
			try {
				this.runOnUiThread(runnable);
			} catch (Exception e) {
				DLog.e(TAG, e);
			}
		}
	}
	
	
	/**
	 * The first call stores the current time and returns false, so the JSON is never counted as
	 * stale on first use; later calls return true once more than seven days, 604,800,000 ms,
	 * separate now from the stored time.
	 */
	private boolean isElapsedStoryreply() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		long jsonRefreshTime = sharedPreferences.getLong(SharedVariable.PREF_JSON_REFRESH_TIME, 0);
		if (jsonRefreshTime == 0) {
			setElapsedStoryreply();
			return false;
		} else {
			long daysLong = TimeUnit.DAYS.toMillis(7);
			// The absolute difference also counts a stored time that lies in the future, for
			// example after the device clock moves backwards.
			long milliseconds = Math.abs(System.currentTimeMillis() - jsonRefreshTime);
			return milliseconds > daysLong;
		}
	}

	/**
	 * apply writes the timestamp asynchronously; the in-memory preferences change at once, so a
	 * following read already sees the new value.
	 */
	private void setElapsedStoryreply() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPreferences.edit()
				.putLong(SharedVariable.PREF_JSON_REFRESH_TIME, System.currentTimeMillis())
				.apply();
	}

}
