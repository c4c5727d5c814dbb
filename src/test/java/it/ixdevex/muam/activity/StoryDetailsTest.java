/*
 * Runs the story details screen against a local content server that is started before each test
 * and stopped after it. The first test walks the screen: the title, description and escort texts,
 * the escort details, the navigation intent, and the cube button, which downloads and unpacks the
 * resources before starting the cube screen. The second test stops the server so the same button
 * ends in the failure pop-up. The third opens the screen from a deep link.
 */
package it.ixdevex.muam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import it.galratia.nomapalermo.Host;
import it.ixdevex.muam.R;
import it.ixdevex.muam.network.reply.NomaStoryReply;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StoryDetailsTest {

    /**
     * A fresh server is created for each test; tearDown stops it.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.serve(0);
        Host.device();
        Host.bindDownloadService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void detailsShowTheStoryAndTheCubeButtonLoadsItsResources() throws Exception {
        StoryDetailsActivity details = Robolectric.buildActivity(StoryDetailsActivity.class,
                StoryDetailsActivity.getIntent(Host.app(), Host.story(0))).setup().visible().get();
        assertEquals("Via della Memoria", ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals("A walk through the places of those who said no to the mafia.",
                ((TextView) details.findViewById(R.id.description)).getText().toString());
        assertEquals("The escort", ((TextView) details.findViewById(R.id.bodyguardTitle)).getText().toString());

        GridView bodyguards = details.findViewById(R.id.gridview);
        // The escort grid is tapped, and the escort screen is built from the intent that the tap
        // started.
        bodyguards.performItemClick(bodyguards.getChildAt(0), 0, 0);
        BodyguardDetailsActivity bodyguard = Robolectric.buildActivity(BodyguardDetailsActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().visible().get();
        assertEquals("Escort since 1985.", ((TextView) bodyguard.findViewById(R.id.description)).getText().toString());

        details.onClickMaps();
        Intent navigation = shadowOf(details).getNextStartedActivity();
        // The navigation URI carries the story's coordinates, 38.123 and 13.353, as a query.
        assertEquals("google.navigation:q=38.123,13.353", navigation.getData().toString());

        // The cube resources download in the background, so the test waits up to 15 s for a start
        // to be recorded.
        details.onClickCube();
        Host.idleUntil(() -> shadowOf(details).peekNextStartedActivity() != null, 15000);
        Intent cube = shadowOf(details).getNextStartedActivity();
        assertEquals(GLActivity.class.getName(), cube.getComponent().getClassName());
        NomaStoryReply reply = cube.getParcelableExtra("BUNDLE_STORYREPLY");
        // The reply handed to the cube screen carries cube texture c1 and the first step's audio.
        // The two files below show the archive was unpacked and the title image saved before the
        // launch.
        assertEquals("cube1_low.zip", reply.getCubeTexture("c1"));
        assertEquals("audio1.wav", reply.getFirstStep().getAudios().get(0).getUrl());
        assertTrue(new File(details.getFilesDir(), "muam/s1/cubeimmersive/cube1_low/front.jpg").exists());
        assertTrue(new File(details.getFilesDir(), "muam/s1/titlebox.png").exists());
    }

    @Test
    public void anUnreachableServerEndsInTheDownloadFailedPopUp() throws Exception {
        StoryDetailsActivity details = Robolectric.buildActivity(StoryDetailsActivity.class,
                StoryDetailsActivity.getIntent(Host.app(), Host.story(0))).setup().visible().get();
        // Stopping the server after the screen is up makes only the cube download fail.
        server.stop();
        details.onClickCube();
        String failed = details.getString(R.string.call_downloadfailedalertbody);
        // A wait dialog shows first, then the pop-up.
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 15000);
        // The wait above matched the message as well, because the wait dialog is the latest alert
        // for a while.
        AlertDialog popUp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(failed, shadowOf(popUp).getMessage().toString());
        // A failed download starts no cube screen.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void aDeepLinkOpensTheStoryAtItsPositionAndTheLinkScreenCloses() {
        // The deep link gives only a position; the screen resolves it to story s1 and starts a new
        // details screen carrying it under BUNDLE_STORY.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("noma://story?position=0"), Host.app(), StoryDetailsActivity.class);
        StoryDetailsActivity details = Robolectric.buildActivity(StoryDetailsActivity.class, link).setup().get();
        Intent story = shadowOf(details).getNextStartedActivity();
        assertEquals("s1", ((it.ixdevex.muam.network.bean.Story) story.getParcelableExtra("BUNDLE_STORY")).getId());

        details.onClickBackArrow(null);
        // The back arrow finishes the screen that received the link.
        assertTrue(details.isFinishing());
    }
}
