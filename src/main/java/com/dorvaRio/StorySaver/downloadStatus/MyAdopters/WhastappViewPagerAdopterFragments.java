/*
 * Maps pager positions to new fragments: 0 gives the image list, 1 the video list and any other
 * position the saved-media list, while getCount caps the pager at three pages, so the fallback
 * serves position 2.
 */
package com.dorvaRio.StorySaver.downloadStatus.MyAdopters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorvaRio.StorySaver.downloadStatus.AllFragments.WhatsappImageFragment;
import com.dorvaRio.StorySaver.downloadStatus.AllFragments.WhatsappSaveFragment;
import com.dorvaRio.StorySaver.downloadStatus.AllFragments.WhatsappVideoFragment;

/**
 * The pages of WhatsappActivity, in its tab order: Images, Videos, Gallery.
 */
public class WhastappViewPagerAdopterFragments extends FragmentPagerAdapter {

    public WhastappViewPagerAdopterFragments(FragmentManager fm) {
        super(fm);
    }

    /**
     * FragmentPagerAdapter calls this only when the FragmentManager holds no fragment tagged for
     * the position, so a fresh instance is returned each time.
     */
    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new WhatsappImageFragment();
        } else if (position == 1) {
            return new WhatsappVideoFragment();
        }
        return new WhatsappSaveFragment();
    }

    @Override
    public int getCount() {
        return 3;
    }
}
