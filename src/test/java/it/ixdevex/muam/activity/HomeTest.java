/*
 * Follows the home screen across two launches in one test. The first launch starts the intro video
 * and writes prefIntroVideo as false; returning from the video shows the quick guide, and Start
 * hides it. The second launch starts nothing and keeps the guide hidden, because the preference
 * written during the first launch now reads false. The two halves therefore depend on running in
 * this order within a single test.
 */
package it.ixdevex.muam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import it.galratia.nomapalermo.Host;
import it.ixdevex.muam.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void introOnceThenQuickGuideThenProjectButton() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        Intent intro = shadowOf(home).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), intro.getComponent().getClassName());
        // A default of true means a missing key would pass as "not seen", so reading false proves
        // the screen wrote the preference.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("prefIntroVideo", true));

        // Returning from the intro with RESULT_OK is what brings up the guide.
        shadowOf(home).receiveResult(intro, Activity.RESULT_OK, null);
        // The guide is the container holding the pager, so its visibility is read from the pager's
        // parent.
        View guide = (View) home.findViewById(R.id.pager).getParent();
        assertEquals(View.VISIBLE, guide.getVisibility());
        home.onStartClick(null);
        assertEquals(View.GONE, guide.getVisibility());

        // Without Google Play services only the project button stays enabled.
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled just before this check so the enabled states are set. The story
        // button ends up disabled while the project button still accepts taps.
        assertFalse(home.findViewById(R.id.button_story).isEnabled());
        tap(home.findViewById(R.id.button_project));
        assertEquals(ProjectActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A second start skips the intro and the guide.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reading null here shows that the intro was not started again.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        assertEquals(View.GONE, ((View) again.findViewById(R.id.pager).getParent()).getVisibility());
        // Google Play services answer the connection from their own thread a little later.
        Host.idleUntil(() -> false, 200);
    }

    private static void tap(View button) {
        // Sends a real down and up at (1,1), 10 ms apart, instead of performClick, so touch
        // handling runs. The assert requires the button to consume the DOWN event, and idling for
        // 500 ms lets delayed reactions to the tap run.
        long now = SystemClock.uptimeMillis();
        assertTrue(button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }
}
