/*
 * Gives other modules the community main page as a support-library Fragment, so callers never
 * reference the concrete fragment class.
 */
package com.quarinor.communitynative.entry;

import android.support.v4.app.Fragment;

import com.quarinor.communitynative.fragments.CommunityMainPageFragment;

/**
 * 提供给外界调用的入口类.
 */

public class CommunityEntry {

    /**
     * 提供给其他业务或APP获得社区fragment.
     */
    public static Fragment getCommunityFragment() {
        // Each call builds a new fragment; nothing is cached or reused.
        return new CommunityMainPageFragment();
    }

}
