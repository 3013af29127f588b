/*
 * Serves a fixed, caller-owned list of fragments to a ViewPager by position, with optional tab
 * titles set separately; destroyItem does nothing, so pages stay attached once created.
 */
package com.quarinor.communitynative.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;
    private String tabTitles[];

    public SimpleFragmentPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    public void setTabTitles(String[] titles) {
        tabTitles = titles;
    }

    /**
     * Once titles are set the array needs an entry for every fragment position, or this index
     * throws; without titles each tab gets null.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles == null ? null : tabTitles[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are never destroyed
    }
}
