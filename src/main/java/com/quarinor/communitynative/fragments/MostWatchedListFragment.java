/*
 * Shows a ranking screen whose ViewPager holds two tabs, a new-post list and a weekly expert list.
 * The first data load runs 300 ms after setup. It then asks MostWatchedListPresenter for posts and
 * users at the same time, and each result is handed to its page by casting page1 or page2. The
 * loading layout covers the pager until the first callback of either kind arrives. setIndicator
 * uses reflection on TabLayout's internal strip to set each tab's padding and margins.
 */
package com.quarinor.communitynative.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.adapters.SimpleFragmentPagerAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.MostWatchedListModel;
import com.quarinor.communitynative.model.PostModel;
import com.quarinor.communitynative.presenters.MostWatchedListPresenter;
import com.quarinor.communitynative.presenters.interfaces.MostWatchedListener;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CommunityUmengUtil;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MostWatchedListFragment extends BaseFragment implements MostWatchedListener {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TextView mTimeTextView;
    /**
     * Order matters: index 0 is page1 and index 1 is page2, matching the two titles and the tab
     * positions.
     */
    private List<Fragment> listView = new ArrayList<>();
    private Fragment page1;
    private Fragment page2;
    private SmartRefreshLayout mRefreshLayout;
    private MostWatchedListPresenter mPresenter;
    private RelativeLayout loadingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return init(inflater.inflate(R.layout.fragment_most_watched_list, container,
                false));
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        page1 = new NewPostListFragment();
        page2 = new ExpertListFragment();
        listView.add(page1);
        listView.add(page2);
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(),
                listView);
        adapter.setTabTitles(new String[]{"新帖榜", "上周达人榜"});
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(adapter);
        mTabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Selecting tab 0 and page 0 makes the screen start on the new-post list.
        mTabLayout.getTabAt(0).select();
        mViewPager.setCurrentItem(0);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
        mTimeTextView = (TextView) view.findViewById(R.id.time);
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        // Records the "FORUM_QA_RANK_CLICK" event through CommunityUmengUtil each time the workers
        // are set up.
        CommunityUmengUtil.record("FORUM_QA_RANK_CLICK");
        mTitleTextView.setText(R.string.most_watched_list);
        int p = CommonUtils.dip2px(getContext(), 6);
        // The same value is used for both sides, so each tab gets equal left and right margins.
        setIndicator(mTabLayout, p, p);
        mPresenter = new MostWatchedListPresenter(this);
        // The Handler is created here without a Looper argument, so getData runs 300 ms later on
        // this thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 300);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Only the back icon is handled; any other clicked view does nothing.
        if (view.getId() == R.id.iv_back) {
            FragmentUtils.exitF(getActivity());
        }
    }

    /**
     * 反射设置tab的padding
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            // This reads TabLayout's private slidingTabIndicator field by reflection. It depends on the
            // support library keeping that field name and on the field holding a LinearLayout.
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // Needed because the field is private; getDeclaredField alone does not allow reading it.
        tabStrip.setAccessible(true);
        LinearLayout ll_tab = null;
        try {
            ll_tab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts the dip arguments to pixels with the system display metrics rather than this
        // fragment's context.
        int left = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip,
                        Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip,
                        Resources.getSystem().getDisplayMetrics());
        // Each tab gets 5 dp of inner padding on the left and right.
        int paddingDp = CommonUtils.dip2px(getContext(), 5);
        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            View child = ll_tab.getChildAt(i);
            child.setPadding(paddingDp, 0, paddingDp, 0);
            // Width 0 with weight 1 makes all tabs share the strip's width equally; the margins
            // are then taken out of each share.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }


    private void getData() {
        // The pager stays hidden behind the loading layout until the first result or failure calls
        // loadEnd.
        mViewPager.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // Both requests are sent at once and report back through separate callbacks in no set
        // order.
        mPresenter.getPostList(URIConsts.New_POST_URL);
        mPresenter.getUserList(URIConsts.MOST_WATCHED_URL);
    }

    private void loadEnd() {
        mViewPager.setVisibility(View.VISIBLE);
        // Whichever callback comes first reveals the pager, even if the other page's data has not
        // arrived yet.
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void getPostOk(List<PostModel.Data> data) {
        loadEnd();
        ((NewPostListFragment) page1).setRecyclerViewData(data);

    }

    @Override
    public void getUserOk(List<MostWatchedListModel> model) {
        loadEnd();
        ((ExpertListFragment) page2).setListData(model);
    }

    @Override
    public void followUserOk(String message) {
    }

    @Override
    public void getFailResult(int command, String message) {
        loadEnd();
        CommonUtils.showToast(getContext(), message);
        // Command 1 maps to the post list and 2 to the user list; the failing page receives null,
        // and other command values only show the toast.
        if (command == 1) {
            ((NewPostListFragment) page1).setRecyclerViewData(null);
        } else if (command == 2) {
            ((ExpertListFragment) page2).setListData(null);
        }
    }
}
