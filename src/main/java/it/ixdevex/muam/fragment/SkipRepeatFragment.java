/*
 * Shows a screen with two story-navigation choices and three share buttons for the current story.
 * newInstance packs the two labels, the overlay and the story into arguments. onActivityCreated
 * reads them back, or reads the saved-state copies after recreation, then applies the overlay and
 * labels and sets up the Facebook and Twitter share helpers. Tapping next or again asks the host's
 * story engine for the current step's next or previous step id, hands it to onSkipTo, and removes
 * the fragment. Every click handler goes through the callback stored in onAttach, and the share
 * handlers also read the story restored in onActivityCreated.
 */
package it.ixdevex.muam.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;

import it.ixdevex.muam.R;
import it.ixdevex.muam.engine.EngineUtils;
import it.ixdevex.muam.engine.StoryEngine;
import it.ixdevex.muam.network.bean.Overlay;
import it.ixdevex.muam.network.bean.Story;
import it.ixdevex.muam.utils.AnalyticsUtils;
import it.ixdevex.muam.utils.LanguageUtils;
import it.ixdevex.muam.utils.NetworkUtils;
import it.ixdevex.muam.utils.ResourceUtils;
import it.ixdevex.muam.utils.ShareUtils;
import it.ixdevex.muam.utils.UIutils;

import java.io.File;

public class SkipRepeatFragment extends Fragment {
    /**
     * These four keys are used by both the arguments bundle and the saved-state bundle, so
     * onActivityCreated reads either source with the same names.
     */
    public static final String BUNDLE_NEXT = "BUNDLE_NEXT";
    public static final String BUNDLE_AGAIN = "BUNDLE_AGAIN";
    public static final String BUNDLE_OVERLAY = "BUNDLE_OVERLAY";
    public static final String BUNDLE_STORY = "BUNDLE_STORY";
    private String nextText;
    private String againText;
    private Overlay overlay;
    private Story story;
    private TextView nextTextView;
    private TextView againTextView;
    private View overlayView;
    private IFragmentCallback iFragmentCallback;
    private Activity activity;
    private ShareDialog shareDialog;

    /**
     * Creates the fragment without an arguments bundle, so onActivityCreated skips the argument
     * branch and the four values stay null.
     */
    public static SkipRepeatFragment newInstance() {
        return new SkipRepeatFragment();
    }

    /**
     * Stores the two labels and the two parcelable beans under the shared keys; nothing is read
     * back until onActivityCreated.
     */
    public static SkipRepeatFragment newInstance(String nextText, String againText, Overlay overlay, Story story) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_NEXT, nextText);
        args.putString(BUNDLE_AGAIN, againText);
        args.putParcelable(BUNDLE_OVERLAY, overlay);
        args.putParcelable(BUNDLE_STORY, story);
        SkipRepeatFragment fragment = new SkipRepeatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept for the popups, share helpers and text lookups below.
        this.activity = activity;
        try {
            // The host must implement IFragmentCallback; the cast fails here, with a message
            // naming the activity, rather than later inside a click handler.
            iFragmentCallback = (IFragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + IFragmentCallback.class.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_skiprepeat, container, false);
        nextTextView = rootView.findViewById(R.id.next);
        againTextView = rootView.findViewById(R.id.again);
        overlayView = rootView.findViewById(R.id.overlay);
        // onClick
        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target step is looked up at tap time from the engine's current step;
                // nextText is only the label shown on the button.
                String nextStep = iFragmentCallback.getStoryEngine().getCurrentStep().getNext();
                iFragmentCallback.onSkipTo(false, nextStep);
                // The fragment removes itself once the engine has been given the step to go to.
                EngineUtils.killFragment(SkipRepeatFragment.this);
            }

        });
        againTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the next button, but it takes the current step's previous id.
                String againStep = iFragmentCallback.getStoryEngine().getCurrentStep().getPrevious();
                iFragmentCallback.onSkipTo(false, againStep);
                EngineUtils.killFragment(SkipRepeatFragment.this);
            }
        });

        // share
        rootView.findViewById(R.id.share_facebook_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The analytics screen is recorded before the network check, so a tap is logged
                // even when the offline popup follows.
                AnalyticsUtils.screen("Composer FB");

                if (NetworkUtils.INSTANCE.isNetworkAvailable()) {
                    // shareDialog is the value built by facebookInit in onActivityCreated.
                    ShareUtils.facebookShare(shareDialog, story.getFacebookPhotoID());
                } else {
                    UIutils.showPopUp(activity, R.string.call_title, R.string.call_nonetworkverify, null);
                }
            }
        });

        rootView.findViewById(R.id.share_twitter_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsUtils.screen("Composer Twitter");
                // The share image is resolved before the network check, so the lookup also runs
                // when only the popup is shown.
                File imageToShare = ResourceUtils.checkFromOffLine(activity, story.getId(), story.getShareIcon());

                if (NetworkUtils.INSTANCE.isNetworkAvailable()) {
                    ShareUtils.twitterShare(activity, story.getShortName(), imageToShare);
                } else {
                    UIutils.showPopUp(activity, R.string.call_title, R.string.call_nonetworkverify, null);
                }
            }
        });

        rootView.findViewById(R.id.share_generic_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsUtils.screen("Composer Android");
                File imageToShare = ResourceUtils.checkFromOffLine(activity, story.getId(), story.getShareIcon());
                // Unlike the Facebook and Twitter buttons, the generic share runs with no network
                // check.
                ShareUtils.genericShare(activity, story.getShortName(), imageToShare);
            }
        });


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells setOverlay whether the values came from saved state rather than from a first
        // creation.
        boolean restored = false;
        // A null savedInstanceState means a first creation, so the factory arguments are used;
        // after recreation the copies written in onSaveInstanceState are used instead.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                nextText = args.getString(BUNDLE_NEXT);
                againText = args.getString(BUNDLE_AGAIN);
                overlay = args.getParcelable(BUNDLE_OVERLAY);
                story = args.getParcelable(BUNDLE_STORY);
            }
        } else {
            restored = true;
            nextText = savedInstanceState.getString(BUNDLE_NEXT);
            againText = savedInstanceState.getString(BUNDLE_AGAIN);
            overlay = savedInstanceState.getParcelable(BUNDLE_OVERLAY);
            story = savedInstanceState.getParcelable(BUNDLE_STORY);
        }
        EngineUtils.setOverlay(overlayView, overlay, restored);
        nextTextView.setText(LanguageUtils.checkFromResource(activity, nextText));
        againTextView.setText(LanguageUtils.checkFromResource(activity, againText));

        // Facebook and Twitter init
        shareDialog = ShareUtils.facebookInit(getActivity());
        ShareUtils.twitterInit(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the facebookInit call made in onActivityCreated.
        ShareUtils.facebookLogout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume; only onFinish acts, removing this fragment, and the other
        // callbacks do nothing.
        iFragmentCallback.getStoryEngine().checkTrigger(new StoryEngine.Trigger() {

            @Override
            public boolean onBackPressed() {
                return false;

            }

            @Override
            public void onFinish() {
                EngineUtils.killFragment(SkipRepeatFragment.this);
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
        // Writes the same keys the factory uses, so the restored branch of onActivityCreated reads
        // them back unchanged.
        outState.putString(BUNDLE_NEXT, nextText);
        outState.putString(BUNDLE_AGAIN, againText);
        outState.putParcelable(BUNDLE_OVERLAY, overlay);
        outState.putParcelable(BUNDLE_STORY, story);
        super.onSaveInstanceState(outState);
    }
}
