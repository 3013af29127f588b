/*
 * Shows paged results of a question search. A SearchEvent from the EventBus URL-encodes the input
 * onto QUESTION_RELATED_URL and fetches it through FollowedIssuePresenter. Every response comes
 * back through getIssueListOk or getIssueListFail. mState allows one request at a time: REFRESHING
 * for a new search, LOADING for the next page, which is requested from the load-more listener or
 * from scrollToLast5. Each response's nextPageUrl decides whether more pages can be loaded. A
 * search that arrives during a request is held and sent when that response returns, and the older
 * response is then dropped. The subscription lasts from onCreate to onDestroy.
 */
package com.quarinor.communitynative.fragments;

import android.net.Uri;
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
import com.quarinor.communitynative.adapters.IssueSearchAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.events.ClearDataEvent;
import com.quarinor.communitynative.events.SearchEvent;
import com.quarinor.communitynative.interfaces.EndlessRecyclerOnScrollListener;
import com.quarinor.communitynative.model.IssueModel;
import com.quarinor.communitynative.presenters.FollowedIssuePresenter;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.views.LoadingImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchIssueFragment extends BaseFragment
        implements FollowedIssuePresenter.FollowedIssueListener {
    private RecyclerView mIssueRecyclerView;
    private IssueSearchAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private RelativeLayout mEmptyRelativeLayout;
    /**
     * The same listener instance is attached to the RecyclerView in initAction.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener();

    private FollowedIssuePresenter mFollowedIssuePresenter;
    private String nextPageUrl;
    /**
     * Starts as null. Every check uses ==, so null acts like NONE.
     */
    private State mState;
    /**
     * Holds at most one search. A newer search made while one is waiting overwrites it, so only
     * the latest is sent.
     */
    private String mPendingSearchUrl;
    private LoadingImageView mLoadingView;

    private enum State {
        // 无状态
        NONE,
        // 刷新状态
        REFRESHING,
        // 加载状态
        LOADING
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFollowedIssuePresenter = new FollowedIssuePresenter(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_fragment_tab_idol_post, container, false);
        return init(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews(View v) {
        mLoadingView = (LoadingImageView) v.findViewById(R.id.loading_image_view);

        initEmptyPage(v);
        initBodyLayout(v);
    }

    private void initEmptyPage(View v) {
        mEmptyRelativeLayout = (RelativeLayout) v.findViewById(R.id.empty_layout);
        ImageView emptyImg = (ImageView) v.findViewById(R.id.empty_img);
        TextView emptyTip = (TextView) v.findViewById(R.id.empty_tip);
        emptyImg.setImageResource(R.mipmap.empty_nothing_2);
        emptyTip.setText(R.string.search_no_issue);
    }

    /**
     * The loading view is handled separately by the search and response methods.
     */
    private void showEmptyPage() {
        mRefreshLayout.setVisibility(View.GONE);
        mEmptyRelativeLayout.setVisibility(View.VISIBLE);
    }

    protected void initBodyLayout(View view) {
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        mIssueRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        mAdapter = new IssueSearchAdapter(getContext());
        mIssueRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mIssueRecyclerView.setLayoutManager(manager);

        initAction();
    }

    private void initAction() {
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Only an in-flight page load blocks this. The search handler switches load-more
                // off while a refresh starts.
                if (mState == SearchIssueFragment.State.LOADING) {
                    return;
                }
                if (null != nextPageUrl) {
                    mState = SearchIssueFragment.State.LOADING;
                    mFollowedIssuePresenter.getIssueList(nextPageUrl);
                } else {
                    // Without a next page nothing is requested, and the load-more spinner is
                    // stopped.
                    mState = SearchIssueFragment.State.NONE;
                    mRefreshLayout.finishLoadmore();
                }
            }
        });
        mOnScrollListener.setOnCommunityScrollListener(new EndlessRecyclerOnScrollListener
                .OnCommunityScrollListener() {
            @Override
            public void scrollInFirstChild(int status) {

            }

            @Override
            public void scrollToLast5() {
                // Both kinds of in-flight request block this, so scrolling never starts a second
                // request.
                if (mState == SearchIssueFragment.State.REFRESHING || mState == SearchIssueFragment
                        .State.LOADING) {
                    return;
                }
                if (nextPageUrl != null) {
                    mState = SearchIssueFragment.State.LOADING;
                    mFollowedIssuePresenter.getIssueList(nextPageUrl);
                } else {
                    mState = SearchIssueFragment.State.NONE;
                    mRefreshLayout.finishLoadmore();
                }
            }

            @Override
            public void scroll(int dx, int dy) {

            }
        });
        mIssueRecyclerView.addOnScrollListener(mOnScrollListener);
        mAdapter.setOnItemClickListener(new IssueSearchAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(IssueModel.Data issueData) {
                // Items with status -3 do nothing when tapped.
                if (issueData.getStatus() == -3) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("id", issueData.getId());
                CommonUtils.gotoFragment(SearchIssueFragment.this.getContext(),
                        CommunityDelegateActivity.F_QUESTION_DETAIL,
                        bundle);
            }
        });

        mAdapter.setOnItemLabelClickListener(new IssueSearchAdapter.OnItemLabelClickListener() {
            @Override
            public void onClick(String name, int id) {
                Bundle bundle = new Bundle();
                bundle.putString("tag_name", name);
                bundle.putInt("tag_id", id);
                CommonUtils.gotoFragment(SearchIssueFragment.this.getContext(),
                        CommunityDelegateActivity.F_ISSUE_LIST,
                        bundle);
            }
        });
    }

    /**
     * Empty result on refresh: empty page. Empty result on a page load: empty page only if the
     * adapter has no items, otherwise the current list stays. Non-empty result: replaces the items
     * on refresh and appends them on a page load.
     */
    private void setListData(List<IssueModel.Data> issueList, boolean isRefresh) {
        //搜索结果为空，显示空页面
        if ((issueList == null || issueList.size() == 0) &&
                (isRefresh == true || mAdapter.getItemCount() < 1)) {
            mRefreshLayout.setEnableLoadmore(false);
            showEmptyPage();
            return;
        }
        mEmptyRelativeLayout.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.VISIBLE);
        //获取到内容，显示
        if (issueList != null && issueList.size() != 0) {
            if (isRefresh == true) {
                mAdapter.resetItems(issueList);
            } else {
                mAdapter.addItems(issueList);
            }
        }
    }

    @Override
    public void getIssueListOk(IssueModel issueModel) {
        // A held search takes over. This response is dropped without touching nextPageUrl or the
        // list.
        if (sendPendingSearch()) {
            return;
        }
        // Updated before the state checks, so every response not superseded by a held search
        // decides whether more pages exist. Null turns load-more off.
        nextPageUrl = issueModel.getNextPageUrl();
        if (nextPageUrl == null) {
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            mRefreshLayout.setEnableLoadmore(true);
        }
        // The first branch sets NONE, so the second cannot also run. Each response is applied at
        // most once, according to the state it was requested in.
        if (mState == SearchIssueFragment.State.LOADING) {
            mState = SearchIssueFragment.State.NONE;
            setListData(issueModel.getData(), false);
            mRefreshLayout.finishLoadmore();
        }
        if (mState == SearchIssueFragment.State.REFRESHING) {
            // Hides the loading view shown by the search handler.
            mLoadingView.dismissWithAnimation();
            mState = SearchIssueFragment.State.NONE;
            setListData(issueModel.getData(), true);
        }
    }

    @Override
    public void getIssueListFail(String message) {
        // With a held search, the error toast is not shown for the superseded request.
        if (sendPendingSearch()) {
            return;
        }
        CommonUtils.showToast(getContext(), message);
        if (mState == SearchIssueFragment.State.LOADING) {
            mState = SearchIssueFragment.State.NONE;
            mRefreshLayout.finishLoadmore();
        }
        if (mState == SearchIssueFragment.State.REFRESHING) {
            mLoadingView.dismissWithAnimation();
            // Load-more keeps following the nextPageUrl from an earlier response. An empty string
            // counts as "no next page" here.
            mRefreshLayout.setEnableLoadmore(TextUtils.isEmpty(nextPageUrl) ? false : true);
            mState = SearchIssueFragment.State.NONE;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchEvent searchEvent) {
        // The list and the empty page are both hidden until the response arrives.
        mLoadingView.showWithAnimation();
        mRefreshLayout.setVisibility(View.GONE);
        mEmptyRelativeLayout.setVisibility(View.GONE);
        // Load-more stays off during the new search; getIssueListOk turns it back on when the
        // response has a next page.
        mRefreshLayout.setEnableLoadmore(false);

        String targetUrl;
        String input = searchEvent.getInput();

        // The URL-encoded search text is appended directly after QUESTION_RELATED_URL.
        targetUrl = URIConsts.QUESTION_RELATED_URL + Uri.encode(input);
        // A request still in flight is answered first; the search is sent when it returns.
        if (mState == SearchIssueFragment.State.LOADING
                || mState == SearchIssueFragment.State.REFRESHING) {
            mPendingSearchUrl = targetUrl;
            return;
        }
        // The request is sent only when the fragment is idle.
        mState = SearchIssueFragment.State.REFRESHING;
        mFollowedIssuePresenter.getIssueList(targetUrl);
    }

    /**
     * Returns true after sending the held URL, and the caller must then stop handling its
     * response. finishLoadmore stops any load-more spinner left by the request being superseded.
     */
    private boolean sendPendingSearch() {
        if (mPendingSearchUrl == null) {
            return false;
        }
        String url = mPendingSearchUrl;
        mPendingSearchUrl = null;
        mRefreshLayout.finishLoadmore();
        mState = SearchIssueFragment.State.REFRESHING;
        mFollowedIssuePresenter.getIssueList(url);
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClearDataEvent clearDataEvent) {
        // Empties the list and drops a held search, without changing mState or nextPageUrl.
        mPendingSearchUrl = null;
        mAdapter.resetItems(new ArrayList<IssueModel.Data>());
    }
}
