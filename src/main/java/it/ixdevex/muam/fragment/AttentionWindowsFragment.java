/*
 * Shows a full-screen white view, hidden at first, that fades in and out for an attention window
 * tied to one video. On resume it registers a Trigger with the host's StoryEngine for its
 * dependsOn id. When that video starts, startMedia hands the view, start, duration and fade
 * constants to EngineUtils.scheduler. The scheduled completion stops the animation and removes the
 * fragment. startTime records the first start and is saved with the instance state, so a recreated
 * fragment passes the same value. The host activity must implement IFragmentCallback.
 */
package it.ixdevex.muam.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.ixdevex.muam.engine.EngineUtils;
import it.ixdevex.muam.engine.StoryEngine;
import it.ixdevex.muam.network.bean.AttentionWindows;
import it.ixdevex.muam.network.bean.Step;
import it.ixdevex.muam.network.bean.Video;

import java.util.ArrayList;
import java.util.List;

public class AttentionWindowsFragment extends Fragment {
	private static final float FADE_IN = 0.2f;
	private static final float FADE_OUT = 0.5f;
	private static final String BUNDLE_DEPENDSON = "BUNDLE_DEPENDSON";
	private static final String BUNDLE_STARTTIME = "BUNDLE_STARTTIME";
	private static final String BUNDLE_ATTENTIONWINDOWS = "BUNDLE_ATTENTIONWINDOWS";

	private String dependsOn;
	private View mainView;
	private AttentionWindows attentionWindows;
	private long startTime;

	private Handler handler;

	private IFragmentCallback iFragmentCallback;

	private StoryEngine storyEngine;

	private Activity activity;

	public AttentionWindowsFragment() {
		super();
	}

	public static AttentionWindowsFragment newInstance(String dependsOn,
			AttentionWindows attentionWindows) {
		Bundle arguments = new Bundle();
		arguments.putString(BUNDLE_DEPENDSON, dependsOn);
		arguments.putParcelable(BUNDLE_ATTENTIONWINDOWS, attentionWindows);
		AttentionWindowsFragment instance = new AttentionWindowsFragment();
		instance.setArguments(arguments);
		return instance;
	}

	/**
	 * Pairs each video id of the step with its attention windows, in video order, and skips videos
	 * that have none. A null video list gives an empty result.
	 */
	public static List<Pair<String, List<AttentionWindows>>> getDependesOn(Step step) {
		List<Pair<String, List<AttentionWindows>>> res = new ArrayList<Pair<String, List<AttentionWindows>>>();
		List<Video> videos = step.getVideos();
		if (videos != null) {
			for (Video video : videos) {
				List<AttentionWindows> attentionWindows = video
						.getAttentionWindows();
				if (attentionWindows != null) {
					res.add(new Pair<String, List<AttentionWindows>>(video
							.getId(), attentionWindows));
				}
			}
		}
		return res;
	}

	/******************************************************************************************************/
	/** General Methods **/
	/******************************************************************************************************/

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		try {
			iFragmentCallback = (IFragmentCallback) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the activity, so a host that lacks the interface
			// fails at attach time.
			throw new ClassCastException(activity.toString()
					+ " must implement " + IFragmentCallback.class.toString());
		}
		// Created on attach, so stopMedia run before attach skips removing callbacks.
		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A plain View sized to fill its parent is the whole UI, so no layout resource is needed.
		mainView = new View(inflater.getContext());
		mainView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mainView.setBackgroundColor(Color.WHITE);
		mainView.setVisibility(View.INVISIBLE);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		storyEngine = iFragmentCallback.getStoryEngine();
		// On first creation the values come from the arguments and startTime is 0. On recreation
		// they come from the saved state, including the recorded startTime.
		if (savedInstanceState == null) {
			Bundle arguments = getArguments();
			dependsOn = arguments.getString(BUNDLE_DEPENDSON);
			attentionWindows = arguments
					.getParcelable(BUNDLE_ATTENTIONWINDOWS);
			startTime = 0;
		} else {
			dependsOn = savedInstanceState.getString(BUNDLE_DEPENDSON);
			attentionWindows = savedInstanceState
					.getParcelable(BUNDLE_ATTENTIONWINDOWS);
			startTime = savedInstanceState.getLong(BUNDLE_STARTTIME);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(BUNDLE_DEPENDSON, dependsOn);
		outState.putParcelable(BUNDLE_ATTENTIONWINDOWS, attentionWindows);
		outState.putLong(BUNDLE_STARTTIME, startTime);
		super.onSaveInstanceState(outState);
	}

	/******************************************************************************************************/
	/** Engine Methods **/
	/******************************************************************************************************/

	@Override
	public void onResume() {
		super.onResume();

		// The trigger is registered again on every resume. Because the engine replays recorded
		// starts, a dependsOn video that started during a pause restarts the schedule here.
		storyEngine.checkTrigger(new StoryEngine.Trigger() {

			@Override
			public void onStart(String videoId) {
				if (dependsOn != null) {
					// Only a start of the dependsOn video starts the window; a null dependsOn
					// never starts it.
					if (videoId.equals(dependsOn)) {
						startMedia();
					}
				}
			}

			@Override
			public void onRotate() {
			}

			@Override
			public void onFinish() {
				// Story finish hides the view, cancels pending fades and removes the fragment.
				mainView.setVisibility(View.INVISIBLE);
				stopMedia();
				EngineUtils.killFragment(AttentionWindowsFragment.this);
			}

			@Override
			public boolean onBackPressed() {
				return false;
			}

			@Override
			public void onEnd(String videoId) {
			}
		}, dependsOn);
	}

	/******************************************************************************************************/
	/** Media Methods **/
	/******************************************************************************************************/

	/**
	 * Schedules the fade in and fade out of the attention window view
	 */
	private void startMedia() {
		// Passes the stored startTime, which is 0 on the first start, with the window's start,
		// duration, fade times and a completion that removes the fragment.
		EngineUtils.scheduler(handler, mainView, startTime,
				attentionWindows.getStart(), attentionWindows.getDuration(),
				FADE_IN, FADE_OUT, 1,
				new Runnable() {

					@Override
					public void run() {
						stopMedia();
						EngineUtils.killFragment(AttentionWindowsFragment.this);
					}
				});
		// Records the time only on the first start; 0 is kept to mean not yet started, so a later
		// restart passes the original time.
		startTime = startTime == 0 ? System.nanoTime() : startTime;
	}

	/**
	 * Stops the attention window animation
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Pausing cancels pending fade steps. onResume registers a new trigger, whose replay can
		// start them again.
		stopMedia();
	}

	public void stopMedia() {
		if (handler != null) {
			// Clears every pending post on this handler, including the scheduled completion.
			handler.removeCallbacksAndMessages(null);
		}
		mainView.clearAnimation();
	}
}
