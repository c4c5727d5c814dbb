/*
 * Checks the geofence screen. Launched with a story, it shows an alert naming that story, and the
 * positive button opens the story details and finishes the host. Launched without one, it shows
 * nothing.
 */
package it.ixdevex.muam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import it.galratia.nomapalermo.Host;

@RunWith(RobolectricTestRunner.class)
public class GeofenceDialogTest {

    @Test
    public void alertLeadsToTheStoryAndClosesWithIt() {
        GeofenceDialog host = Robolectric.buildActivity(GeofenceDialog.class, GeofenceDialog.getIntent(Host.app(), Host.story(0))).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are near Via della Memoria", shadowOf(alert).getMessage().toString());
        // isActive is static and reports that a geofence dialog is up; it is checked while the
        // alert is still showing.
        assertTrue(GeofenceDialog.isActive());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The details launch is posted, so the looper has to run before the start can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent story = shadowOf(host).getNextStartedActivity();
        assertEquals(StoryDetailsActivity.class.getName(), story.getComponent().getClassName());
        // CLEAR_TOP together with SINGLE_TOP makes Android reuse a details screen already in the
        // task instead of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, story.getFlags());
        assertTrue(host.isFinishing());
    }

    @Test
    public void noStoryNoAlert() {
        // No intent is given, so the activity has no story and must not show an alert.
        Robolectric.buildActivity(GeofenceDialog.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
