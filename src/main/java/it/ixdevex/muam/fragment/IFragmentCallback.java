/*
 * Host activity contract that gives fragments step navigation, subtitles, button reports and the
 * shared StoryEngine.
 */
package it.ixdevex.muam.fragment;

import it.ixdevex.muam.engine.StoryEngine;

public interface IFragmentCallback {
	public static final int BUTTON_BACK = 0;

	public void onSkipTo(boolean anchored, String toStepId);

	public void setSubtitle(String subtitle);

	public void onButtonPressed(int requestCode);

	public StoryEngine getStoryEngine();
}
