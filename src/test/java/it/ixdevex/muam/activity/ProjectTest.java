/*
 * Exercises the credits screen: its first credits row, the inline video started from the
 * placeholder, the moving of the video layout between the content root and videoLayout on expand
 * and reduce, and a dialog opened by the tenth tap on the version. Confirming that dialog sets the
 * static easterEgg flag, which the test resets at the end.
 */
package it.ixdevex.muam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import it.galratia.nomapalermo.Host;
import it.ixdevex.muam.R;
import it.ixdevex.muam.view.FullscreenVideoView;

@RunWith(RobolectricTestRunner.class)
public class ProjectTest {

    @Test
    public void creditsVideoExpandReduceAndTenVersionTaps() {
        Host.device();
        ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class).setup().visible().get();
        assertEquals("Un progetto per la memoria", ((TextView) project.findViewById(R.id.credits_row1)).getText().toString());

        // After the placeholder tap, the test calls onSurfaceTextureAvailable itself with a
        // 320x180 texture and then idles, so the inline video layout becomes visible.
        project.findViewById(R.id.videoPlaceholderView).performClick();
        ((FullscreenVideoView) project.findViewById(R.id.videoView)).onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 180);
        shadowOf(Looper.getMainLooper()).idle();
        View inline = project.findViewById(R.id.layoutVideoView);
        assertEquals(View.VISIBLE, inline.getVisibility());
        project.expandVideo(project.findViewById(R.id.expandVideo));
        // Expanding moves the inline layout under the content view, and reducing puts it back
        // under videoLayout.
        assertEquals(project.findViewById(R.id.content), inline.getParent());
        project.reduceVideo(project.findViewById(R.id.reduceVideo));
        assertEquals(project.findViewById(R.id.videoLayout), inline.getParent());

        // Nine taps show no dialog; the tenth one does.
        for (int tap = 0; tap < 9; tap++)
            project.versionOnClick(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        project.versionOnClick(null);
        AlertDialog easterEgg = ShadowAlertDialog.getLatestAlertDialog();
        easterEgg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ProjectActivity.easterEgg);
        // easterEgg is static and outlives the activity, so it is reset to false after the check.
        ProjectActivity.easterEgg = false;
    }
}
