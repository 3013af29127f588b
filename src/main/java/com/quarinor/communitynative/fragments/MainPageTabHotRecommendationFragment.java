/*
 * Shows the hot-recommendation tab: a RecyclerView whose header holds banners, plates, issues and
 * up to six posts, above a paged post list inside a SmartRefreshLayout. When the workers start, it
 * registers on the EventBus and fills the header and list from the local DAO cache in an
 * AsyncTask. A CommunityMainPageRefreshEvent for position 0 starts network requests through the
 * presenter. The listener callbacks update the views, store successful results back into the DAOs
 * and set per-source completion flags. checkRefreshFinish then posts the refresh-end event once
 * banners, posts and plates have all reported, and it also ends any pending load-more.
 */
package com.quarinor.communitynative.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.adapters.HeaderAndFooterRecyclerViewAdapter;
import com.quarinor.communitynative.adapters.PostAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.db.historyrecord.CommunityMainPageBannerDao;
import com.quarinor.communitynative.db.historyrecord.CommunityMainPageIssueDao;
import com.quarinor.communitynative.db.historyrecord.CommunityMainPagePlateDao;
import com.quarinor.communitynative.db.historyrecord.CommunityMainPagePostDao;
import com.quarinor.communitynative.events.CommunityMainPageRefreshEndEvent;
import com.quarinor.communitynative.events.CommunityMainPageRefreshEvent;
import com.quarinor.communitynative.events.FloatButtonAnimationEvent;
import com.quarinor.communitynative.interfaces.EndlessRecyclerOnScrollListener;
import com.quarinor.communitynative.model.BannerModel;
import com.quarinor.communitynative.model.IssueModel;
import com.quarinor.communitynative.model.MainPlateModel;
import com.quarinor.communitynative.model.PostModel;
import com.quarinor.communitynative.presenters.CommunityMainPagePresenter;
import com.quarinor.communitynative.presenters.interfaces.CommunityMainPageListener;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.RecyclerViewUtils;
import com.quarinor.communitynative.views.BottomEndView;
import com.quarinor.communitynative.views.CommunityHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainPageTabHotRecommendationFragment extends BaseFragment {

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    private PostAdapter mPostAdapter;
    private CommunityHeader mCommunityHeader;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;

    private CommunityMainPagePresenter mainPageHeaderPresenter;

    /**
     * URL of the next post page, taken from the latest successful post response or from the cache;
     * the load-more paths only check it for null, while the post callback also treats an empty
     * value as the last page.
     */
    private String nextPageUrl;

    /**
     * pullDownState holds REFRESHING from getData until checkRefreshFinish sees all three flags;
     * pullUpState holds LOADING while a next page is being fetched.
     */
    private enum State {NONE, REFRESHING, LOADING}

    private State pullDownState = State.NONE;
    private State pullUpState = State.NONE;

    /**
     * These four fields only carry cached values from the background read to onPostExecute, which
     * sets them back to null.
     */
    private List<BannerModel.Banner> banners;
    private List<MainPlateModel.Plate> plates;
    private List<IssueModel.Data> issues;

    private PostModel model;

    //刷新座位完成标志
    private boolean isFinishedLoadBanner = false;
    /**
     * Each flag is set by both the success and the failure callback of its source, so a failed
     * request still lets the refresh finish; issues have no flag, so the end event never waits for
     * them.
     */
    private boolean isFinishedLoadPost = false;
    private boolean isFinishedLoadPlate = false;

    /**
     * startScroll and endScroll post FloatButtonAnimationEvent with true or false; the
     * page-loading callbacks are attached later in initPostView.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener(1) {
        @Override
        public void startScroll(int dx, int dy) {
            EventBus.getDefault().post(new FloatButtonAnimationEvent(true));
        }

        @Override
        public void endScroll() {
            EventBus.getDefault().post(new FloatButtonAnimationEvent(false));
        }
    };

    private CommunityMainPageListener mainPageListener = new CommunityMainPageListener() {
        @Override
        public void getPlateListOk(List<MainPlateModel.Plate> plateList) {
            mCommunityHeader.getPlateListOk(plateList);

            //存储board
            CommunityMainPagePlateDao.getInstance().insert(plateList);
            isFinishedLoadPlate = true;
            checkRefreshFinish();
        }

        @Override
        public void getPlateListFail(int code, String msg) {
            isFinishedLoadPlate = true;
            checkRefreshFinish();
        }

        @Override
        public void getPostListOk(PostModel model) {
            // Set before any view work, so the checkRefreshFinish call at the end sees the post
            // request as done.
            isFinishedLoadPost = true;

            if (model.getData() != null && model.getData().size() > 0) {
                // During a refresh the response is the first page and replaces the content;
                // otherwise it is a load-more page and is appended.
                if (pullDownState == State.REFRESHING) {
                    //存储第一页数据
                    CommunityMainPagePostDao.getInstance().insert(model);
                    // The first three posts go to the header's first group and the next three to
                    // its second; the rest reset the list. For example, 8 posts give 3 + 3 in the
                    // header and 2 in the list, and 4 posts give 3 + 0 and 1. With fewer than
                    // three posts, all of them go to the header and the adapter is left untouched.
                    if(model.getData().size() >= 3){
                        List<PostModel.Data> firstThreeList = new ArrayList<>();
                        List<PostModel.Data> secondThreeList = new ArrayList<>();
                        for (int i = 0; i < 3; i++) {
                            firstThreeList.add(model.getData().get(i));
                        }
                        // removeAll drops every element equal to a picked item, not just the first
                        // three positions.
                        model.getData().removeAll(firstThreeList);
                        if (model.getData().size() >= 3) {
                            for (int i = 0; i < 3; i++) {
                                secondThreeList.add(model.getData().get(i));
                            }
                            model.getData().removeAll(secondThreeList);
                        }
                        mCommunityHeader.setPostListData(firstThreeList, secondThreeList);
                        mPostAdapter.resetItems(model.getData());
                    }else{
                        mCommunityHeader.setPostListData(model.getData(),null);
                    }
                } else {
                    mPostAdapter.addItems(model.getData());
                }
            } else {
                if (pullDownState == State.REFRESHING) {
                    mCommunityHeader.setPostListData(null, null);
                }
            }
            // Updated from every successful page. An empty URL adds the end footer and turns
            // load-more off; otherwise the current footer is removed and load-more is turned back
            // on.
            nextPageUrl = model.getNextPageUrl();
            if (TextUtils.isEmpty(nextPageUrl)) {
                mHeaderAndFooterRecyclerViewAdapter.addFooterView(new BottomEndView(getContext()));
                mRefreshLayout.setEnableLoadmore(false);
            } else {
                mHeaderAndFooterRecyclerViewAdapter.removeFooterView(mHeaderAndFooterRecyclerViewAdapter.getFooterView());
                mRefreshLayout.setEnableLoadmore(true);
            }
            checkRefreshFinish();
        }

        @Override
        public void getPostListFail(int code, String msg) {
            isFinishedLoadPost = true;
            // Only refresh failures raise a toast, and only while the tab is visible; a failed
            // load-more stays silent.
            if (pullDownState == State.REFRESHING && isVisible) {
                CommonUtils.showToast(getContext(), msg);
            }

            if (pullDownState == State.REFRESHING) {
                // The refresh event turned load-more off; it is turned back on only if a next-page
                // URL remains from earlier data.
                mRefreshLayout.setEnableLoadmore(!TextUtils.isEmpty(nextPageUrl));
            }
            checkRefreshFinish();
        }

        @Override
        public void getBanerListOk(List<BannerModel.Banner> bannerList) {
            isFinishedLoadBanner = true;
            mCommunityHeader.getBanerListOk(bannerList);

            //存储banner
            CommunityMainPageBannerDao.getInstance().insert(bannerList);
            checkRefreshFinish();
        }

        @Override
        public void getBanerListFail(int code, String msg) {
            isFinishedLoadBanner = true;
            checkRefreshFinish();
        }

        @Override
        public void getIssueListOK(List<IssueModel.Data> issueList) {
            // Issue results neither set a flag nor call checkRefreshFinish, so they do not affect
            // when the refresh counts as ended.
            mCommunityHeader.getIssueListOk(issueList);

            //存储issue
            CommunityMainPageIssueDao.getInstance().insert(issueList);
        }

        @Override
        public void getIssueListFail(int code, String msg) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater.inflate(R.layout.community_fragment_tab_hot_recommendation, container, false));
    }

    @Override
    public void onStart() {
        // The header's automatic scrolling runs only between onStart and onStop.
        super.onStart();
        //启动自动滚动
        mCommunityHeader.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        //停止自动滚动
        mCommunityHeader.stopAutoPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initWorkers, so the subscriber method stops receiving
        // events once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews(View rootView) {
        mRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Runs after both views are found, because the content setup sets the adapter and
        // listeners on mRecyclerView and mRefreshLayout.
        initContentLayout();
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        // The presenter reports every result through mainPageListener, which updates the views and
        // the cache.
        mainPageHeaderPresenter = new CommunityMainPagePresenter(mainPageListener);

        EventBus.getDefault().register(this);
        // Cached content is shown at once; fresh data arrives only when a refresh event is
        // received.
        loadCacheData();
    }

    //读取缓存
    @SuppressLint("StaticFieldLeak")
    private void loadCacheData() {
        // DAO queries run in doInBackground, off the main thread; onPostExecute runs on the main
        // thread, so it is where the views are filled.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... v) {
                banners = CommunityMainPageBannerDao.getInstance().queryCacheBanner();
                plates = CommunityMainPagePlateDao.getInstance().queryCachePlate();
                model = CommunityMainPagePostDao.getInstance().queryCachePost();
                issues = CommunityMainPageIssueDao.getInstance().queryCacheIssue();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mCommunityHeader.getBanerListOk(banners);
                mCommunityHeader.getPlateListOk(plates);
                mCommunityHeader.getIssueListOk(issues);
                // Without a cached post page, the list stays empty and nextPageUrl stays null, so
                // load-more does nothing until a refresh delivers a page.
                if (model != null) {
                    nextPageUrl = model.getNextPageUrl();

                    // Splits posts the same way as getPostListOk: up to three per header group,
                    // and the remainder to the list.
                    if(model.getData().size() >= 3){
                        List<PostModel.Data> firstThreeList = new ArrayList<>();
                        List<PostModel.Data> secondThreeList = new ArrayList<>();
                        for (int i = 0; i < 3; i++) {
                            firstThreeList.add(model.getData().get(i));
                        }
                        model.getData().removeAll(firstThreeList);
                        if (model.getData().size() >= 3) {
                            for (int i = 0; i < 3; i++) {
                                secondThreeList.add(model.getData().get(i));
                            }
                            model.getData().removeAll(secondThreeList);
                        }
                        mCommunityHeader.setPostListData(firstThreeList, secondThreeList);
                        mPostAdapter.resetItems(model.getData());
                    }else{
                        mCommunityHeader.setPostListData(model.getData(),null);
                    }
                }

                //置空临时变量
                banners = null;
                issues = null;
                plates = null;
                model = null;
            }
        }.execute();
    }

    /**
     * 记录当前是否对用户可见，仅可见时提示加载失败信息
     */
    private boolean isVisible = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        isVisible = isVisibleToUser;
    }

    private void initContentLayout() {
        initPostView();
        // The header is created only after initPostView has set the
        // HeaderAndFooterRecyclerViewAdapter on mRecyclerView, and it is then attached to that
        // RecyclerView.
        mCommunityHeader = new CommunityHeader(getActivity());
        RecyclerViewUtils.setHeaderView(mRecyclerView, mCommunityHeader);
    }

    private void getBanners() {
        mainPageHeaderPresenter.getBannerList();
    }

    private void getPlates() {
        mainPageHeaderPresenter.getPlateList();
    }

    private void getPosts(String nextPageUrl) {
        mainPageHeaderPresenter.getPostList(nextPageUrl);
    }

    private void getIssues(String nextPageUrl){
        mainPageHeaderPresenter.getIssueList(nextPageUrl);
    }

    /**
     * The state is set to REFRESHING before any request starts, so each callback takes the
     * first-page path. The post request always begins from the first-page URL, not from
     * nextPageUrl.
     */
    private void getData() {
        pullDownState = State.REFRESHING;
        getBanners();
        getPosts(URIConsts.POST_LIST_URL);
        getIssues(URIConsts.REWARD_ISSUE_URL);
        getPlates();
    }

    /**
     * Example: the banner succeeds, the plate fails and the posts then succeed; on the last
     * callback all three flags are true, so they are cleared, the state returns to NONE and the
     * end event is posted.
     */
    private void checkRefreshFinish() {
        if (pullDownState == State.REFRESHING && isFinishedLoadBanner && isFinishedLoadPost && isFinishedLoadPlate) {
            isFinishedLoadBanner = false;
            isFinishedLoadPost = false;
            isFinishedLoadPlate = false;
            pullDownState = State.NONE;

            EventBus.getDefault().post(new CommunityMainPageRefreshEndEvent());
        }

        // Any callback that reaches here while a page is loading ends that load-more and clears
        // the post flag.
        if (pullUpState == State.LOADING) {
            isFinishedLoadPost = false;
            pullUpState = State.NONE;
            mRefreshLayout.finishLoadmore();
        }
    }

    //适配加载更多
    private void initPostView() {
        // The post adapter is wrapped in the header-and-footer adapter, which carries the header
        // view and the end footer.
        mPostAdapter = new PostAdapter(getActivity());
        mPostAdapter.setOnItemClickListener(new PostAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(PostModel.Data data) {
                Bundle bundle = new Bundle();
                // The detail screen receives the post id and its node name.
                bundle.putInt("id", data.getId());
                bundle.putString("nodeName", data.getNode().getName());
                gotoCommuntiyActivity(CommunityDelegateActivity.F_THREAD_DETAIL, bundle);
            }
        });

        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mPostAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mOnScrollListener.setOnCommunityScrollListener(new EndlessRecyclerOnScrollListener.OnCommunityScrollListener() {
            @Override
            public void scrollInFirstChild(int distance) {

            }

            @Override
            public void scrollToLast5() {
                // The guard allows only one page request at a time. LOADING is set before the URL
                // check and reset at once when there is no next page.
                if (pullUpState != State.REFRESHING && pullUpState != State.LOADING) {
                    pullUpState = State.LOADING;
                    if (nextPageUrl != null) {
                        getPosts(nextPageUrl);
                    } else {
                        pullUpState = State.NONE;
                        mRefreshLayout.finishLoadmore();
                    }
                }
            }

            @Override
            public void scroll(int dx, int dy) {

            }
        });

        mRecyclerView.addOnScrollListener(mOnScrollListener);

        mRefreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Same as the scroll trigger. When there is no next page, finishLoadmore stops the
                // layout's loading indicator right away.
                if (pullUpState != State.LOADING) {
                    if (nextPageUrl != null) {
                        pullUpState = State.LOADING;
                        getPosts(nextPageUrl);
                    } else {
                        pullUpState = State.NONE;
                        mRefreshLayout.finishLoadmore();
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommunityMainPageRefreshEvent event) {
        // Only refresh events for position 0 are handled; all other positions are ignored.
        if (event.getRefreshPostion() == 0) {
            // When mRefreshLayout.isLoading() reports true, the end event is posted without starting new
            // requests.
            if (mRefreshLayout.isLoading()) {
                EventBus.getDefault().post(new CommunityMainPageRefreshEndEvent());
            } else {
                // Load-more stays off during the refresh until a post callback turns it back on.
                mRefreshLayout.setEnableLoadmore(false);
                getData();
            }
        }
    }
}
