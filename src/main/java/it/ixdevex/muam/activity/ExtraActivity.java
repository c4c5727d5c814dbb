/*
 * Lists the extra entries read from a bundled JSON file in a grid and routes a tap by the entry's
 * name. Three outcomes are possible: one entry opens CanzoniActivity, one streams audio through a
 * MediaPlayer with a pause button to stop it, and any other available entry opens IllegalActivity.
 * Unavailable entries show a coming-soon toast instead. As in the song list, the activity binds to
 * DownloadService while started and refreshes the visible cells every 500 ms while resumed.
 * onClickDownloadBox queues a story zip on that service after network and free-space checks. The
 * parsed list is kept across recreation in the saved-instance Bundle.
 */
package it.ixdevex.muam.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import it.ixdevex.muam.adapter.ExtraGridViewAdapter;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ExtraActivity extends FragmentActivity {

    /**
     * Key under which the parsed entry list is saved and restored across recreation.
     */
    private static final String BUNDLE_STORIES = "BUNDLE_STORIES";
    /**
     * Delay in milliseconds between two runs of refreshDownload.
     */
    private static final long REFRESH_DOWNLOAD = 500;
    /**
     * Current audio player. It is null until the first stream, and after the pause button releases
     * it the reference is kept, so onDestroy and the next play still call release on it.
     */
    MediaPlayer mediaPlayer;
    private ExtraGridViewAdapter ExtraGridViewAdapter;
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
    private View pausebtn;
    /**
     * Passes the current service, or null until bound, to the StoryHolder tag of each visible
     * cell. It then reposts itself, so it repeats every 500 ms until onPause clears the handler.
     */
    Runnable refreshDownload = new Runnable() {
        @Override
        public void run() {
            int first = expandableHeightGridView.getFirstVisiblePosition();
            int last = expandableHeightGridView.getLastVisiblePosition();

            for (; first <= last; first++) {
                ((ExtraGridViewAdapter.StoryHolder) expandableHeightGridView
                        .getChildAt(first).getTag()).setState(getDownloadService());
            }
            handler.postDelayed(refreshDownload, REFRESH_DOWNLOAD);
        }
    };
    private ExtraGridViewAdapter extraGridViewAdapter;


    @Override
    protected void onNewIntent(Intent intent) {
        System.out.println("yasira 2");
        super.onNewIntent(intent);


        handleIntent(intent);
    }


    /**
     * Starts this activity again with its original launch intent, retargeted to this class; the
     * intent argument is not read.
     */
    protected void handleIntent(Intent intent) {
        System.out.println("yasira 22");
        getIntent().setClass(this, ExtraActivity.class);
        startActivity(getIntent());

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIutils.setOrientation(this);
        setContentView(R.layout.activity_extra);

        // The button ends up GONE, so it takes no layout space until a stream starts.
        pausebtn = findViewById(R.id.pausebtn);
        pausebtn.setVisibility(View.INVISIBLE);
        pausebtn.setVisibility(View.GONE);


        pausebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: stop, reset, then release. A released player cannot be reused, so
                // the next play creates a new MediaPlayer. One still preparing cannot be stopped.
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                // Hides the button again once the player has been freed.
                pausebtn = findViewById(R.id.pausebtn);
                pausebtn.setVisibility(View.INVISIBLE);
                pausebtn.setVisibility(View.GONE);
            }
        });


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


                System.out.println(story.getName());

                // Entries not marked available only show the coming-soon toast.
                if (story.getAvailableStory()) {




                    // Routing is by an exact, case-sensitive match on the entry's name.
                    if (story.getName().equals("CANZONI NOmafia")) {

                        Intent intent2 = new Intent(ExtraActivity.this, CanzoniActivity.class);


                        startActivity(intent2);


                    }
                    else if (story.getName().equals("8D DI MEMORIA")) {

                        String url = story.getSoundUrl();
                        // The stream is prepared asynchronously and starts once it is ready. If
                        // setDataSource throws IOException, the pause button stays hidden. A
                        // player still playing from an earlier tap is released first.
                        if (mediaPlayer != null)
                            mediaPlayer.release();
                        mediaPlayer = new MediaPlayer();

                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        try {
                            mediaPlayer.setDataSource(url);
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                }
                            });
                            mediaPlayer.prepareAsync();


                            // The button is shown as soon as preparation starts, before any sound
                            // is heard.
                            pausebtn.setVisibility(View.VISIBLE);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {


                        // Every other available entry opens IllegalActivity.
                        Intent intent2 = new Intent(ExtraActivity.this, IllegalActivity.class);


                        startActivity(intent2);
                    }



                } else {
                    Toast.makeText(ExtraActivity.this, R.string.coming_soon, Toast.LENGTH_LONG).show();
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
                // The posted reset runs after layout, so the list starts at the top with the
                // linked background unshifted.
                scrollViewContent.scrollTo(0, 0);
                fixedView.setTranslationY(0);
            }
        });

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // In landscape the bottom margin is set from the screen sizes. For example, width 1920,
        // height 1080, offset 40 px and status bar 60 px give 1080 - 1920 - 40 - 60 = -940.
        if (size.x > size.y) {
            int offset = (int) Math.ceil(getResources().getDimension(R.dimen.noma_bg_offset));
            int margin = size.y - size.x - offset - UIutils.getStatusBarHeight(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fixedView.getLayoutParams();
            params.setMargins(0, 0, 0, margin);
            fixedView.setLayoutParams(params);
        }


        // A saved list is reused as it is; a missing one triggers a fresh parse.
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
        // Null removes every pending callback on this handler, which ends the refresh loop until
        // the next onResume.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's resources when the activity is destroyed, so streaming does not
        // outlive it.
        if (mediaPlayer != null)
            mediaPlayer.release();
    }


    /**
     * Parses extra.json from its local path into a NomaStoriesReply and applies makeTranslation.
     * It keeps the story list without test stories, then builds the grid.
     */
    private void getStories() {
        System.out.print("YASIR 1");

        String fileName = "extra.json";
        System.out.print(fileName);


        String path = AssetUtils.getLocalPath(fileName);
        System.out.print("YASIR 2");
        NomaStoriesReply nomaStoryReply = ResourceUtils.getGSon(this, path, NomaStoriesReply.class);

        DownloaderManager.INSTANCE.put(fileName);

        nomaStoryReply.makeTranslation();
        this.stories = nomaStoryReply.getStories();

        // Removing through the iterator avoids the ConcurrentModificationException that a direct
        // list remove inside the loop would throw.
        for (Iterator i = this.stories.iterator(); i.hasNext();) {
            Story story = (Story)i.next();
            if (story.isTestStory()) {
                i.remove();
            }
        }

        setUi();
        setGeofence();
    }

    private void setUi() {
        // Replaces any earlier adapter, so each call rebinds the grid to the current list.
        ExtraGridViewAdapter = new ExtraGridViewAdapter(this, stories);
        expandableHeightGridView.setAdapter(ExtraGridViewAdapter);
        showButtonMaps();
    }

    private void showButtonMaps() {
        // Slides the map button up 200 px over 500 ms. Because it is set INVISIBLE as the slide
        // starts, the button stays hidden throughout.
        ObjectAnimator animator = ObjectAnimator.ofFloat(buttonMaps, View.TRANSLATION_Y, 200, 0).setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                ExtraActivity.this.buttonMaps.setVisibility(View.INVISIBLE);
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
        // Opens MainActivity rather than finishing this one, with a scene transition only on API
        // 21 and up.
        startActivity(new Intent(this, MainActivity.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? ActivityOptions.makeSceneTransitionAnimation(this).toBundle() : null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, DownloadService.class);
        // BIND_AUTO_CREATE creates DownloadService if needed, and the service arrives later
        // through serviceConnection.
        this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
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
        // Returns null while unbound, so refreshDownload and other callers must accept null.
        return isBounded ? downloadService : null;
    }

    /**
     * Checks the network first and free space second. It queues the download only when the service
     * is bound; otherwise the tap has no effect.
     */
    public void onClickDownloadBox(ExtraGridViewAdapter.StoryHolder box, Story story) {
        if (!NetworkUtils.INSTANCE.isNetworkAvailable()) {
            UIutils.showPopUp(this, R.string.call_title, R.string.call_nonetworkverify, null);
        } else if (!ResourceUtils.isFreeSpaceAvailable(this)) {
            UIutils.showPopUp(this, NetEngine.UserAction.FREE_SPACE);
        } else {
            if (isBounded) {
                // The same relative zip path becomes the server URL and the local target file
                // under the story id.
                String internalPath = getZipPath(story);
                String dUrl = NetUtils.getServerNomaUrl(internalPath);
                File filePath = AssetUtils.getFilePath(this, story.getId(), internalPath);
                downloadService.putDownload(dUrl, filePath.toString(), story.getId(), story.getName());

                AnalyticsUtils.event("Stories", "Preloading", story.getName(), 1);
            }
        }
    }

    private String getZipPath(Story story) {
        // Builds zip/<id>_<version>[_low].zip under the story's resource base. For example, id 3
        // and version 1 give 3_1.zip on an HD GPU and 3_1_low.zip otherwise.
        String externalPath = NetUtils.composePath("zip", story.getId() + "_" + story.getStoryVersion() + (GPUPerformance.INSTANCE.isHdGpu() ? "" : "_low") + ".zip");
        return NetUtils.composePath(story.getResourceBaseUrl(), externalPath);
    }

    /***************** Geofence ***************/

    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 1;

    private void setGeofence() {
    }

}
