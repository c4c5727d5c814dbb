/*
 * Backs a grid of stories, one cell per list entry, with a view holder kept in each recycled
 * cell's tag. For each cell the holder is first reset to the story's text, colours and click
 * handling, then brought in line with the download service's state for that story. Only stories
 * that are available and not embedded in the assets get download controls; the others keep icon
 * and progress hidden. The holder remembers the last state it drew so repeated refreshes only
 * touch views on a change, and a tap on the download box hands the holder and story to the
 * activity.
 */
package it.ixdevex.muam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import it.ixdevex.muam.R;
import it.ixdevex.muam.activity.StoryActivity;
import it.ixdevex.muam.network.bean.Story;
import it.ixdevex.muam.service.DownloadService;
import it.ixdevex.muam.utils.AssetUtils;

import java.util.List;

public class StoryGridViewAdapter extends BaseAdapter {

    private StoryActivity storyActivity;
    private LayoutInflater layoutInflater;
    private List<Story> stories;

    public StoryGridViewAdapter(StoryActivity storyActivity, List<Story> stories) {
        this.storyActivity = storyActivity;
        this.stories = stories;
        // The inflater is taken once from the activity and reused for every cell.
        this.layoutInflater = (LayoutInflater) storyActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return stories.size();
    }

    @Override
    public Story getItem(int i) {
        return stories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        StoryHolder storyHolder;

        // A new cell gets a holder stored as its tag; a recycled cell reuses the tag's holder,
        // which reset then rebinds to the new story.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.element_story, null);
            storyHolder = new StoryHolder(view);
            view.setTag(storyHolder);
        } else {
            storyHolder = (StoryHolder) view.getTag();
        }

        final Story story = stories.get(i);
        // The service may be null here; setState then returns at once and the cell stays as reset
        // drew it, with icon and progress hidden.
        final DownloadService downloadService = storyActivity.getDownloadService();

        // reset must run before setState, because it clears oldState to -1, which setState treats
        // as a first draw.
        storyHolder.reset(story);
        storyHolder.setState(downloadService);

        return view;
    }

    /**
     * Holds a cell's views plus the story shown and the last drawn download state, so setState can
     * skip view changes when nothing changed. The activity receives it in onClickDownloadBox.
     */
    public class StoryHolder {
        private TextView title;
        private TextView titleDown;
        private TextView comingSoon;
        private View downloadIcon;
        private View downloadBox;
        private CircleProgressView downloadProgress;
        private Story story;
        private int oldState;
        private int oldProgress;
        boolean isEmbeddedStory;

        StoryHolder(View itemView) {
            this.title = itemView.findViewById(R.id.title);
            this.titleDown = itemView.findViewById(R.id.title_down);
            this.comingSoon = itemView.findViewById(R.id.coming_soon);
            this.downloadBox = itemView.findViewById(R.id.download_box);
            this.downloadIcon = itemView.findViewById(R.id.download_icon);
            this.downloadProgress = itemView.findViewById(R.id.download_progress);
        }

        void reset(Story story) {
            this.story = story;
            // -1 is not a service state, so the next setState draws the new story in full instead
            // of trusting values left by the previous story in a recycled cell.
            this.oldState = -1;
            this.oldProgress = -1;
            // Cached per bind so later setState calls need not check the assets again.
            this.isEmbeddedStory= AssetUtils.isEmbeddedStory(storyActivity, story.getId());
            this.title.setText(story.getName());
            this.titleDown.setText(story.getAddress().getStreet());
            downloadIcon.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);

            // Unavailable stories show the coming-soon label in grey and lose the click listener
            // that a recycled cell may still carry from an available story.
            if (story.getAvailableStory()) {
                comingSoon.setVisibility(View.GONE);
                setDownloadBoxClickListener();
                title.setTextColor(storyActivity.getResources().getColor(android.R.color.black));
                titleDown.setTextColor(storyActivity.getResources().getColor(android.R.color.black));
            } else {
                comingSoon.setVisibility(View.VISIBLE);
                downloadBox.setOnClickListener(null);
                title.setTextColor(storyActivity.getResources().getColor(R.color.noma_gray));
                this.titleDown.setTextColor(storyActivity.getResources().getColor(R.color.noma_light_gray));
            }
        }

        public void setState(final DownloadService downloadService) {
            if (downloadService == null) {
                return;
            }

            // Embedded and unavailable stories keep the hidden controls from reset, and their
            // oldState stays -1.
            if (!isEmbeddedStory && story.getAvailableStory()) {
                int state = downloadService.getState(story.getId());
                switch (state) {

                    case DownloadService.NONE:
                        // On a first draw NONE shows the download icon; coming to NONE from
                        // another state hides both controls; staying in NONE touches nothing.
                        if (oldState == -1) {
                            downloadIcon.setVisibility(View.VISIBLE);
                            downloadProgress.setVisibility(View.GONE);
                        } else if (oldState != DownloadService.NONE) {
                            downloadIcon.setVisibility(View.GONE);
                            downloadProgress.setVisibility(View.GONE);
                        }
                        break;

                    case DownloadService.DOWNLOADING:
                        if (oldState != DownloadService.DOWNLOADING) {
                            downloadIcon.setVisibility(View.GONE);
                            downloadProgress.setVisibility(View.VISIBLE);
                        }

                        // Progress is read on every call while downloading, even when the state
                        // has not changed.
                        int progress = downloadService.getDownloadProgress(story.getId());

                        if (oldProgress != progress) {
                            // Below 5 the circle spins with no value; above 95 it is drawn as
                            // full, so 97 shows 100 while 50 animates to 50.
                            if (progress < 5) {
                                downloadProgress.spin();
                            } else {
                                if (progress > 95) {
                                    progress = 100;
                                }

                                downloadProgress.stopSpinning();
                                downloadProgress.setValueAnimated(progress);
                            }
                        }
                        break;

                    case DownloadService.DOWNLOADED:
                        if (oldState != DownloadService.DOWNLOADED) {
                            downloadIcon.setVisibility(View.GONE);
                            downloadProgress.setVisibility(View.GONE);
                        }
                        break;

                    // A failure resets the circle to zero, shows the icon again and restores the
                    // click listener that the earlier tap removed, so the download can be retried.
                    case DownloadService.FAILED:
                        if (oldState != DownloadService.FAILED) {
                            downloadIcon.setVisibility(View.VISIBLE);
                            downloadProgress.setVisibility(View.GONE);
                            downloadProgress.stopSpinning();
                            downloadProgress.setValueAnimated(0.0f);

                            setDownloadBoxClickListener();
                        }
                        break;
                }

                // Stored only for available, non-embedded stories; the next call compares against
                // it.
                oldState = state;
            }
        }

        public void setDownloadBoxClickListener(){
            downloadBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener removes itself before notifying the activity, so further taps
                    // do nothing until reset or a FAILED state sets it again.
                    downloadBox.setOnClickListener(null);
                    storyActivity.onClickDownloadBox(StoryHolder.this, story);
                }
            });
        }
    }
}
