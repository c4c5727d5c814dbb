/*
 * Turns the story engine's current step into screen content. evaluationStep reads the step, starts
 * its timer and switches on its type, passing the type's data to a play helper that either adds a
 * fragment to R.id.content or starts an activity for a result. Every type except DINAMIC_ROUTING
 * then runs commonFeature, which adds the slideshow, subtitles and title box and refreshes the
 * overlay and help box on the UI thread. scheduler builds the timed fade-in and fade-out for a
 * view, and setOverlay applies an overlay's alpha, with or without a fade.
 */
package it.ixdevex.muam.engine;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import it.ixdevex.exponet.activity.GalleryActivity;
import it.ixdevex.exponet.bean.GalleryItem;
import it.ixdevex.muam.R;
import it.ixdevex.muam.activity.FullScreenVideoActivity;
import it.ixdevex.muam.activity.GLActivity;
import it.ixdevex.muam.fragment.AttentionWindowsFragment;
import it.ixdevex.muam.fragment.AudioVideoFragment;
import it.ixdevex.muam.fragment.ImageFragment;
import it.ixdevex.muam.fragment.MenuFragment;
import it.ixdevex.muam.fragment.SkipRepeatFragment;
import it.ixdevex.muam.fragment.StaticRoutingFragment;
import it.ixdevex.muam.fragment.TextFragment;
import it.ixdevex.muam.fragment.TitleBoxFragment;
import it.ixdevex.muam.network.NetUtils;
import it.ixdevex.muam.network.bean.AttentionWindows;
import it.ixdevex.muam.network.bean.AudioVideo;
import it.ixdevex.muam.network.bean.HelpBox;
import it.ixdevex.muam.network.bean.Hotspot;
import it.ixdevex.muam.network.bean.Item;
import it.ixdevex.muam.network.bean.MapStatic;
import it.ixdevex.muam.network.bean.Media;
import it.ixdevex.muam.network.bean.Overlay;
import it.ixdevex.muam.network.bean.OverlayAnimation;
import it.ixdevex.muam.network.bean.Slideshow;
import it.ixdevex.muam.network.bean.Step;
import it.ixdevex.muam.network.bean.Story;
import it.ixdevex.muam.network.bean.Subtext;
import it.ixdevex.muam.network.bean.Texts;
import it.ixdevex.muam.network.bean.TitleBox;
import it.ixdevex.muam.network.bean.Video;
import it.ixdevex.muam.utils.DLog;
import it.ixdevex.muam.utils.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EngineUtils {
	private static final String TAG = EngineUtils.class.getSimpleName();

	/**
	 * Request codes for startActivityForResult, so the host's onActivityResult can tell whether
	 * the gallery or the full-screen video has returned.
	 */
	public static final int REQUESTCODE_GALLERY = 100;
	public static final int REQUESTCODE_FULLSCREEN = 102;

	/**
	 * Works on the current step only. A null step is logged and nothing else happens: no timer,
	 * cube texture or fragments.
	 */
	public static void evaluationStep(final Activity activity, FragmentManager fm, StoryEngine storyEngine) {

		final Step step = storyEngine.getCurrentStep();
		//evaluation Step
		final String storyId = storyEngine.getStoryId();
		final String resourceBaseUrl = storyEngine.getResourcesBaseUrl();

		if (step == null) {
			DLog.a(TAG, "Step> Is null!");
			return;
		}
		// Runs for every non-null step, including DINAMIC_ROUTING, which otherwise only logs.
		step.setStartTimer();

		// Only a GLActivity host gets the step's cube texture. Other hosts skip it, and the step
		// content below still runs.
		if (activity instanceof GLActivity) {
			((GLActivity)activity).changeCube(storyEngine.getCurrentStep().getCubeTexture());
		}

		String id = step.getId();
		// Each case adds its own content before calling commonFeature, so the shared pieces are
		// added after it. The default case also covers types with no special handling.
		switch (step.getType()) {
		case Step.AUDIO_VIDEO:
			//costruisci i video del box giusto
			playAudiosVideos(fm, step.getAudiosVideos());
			commonFeature(activity, fm, step, storyId, resourceBaseUrl);
			break;
		case Step.AR:
			if (activity instanceof GLActivity) {
				((GLActivity)activity).setTransparentVideos();
			}
			commonFeature(activity, fm, step, storyId, resourceBaseUrl);
			break;
		case Step.GALLERY:
			//costruisco la gallery	
			List<Item> galleryItems = step.getItems();
			playGallery(activity, storyId, storyEngine.getStory().getName(), resourceBaseUrl, galleryItems);
			commonFeature(activity, fm, step, storyId, resourceBaseUrl);
			break;
		case Step.MENU:
			//costruisco il menu
			List<Item> items = step.getItems();
			// MenuFragment needs an ArrayList, so the step's items are copied. A step id "s3"
			// gives the tag "s3:menu", which playMenu uses as both the fragment tag and the
			// back-stack name.
			ArrayList<Item> menuItems = new ArrayList<Item>(items);
			String menuId = id + ":menu";
			playMenu(fm, menuId, menuItems);
			commonFeature(activity, fm, step, storyId, resourceBaseUrl);
			break;
		case Step.SKIP_REPEAT:
			playSkipRepeat(fm);
			commonFeature(activity, fm, step, storyId, resourceBaseUrl);
			break;
		case Step.FULL_SCREEN_VIDEO:
			List<Video> zoomVideo = step.getVideos();
			// Only the first video is played. With a null or empty list no activity starts, but
			// commonFeature still runs.
			if(zoomVideo != null && zoomVideo.size() > 0){
				Video video = zoomVideo.get(0);
				String videoUrl = video.getUrlAndroid();
				File checkFromOffLine = ResourceUtils.checkFromOffLine(activity, storyId, videoUrl);
				playFullScreenVideo(activity, checkFromOffLine != null ? "file://" + checkFromOffLine.getAbsolutePath() : NetUtils.composePath(resourceBaseUrl, videoUrl), video.getSubtitles(), storyId);
			}
			commonFeature(activity, fm, step, storyId, resourceBaseUrl);
			break;
		case Step.STATIC_ROUTING:
			//costruisco la vista con il percorso testuale
			playStaticRouting(fm, storyId, resourceBaseUrl, step.getTexts(), step.getMap());
			// The step's audio list goes through the same fragment helper as audio-video steps.
			playAudiosVideos(fm, (List) step.getAudios());
			commonFeature(activity, fm, step, storyId, resourceBaseUrl);
			break;
		case Step.HOTSPOT://da usare GLActivity
			//in più ha hotspot
			ArrayList<Pair<Hotspot, View>> hotspotsView = getHotspotsView(activity, storyId, step.getHotspots());
			if (activity instanceof GLActivity) {
				GLActivity mainActivity = (GLActivity) activity;
				mainActivity.playHotspot(hotspotsView);
			}

			commonFeature(activity, fm, step, storyId, resourceBaseUrl);
			break;
		case Step.DINAMIC_ROUTING:
			DLog.e(TAG, "DINAMIC_ROUTING not implemented!");
			break;
		default:
			commonFeature(activity, fm, step, storyId, resourceBaseUrl);
			break;
		}

	}

	/**
	 * Order of the shared pieces: slideshow and subtitle fragments, then the overlay and help box
	 * posted to the UI thread, then the title box, then the attention windows. The two view
	 * lookups run on the calling thread; only the view changes are posted.
	 */
	private static void commonFeature(final Activity activity, FragmentManager fm, final Step step, String storyId, String resourceBaseUrl) {

		Slideshow slideShow = step.getSlideshow();
		if (slideShow != null) {
			playSlideshow(fm, storyId, resourceBaseUrl, slideShow);
		}
		List<Subtext> subtitles = step.getSubtitles();
		if (subtitles != null) {
			playSubtitles(fm, subtitles);
		}

		final View overlayView = activity.findViewById(R.id.overlay);//TODO onTherad
		if (overlayView != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Stops a fade still running from an earlier step, so it cannot overwrite the
					// alpha set for this one.
					Animation animation = overlayView.getAnimation();
					if (animation != null) {
						animation.cancel();
						overlayView.setAnimation(null);
					}

					// nofade is false, so an overlay that has an OverlayAnimation fades in.
					setOverlay(overlayView, step.getOverlay(), false);
				}
			});
		} else {
			DLog.w(TAG, "Where's OverlayView?!");
		}
		final TextView helpBoxView = activity.findViewById(R.id.helpbox);
		if (helpBoxView != null) {
			final HelpBox helpBox = step.getHelpBox();

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// With no help box the view is hidden, so the previous step's text is not left
					// showing.
					if (helpBox == null) {
						helpBoxView.setVisibility(View.INVISIBLE);

					} else {
						String helpText = helpBox.getHelpText(activity);
						helpBoxView.setText(helpText);
						helpBoxView.setVisibility(View.VISIBLE);
					}
				}
			});
		} else {
			DLog.w(TAG, "Where's HelpBox?!");
		}
		TitleBox titleBox = step.getTitleBox();
		if (titleBox != null) {
			playTitleBox(fm, storyId, resourceBaseUrl, titleBox);
		}
		// Attention windows go only to a GLActivity host, and only when the step has at least one
		// entry.
		List<Pair<String, List<AttentionWindows>>> dependesOn = AttentionWindowsFragment.getDependesOn(step);
		if (activity instanceof GLActivity && dependesOn.size() > 0) {
			((GLActivity)activity).playAttentionWindows( dependesOn);
		}
	}

	/**
	 * A null fragment, or one with no activity, is ignored. commitAllowingStateLoss lets the
	 * removal go through even after the activity has saved its state.
	 */
	public static void killFragment(Fragment fragment) {
		if (fragment != null && fragment.getActivity() != null) {
			fragment.getActivity().getFragmentManager().beginTransaction()
			.remove(fragment)
			.commitAllowingStateLoss();
			DLog.i(TAG, "killFragment> " + fragment.getClass().getSimpleName() + ", " + fragment.getTag());
		}
	}

	/**
	 * Each item is added in its own transaction to R.id.content, with no tag and no back-stack
	 * entry. A null list throws when the loop starts.
	 */
	public static void playAudiosVideos(FragmentManager fm, List<AudioVideo> audioVideos) {
		for (AudioVideo audioVideo : audioVideos) {
			String id = audioVideo.getId();
			AudioVideoFragment effectFragment = AudioVideoFragment.newInstance(id, audioVideo);
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.content, effectFragment);
			ft.commit();
		}
	}

	public static void playSlideshow(FragmentManager fm, String storyId, String resourceBaseUrl, Slideshow slideshow) {

		String baseContent = slideshow.getBaseContent();

		List<Media> medias = slideshow.getMedias();
		// Media that is neither image nor video is skipped. A video is wrapped in a one-item list
		// so it is played by playAudiosVideos.
		for (Media media : medias) {
			if (media.isImage()) {

				String id = media.getId();
				ImageFragment effectFragment = ImageFragment.newInstance(storyId, resourceBaseUrl, media, baseContent);
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.content, effectFragment);
				ft.commit();
			} else if (media.isVideo()) {
				Video video = media.convertToVideo(baseContent);

				ArrayList<AudioVideo> audios = new ArrayList<AudioVideo>(1);
				audios.add(video);
				playAudiosVideos(fm, audios);
			}
		}
	}

	/**
	 * Adding to the back stack under the tag means a back press pops the menu.
	 */
	public static void playMenu(FragmentManager fm, String tag, ArrayList<Item> menuItems) {
		MenuFragment menuFragment = MenuFragment.newInstance(menuItems);
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.content, menuFragment, tag);
		ft.addToBackStack(tag);
		ft.commit();
	}

	private static void playGallery(Activity activity, String storyId, String title, String resourceBaseUrl, List<Item> items) {
		ArrayList<GalleryItem> galleryItems = new ArrayList<GalleryItem>();
		for (Item item : items) {
			// Image items get a thumbnail and a main path. Other items also get a video path and a
			// false flag.
			if(item.isImage()){
				GalleryItem galleryItem = new GalleryItem(item.getCaption(), item.getSubtitles(), getPath(activity, storyId, resourceBaseUrl, item.getThumb()), getPath(activity, storyId, resourceBaseUrl, item.getUrl()));
				galleryItems.add(galleryItem);
			} else{
				GalleryItem galleryItem = new GalleryItem(item.getCaption(), item.getSubtitles(), getPath(activity, storyId, resourceBaseUrl, item.getThumb()), getPath(activity, storyId, resourceBaseUrl, item.getUrl()), getPath(activity, storyId, resourceBaseUrl, item.getVideoUrl()), false);
				galleryItems.add(galleryItem);
			}
		}
		Intent intent = GalleryActivity.getIntent(activity, galleryItems, title, storyId);
		activity.startActivityForResult(intent, REQUESTCODE_GALLERY);
	}

	private static String getPath(Activity activity, String storyId, String resourceBaseUrl,
			String url) {
		File f = ResourceUtils.checkFromOffLine(activity, storyId, url);
		return f != null ? "file://" + f.getAbsolutePath() : NetUtils.composePath(resourceBaseUrl, url);
	}

	/**
	 * One TextFragment per subtitle, each in its own transaction, in list order.
	 */
	private static void playSubtitles(FragmentManager fm, List<Subtext> texts) {
		for (Subtext text : texts) {
			String id = text.getId();
			TextFragment effectFragment = TextFragment.newInstance(id, text);
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.content, effectFragment);
			ft.commit();
		}
	}

	private static void playTitleBox(FragmentManager fm, String storyId, String resourceBaseUrl, TitleBox titleBox) {
		TitleBoxFragment titleBoxFragment = TitleBoxFragment.newInstance(storyId, resourceBaseUrl, titleBox);
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.content, titleBoxFragment);
		ft.commit();
	}

	private static void playStaticRouting(FragmentManager fm, String storyId, String resourceBaseUrl, Texts texts, MapStatic ms) {
		StaticRoutingFragment staticRoutingFragment = StaticRoutingFragment.newInstance(storyId, resourceBaseUrl, ms, texts);
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.content, staticRoutingFragment);
		ft.commit();
	}

	/**
	 * No-argument variant used by SKIP_REPEAT steps. The public overload below passes story data
	 * to the fragment.
	 */
	private static void playSkipRepeat(FragmentManager fm) {
		SkipRepeatFragment skipRepeatFragment = SkipRepeatFragment.newInstance();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.content, skipRepeatFragment);
		ft.commit();
	}

	public static void playSkipRepeat(FragmentManager fm, String storyId, String resourceBaseUrl, Overlay overlay, Story story) {
		SkipRepeatFragment skipRepeatFragment = SkipRepeatFragment.newInstance(storyId, resourceBaseUrl, overlay, story);
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.content, skipRepeatFragment);
		ft.commit();
	}

	/**
	 * Launched for a result with REQUESTCODE_FULLSCREEN and the full-screen type.
	 */
	private static void playFullScreenVideo(Activity activity, String videoPath, String subtitles, String storyId) {
		Intent intent = FullScreenVideoActivity.getIntent(activity, videoPath, subtitles, storyId, FullScreenVideoActivity.TYPE_FULL);
		activity.startActivityForResult(intent, REQUESTCODE_FULLSCREEN);
	}

	private static void playAttentionWindows(FragmentManager fm, String attentionWindowsId, AttentionWindows attentionWindows) {

		AttentionWindowsFragment attentionWindowsFragment = AttentionWindowsFragment.newInstance(attentionWindowsId, attentionWindows);
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.content, attentionWindowsFragment);
		ft.commit();
	}

	/**
	 * Builds one (hotspot, view) pair per hotspot, in input order. The callout drawable depends on
	 * the position. Any other position leaves it 0, and setBackgroundResource(0) removes the
	 * background.
	 */
	private static ArrayList<Pair<Hotspot, View>> getHotspotsView(Activity activity, String storyId, List<Hotspot> hotspots) {
		ArrayList<Pair<Hotspot, View>> arrayList = new ArrayList<Pair<Hotspot, View>>(hotspots.size());

		for (Hotspot hotspot : hotspots) {
			int callout = 0;
			switch (hotspot.getPositionEnum()) {
			case LEFT:
				callout = R.drawable.hotspot_callout_left;
				break;
			case TOP:
				callout = R.drawable.hotspot_callout_top;
				break;
			case BOTTOM:
				callout = R.drawable.hotspot_callout_bottom;
				break;
			case RIGHT:
				callout = R.drawable.hotspot_callout_right;
				break;
			default:
				break;	
			}

			View view;

			if (hotspot.isImagerOrTextual()) {
				// Inflated without a parent; the caller places the view.
				view = activity.getLayoutInflater().inflate(R.layout.include_hotspot_image, null);
				view.setBackgroundResource(callout);

				File checkFromOffLine = ResourceUtils.checkFromOffLine(activity, storyId, hotspot.getImage());
				// Only an offline image is decoded. If none is found the ImageView stays empty and
				// a warning is logged.
				if (checkFromOffLine != null) {
					Bitmap bitmap = BitmapFactory.decodeFile(checkFromOffLine.getAbsolutePath());
					((ImageView)view.findViewById(R.id.image)).setImageBitmap(bitmap);
				} else {
					DLog.w(TAG, "playHotspots> image not found> " + hotspot.getImage());
				}

			} else {
				view = activity.getLayoutInflater().inflate(R.layout.include_hotspot_textual, null);
				view.setBackgroundResource(callout);
				((TextView)view.findViewById(R.id.title)).setText(hotspot.getTitle());
				((TextView)view.findViewById(R.id.text)).setText(hotspot.getDescription());
			}

			arrayList.add(new Pair<Hotspot, View>(hotspot, view));

		}

		return arrayList;
	}

	/**
	 * start is a System.nanoTime() value, or 0 for a fresh schedule. delay, duration,
	 * alphaDuration and alphaOut are in seconds. doOutAnimation runs once the view is hidden, or
	 * at once if nothing is left to show, so it must not be null.
	 */
	public static void scheduler(Handler handler, final View view, long start, float delay, float duration, float alphaDuration, float alphaOut, float alpha, Runnable doOutAnimation, Animation... animations) {
		final AnimationSet as = new AnimationSet(true);
		long start2 = 0;
		// With start 0 the elapsed time start2 stays 0, so the full delay applies.
		if (start == 0) {
			start = System.nanoTime();//TODONT bug
		} else {
			// elapsed time in milliseconds
			start2 = Math.round((System.nanoTime() - start) / 1E06);
		}
		// Remaining wait before fade-in, e.g. delay 2.0s with 500 ms elapsed gives 1500 ms; with
		// 3000 ms elapsed it is -1000, so the 1000 ms overshoot moves to enterOffset and the wait
		// becomes 0.
		long enterDelay = Math.round((delay * 1000) - start2);
		long enterOffset = 0;
		if (enterDelay < 0) {
			enterOffset = Math.abs(enterDelay);
			enterDelay = 0;
		}

		// When resuming after the enter delay has passed (elapsed time nonzero, wait clamped to
		// 0), the fade-in and entry animations are skipped and the view just appears.
		if (!(enterDelay == 0 && start2 != 0)) {
			long alphaDuration2 = Math.round(alphaDuration * 1000);
			if (alphaDuration2 > 0) {
				AlphaAnimation fadeInAnimation = new AlphaAnimation(0f, alpha);
				fadeInAnimation.setDuration(alphaDuration2);
				fadeInAnimation.setInterpolator(new AccelerateInterpolator());
				fadeInAnimation.setStartOffset(enterDelay);
				fadeInAnimation.setFillBefore(true);

				as.addAnimation(fadeInAnimation);
			}

			if (animations != null) {
				for (Animation animation : animations) {
					if (animation != null) {
						// Entry animations share the fade-in's offset, so they start together.
						animation.setStartOffset(enterDelay);
						as.addAnimation(animation);
					}
				}
			}
		}

		// Showing time minus the overshoot. For example, duration 5 s with a 1000 ms overshoot
		// leaves 4000 ms.
		float showingDuration = duration * 1000 - enterOffset;


		long delay2;
		long duration2 = Math.round(showingDuration);
		if (duration2 > 0) {
			// The fade-out starts after the wait plus the showing time. For example, a 1500 ms
			// wait plus 5000 ms gives 6500; alphaOut 0.5 s puts hideDelay at 7000.
			delay2 = duration2 + enterDelay;

			long alphaDuration3 = Math.round(alphaOut * 1000);
			if (alphaDuration3 > 0) {

				AlphaAnimation fadeOutAnimation = new AlphaAnimation(alpha, 0f);
				fadeOutAnimation.setDuration(alphaDuration3);
				fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
				fadeOutAnimation.setStartOffset(delay2);
				fadeOutAnimation.setFillAfter(true);

				as.addAnimation(fadeOutAnimation);
			}
			long hideDelay = delay2 + alphaDuration3;

			// The hide and the callback are posted with the same delay, the hide first, so the
			// view is already invisible when doOutAnimation runs.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					view.setVisibility(View.INVISIBLE);
				}
			}, hideDelay);

			handler.postDelayed(doOutAnimation, hideDelay);

			// The set covers fade-in, entry animations and fade-out in one timeline measured from
			// now.
			view.startAnimation(as);
			view.setVisibility(View.VISIBLE);
		} else {
			// Nothing left to show: no animation starts, visibility is unchanged, and the callback
			// runs on this thread.
			doOutAnimation.run();
		}
	}

	/**
	 * A null overlay hides the view and sets its alpha to 0. With nofade, or with no
	 * OverlayAnimation, the overlay's alpha is set at once.
	 */
	public static void setOverlay(View v, Overlay overlay, boolean nofade) {
		if (overlay != null) {
			OverlayAnimation overlayAnimation = overlay.getOverlayAnimation();
			//va applicata l'alpha
			if (nofade || overlayAnimation == null) {
				//nofade condition skips the animation
				v.setAlpha(overlay.getAlpha());
			} else {
				// Fades from the animation's start alpha to the overlay's alpha. Seconds become
				// milliseconds by truncation, for example 0.75 becomes 750.
				AlphaAnimation aa = new AlphaAnimation(overlayAnimation.getAlpha(), overlay.getAlpha());
				aa.setDuration((long)(overlayAnimation.getDuration() * 1000));
				aa.setInterpolator(overlayAnimation.getInterpolator());
				aa.setFillBefore(true);
				// Keeps the final alpha after the animation ends. The animated alpha multiplies
				// the view's alpha property, so that is reset from an earlier step.
				aa.setFillAfter(true);
				v.setAlpha(1);
				v.setAnimation(aa);
				aa.start();
			}
			// The view is made visible in both the faded and the direct case.
			v.setVisibility(View.VISIBLE);
		} else {
			v.setAlpha(0);
			v.setVisibility(View.INVISIBLE);
		}
	}

}
