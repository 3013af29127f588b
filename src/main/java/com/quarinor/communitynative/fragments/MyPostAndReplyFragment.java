/*
 * Hosts a four-tab pager of post, reply, question and answer lists for one user, and drives one
 * shared pull-to-refresh layout for all of them. A refresh asks MyPostPresenter for the first page
 * of posts and of replies and posts a CenterQuestionEvent with the user id on the default
 * EventBus. The presenter answers through the MyPostListener callbacks below. These store each
 * list's next-page URL, fill the first two child fragments and end the refresh once both requests
 * have answered. Load-more follows the selected tab's stored URL, so the tab listener and every
 * callback re-decide whether it is enabled.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.adapters.SimpleFragmentPagerAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.CenterQuestionEvent;
import com.quarinor.communitynative.model.MyPostModel;
import com.quarinor.communitynative.model.MyReplyModel;
import com.quarinor.communitynative.presenters.MyPostPresenter;
import com.quarinor.communitynative.presenters.interfaces.MyPostListener;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyPostAndReplyFragment extends BaseFragment implements MyPostListener {

    private SmartRefreshLayout mRefreshLayout;
    private TabLayout mTabLayout;
    private Fragment page1;
    private Fragment page2;
    /**
     * Stays -1 until initViews reads "user_id" from the arguments; it is formatted into both list
     * URLs and handed to the child pages.
     */
    private int userId=-1;
    /**
     * Next-page URLs from the latest successful response; null means that list has no further
     * page, which keeps load-more off on its tab.
     */
    private String nextPostUrl;
    private String nextReplyUrl;
    private MyPostPresenter mMyPostPresenter;
    private List<Fragment> listView=new ArrayList<>();
    /**
     * True while a load-more request is pending: it blocks a second one and tells the Ok callbacks
     * to append the page instead of replacing the list.
     */
    private boolean isLoading=false;
    /**
     * Both refresh flags are raised together by getData and each is cleared by its own callback;
     * the refresh animation ends only when the second one clears, and getData ignores new
     * refreshes while either is still set.
     */
    private boolean isRefreshingPost=false;
    private boolean isRefreshingReply=false;
    private String username;
    private String photoUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_state_fragment, container, false);
        return init(view);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The same bundle is forwarded unchanged to the question and answer pages, while username
        // and photo only reach the reply page through setUserInfo.
        Bundle bundle= getArguments();

        userId=bundle.getInt("user_id");
        username=bundle.getString("username");
        photoUrl=bundle.getString("photo");
        // The title depends on whether the shown user is the logged-in community user.
        if(userId == CookieUtils.getInstance().getCommunityUserId()){
            mTitleTextView.setText(R.string.my_post);
        }else {
            mTitleTextView.setText(R.string.other_post);
        }
        String[] tabTitles = new String[] {"帖子", "评论","提问","回答"};
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // The listeners set here call mMyPostPresenter, which only exists once initWorkers has
        // run.
        initRefreshAction();
        page1 = new MyPostStateFragment();
        page2 = new MyReplyStateFragment();


        // List order must match tabTitles and the tab indexes the callbacks rely on: 0 is posts
        // (page1) and 1 is replies (page2).
        listView.add(page1);
        listView.add(page2);

        Fragment questionPager = new MyQuestionFragment();
        questionPager.setArguments(bundle);//提问

        Fragment answerPager = new MyAnswerFragment();//回答
        answerPager.setArguments(bundle);

        listView.add(questionPager);
        listView.add(answerPager);
        SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), listView);
        adapter.setTabTitles(tabTitles);
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        mTabLayout =view.findViewById(R.id.sliding_tabs);
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.getTabAt(0).select();
        viewPager.setCurrentItem(0);
        // On a tab switch any running load-more animation is stopped, and load-more is enabled
        // only for tab 0 or 1 when that list still has a next page.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (mRefreshLayout.isLoading()) {
                    mRefreshLayout.finishLoadmore();
                }

                if(mTabLayout.getSelectedTabPosition() == 0 ){
                    if(TextUtils.isEmpty(nextPostUrl)){
                        mRefreshLayout.setEnableLoadmore(false);
                    }else {
                        mRefreshLayout.setEnableLoadmore(true);
                    }
                }else if(mTabLayout.getSelectedTabPosition() == 1 ){
                    if(TextUtils.isEmpty(nextReplyUrl)){
                        mRefreshLayout.setEnableLoadmore(false);
                    }else {
                        mRefreshLayout.setEnableLoadmore(true);
                    }
                }else {
                    mRefreshLayout.setEnableLoadmore(false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        setIndicator(mTabLayout);
    }
    /**
     * Gives each of the four equal-weight tabs side margins that narrow it to roughly its title's
     * width, using the width of the two-character title at size 15 as the reference.
     */
    public void setIndicator(TabLayout  tabs) {
        int selectedPadding=0;
        int screenWidth= CommonUtils.getScreenWidth(getContext());
        float selectedWidth=CommonUtils.getTextWidth(getContext(),"帖子",15);
        // Half a tab's width minus half the text width: for a 1080 px screen and a 60 px text
        // width, 1080/8 - 60/2 = 105; if dip2px returns 6, each margin becomes 99.
        selectedPadding=screenWidth/8-(int)selectedWidth/2-selectedPadding;
        int unselectedPadding= CommonUtils.dip2px(getContext(),2.0f);
        int marginLeft=selectedPadding-unselectedPadding;
        int marginRight=selectedPadding-unselectedPadding;

        try {
            // TabLayout keeps its tab views in a private strip; widen each tab's margins through it
            Field tabStrip= tabs.getClass().getDeclaredField("slidingTabIndicator");
            tabStrip.setAccessible(true);
            LinearLayout ll_tab= (LinearLayout) tabStrip.get(tabs);
            for (int i = 0;i<ll_tab.getChildCount() ; i++) {
                View child = ll_tab.getChildAt(i);
                child.setPadding(0, 0, CommonUtils.dip2px(getContext(),1.5f), 0);
                // Width 0 with weight 1 keeps the tabs equally sized before the margins are taken
                // off.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                params.leftMargin = marginLeft;
                params.rightMargin = marginRight;
                child.setLayoutParams(params);
                child.invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Load-more starts disabled and is only enabled by a post or reply response that carries a
     * next-page URL.
     */
    @Override
    protected void initWorkers() {
        super.initWorkers();

        mMyPostPresenter = new MyPostPresenter(this);
        mRefreshLayout.setEnableLoadmore(false);
        getData();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.iv_back){
            FragmentUtils.exitF(getActivity());
        }
    }

    private void initRefreshAction(){
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getData();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Tab 0 pages through posts and any other tab through replies; with no stored URL
                // the load-more is finished at once so its spinner does not hang.
                if(!isLoading){
                    if(mTabLayout.getSelectedTabPosition() == 0){
                        if(nextPostUrl != null){
                            isLoading=true;
                            mMyPostPresenter.getMyPostList(nextPostUrl);
                        }else {
                            mRefreshLayout.finishLoadmore();
                        }
                    }else{
                        if(nextReplyUrl != null){
                            isLoading=true;
                            mMyPostPresenter.getMyReplyList(nextReplyUrl);
                        }else {
                            mRefreshLayout.finishLoadmore();
                        }
                    }
                }
            }
        });
    }

    /**
     * Both flags are set before either request, so whichever callback arrives first sees the other
     * still pending and leaves the refresh running.
     */
    private void getData(){

        if(isRefreshingPost || isRefreshingReply){
            return;
        }
        isRefreshingPost=true;
        isRefreshingReply=true;
        String postUrl= String.format(URIConsts.MY_POST_URL,String.valueOf(userId));
        mMyPostPresenter.getMyPostList(postUrl);

        String replyUrl= String.format(URIConsts.MY_REPLY_URL,String.valueOf(userId));
        mMyPostPresenter.getMyReplyList(replyUrl);

        // Lets subscribers of this event reload the question-side content for the same user on
        // each refresh.
        EventBus.getDefault().post(new CenterQuestionEvent(userId));
    }

    @Override
    public void getMyPostOk(MyPostModel model) {
        // A null next URL marks the end: page1 shows its footer and load-more is disabled if posts
        // are the visible tab.
        nextPostUrl=model.getNextPageUrl();
        if(nextPostUrl == null){
            ((MyPostStateFragment)page1).showEndLayout();
            if(mTabLayout.getSelectedTabPosition() == 0) mRefreshLayout.setEnableLoadmore(false);
        }else {
            if(mTabLayout.getSelectedTabPosition() == 0) mRefreshLayout.setEnableLoadmore(true);
            ((MyPostStateFragment)page1).hideEndLayout();
        }

        // A response while isLoading is treated as the next page and appended to the existing
        // rows.
        if(isLoading){
            mRefreshLayout.finishLoadmore();
            isLoading= false;
            ((MyPostStateFragment) page1).addData(model.getData());
        }

        // A refresh response replaces the whole list; the refresh ends here only if the reply
        // request has already answered.
        if (isRefreshingPost) {
            isRefreshingPost=false;
            if(!isRefreshingReply){
                mRefreshLayout.finishRefresh();
            }
            ((MyPostStateFragment) page1).setUserInfo(userId);
            ((MyPostStateFragment) page1).setListData(model.getData());
        }
        // Load-more is switched off again while the question or answer tab is shown.
        if(mTabLayout.getSelectedTabPosition() > 1){
            mRefreshLayout.setEnableLoadmore(false);
        }
    }

    /**
     * setUserInfo runs even on failure so the empty-state text is set, and addData(null) shows the
     * empty layout only when the list holds no rows yet.
     */
    @Override
    public void getMyPostFail(String errorMsg) {
        ((MyPostStateFragment) page1).setUserInfo(userId);
        if(isLoading){
            mRefreshLayout.finishLoadmore();
            isLoading= false;
        }
        if (isRefreshingPost) {
            mRefreshLayout.setEnableLoadmore(TextUtils.isEmpty(nextPostUrl));
            CommonUtils.showToast(getContext(),errorMsg);
            isRefreshingPost=false;
            if(!isRefreshingReply){
                mRefreshLayout.finishRefresh();
            }
        }
        ((MyPostStateFragment) page1).addData(null);

        if(mTabLayout.getSelectedTabPosition() > 1){
            mRefreshLayout.setEnableLoadmore(false);
        }
    }

    @Override
    public void getMyReplyOk(MyReplyModel model) {
        // Mirrors getMyPostOk for tab 1 and page2, which also receives the username and photo URL.
        nextReplyUrl=model.getNextPageUrl();
        if(nextReplyUrl == null){
            ((MyReplyStateFragment)page2).showEndLayout();
            if(mTabLayout.getSelectedTabPosition() == 1) mRefreshLayout.setEnableLoadmore(false);
        }else {
            if(mTabLayout.getSelectedTabPosition() == 1) mRefreshLayout.setEnableLoadmore(true);
            ((MyReplyStateFragment)page2).hideEndLayout();
        }
        if(isLoading){
            mRefreshLayout.finishLoadmore();
            isLoading= false;
            ((MyReplyStateFragment) page2).addData(model.getData());
        }
        if (isRefreshingReply) {
            isRefreshingReply=false;
            if(!isRefreshingPost){
                mRefreshLayout.finishRefresh();
            }
            ((MyReplyStateFragment) page2).setUserInfo(userId,username,photoUrl);
            ((MyReplyStateFragment) page2).setListData(model.getData());
        }
        if(mTabLayout.getSelectedTabPosition() > 1){
            mRefreshLayout.setEnableLoadmore(false);
        }
    }

    @Override
    public void getMyReplayFail(String errorMsg) {

        ((MyReplyStateFragment) page2).setUserInfo(userId,username,photoUrl);
        if(isLoading){
            mRefreshLayout.finishLoadmore();
            isLoading= false;
        }
        if (isRefreshingReply) {
            isRefreshingReply=false;
            mRefreshLayout.setEnableLoadmore(TextUtils.isEmpty(nextReplyUrl));
            if(!isRefreshingPost){
                mRefreshLayout.finishRefresh();
            }
        }
        ((MyReplyStateFragment) page2).addData(null);

        if(mTabLayout.getSelectedTabPosition() > 1){
            mRefreshLayout.setEnableLoadmore(false);
        }
    }
}
