/*
 * Shows one image of a story step and runs its timed display. newInstance packs the story id,
 * resource base URL, image media and step content into the arguments. onActivityCreated restores
 * them from the arguments or from saved state, marks the image as started in the StoryEngine,
 * loads the image and applies position, rotation, frame and alpha. onResume registers a
 * StoryEngine trigger that starts the scheduled animation when the step matching baseContent
 * starts. The scheduled end or the engine's finish marks the image as ended and removes the
 * fragment. startTime, imageWidthHeight and frameRect are shared between setup, positioning and
 * animation.
 */
package it.ixdevex.muam.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;

import it.ixdevex.muam.R;
import it.ixdevex.muam.engine.EngineUtils;
import it.ixdevex.muam.engine.LayoutUtils;
import it.ixdevex.muam.engine.StoryEngine;
import it.ixdevex.muam.network.bean.Anim;
import it.ixdevex.muam.network.bean.Media;
import it.ixdevex.muam.network.bean.Position;
import it.ixdevex.muam.network.volley.CustomNetworkImageView;
import it.ixdevex.muam.network.volley.VolleySingleton;
import it.ixdevex.muam.utils.DLog;
import it.ixdevex.muam.utils.ResourceUtils;

/**
 * Fragment showing an image of a story step
 */
public class ImageFragment extends Fragment {

    private static final String TAG = "ImageFragment";

    /**
     * Prefix joined with the media id to build the key passed to putStarted and putEnded, so the
     * start and the end of one image use the same key.
     */
    private static final String ENGINE_TAG = "local.image.";

    /**
     * The first four keys are used both for the creation arguments and for saved state.
     */
    private static final String BUNDLE_STORYID = "BUNDLE_STORYID";

    private static final String BUNDLE_RESBASEURL = "BUNDLE_RESBASEURL";

    private static final String BUNDLE_MEDIA = "BUNDLE_MEDIA";

    private static final String BUNDLE_BASECONTENT = "BUNDLE_BASECONTENT";

    /**
     * The start time and image size keys are written only to saved state, never to the arguments.
     */
    private static final String BUNDLE_STARTTIME = "BUNDLE_STARTTIME";

    private static final String BUNDLE_IMAGE_WIDTH = "BUNDLE_IMAGE_WIDTH";

    private static final String BUNDLE_IMAGE_HEIGHT = "BUNDLE_IMAGE_HEIGHT";

    /**
     * Kept from onAttach and used as the context for ResourceUtils and LayoutUtils.
     */
    private Activity activity;

    /**
     * Root of the inflated layout; it is hidden on creation and repositioned, rotated and animated
     * later.
     */
    private CustomNetworkImageView mainView;

    /**
     * Obtained from the callback in onActivityCreated, so onResume and every trigger depend on
     * that step having run.
     */
    private StoryEngine storyEngine;

    private IFragmentCallback iFragmentCallback;

    private String baseContent;
    private Media media;
    /**
     * Zero until the first scheduling, then the System.nanoTime() of that start; it survives saved
     * state and is passed to the scheduler on each start.
     */
    private long startTime;
    Pair<Integer, Integer> imageWidthHeight;
    private String storyId;
    private String resourcesBaseUrl;
    /**
     * Created in onAttach and handed to the scheduler; stopAnimation removes everything still
     * queued on it.
     */
    private Handler handler;
    /**
     * Frame bounds returned by putFrame and fed to both the layout position and the scale
     * animation.
     */
    private Rect frameRect;

    /**
     * Returns a new instance of this fragment for the given media.
     *
     * @param storyId          Story id
     * @param resourceBaseUrl  Resource base URL
     * @param media            Image media
     * @param baseContent      Step content
     * @return      Returns a new instance of the fragment
     */
    public static ImageFragment newInstance(String storyId, String resourceBaseUrl, Media media, String baseContent) {
        // Media travels as a Parcelable, so it is rebuilt as a new object when the fragment reads
        // it back.
        Bundle args = new Bundle();
        args.putString(BUNDLE_STORYID, storyId);
        args.putString(BUNDLE_RESBASEURL, resourceBaseUrl);
        args.putParcelable(BUNDLE_MEDIA, media);
        args.putString(BUNDLE_BASECONTENT, baseContent);

        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; state
     * comes only from the arguments.
     */
    public ImageFragment() {
        //empty constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;

        // This makes sure that the container activity has implemented the interface required
        // Otherwise throw an exception with an human readable message
        try {
            // The host activity also supplies the StoryEngine, so a host without this interface
            // fails here, at attach time.
            iFragmentCallback = (IFragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + IFragmentCallback.class.toString());
        }

        //init handler
        handler = new Handler();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout root is cast directly, so fragment_image must have a CustomNetworkImageView
        // as its root.
        mainView = (CustomNetworkImageView) inflater.inflate(R.layout.fragment_image, container, false);

        // hides IV
        mainView.setVisibility(View.INVISIBLE);

        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // SE AVVIA LA PRIMA VOLTA: inizializzo lo step dai dati passati in argomento
        // ALtrimenti da quelli salvati nel Bundle
        storyEngine = iFragmentCallback.getStoryEngine();
        // A null saved state means first creation: read the arguments and start with no start time
        // and no image size.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            storyId = bundle.getString(BUNDLE_STORYID);
            resourcesBaseUrl = bundle.getString(BUNDLE_RESBASEURL);
            media = bundle.getParcelable(BUNDLE_MEDIA);
            baseContent = bundle.getString(BUNDLE_BASECONTENT);

            // init start time to 0
            startTime = 0L;
            // init Pair to null
            imageWidthHeight = null;
        } else {
            storyId = savedInstanceState.getString(BUNDLE_STORYID);
            resourcesBaseUrl = savedInstanceState.getString(BUNDLE_RESBASEURL);
            media = savedInstanceState.getParcelable(BUNDLE_MEDIA);
            baseContent = savedInstanceState.getString(BUNDLE_BASECONTENT);

            // A restored nonzero start time is kept by startAnimation, so a recreated fragment
            // passes the original start to the scheduler instead of a fresh one.
            startTime = savedInstanceState.getLong(BUNDLE_STARTTIME);
            imageWidthHeight = new Pair<>(savedInstanceState.getInt(BUNDLE_IMAGE_WIDTH),
                    savedInstanceState.getInt(BUNDLE_IMAGE_HEIGHT));
        }

        // Engine: puts step as started
        storyEngine.putStarted(ENGINE_TAG + media.getId());

        // Any media that is not an image stops setup with a RuntimeException before loading.
        if (media == null || (media!=null && !media.isImage())) {
            throw new RuntimeException("It isn't image!");
        }
        ImageLoader imageLoader = VolleySingleton.INSTANCE.getImageLoader();
        // The image is loaded into mainView through the shared Volley ImageLoader, using the story
        // id and base URL to resolve media.getUrl().
        ResourceUtils.putImage(this.activity, storyId, resourcesBaseUrl, media.getUrl(), mainView, imageLoader);
        // retrieve image width and height
        imageWidthHeight  = LayoutUtils.getImageWidthHeight(this.activity,storyId, media.getUrl());
        // set position
        setPosition();
        // set rotation
        mainView.setRotation(media.getRotation());
        // insert border if needed
        frameRect = LayoutUtils.putFrame(mainView, media.isShadow(), media.getPlaceholder());
        // Alpha
        mainView.setAlpha(media.getAlpha());

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save state
        outState.putString(BUNDLE_STORYID, storyId);
        outState.putString(BUNDLE_RESBASEURL, resourcesBaseUrl);
        outState.putParcelable(BUNDLE_MEDIA, media);
        outState.putString(BUNDLE_BASECONTENT, baseContent);
        outState.putLong(BUNDLE_STARTTIME, startTime);
        // Unboxing needs imageWidthHeight to be non-null, as set in onActivityCreated.
        outState.putInt(BUNDLE_IMAGE_WIDTH, imageWidthHeight.first);
        outState.putInt(BUNDLE_IMAGE_HEIGHT, imageWidthHeight.second);
        super.onSaveInstanceState(outState);
    }

    /**
     * A new trigger is registered on every resume, keyed by baseContent.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Add listener and check triggers
        storyEngine.checkTrigger(new StoryEngine.Trigger() {
            @Override
            public void onStart(String stepId) {
                // Only a start of the step equal to baseContent starts the animation; with a null
                // baseContent it never starts.
                if (baseContent != null && stepId.equals(baseContent)) {
                    // Start
                    startAnimation();
                }
            }

            // Same shutdown as the scheduled end, plus hiding the view first.
            @Override
            public void onFinish() {
                mainView.setVisibility(View.INVISIBLE);
                stopAnimation();
                // Put Step as ended
                storyEngine.putEnded(ENGINE_TAG + media.getId());
                // delete from fragmentManager
                EngineUtils.killFragment(ImageFragment.this);
            }

            // Stops, recomputes the layout and restarts; because startTime is already nonzero, the
            // restart keeps the original start time.
            @Override
            public void onRotate() {
                stopAnimation();
                // set position
                setPosition();
                startAnimation();

            }

            @Override
            public void onEnd(String stepId){}

            // Returns false on every call.
            @Override
            public boolean onBackPressed(){
                return false;
            }
        },baseContent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears pending callbacks on the handler so nothing scheduled runs while paused.
        stopAnimation();
    }

    /**
     * Set position
     */
    private void setPosition() {
        // Without a position the layout is left unchanged and only a log line is written.
        final Position position = media.getPosition();
        if(position!=null) {
            // Posting defers the computation to a later UI-thread pass, after onActivityCreated
            // has stored imageWidthHeight and frameRect, which the runnable reads.
            mainView.post(new Runnable() {
                @Override
                public void run() {
                    // set position
                    RelativeLayout.LayoutParams layoutParamsTmp = LayoutUtils.getLayoutPosition(activity, imageWidthHeight, position, frameRect);
                    // set params
                    mainView.setLayoutParams(layoutParamsTmp);
                }
            });
        } else {
            DLog.a(TAG,"Story\\Step> Position is null!");
        }
    }

    /**
     * Builds animations only when the media has both a position and an Anim; rotation is animated
     * only for a nonzero rotation, and any animation left null is passed as null.
     */
    public void startAnimation() {
        mainView.post(new Runnable() {
            @Override
            public void run() {
                final Position position = media.getPosition();
                Animation translateAnimation = null;
                Animation scaleAnimation = null;
                Animation rotateAnimation = null;

                // Se sono fermi uso la posizione come fallback, altrimenti se ci sono le animazioni uso quelle
                if (position != null) {
                    final Anim anim = media.getAnimation();
                    if (anim != null) {
                        // calculate fromX,toX,fromY,toY (translate animation)
                        translateAnimation = LayoutUtils.getTraslateAnimation(activity,position, anim);
                        // calculate %toWidth, %toHeight (scale animation)
                        scaleAnimation = LayoutUtils.getScaleAnimation(activity,imageWidthHeight,position, anim, frameRect);
                        // checks for rotation: media.getRotation
                        int mediaRotation = media.getRotation();
                        if (mediaRotation != 0) {
                            rotateAnimation = LayoutUtils.getRotateAnimation(mediaRotation, anim);
                        }

                    }
                } else {
                    DLog.w(TAG,"Story\\Step> Position is null!");
                }

                // The scheduler gets the handler, the view, the start time, the four timings, the
                // alpha, an end runnable and the animations. Afterwards startTime is set to
                // System.nanoTime() only if it was still 0. For example, the first start passes 0
                // and stores T, and a later rotation or resume passes T.
                EngineUtils.scheduler(handler, mainView, startTime,
                        // delayed start
                        media.getDelayedStart(),
                        //duration
                        media.getDuration(),
                        //fadeinduration
                        media.getFadeinDuration(),
                        // fadeoutduration
                        media.getFadeoutDuration(),
                        // media alpha
                        media.getAlpha(),
                        // Runnable
                        new Runnable() {
                            // Runs once the schedule ends: it stops animating, marks the image as
                            // ended under the same key used at start, and removes the fragment.
                            @Override
                            public void run() {
                                stopAnimation();
                                // Put Step as ended
                                storyEngine.putEnded(ENGINE_TAG + media.getId());
                                // delete from fragmentManager
                                EngineUtils.killFragment(ImageFragment.this);
                            }
                        },
                        // animations (if any)
                        scaleAnimation,
                        translateAnimation,
                        rotateAnimation);

                // set start time
                startTime = (startTime == 0) ? System.nanoTime() : startTime;
            }
        });
    }


    /**
     * The null check covers calls made before onAttach has created the handler; clearAnimation
     * then stops any view animation in progress.
     */
    public void stopAnimation() {
        if (handler != null) {
            // clear scheduled runnables
            handler.removeCallbacksAndMessages(null);
        }
        mainView.clearAnimation();
    }




}
