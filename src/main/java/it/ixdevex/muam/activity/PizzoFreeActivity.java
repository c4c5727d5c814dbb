/*
 * Lists shops grouped by category and subcategory in an expandable list, over a background that
 * moves with the scroll. Shop entries come from ResourceUtils.getShops or from the saved instance
 * state. setUi then groups them into the shared categories map and builds the adapter from it. A
 * child click opens PizzoFreeDetailsActivity with that subcategory's shops. The maps button checks
 * the fine location permission, asking for it if needed, then opens MapActivity with every
 * category name.
 */
package it.ixdevex.muam.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import it.ixdevex.muam.R;
import it.ixdevex.muam.adapter.PizzoFreeListAdapter;
import it.ixdevex.muam.bean.Category;
import it.ixdevex.muam.bean.SubCategory;
import it.ixdevex.muam.network.bean.Entry;
import it.ixdevex.muam.utils.AnalyticsUtils;
import it.ixdevex.muam.utils.ResourceUtils;
import it.ixdevex.muam.utils.UIutils;
import it.ixdevex.muam.view.NomaBackgroundView;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;

public class PizzoFreeActivity extends FragmentActivity {

    private final static String BUNDLE_ENTRIES = "BUNDLE_ENTRIES";
    /**
     * Only the flat entry list is saved across recreation; the category grouping is rebuilt from
     * it each time.
     */
    private ArrayList<Entry> entries;

    /**
     * Keyed by the category string from each entry's extra; filled by getCategories and read by
     * the adapter, the click handler and the map intent.
     */
    private HashMap<String, Category> categories = new HashMap<>();
    private PizzoFreeListAdapter listAdapter;
    private ExpandableListView listView;

    // Heights of the list rows seen so far, by position, used to compute the scroll offset
    private Dictionary<Integer, Integer> listViewItemHeights = new Hashtable<>();
    FloatingActionButton buttonMaps;
    private final static int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIutils.setOrientation(this);
        setContentView(R.layout.activity_pizzofree);
        UIutils.setupWindowAnimations(this);
        UIutils.setupHeader(this, findViewById(R.id.listview), getString(R.string.pizzo_free_title));
        final NomaBackgroundView background = findViewById(R.id.noma_background);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) background.getLayoutParams();
        // The background is sized to the full display height rather than to the list, so it can be
        // shifted upward as the list scrolls.
        layoutParams.height = UIutils.getDisplayHeight(this);
        background.setLayoutParams(layoutParams);
        listView = findViewById(R.id.listview);
        listView.addHeaderView(getLayoutInflater().inflate(R.layout.header_pizzofree, null));
        listView.addFooterView(getLayoutInflater().inflate(R.layout.footer_pizzofree, null));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // getScroll reads child 0 without a null check, so this returns early while the
                // list has no rows laid out.
                if (view == null || view.getChildAt(0) == null)
                    return;
                // A negative top margin equal to the scroll offset pulls the background up by the
                // same amount the list content has moved.
                layoutParams.setMargins(0, -getScroll(), 0, 0);
                background.setLayoutParams(layoutParams);
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group value the adapter returns for this position is used as the key into
                // categories to find the category type.
                Intent intent = PizzoFreeDetailsActivity.getIntent(
                        PizzoFreeActivity.this,
                        categories.get(listAdapter.getGroup(groupPosition)).getCatType(),
                        listAdapter.getChild(groupPosition, childPosition),
                        listAdapter.getShops(groupPosition, childPosition));
                Bundle bundle = null;
                // Scene transitions exist only from Lollipop on; on older versions the bundle
                // stays null and the activity starts with the default animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    bundle = ActivityOptions.makeSceneTransitionAnimation(PizzoFreeActivity.this).toBundle();
                }
                startActivity(intent, bundle);
                return true;
            }
        });

        buttonMaps = findViewById(R.id.buttonMaps);

        // The description view lives in the inflated header, so it is looked up through the list
        // rather than the activity.
        TextView description = listView.findViewById(R.id.description);
        description.setLinksClickable(true);
        description.setMovementMethod(LinkMovementMethod.getInstance());
        UIutils.setTextViewHTML(this, description, getString(R.string.pizzofree_description));

        // A fresh start loads the shops; a restore reuses the saved entries and falls back to
        // loading only if none were saved.
        if (savedInstanceState == null) {
            getShops();
        } else {
            entries = savedInstanceState.getParcelableArrayList(BUNDLE_ENTRIES);
            if (entries != null)
                setUi();
            else
                getShops();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.screen("Pizzo-free / Lista");
    }

    /**
     * Returns how far the list has scrolled, as the first visible row's hidden part plus the
     * cached heights of all rows above it. Each call records the height of the current first
     * visible row, so only positions that were once first visible are known. For example, with
     * first position 2, heights {0:100, 1:80} and a child top of -30, the result is 30+100+80 =
     * 210. Positions never recorded add nothing.
     */
    private int getScroll() {
        View c = listView.getChildAt(0); //this is the first visible row
        int scrollY = -c.getTop();
        listViewItemHeights.put(listView.getFirstVisiblePosition(), c.getHeight());
        for (int i = 0; i < listView.getFirstVisiblePosition(); ++i) {
            if (listViewItemHeights.get(i) != null) // (this is a sanity check)
                scrollY += listViewItemHeights.get(i); //add all heights of the views that are gone
        }
        return scrollY;
    }

    private void getShops() {
        entries = ResourceUtils.getShops(this);
        setUi();
    }

    /**
     * getCategories must run before the adapter is built, since the adapter is created from the
     * filled categories map.
     */
    private void setUi() {
        getCategories();
        listAdapter = new PizzoFreeListAdapter(this, categories);
        listView.setAdapter(listAdapter);
        showButtonMaps();
    }

    private void showButtonMaps() {
        // Slides the maps button from 200 pixels below its resting place up to it over 500 ms. The
        // button is made visible only when the animation starts.
        final float buttonMapsTranslation = 200f;
        ObjectAnimator anim = ObjectAnimator.ofFloat(buttonMaps, View.TRANSLATION_Y, buttonMapsTranslation, 0f).setDuration(500);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                buttonMaps.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * Groups entries by category, then by subcategory within each category, counting each entry
     * toward its category's shop count. For example, entries A(X,s1), B(X,s1) and C(X,s2) give
     * category X with count 3, s1 holding A and B, and s2 holding C. A category's type is taken
     * from its first entry.
     */
    private void getCategories() {
        for (Entry entry : entries) {
            String cat = entry.getExtra().getCat();
            Category category = categories.get(cat);
            if (category == null) {
                category = new Category(cat, entry.getExtra().getCatType());
                category.addSubCategory(new SubCategory(entry.getExtra().getSubcat(), entry));
                category.increaseShopCount();
                categories.put(cat, category);
            } else {
                category.increaseShopCount();
                SubCategory subCategory = category.getSubCategory(entry.getExtra().getSubcat());
                if (subCategory == null)
                    category.addSubCategory(new SubCategory(entry.getExtra().getSubcat(), entry));
                else
                    subCategory.getShops().add(entry);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Clearing happens before super is called, so only the entries and whatever the framework
        // writes afterwards end up in the bundle.
        outState.clear();
        if (entries != null)
            outState.putParcelableArrayList(BUNDLE_ENTRIES, entries);
        super.onSaveInstanceState(outState);
    }


    /**
     * Passes all category names to the map screen; without the location permission it asks for it
     * first, and onRequestPermissionsResult opens the map once it is granted.
     */
    public void onClickMaps(View view) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startActivity(MapActivity.getIntentForShops(this, new ArrayList<>(categories.keySet())));
        } else {
            requestPermission();
        }
    }


    /**
     * If a rationale should be shown, an indefinite snackbar waits for its OK action before
     * asking. Otherwise a short snackbar is shown and the request is made at once.
     */
    private void requestPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {

            Snackbar.make(listView, R.string.location_permission_not_available,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(PizzoFreeActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    MY_PERMISSIONS_REQUEST_FINE_LOCATION);
                        }
                    }).show();
        } else {

            Snackbar.make(listView, R.string.location_permission_not_available,
                    Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The map opens only for this request code with exactly one result that is a grant; a
        // denial or a cancelled request does nothing.
        if (requestCode == MY_PERMISSIONS_REQUEST_FINE_LOCATION
                && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(MapActivity.getIntentForShops(this, new ArrayList<>(categories.keySet())));
        }
    }

    public void onClickBackArrow(View view) {
        super.onBackPressed();
    }
}
