/*
 * Shows a grid of stories parsed from a locally stored JSON list, opens the details screen for
 * stories marked available, queues a story's zip with a download service, and streams an audio
 * track with play and pause buttons. onCreate builds the views, then either restores the list
 * saved by onSaveInstanceState or parses it again, and hands it to a new grid adapter.
 * DownloadService is bound in onStart and unbound in onStop. onClickDownloadBox sends requests to
 * it, while a Handler loop started in onResume polls it every 500 ms to update the visible cells
 * until onPause cancels the loop. The mediaPlayer field is shared by playSound, pauseSound and
 * onPause.
 */
package it.ixdevex.muam.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.ixdevex.muam.R;
import it.ixdevex.muam.adapter.IpicciriddiGridViewAdapter;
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

public class IpicciriddiActivity extends FragmentActivity {
    /**
     * Bundle key under which onSaveInstanceState stores the story list and onCreate reads it back.
     */
    private static final String BUNDLE_STORIES = "BUNDLE_STORIES";
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 1;
    /**
     * Delay in milliseconds between two runs of refreshDownload.
     */
    private static final long REFRESH_DOWNLOAD = 500;
    private IpicciriddiGridViewAdapter IpicciriddiGridViewAdapter;
    private FloatingActionButton buttonMaps;


    /**
     * Set true in onServiceConnected and false on disconnect or in onStop; downloadService is only
     * used while it is true.
     */
    private boolean isBounded;
    /**
     * Never cleared after unbinding, so read it through getDownloadService or only after checking
     * isBounded.
     */
    private DownloadService downloadService;

    private ExpandableHeightGridView expandableHeightGridView;
    private IpicciriddiGridViewAdapter ipicciriddiGridViewAdapter;
    /**
     * Test stories are already removed, and the adapter is built from this same list, so grid
     * positions index it directly.
     */
    private ArrayList<Story> stories;
    private Handler handler;

private  View pausebtn,soundButton;
private ImageView speakerIcon;
/**
 * Replaced by every playSound call, released by pauseSound and by onPause, and set to null only in
 * onPause.
 */
MediaPlayer mediaPlayer;

    @Override
    protected void onNewIntent(Intent intent) {
        System.out.println("alexa 2");
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Retargets the intent this activity was first started with to this class and starts it again;
     * the intent passed in is not read.
     */
    protected void handleIntent(Intent intent) {

        System.out.println("alexa 22");
        getIntent().setClass(this, IpicciriddiActivity.class);
        startActivity(getIntent());

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("Test alex ");
        super.onCreate(savedInstanceState);
        UIutils.setOrientation(this);
        setContentView(R.layout.activity_ipicciriddi);
        speakerIcon = findViewById(R.id.speaker_icon);
        soundButton=findViewById(R.id.soundbutton);
        // The pause button shows first because playSound at the end of onCreate starts the audio
        // straight away.
        soundButton.setVisibility(View.GONE);
        soundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                playSound();
            }
        });
        pausebtn=findViewById(R.id.pausebtn);
        pausebtn.setVisibility(View.VISIBLE);
        pausebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                pauseSound();
            }
        });
        showSpeaker();
        UIutils.setupWindowAnimations(this);
        UIutils.setupHeader(this, findViewById(R.id.scrollView), getString(R.string.ippicci_titles));
        expandableHeightGridView = findViewById(R.id.gridview);
        expandableHeightGridView.setExpanded(true);
        expandableHeightGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Story story = stories.get(position);
                System.out.println(story);
                if (story.getAvailableStory()) {
                    Intent intent = StoryDetailsActivity.getIntent(IpicciriddiActivity.this, story);
                    Bundle options;
                    // Scene transitions need API 21; below that the options stay null and the
                    // details screen opens with a plain start.
                    if (Build.VERSION.SDK_INT >= 21) {
                        options = ActivityOptions.makeSceneTransitionAnimation(IpicciriddiActivity.this).toBundle();
                    } else {
                        options = null;
                    }
                    startActivity(intent, options);
                } else {
                    // Stories not marked available never open; they only show a toast.
                    Toast.makeText(IpicciriddiActivity.this, R.string.coming_soon, Toast.LENGTH_LONG).show();
                }
            }
        });
        buttonMaps = findViewById(R.id.buttonMaps);


        final View fixedView = findViewById(R.id.noma_background_content);
        final LinkScrollView scrollViewContent = findViewById(R.id.scrollView);
        // The background view moves with the scroll view; post queues the reset to the top and
        // zero translation on the main thread, so it runs after onCreate returns.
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
        // Only in landscape; the bottom margin comes out negative and pushes the background past
        // the bottom edge, e.g. 1920x1080 with an offset of 40 and a status bar of 60 gives 1080 -
        // 1920 - 40 - 60 = -940.
        if (size.x > size.y) {
            int offset = (int) Math.ceil(getResources().getDimension(R.dimen.noma_bg_offset));
            int marginBottom = size.y - size.x - offset - UIutils.getStatusBarHeight(this);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fixedView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, marginBottom);
            fixedView.setLayoutParams(layoutParams);
        }

        // A fresh start parses the JSON; after recreation the saved list is reused, and parsing
        // only happens again if none was saved.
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
        // Must exist before onResume posts refreshDownload; onResume always follows onCreate, so
        // it is set in time.
        handler = new Handler();
        playSound();


    }


    /**
     * Loads a bitmap from the local asset path built by composePath and fades it in on the speaker
     * icon.
     */
    private void showSpeaker() {
        final Animation a = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        String path = AssetUtils.getLocalPath(NetUtils.composePath("story11", "jovanotti.png"));
        Bitmap b = ResourceUtils.getBitmap(this, path);
        speakerIcon.setImageBitmap(b);
        speakerIcon.startAnimation(a);

    }


    /**
     * Each call builds a new player, so playing after a pause always starts from the beginning.
     * The stream is prepared asynchronously and starts once it is ready. On IOException the error
     * is only logged.
     */
    private void playSound() {
        pausebtn.setVisibility(View.VISIBLE);
        soundButton.setVisibility(View.GONE);
        mediaPlayer=new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource("https://content.example/contents/v8/Piciriddi/jovanotti.mp3");
            // The ready listener is registered before prepareAsync, so the start call cannot be
            // missed when preparing ends.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync(); // might take long! (for buffering, etc)
            pausebtn.setVisibility(View.VISIBLE);





            // When the track ends, pauseSound swaps the buttons back and releases the player, so
            // the next tap on play goes through playSound again.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    pauseSound();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void pauseSound() {
        // Shows play and hides pause, the reverse of playSound.
        pausebtn.setVisibility(View.GONE);
        soundButton.setVisibility(View.VISIBLE);

        // the player is released and cleared in onPause
        if (mediaPlayer != null) {
            // A player that failed to load or is still preparing cannot be stopped.
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            // After release the player cannot be reused, which is why playSound always creates a
            // new one.
            mediaPlayer.reset();
            mediaPlayer.release();
        }


    }



    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.screen("Le storie / Lista");
        // The first run happens at once, and each run posts the next one.
        handler.post(refreshDownload);



    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nulling the field after release makes a later pauseSound skip the player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }


        // Passing null drops every pending post on this handler, including the next
        // refreshDownload, which ends the polling loop.
        handler.removeCallbacksAndMessages(null);
    }
    // Periodically refreshes the download state of the visible items
    Runnable refreshDownload = new Runnable() {
        @Override
        public void run() {
            // Each visible cell's tag holds its StoryHolder; setState receives null while the
            // service is not bound.
            int first = expandableHeightGridView.getFirstVisiblePosition();
            int last = expandableHeightGridView.getLastVisiblePosition();
            for (int i = first; i <= last; i++) {
                IpicciriddiGridViewAdapter.StoryHolder holder = (IpicciriddiGridViewAdapter.StoryHolder) expandableHeightGridView.getChildAt(i).getTag();
                holder.setState(getDownloadService());
            }
            handler.postDelayed(refreshDownload, REFRESH_DOWNLOAD);
        }
    };

    private void setGeofence() {
    }

    private void getStories() {
        System.out.print("ALEX 1");
        String filename = "ipicciriddi.json";
        System.out.print(filename);
        String localpath = AssetUtils.getLocalPath(filename);
        System.out.print("ALEX 2");
        NomaStoriesReply result = ResourceUtils.getGSon(this, localpath, NomaStoriesReply.class);
        // Registers the parsed file name with the download manager before the list is used.
        DownloaderManager.INSTANCE.put(filename);
        result.makeTranslation();

        stories = result.getStories();
        // Removing through the iterator avoids the ConcurrentModificationException that
        // list.remove would cause during iteration.
        Iterator<Story> iterator = stories.iterator();
        while (iterator.hasNext()) {
            Story story = iterator.next();
            if (story.isTestStory()) iterator.remove();
        }

        setUi();
        setGeofence();
    }
    private void setUi() {
        // A new adapter is built on each call, from the current stories list.
        ipicciriddiGridViewAdapter = new IpicciriddiGridViewAdapter(this, stories);
        expandableHeightGridView.setAdapter(ipicciriddiGridViewAdapter);

        showButtonMaps();
    }

    private void showButtonMaps() {
        // Slides the maps button up from 200 pixels below its place over 500 ms; it becomes
        // visible when the animation starts.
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
        // With no list yet nothing is saved, and onCreate will parse the JSON again.
        if (stories != null) {
            outState.putParcelableArrayList(BUNDLE_STORIES, stories);
        }
        super.onSaveInstanceState(outState);
    }

    public void onClickBackArrow(View view) {
        Bundle options = null;
        // Goes back by starting MainActivity, with a scene transition on API 21 and later, instead
        // of finishing this activity.
        final Intent intentBack = new Intent(this, MainActivity.class);
        if (Build.VERSION.SDK_INT >= 21)
            options = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
        startActivity(intentBack, options);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if needed; the connection callback arrives later,
        // so isBounded stays false until then.
        bindService(new Intent(this, DownloadService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart always binds, so the binding is released here whether or not it has connected.
        unbindService(serviceConnection);
        isBounded = false;
    }

    /**
     * Returns null whenever the service is not bound, and callers must handle that.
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

    /**
     * Checks run in order: no network or too little free space shows a popup, and an unbound
     * service means nothing happens; only when all three pass is the zip queued and an analytics
     * event sent.
     */
    public void onClickDownloadBox(IpicciriddiGridViewAdapter.StoryHolder holder, Story story) {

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

    /**
     * Builds the remote zip path, e.g. id s1, version 3 on a non-HD GPU gives s1_3_low.zip, placed
     * under "zip" within the story's resource base URL, with each part joined by composePath.
     */
    private String getZipPath(Story story) {
        String versionType = GPUPerformance.INSTANCE.isHdGpu() ? "" : "_low";
        String storyName = story.getId() + "_" + story.getStoryVersion() + versionType + ".zip";
        String storyRemotePath = "zip";
        return NetUtils.composePath(story.getResourceBaseUrl(), NetUtils.composePath(storyRemotePath, storyName));
    }
}
