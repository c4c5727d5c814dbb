/*
 * Supplies a ViewPager with one full-screen fragment for each GalleryItem in the list, at the same
 * position. Each GalleryFragment receives its item through its arguments bundle and reads it back
 * in onCreate. It then inflates the page, loads the high-resolution image and attaches the shared
 * click listener.
 */
package it.ixdevex.exponet.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.android.volley.toolbox.ImageLoader;

import it.ixdevex.exponet.bean.GalleryItem;
import it.ixdevex.exponet.manager.VolleyManager;
import it.ixdevex.exponet.utils.CustomNetworkImageView;
import it.ixdevex.exponet.utils.ResourceUtils;
import it.ixdevex.muam.R;

import java.util.ArrayList;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<GalleryItem> galleryItems;
    /**
     * Static, so the nested fragment class can read it without holding the adapter. Each new
     * adapter overwrites it for all fragments, including fragments the framework later recreates.
     */
    private static View.OnClickListener pageClickListener;

    public GalleryPagerAdapter(FragmentManager fm, ArrayList<GalleryItem> galleryItems, View.OnClickListener pageClickListener) {
        super(fm);
        this.galleryItems = galleryItems;
        GalleryPagerAdapter.pageClickListener = pageClickListener;

    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on every call, and the list must have an item at this position.
        return GalleryFragment.newInstance(galleryItems.get(position));
    }

    @Override
    public int getCount() {
        return galleryItems.size();
    }

    /**
     * Mostra il fragment della galleria
     */
    public static class GalleryFragment extends Fragment {
        private static final String BUNDLE_IMAGE = "BUNDLE_IMAGE";

        private GalleryItem galleryItem;

        public static GalleryFragment newInstance(GalleryItem galleryItem) {
            Bundle args = new Bundle();
            // Keeping the item in the arguments instead of only in a field lets the framework
            // restore it when it recreates the fragment. onCreate reads it back under the same
            // key.
            args.putParcelable(BUNDLE_IMAGE, galleryItem);
            GalleryFragment galleryFragment = new GalleryFragment();
            galleryFragment.setArguments(args);
            return galleryFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            galleryItem = getArguments().getParcelable(BUNDLE_IMAGE);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = getActivity().getLayoutInflater().inflate(R.layout.fullscreen_gallery_item, null);
            CustomNetworkImageView fullGalleryImage = rootView.findViewById(R.id.full_image);

            fullGalleryImage.setOnClickListener(pageClickListener);

            ImageLoader imageLoader = VolleyManager.getInstance(getActivity()).getImageLoader();

            ResourceUtils.putImage(getActivity(), galleryItem.getHighResolutionImageURL(), fullGalleryImage, imageLoader);

            // Video entries keep the image as a preview and reveal the play overlay. Image entries
            // leave the overlay as the layout sets it.
            if (!galleryItem.isImage()) {
                rootView.findViewById(R.id.play).setVisibility(View.VISIBLE);
            }
            return rootView;
        }
    }
}
