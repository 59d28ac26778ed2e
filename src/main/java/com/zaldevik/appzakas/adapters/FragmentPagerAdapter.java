/*
 * Supplies a two-page pager. Position 0 builds a fresh DashBoardVideoFragment and position 1 a
 * fresh ProfileFragment, while the FragmentManager and behavior flag go straight to the AndroidX
 * base class, which calls getItem when a page is first needed.
 */
package com.zaldevik.appzakas.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zaldevik.appzakas.fragments.DashBoardVideoFragment;
import com.zaldevik.appzakas.fragments.ProfileFragment;

public class FragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private static int NUM_ITEMS = 2;


    public FragmentPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: // Fragment # 0 - dashboard videos
                return  new DashBoardVideoFragment();
            case 1: // Fragment # 1 - profile
                return  new ProfileFragment();

            default:
                // Any position other than 0 or 1 gets null; getCount keeps the pager at those two.
                return null;
        }
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {
        // The title is built from the index, so position 1 reads "page 1".
        return "page " + position;
    }
}
