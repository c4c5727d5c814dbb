/*
 * Supplies the pages of a quick-guide pager, building each page from its position; there are four
 * pages, or three when the GPU check reports a non-HD GPU, so the last position is then never
 * requested.
 */
package it.ixdevex.muam.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import it.ixdevex.muam.cubeimmersive.performance.GPUPerformance;
import it.ixdevex.muam.fragment.QuickGuideFragment;

public class QuickGuideAdapter extends FragmentStatePagerAdapter {

    private final static int NUM_PAGES = 4;

    private int num_pages = NUM_PAGES;

    public QuickGuideAdapter(FragmentManager fm) {
        super(fm);

        if (!GPUPerformance.INSTANCE.isHdGpu()) {
            num_pages -= 1;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return QuickGuideFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return num_pages;
    }
}
