/*
 * Full-screen gallery where a ViewPager shows one page per GalleryItem while a horizontal strip of
 * thumbnails, each tagged with its item position, follows and drives the current page. Items,
 * start position and story data come from saved state or intent extras and are written back in
 * onSaveInstanceState. Tapping a page, tapping a thumbnail while the bar is hidden, or pressing
 * back fades the thumbnail bar and the story title in or out. The bar's alpha serves as its
 * visibility state, and fadeIn records the direction of the last fade. The highlighted thumbnail
 * is kept in galleryViewSelected, which page changes and thumbnail taps both update.
 */
package it.ixdevex.exponet.activity;

import android.animation.AnimatorSet;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.ImageLoader;

import it.ixdevex.exponet.adapter.GalleryPagerAdapter;
import it.ixdevex.exponet.bean.GalleryItem;
import it.ixdevex.exponet.manager.VolleyManager;
import it.ixdevex.exponet.utils.Anim;
import it.ixdevex.exponet.utils.ResourceUtils;
import it.ixdevex.muam.R;
import it.ixdevex.muam.activity.FullScreenVideoActivity;
import it.ixdevex.muam.engine.LayoutUtils;
import it.ixdevex.muam.utils.UIutils;

import java.util.ArrayList;

public class GalleryActivity extends FragmentActivity {

    // ui elements
    private ViewPager pager;
    /**
     * Holds one thumbnail per item that has a thumbnail URL, so a child's index can differ from
     * its item position; the tag carries the position.
     */
    private LinearLayout gallery;

    private HorizontalScrollView galleryScrollView;
    /**
     * Highlighted thumbnail, or null when the current item has none.
     */
    private View galleryViewSelected;

    // pagerAdapter data
    private ArrayList<GalleryItem> galleryItems;

    /**
     * Position the gallery opens on; getIntent always sets it to 0.
     */
    private int imageIndex;
    private String storyId;
    private String storyTitle;

    private TextView imageTitle;
    private TextView tvStoryTitle;

    private ImageLoader imageLoader;

    private RelativeLayout galleryLayout;

    /**
     * These keys are used for both intent extras and saved state, so onCreate restores from either
     * source into the same fields.
     */
    private static final String BUNDLE_POSITION = "BUNDLE_POSITION";
    private static final String BUNDLE_IMAGES = "BUNDLE_IMAGES";
    private static final String BUNDLE_STORYID = "BUNDLE_STORYID";
    private static final String BUNDLE_STORY_TITLE = "BUNDLE_STORY_TITLE";

    private LayoutInflater mInflater;

    /**
     * True when the last fade went toward visible; it is read when a tap interrupts a running
     * fade, because alpha is then between 0 and 1.
     */
    private boolean fadeIn;
    private static int DURATION_ANIMATION = 1000;
    /**
     * Only the most recently started fade; when both the bar and the title exist, this is the
     * title's fade.
     */
    private AnimatorSet animatorSet;

    /**
     * The story title is shown only by tablet layouts. The gallery always opens on the first item.
     */
    public static Intent getIntent(Context context, ArrayList<GalleryItem> galleryItems, String storyTitle, String storyId) {
        // GalleryItem must be Parcelable to travel in the extras and in the saved-state bundle.
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putParcelableArrayListExtra(BUNDLE_IMAGES, galleryItems);
        intent.putExtra(BUNDLE_POSITION, 0);
        intent.putExtra(BUNDLE_STORYID, storyId);
        intent.putExtra(BUNDLE_STORY_TITLE, storyTitle);

        return intent;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.gallery_activity);

        pager = findViewById(R.id.pager);
        galleryLayout = findViewById(R.id.gallery_bar);
        gallery = findViewById(R.id.gallery);
        galleryScrollView = findViewById(R.id.gallery_scroll);

        imageTitle = findViewById(R.id.image_title);
        // Together with LinkMovementMethod, this lets links in the HTML titles set by
        // setImageTitle respond to taps.
        imageTitle.setLinksClickable(true);
        imageTitle.setMovementMethod(LinkMovementMethod.getInstance());
        tvStoryTitle = findViewById(R.id.storyTitle);

        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // initialize image loader
        imageLoader = VolleyManager.getInstance(this).getImageLoader();

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();

        // restore the saved state
        if (bundle != null) {
            // After recreation the saved bundle is used, not the intent extras.
            imageIndex = bundle.getInt(BUNDLE_POSITION);
            galleryItems = bundle.getParcelableArrayList(BUNDLE_IMAGES);
            storyId = bundle.getString(BUNDLE_STORYID);
            storyTitle = bundle.getString(BUNDLE_STORY_TITLE);
        }
        // otherwise read the intent extras
        else {
            Bundle bundleExtras = getIntent().getExtras();
            // galleryItems must end up non-null, because the adapter and the thumbnail loop below
            // read it.
            if (bundleExtras != null) {
                imageIndex = bundleExtras.getInt(BUNDLE_POSITION);
                galleryItems = bundleExtras.getParcelableArrayList(BUNDLE_IMAGES);
                storyId = bundleExtras.getString(BUNDLE_STORYID);
                storyTitle = bundleExtras.getString(BUNDLE_STORY_TITLE);
            }
        }

        if (getResources().getBoolean(R.bool.isTablet)) {
            tvStoryTitle.setText(getString(R.string.gallery_story_title).concat(storyTitle));
        }

        // initialize the pager
        pager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager(), galleryItems, imageOnClickListener));
        // Keeps the title, highlight and strip scroll in step with the pager, whether the page
        // changed by swipe or by setCurrentItem from a thumbnail tap.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Items without a thumbnail add no child, so the thumbnail is found by its tag,
                // the item's position; a page without one has none (null).
                View galleryItem = gallery.findViewWithTag(position);

                setImageTitle(position);

                selectGalleryItem(galleryItem);
                focusOnGalleryItem(galleryItem);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // load thumbnail images in the gallery
        for (int pos = 0; pos < galleryItems.size(); pos++) {
            // An item with a null thumbnail URL gets a pager page but no thumbnail in the strip.
            String thumbUrl = galleryItems.get(pos).getThumbImageURL();

            if (thumbUrl != null) {
                // setup the gallery item
                final RelativeLayout galleryItem = (RelativeLayout) mInflater.inflate(R.layout.detail_gallery_item, null);
                ResourceUtils.putImage(GalleryActivity.this, thumbUrl, galleryItem.findViewById(R.id.image), imageLoader);

                // Each thumbnail is a square of detail_gallery_dimen with a right margin of
                // detail_gallery_margin.
                int dimens = getResources().getDimensionPixelSize(R.dimen.detail_gallery_dimen);
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(dimens, dimens);
                layout.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.detail_gallery_margin), 0);
                galleryItem.setLayoutParams(layout);

                // set tag as position and set on click listener
                galleryItem.setTag(pos);
                // While the bar is shown, a tap jumps the pager to the tagged position; while it
                // is hidden (alpha 0), the tap acts like tapping the page and fades the bar back
                // in.
                galleryItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getGalleryPreviewsVisibility() == View.VISIBLE) {
                            pager.setCurrentItem((Integer) view.getTag());
                            selectGalleryItem(galleryItem);
                        } else
                            imageOnClickListener.onClick(view);
                    }
                });

                // select the view at the starting position and set its title
                if (pos == imageIndex) {
                    // The starting thumbnail's title and highlight are set during the build; if
                    // the starting item has no thumbnail, nothing is highlighted here.
                    setImageTitle(imageIndex);

                    selectGalleryItem(galleryItem);
                }

                // add the view to the gallery
                gallery.addView(galleryItem);
            }
        }

        gallery.setVisibility(View.VISIBLE);

        // The starting item may have no thumbnail, so none is selected.
        focusOnGalleryItem(galleryViewSelected);
        // Called only after the page listener is installed, so a page change here runs the same
        // syncing.
        pager.setCurrentItem(imageIndex);

        ImageView close = findViewById(R.id.close_button);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Fullscreen mode is applied again after each configuration change and on every resume.
        LayoutUtils.setUiFullscreen(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LayoutUtils.setUiFullscreen(this, false);
    }

    /**
     * Set the title of the item at the given position of the gallery
     *
     * @param position
     */
    private void setImageTitle(int position) {
        // Position must be a valid index into galleryItems; an empty or null title clears the view
        // so the previous item's title does not remain.
        final GalleryItem galleryItem = galleryItems.get(position);

        if (!TextUtils.isEmpty(galleryItem.getTitle())) {
            UIutils.setTextViewHTML(this, imageTitle, galleryItem.getTitle());
        } else {
            imageTitle.setText("");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_POSITION, imageIndex);
        outState.putParcelableArrayList(BUNDLE_IMAGES, galleryItems);
        outState.putString(BUNDLE_STORYID, storyId);
        outState.putString(BUNDLE_STORY_TITLE, storyTitle);
    }

    @Override
    public void onBackPressed() {
        // The first back press on a hidden bar only fades it in; a press while alpha is above 0,
        // even in the middle of a fade-out, leaves the activity.
        if (getGalleryPreviewsVisibility() != View.VISIBLE)
            setGalleryPreviewsVisibility(View.VISIBLE);
        else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops a running fade so it does not keep animating after the activity is stopped.
        if (animatorSet != null) {
            if (animatorSet.isRunning())
                animatorSet.cancel();
        }
    }

    /**
     * Passed to the pager adapter as the page tap handler and reused for thumbnail taps while the
     * bar is hidden. During a fade, alpha does not give the state, so the fade's target decides: a
     * tap during a fade-in (fadeIn true) counts as visible and starts a fade-out from the current
     * alpha.
     */
    private View.OnClickListener imageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int visibility;

            if (animatorSet != null && animatorSet.isStarted()) {
                animatorSet.cancel();
                visibility = fadeIn ? View.VISIBLE : View.GONE;
            } else
                visibility = getGalleryPreviewsVisibility();

            if (visibility == View.VISIBLE)
                setGalleryPreviewsVisibility(View.GONE);
            else
                setGalleryPreviewsVisibility(View.VISIBLE);
        }
    };

    /**
     * Set the given view as the selected one in the gallery
     *
     * @param view
     */
    private void selectGalleryItem(View view) {
        // The previous thumbnail goes back to white unless it is the same view; passing null
        // clears the highlight and stores no selection.
        if (galleryViewSelected != null)
            if (!galleryViewSelected.equals(view))
                galleryViewSelected.setBackgroundColor(getResources().getColor(android.R.color.white));

        if (view != null)
            view.setBackgroundColor(getResources().getColor(R.color.noma_blue));
        galleryViewSelected = view;
    }

    /**
     * Scroll the gallery so that the given thumbnail is at its left edge
     *
     * @param galleryItemView
     */
    private void focusOnGalleryItem(final View galleryItemView) {
        // Posting defers the measuring until layout, when the children have widths. left is the
        // sum of the widths of the children before the target, margins not counted: with 100-pixel
        // thumbnails, the third one gives left = 200. A null or absent view sums every child, and
        // HorizontalScrollView clamps the scroll to its end.
        galleryScrollView.post(new Runnable() {
            public void run() {
                int left = 0;
                // Assumes the scroll view's only child is the LinearLayout strip of thumbnails.
                int childCount = ((LinearLayout) galleryScrollView.getChildAt(0)).getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = ((LinearLayout) galleryScrollView.getChildAt(0)).getChildAt(i);
                    if (view.equals(galleryItemView))
                        break;
                    else
                        left += view.getWidth();
                }
                galleryScrollView.scrollTo(left, 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the page listener so no page callback runs against views being torn down.
        pager.setOnPageChangeListener(null);
        unbindDrawables(findViewById(R.id.layout_gallery));
    }

    /**
     * Walks the tree depth-first, clearing each background's callback so the drawable no longer
     * refers to its view, then empties each ViewGroup after its children are handled.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);
        // AdapterView does not support removeAllViews
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * The bar and the title each get their own fade from their current alpha to 0 (GONE or
     * INVISIBLE) or 1 (VISIBLE); any other value starts no fade. Only alpha changes, never the
     * views' visibility flags.
     */
    private void setGalleryPreviewsVisibility(int visibility) {
        float alpha;
        if (galleryLayout != null) {
            alpha = galleryLayout.getAlpha();
            switch (visibility) {
                case View.GONE:
                case View.INVISIBLE:
                    fadeIn = false;
                    animatorSet = Anim.getFadeAnimation(galleryLayout, DURATION_ANIMATION, alpha, 0.0f);
                    animatorSet.start();
                    break;
                case View.VISIBLE:
                    fadeIn = true;
                    animatorSet = Anim.getFadeAnimation(galleryLayout, DURATION_ANIMATION, alpha, 1.0f);
                    animatorSet.start();
                    break;
            }
        }

        if (tvStoryTitle != null) {
            alpha = tvStoryTitle.getAlpha();
            switch (visibility) {
                case View.GONE:
                case View.INVISIBLE:
                    fadeIn = false;
                    animatorSet = Anim.getFadeAnimation(tvStoryTitle, DURATION_ANIMATION, alpha, 0.0f);
                    animatorSet.start();
                    break;
                case View.VISIBLE:
                    fadeIn = true;
                    animatorSet = Anim.getFadeAnimation(tvStoryTitle, DURATION_ANIMATION, alpha, 1.0f);
                    animatorSet.start();
                    break;
            }
        }
    }

    /**
     * Any alpha above 0 counts as visible, including the middle of a fade-out.
     */
    private int getGalleryPreviewsVisibility() {
        if (galleryLayout.getAlpha() > 0)
            return View.VISIBLE;
        return View.GONE;
    }

    /**
     * Opens the full-screen video of the item on the current pager page, with its subtitles and
     * the story id.
     */
    public void playClicked(View view) {
        GalleryItem galleryItem = galleryItems.get(pager.getCurrentItem());
        startActivity(FullScreenVideoActivity.getIntent(this, galleryItem.getVideoUrl(), galleryItem.getSubTitles(), storyId, FullScreenVideoActivity.TYPE_FULL));
    }
}
