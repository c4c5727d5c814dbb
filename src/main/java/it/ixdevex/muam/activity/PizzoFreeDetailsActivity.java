/*
 * Shows the shops of one subcategory in a grid beneath a parallax header and a background image
 * chosen by category type. The data comes from the intent built by getIntent on first creation,
 * where entries are sorted by name ignoring case, and from the saved bundle afterwards. The
 * background and mask are sized from the background view's maximum dimension and the parallax
 * factor. A posted runnable places the skyline once layout is done, and the loaded background
 * image fades in through the imageUpdated callback.
 */
package it.ixdevex.muam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import it.ixdevex.muam.R;
import it.ixdevex.muam.adapter.PizzoFreeGridViewAdapter;
import it.ixdevex.muam.engine.LayoutUtils;
import it.ixdevex.muam.network.NetUtils;
import it.ixdevex.muam.network.bean.Entry;
import it.ixdevex.muam.network.volley.CustomNetworkImageView;
import it.ixdevex.muam.network.volley.VolleySingleton;
import it.ixdevex.muam.utils.AnalyticsUtils;
import it.ixdevex.muam.utils.ResourceUtils;
import it.ixdevex.muam.utils.UIutils;
import it.ixdevex.muam.view.ExpandableHeightGridView;
import it.ixdevex.muam.view.NomaBackgroundView;
import it.ixdevex.muam.view.ParallaxScrollViewCustom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PizzoFreeDetailsActivity extends Activity implements CustomNetworkImageView.CustomNetworkImageViewListener {

    private static final String BUNDLE_ENTRIES = "BUNDLE_ENTRIES";
    private static final String BUNDLE_SUBCAT = "BUNDLE_SUBCAT";
    private static final String BUNDLE_CAT_TYPE = "BUNDLE_CAT_TYPE";
    private ArrayList<Entry> entries;
    private String subCat;
    private String catType;

    /**
     * The extra keys written here are the same ones onCreate reads back, so a key change must be
     * made in both places.
     */
    public static Intent getIntent(Context context, String catType, String subCat, ArrayList<Entry> entries) {
        Intent intent = new Intent(context, PizzoFreeDetailsActivity.class);
        intent.putParcelableArrayListExtra(BUNDLE_ENTRIES, entries);
        intent.putExtra(BUNDLE_CAT_TYPE, catType);
        intent.putExtra(BUNDLE_SUBCAT, subCat);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIutils.setOrientation(this);
        setContentView(R.layout.activity_pizzofree_details);

        UIutils.setupWindowAnimations(this);
        NomaBackgroundView noma = findViewById(R.id.noma_background);
        int maxDimension = noma.getMaxDimension();

        View imageBackgroundContent = findViewById(R.id.image_background_content);
        RelativeLayout.LayoutParams imageBackgroundContentLayoutParams = (RelativeLayout.LayoutParams) imageBackgroundContent.getLayoutParams();
        imageBackgroundContentLayoutParams.height = maxDimension;
        imageBackgroundContent.setLayoutParams(imageBackgroundContentLayoutParams);

        View maskView = findViewById(R.id.maschera_foto_background);
        int factor = getResources().getInteger(R.integer.parallax_factor);
        // The mask covers the extra height the parallax needs, which works out to
        // maxDimension/(factor-1). For example, maxDimension 1000 and factor 4 give 1000/0.75 -
        // 1000 = 333.3, rounded up to 334.
        int maskHeight = (int) Math.ceil(maxDimension / (1f-(1f/factor)) - maxDimension);
        RelativeLayout.LayoutParams maskLayoutParams = (RelativeLayout.LayoutParams) maskView.getLayoutParams();
        maskLayoutParams.height = maskHeight;
        maskView.setLayoutParams(maskLayoutParams);

        final ParallaxScrollViewCustom parallaxScrollViewCustom = findViewById(R.id.parallaxscrollview);
        // Posting defers this until after layout, so the skyline's height is measured. The
        // anti-scroll offset is the height from LayoutUtils minus the skyline height, e.g. 1920 -
        // 300 = 1620.
        parallaxScrollViewCustom.post(new Runnable() {
            @Override
            public void run() {
                parallaxScrollViewCustom.scrollTo(0, 0);
                Pair<Integer, Integer> heights = LayoutUtils.getViewWidthHeight(PizzoFreeDetailsActivity.this);
                View skyline = findViewById(R.id.skyline);
                int translationAntiScroll = heights.second - skyline.getHeight();
                parallaxScrollViewCustom.setAntiScrollView(skyline, translationAntiScroll);
                skyline.setVisibility(View.VISIBLE);
            }
        });


        if (savedInstanceState == null) {
            Intent intent = getIntent();
            entries = intent.getParcelableArrayListExtra(BUNDLE_ENTRIES);
            // Sorting happens only on first creation; the saved bundle holds the already sorted
            // list, so restores keep the same order.
            Collections.sort(entries, new Comparator<Entry>() {
                @Override
                public int compare(Entry arg0, Entry arg1) {
                    return arg0.getName().compareToIgnoreCase(arg1.getName());
                }
            });
            subCat = intent.getStringExtra(BUNDLE_SUBCAT);
            catType = intent.getStringExtra(BUNDLE_CAT_TYPE);

        } else {
            entries = savedInstanceState.getParcelableArrayList(BUNDLE_ENTRIES);
            subCat = savedInstanceState.getString(BUNDLE_SUBCAT);
            catType = savedInstanceState.getString(BUNDLE_CAT_TYPE);
        }

        ImageLoader imageLoader = VolleySingleton.INSTANCE.getImageLoader();
        CustomNetworkImageView imageBackground = findViewById(R.id.image_backgroud);
        // The background path is built from the category type. Passing this as the listener routes
        // the load result to imageUpdated.
        ResourceUtils.putImage(NetUtils.composePizzoFreePath("bg", "pf_bg_", catType, ".jpg"),
                imageBackground, imageLoader, this, -1, -1);

        UIutils.setupHeader(this, findViewById(R.id.parallaxscrollview), subCat);

        ((TextView) findViewById(R.id.title)).setText(subCat);
        ExpandableHeightGridView expandableHeightGridView = findViewById(R.id.gridview);
        expandableHeightGridView.setExpanded(true);
        expandableHeightGridView.setWorkaroundSize(entries.size());
        expandableHeightGridView.setAdapter(new PizzoFreeGridViewAdapter(this, entries));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.screen("Dettaglio Pizzo-free");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // All three values are saved together or not at all, so a restore never sees entries
        // without their subcategory and category type.
        if (entries != null) {
            outState.putParcelableArrayList(BUNDLE_ENTRIES, entries);
            outState.putString(BUNDLE_SUBCAT, subCat);
            outState.putString(BUNDLE_CAT_TYPE, catType);
        }
        super.onSaveInstanceState(outState);
    }

    public void onClickBackArrow(View view) {
        super.onBackPressed();
    }

    @Override
    public void imageUpdated(CustomNetworkImageView customNetworkImageView) {
        customNetworkImageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
    }
}
