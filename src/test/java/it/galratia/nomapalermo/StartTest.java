package it.galratia.nomapalermo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import it.ixdevex.muam.activity.StoryActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void showGlOpensTheStoryGridWithTheShippedStories() {
        Host.grantLocation();
        Host.bindDownloadService();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.app() instanceof it.galratia.nomapalermo.application.App);

        MainActivity.channel.invokeMethod(MainActivity.KEY_NATIVE_SHOW_GL, null, null);

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), next.getComponent().getClassName());
        StoryActivity stories = Robolectric.buildActivity(StoryActivity.class, next).setup().visible().get();
        List<String> texts = new ArrayList<>();
        Host.visibleTexts(stories.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Via della Memoria"));
        assertTrue(texts.toString(), texts.contains("Piazza del Coraggio"));
        assertTrue(texts.toString(), texts.contains("Prossimamente"));
    }
}
