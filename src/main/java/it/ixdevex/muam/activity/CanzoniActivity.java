/*
 * Lists the songs read from a bundled JSON file in a grid, and tapping one opens videoactivity
 * with that story's sound URL. While the activity is started it binds to DownloadService. While it
 * is resumed, a Handler loop pushes that service into each visible cell every 500 ms so the cells
 * can show download state. The story list survives recreation through the saved-instance Bundle,
 * so the JSON is parsed again only when nothing was saved. onClickDownloadBox queues a story's zip
 * on the bound service after network and free-space checks.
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

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.ixdevex.muam.R;
import it.ixdevex.muam.adapter.CanzoniGridViewAdapter;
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

public class CanzoniActivity extends FragmentActivity {

    /**
     * Key under which the parsed story list is saved and restored across recreation.
     */
    private static final String BUNDLE_STORIES = "BUNDLE_STORIES";
    /**
     * Delay in milliseconds between two runs of refreshDownload.
     */
    private static final long REFRESH_DOWNLOAD = 500;
    private CanzoniGridViewAdapter CanzoniGridViewAdapter;
    private FloatingActionButton buttonMaps;
    private ExpandableHeightGridView expandableHeightGridView;
    private Handler handler;
    private DownloadService downloadService;
    /**
     * True only from onServiceConnected until onServiceDisconnected or onStop; it guards every use
     * of downloadService.
     */
    private boolean isBounded;
    private ArrayList<Story> stories;
    /**
     * Walks the visible grid positions and hands the current service, or null until bound, to each
     * cell's StoryHolder tag. It then reschedules itself, so it repeats every 500 ms from onResume
     * until onPause clears the handler.
     */
    Runnable refreshDownload = new Runnable() {
        @Override
        public void run() {
            int first = expandableHeightGridView.getFirstVisiblePosition();
            int last = expandableHeightGridView.getLastVisiblePosition();

            for (; first <= last; first++) {
                ((CanzoniGridViewAdapter.StoryHolder) expandableHeightGridView
                        .getChildAt(first).getTag()).setState(getDownloadService());
            }
            handler.postDelayed(refreshDownload, REFRESH_DOWNLOAD);
        }
    };


    @Override
    protected void onNewIntent(Intent intent) {
        System.out.println("yasira 2");
        super.onNewIntent(intent);


        handleIntent(intent);
    }


    /**
     * Starts this activity again with the intent it was first launched with, retargeted to this
     * class; the intent argument itself is not read.
     */
    protected void handleIntent(Intent intent) {
        System.out.println("yasira 22");
        getIntent().setClass(this, CanzoniActivity.class);
        startActivity(getIntent());

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIutils.setOrientation(this);
        setContentView(R.layout.activity_canzoni_nomafia);
        UIutils.setupWindowAnimations(this);

        UIutils.setupHeader(this, findViewById(R.id.scrollView), getString(R.string.story_titles));

        expandableHeightGridView = findViewById(R.id.gridview);
        expandableHeightGridView.setExpanded(true);

        expandableHeightGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The position indexes straight into stories, the same list the adapter was built
                // from in setUi.
                Story story = stories.get(position);

                System.out.println("testt ");
                System.out.println(story.getSoundUrl());

                Intent intent = new Intent(CanzoniActivity.this, videoactivity.class);




                // The receiving activity reads the URL from the "vidurl" extra.
                intent.putExtra("vidurl",story.getSoundUrl());
                startActivity(intent);






            }
        });


        buttonMaps = findViewById(R.id.buttonMaps);

        final View fixedView = findViewById(R.id.noma_background_content);
        final LinkScrollView scrollViewContent = findViewById(R.id.scrollView);
        // Ties fixedView to the scroll view. The posted reset runs after layout, so the list
        // starts at the top with the background unshifted.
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
        // In landscape the background's bottom margin is set from the screen sizes. For example,
        // width 1920, height 1080, offset 40 px and status bar 60 px give 1080 - 1920 - 40 - 60 =
        // -940.
        if (size.x > size.y) {
            int offset = (int) Math.ceil(getResources().getDimension(R.dimen.noma_bg_offset));
            int margin = size.y - size.x - offset - UIutils.getStatusBarHeight(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fixedView.getLayoutParams();
            params.setMargins(0, 0, 0, margin);
            fixedView.setLayoutParams(params);
        }


        // A saved list is reused as it is; a missing one, as on first start, triggers a fresh
        // parse.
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
        // Created here so that it exists before onResume first posts refreshDownload.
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
        // Passing null removes every pending callback on this handler, which stops the
        // refreshDownload loop until the next onResume.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Parses canzoni.json from its local path into a NomaStoriesReply and applies makeTranslation.
     * It keeps the story list without test stories, then builds the grid.
     */
    private void getStories() {
        System.out.print("YASIR 1");

           String fileName = "canzoni.json";
        System.out.print(fileName);


        String path = AssetUtils.getLocalPath(fileName);
        System.out.print("YASIR 2");
        NomaStoriesReply nomaStoryReply = ResourceUtils.getGSon(this, path, NomaStoriesReply.class);

        DownloaderManager.INSTANCE.put(fileName);

        nomaStoryReply.makeTranslation();
        this.stories = nomaStoryReply.getStories();

        // Removing through the iterator avoids the ConcurrentModificationException that a list
        // remove inside the loop would throw.
        for (Iterator i = this.stories.iterator(); i.hasNext();) {
            Story story = (Story)i.next();
            if (story.isTestStory()) {
                i.remove();
            }
        }

        setUi();
        setGeofence();
    }

    /**
     * Replaces any earlier adapter, so each call rebinds the grid to the current list and replays
     * the button animation.
     */
    private void setUi() {
        CanzoniGridViewAdapter = new CanzoniGridViewAdapter(this, stories);
        expandableHeightGridView.setAdapter(CanzoniGridViewAdapter);
        showButtonMaps();
    }

    private void showButtonMaps() {
        // Slides the map button up 200 px into place over 500 ms and makes it visible as the slide
        // starts.
        ObjectAnimator animator = ObjectAnimator.ofFloat(buttonMaps, View.TRANSLATION_Y, 200, 0).setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                CanzoniActivity.this.buttonMaps.setVisibility(View.VISIBLE);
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

        animator.start();
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved before stories is loaded, and onCreate then falls back to parsing
        // again.
        if (stories != null) {
            outState.putParcelableArrayList(BUNDLE_STORIES, stories);
        }
        super.onSaveInstanceState(outState);
    }


    public void onClickBackArrow(View view) {
        // Opens MainActivity rather than finishing this one. The scene-transition bundle is used
        // only on API 21 and up; below that, null gives the default animation.
        startActivity(new Intent(this, MainActivity.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? ActivityOptions.makeSceneTransitionAnimation(this).toBundle() : null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates DownloadService if it is not running, and the service arrives
        // later through serviceConnection.
        bindService(new Intent(this, DownloadService.class), serviceConnection, BIND_AUTO_CREATE);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // onStart always binds, so the binding is released here whether or not it has connected.
        unbindService(serviceConnection);
        isBounded = false;

    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only if DownloadService hands back a DownloadBinder from its binding.
            DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;

            //get service
            downloadService = binder.getService();
            isBounded = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBounded = false;
        }
    };

    public DownloadService getDownloadService() {
        // Returns null while unbound, so callers such as refreshDownload must accept null.
        return isBounded ? downloadService : null;
    }

    /**
     * Shows a no-network popup, else a free-space popup, else queues the download. If the service
     * is not bound yet, the tap does nothing.
     */
    public void onClickDownloadBox(CanzoniGridViewAdapter.StoryHolder box, Story story) {
        if (!NetworkUtils.INSTANCE.isNetworkAvailable()) {
            UIutils.showPopUp(this, R.string.call_title, R.string.call_nonetworkverify, null);
        } else if (!ResourceUtils.isFreeSpaceAvailable(this)) {
            UIutils.showPopUp(this, NetEngine.UserAction.FREE_SPACE);
        } else {
            if (isBounded) {
                // The same relative zip path is used for the server URL and for the local target
                // file under the story id.
                String internalPath = getZipPath(story);
                String dUrl = NetUtils.getServerNomaUrl(internalPath);
                File filePath = AssetUtils.getFilePath(this, story.getId(), internalPath);
                downloadService.putDownload(dUrl, filePath.toString(), story.getId(), story.getName());

                AnalyticsUtils.event("Stories", "Preloading", story.getName(), 1);
            }
        }
    }

    private String getZipPath(Story story) {
        // Builds zip/<id>_<version>[_low].zip under the story's resource base. For example, id 7
        // and version 2 give 7_2.zip on an HD GPU and 7_2_low.zip otherwise.
        String externalPath = NetUtils.composePath("zip", story.getId() + "_" + story.getStoryVersion() + (GPUPerformance.INSTANCE.isHdGpu() ? "" : "_low") + ".zip");
        return NetUtils.composePath(story.getResourceBaseUrl(), externalPath);
    }

    /***************** Geofence ***************/

    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 1;

    private void setGeofence() {
    }

}
