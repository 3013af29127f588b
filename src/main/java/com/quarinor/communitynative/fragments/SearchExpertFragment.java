/*
 * Shows a two-tab pager ("专家" and "好友") in which each page is an InviteExpertFragment built with
 * index 0 or 1 and the current questionId. createFragment copies questionId into the children when
 * initViews runs, so setQuestionId must be called before then; otherwise the children get -1.
 * initWorkers then calls setIndicator. That method fixes the TabLayout at 130dp and uses
 * reflection to give every tab view equal weight and side margins around its label.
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

public class SearchExpertFragment extends BaseFragment {

    private TabLayout mTabLayout;
    /**
     * -1 until setQuestionId is called, and it is passed unchanged to both child fragments.
     */
    private int questionId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_search, container, false);
        return init(view);
    }

    @Override
    protected void initViews(View v) {
        SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(),
                createFragment());
        adapter.setTabTitles(new String[]{"专家", "好友"});
        ViewPager viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        mTabLayout = (TabLayout) v.findViewById(R.id.sliding_tabs);
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Both the tab and the pager are set to the first page, so the expert tab opens first.
        mTabLayout.getTabAt(0).select();
        viewPager.setCurrentItem(0);
    }

    private List<Fragment> createFragment() {
        List<Fragment> list = new ArrayList<>();
        InviteExpertFragment fragment1 = new InviteExpertFragment();
        fragment1.setArguments(0, questionId);
        InviteExpertFragment fragment2 = new InviteExpertFragment();
        fragment2.setArguments(1, questionId);
        list.add(fragment1);
        list.add(fragment2);
        return list;
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        setIndicator(mTabLayout);
    }

    /**
     * The width is set on mTabLayout, but the reflection uses the tabs argument. initWorkers
     * passes mTabLayout, so both refer to the same view here.
     */
    public void setIndicator(final TabLayout tabs) {
        int width = 130;
        mTabLayout.getLayoutParams().width = CommonUtils.dip2px(getContext(), width);

        int padding = 0;
        // 单个tab宽度的一半
        int tabWidth = CommonUtils.dip2px(getContext(), width) / 4;
        float textWidth = CommonUtils.getTextWidth(getContext(), "专家", 16);
        // Side margin = half tab − half label width. The cast to int happens before the division.
        // For a label measuring 96px: 97 − 48 − 0 = 49px.
        int parseInt1 = tabWidth - (int) textWidth / 2 - padding;
        int dip2px1 = CommonUtils.dip2px(getContext(), 1);
        // One more dp is taken off each side. At density 3 that is 49 − 3 = 46px, and left and
        // right margins are equal.
        int parseInt2 = parseInt1 - dip2px1;
        int parseInt3 = parseInt1 - dip2px1;
        try {
            // 拿到tabStrip
            Field mTabStrip = tabs.getClass().getDeclaredField("slidingTabIndicator");
            mTabStrip.setAccessible(true);
            final LinearLayout llTab = (LinearLayout) mTabStrip.get(tabs);
            for (int i = 0; i < llTab.getChildCount(); i++) {
                View child = llTab.getChildAt(i);
                child.setPadding(0, 0, CommonUtils.dip2px(getContext(), 1.5f), 0);
                // Zero width with weight 1 splits the strip evenly between the tabs. The margins
                // then shrink each tab view around its label.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = parseInt2;
                params.rightMargin = parseInt3;
                child.setLayoutParams(params);
                child.invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }
}
