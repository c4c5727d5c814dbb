/*
 * Supplies the story grid of CanzoniActivity: each cell shows a story's name, its street and a
 * download control. getView reuses cells through a StoryHolder kept in the view tag and binds in
 * two steps. First reset sets the texts, the colours and the click listener and clears the
 * remembered state. Then setState reads the activity's DownloadService and shows the icon or the
 * progress ring. A tap on the download box removes its own listener and hands the holder and the
 * story to the activity; setState is public, so it can also be called outside getView.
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
import it.ixdevex.muam.activity.CanzoniActivity;
import it.ixdevex.muam.network.bean.Story;
import it.ixdevex.muam.service.DownloadService;
import it.ixdevex.muam.utils.AssetUtils;

import java.util.List;

public class CanzoniGridViewAdapter extends BaseAdapter
{
    private LayoutInflater layoutInflater;
    /**
     * Activity used for resources, asset lookups, the DownloadService and the download-box
     * callback.
     */
    private CanzoniActivity CanzoniActivity;
    private List<Story> stories;

    public CanzoniGridViewAdapter(CanzoniActivity CanzoniActivity, List<Story> stories)
    {
        this.CanzoniActivity = CanzoniActivity;
        this.stories = stories;

        layoutInflater = (LayoutInflater) CanzoniActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return stories.size();
    }

    @Override
    public Story getItem(int position)
    {
        return stories.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        StoryHolder holder;
        if (view == null)
        {
            view = layoutInflater.inflate(R.layout.element_story, null);

            holder = new StoryHolder(view);
            view.setTag(holder);

        } else
        {
            holder = (StoryHolder) view.getTag();
        }

        Story s = stories.get(position);

        // May be null; setState then returns at once and the cell keeps what reset drew.
        DownloadService downloadService = CanzoniActivity.getDownloadService();

        // Order matters: reset stores the story and sets oldState to -1, and setState relies on
        // both.
        holder.reset(s);
        holder.setState(downloadService);

        return view;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public class StoryHolder {

        /**
         * Last state handled by setState since the last reset; -1 means none yet, which the NONE
         * case treats as the first display.
         */
        private int oldState;
        /**
         * Set to -1 by reset and compared with the current progress, so the first progress value
         * after a bind (0 to 100) always differs and is drawn.
         */
        private int oldProgress;

        private Story story;
        boolean isEmbeddedStory;

        private TextView title;
        private TextView titleDown;
        private TextView comingSoon;
        private View downloadBox;
        private View downloadIcon;
        private CircleProgressView downloadProgress;

        StoryHolder (View v) {
            title = v.findViewById(R.id.title);
            titleDown = v.findViewById(R.id.title_down);
            comingSoon = v.findViewById(R.id.coming_soon);
            downloadBox = v.findViewById(R.id.download_box);
            downloadIcon = v.findViewById(R.id.download_icon);
            downloadProgress = v.findViewById(R.id.download_progress);
        }

        void reset (Story story)
        {
            this.story = story;
            oldState = -1;
            oldProgress = -1;
            // Recomputed on every bind because a recycled holder may now show a different story;
            // embedded stories get no download indicator.
            isEmbeddedStory = AssetUtils.isEmbeddedStory(CanzoniActivity, story.getId());
            title.setText(story.getName());
            titleDown.setText(story.getAddress().getStreet());
            downloadIcon.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);

            // The listener must be cleared for unavailable stories, since a recycled view may
            // still carry one set for an earlier available story.
            if (story.getAvailableStory()) {
                comingSoon.setVisibility(View.GONE);
                setDownloadBoxClickListener();
                title.setTextColor(CanzoniActivity.getResources().getColor(android.R.color.black));
                titleDown.setTextColor(CanzoniActivity.getResources().getColor(android.R.color.black));
            } else {
                // INVISIBLE keeps the label's space in the layout but does not draw it.
                comingSoon.setVisibility(View.INVISIBLE);
                downloadBox.setOnClickListener(null);
                title.setTextColor(CanzoniActivity.getResources().getColor(R.color.noma_gray));
                titleDown.setTextColor(CanzoniActivity.getResources().getColor(R.color.noma_light_gray));
            }
        }

        public void setState (DownloadService downloadService) {

            if (downloadService == null)
                return;

            if (isEmbeddedStory || !story.getAvailableStory())
                return; // story incorporata o non disponibile

            int state = downloadService.getState(story.getId());

            switch(state) {

                case DownloadService.NONE:
                    // On the first call after reset the icon is made INVISIBLE; a later move from
                    // another state back to NONE hides both views with GONE, and NONE followed by
                    // NONE changes nothing.
                    if (oldState == -1) {
                        downloadIcon.setVisibility(View.INVISIBLE);
                        downloadProgress.setVisibility(View.GONE);
                    } else if (oldState != DownloadService.NONE) {
                        downloadIcon.setVisibility(View.GONE);
                        downloadProgress.setVisibility(View.GONE);
                    }
                    break;

                case DownloadService.DOWNLOADING:

                    if (oldState != DownloadService.DOWNLOADING) {
                        downloadIcon.setVisibility(View.GONE);
                        downloadProgress.setVisibility(View.INVISIBLE);
                    }

                    int progress = downloadService.getDownloadProgress(story.getId());

                    if (oldProgress != progress) {
                        // Example: progress 3 spins the ring without a value, 50 stops spinning
                        // and animates to 50, and 97 animates to 100.
                        if (progress < 5)
                            downloadProgress.spin();
                        else  {
                            int pseudoProgress = progress > 95 ? 100 : progress; // oltre il 95% mostra 100
                            downloadProgress.stopSpinning();
                            downloadProgress.setValueAnimated(pseudoProgress);
                        }
                    }

                    break;

                case DownloadService.DOWNLOADED:

                    if (oldState != DownloadService.DOWNLOADED) {
                        downloadIcon.setVisibility(View.GONE);
                        downloadProgress.setVisibility(View.GONE);
                    }

                    break;

                case DownloadService.FAILED:

                    // The ring is stopped and set back to 0 only on entering FAILED, so a retried
                    // download starts from an empty ring.
                    if (oldState != DownloadService.FAILED) {
                        downloadIcon.setVisibility(View.INVISIBLE);
                        downloadProgress.setVisibility(View.GONE);
                        downloadProgress.stopSpinning();
                        downloadProgress.setValueAnimated(0);
                    }

                    break;
            }
            // Recorded after the switch so the next call compares against it; a state matching
            // none of the cases is stored too.
            oldState = state;
        }

        /**
         * Installed again on each reset of an available story, so after a tap the box ignores
         * further taps until the holder is bound again.
         */
        public void setDownloadBoxClickListener () {
            downloadBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    // il listener viene rimosso subito per evitare una seconda chiamata
                    downloadBox.setOnClickListener(null);
                    // StoryHolder.this passes the holder itself rather than the anonymous
                    // listener.
                    CanzoniActivity.onClickDownloadBox(StoryHolder.this, story);
                }
            });
        }
    }
}
