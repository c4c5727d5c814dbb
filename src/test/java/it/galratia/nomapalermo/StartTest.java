/*
 * Tests the launcher MainActivity and its method channel, the GLCustomActivity button, and the
 * foreground tracking in LifecycleStatus. The channel is a static field of MainActivity filled on
 * setup, so each test that uses it builds MainActivity first. Results arrive synchronously: flags
 * are checked right after invokeMethod returns.
 */
package it.galratia.nomapalermo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.MethodChannel;
import it.ixdevex.muam.activity.StoryActivity;
import it.ixdevex.muam.lifecycle.LifecycleStatus;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void showGlOpensTheStoryGridWithTheShippedStories() {
        // The device and service are prepared before the launcher is built, in the same order as a
        // real start.
        Host.device();
        Host.bindDownloadService();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric creates the Application class named in the manifest, so this checks that it
        // is App.
        assertTrue(Host.app() instanceof it.galratia.nomapalermo.application.App);

        // A one-element array is used as a mutable holder, because the anonymous class can only
        // capture effectively final locals.
        boolean[] replied = {false};
        MainActivity.channel.invokeMethod(MainActivity.KEY_NATIVE_SHOW_GL, null, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replied[0] = true;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        });
        // This is checked right after invokeMethod, so success must be called during the call
        // itself, not posted for later.
        assertTrue(replied[0]);

        // Robolectric only records the startActivity, so the test reads the intent from the
        // launcher's shadow and builds StoryActivity from it itself.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), next.getComponent().getClassName());
        StoryActivity stories = Robolectric.buildActivity(StoryActivity.class, next).setup().visible().get();
        List<String> texts = new ArrayList<>();
        Host.visibleTexts(stories.getWindow().getDecorView(), texts);
        // Passing texts.toString() as the message makes a failure print everything that was shown.
        assertTrue(texts.toString(), texts.contains("Via della Memoria"));
        assertTrue(texts.toString(), texts.contains("Piazza del Coraggio"));
        assertTrue(texts.toString(), texts.contains("Prossimamente"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, stories.getRequestedOrientation());
        // The story screen just built is resumed, so the app counts as being in the foreground.
        assertTrue(LifecycleStatus.INSTANCE.isForeground());
    }

    @Test
    public void theAppGoesToTheBackgroundWhenItsLastActivityStops() {
        // The count is process-wide: activities of earlier tests are forgotten first.
        LifecycleStatus.INSTANCE.restart();
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<GLCustomActivity> custom = Robolectric.buildActivity(GLCustomActivity.class).setup();
        // Activities are paused and then stopped, in lifecycle order; with one of the two stopped,
        // one is still started.
        launcher.pause().stop();
        assertTrue(LifecycleStatus.INSTANCE.isForeground());
        custom.pause().stop();
        assertFalse(LifecycleStatus.INSTANCE.isForeground());
    }

    @Test
    public void glCustomButtonToastsAndCallsShowGl() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        GLCustomActivity custom = Robolectric.buildActivity(GLCustomActivity.class).setup().get();

        // The button reaches MainActivity through the static channel, which is why the launcher
        // was built first. The StoryActivity start recorded on the launcher shows that showGL ran.
        custom.findViewById(R.id.btButton).performClick();

        assertEquals("Message from native world!", ShadowToast.getTextOfLatestToast());
        assertEquals(StoryActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void glCustomButtonToastsBeforeAnyChannelIsConfigured() {
        // The static channel is cleared so one set by an earlier test in the same JVM cannot leak
        // in; the click must still toast without throwing.
        MainActivity.channel = null;
        GLCustomActivity custom = Robolectric.buildActivity(GLCustomActivity.class).setup().get();

        custom.findViewById(R.id.btButton).performClick();

        assertEquals("Message from native world!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherMethodsAreNotImplemented() {
        // Setup alone fills the channel. An unknown method name must call notImplemented
        // synchronously.
        Robolectric.buildActivity(MainActivity.class).setup();
        boolean[] notImplemented = {false};
        MainActivity.channel.invokeMethod("other", null, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
                notImplemented[0] = true;
            }
        });
        assertTrue(notImplemented[0]);
    }
}
