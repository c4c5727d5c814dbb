/*
 * Backs a grid of stories with recycled rows showing name, street and a download control. getView
 * rebinds a row's holder with reset and then applies the story's download state from the
 * activity's DownloadService through setState. A tap on the download box passes the holder and the
 * story to the activity. The holder keeps the last applied state so that later setState calls
 * change views only on a transition, and reset clears it whenever the row is rebound.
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
import it.ixdevex.muam.activity.IsopravvissutiActivity;
import it.ixdevex.muam.network.bean.Story;
import it.ixdevex.muam.service.DownloadService;
import it.ixdevex.muam.utils.AssetUtils;

import java.util.List;

public class IsopravvissutiGridViewAdapter extends BaseAdapter {

    private List<Story> stories;
    private IsopravvissutiActivity IsopravvissutiActivity;
    private LayoutInflater layoutInflater;

    public IsopravvissutiGridViewAdapter(IsopravvissutiActivity IsopravvissutiActivity, List<Story> stories) {
        this.IsopravvissutiActivity = IsopravvissutiActivity;
        this.stories = stories;
        this.layoutInflater = (LayoutInflater) IsopravvissutiActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The position doubles as the id, so ids are not stable across reordering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StoryHolder holder;

        // A row is inflated only when no recycled view is offered. Its holder is stored in the tag
        // and read back on reuse.
        if (convertView == null){
            convertView = layoutInflater.inflate(R.layout.element_story, null);
            holder = new StoryHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StoryHolder) convertView.getTag();
        }

        Story story = stories.get(position);

        DownloadService downloadService = IsopravvissutiActivity.getDownloadService();

        // The order matters: reset sets the story and the cached state to -1 before setState reads
        // them.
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
         * Computed in reset from AssetUtils; when true, setState leaves the download views
         * untouched.
         */
        boolean isEmbeddedStory;

        /**
         * Cached state and progress last shown; -1 stands for nothing applied since reset.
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
         * Points the holder at a new story and hides the icon and the progress ring before any
         * state is applied. Available stories get the tap listener. Unavailable ones lose it, so a
         * recycled row can't trigger a download for them.
         */
        void reset(Story story){
            this.story = story;
            this.oldState = -1;
            this.oldProgress = -1;
            this.isEmbeddedStory = AssetUtils.isEmbeddedStory(IsopravvissutiActivity, story.getId());

            this.title.setText(story.getName());
            this.titleDown.setText(story.getAddress().getStreet());

            this.downloadIcon.setVisibility(View.GONE);
            this.downloadProgress.setVisibility(View.GONE);

            if (story.getAvailableStory()) {
                this.comingSoon.setVisibility(View.GONE);
                setDownloadBoxClickListener();
                this.title.setTextColor(IsopravvissutiActivity.getResources().getColor(android.R.color.black));
                this.titleDown.setTextColor(IsopravvissutiActivity.getResources().getColor(android.R.color.black));
            } else {
                this.comingSoon.setVisibility(View.VISIBLE);
                this.downloadBox.setOnClickListener(null);
                this.title.setTextColor(IsopravvissutiActivity.getResources().getColor(R.color.noma_gray));
                this.titleDown.setTextColor(IsopravvissutiActivity.getResources().getColor(R.color.noma_light_gray));
            }

        }

        public void setState(DownloadService downloadService) {
            int state;

            // With no service the icon and progress stay hidden as reset left them.
            if (downloadService == null){
                return;
            }

            // Only non-embedded, available stories show download state.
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
                            // Progress under 5 shows an indeterminate spin. Values from 5 animate
                            // to their number, and anything over 95 is rounded up to a full ring,
                            // for example 96 becomes 100.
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
                        // On entering FAILED the icon returns and the ring is stopped and reset to
                        // 0.
                        if (oldState != DownloadService.FAILED) {
                            this.downloadIcon.setVisibility(View.VISIBLE);
                            this.downloadProgress.setVisibility(View.GONE);
                            this.downloadProgress.stopSpinning();
                            this.downloadProgress.setValueAnimated(0);
                        }
                        break;
                    case DownloadService.NONE:
                        // Right after reset, NONE shows the download icon. Arriving at NONE from
                        // another state hides both views.
                        if (oldState == -1) {
                            downloadIcon.setVisibility(View.VISIBLE);
                            downloadProgress.setVisibility(View.GONE);
                        } else if (oldState != DownloadService.NONE) {
                            downloadIcon.setVisibility(View.GONE);
                            downloadProgress.setVisibility(View.GONE);
                        }
                        break;
                }

                // Cached so repeated calls with the same state skip the visibility updates.
                oldState = state;
            }
        }

        public void setDownloadBoxClickListener(){
            downloadBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is cleared before the activity is told, so repeated taps don't
                    // send the request twice. The next reset of an available story installs it
                    // again.
                    downloadBox.setOnClickListener(null);
                    IsopravvissutiActivity.onClickDownloadBox(StoryHolder.this, story);
                }
            });
        }
    }
}
