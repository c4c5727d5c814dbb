/*
 * Opens the map screen for two stories and for one shop category while Google Play services are
 * missing, and expects the map fragment plus a fallback text. A third launch, made after the
 * fine-location permission is denied, has to finish during create.
 */
package it.ixdevex.muam.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.galratia.nomapalermo.Host;
import it.ixdevex.muam.R;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /** Without Google Play services (as in Robolectric) the map shows its fallback. */
    @Test
    public void mapsOfStoriesAndShopsOpenAndFinishWithoutLocation() throws Exception {
        Host.device();
        MapActivity stories = Robolectric.buildActivity(MapActivity.class,
                MapActivity.getIntentForStories(Host.app(), new ArrayList<>(Arrays.asList(Host.story(0), Host.story(1))))).setup().visible().get();
        // The map fragment is attached even though the map itself cannot load.
        assertTrue(stories.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        List<String> texts = new ArrayList<>();
        Host.visibleTexts(stories.getWindow().getDecorView(), texts);
        // The check is on the joined text, so the phrase can sit inside a longer message.
        assertTrue(texts.toString(), texts.toString().contains("Google Play services"));
        MapActivity shops = Robolectric.buildActivity(MapActivity.class,
                MapActivity.getIntentForShops(Host.app(), new ArrayList<>(Arrays.asList("Bere")))).setup().get();
        assertFalse(shops.isFinishing());
        // A condition that is never true makes idleUntil wait the full 200 so late callbacks run
        // inside the test.
        Host.idleUntil(() -> false, 200);

        // The denial comes after the two screens that are expected to stay open. create() alone is
        // enough for the third launch to be finishing.
        org.robolectric.Shadows.shadowOf(Host.app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(Robolectric.buildActivity(MapActivity.class, MapActivity.getIntentForShops(Host.app(), new ArrayList<>())).create().get().isFinishing());
    }
}
