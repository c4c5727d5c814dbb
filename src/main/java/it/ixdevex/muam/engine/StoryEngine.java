/*
 * Runs a story as a chain of steps taken from a NomaStoryReply, and relays video events between
 * players and fragments. Fragments register Trigger listeners through checkTrigger, and players
 * report starts, ends, finish and rotation through the put methods. Every change to the id lists
 * and listeners is posted to one Handler, so it runs in call order on the thread that built the
 * engine. Recorded starts and ends are replayed to late listeners. Once every required and started
 * video has ended, TriggerStep.onNext is called. nextStep, reset and setMenu move the step and
 * drop all listeners and recorded events.
 */
package it.ixdevex.muam.engine;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import it.ixdevex.muam.network.NetUtils;
import it.ixdevex.muam.network.bean.Step;
import it.ixdevex.muam.network.bean.Story;
import it.ixdevex.muam.network.bean.Video;
import it.ixdevex.muam.network.reply.NomaStoryReply;
import it.ixdevex.muam.utils.DLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StoryEngine implements Parcelable {
	private static final String TAG = StoryEngine.class.getSimpleName();

	private boolean isCubeOrAr;
	private Story story;
	private NomaStoryReply storyReply;
	private boolean started;
	private Step currentStep;

	/**
	 * Ids that must all end before onNext fires; refilled from the current step's start list on
	 * every trigger reset.
	 */
	private List<String> triggerStarts = new ArrayList<String>();
	/**
	 * Ids reported started or ended since the last reset; used both to replay events to late
	 * listeners and for the advance check in putEnded.
	 */
	private List<String> triggerStarted = new ArrayList<String>();
	private List<String> triggerEnded = new ArrayList<String>();
	private List<Trigger> triggers = new ArrayList<Trigger>();
	private TriggerStep triggerStep;
	private Handler handler = new Handler();
	/**
	 * True from construction until the first nextStep call, which clears it and fires
	 * onFinishFirstStep once.
	 */
	private Boolean firstStep;

	public interface Trigger {
		void onStart(String videoId);

		void onEnd(String videoId);

		void onFinish();

		boolean onBackPressed();

		void onRotate();
	}

	public interface TriggerStep {
		void onNext();

		void onFinishFirstStep();
	}

	public void setTriggerStep(TriggerStep triggerStep) {
		this.triggerStep = triggerStep;
	}

	public StoryEngine() {
		super();
	}

	public StoryEngine(boolean isCubeOrAr, Story story,
			NomaStoryReply storyReply) {
		this();
		this.isCubeOrAr = isCubeOrAr;
		this.story = story;
		this.storyReply = storyReply;
		started = false;
		// storyReply must be non-null here; the engine begins on its first step.
		currentStep = storyReply.getFirstStep();
		firstStep = true;
	}

	public Story getStory() {
		return story;
	}

	public NomaStoryReply getStoryReply() {
		return storyReply;
	}

	public String getStoryId() {
		return story.getId();
	}

	public String getResourcesBaseUrl() {
		return NetUtils.getServerNomaUrl(story.getResourceBaseUrl());
	}

	public Step getCurrentStep() {
		return currentStep;
	}

	/**
	 * Returns the previous flag and sets it, so after construction only the first call returns
	 * false and every later call returns true.
	 */
	public boolean getSetStarted() {
		boolean res = started;
		started = true;
		return res;
	}

	public void checkTrigger(final Trigger trigger, final List<String> videoId) {
		checkTrigger(trigger, videoId.toArray(new String[videoId.size()]));
	}

	/**
	 * Registration is posted so it runs after events already queued, then replays them: a listener
	 * added after video "a" started still gets onStart("a"). A null trigger is ignored; an empty
	 * id list still registers the listener.
	 */
	public void checkTrigger(final Trigger trigger, final String... videoId) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (trigger != null) {
					triggers.add(trigger);

					for (String vidId : videoId) {
						if (triggerStarted.contains(vidId)) {
							trigger.onStart(vidId);
						}
						if (triggerEnded.contains(vidId)) {
							trigger.onEnd(vidId);
						}
					}
				}
			}
		});
	}

	public void putStarted(final String videoId) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				triggerStarted.add(videoId);
				for (Trigger trigger : triggers) {
					trigger.onStart(videoId);
				}
			}
		});
	}

	public void putEnded(final String videoId) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				triggerEnded.add(videoId);
				for (Trigger trigger : triggers) {
					trigger.onEnd(videoId);
				}
				// With start list [a] and started [a, b], onNext waits until both a and b have
				// ended. The check reruns on every end, so once met, each further end calls onNext
				// again.
				if (triggerEnded.containsAll(triggerStarts)
						&& triggerEnded.containsAll(triggerStarted)) {
					if (triggerStep != null) {
						triggerStep.onNext();
					}
				}
			}
		});
	}

	public void putFinish() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				for (Trigger trigger : triggers) {
					trigger.onFinish();
				}
			}
		});
	}

	/**
	 * Runs synchronously on the caller's thread, unlike putFinish, and then resets the triggers.
	 */
	public void forceFinish() {
		for (Trigger trigger : triggers) {
			trigger.onFinish();
		}
		resetTrigger();
	}

	/**
	 * Synchronous; every listener is asked even after one returns true, and the results are ORed,
	 * so true means at least one listener handled the press.
	 */
	public boolean putOnBackPressed() {
		boolean res = false;
		for (Trigger trigger : triggers) {
			res |= trigger.onBackPressed();
		}
		return res;
	}

	public void putRotate() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				for (Trigger trigger : triggers) {
					trigger.onRotate();
				}
			}
		});
	}

	private void resetTrigger() {
		// Dropping all queued callbacks discards registrations and events not yet run. The clear
		// itself is then posted, so it runs before anything posted later, and it reads currentStep
		// when it runs, not when it is posted.
		handler.removeCallbacksAndMessages(null);
		handler.post(new Runnable() {

			@Override
			public void run() {
				triggerStarts.clear();
				triggerStarts.addAll(currentStep.getStartList());
				triggerEnded.clear();
				triggerStarted.clear();
				triggers.clear();
			}
		});
	}

	public void reset() {
		currentStep = storyReply.getFirstStep();
		resetTrigger();
	}

	public boolean nextStep() {
		return nextStep(currentStep.getNext());
	}

	/**
	 * Follows next links while the reached step is marked autoskip for the current mode (cube flag
	 * when isCubeOrAr, otherwise the AR flag). Example: A to B (autoskip) to C lands on C. It
	 * returns true whenever next is non-null, even if no step was found, and false otherwise.
	 * Triggers are reset in both cases.
	 */
	public boolean nextStep(String next) {
		boolean res;
		if (next != null) {
			do {
				// A missing step leaves the engine on the last step found.
				Step step = storyReply.getStepById(next);
				if (step != null) {
					currentStep = step;
					boolean autoSkip;
					if (isCubeOrAr) {
						autoSkip = currentStep.isCubeAutoskip();
					} else {
						autoSkip = currentStep.isArAutoskip();
					}
					next = currentStep.getNext();
					if (autoSkip) {
						continue;
					}
					break;
				} else {
					DLog.a(TAG, "CurrentStep> Is null!");
					break;
				}
			} while (true);
			resetTrigger();
			res = true;
		} else {
			resetTrigger();
			res = false;
		}
		// Fires once, on the first nextStep call, whatever the result.
		if (firstStep) {
			firstStep = false;
			if (triggerStep != null) {
				triggerStep.onFinishFirstStep();
			}
		}
		return res;
	}

	public void setMenu() {
		currentStep = storyReply.getMenu();
		resetTrigger();
	}

	/**
	 * Only when the step's type is 1, returns a copy of its videos without those already ended.
	 * Videos [a, b] with a ended give [b]. Any other type gives an empty list.
	 */
	public ArrayList<Video> getPlayingTransparentVideo() {
		switch (currentStep.getType()) {
		case 1:
			ArrayList<Video> res = new ArrayList<Video>(currentStep.getVideos()
					.size());
			res.addAll(currentStep.getVideos());
			for (Iterator<Video> iterator = res.iterator(); iterator.hasNext();) {
				boolean remove = false;
				Video vid = iterator.next();
				String id = vid.getId();
				if (triggerEnded.contains(id)) {
					remove = true;
				}
				if (remove) {
					iterator.remove();
				}
			}
			return res;
		}
		return new ArrayList<Video>(0);
	}

	/*********************************************************************************************/
	/* PARCELABLE */
	/*********************************************************************************************/

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor below.
		dest.writeByte(isCubeOrAr ? (byte) 1 : (byte) 0);
		dest.writeParcelable(story, 0);
		dest.writeParcelable(storyReply, 0);
		dest.writeByte(started ? (byte) 1 : (byte) 0);
		dest.writeParcelable(currentStep, 0);
		dest.writeStringList(triggerStarts);
		dest.writeStringList(triggerEnded);
		dest.writeByte(firstStep ? (byte) 1 : (byte) 0);
	}

	protected StoryEngine(Parcel in) {
		this();
		isCubeOrAr = in.readByte() != 0;
		story = in.readParcelable(Story.class.getClassLoader());
		storyReply = in.readParcelable(NomaStoryReply.class.getClassLoader());
		started = in.readByte() != 0;
		currentStep = in.readParcelable(Step.class.getClassLoader());
		// These reads replace the lists created by the field initializers.
		triggerStarts = in.createStringArrayList();
		triggerEnded = in.createStringArrayList();
		firstStep = in.readByte() != 0;
	}

	public static final Creator<StoryEngine> CREATOR = new Creator<StoryEngine>() {
		@Override
		public StoryEngine createFromParcel(Parcel source) {
			return new StoryEngine(source);
		}

		@Override
		public StoryEngine[] newArray(int size) {
			return new StoryEngine[size];
		}
	};
}
