/*
 * Supplies the three tab pages for the GB screen: images at position 0, videos at 1, and the saved
 * gallery at any other position.
 */
package com.dorvaRio.StorySaver.downloadStatus.MyAdopters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorvaRio.StorySaver.downloadStatus.AllFragments.GBImageFragment;
import com.dorvaRio.StorySaver.downloadStatus.AllFragments.GBWhatsappSaveFragment;
import com.dorvaRio.StorySaver.downloadStatus.AllFragments.GBVideoFragment;

/**
 * The pages of GBActivity, in its tab order: Images, Videos, Gallery.
 */
public class GBViewPagerAdopterFragments extends FragmentPagerAdapter {

    public GBViewPagerAdopterFragments(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Because getCount is 3, position 2 is the only one that reaches the gallery return.
        if (position == 0) {
            // A fresh fragment on each call; FragmentPagerAdapter calls this only for pages that
            // are not yet in the fragment manager.
            return new GBImageFragment();
        } else if (position == 1) {
            return new GBVideoFragment();
        }
        return new GBWhatsappSaveFragment();
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of branches in getItem and the tab count.
        return 3;
    }
}
