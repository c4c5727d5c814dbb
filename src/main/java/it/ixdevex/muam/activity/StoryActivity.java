/*
 * Lists the stories read from a local stories.json in an expandable grid and handles downloads and
 * the map for them. onCreate needs the fine-location permission and closes the activity without
 * it. It either loads the list or restores it from the saved state. The DownloadService is bound
 * between onStart and onStop. While the activity is resumed, a handler loop refreshes the download
 * state of the visible grid cells every 500 ms from that service. Taps on a cell open the story
 * details, or its download box queues a zip download through the service. The map button asks for
 * the location permission again if it has been revoked.
 */
package it.ixdevex.muam.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import it.ixdevex.muam.R;
import it.ixdevex.muam.adapter.StoryGridViewAdapter;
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

public class StoryActivity extends FragmentActivity {

    private static final String BUNDLE_STORIES = "BUNDLE_STORIES";
    /**
     * Delay between two passes of refreshDownload.
     */
    private static final long REFRESH_DOWNLOAD = 500; //milliseconds

    private StoryGridViewAdapter storyGridViewAdapter;
    private ExpandableHeightGridView expandableHeightGridView;
    private ArrayList<Story> stories;
    private boolean isBounded;
    private DownloadService downloadService;
    private FloatingActionButton buttonMaps;
    private Handler handler;

    @Override
    protected void onNewIntent(Intent intent) {
        System.out.println("yasira 2");
        super.onNewIntent(intent);
        handleIntent(intent);

    }

    /**
     * Sets the activity's stored intent, from getIntent() and not the argument, to target this
     * class and starts it again.
     */
    protected void handleIntent(Intent intent) {
        System.out.println("yasira 22");
        getIntent().setClass(this, StoryActivity.class);
        startActivity(getIntent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIutils.setOrientation(this);
        setContentView(R.layout.activity_story);
        UIutils.setupWindowAnimations(this);

        expandableHeightGridView = findViewById(R.id.gridview);
        expandableHeightGridView.setExpanded(true);
        expandableHeightGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                System.out.println(id);
                System.out.println(position);


                // Grid positions index straight into stories, which matches the list the adapter
                // was built from in setUi.
                Story story = stories.get(position);
                if (story.getAvailableStory()) {
                    Intent intent = StoryDetailsActivity.getIntent(StoryActivity.this, story);
                    // A scene transition bundle exists only on Lollipop and later; on older
                    // versions null is passed, which startActivity takes as no options.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        bundle = ActivityOptions.makeSceneTransitionAnimation(StoryActivity.this).toBundle();
                    }
                    startActivity(intent, bundle);
                } else {
                    Toast.makeText(StoryActivity.this, R.string.coming_soon, Toast.LENGTH_LONG).show();
                }
            }
        });

        buttonMaps = findViewById(R.id.buttonMaps);

        final View fixedView = findViewById(R.id.noma_background_content);
        final LinkScrollView scrollViewContent = findViewById(R.id.scrollView);
        scrollViewContent.setViewSlave(fixedView);
        scrollViewContent.post(new Runnable() {
            @Override
            public void run() {
                scrollViewContent.scrollTo(0,0);
                fixedView.setTranslationY(0);
            }
        });
        //adjust the bottom margin of the background view
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // In landscape the bottom margin is negative. For example, a 1920×1080 display with a 40
        // px offset and a 60 px status bar gives (1080 − 1920) − 40 − 60 = −940, so the background
        // extends 940 px below the bottom of its parent.
        if( size.x > size.y ) { //landscape mode
            int margin_top  = (int) Math.ceil(getResources().getDimension(R.dimen.noma_bg_offset));
            int margin_bottom = (size.y - size.x) - margin_top - UIutils.getStatusBarHeight(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fixedView.getLayoutParams();
            params.setMargins(0, 0, 0, margin_bottom);
            fixedView.setLayoutParams(params);
        }

        // The handler is created only in this branch. Without the permission, finish() in onCreate
        // means onResume, which uses the handler, is not reached.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (savedInstanceState == null) {
                getStories();
            } else {
                // A saved list skips reading the file again; a missing entry, as when
                // onSaveInstanceState had no stories, falls back to getStories.
                stories = savedInstanceState.getParcelableArrayList(BUNDLE_STORIES);
                if(stories != null){
                    setUi();
                    setGeofence();
                } else {
                    getStories();
                }
            }
            handler = new Handler();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.screen("Le storie / Lista");
        // Starts the refresh loop; onPause removes every pending callback on the handler, so only
        // one loop runs while the activity is resumed.
        handler.post(refreshDownload);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Updates each visible cell's holder with the bound service, or null while unbound, and then
     * posts itself again after REFRESH_DOWNLOAD. With no visible children the last position is one
     * below the first, so the loop body is skipped.
     */
    Runnable refreshDownload = new Runnable() {
        @Override
        public void run() {
            for (int i = expandableHeightGridView.getFirstVisiblePosition(), max = expandableHeightGridView.getLastVisiblePosition(); i <= max; i++) {
                StoryGridViewAdapter.StoryHolder holder = (StoryGridViewAdapter.StoryHolder) expandableHeightGridView.getChildAt(i).getTag();
                holder.setState(getDownloadService());
            }
            handler.postDelayed(refreshDownload, REFRESH_DOWNLOAD);
        }
    };

    /**
     * Parses the local stories.json with Gson, passes its name to DownloaderManager and applies
     * translations before reading the list. Test stories are dropped through the iterator, because
     * removing from the list inside a for-each would throw ConcurrentModificationException.
     */
    private void getStories() {
        String localPath = AssetUtils.getLocalPath("stories.json");
        NomaStoriesReply nomaReply = ResourceUtils.getGSon(this, localPath, NomaStoriesReply.class);
        DownloaderManager.INSTANCE.put("stories.json");
        nomaReply.makeTranslation();
        stories = nomaReply.getStories();
        Iterator<Story> it = stories.iterator();
        while (it.hasNext()) {
            Story story = it.next();
            if(story.isTestStory())
                it.remove();
        }

        // Both load paths end by building the adapter and setting the geofence, in that order.
        setUi();
        setGeofence();
    }

    private void setUi() {
        storyGridViewAdapter = new StoryGridViewAdapter(this, stories);
        expandableHeightGridView.setAdapter(storyGridViewAdapter);
        showButtonMaps();
    }

    private void showButtonMaps() {

        // Slides the map button up from 200 px below its place to its place over 500 ms; it is
        // made visible only when the animation starts.
        ObjectAnimator animation = ObjectAnimator.ofFloat(buttonMaps, View.TRANSLATION_Y, 200, 0).setDuration(500);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                buttonMaps.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animation.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // An empty list is not saved, which is why the restore path in onCreate checks for null.
        if (stories!=null)
            outState.putParcelableArrayList(BUNDLE_STORIES, stories);
        super.onSaveInstanceState(outState);
    }

    private void setGeofence() {
    }

    public void onClickMaps(View v) {
        // The permission is checked again here because it can be revoked after onCreate.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = MapActivity.getIntentForStories(this, stories);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            requestPermission();
        }
    }

    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 1;

    private void requestPermission() {
        // When a rationale is due, the request waits for the user to tap OK on a snackbar that
        // stays until dismissed. Otherwise a short snackbar is shown and the request starts at
        // once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Snackbar.make(expandableHeightGridView, R.string.location_permission_not_available,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(StoryActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_FINE_LOCATION);
                }
            }).show();
        } else {
            Snackbar.make(expandableHeightGridView, R.string.location_permission_not_available, Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the map only when exactly one result comes back for this request code and it is a
        // grant; this launch adds no FLAG_ACTIVITY_NEW_TASK, unlike onClickMaps.
        if (requestCode == MY_PERMISSIONS_REQUEST_FINE_LOCATION && grantResults.length == 1 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // call again
            startActivity(MapActivity.getIntentForStories(this, stories));
        }
    }

    public void onClickBackArrow(View v) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound in onStart and unbound in onStop. isBounded is set only when the connection
        // arrives.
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
            // The cast works only when the service returns its DownloadBinder, that is, a binder
            // from the same process.
            DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
            downloadService = binder.getService();
            isBounded = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBounded = false;
        }
    };

    /**
     * Returns null until the connection arrives and again after a disconnect or onStop, so callers
     * must handle null.
     */
    public DownloadService getDownloadService(){
        return (isBounded == true) ? downloadService : null;
    }

    /**
     * Checks run in order: network, then free space, then binding. The first two failures call
     * setDownloadBoxClickListener on the holder and show a popup. When the service is not yet
     * bound, the tap does nothing. Otherwise the zip URL and the per-story output file are built
     * and the download is queued with the story id and name.
     */
    public void onClickDownloadBox(StoryGridViewAdapter.StoryHolder holder, Story story) {
        if (!NetworkUtils.INSTANCE.isNetworkAvailable()) {
            holder.setDownloadBoxClickListener();
            UIutils.showPopUp(this, R.string.call_title, Integer.valueOf(R.string.call_nonetworkverify),null);

        } else if (!ResourceUtils.isFreeSpaceAvailable(this)) {
            holder.setDownloadBoxClickListener();
            UIutils.showPopUp(this, NetEngine.UserAction.FREE_SPACE);
        } else if (isBounded) {
            String fileName = getZipPath(story);
            String url = NetUtils.getServerNomaUrl(fileName);
            File outputFile = AssetUtils.getFilePath(this, story.getId(), fileName);
            downloadService.putDownload(url, outputFile.toString(), story.getId(), story.getName());
            AnalyticsUtils.event("Stories", "Preloading", story.getName(), 1L);
        }
    }

    /**
     * Builds "<id>_<version>.zip" under a "zip" folder of the story's resource base URL, adding
     * "_low" when the GPU is not HD. For example, id 12 with version 3 gives 12_3.zip on an HD GPU
     * and 12_3_low.zip otherwise.
     */
    private String getZipPath(Story story) {
        String relativePath = NetUtils.composePath("zip", story.getId() + "_" + story.getStoryVersion() +
                (GPUPerformance.INSTANCE.isHdGpu() ? "" : "_low" ) + ".zip");
        return NetUtils.composePath(story.getResourceBaseUrl(), relativePath);
    }
}
