/*
 * Backs a grid of stories, one recycled row per story, showing name, street and a download
 * control. getView binds a holder with reset and then asks the activity's DownloadService for the
 * story's state through setState. Tapping the download box hands the holder and the story to the
 * activity. The holder caches the last state it applied, so repeated setState calls only touch
 * views on a change, and reset clears that cache on every rebind.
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
import it.ixdevex.muam.activity.IpicciriddiActivity;
import it.ixdevex.muam.network.bean.Story;
import it.ixdevex.muam.service.DownloadService;
import it.ixdevex.muam.utils.AssetUtils;

import java.util.List;

public class IpicciriddiGridViewAdapter extends BaseAdapter {

    private List<Story> stories;
    private IpicciriddiActivity IpicciriddiActivity;
    private LayoutInflater layoutInflater;

    public IpicciriddiGridViewAdapter(IpicciriddiActivity IpicciriddiActivity, List<Story> stories) {
        this.IpicciriddiActivity = IpicciriddiActivity;
        this.stories = stories;
        this.layoutInflater = (LayoutInflater) IpicciriddiActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return stories.size();
    }

    @Override
    public Story getItem(int position) {
        return stories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they change if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StoryHolder holder;

        // Rows are inflated once and then reused. The holder kept in the tag saves repeated view
        // lookups.
        if (convertView == null){
            convertView = layoutInflater.inflate(R.layout.element_story, null);
            holder = new StoryHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StoryHolder) convertView.getTag();
        }

        Story story = stories.get(position);

        DownloadService downloadService = IpicciriddiActivity.getDownloadService();

        // reset must run first: it stores the story and clears the cached state that setState
        // compares against.
        holder.reset(story);
        holder.setState(downloadService);

        return convertView;
    }

    public class StoryHolder {
        private TextView title;
        private TextView titleDown;
        private TextView comingSoon;
        private View downloadBox;
        private View downloadIcon;
        private CircleProgressView downloadProgress;
        private Story story;
        /**
         * Set from AssetUtils in reset; for embedded stories setState skips all download display.
         */
        boolean isEmbeddedStory;

        /**
         * Last state and progress applied to the views; -1 means nothing has been applied since
         * the last reset.
         */
        private int oldState;
        private int oldProgress;

        StoryHolder(View itemView) {
            title = itemView.findViewById(R.id.title);
            titleDown = itemView.findViewById(R.id.title_down);
            comingSoon = itemView.findViewById(R.id.coming_soon);
            downloadBox = itemView.findViewById(R.id.download_box);
            downloadIcon = itemView.findViewById(R.id.download_icon);
            downloadProgress = itemView.findViewById(R.id.download_progress);
        }

        /**
         * Rebinds the holder to a story and hides both the icon and the progress, so setState
         * starts from a known layout. Only available stories get the download box listener. For
         * other stories it is removed, so a recycled row can't start a download.
         */
        void reset(Story story){
            this.story = story;
            this.oldState = -1;
            this.oldProgress = -1;
            this.isEmbeddedStory = AssetUtils.isEmbeddedStory(IpicciriddiActivity, story.getId());

            this.title.setText(story.getName());
            this.titleDown.setText(story.getAddress().getStreet());

            this.downloadIcon.setVisibility(View.GONE);
            this.downloadProgress.setVisibility(View.GONE);

            if (story.getAvailableStory()) {
                this.comingSoon.setVisibility(View.GONE);
                setDownloadBoxClickListener();
                this.title.setTextColor(IpicciriddiActivity.getResources().getColor(android.R.color.black));
                this.titleDown.setTextColor(IpicciriddiActivity.getResources().getColor(android.R.color.black));
            } else {
                this.comingSoon.setVisibility(View.VISIBLE);
                this.downloadBox.setOnClickListener(null);
                this.title.setTextColor(IpicciriddiActivity.getResources().getColor(R.color.noma_gray));
                this.titleDown.setTextColor(IpicciriddiActivity.getResources().getColor(R.color.noma_light_gray));
            }

        }

        public void setState(DownloadService downloadService) {
            int state;

            // Without a service the row keeps the hidden icon and progress that reset left.
            if (downloadService == null){
                return;
            }

            // Embedded and unavailable stories stay without icon or progress.
            if (!isEmbeddedStory && story.getAvailableStory()) {
                state = downloadService.getState(story.getId());
                switch (state) {
                    case DownloadService.DOWNLOADING:
                        if (oldState != DownloadService.DOWNLOADING) {
                            downloadIcon.setVisibility(View.GONE);
                            downloadProgress.setVisibility(View.VISIBLE);
                        }
                        int progress = downloadService.getDownloadProgress(story.getId());

                        if (oldProgress != progress){
                            // Below 5 the ring spins without a value. From 5 on it animates to the
                            // value, and above 95 it is drawn full, so 97 shows as 100.
                            if (progress < 5){
                                downloadProgress.spin();
                            } else {
                                progress = progress > 95 ? 100 : progress;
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
                    case DownloadService.FAILED:
                        // Entering FAILED brings the download icon back and empties the ring.
                        if (oldState != DownloadService.FAILED) {
                            this.downloadIcon.setVisibility(View.VISIBLE);
                            this.downloadProgress.setVisibility(View.GONE);
                            this.downloadProgress.stopSpinning();
                            this.downloadProgress.setValueAnimated(0);
                        }
                        break;
                    case DownloadService.NONE:
                        // On the first call after reset, NONE shows the download icon. Switching
                        // to NONE from another state hides both views instead.
                        if (oldState == -1) {
                            downloadIcon.setVisibility(View.VISIBLE);
                            downloadProgress.setVisibility(View.GONE);
                        } else if (oldState != DownloadService.NONE) {
                            downloadIcon.setVisibility(View.GONE);
                            downloadProgress.setVisibility(View.GONE);
                        }
                        break;
                }

                // Remembered so the next call skips the visibility changes when the state is
                // unchanged.
                oldState = state;
            }
        }

        public void setDownloadBoxClickListener(){
            downloadBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener removes itself before notifying the activity, so a second tap
                    // can't repeat the request. reset puts it back on the next bind of an
                    // available story.
                    downloadBox.setOnClickListener(null);
                    IpicciriddiActivity.onClickDownloadBox(StoryHolder.this, story);
                }
            });
        }
    }
}
