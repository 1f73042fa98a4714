/*
 * Supplies the three tab pages for the business screen: position 0 gives images, position 1
 * videos, and any other position the saved gallery.
 */
package com.dorvaRio.StorySaver.downloadStatus.MyAdopters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorvaRio.StorySaver.downloadStatus.AllFragments.BusinessImageFragment;
import com.dorvaRio.StorySaver.downloadStatus.AllFragments.BWhatsappSaveFragment;
import com.dorvaRio.StorySaver.downloadStatus.AllFragments.BusinessVideoFragment;

/**
 * The pages of BusinessActivity, in its tab order: Images, Videos, Gallery.
 */
public class BusinessViewPagerAdopterFragments extends FragmentPagerAdapter {

    public BusinessViewPagerAdopterFragments(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // getCount is 3, so only positions 0 to 2 arrive and position 2 reaches the last return.
        if (position == 0) {
            // A new fragment is built on each call; FragmentPagerAdapter asks for one only when
            // the page is not already in the fragment manager.
            return new BusinessImageFragment();
        } else if (position == 1) {
            return new BusinessVideoFragment();
        }
        return new BWhatsappSaveFragment();
    }

    @Override
    public int getCount() {
        // Must match the three branches in getItem and the number of tabs.
        return 3;
    }
}
