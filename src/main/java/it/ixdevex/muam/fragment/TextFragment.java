/*
 * Shows one subtitle that stays hidden until the story engine reports the start of the event it
 * depends on. It then hands the view to EngineUtils.scheduler for a delayed, timed fade in and
 * fade out, and finally removes itself. The arguments carry an id string and the Subtext.
 * startTime is written to saved state so a recreated fragment can pass the original start to the
 * scheduler. onResume registers the trigger that calls showSubtitle, while onPause, onFinish and
 * the scheduler's end runnable all call stopMedia to clear pending handler work and the view's
 * animation.
 */
package it.ixdevex.muam.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.ixdevex.muam.R;
import it.ixdevex.muam.engine.EngineUtils;
import it.ixdevex.muam.engine.StoryEngine;
import it.ixdevex.muam.network.bean.Subtext;

public class TextFragment extends Fragment {
    @SuppressWarnings("unused")
    private static final String TAG = "TextFragment";
    private static final String BUNDLE_ID = "BUNDLE_ID";
    private static final String BUNDLE_SUBTITLE = "BUNDLE_SUBTITLE";
    private static final String BUNDLE_STARTTIME = "BUNDLE_STARTTIME";
    /**
     * Fade-in and fade-out values passed to the scheduler along with the subtitle's delay and
     * duration.
     */
    private static final float FADE_IN = 0.5f;
    private static final float FADE_OUT = 0.5f;
    private Subtext subtitle;
    private String subtitleId;
    private View mainView;
    private TextView textView;
    private Handler handler;
    private IFragmentCallback iFragmentCallback;
    private StoryEngine storyEngine;
    private Activity activity;
    /**
     * Zero means the subtitle has not been shown yet; otherwise it holds the System.nanoTime of
     * the first showSubtitle call.
     */
    private long startTime;

    public static TextFragment newInstance(String epochTime, Subtext object) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_ID, epochTime);
        args.putParcelable(BUNDLE_SUBTITLE, object);
        TextFragment fragment = new TextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            iFragmentCallback = (IFragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + IFragmentCallback.class.toString());
        }
        // Created here, so the handler is bound to the main-thread looper on which lifecycle
        // callbacks run; stopMedia clears it later.
        this.handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_subtitle, container, false);
        // Starts invisible so nothing shows before the dependent event begins; onFinish hides it
        // again.
        mainView.setVisibility(View.INVISIBLE);
        textView = mainView.findViewById(R.id.subtitle);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        storyEngine = iFragmentCallback.getStoryEngine();
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            subtitleId = args.getString(BUNDLE_ID);
            subtitle = args.getParcelable(BUNDLE_SUBTITLE);
            // A fresh fragment starts with no recorded show time.
            startTime = 0;
        } else {
            subtitleId = savedInstanceState.getString(BUNDLE_ID);
            subtitle = savedInstanceState.getParcelable(BUNDLE_SUBTITLE);
            startTime = savedInstanceState.getLong(BUNDLE_STARTTIME);
        }
        textView.setText(subtitle.getText());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_ID, subtitleId);
        outState.putParcelable(BUNDLE_SUBTITLE, subtitle);
        outState.putLong(BUNDLE_STARTTIME, startTime);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // dependsOn is passed to checkTrigger and also rechecked in onStart; when it is null,
        // showSubtitle is never called from here.
        final String dependsOn = subtitle.getDependsOn();
        storyEngine.checkTrigger(new StoryEngine.Trigger() {
            @Override
            public boolean onBackPressed() {
                return false;

            }

            @Override
            public void onFinish() {
                mainView.setVisibility(View.INVISIBLE);
                stopMedia();
                EngineUtils.killFragment(TextFragment.this);
            }

            @Override
            public void onRotate() {

            }

            @Override
            public void onStart(String type) {
                // For example, a subtitle whose dependsOn is "audio1" is shown only when
                // onStart("audio1") arrives; other types are ignored.
                if (dependsOn != null && type.equals(dependsOn))
                    showSubtitle();
            }

            @Override
            public void onEnd(String type) {

            }
        }, dependsOn);
    }

    private void showSubtitle() {
        EngineUtils.scheduler(handler, mainView, startTime, subtitle.getDelayedStart(), subtitle.getDuration(), FADE_IN, FADE_OUT, 1.0f, new Runnable() {

            @Override
            public void run() {
                stopMedia();
                EngineUtils.killFragment(TextFragment.this);
            }
        });
        // The time is set only on the first call and after the scheduler call, so the first
        // schedule receives 0 and later calls, including after restore, receive the original time.
        startTime = (startTime == 0) ? System.nanoTime() : startTime;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing cancels any pending fade or end runnable; showing again needs a new matching
        // onStart after resume.
        stopMedia();
    }

    public void stopMedia() {
        // Passing null removes every pending callback and message on this handler, not just one
        // runnable.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        mainView.clearAnimation();
    }

}
