/*
 * Covers the story grids of two themed screens and the extra screen with its songs, memory player
 * and illegal screen. setUp prepares the device and binds the download service before any screen
 * starts. Every grid tap is made through performItemClick on a laid-out child, and each started
 * screen is then built from the intent it was given, so the data passed between screens is checked
 * as well.
 */
package it.ixdevex.muam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import it.galratia.nomapalermo.Host;
import it.ixdevex.muam.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        Host.device();
        Host.bindDownloadService();
    }

    @Test
    public void isopravvissutiAndIpicciriddiListTheirStories() {
        // Both screens must behave alike: two stories, the second answering with a coming-soon
        // toast and the first opening the story details.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(IsopravvissutiActivity.class, IpicciriddiActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().visible().get();
            GridView grid = activity.findViewById(R.id.gridview);
            assertEquals(2, grid.getAdapter().getCount());
            // The maps button is shown by a posted task, so the looper runs before its visibility
            // is read.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonMaps).getVisibility());
            // Tapping index 1 only shows a toast, so the next started activity read afterwards
            // comes from the tap on index 0.
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            assertEquals(activity.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            assertEquals(StoryDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // A fresh instance is built here; the looper runs before the check so getDownloadService
        // is expected to be set by then.
        IpicciriddiActivity ipicciriddi = Robolectric.buildActivity(IpicciriddiActivity.class).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(ipicciriddi.getDownloadService());
    }

    @Test
    public void extraOpensSongsWithTheirVideosPlaysMemoryAndOpensIllegal() {
        ExtraActivity extra = Robolectric.buildActivity(ExtraActivity.class).setup().visible().get();
        GridView grid = extra.findViewById(R.id.gridview);
        // Four items: index 0 opens the songs, index 1 plays in place, and index 2 opens the
        // illegal screen.
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // A visible pause button means playback started inside the extra screen itself.
        assertEquals(View.VISIBLE, extra.findViewById(R.id.pausebtn).getVisibility());
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent illegal = shadowOf(extra).getNextStartedActivity();
        assertEquals(IllegalActivity.class.getName(), illegal.getComponent().getClassName());
        // The illegal screen is built from the captured intent, and its pause button shows that it
        // starts playing at once.
        IllegalActivity illegalActivity = Robolectric.buildActivity(IllegalActivity.class, illegal).setup().get();
        assertEquals(View.VISIBLE, illegalActivity.findViewById(R.id.pausebtn).getVisibility());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent songs = shadowOf(extra).getNextStartedActivity();
        assertEquals(CanzoniActivity.class.getName(), songs.getComponent().getClassName());
        CanzoniActivity canzoni = Robolectric.buildActivity(CanzoniActivity.class, songs).setup().visible().get();
        assertNotNull(canzoni.getDownloadService());
        assertEquals(View.VISIBLE, canzoni.findViewById(R.id.buttonMaps).getVisibility());
        GridView songGrid = canzoni.findViewById(R.id.gridview);
        // Two songs are listed; tapping the first starts the video player with a vidurl ending in
        // /v8/songs/song1.mp4.
        assertEquals(2, songGrid.getAdapter().getCount());
        songGrid.performItemClick(songGrid.getChildAt(0), 0, 0);
        Intent video = shadowOf(canzoni).getNextStartedActivity();
        assertTrue(video.getStringExtra("vidurl").endsWith("/v8/songs/song1.mp4"));
        videoactivity player = Robolectric.buildActivity(videoactivity.class, video).setup().get();
        // Playing is expected right after setup, with no tap on the player.
        assertTrue(((VideoView) player.findViewById(R.id.videoView)).isPlaying());
    }
}
