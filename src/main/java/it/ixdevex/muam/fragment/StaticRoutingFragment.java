/*
 * Shows a static map image with a title and a button for one story, and records that step in the
 * story engine. newInstance packs the story id, the resource base URL, the map data and the texts.
 * onActivityCreated restores these from arguments or saved state, marks the step started under a
 * key built from ENGINE_TAG and the story id, sizes the image to the picture's aspect ratio and
 * loads it. Tapping either the image or the button marks the same key ended, calls putFinish and
 * removes the fragment. The engine is fetched in onActivityCreated, so the click listener and
 * onResume depend on that call having run first.
 */
package it.ixdevex.muam.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import it.ixdevex.muam.R;
import it.ixdevex.muam.activity.GLActivity;
import it.ixdevex.muam.engine.EngineUtils;
import it.ixdevex.muam.engine.LayoutUtils;
import it.ixdevex.muam.engine.StoryEngine;
import it.ixdevex.muam.network.bean.MapStatic;
import it.ixdevex.muam.network.bean.Texts;
import it.ixdevex.muam.network.volley.CustomNetworkImageView;
import it.ixdevex.muam.network.volley.VolleySingleton;
import it.ixdevex.muam.utils.LanguageUtils;
import it.ixdevex.muam.utils.ResourceUtils;

public class StaticRoutingFragment extends Fragment {
    private static final String TAG = "StaticRoutingFragment";
    private static final String BUNDLE_STORYID = "BUNDLE_STORYID";
    private static final String BUNDLE_RESBASEURL = "BUNDLE_RESBASEURL";
    private static final String BUNDLE_MAPSTATIC = "BUNDLE_MAPSTATIC";
    private static final String BUNDLE_TEXTS = "BUNDLE_TEXTS";
    /**
     * Joined with the story id to form the engine key; story id "a1" gives
     * "local.staticrouting.a1", and the same key goes to both putStarted and putEnded.
     */
    private static final String ENGINE_TAG = "local.staticrouting.";
    private Texts texts;
    private MapStatic mapStatic;
    private String storyId;
    private String resourcesBaseUrl;
    private CustomNetworkImageView customNetworkImageView;
    private TextView buttonTextView;
    private TextView titleTextView;
    private StoryEngine storyEngine;
    private Activity activity;
    private IFragmentCallback iFragmentCallback;
    /**
     * One listener is shared by the image and the button, so both close the step in the same way.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The ended mark is written before putFinish, and the fragment removes itself last.
            storyEngine.putEnded(ENGINE_TAG + storyId);
            storyEngine.putFinish();
            EngineUtils.killFragment(StaticRoutingFragment.this);

        }
    };

    public static StaticRoutingFragment newInstance(String storyId, String resourcesBaseUrl, MapStatic mapStatic, Texts texts) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_STORYID, storyId);
        args.putString(BUNDLE_RESBASEURL, resourcesBaseUrl);
        args.putParcelable(BUNDLE_MAPSTATIC, mapStatic);
        args.putParcelable(BUNDLE_TEXTS, texts);
        StaticRoutingFragment fragment = new StaticRoutingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // The host must implement IFragmentCallback; otherwise attaching fails here with a
            // message naming the activity.
            iFragmentCallback = (IFragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + IFragmentCallback.class.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_staticrouting, container, false);
        titleTextView = rootView.findViewById(R.id.title);
        buttonTextView = rootView.findViewById(R.id.button);
        customNetworkImageView = rootView.findViewById(R.id.image);
        customNetworkImageView.setOnClickListener(onClickListener);
        buttonTextView.setOnClickListener(onClickListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The engine is cached here, and the shared click listener and onResume use this field.
        storyEngine = iFragmentCallback.getStoryEngine();
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            // No null check on the arguments, so the fragment must be created through newInstance.
            storyId = args.getString(BUNDLE_STORYID);
            resourcesBaseUrl = args.getString(BUNDLE_RESBASEURL);
            mapStatic = args.getParcelable(BUNDLE_MAPSTATIC);
            texts = args.getParcelable(BUNDLE_TEXTS);
        } else {
            storyId = savedInstanceState.getString(BUNDLE_STORYID);
            resourcesBaseUrl = savedInstanceState.getString(BUNDLE_RESBASEURL);
            mapStatic = savedInstanceState.getParcelable(BUNDLE_MAPSTATIC);
            texts = savedInstanceState.getParcelable(BUNDLE_TEXTS);
        }

        // Runs on every onActivityCreated, so a recreated fragment marks the same key started
        // again.
        storyEngine.putStarted(ENGINE_TAG + storyId);
        String titleText = null;
        String buttonText = null;
        // The title and button texts come from texts only when the host is a GLActivity; otherwise
        // both are passed as null to checkFromResource.
        if (getActivity() instanceof GLActivity) {
            titleText = texts.getCubeMain();
            buttonText = texts.getCubeSkip();
        }
        titleTextView.setText(LanguageUtils.checkFromResource(activity, titleText));
        buttonTextView.setText(LanguageUtils.checkFromResource(activity, buttonText));
        String url = mapStatic.getUrl();
        // bounds gives the picture's width and height, or null when these are not available.
        Pair<Integer, Integer> bounds = LayoutUtils.getImageWidthHeight(activity, storyId, url);
        // set bounds
        ViewGroup.LayoutParams lp = customNetworkImageView.getLayoutParams();
        if (bounds != null) {
            // The width is scaled from the layout's fixed height, and the float cast keeps the
            // division exact. For example, a height of 300 and a 1200x800 picture give
            // 300*1200/800 = 450.
            float ratio = (float) lp.height * bounds.first / bounds.second;
            lp.width = Math.round(ratio);
        } else {
            // Without bounds, the width falls back to wrapping the loaded content.
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        customNetworkImageView.setLayoutParams(lp);
        ImageLoader imageLoader = VolleySingleton.INSTANCE.getImageLoader();
        // The image is loaded only after its size is set, using the shared Volley image loader.
        ResourceUtils.putImage(activity, storyId, resourcesBaseUrl, url, customNetworkImageView, imageLoader);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only onFinish acts, removing the fragment; back presses are answered with false and the
        // other events are ignored.
        storyEngine.checkTrigger(new StoryEngine.Trigger() {
            @Override
            public boolean onBackPressed() {
                return false;

            }

            @Override
            public void onFinish() {
                EngineUtils.killFragment(StaticRoutingFragment.this);
            }

            @Override
            public void onRotate() {

            }

            @Override
            public void onStart(String type) {

            }

            @Override
            public void onEnd(String type) {

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same keys the factory uses, so the saved-state branch of onActivityCreated
        // restores them.
        outState.putString(BUNDLE_STORYID, storyId);
        outState.putString(BUNDLE_RESBASEURL, resourcesBaseUrl);
        outState.putParcelable(BUNDLE_MAPSTATIC, mapStatic);
        outState.putParcelable(BUNDLE_TEXTS, texts);
        super.onSaveInstanceState(outState);
    }
}
