/*
 * Hosts three search result tabs (posts, questions and users) in a ViewPager linked to a
 * TabLayout, and routes searches to whichever tab is selected. Each child fragment is also stored
 * as a SearchListener, in the same order as the pager pages, so the selected tab position indexes
 * the listener list. search() records the key and forwards it, and switching tabs replays the
 * stored key to the newly selected tab without forcing a refetch. setIndicator() resizes the tab
 * views through reflection.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.adapters.SimpleFragmentPagerAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.utils.CommonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SearchTypeFragment extends BaseFragment {

    private TabLayout mTabLayout;
    /**
     * Same order as the pager fragments; that alignment is what makes the selected tab position a
     * valid index here.
     */
    private List<SearchListener> mSearchListenerList;
    private String mSearchKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_search, container, false);
        return init(view);
    }

    @Override
    protected void initViews(View view) {
        List<Fragment> pagerFragments = createTabFragment();
        SimpleFragmentPagerAdapter adapter =
                new SimpleFragmentPagerAdapter(getChildFragmentManager(), pagerFragments);
        adapter.setTabTitles(new String[]{"帖子", "问答", "用户"});
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        mTabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Starts on the first tab, so the posts fragment receives searches until the user
        // switches.
        mTabLayout.getTabAt(0).select();
        viewPager.setCurrentItem(0);
    }

    private List<Fragment> createTabFragment() {
        mSearchListenerList = new ArrayList<>();
        List<Fragment> pagerFragments = new ArrayList<>();
        //帖子
        SearchPostFragment postFragment = new SearchPostFragment();
        mSearchListenerList.add(postFragment);
        pagerFragments.add(postFragment);
        //问答
        MainPageSearchIssueFragment issueFragment = new MainPageSearchIssueFragment();
        mSearchListenerList.add(issueFragment);
        pagerFragments.add(issueFragment);
        //用户
        SearchUsersFragment usersFragment = new SearchUsersFragment();
        mSearchListenerList.add(usersFragment);
        pagerFragments.add(usersFragment);
        return pagerFragments;
    }

    /**
     * Depends on mTabLayout and the listener list set up in initViews().
     */
    @Override
    protected void initWorkers() {
        super.initWorkers();
        setIndicator(mTabLayout);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passes isForce false, so a tab refetches only if the stored key differs from the
                // last one it searched, or the key is empty.
                mSearchListenerList.get(mTabLayout.getSelectedTabPosition()).search(mSearchKey,false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * 当tab数量较少的情况下设置下划线的宽度(需要反射atb的源码)
     *
     * @param tabs
     */
    public void setIndicator(TabLayout tabs) {
        int screenWidth = CommonUtils.getScreenWidth(getContext());
        //字号的宽度
        int size = 16;
        String text = "帖子";
        float textWidth = CommonUtils.getTextWidth(getContext(), text, size);
        // Centers each tab's margin on a sixth of the screen, half the width of one of three tabs.
        // For example, 1080 px wide and text 64 px wide gives 180 - 32 = 148. Subtracting a
        // padding of 15 px then leaves 133 px on each side.
        int margin = screenWidth / 6 - (int) textWidth / 2 - 0;
        int padding = CommonUtils.dip2px(getContext(), 5);
        try {
            margin = margin - padding;
            Class<?> mTabLayout = tabs.getClass();
            // Reads the TabLayout's private strip of tab views by field name. If the field is
            // absent, the exception is caught and the tabs keep their default layout.
            Field mTabStrip = mTabLayout.getDeclaredField("slidingTabIndicator");
            mTabStrip.setAccessible(true);
            LinearLayout mTabStripLayout = (LinearLayout) mTabStrip.get(tabs);
            for (int i = 0; i < mTabStripLayout.getChildCount(); i++) {
                View tabView = mTabStripLayout.getChildAt(i);
                tabView.setPadding(0, 0, CommonUtils.dip2px(getContext(), 1.5f), 0);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = margin;
                params.rightMargin = margin;
                tabView.setLayoutParams(params);
                tabView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires initViews() to have run, since both the listener list and the tab layout are read
     * here.
     */
    public void search(String searchKey,boolean isForce) {
        mSearchKey = searchKey;
        mSearchListenerList.get(mTabLayout.getSelectedTabPosition()).search(mSearchKey,isForce);
    }

    public interface SearchListener {
        void search(String searchKey,boolean isForce);
    }
}
