/*
 * Shows a grid of stories parsed from a locally stored JSON list, opens the details screen for
 * stories marked available, and queues a story's zip with a download service. onCreate builds the
 * views, then either restores the list saved by onSaveInstanceState or parses it again, and hands
 * it to a new grid adapter. DownloadService is bound in onStart and unbound in onStop.
 * onClickDownloadBox sends requests to it, while a Handler loop started in onResume polls it every
 * 500 ms to update the visible cells until onPause cancels the loop.
 */
package it.ixdevex.muam.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.ixdevex.muam.R;
import it.ixdevex.muam.adapter.IsopravvissutiGridViewAdapter;
import it.ixdevex.muam.cubeimmersive.performance.GPUPerformance;
import it.ixdevex.muam.network.NetEngine;
import it.ixdevex.muam.network.NetUtils;
import it.ixdevex.muam.network.bean.Story;
import it.ixdevex.muam.network.downloader.DownloaderManager;
import it.ixdevex.muam.network.reply.NomaStoriesReply;
import it.ixdevex.muam.service.DownloadService;
import it.ixdevex.muam.utils.AnalyticsUtils;
import it.ixdevex.muam.utils.AssetUtils;
import it.ixdevex.muam.utils.NetworkUtils;
import it.ixdevex.muam.utils.ResourceUtils;
import it.ixdevex.muam.utils.UIutils;
import it.ixdevex.muam.view.ExpandableHeightGridView;
import it.ixdevex.muam.view.LinkScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class IsopravvissutiActivity extends FragmentActivity   {

    /**
     * Bundle key used both to save and to restore the story list.
     */
    private static final String BUNDLE_STORIES = "BUNDLE_STORIES";
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 1;
    /**
     * Delay in milliseconds between two runs of refreshDownload.
     */
    private static final long REFRESH_DOWNLOAD = 500;
    private IsopravvissutiGridViewAdapter IsopravvissutiGridViewAdapter;
    private FloatingActionButton buttonMaps;


    /**
     * True only between onServiceConnected and either onServiceDisconnected or onStop; it guards
     * every use of downloadService.
     */
    private boolean isBounded;
    private DownloadService downloadService;

    private ExpandableHeightGridView expandableHeightGridView;
    private IsopravvissutiGridViewAdapter isopravvissutiGridViewAdapter;
    /**
     * The filtered list the adapter is built from, so a grid position indexes it directly.
     */
    private ArrayList<Story> stories;
    private Handler handler;

    @Override
    protected void onNewIntent(Intent intent) {
        System.out.println("alexa 2");
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Starts this class again using the intent this activity was first created with; the intent
     * argument is not read.
     */
    protected void handleIntent(Intent intent) {

        System.out.println("alexa 22");
        getIntent().setClass(this, IsopravvissutiActivity.class);
        startActivity(getIntent());

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("Test alex ");
        super.onCreate(savedInstanceState);
        UIutils.setOrientation(this);
        setContentView(R.layout.activity_isopravvisuti);
        UIutils.setupWindowAnimations(this);
        UIutils.setupHeader(this, findViewById(R.id.scrollView), getString(R.string.story_titles));
        expandableHeightGridView = findViewById(R.id.gridview);
        expandableHeightGridView.setExpanded(true);
        expandableHeightGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Story story = stories.get(position);
                System.out.println(story);
                if (story.getAvailableStory()) {
                    Intent intent = StoryDetailsActivity.getIntent(IsopravvissutiActivity.this, story);
                    Bundle options;
                    // Scene transitions need API 21; older devices get null options and a plain
                    // start.
                    if (Build.VERSION.SDK_INT >= 21) {
                        options = ActivityOptions.makeSceneTransitionAnimation(IsopravvissutiActivity.this).toBundle();
                    } else {
                        options = null;
                    }
                    startActivity(intent, options);
                } else {
                    Toast.makeText(IsopravvissutiActivity.this, R.string.coming_soon, Toast.LENGTH_LONG).show();
                }
            }
        });
        buttonMaps = findViewById(R.id.buttonMaps);


        final View fixedView = findViewById(R.id.noma_background_content);
        final LinkScrollView scrollViewContent = findViewById(R.id.scrollView);
        // The background view follows the scroll view; post runs the reset to the top after
        // onCreate returns.
        scrollViewContent.setViewSlave(fixedView);
        scrollViewContent.post(new Runnable() {
            @Override
            public void run() {
                scrollViewContent.scrollTo(0, 0);
                fixedView.setTranslationY(0);
            }
        });

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // Landscape only, where the margin is negative, e.g. a 1920x1080 screen, an offset of 40
        // and a status bar of 60 give -940, extending the background below the screen.
        if (size.x > size.y) {
            int offset = (int) Math.ceil(getResources().getDimension(R.dimen.noma_bg_offset));
            int marginBottom = size.y - size.x - offset - UIutils.getStatusBarHeight(this);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fixedView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, marginBottom);
            fixedView.setLayoutParams(layoutParams);
        }

        // Parsing is skipped only when a saved list comes back from the bundle.
        if (savedInstanceState == null) {
            getStories();
        } else {
            stories = savedInstanceState.getParcelableArrayList(BUNDLE_STORIES);
            if (stories != null) {
                setUi();
                setGeofence();
            } else {
                getStories();
            }
        }
        // Created here because onResume, which always follows onCreate, posts to it.
        handler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.screen("Le storie / Lista");
        handler.post(refreshDownload);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Null removes all pending posts, stopping the refreshDownload loop until the next
        // onResume.
        handler.removeCallbacksAndMessages(null);
    }

    // Periodically refreshes the download state of the visible items
    Runnable refreshDownload = new Runnable() {
        @Override
        public void run() {
            // Reads the StoryHolder kept as each visible cell's tag; setState gets null while no
            // service is bound.
            int first = expandableHeightGridView.getFirstVisiblePosition();
            int last = expandableHeightGridView.getLastVisiblePosition();
            for (int i = first; i <= last; i++) {
                IsopravvissutiGridViewAdapter.StoryHolder holder = (IsopravvissutiGridViewAdapter.StoryHolder) expandableHeightGridView.getChildAt(i).getTag();
                holder.setState(getDownloadService());
            }
            // Reposting itself keeps the loop alive every 500 ms.
            handler.postDelayed(refreshDownload, REFRESH_DOWNLOAD);
        }
    };

    private void setGeofence() {
    }

    private void getStories() {
        System.out.print("ALEX 1");
        String filename = "isop.json";
        System.out.print(filename);
        String localpath = AssetUtils.getLocalPath(filename);
        System.out.print("ALEX 2");
        NomaStoriesReply result = ResourceUtils.getGSon(this, localpath, NomaStoriesReply.class);
        // The file name is registered with the download manager right after parsing.
        DownloaderManager.INSTANCE.put(filename);
        result.makeTranslation();

        stories = result.getStories();
        Iterator<Story> iterator = stories.iterator();
        // Test stories are removed through the iterator, the only way to delete during this loop
        // without a ConcurrentModificationException.
        while (iterator.hasNext()) {
            Story story = iterator.next();
            if (story.isTestStory()) iterator.remove();
        }

        setUi();
        setGeofence();
    }

    private void setUi() {
        // Builds a fresh adapter over the current list, then reveals the maps button.
        isopravvissutiGridViewAdapter = new IsopravvissutiGridViewAdapter(this, stories);
        expandableHeightGridView.setAdapter(isopravvissutiGridViewAdapter);
        showButtonMaps();
    }

    private void showButtonMaps() {
        // The maps button rises 200 pixels into place over 500 ms and is made visible as the
        // animation starts.
        ObjectAnimator animation = ObjectAnimator.ofFloat(buttonMaps, View.TRANSLATION_Y, 200f, 0f).setDuration(500);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                buttonMaps.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animation.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Without a list, nothing is saved and onCreate parses the JSON again.
        if (stories != null) {
            outState.putParcelableArrayList(BUNDLE_STORIES, stories);
        }
        super.onSaveInstanceState(outState);
    }

    public void onClickBackArrow(View view) {
        Bundle options = null;
        // Starts MainActivity rather than finishing, with a scene transition from API 21.
        final Intent intentBack = new Intent(this, MainActivity.class);
        if (Build.VERSION.SDK_INT >= 21)
            options = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
        startActivity(intentBack, options);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, DownloadService.class);
        // BIND_AUTO_CREATE starts the service if needed; isBounded turns true only when the
        // connection callback arrives.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart always binds, so the binding is released here whether or not it has connected.
        unbindService(serviceConnection);
        isBounded = false;
    }

    /**
     * Callers get null rather than a stale service when unbound.
     */
    public DownloadService getDownloadService() {
        if(isBounded) {

            return downloadService;
        }else
            return null;
    }
    private ServiceConnection serviceConnection =  new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DownloadService.DownloadBinder downloadBinder = (DownloadService.DownloadBinder) service;
            downloadService = downloadBinder.getService();
            isBounded = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBounded = false;
        }
    };

    public void onClickDownloadBox(IsopravvissutiGridViewAdapter.StoryHolder holder, Story story) {

        // Network is checked first, then free space, then the binding; if unbound the tap is
        // ignored without a message.
        if (!NetworkUtils.INSTANCE.isNetworkAvailable()) {
            UIutils.showPopUp(this, R.string.call_title, R.string.call_nonetworkverify, null);
        } else if (!ResourceUtils.isFreeSpaceAvailable(this)) {
            UIutils.showPopUp(this, NetEngine.UserAction.FREE_SPACE);
        } else if (isBounded) {
            String storyZip = getZipPath(story);
            String url = NetUtils.getServerNomaUrl(storyZip);
            File pathName = AssetUtils.getFilePath(this, story.getId(), storyZip);
            downloadService.putDownload(url, pathName.toString(), story.getId(), story.getName());
            AnalyticsUtils.event("Stories", "Preloading", story.getName(), 1);
        }
    }

    private String getZipPath(Story story) {
        // Picks the full or "_low" zip by GPU class, e.g. id s1 at version 3 on a weaker GPU gives
        // s1_3_low.zip under "zip" in the story's resource base URL.
        String versionType = GPUPerformance.INSTANCE.isHdGpu() ? "" : "_low";
        String storyName = story.getId() + "_" + story.getStoryVersion() + versionType + ".zip";
        String storyRemotePath = "zip";
        return NetUtils.composePath(story.getResourceBaseUrl(), NetUtils.composePath(storyRemotePath, storyName));
    }
}
