/*
 * Serves a fixed list of Fragment pages through FragmentPagerAdapter. It returns the stored page
 * at each position and uses the list's size as the count, and it keeps the list it was given.
 */
package com.quarinor.zlapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 多fragment切换类
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> pages = new ArrayList<Fragment>();

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
