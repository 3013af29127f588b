/*
 * Shows a paged feed of posts and questions from users the current user follows, inside a
 * pull-to-refresh layout, or an empty page when there is nothing to show. A refresh starts from a
 * CommunityMainPageRefreshEvent or from an IdolPostEvent. Later pages come from the load-more
 * gesture or from scrolling near the end, using the next-page URL from the last successful
 * response. The State field gates requests, and the presenter callbacks read it to decide whether
 * to append or replace before resetting it to NONE. While mScene holds NO_FOLLOW_USER, a refresh
 * re-fetches user info instead of posts and the empty page stays up.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.adapters.PostAndIssueAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.events.CommunityMainPageRefreshEndEvent;
import com.quarinor.communitynative.events.CommunityMainPageRefreshEvent;
import com.quarinor.communitynative.events.FloatButtonAnimationEvent;
import com.quarinor.communitynative.events.IdolPostEvent;
import com.quarinor.communitynative.events.NoIdolEvent;
import com.quarinor.communitynative.interfaces.EndlessRecyclerOnScrollListener;
import com.quarinor.communitynative.model.IdolPostAndIssueModel;
import com.quarinor.communitynative.presenters.CommunityMainPagePresenter;
import com.quarinor.communitynative.presenters.IdolPostPresenter;
import com.quarinor.communitynative.utils.CommonUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * mainpage of idol post
 */
public class MainPageSubTabIdolPostFragment extends BaseFragment implements IdolPostPresenter.IdolPostListener {

    /**
     * Marker stored in mScene for the no-followed-users case; it is compared with equals, so a
     * null mScene means the normal feed.
     */
    private static final String NO_FOLLOW_USER = "NO_FOLLOW_USER";

    /**
     * Starts as null, which matches neither REFRESHING nor LOADING, so the request guards let a
     * request through; a callback arriving in that state changes no list data.
     */
    private State mState;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mPostRecyclerView;
    private PostAndIssueAdapter mAdapter;

    private RelativeLayout mEmptyRelativeLayout;
    private ImageView mIvEmpty;
    private TextView mTtEmptyTip;

    /**
     * Null means there is no further page; it is overwritten by every successful response,
     * including a refresh.
     */
    private String nextPageUrl;
    private String mScene;

    private IdolPostPresenter mIdolPostPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_fragment_tab_idol_post, container, false);
        return init(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initWorkers so the three subscriber methods stop receiving
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews(View v) {
        initEmptyPage(v);
        initBodyLayout(v);
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        EventBus.getDefault().register(this);
        mIdolPostPresenter = new IdolPostPresenter(this);
    }

    private void initEmptyPage(View v) {
        mEmptyRelativeLayout = (RelativeLayout) v.findViewById(R.id.empty_layout);
        mIvEmpty = (ImageView) v.findViewById(R.id.empty_img);
        mTtEmptyTip = (TextView) v.findViewById(R.id.empty_tip);
    }

    /**
     * Hides the whole refresh layout rather than just the list, so setListData and the
     * IdolPostEvent handler must make it visible again.
     */
    private void showEmptyPage(int emptyMap, int emptyStr) {
        this.mRefreshLayout.setVisibility(View.GONE);
        mEmptyRelativeLayout.setVisibility(View.VISIBLE);
        mIvEmpty.setImageResource(emptyMap);
        mTtEmptyTip.setText(emptyStr);
    }

    /**
     * The adapter is created before initAction because initAction attaches click listeners to it.
     */
    protected void initBodyLayout(View view) {
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        mPostRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mAdapter = new PostAndIssueAdapter(getContext());
        mPostRecyclerView.setAdapter(mAdapter);
        mPostRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.findViewById(R.id.root).setBackgroundColor(CommonUtils.getColor(R.color.white));
        initAction();
    }

    private void initAction() {

        // Only an in-flight page load blocks this gesture; with no next-page URL it just stops the
        // load-more spinner.
        mRefreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (MainPageSubTabIdolPostFragment.this.mState != State.LOADING) {
                    if (nextPageUrl != null) {
                        mState = State.LOADING;
                        mIdolPostPresenter.getPostList(nextPageUrl);
                    } else {
                        mState = State.NONE;
                        mRefreshLayout.finishLoadmore();
                    }
                }
            }
        });

        // Unlike the gesture above, this near-end trigger is also skipped while a refresh is
        // running.
        mOnScrollListener.setOnCommunityScrollListener(new EndlessRecyclerOnScrollListener.OnCommunityScrollListener() {
            @Override
            public void scrollToLast5() {
                if (mState != State.REFRESHING && mState != State.LOADING) {
                    if (nextPageUrl != null) {
                        mState = State.LOADING;
                        mIdolPostPresenter.getPostList(nextPageUrl);
                    } else {
                        mState = State.NONE;
                        mRefreshLayout.finishLoadmore();
                    }
                }
            }

            @Override
            public void scrollInFirstChild(int dy) {

            }

            @Override
            public void scroll(int dx, int dy) {

            }
        });

        mPostRecyclerView.addOnScrollListener(mOnScrollListener);
        mAdapter.setOnItemClickListener(new PostAndIssueAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(IdolPostAndIssueModel.PostAndIssueData data) {
                // Items with status -3 do nothing when clicked.
                if (data.getObject().getStatus() != -3) {
                    // Followed-user threads open thread detail and also pass the node name; every
                    // other type opens question detail with only the id.
                    if ("followed_user_new_thread".equals(data.getType())) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", data.getObject().getId());
                        bundle.putString("nodeName", data.getObject().getNode().getName());
                        gotoCommuntiyActivity(CommunityDelegateActivity.F_THREAD_DETAIL, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", data.getObject().getId());
                        CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_QUESTION_DETAIL, bundle);
                    }
                }
            }
        });

        mAdapter.setOnItemLabelClickListener(new PostAndIssueAdapter.OnItemLabelClickListener() {
            @Override
            public void onClick(String labelName, int labelId) {
                Bundle bundle = new Bundle();
                bundle.putString("tag_name", labelName);
                bundle.putInt("tag_id", labelId);
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_ISSUE_LIST, bundle);
            }
        });
    }

    private void getIdolPost() {
        mIdolPostPresenter.getPostList(URIConsts.IDOL_POST_ISSUE_URL);
    }

    /**
     * Posts FloatButtonAnimationEvent true when scrolling starts and false when it ends, for other
     * subscribers to animate a float button.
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

    /**
     * Example: a refresh returning zero items clears the adapter, disables load-more and shows the
     * empty page. A load-more returning zero items with 20 already shown falls to the else branch
     * and adds nothing.
     */
    private void setListData(List<IdolPostAndIssueModel.PostAndIssueData> data, boolean isRefresh) {
        if (isRefresh) {
            mAdapter.clearList();
        }
        // The adapter-count check makes an empty page-load result show the empty page only if the
        // list was already empty.
        if ((data == null || data.size() == 0) && (isRefresh || mAdapter.getItemCount() < 1)) {
            mRefreshLayout.setEnableLoadmore(false);
            if (!NO_FOLLOW_USER.equals(mScene)) {
                showEmptyPage(R.mipmap.empty_nothing, R.string.no_state);
            }
        } else {
            // In the no-followed-users scene the list is left hidden and no items are added, so
            // the empty page stays up.
            if (!NO_FOLLOW_USER.equals(mScene)) {
                mEmptyRelativeLayout.setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.VISIBLE);
                if (data != null && data.size() != 0) {

                    if (isRefresh) {
                        mAdapter.resetItems(data);
                    } else {
                        mAdapter.addItems(data);
                    }
                    // A full data-set notification is used for both reset and append.
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void getPostListOk(IdolPostAndIssueModel postModel) {

        // Load-more is enabled exactly when the response names a next page.
        nextPageUrl = postModel.getNextPageUrl();
        if (nextPageUrl == null) {
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            mRefreshLayout.setEnableLoadmore(true);
        }
        // Null entries are dropped so the adapter never receives them.
        List<IdolPostAndIssueModel.PostAndIssueData> dataList = new ArrayList<>();
        if (postModel.getData() != null) {
            for (IdolPostAndIssueModel.PostAndIssueData data : postModel.getData()) {
                if (data != null) {
                    dataList.add(data);
                }
            }
        }
        // LOADING appends and REFRESHING replaces. Because the first branch sets NONE, at most one
        // branch runs per response. In any other state the response only updates nextPageUrl and
        // load-more.
        if (mState == State.LOADING) {
            mState = State.NONE;
            setListData(dataList, false);
            mRefreshLayout.finishLoadmore();
        }
        // The end event lets the main page stop its refresh indicator.
        if (mState == State.REFRESHING) {
            mState = State.NONE;
            setListData(dataList, true);
            EventBus.getDefault().post(new CommunityMainPageRefreshEndEvent());
        }
    }

    @Override
    public void getPostListFail(String msg) {
        // The message is shown whatever the state, even when no request from this fragment was
        // pending.
        CommonUtils.showToast(getContext(), msg);
        if (mState == State.LOADING) {
            mState = State.NONE;
            mRefreshLayout.finishLoadmore();
        }
        if (mState == State.REFRESHING) {
            // Restores the load-more that was disabled when the refresh began; TextUtils.isEmpty
            // treats both null and an empty URL as no next page.
            mRefreshLayout.setEnableLoadmore(!TextUtils.isEmpty(nextPageUrl));
            mState = State.NONE;
            EventBus.getDefault().post(new CommunityMainPageRefreshEndEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommunityMainPageRefreshEvent event) {
        // Acts only when the event targets refresh position 1, sub-tab position 0 and has its
        // sub-tab flag set.
        if (event.getRefreshPostion() == 1 && event.getSubTagPosition() == 0
                && event.isSubTabRefreshed()) {
            // A refresh is refused while a page load is in progress, but the end event is still
            // posted so the caller's refresh indicator does not hang.
            if (mRefreshLayout.isLoading() || mState == State.LOADING) {
                EventBus.getDefault().post(new CommunityMainPageRefreshEndEvent());
            } else {
                mRefreshLayout.setEnableLoadmore(false);
                mState = State.REFRESHING;
                // In the no-followed-users scene, refreshing asks CommunityMainPagePresenter for
                // the current user info instead of posts.
                if (NO_FOLLOW_USER.equals(mScene)) {
                    CommunityMainPagePresenter.getCurrentUserInfo();
                } else {
                    getIdolPost();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NoIdolEvent event) {
        // Switches to the no-followed-users scene, so later refreshes and list updates keep this
        // empty page.
        mScene = NO_FOLLOW_USER;
        showEmptyPage(R.mipmap.empty_people, R.string.no_idol);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IdolPostEvent event) {
        // Ends a refresh started in the no-followed-users scene, since that refresh produced this
        // event rather than a post-list callback.
        if (mState == State.REFRESHING && NO_FOLLOW_USER.equals(mScene)) {
            mState = State.NONE;
            EventBus.getDefault().post(new CommunityMainPageRefreshEndEvent());
        }
        // Negative counts are ignored. Zero enters the no-followed-users scene. A positive count
        // leaves that scene and reloads the first page, but changes nothing when the scene was
        // already normal.
        if (event.getIdolNum() >= 0) {
            if (event.getIdolNum() < 1) {
                mScene = NO_FOLLOW_USER;
                showEmptyPage(R.mipmap.empty_people, R.string.no_idol);
            }
            if (NO_FOLLOW_USER.equals(mScene) && event.getIdolNum() > 0) {
                mScene = null;
                mEmptyRelativeLayout.setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.VISIBLE);
                // Setting REFRESHING makes getPostListOk replace the list and post the refresh-end
                // event.
                mState = State.REFRESHING;
                mRefreshLayout.setEnableLoadmore(false);
                getIdolPost();
            }
        }
    }

    /**
     * NONE allows a new request, REFRESHING marks a first-page reload and LOADING marks a
     * next-page fetch.
     */
    private enum State {
        NONE, REFRESHING, LOADING
    }
}
