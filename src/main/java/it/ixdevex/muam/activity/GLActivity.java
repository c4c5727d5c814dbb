/*
 * Runs an immersive 360-degree story: it builds a StoryEngine from intent extras or saved state,
 * loads the current step's cube textures into a CubeGLSurfaceView, and passes device orientation
 * to that view on each sensor update (or on a roughly 17 ms timer when no compatible compass is
 * found). Each orientation update also drives the overlay UI: hotspot views on HOTSPOT steps, the
 * trigger circle and delayed video start on AR steps, attention-window fades timed by video seek
 * position, and the tutorial's progress checks. Step changes go through onNext and onSkipTo into
 * the engine and then EngineUtils.evaluationStep. Renderer and fragment callbacks mostly store
 * flags or strings that the next orientation update applies. State that must survive recreation
 * lives in `control`, saved with the engine in onSaveInstanceState, and the `paused` flag makes
 * most handlers do nothing between onPause and onResume.
 */
package it.ixdevex.muam.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import it.ixdevex.muam.R;
import it.ixdevex.muam.SharedVariable;
import it.ixdevex.muam.cubeimmersive.AudioVideoCallback;
import it.ixdevex.muam.cubeimmersive.CircleView;
import it.ixdevex.muam.cubeimmersive.CubeGLSurfaceView;
import it.ixdevex.muam.cubeimmersive.CubeGLSurfaceView.RendererNullException;
import it.ixdevex.muam.cubeimmersive.CubeGLSurfaceView.SurfaceCallback;
import it.ixdevex.muam.cubeimmersive.CubeimmersiveUtils;
import it.ixdevex.muam.cubeimmersive.CustomSensors;
import it.ixdevex.muam.cubeimmersive.GLActivityControl;
import it.ixdevex.muam.cubeimmersive.RendererCallback;
import it.ixdevex.muam.cubeimmersive.performance.GPUPerformance;
import it.ixdevex.muam.engine.EngineUtils;
import it.ixdevex.muam.engine.LayoutUtils;
import it.ixdevex.muam.engine.StoryEngine;
import it.ixdevex.muam.fragment.AudioVideoFragment;
import it.ixdevex.muam.fragment.IFragmentCallback;
import it.ixdevex.muam.network.bean.AttentionWindows;
import it.ixdevex.muam.network.bean.Blocking;
import it.ixdevex.muam.network.bean.Hotspot;
import it.ixdevex.muam.network.bean.Rotation;
import it.ixdevex.muam.network.bean.Step;
import it.ixdevex.muam.network.bean.Story;
import it.ixdevex.muam.network.bean.Video;
import it.ixdevex.muam.network.reply.NomaStoryReply;
import it.ixdevex.muam.utils.AnalyticsUtils;
import it.ixdevex.muam.utils.DLog;
import it.ixdevex.muam.utils.UIutils;
import it.ixdevex.muam.view.AutoResizingTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements every callback interface the surface view, renderer, story engine and fragments use,
 * so all of them report straight back to this one activity instance.
 */
public class GLActivity extends Activity implements IFragmentCallback, RendererCallback, StoryEngine.TriggerStep, AudioVideoCallback, SurfaceCallback {
    private final static String TAG = GLActivity.class.getSimpleName();
    /**
     * Keys for the three intent extras written by getIntent and for the two parcelables written in
     * onSaveInstanceState.
     */
    private final static String BUNDLE_STORY = "BUNDLE_STORY";
    private final static String BUNDLE_STORYREPLY = "BUNDLE_STORYREPLY";
    private final static String BUNDLE_STORYENGINE = "BUNDLE_STORYENGINE";
    private final static String BUNDLE_CONTROL = "BUNDLE_CONTROL";
    private final static String BUNDLE_SKIPTOSTEPID = "BUNDLE_SKIPTOSTEPID";
    /**
     * Non-null only while a delayed runnableStartVideo is pending on an AR step; the null check
     * keeps a second delayed start from being queued on every update while the trigger stays
     * centered.
     */
    private Handler handler = null;
    /**
     * Holds a Surface.ROTATION_* value, refreshed in onCreate, onResume and
     * onConfigurationChanged, which selects the axis remap in _elaborateOnSensorChanged.
     */
    private int displayRotation = 0;

    private CubeGLSurfaceView mGLView;
    protected StoryEngine storyEngine;
    private TextView fpsTextView;
    private TextView stepTextView;
    private TextView coordTextView;
    private AutoResizingTextView subtitleFontableTextView;
    private View mirinoView;
    private View mirinoHelpView;
    private View attentionView;
    /**
     * Null when the tutorial preference is already set or after endTutorial; while non-null,
     * onSkipTo skips fragment evaluation and onMenuButtonClicked finishes instead of opening the
     * menu.
     */
    private TutorialStep tutorialStep = null;
    /**
     * Points at whichever tutorial page layout is currently shown; each page method reassigns it.
     */
    private View tutorialLayout = null;
    CircleProgressView progressBar;
    /**
     * True only on a fresh launch (no saved state); onStart then shows the spinner and the first
     * onStartDraw evaluates the first step, after which it is cleared.
     */
    private boolean create = false;
    /**
     * Screen size in pixels, index 0 width and index 1 height, used for the central-area test and
     * for off-screen circle placement.
     */
    int[] w_h;
    private CustomSensors customSensors;


    /**
     * Static, so shared by every instance; each is loaded again when a fade begins.
     */
    static Animation fadeOutAnimation;
    static Animation fadeInAnimation;

    private FragmentManager fragmentManager;

    /**
     * Filled through onCreateAudioFragment; paused in onPause and restarted in onRestartedVideo.
     */
    private ArrayList<AudioVideoFragment> audioVideoFragments;

    /**
     * Set first in onPause and cleared in onResume; sensor updates, step changes and video starts
     * all return early while it is true.
     */
    private boolean paused;
    /**
     * Each of these three holds text from a callback until the next orientation update puts it
     * into its TextView and sets it back to null, so text is only written when something new
     * arrived.
     */
    private String fpsString;
    private String stepString;
    private String coordString;
    /**
     * Parcelable shared state (current step, start angle, trigger, menu and attention-window
     * flags, seek position); replaced by the saved copy when the activity is recreated.
     */
    private GLActivityControl control;

    /**
     * Whether the device reported compatible sensors; false switches onResume to the timer loop
     * and skips the degree conversion and re-centering in elaborateOnSensorChanged.
     */
    private boolean compassEnable;

    /**
     * Each pair ties a Hotspot's angles to the view drawn for it; null when the current step shows
     * no hotspots.
     */
    private ArrayList<Pair<Hotspot, View>> hotspotsView;
    private CircleView circleViewHotspot;
    /**
     * Texture paths for the cube named in `cube`; both are replaced together in changeCube.
     */
    private String[] paths;
    private String cube;


    /**
     * Same as the four-argument form with no step to skip to.
     */
    public static Intent getIntent(Context context, Story story, NomaStoryReply storyReply) {
        return getIntent(context, story, storyReply, null);
    }

    /**
     * A null skipToStepid leaves the engine on the step it starts with; otherwise onCreate moves
     * the engine to that step before loading any texture.
     */
    public static Intent getIntent(Context context, Story story, NomaStoryReply storyReply, String skipToStepid) {
        Intent intent = new Intent(context, GLActivity.class);
        intent.putExtra(BUNDLE_STORY, story);
        intent.putExtra(BUNDLE_STORYREPLY, storyReply);
        intent.putExtra(BUNDLE_SKIPTOSTEPID, skipToStepid);
        return intent;
    }

    /**
     * Drives the trigger circle's radius; elaborateOnSensorChanged swaps in new animators with
     * other ranges, but only while the current one is not running.
     */
    private ObjectAnimator animationRadius;
    private ObjectAnimator animationAlpha;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation and landscape start are applied before setContentView so the layout inflates
        // with them in effect.
        UIutils.setOrientation(this);

        LayoutUtils.setStartLandscape(this);

        setContentView(R.layout.activity_gl);
        control = new GLActivityControl();

        progressBar = findViewById(R.id.progressBar);

        fragmentManager = getFragmentManager();

        // Starts empty; fragments register themselves later through onCreateAudioFragment.
        audioVideoFragments = new ArrayList<>(0);

        paused = false;

        mGLView = findViewById(R.id.glview);
        fpsTextView = findViewById(R.id.fps);
        stepTextView = findViewById(R.id.step);
        coordTextView = findViewById(R.id.coord);
        subtitleFontableTextView = findViewById(R.id.subtitle);

        mirinoView = findViewById(R.id.mirino);
        // Sizing is posted to the view, so it runs after the first layout pass.
        setMirinoLayout();

        mirinoHelpView = findViewById(R.id.mirino_helpbox);
        attentionView = findViewById(R.id.attentionSurface);


        // Each raw sensor reading is forwarded to _elaborateOnSensorChanged, which remaps it for
        // the display rotation.
        customSensors = new CustomSensors(
                this,
                new CustomSensors.SensorsListener() {
                    @Override
                    public void onCustomSensorChanged(float[] sensorEvent) {
                        _elaborateOnSensorChanged(sensorEvent);
                    }
                }
        );

        // A null bundle means a fresh launch: the engine is built from the intent. Otherwise the
        // saved engine and control replace the ones just created, and `create` stays false so no
        // first-step evaluation is repeated.
        if (null == savedInstanceState) {
            Intent intent = getIntent();
            Story story = intent.getParcelableExtra(BUNDLE_STORY);
            NomaStoryReply storyReply = intent.getParcelableExtra(BUNDLE_STORYREPLY);
            storyEngine = new StoryEngine(true, story, storyReply);
            String stepId = intent.getStringExtra(BUNDLE_SKIPTOSTEPID);
            if (stepId != null) {
                // Skipping here, before the cube lookup below, makes the first textures loaded
                // those of the target step.
                storyEngine.nextStep(stepId);
            }
            create = true;
        } else {
            storyEngine = savedInstanceState.getParcelable(BUNDLE_STORYENGINE);
            control = savedInstanceState.getParcelable(BUNDLE_CONTROL);
            create = false;
        }

        // Called after both branches so a restored engine also reports step triggers to this
        // activity.
        storyEngine.setTriggerStep(this);


        // The step names a cube, the reply maps it to a texture set for the density, and the paths
        // depend on whether the GPU counts as HD.
        cube = storyEngine.getCurrentStep().getCubeTexture();
        String cubeDPI = storyEngine.getStoryReply().getCubeTexture(cube);
        paths = CubeimmersiveUtils.getPaths(this, storyEngine.getStoryId(), cubeDPI, GPUPerformance.INSTANCE.isHdGpu());
        mGLView.setPaths(paths);

        // init must run before setStoryEngine; if the renderer is still missing, finish() is
        // requested, but it does not return from onCreate, so the rest of setup still runs.
        mGLView.init(this, GPUPerformance.INSTANCE.isHdGpu());
        try {
            mGLView.setStoryEngine(storyEngine);
        } catch (RendererNullException e) {
            e.printStackTrace();
            finish();
        }
        // Rotations come from a per-cube map, so the same lookup key `cube` must be used again in
        // changeCube.
        mGLView.setRotations(storyEngine.getStoryReply().getCubeRotations().get(cube));

        // The casts pick the setListener overload for each interface, since this class implements
        // both.
        mGLView.setListener((RendererCallback) this);
        mGLView.setListener((SurfaceCallback) this);


        circleViewHotspot = findViewById(R.id.CircleViewHotspot);
        // Default pulse: radius grows from 10 to 700 while alpha falls from 150 to 0, each over
        // 1000 ms; the radius animator is replaced later with screen-based ranges.
        animationRadius = ObjectAnimator.ofFloat(circleViewHotspot, "radius", 10f, 700f);
        animationRadius.setDuration(1000);
        animationAlpha = ObjectAnimator.ofInt(circleViewHotspot, "alpha", 150, 0);
        animationAlpha.setDuration(1000);

        AnalyticsUtils.event("Stories", "360Story", storyEngine.getStory().getName(), 0L);

        // Screen size and rotation are read here and again in onResume and onConfigurationChanged
        // because either can change between those calls.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        displayRotation = getWindowManager().getDefaultDisplay().getRotation();
        w_h = new int[]{metrics.widthPixels, metrics.heightPixels};

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing preference counts as not done, so the tutorial runs on first use; it only
        // starts later, from onFinishFirstStep.
        boolean tutorialDone = preferences.getBoolean(SharedVariable.PREF_VR_TUTORIAL, false);
        if (!tutorialDone) {
            tutorialStep = new TutorialStep();
        }

        attentionView.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the engine and control are saved; everything else is rebuilt in onCreate from them.
        outState.putParcelable(BUNDLE_STORYENGINE, storyEngine);
        outState.putParcelable(BUNDLE_CONTROL, control);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before anything else so sensor and renderer callbacks arriving during teardown are
        // ignored.
        paused = true;
        customSensors.onPause();
        // onResume starts the loop again.
        if (mHandler != null)
            mHandler.removeCallbacks(runnableAlternateCompass);

        //pauso audio se ne ho
        if (storyEngine.getPlayingTransparentVideo().size() > 0) {
            if (audioVideoFragments != null && audioVideoFragments.size() > 0) {
                for (AudioVideoFragment audioVideoFragment : audioVideoFragments) {
                    audioVideoFragment.pause();
                }
            }
        }

        if (mGLView != null) {
            mGLView.onPause();
            //memorizzo il time
            control.seekTo = mGLView.getSeekTime();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the tutorial's MediaPlayers; endTutorial also releases them and sets the field
        // to null, which avoids a second release here.
        if (tutorialStep != null)
            tutorialStep.release();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only a fresh launch shows the spinner; onStartDraw hides it once the first frame is
        // drawn.
        if (create) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.spin();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Called on every resume, since leaving and returning can bring the system bars back.
        LayoutUtils.setUiFullscreen(this, false);

        customSensors.onResume();


        // Checked on every resume, so the choice between sensor input and the timer loop is made
        // again each time.
        compassEnable = customSensors.getDeviceCompatible();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        displayRotation = getWindowManager().getDefaultDisplay().getRotation();
        w_h = new int[]{metrics.widthPixels, metrics.heightPixels};

        DLog.i(TAG, "Rotation> "+displayRotation);

        // Cleared before mGLView.onResume so the first callbacks from the resumed renderer are not
        // dropped.
        paused = false;

        mGLView.onResume();


        // For step types 3 and 6, resuming goes straight to onMenuButtonClicked, which either
        // opens the menu or finishes the story.
        int type = storyEngine.getCurrentStep().getType();
        if (type == 3 || type == 6) {
            onMenuButtonClicked(null);
        }

        if (!compassEnable) {
            // A new Handler is created each resume; run() is called directly once and then keeps
            // re-posting itself until onPause removes it.
            mHandler = new Handler();
            runnableAlternateCompass.run();
        }
        AnalyticsUtils.screen("Storia 360");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Fullscreen, subtitle line count, screen size, mirino size and hotspot sizes are all
        // recomputed because the configuration change is handled here without recreating the
        // activity.
        LayoutUtils.setUiFullscreen(this, false);

        subtitleFontableTextView.setLines(getResources().getInteger(R.integer.subTitles_maxLines));

        displayRotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        w_h = new int[]{metrics.widthPixels, metrics.heightPixels};
        DLog.i(TAG, "W: " + w_h[0] + "\n H: " + w_h[1] + "\n");

        setMirinoLayout();
        setSizeHotspot();

        // Tells the engine a rotation happened; the attention overlay is then hidden and reappears
        // only when a later window starts a new fade in.
        storyEngine.putRotate();

        attentionView.setVisibility(View.INVISIBLE);
    }


    /**
     * Takes the reading as a rotation matrix, remaps its axes to match the display rotation, and
     * converts it to azimuth, pitch and roll in radians for elaborateOnSensorChanged.
     */
    private void _elaborateOnSensorChanged(float[] sensorEvent) {
        int mirroredX = -1;
        int mirroredY = -1;

        // Each case chooses which device axes stand for the world X and Y axes; for ROTATION_90,
        // world X follows device Z and world Y follows device minus X. Any unrecognised value
        // falls back to the ROTATION_0 pair.
        switch (displayRotation) {
            case Surface.ROTATION_90:
                mirroredX = SensorManager.AXIS_Z;
                mirroredY = SensorManager.AXIS_MINUS_X;
                break;
            case Surface.ROTATION_180:
                mirroredX = SensorManager.AXIS_MINUS_X;
                mirroredY = SensorManager.AXIS_MINUS_Z;
                break;
            case Surface.ROTATION_270:
                mirroredX = SensorManager.AXIS_MINUS_Z;
                mirroredY = SensorManager.AXIS_X;
                break;
            case Surface.ROTATION_0:
            default:
                mirroredX = SensorManager.AXIS_X;
                mirroredY = SensorManager.AXIS_Z;
                break;
        }


        float[] values = new float[3];
        // Nine entries hold a 3x3 rotation matrix, the size remapCoordinateSystem fills here.
        float[] R = new float[9];

        SensorManager.remapCoordinateSystem(
                sensorEvent,
                mirroredX,
                mirroredY,
                R
        );

        // Fills values with azimuth, pitch and roll, in that order, in radians.
        SensorManager.getOrientation(R, values);

        elaborateOnSensorChanged(values);
    }

    /**
     * Runs once per orientation update and does all per-frame UI work in a fixed order: spinner
     * flags, camera bearing, pending texts, tutorial checks, hotspot placement, then the AR
     * trigger circle and attention windows. In the timer fallback it receives an all-zero array.
     */
    private void elaborateOnSensorChanged(float[] values) {

        if (paused)
            return;

        // Spinner changes requested by other callbacks are applied here; the hide flag is handled
        // before the show flag.
        if (hideSpinner) {
            progressBar.setVisibility(View.INVISIBLE);
            hideSpinner = false;
        }

        if (showSpinner) {
            progressBar.setBackgroundResource(R.drawable.tre60_loading_bg);
            progressBar.setVisibility(View.VISIBLE);
            showSpinner = false;
        }

        // Refreshed every update so later checks in this method and in checkStartVideo see the
        // engine's current step.
        control.currentStep = storyEngine.getCurrentStep();

        if (compassEnable) {

            // azimuth, pitch and roll
            values[0] *= 57.2958f;
            // Converts all three angles from radians to degrees (one radian is about 57.2958
            // degrees).
            values[1] *= 57.2958f;
            values[2] *= 57.2958f;

            // Truncates toward negative infinity at two decimals: 12.3456 gives 12.34 and -12.3456
            // gives -12.35. Pitch and azimuth then swap places, so values[0] is pitch and
            // values[1] is azimuth.
            float x = (float) Math.floor(values[1] * 100) / 100;
            float y = (float) Math.floor(values[0] * 100) / 100;
            float z = (float) Math.floor(values[2] * 100) / 100;
            values[0] = x;
            values[1] = y;

            // -1000 marks no reference yet; the first azimuth read after a reset becomes zero, so
            // the view starts facing the cube's front whatever direction the device points.
            if (control.startAngle == -1000) {
                control.startAngle = values[1];
            }

            // Azimuth relative to the start: a start of 30.5 and a reading of 40.0 give 9.5.
            values[1] = values[1] - control.startAngle;
            values[2] = z;

            stepString = "";
            // controllo superamento del bilanciamento solo in compassEnable
            if (Math.abs(values[0]) >= 85) {
                // When pitch reaches 85 degrees either way, compass mode is turned off if the
                // view's X angle is beyond 5 degrees and back on once it is within 5; below 85
                // degrees it is always turned back on.
                if (mGLView.isCompassEnable() && Math.abs(mGLView.getAngleX()) > 5) {
                    try {
                        mGLView.setCompassEnable(false);
                    } catch (RendererNullException e) {
                        e.printStackTrace();
                    }
                } else if (!mGLView.isCompassEnable() && Math.abs(mGLView.getAngleX()) <= 5) {
                    // Riattivo la compassEnable quando rientro nei range

                    try {
                        mGLView.setCompassEnable(true);
                    } catch (RendererNullException e) {
                        e.printStackTrace();
                    }
                }
            } else if (!mGLView.isCompassEnable()) {
                // Riattivo la compassEnable quando rientro nei range
                try {
                    mGLView.setCompassEnable(true);
                } catch (RendererNullException e) {
                    e.printStackTrace();
                }
            }
        }

        if (mGLView.isCompassEnable()) {
            try {
                // Bearing is only pushed while the view's compass mode is on; otherwise the view
                // keeps its own angle.
                mGLView.setBearing(values);
            } catch (RendererNullException e) {
                e.printStackTrace();
            }
        }

        float[] pitch_yaw = new float[2];
        try {
            // Index 0 is pitch and index 1 is yaw, as used below; if the renderer is missing, both
            // stay 0 and the view is initialised again.
            pitch_yaw = mGLView.getPitchYaw();
        } catch (RendererNullException e) {
            e.printStackTrace();
            mGLView.init(this, GPUPerformance.INSTANCE.isHdGpu());
        }

        stepString = "" + stepString;

        if (fpsString != null) {
            fpsTextView.setText(fpsString);
            fpsString = null;
        }

        if (stepString != null) {
            stepTextView.setText(stepString);
            stepString = null;
        }

        if (coordString != null) {
            coordTextView.setText(coordString);
            coordString = null;
        }
        if (tutorialStep != null) {
            // On the first page touch rotation is turned off, so only turning the device counts
            // toward its yaw check; the second page watches mGLView.count instead.
            if (tutorialStep.getStatus() == TutorialStep.FIRST_PAGE) {
                mGLView.setTouchable(false);
                tutorialStep.checkStep1((int) pitch_yaw[1]);
            } else if (tutorialStep.getStatus() == TutorialStep.SECOND_PAGE) {
                tutorialStep.checkStep2(mGLView.count);
            }
            stepString = "" + stepString;
        }



        // A hotspot is shown only when the renderer projects it onto the screen and it lies within
        // 45 degrees of the view center in both yaw and pitch; otherwise it is hidden.
        if (control.currentStep.getType() == Step.HOTSPOT) {
            if (hotspotsView != null) {
                for (int i = 0; i < hotspotsView.size(); i++) {
                    Pair<Hotspot, View> hotspot = hotspotsView.get(i);

                    PointF point = mGLView.mRenderer.screenPointForHotspot(hotspot.first.getPitch(), hotspot.first.getYaw());

                    if (point != null
                            && Math.abs(hotspot.first.getYaw() - pitch_yaw[1]) < 45
                            && Math.abs(hotspot.first.getPitch() - pitch_yaw[0]) < 45) {

                        float x = 0;
                        float y = 0;

                        Hotspot.POSITION position = hotspot.first.getPositionEnum();

                        // Placement keeps the point on the side named by POSITION: with the point
                        // at (500, 300) and a 100 by 40 view, LEFT puts the view's corner at (400,
                        // 280), RIGHT at (500, 280), BOTTOM at (450, 300) and TOP at (450, 260).
                        if (position == Hotspot.POSITION.LEFT) {
                            x = point.x - hotspot.second.getWidth();
                            y = point.y - hotspot.second.getHeight() / 2f;
                        } else if (position == Hotspot.POSITION.RIGHT) {
                            x = point.x;
                            y = point.y - hotspot.second.getHeight() / 2f;
                        } else if (position == Hotspot.POSITION.BOTTOM) {
                            x = point.x - hotspot.second.getWidth()/2f;
                            y = point.y;
                        } else if (position == Hotspot.POSITION.TOP) {
                            x = point.x - hotspot.second.getWidth()/2f;
                            y = point.y - hotspot.second.getHeight();

                        }

                        // Translation is measured from the view's laid-out position, so
                        // subtracting getLeft and getTop puts its corner at exactly x and y.
                        hotspot.second.setTranslationX(x - hotspot.second.getLeft());
                        hotspot.second.setTranslationY(y - hotspot.second.getTop());
                        hotspot.second.setVisibility(View.VISIBLE);


                    } else {
                        hotspot.second.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else {
            // Leaving a HOTSPOT step detaches its views once; setting the list to null stops this
            // running on later updates.
            if (hotspotsView != null) {
                removeHotspot();
                hotspotsView = null;
            }
        }

        if (control.currentStep.getType() == Step.AR) {
            // Set resumeVideo clears the trigger and hides the circle, so no new start is offered.
            if (control.resumeVideo) {
                animationRadius.end();
                circleViewHotspot.setRadius(0);
                circleViewHotspot.setVisibility(View.INVISIBLE);
                control.videoTrigger = null;
                setMirinoVisible(false);
            } else {
                if (control.showVideoTrigger && control.videoTrigger != null) {
                    circleViewHotspot.setVisibility(View.VISIBLE);
                    setMirinoVisible(true);
                    // Angles are cut to whole degrees and yaw is brought into -180..180: a trigger
                    // yaw of 170 with a view yaw of -170 gives 340, which becomes -20.
                    int polarY = (int) control.videoTrigger.getYaw() - (int) pitch_yaw[1];
                    int polarX = (int) control.videoTrigger.getPitch() - (int) pitch_yaw[0];
                    PointF point = mGLView.mRenderer.screenPointForHotspot(control.videoTrigger.getPitch(), control.videoTrigger.getYaw());

                    circleViewHotspot.invalidate();
                    if (polarY < -180) {
                        polarY += 360;
                    }
                    if (polarY > 180) {
                        polarY -= 360;
                    }

                    if (point != null) {
                        coordString = "";
                    };
                    // The trigger counts as centered when it is within 90 degrees on both axes and
                    // its screen point lies strictly inside the middle half of the screen; on a
                    // 1920 by 1080 screen that is 480 < x < 1440 and 270 < y < 810.
                    if (point != null
                            && Math.abs((polarY > 180) ? polarY - 360 : polarY) <= 90
                            && (Math.abs(polarX) <= 90)
                            && (point.x > w_h[0] / 4)
                            && (point.x < w_h[0] * 3 / 4)
                            && (point.y > w_h[1] / 4)
                            && (point.y < w_h[1] * 3 / 4)
                            ) {

                        // On triggerable steps reaching the center moves the story on at once
                        // through onNext, with the circle hidden and any pending start cleared.
                        if (control.currentStep.isTriggerable()) {
                            animationRadius.end();
                            circleViewHotspot.setRadius(0);
                            circleViewHotspot.setVisibility(View.INVISIBLE);
                            handler = null;
                            onNext();
                            return;
                        }

                        circleViewHotspot.setColorGreen();

                        // Otherwise the circle turns green and one start is scheduled 1000 ms
                        // later; moving away before then cancels it in the branch below.
                        if (handler == null) {
                            handler = new Handler();
                            handler.postDelayed(runnableStartVideo, 1000);
                        }


                        // Ho tutte le coordinate per disegnare l'icona
                        float x = point.x - (circleViewHotspot.getRadius() / 2f);
                        float y = point.y - (circleViewHotspot.getRadius() / 2f);

                        if (!animationRadius.isRunning()) {
                            // Grows from 10 to half the shorter screen side; the new animator is
                            // started further down.
                            animationRadius = ObjectAnimator.ofInt(circleViewHotspot, "radius", 10, Math.min(w_h[0] / 2, w_h[1] / 2));
                        }


                        circleViewHotspot.setX(x);
                        circleViewHotspot.setY(y);

                    } else {
                        // Out of the center the circle turns white and any pending start is
                        // cancelled.
                        circleViewHotspot.setColorWhite();
                        if (handler != null) {
                            handler.removeCallbacks(runnableStartVideo);
                            handler = null;
                        }

                        // trigger fuori schermo: il cerchio viene posizionato oltre il bordo verso cui ruotare
                        if (point == null || Math.abs(polarY) > 90 || Math.abs(polarX) > 90 || point.x < 0 || point.x > w_h[0] || point.y < -200 || point.y > w_h[1] + 200) {
                            float x = 0;
                            float y = 0;

                            if (Math.abs(polarY) > Math.abs(polarX)) {

                                y = w_h[1] / 2;
                                if (polarY < 180 && polarY > 0) {
                                    x = w_h[0] + 200;
                                } else {
                                    x = -200;
                                }
                                if (!animationRadius.isRunning()) {
                                    // Starting at 200 and growing to twice a screen dimension
                                    // makes the circle's edge sweep into view from the parked
                                    // position.
                                    animationRadius = ObjectAnimator.ofInt(circleViewHotspot, "radius", 200, w_h[1] * 2);
                                }
                            } else {
                                x = w_h[0] / 2;
                                if (polarX > 0) {
                                    y = w_h[1] + 200;
                                } else {
                                    y = -200;
                                }
                                if (!animationRadius.isRunning()) {
                                    animationRadius = ObjectAnimator.ofInt(circleViewHotspot, "radius", 200, w_h[0] * 2);
                                }
                            }

                            x -= circleViewHotspot.getRadius() / 2f;
                            y -= circleViewHotspot.getRadius() / 2f;
                            circleViewHotspot.setX(x);
                            circleViewHotspot.setY(y);

                        } else {

                            // Ho tutte le coordinate per disegnare l'icona
                            float x = point.x - (circleViewHotspot.getRadius() / 2f);
                            float y = point.y - (circleViewHotspot.getRadius() / 2f);

                            if (!animationRadius.isRunning()) {
                                animationRadius = ObjectAnimator.ofInt(circleViewHotspot, "radius", 10, Math.min(w_h[0] / 2, w_h[1] / 2));
                            }

                            circleViewHotspot.setX(x);
                            circleViewHotspot.setY(y);
                        }
                    }
                    // Restarting after each run ends gives a repeating pulse: radius grows for
                    // 1000 ms while alpha falls from 150 to 0.
                    if (!animationRadius.isRunning()) {
                        animationRadius.setDuration(1000);
                        animationRadius.start();
                        animationAlpha.start();
                    }
                }
            }

                if (fpsString != null) {
                fpsTextView.setText(fpsString);
                fpsString = null;
            }

            // Windows are handled one at a time in list order, indexed by control.attWindCount,
            // and only while the list set by onVideoStart has entries left.
            if (mGLView.getVideo() != "" && attentionWindows != null &&
                    attentionWindows.size() > control.attWindCount) {
                AttentionWindows aw = attentionWindows.get(control.attWindCount);
                // inizio fade in
                float seekTime = mGLView.getSeekTime() / 1000000;
                // Within a window's start and start plus duration, a white overlay fades in once;
                // animationFlagIn blocks repeating it on later updates.
                if (seekTime >= aw.getStart() && seekTime < aw.getStart() + aw.getDuration() && !control.animationFlagIn && !control.animationFlagOutStart) {
                    control.animationFlagIn = true;
                    control.animationFlagOutEnd = false;
                    control.animationFlagOutStart = false;
                    attentionView.setBackgroundColor(Color.WHITE);
                    attentionView.setVisibility(View.VISIBLE);
                    fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in2);
                    fadeInAnimation.setFillAfter(true);
                    attentionView.startAnimation(fadeInAnimation);
                }

                // inizio fade out
                if (seekTime >= aw.getStart() + aw.getDuration() && control.animationFlagIn && !control.animationFlagOutStart && !control.animationFlagOutEnd) {
                    control.animationFlagOutStart = true;
                    fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                    fadeOutAnimation.setFillAfter(true);
                    attentionView.startAnimation(fadeOutAnimation);
                    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            control.animationFlagOutEnd = true;
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }

                // fine fade out, reset del tutto
                if (control.animationFlagOutEnd) {
                    attentionView.setVisibility(View.INVISIBLE);
                    control.attWindCount++;
                    control.animationFlagOutStart = false;
                    control.animationFlagOutEnd = false;
                    control.animationFlagIn = false;
                }
            }

            } else {
            // Outside AR steps the overlay, mirino help box and circle are hidden and any pending
            // start is cancelled.
            attentionView.setVisibility(View.INVISIBLE);
            setMirinoVisible(false);
            if (this.circleViewHotspot != null)
                circleViewHotspot.setVisibility(View.INVISIBLE);
            if (handler != null) {
                handler.removeCallbacks(runnableStartVideo);
                handler = null;
            }
        }
    }

    /**
     * Ignored while paused and when the name is null or unchanged; otherwise textures, rotations
     * and bearing are reset for the new cube.
     */
    public void changeCube(String cube) {

        if (paused)
            return;
        if (!this.cube.equals(cube) && cube != null) {
            //cube cambiato
            this.cube = cube;
            String cubeDPI = storyEngine.getStoryReply().getCubeTexture(this.cube);
            paths = CubeimmersiveUtils.getPaths(this, storyEngine.getStoryId(), cubeDPI, GPUPerformance.INSTANCE.isHdGpu());
            mGLView.setPaths(paths);
            // Resetting the start angle makes the next compass reading the new zero, and the
            // bearing is set to all zeros until that reading arrives.
            control.startAngle = -1000;
            try {
                mGLView.setBearing(new float[]{0f, 0f, 0f});
            } catch (RendererNullException e) {
                e.printStackTrace();
            }
            mGLView.setRotations(storyEngine.getStoryReply().getCubeRotations().get(this.cube));

            try {
                // If the renderer is missing, the view is initialised again and the change is
                // tried once more; a second failure is only printed.
                mGLView.changeCube();
            } catch (RendererNullException e) {
                e.printStackTrace();
                mGLView.init(this, GPUPerformance.INSTANCE.isHdGpu());

                try {
                    mGLView.changeCube();
                } catch (RendererNullException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    @Override
    public StoryEngine getStoryEngine() {
        return storyEngine;
    }

    @Override
    public void setSubtitle(String subtitle) {
        // Text is trimmed before display; a null subtitle hides the view and leaves its old text
        // in place.
        if (subtitle != null) {
            subtitleFontableTextView.setText(subtitle.trim());
        }
        subtitleFontableTextView.setVisibility(subtitle != null ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onSkipTo(boolean popToBackStack, String stepid) {

        if (paused)
            return;

        if (popToBackStack) {
            getFragmentManager().popBackStack();
            control.menuShowed = false;
        }
        if (stepid != null) {
            // control.currentStep changes only when the engine accepts the step.
            if (storyEngine.nextStep(stepid)) {
                control.currentStep = storyEngine.getStoryReply().getStepById(stepid);
            }

            // Asking for "menu" while it is already shown returns before evaluation, so its
            // fragments are not added twice.
            if (stepid.equals("menu") && control.menuShowed) {
                return;
            }
            if (tutorialStep != null)
                return;
            EngineUtils.evaluationStep(this, fragmentManager, storyEngine);

            // Recomputed from the step actually reached, so moving to any non-menu step clears the
            // flag.
            control.menuShowed = storyEngine.getCurrentStep().getType() == Step.MENU;
        }
    }

    @Override
    public void onButtonPressed(int buttonId) {
        // Only button 0 is handled: the engine is told the story finished and the activity closes.
        if (buttonId == 0) {
            storyEngine.putFinish();
            finish();
        }
    }
    /**
     * Picks where the AR trigger circle points: a triggerable step uses its own trigger, any other
     * step uses the first video with neither a blocker nor a dependency. With no such video the
     * previous trigger is kept. The circle then shows on the next update.
     */
    public void setTransparentVideos() {
        if (paused)
            return;
        if (!control.currentStep.isTriggerable()) {
            List<Video> videos = new ArrayList<>();
            videos.addAll(control.currentStep.getVideos());
            for (Video xvideo : videos) {
                if (xvideo != null && xvideo.getBlockedBy() == null && xvideo.getDependsOn() == null) {
                    control.videoTrigger = xvideo.getVideo().getCubePosition();
                    break;
                }
            }
        } else {
            control.videoTrigger = control.currentStep.getTrigger().getCubePosition();

        }
        control.showVideoTrigger = true;
    }

    /**
     * Added views stay hidden until an orientation update finds their hotspot in view.
     */
    public void playHotspot(ArrayList<Pair<Hotspot, View>> hotspotsView) {
        this.hotspotsView = hotspotsView;
        addHotspot();
    }

    @Override
    public void onStartDraw() {

        if (paused)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGLView.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        //set stepfragment first view
        if (create) {
            EngineUtils.evaluationStep(this, fragmentManager, storyEngine);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    View view = findViewById(R.id.CVHLayout);
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        create = false;
        // Forces the next compass reading to become the new zero heading.
        control.startAngle = -1000f;
        List<Video> visibleVideos = storyEngine.getPlayingTransparentVideo();
        // With no trigger pending and transparent videos already playing, the videos restart from
        // the stored seek time and frame; the spinner is then shown on the next update and hidden
        // after onRestartedVideo.
        if (control.videoTrigger == null) {
            if (visibleVideos != null && !visibleVideos.isEmpty()) {
                try {
                    long seekTo = mGLView.getSeekTime();
                    long numberFram = mGLView.getNumberFrame();
                    mGLView.restartVideo(visibleVideos, seekTo, numberFram);
                    progressBar.spin();
                    showSpinner = true;
                } catch (RendererNullException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setFps(String fps) {
        // Shown and cleared by the next orientation update.
        fpsString = fps;
    }

    @Override
    public void setCoord(String coord) {
        coordString = coord;
    }

    @Override
    public void onRestartedVideo() {
        // hideSpinner is only raised when at least one audio fragment exists to start.
        if (audioVideoFragments != null && audioVideoFragments.size() > 0) {
            for (AudioVideoFragment audioVideoFragment : audioVideoFragments) {
                audioVideoFragment.start();
                hideSpinner = true;
            }
        }
    }

    /**
     * Requests handled by the next orientation update, which resets each one once it has acted on
     * it.
     */
    boolean hideSpinner = false;
    boolean showSpinner = false;

    /**
     * Each pair names a video and the windows to show while it plays; only the first pair is
     * checked in onVideoStart.
     */
    ArrayList<Pair<String, List<AttentionWindows>>> attentionWindowsDependOns;
    ArrayList<AttentionWindows> attentionWindows = null;

    /**
     * Copies the given list so later changes to the caller's list do not affect it.
     */
    public void playAttentionWindows(List<Pair<String, List<AttentionWindows>>> attentionWindowsDependOns) {
        this.attentionWindowsDependOns = new ArrayList<>(0);
        this.attentionWindowsDependOns.addAll(attentionWindowsDependOns);
    }

    @Override
    public void onVideoStart(String videoName) {

        // Windows apply only when the starting video matches the first pair's name; the stored
        // list must be an ArrayList for the cast to work.
        if (attentionWindowsDependOns != null &&  attentionWindowsDependOns.size() > 0) {
            if (attentionWindowsDependOns.get(0).first.equals(videoName)) {
                attentionWindows = (ArrayList<AttentionWindows>) attentionWindowsDependOns.get(0).second;
            }
        }
    }

    @Override
    public void onVideoEnd(String videoName) {
        // Ending any video drops its windows and resets the index, so the next video starts from
        // its first window.
        control.attWindCount = 0;
        attentionWindows = null;
    }

    @Override
    public void onCreateAudioFragment(AudioVideoFragment audioVideoFragment) {
        audioVideoFragments.add(audioVideoFragment);
    }

    @Override
    public void onNext() {

        if (paused)
            return;

        // Reset before the move so the next step's windows start from index 0.
        control.attWindCount = 0;
        Blocking blocking = storyEngine.getCurrentStep().getBlocking();
        if (blocking == null) {
            onSkipTo(false, storyEngine.getCurrentStep().getNext());
        } else {
            EngineUtils.playSkipRepeat(fragmentManager,
                    blocking.getNextText(),
                    blocking.getPreviousText(),
                    blocking.getOverlay(),
                    storyEngine.getStory()
            );
        }
    }

    @Override
    public void onFinishFirstStep() {
        // The tutorial waits for the first story step to finish before it starts.
        if (tutorialStep != null) {
            tutorialStep.init(this);
        }
    }

    /**
     * Opens the menu, or finishes the story when the menu is already shown, the current step is
     * "step0", or the tutorial is running.
     */
    public void onMenuButtonClicked(View view) {

        // The overlay is cleared before the paused check, so this part runs even while paused.
        if (attentionView != null) {
            attentionView.clearAnimation();
            attentionView.setBackgroundColor(Color.TRANSPARENT);
            attentionView.setVisibility(View.INVISIBLE);
        }

        if (paused)
            return;
        // mostra il menu, oppure chiude la storia se il menu non è disponibile
        if ((!control.menuShowed && !storyEngine.getCurrentStep().getId().equals("step0") && tutorialStep == null)) {
            control.menuShowed = true;
            // The engine ends its current step and switches to the menu, the renderer stops its
            // current action, and the menu fragments are evaluated.
            storyEngine.forceFinish();
            storyEngine.setMenu();

            try {
                mGLView.stopAction();
            } catch (RendererNullException e) {
                e.printStackTrace();
                mGLView.init(this, GPUPerformance.INSTANCE.isHdGpu());
            }
            EngineUtils.evaluationStep(this, fragmentManager, storyEngine);

            // The listener is set again after switching to the menu so step triggers still reach
            // this activity.
            storyEngine.setTriggerStep(this);
            control.attWindCount = 0;
        } else {
            control.menuShowed = false;
            storyEngine.putFinish();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (attentionView != null)
            attentionView.setVisibility(View.INVISIBLE);

        // When the engine handles the back press nothing else happens; otherwise it behaves like
        // the menu button.
        if (storyEngine.putOnBackPressed()) {
        } else {
            onMenuButtonClicked(null);
        }
    }

    private void setMirinoLayout() {
        // Posted so the size is read after layout; the view gets half of the measured width and
        // height.
        mirinoView.post(new Runnable() {
            @Override
            public void run() {
                Pair<Integer, Integer> wh = LayoutUtils.getViewWidthHeight(GLActivity.this);
                ViewGroup.LayoutParams mirinoParams = mirinoView.getLayoutParams();
                mirinoParams.width = wh.first / 2;
                mirinoParams.height = wh.second / 2;
                mirinoView.setLayoutParams(mirinoParams);
            }
        });
    }

    /**
     * Toggles only the mirino help box, not the mirino view itself.
     */
    public void setMirinoVisible(boolean b) {

        if (mirinoHelpView != null)
            mirinoHelpView.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void checkStartVideo(float x, float y) {

        if (control.videoTrigger != null && storyEngine.getCurrentStep().getType() == Step.AR) {

            // If the renderer is missing, both angles stay 0 and the test goes on with them.
            float[] pitch_yaw = new float[2];
            try {
                pitch_yaw = mGLView.getPitchYaw();
            } catch (RendererNullException e) {
                e.printStackTrace();
            }

            int yaw = (int) control.videoTrigger.getYaw() - (int) pitch_yaw[1];
            int pitch = (int) control.videoTrigger.getPitch() - (int) pitch_yaw[0];
            PointF point = mGLView.mRenderer.screenPointForHotspot(control.videoTrigger.getPitch(), control.videoTrigger.getYaw());

            int bound = 90;
            // Yaw below -180 gains 360 here; yaw above 180 is reduced inside the condition below.
            if (yaw < -180) {
                yaw += 360;
            }
            if (point != null
                    && Math.abs((yaw > 180) ? yaw - 360 : yaw) <= bound
                    && (Math.abs(pitch) <= bound)) {

                // The point must be fully on screen, edges excluded, before a touch can hit it.
                if ((point.x > 0
                        && point.x < w_h[0]
                        && point.y > 0
                        && point.y < w_h[1])) {

                    // Verifico se i tocchi cadono all'interno dell'icona
                    RectF rectf = new RectF(
                            point.x - circleViewHotspot.getRadius() / 2f,
                            point.y - circleViewHotspot.getRadius() / 2f,
                            point.x + circleViewHotspot.getRadius() / 2f,
                            point.y + circleViewHotspot.getRadius() / 2f
                    );
                    if (x >= rectf.left
                            && x <= rectf.right
                            && y >= rectf.top
                            && y <= rectf.bottom
                            ) {
                        if (control.currentStep.isTriggerable()) {
                            animationRadius.end();
                            circleViewHotspot.setRadius(0);
                            circleViewHotspot.setVisibility(View.INVISIBLE);
                            onNext();
                            return;
                        }
                        startVideo();
                        control.videoTrigger = null;
                    }
                }
            }
        }
    }

    /**
     * Needs a pending trigger; hides the circle, hands the step's videos to the renderer, plays
     * the step's audios and clears the trigger so no second start follows.
     */
    public void startVideo() {

        if (paused)
            return;

        if (control.videoTrigger != null) {
            animationRadius.end();
            circleViewHotspot.setRadius(0);
            circleViewHotspot.setVisibility(View.INVISIBLE);
            try {
                mGLView.setTransparentVideos(storyEngine.getCurrentStep().getVideos());
            } catch (RendererNullException e) {
                e.printStackTrace();
            }
            List audios = storyEngine.getCurrentStep().getAudios();
            EngineUtils.playAudiosVideos(fragmentManager, audios);
            control.videoTrigger = null;

            setMirinoVisible(false);
        }
    }

    // Aggiornamento periodico (circa ogni 17 ms) quando il dispositivo non ha una bussola compatibile
    private Runnable runnableAlternateCompass = new Runnable() {
        @Override
        public void run() {
            try {
                long thisTime = System.currentTimeMillis();
                // Without a compass the update is fed zero angles, and the next run is timed so
                // runs start about 17 ms apart: 5 ms of work gives a 12 ms delay, and overlong
                // work gives 0.
                elaborateOnSensorChanged(new float[]{0,0,0});
                long delay = 17 - (System.currentTimeMillis() - thisTime);
                mHandler.postDelayed(runnableAlternateCompass, delay < 0 ? 0 : delay);
            } catch (Throwable e) {
                // Even when the update throws, the loop is posted again before the exception
                // propagates.
                mHandler.postDelayed(runnableAlternateCompass, 17);
                throw e;
            }
        }
    };

    /**
     * Created in onResume only when no compatible compass is found; onPause removes the loop from
     * it.
     */
    private Handler mHandler;

    private Runnable runnableStartVideo = new Runnable() {
        @Override
        public void run() {

            // A delayed start that fires after onPause does nothing.
            if (paused)
                return;

            startVideo();
            control.videoTrigger = null;
        }
    };


    /**
     * Views are added hidden to the content layout and then sized; elaborateOnSensorChanged shows
     * and places them.
     */
    private void addHotspot() {
        if (hotspotsView != null) {
            RelativeLayout rl = findViewById(R.id.content);
            for (Pair<Hotspot, View> hotspot : hotspotsView) {
                hotspot.second.setVisibility(View.INVISIBLE);
                rl.addView(hotspot.second);
            }
            setSizeHotspot();
        }
    }

    /**
     * Each view is sized on its own posted runnable, after layout, from its hotspot's suggested
     * size and a square area whose side is the shorter screen side.
     */
    private void setSizeHotspot() {

        if (hotspotsView != null) {
            for (final Pair<Hotspot, View> hotspotView : hotspotsView) {
                final View view = hotspotView.second;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        Pair<Integer, Integer> imageWh;
                        // Image or text hotspots are measured from their image file; others use
                        // the screen width with zero height.
                        if (hotspotView.first.isImagerOrTextual()) {
                            imageWh = LayoutUtils.getImageWidthHeight(
                                    GLActivity.this,
                                    storyEngine.getStoryId(),
                                    hotspotView.first.getImage()
                            );
                        } else {
                            Pair<Integer, Integer> viewWh = LayoutUtils.getViewWidthHeight(GLActivity.this);
                            imageWh = new Pair<Integer, Integer>(viewWh.first, 0);
                        }

                        Pair<Integer, Integer> wh = LayoutUtils.getViewWidthHeight(GLActivity.this);

                        int x = Math.min(wh.first, wh.second);

                        // On a 1920 by 1080 screen the area passed on is 1080 by 1080.
                        wh = new Pair<>(x, x);

                        RelativeLayout.LayoutParams layoutParams =
                                LayoutUtils.getLayoutPosition(
                                        GLActivity.this,
                                        wh,
                                        imageWh,
                                        hotspotView.first.getSuggestedSize(),
                                        null
                                )
                                ;
                        view.setLayoutParams(layoutParams);
                    }
                });
            }
        }
    }

    private void removeHotspot() {
        // Only detaches the views; the caller clears the list.
        if (hotspotsView != null) {
            RelativeLayout rl = findViewById(R.id.content);
            for (Pair<Hotspot, View> hotspot : hotspotsView) {
                rl.removeView(hotspot.second);
            }
        }
    }


    /** rimuove tutti i tutorial e mette a true la preferenza prefVrTutorial */
    public void endTutorial(View view) {
        // Both circles share one zoom-out animation, and its end hides the third tutorial page.
        View c4 = findViewById(R.id.circle4);
        View c5 = findViewById(R.id.circle5);
        final View layoutTutorial3 = findViewById(R.id.layout_tutorial3);
        Animation zoomOut1 = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        zoomOut1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                layoutTutorial3.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        c4.setAnimation(zoomOut1);
        c5.setAnimation(zoomOut1);
        c4.startAnimation(zoomOut1);
        c5.startAnimation(zoomOut1);
        if (tutorialStep != null)
            tutorialStep.release();
        // Clearing the field before the menu call below lets onMenuButtonClicked open the menu
        // instead of finishing.
        tutorialStep = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().putBoolean(SharedVariable.PREF_VR_TUTORIAL, true).apply();
        onMenuButtonClicked(null);
    }

    /**
     * Tutorial steps are driven by elaborateOnSensorChanged calling checkStep1 or checkStep2
     * according to status; each page animates in, waits for its gesture, then passes through
     * showOk to the next page.
     */
    class TutorialStep {

        final static int FIRST_PAGE = 1;
        final static int SECOND_PAGE = 2;
        final static int THIRD_PAGE = 3;



        Context context;
        MediaPlayer blopPlayer = null;
        MediaPlayer bellPlayer = null;
        /**
         * 0 before the first page finishes animating and during hand-offs between pages, so no
         * check runs then; FIRST_PAGE, SECOND_PAGE or THIRD_PAGE otherwise.
         */
        int status = 0;

        boolean anim1Block = false;
        boolean anim2Block = false;

        /**
         * Creates both sound players, then starts page 1 when a compass is available, or goes
         * straight to page 2 when it is not.
         */
        public void init(Context context) {
            this.context = context;
            blopPlayer = MediaPlayer.create(context, R.raw.blop);
            bellPlayer = MediaPlayer.create(this.context, R.raw.bell);
            if (compassEnable) {
                tutorialLayout = findViewById(R.id.layout_tutorial1);
                final View circle1 = findViewById(R.id.circle1);
                final View circle2 = findViewById(R.id.circle2);
                final View circle3 = findViewById(R.id.ImageViewTutorial);
                Animation zoomIn1 = AnimationUtils.loadAnimation(GLActivity.this, R.anim.zoom_in);
                final Animation zoomIn2 = AnimationUtils.loadAnimation(GLActivity.this, R.anim.zoom_in);
                final Animation pulse = AnimationUtils.loadAnimation(GLActivity.this, R.anim.pulse);
                tutorialLayout.setVisibility(View.VISIBLE);
                circle2.setVisibility(View.INVISIBLE);

                Animation zoomInCircle3 = AnimationUtils.loadAnimation(GLActivity.this, R.anim.zoom_in);
                circle3.setAnimation(zoomInCircle3);
                circle3.startAnimation(zoomInCircle3);

                // Page 1 chains its animations: circle1 zooms in, then circle2 zooms in while
                // circle1 pulses, and only when circle2's zoom ends does status become FIRST_PAGE,
                // so yaw checks begin after both circles are shown.
                zoomIn1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        anim1Block = true;
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        anim1Block = false;
                        circle2.setAnimation(zoomIn2);
                        circle2.startAnimation(zoomIn2);
                        circle2.setVisibility(View.VISIBLE);
                        circle1.setAnimation(pulse);
                        circle1.startAnimation(pulse);
                        blopPlayer.start();
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                zoomIn2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        anim2Block = true;
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        anim2Block = false;
                        circle2.setAnimation(pulse);
                        circle2.startAnimation(pulse);
                        blopPlayer.start();
                        status = FIRST_PAGE;
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                circle1.setAnimation(zoomIn1);
                circle1.startAnimation(zoomIn1);
            } else {
                status = SECOND_PAGE;
                show2();
            }
        }

        public int getStatus() {
            return status;
        }

        void release() {
            // Players are null until init runs, hence the null checks.
            if (blopPlayer != null)
                blopPlayer.release();
            if (bellPlayer != null)
                bellPlayer.release();
        }

        /**
         * -361 lies outside any yaw value and means no earlier reading yet. The counter is shared:
         * page 1 sums yaw movement into it and page 2 reuses it as the smallest count seen.
         */
        int firstYaw = -361;
        int counter = 0;
        /**
         * Adds up yaw movement and ends page 1 once the total passes 45 degrees.
         */
        public void checkStep1(int yaw) {
            final View circle1 = findViewById(R.id.circle1);
            final View circle2 = findViewById(R.id.circle2);
            final View circle3 = findViewById(R.id.ImageViewTutorial);
            final Animation zoomOut1 = AnimationUtils.loadAnimation(GLActivity.this, R.anim.zoom_out);
            final Animation zoomOut2 = AnimationUtils.loadAnimation(GLActivity.this, R.anim.zoom_out);
            if (firstYaw != -361) {
                // Only steps larger than 5 degrees count: 10 to 20 adds 10, while 10 to 13 adds
                // nothing yet still moves the reference to 13, so a slow enough turn never adds
                // up.
                if ( Math.abs(firstYaw - yaw) > 5 ) {
                    counter += Math.abs(firstYaw - yaw);
                }
            }
            firstYaw = yaw;

            if (counter > 45) {
                // status leaves FIRST_PAGE at once so checkStep1 is not called again while the
                // page animates out; showOk sets SECOND_PAGE.
                status = 0;
                // Touch rotation comes back as soon as page 1 is passed.
                mGLView.setTouchable(true);

                circle1.clearAnimation();
                circle1.setAnimation(zoomOut1);
                circle2.clearAnimation();
                circle2.setAnimation(zoomOut2);
                circle3.setAnimation(zoomOut2);
                zoomOut1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Page 1 hides when circle1's zoom out ends, and the next page follows
                        // after showOk.
                        tutorialLayout.setVisibility(View.GONE);
                        showOk(SECOND_PAGE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                circle1.startAnimation(zoomOut1);
            }
        }

        /**
         * Shows page 2 with its image zooming in while circle3 zooms in and then pulses; status is
         * set by the caller.
         */
        public void show2() {
            tutorialLayout = findViewById(R.id.layout_tutorial2);
            final View circle1 = findViewById(R.id.circle3);
            final View circle2 = findViewById(R.id.ImageViewTutorial2);

            Animation zoomIn1 = AnimationUtils.loadAnimation(GLActivity.this, R.anim.zoom_in);
            final Animation pulse = AnimationUtils.loadAnimation(GLActivity.this, R.anim.pulse);

            tutorialLayout.setVisibility(View.VISIBLE);
            Animation zoomInCircle2 = AnimationUtils.loadAnimation(GLActivity.this, R.anim.zoom_in);
            circle2.setAnimation(zoomInCircle2);
            circle2.startAnimation(zoomInCircle2);

            zoomIn1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    circle1.setAnimation(pulse);
                    circle1.startAnimation(pulse);
                    if(blopPlayer!=null){
                        blopPlayer.start();
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            circle1.setAnimation(zoomIn1);
            circle1.startAnimation(zoomIn1);

            circle1.setVisibility(View.VISIBLE);
        }
        /**
         * Keeps the smallest count seen in this.counter and advances once the count is more than 5
         * above it: a minimum of 10 and a count of 16 move to page 3.
         */
        public void checkStep2(int counter) {
            if (this.counter == 0 ||
                    this.counter > counter) {
                this.counter = counter;
            }
            if (counter > this.counter + 5) {
                // Set immediately so elaborateOnSensorChanged stops calling this while page 2
                // animates out.
                status = THIRD_PAGE;
                tutorialLayout = findViewById(R.id.layout_tutorial2);
                final View circle1 = findViewById(R.id.circle3);
                final Animation zoomOut2 = AnimationUtils.loadAnimation(GLActivity.this, R.anim.zoom_out);
                zoomOut2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tutorialLayout.setVisibility(View.INVISIBLE);
                        showOk(THIRD_PAGE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                circle1.setAnimation(zoomOut2);
                circle1.startAnimation(zoomOut2);
            }
        }

        /**
         * Shows page 3; both circles zoom in together, then each pulses and plays the blop sound.
         */
        public void show3() {
            tutorialLayout = findViewById(R.id.layout_tutorial3);
            final View circle1 = findViewById(R.id.circle4);
            final View circle2 = findViewById(R.id.circle5);

            Animation zoomIn1 = AnimationUtils.loadAnimation(GLActivity.this, R.anim.zoom_in);
            Animation zoomIn2 = AnimationUtils.loadAnimation(GLActivity.this, R.anim.zoom_in);
            final Animation pulse = AnimationUtils.loadAnimation(GLActivity.this, R.anim.pulse);

            tutorialLayout.setVisibility(View.VISIBLE);
            zoomIn1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    circle1.setAnimation(pulse);
                    circle1.startAnimation(pulse);
                    blopPlayer.start();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            zoomIn2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    circle2.setAnimation(pulse);
                    circle2.startAnimation(pulse);
                    blopPlayer.start();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            circle1.setAnimation(zoomIn1);
            circle1.startAnimation(zoomIn1);
            circle2.setAnimation(zoomIn2);
            circle2.startAnimation(zoomIn2);
        }


        /**
         * The spunta view zooms in, the bell plays, it zooms out and hides, and only then does
         * status change and the page for `step` appear.
         */
        private void showOk (final int step) {
            final View spunta = findViewById(R.id.spunta);
            Animation zoomIn = AnimationUtils.loadAnimation(GLActivity.this, R.anim.zoom_in);
            final Animation zoomout = AnimationUtils.loadAnimation(GLActivity.this, R.anim.zoom_out);
            zoomIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    bellPlayer.start();
                    zoomout.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            spunta.setVisibility(View.GONE);
                            if (step == SECOND_PAGE) {
                                status = SECOND_PAGE;
                                show2();
                            }
                            if (step == THIRD_PAGE) {
                                status = THIRD_PAGE;
                                show3();
                            }

                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    spunta.setAnimation(zoomout);
                    spunta.startAnimation(zoomout);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            spunta.setAnimation(zoomIn);
            spunta.startAnimation(zoomIn);
            spunta.setVisibility(View.VISIBLE);
        }
    }
}
