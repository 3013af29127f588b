/*
 * Backs a ViewPager with platform fragments. instantiateItem and destroyItem only queue add,
 * attach or detach steps in one shared transaction, which whichever of them runs first opens;
 * finishUpdate commits that transaction and runs it at once, so the pager must call finishUpdate
 * after each batch. primaryItem tracks the page on show, and only its fragment has its menu and
 * user-visible hint set to true.
 */
package com.torretro.wskcss.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager of platform (android.app) fragments: each page is a fragment from getItem, kept in the
 * FragmentManager under a tag made of the pager id and the position, and detached when it leaves.
 */
public abstract class FragmentPagerAdapterBase extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * The transaction of the update in progress, null between updates.
     */
    private FragmentTransaction transaction;
    private Fragment primaryItem;

    public FragmentPagerAdapterBase(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // With container id 42 and position 3 the tag is "pager:42:3"; a fragment found under it
        // was detached earlier and is attached again instead of being rebuilt through getItem.
        String tag = "pager:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, tag);
        }
        // Any page other than the current one starts hidden; setPrimaryItem shows it later.
        if (fragment != primaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment in the manager under its tag, so instantiateItem can find
        // it again.
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
                primaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            primaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Running the pending steps right away means the fragments' views exist before
            // isViewFromObject compares them.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
