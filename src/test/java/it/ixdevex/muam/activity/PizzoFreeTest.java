/*
 * Lists the shops from the stub data as categories in an expandable list, opens the shops of one
 * category on their details screen, and opens the map. The second test overwrites the shop file
 * with an empty entry array before launch and expects no groups at all. The details screen is
 * built from the very intent the list started, so the test covers the data passed between the two
 * screens.
 */
package it.ixdevex.muam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import it.galratia.nomapalermo.Host;
import it.ixdevex.muam.R;
import it.ixdevex.muam.network.bean.Entry;

@RunWith(RobolectricTestRunner.class)
public class PizzoFreeTest {

    @Test
    public void shopsAreGroupedByCategoryAndOpenTheirDetails() {
        Host.device();
        PizzoFreeActivity list = Robolectric.buildActivity(PizzoFreeActivity.class).setup().visible().get();
        ExpandableListView listView = list.findViewById(R.id.listview);
        // The stub data is expected to yield exactly three categories.
        assertEquals(3, listView.getExpandableListAdapter().getGroupCount());
        List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.contains("Drinks") && texts.contains("Fashion") && texts.contains("Home"));

        // The group order is not assumed, so the Drinks group is found by its label. If it were
        // missing, drinks would stay -1 and the expand and click below would act on no real group.
        int drinks = -1;
        for (int group = 0; group < 3; group++)
            if ("Drinks".equals(listView.getExpandableListAdapter().getGroup(group).toString()))
                drinks = group;
        listView.expandGroup(drinks);
        // performItemClick takes a position in the flattened list of groups and children, so the
        // packed position of child 0 of Drinks is turned into a flat one; the group must be
        // expanded first.
        int child = listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(drinks, 0));
        listView.performItemClick(new View(list), child, 0);
        Intent details = shadowOf(list).getNextStartedActivity();
        // The intent carries every shop of the tapped category, two for Drinks, and not only the
        // one that was tapped.
        ArrayList<Entry> shops = details.getParcelableArrayListExtra("BUNDLE_ENTRIES");
        assertEquals(2, shops.size());
        assertEquals("10% off", shops.get(0).getExtra().getCard());

        // The details screen is built from the captured intent, so it shows the category title and
        // both shop names.
        PizzoFreeDetailsActivity detail = Robolectric.buildActivity(PizzoFreeDetailsActivity.class, details).setup().visible().get();
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.contains("Bars and wine shops") && shown.contains("Bar del Centro") && shown.contains("Enoteca Libera"));

        list.onClickMaps(null);
        assertEquals(MapActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyShopListShowsNoCategory() throws Exception {
        Host.device();
        // Written after Host.device(), so this empty list replaces the file that the activity
        // reads at launch.
        FileUtils.writeStringToFile(new File(Host.app().getFilesDir(), "muam/addiopizzo.json"), "{\"entry\": []}", StandardCharsets.UTF_8);
        PizzoFreeActivity list = Robolectric.buildActivity(PizzoFreeActivity.class).setup().visible().get();
        assertEquals(0, ((ExpandableListView) list.findViewById(R.id.listview)).getExpandableListAdapter().getGroupCount());
    }

    private static List<String> texts(android.app.Activity activity) {
        // No looper idle here, so only texts already in the view tree count.
        List<String> texts = new ArrayList<>();
        Host.visibleTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }
}
