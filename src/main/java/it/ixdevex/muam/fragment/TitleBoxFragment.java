/*
 * Shows a title box (main text, subtext and an image) for a set time, then reports it ended to the
 * story engine and removes the fragment. onAttach stores the host activity, its callback and a
 * Handler. onActivityCreated reads the arguments or the saved state and fills the views found in
 * onCreateView. onResume posts the timed close and registers a trigger whose onFinish ends the box
 * early. onPause and stopMedia clear the Handler's posts, so the close cannot fire while paused.
 */
package it.ixdevex.muam.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import it.ixdevex.muam.R;
import it.ixdevex.muam.engine.EngineUtils;
import it.ixdevex.muam.engine.LayoutUtils;
import it.ixdevex.muam.engine.StoryEngine;
import it.ixdevex.muam.network.bean.TitleBox;
import it.ixdevex.muam.network.volley.CustomNetworkImageView;
import it.ixdevex.muam.network.volley.VolleySingleton;
import it.ixdevex.muam.utils.ResourceUtils;

public class TitleBoxFragment extends Fragment {
    private static final String TAG = "TitleBoxFragment";

    /**
     * Tag given to the story engine: putStarted when the box is shown and putEnded when it closes,
     * by timer or by trigger.
     */
    private static final String ENGINE_TAG = "local.titleBox";

    /**
     * The arguments bundle and the saved-state bundle use the same keys, so onActivityCreated
     * reads either one the same way.
     */
    private static final String BUNDLE_STORYID = "BUNDLE_STORYID";
    private static final String BUNDLE_RESBASEURL = "BUNDLE_RESBASEURL";
    public static final String BUNDLE_TITLEBOX = "BUNDLE_TITLEBOX";

    private Activity activity;
    private IFragmentCallback iFragmentCallback;

    private TitleBox titleBox;
    private String storyId;
    private String resourcesBaseUrl;

    private TextView titleTextView;
    private TextView subtitleTextView;
    private CustomNetworkImageView customNetworkImageView;

    private Handler handler;
    private StoryEngine storyEngine;

    /**
     * Values go into the arguments so they survive re-creation; they are read back in
     * onActivityCreated, not in onCreate.
     */
    public static TitleBoxFragment newInstance(String storyId, String resourcesBaseUrl, TitleBox titleBox) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_STORYID, storyId);
        args.putString(BUNDLE_RESBASEURL, resourcesBaseUrl);
        args.putParcelable(BUNDLE_TITLEBOX, titleBox);
        TitleBoxFragment fragment = new TitleBoxFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;

        // The host must implement IFragmentCallback; a failed cast is rethrown with a message
        // naming the activity.
        try {
            iFragmentCallback = (IFragmentCallback) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + IFragmentCallback.class.toString());
        }

        // The Handler binds to the thread that calls onAttach and carries only the close timer.
        handler = new Handler();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_titlebox, container, false);

        titleTextView = view.findViewById(R.id.title);
        subtitleTextView = view.findViewById(R.id.subtitle);
        customNetworkImageView = view.findViewById(R.id.image);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The engine comes from the host, so the host must have it ready by the time its activity
        // is created.
        storyEngine = iFragmentCallback.getStoryEngine();

        // A fresh instance reads the arguments; a re-created one reads what onSaveInstanceState
        // wrote.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            storyId = args.getString(BUNDLE_STORYID);
            resourcesBaseUrl = args.getString(BUNDLE_RESBASEURL);
            titleBox = args.getParcelable(BUNDLE_TITLEBOX);
        } else {
            storyId = savedInstanceState.getString(BUNDLE_STORYID);
            resourcesBaseUrl = savedInstanceState.getString(BUNDLE_RESBASEURL);
            titleBox = savedInstanceState.getParcelable(BUNDLE_TITLEBOX);
        }

        //Report start engine
        storyEngine.putStarted(ENGINE_TAG);

        titleTextView.setText(titleBox.getMainText());
        subtitleTextView.setText(titleBox.getSubText());

        String groupUrl = titleBox.getUrl();
        // With a known width and height, the view keeps its layout height and gets a width with
        // the same aspect ratio: height 300 and an 800 by 600 image give round(300 * 800 / 600) =
        // 400. Without one, the width wraps its content.
        Pair<Integer, Integer> imageSize = LayoutUtils.getImageWidthHeight(activity, storyId, groupUrl);

        ViewGroup.LayoutParams layoutParams = customNetworkImageView.getLayoutParams();
        if (imageSize != null)
            layoutParams.width = Math.round((float) layoutParams.height * imageSize.first / imageSize.second);
        else
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        customNetworkImageView.setLayoutParams(layoutParams);

        ImageLoader imageLoader = VolleySingleton.INSTANCE.getImageLoader();
        // Hands the story id, base url and group url to ResourceUtils, which puts the image into
        // the view through Volley's image loader.
        ResourceUtils.putImage(activity, storyId, resourcesBaseUrl, groupUrl, customNetworkImageView, imageLoader);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The duration is scaled by 1000 for postDelayed, so it is in seconds: 2.5 becomes 2500
        // ms.
        int titleBoxDuration = Math.round(1000 * titleBox.getDuration());
        // Posted again on each resume with the full duration, because onPause cleared the earlier
        // post.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeAll();
            }
        }, titleBoxDuration);

        //Check trigger
        storyEngine.checkTrigger(new StoryEngine.Trigger() {
            @Override
            public void onRotate() {
            }

            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onEnd(String tag) {
            }

            // Does the same steps as closeAll: clear the timer, report the end, remove the
            // fragment. The other trigger callbacks do nothing.
            @Override
            public void onFinish() {
                stopMedia();
                //Report end engine
                storyEngine.putEnded(ENGINE_TAG);
                //Kill fragment
                EngineUtils.killFragment(TitleBoxFragment.this);
            }

            @Override
            public boolean onBackPressed() {
                // Returning false leaves the back press unhandled here.
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes the pending close so a paused fragment is not closed by its timer.
        stopMedia();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_STORYID, storyId);
        outState.putString(BUNDLE_RESBASEURL, resourcesBaseUrl);
        outState.putParcelable(BUNDLE_TITLEBOX, titleBox);

        super.onSaveInstanceState(outState);
    }

    public void stopMedia() {
        // The null check covers calls made before onAttach has created the Handler.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs when the timer fires. It clears any other posts before reporting the end and removing
     * the fragment.
     */
    private void closeAll() {
        stopMedia();
        //Report end engine
        storyEngine.putEnded(ENGINE_TAG);
        //Kill fragment
        EngineUtils.killFragment(TitleBoxFragment.this);
    }
}
