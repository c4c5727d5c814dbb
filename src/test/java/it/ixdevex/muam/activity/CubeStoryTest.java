/*
 * Drives the cube screen for story s1 against files copied from the stub content tree, then checks
 * two smaller pieces in isolation: overlay fading and the renderer's first-frame report. setUp
 * rebuilds the on-disk story, unzips its cube archive, parses the story reply and applies the
 * English language file. The main test launches the activity with that reply and calls its
 * renderer, skip, menu and share entry points directly, reading what is on screen through texts(),
 * which idles the main looper first. The tests share only the reply field, which is rebuilt before
 * each one.
 */
package it.ixdevex.muam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.galratia.nomapalermo.Host;
import it.ixdevex.exponet.activity.GalleryActivity;
import it.ixdevex.muam.R;
import it.ixdevex.muam.cubeimmersive.CubeimmersiveUtils;
import it.ixdevex.muam.cubeimmersive.MyGLRenderer;
import it.ixdevex.muam.cubeimmersive.RendererCallback;
import it.ixdevex.muam.engine.EngineUtils;
import it.ixdevex.muam.network.bean.Overlay;
import it.ixdevex.muam.network.volley.CustomRequest;
import it.ixdevex.muam.network.reply.NomaLanguageReply;
import it.ixdevex.muam.network.reply.NomaStoryReply;
import it.ixdevex.muam.utils.ResourceUtils;

@RunWith(RobolectricTestRunner.class)
public class CubeStoryTest {

    /**
     * Parsed from the copied s1.json and translated in setUp, so each test starts from an
     * unmodified reply.
     */
    private NomaStoryReply reply;

    /** The story s1 as the details screen leaves it: its files downloaded and its cube unzipped. */
    @Before
    public void setUp() throws Exception {
        Host.device();
        // The unzip and both JSON reads below resolve their paths inside muam/s1 under the app
        // files directory, so this copy has to come first.
        FileUtils.copyDirectory(new File("stubs/content/v8/s1"), new File(Host.app().getFilesDir(), "muam/s1"));
        CubeimmersiveUtils.unZip(Host.app(), "s1", "cube1_low.zip", false, false);
        reply = ResourceUtils.getGSon(Host.app(), "muam/s1/s1.json", NomaStoryReply.class);
        // The English texts are applied before the activity receives the reply, so the Italian
        // prompt labels checked later come from the story data itself, not from this file.
        reply.makeTranslation(ResourceUtils.getGSon(Host.app(), "muam/s1/lang_en.json", NomaLanguageReply.class));
    }

    @Test
    public void stepsRunByTypeWithTutorialMenuAndSharing() throws Exception {
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so Host.visibleTexts can walk the decor view.
        GLActivity cube = Robolectric.buildActivity(GLActivity.class, GLActivity.getIntent(Host.app(), Host.story(0), reply)).setup().visible().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, cube.getRequestedOrientation());
        // The renderer reports its first frame, which evaluates the first step.
        cube.onStartDraw();
        assertTrue(texts(cube).contains("Via della Memoria"));

        // The tutorial is closed before any skip. Jumping to step8 and then to step7 lands on the
        // routing step whose text is checked next.
        cube.endTutorial(null);
        cube.onSkipTo(false, "step8");
        cube.onSkipTo(false, "step7");
        assertTrue(texts(cube).contains("Raggiungi la piazza"));

        // The routing step blocks: when its media end, the next/repeat prompt comes.
        cube.onNext();
        // texts() idles the looper, so the prompt posted after onNext is already in the view tree
        // when it is read.
        List<String> prompt = texts(cube);
        assertTrue(prompt.toString(), prompt.contains("Avanti") && prompt.contains("Rivedi"));
        cube.findViewById(R.id.share_generic_icon).performClick();
        // getNextStartedActivity removes the oldest recorded start, so each started activity has
        // to be taken in the order it was launched.
        Intent share = shadowOf(cube).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        cube.onMenuButtonClicked(null);
        assertTrue(texts(cube).containsAll(Arrays.asList("DINAMICA", "FOTO", "VIDEO")));
        // The screen a skip opens follows the target step: step3, with true, starts the gallery,
        // and step6, with false, starts the full-screen video player.
        cube.onSkipTo(true, "step3");
        assertEquals(GalleryActivity.class.getName(), shadowOf(cube).getNextStartedActivity().getComponent().getClassName());
        cube.onSkipTo(false, "step6");
        assertEquals(FullScreenVideoActivity.class.getName(), shadowOf(cube).getNextStartedActivity().getComponent().getClassName());
    }

    /** An overlay that fades in after a step without one is not dimmed by the hidden one's alpha. */
    @Test
    public void anOverlayFadesInAfterAStepWithout() {
        android.view.View overlay = new android.view.View(Host.app());
        EngineUtils.setOverlay(overlay, null, false);
        // The first call, with a null overlay, leaves the view hidden. The second call gives an
        // alpha of 0.6 and a fade from 0 with a duration of 1, yet the View's own alpha is
        // expected to be 1, so none of those values may carry into getAlpha.
        EngineUtils.setOverlay(overlay, CustomRequest.getGson().fromJson(
                "{\"alpha\": 0.6, \"animation\": {\"alpha\": 0, \"duration\": 1}}", Overlay.class), false);
        assertEquals(1f, overlay.getAlpha(), 0f);
    }

    /** Frames drawn before the renderer has a listener wait; the first one after reports the start. */
    @Test
    public void theFirstFrameWithAListenerReportsTheStart() {
        // The four-slot String array holds only nulls. onSurfaceChanged gives a 320x240 size
        // before any frame is drawn.
        MyGLRenderer renderer = new MyGLRenderer(Host.app(), new String[4], false);
        renderer.onSurfaceChanged(null, 320, 240);
        // Two frames drawn with no listener must not use up the start report, since the listener
        // set afterwards still expects onStartDraw.
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        // A one-element array lets the lambda below flip the flag.
        boolean[] started = {false};
        // A dynamic Proxy stands in for RendererCallback and records whether onStartDraw was
        // called. It returns null for every method, which fits only void methods; a method with a
        // primitive return type would fail.
        renderer.setListener((RendererCallback) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RendererCallback.class}, (proxy, method, args) -> {
                    started[0] |= method.getName().equals("onStartDraw");
                    return null;
                }));
        renderer.onDrawFrame(null);
        assertTrue(started[0]);
    }

    private static List<String> texts(Activity activity) {
        // Runs the pending main-looper tasks before reading, so views the activity posted are in
        // place.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        Host.visibleTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }
}
