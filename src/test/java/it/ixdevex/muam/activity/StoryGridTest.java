/*
 * Checks the main story grid against a local content server started per test: taps on a ready and
 * on a coming-soon story, a full download of s1 and the resulting files, and the map button.
 * Further tests cover a tap on the download box with no network, the rebinding of a recycled cell
 * by the adapter, and a relaunch triggered by a new intent. The download service is bound before
 * each screen is built; the grid test keeps the service so it can poll the download state.
 */
package it.ixdevex.muam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import it.galratia.nomapalermo.Host;
import it.ixdevex.muam.R;
import it.ixdevex.muam.network.bean.Story;
import it.ixdevex.muam.service.DownloadService;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StoryGridTest {

    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.serve(0);
        Host.device();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void gridOpensDetailsToastsComingSoonDownloadsAndOpensTheMap() throws Exception {
        DownloadService service = Host.bindDownloadService();
        StoryActivity activity = Robolectric.buildActivity(StoryActivity.class).setup().visible().get();
        GridView grid = activity.findViewById(R.id.gridview);
        // The grid holds two stories; index 0 is s1 and index 1 is coming soon.
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(activity.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());
        // A coming-soon tap must start nothing, so null is read here.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoryDetailsActivity.class.getName(), details.getComponent().getClassName());

        // The tap on the download box fetches s1 from the local server, and the test polls the
        // service for up to 10 s until the state is DOWNLOADED.
        grid.getChildAt(0).findViewById(R.id.download_box).performClick();
        Host.idleUntil(() -> service.getState("s1") == DownloadService.DOWNLOADED, 10000);
        assertEquals(DownloadService.DOWNLOADED, service.getState("s1"));
        File story = new File(activity.getFilesDir(), "muam/s1");
        assertTrue(new File(story, "s1.json").exists());
        // The story JSON lands directly in muam/s1, with no nested s1 folder.
        assertFalse(new File(story, "s1").exists());

        activity.onClickMaps(null);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheDownloadAsksToCheckIt() {
        DownloadService service = Host.bindDownloadService();
        StoryActivity activity = Robolectric.buildActivity(StoryActivity.class).setup().visible().get();
        // The network is removed after the screen is up, so the lack of a connection is noticed at
        // tap time.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        View downloadBox = ((GridView) activity.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.download_box);
        downloadBox.performClick();

        AlertDialog popUp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.call_nonetworkverify), shadowOf(popUp).getMessage().toString());
        // The state stays NONE, so nothing was queued.
        assertEquals(DownloadService.NONE, service.getState("s1"));
        // The box takes a tap again.
        assertTrue(downloadBox.hasOnClickListeners());
    }

    @Test
    public void aRecycledCellTakesTheLookAndTapsOfItsNewStory() {
        Host.bindDownloadService();
        StoryActivity activity = Robolectric.buildActivity(StoryActivity.class).setup().visible().get();
        GridView grid = activity.findViewById(R.id.gridview);
        // A cell is built for story 0 and reused for story 1, which loses the download listener.
        // Reusing it again for story 0 must bring back the listener and the black title, so every
        // bind has to set these properties rather than rely on what the cell already holds.
        View cell = grid.getAdapter().getView(0, null, grid);
        grid.getAdapter().getView(1, cell, grid);
        assertFalse(cell.findViewById(R.id.download_box).hasOnClickListeners());

        grid.getAdapter().getView(0, cell, grid);
        assertEquals(activity.getColor(android.R.color.black), ((android.widget.TextView) cell.findViewById(R.id.title)).getCurrentTextColor());
        assertTrue(cell.findViewById(R.id.download_box).hasOnClickListeners());
    }

    @Test
    public void aNewIntentRelaunchesTheScreenWithItsLaunchIntent() {
        Host.bindDownloadService();
        org.robolectric.android.controller.ActivityController<StoryActivity> screen = Robolectric.buildActivity(StoryActivity.class).setup();
        screen.newIntent(new Intent(Host.app(), StoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // Sending a SINGLE_TOP intent to the running screen makes it start itself again, and the
        // new start does not carry the SINGLE_TOP flag.
        assertEquals(0, shadowOf(screen.get()).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
}
