/*
 * Tests GalleryActivity, built from the intent that GalleryActivity.getIntent returns, with items
 * pointing at a PNG under stubs. It also tests the FullScreenVideoActivity that the gallery
 * starts. Host.device gives every media file a 3 s duration, and the video test relies on that to
 * reach the end. The main looper is idled after each action so that posted work runs before the
 * checks.
 */
package it.ixdevex.exponet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import it.galratia.nomapalermo.Host;
import it.ixdevex.exponet.bean.GalleryItem;
import it.ixdevex.muam.R;
import it.ixdevex.muam.activity.FullScreenVideoActivity;
import it.ixdevex.muam.view.FullscreenVideoView;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void galleryShowsItsItemsAndPlaysAVideoFullScreen() {
        Host.device();
        String photo = "file://" + new File("stubs/content/v8/s1/photo1.png").getAbsolutePath();
        ArrayList<GalleryItem> items = new ArrayList<>();
        items.add(new GalleryItem("La piazza nel 1992", null, photo, photo));
        // The fifth argument of this item is the video URL, which playClicked later hands on.
        items.add(new GalleryItem("Il corteo", "audio1.srt", photo, photo, "file:///video.mp4", false));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                GalleryActivity.getIntent(Host.app(), items, "Via della Memoria", "s1")).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("La piazza nel 1992", ((TextView) gallery.findViewById(R.id.image_title)).getText().toString());
        LinearLayout thumbs = gallery.findViewById(R.id.gallery);
        // Both items have a thumbnail argument, so there is one thumbnail per item.
        assertEquals(2, thumbs.getChildCount());
        assertNotNull(((android.widget.ImageView) thumbs.getChildAt(0).findViewById(R.id.image)).getDrawable());

        // Clicking thumbnail 1 selects the second item, and the title follows it.
        thumbs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Il corteo", ((TextView) gallery.findViewById(R.id.image_title)).getText().toString());
        // The View argument is null here, so playClicked must not depend on it.
        gallery.playClicked(null);
        Intent play = shadowOf(gallery).getNextStartedActivity();
        assertEquals("file:///video.mp4", play.getStringExtra("BUNDLE_URL"));

        FullScreenVideoActivity video = Robolectric.buildActivity(FullScreenVideoActivity.class, play).setup().visible().get();
        assertEquals(View.GONE, video.findViewById(R.id.intro).getVisibility());
        // The display hands the view its surface; the video then plays to its end, which closes
        // the screen.
        ((FullscreenVideoView) video.findViewById(R.id.video)).onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 240);
        // Four seconds of looper time exceed the 3 s duration set by Host.device, so completion
        // fires and finishing the screen can be checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(video.isFinishing());
    }

    @Test
    public void itemsWithoutThumbnailOpenAndTheSwipedPageHighlightsItsOwnThumbnail() {
        Host.device();
        String photo = "file://" + new File("stubs/content/v8/s1/photo1.png").getAbsolutePath();
        ArrayList<GalleryItem> items = new ArrayList<>();
        // The third argument is null, so this item gets no thumbnail: two items produce one
        // thumbnail.
        items.add(new GalleryItem("Senza anteprima", null, null, photo));
        items.add(new GalleryItem("Il corteo", null, photo, photo));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                GalleryActivity.getIntent(Host.app(), items, "Via della Memoria", "s1")).setup().visible().get();
        LinearLayout thumbs = gallery.findViewById(R.id.gallery);
        assertEquals(1, thumbs.getChildCount());

        ((androidx.viewpager.widget.ViewPager) gallery.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 is the second item, whose thumbnail is child 0. The highlight must follow the
        // item, not the page index, because index 1 does not exist among the thumbnails.
        assertEquals(gallery.getResources().getColor(R.color.noma_blue),
                ((android.graphics.drawable.ColorDrawable) thumbs.getChildAt(0).getBackground()).getColor());
    }
}
