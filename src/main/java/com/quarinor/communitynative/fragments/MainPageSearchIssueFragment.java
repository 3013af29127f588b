/*
 * Shows paged issue search results for a key, fetched through MainSearchPresenter, which answers
 * via searchIssueOk or searchIssueFail. mState tracks one request at a time: REFRESHING for a new
 * key, LOADING for the next page. A new key that arrives while a request is running is parked in
 * mPendingSearchUrl. When the running reply comes back, that reply is dropped and the parked
 * search is sent instead. nextPageUrl from each successful reply drives paging, triggered both by
 * the refresh layout's load-more and by scrolling near the end.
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
import com.quarinor.communitynative.adapters.MainPageIssueSearchAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.interfaces.EndlessRecyclerOnScrollListener;
import com.quarinor.communitynative.model.MainPageSearchIssueModel;
import com.quarinor.communitynative.presenters.MainSearchPresenter;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.views.LoadingImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

public class MainPageSearchIssueFragment extends BaseFragment implements SearchTypeFragment.SearchListener,
        MainSearchPresenter.SearchIssueListener {
    /**
     * Its scrollToLast5 callback is a second trigger for loading the next page.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener();
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mIssueRecyclerView;
    private RelativeLayout mEmptyRelativeLayout;
    private MainPageIssueSearchAdapter mAdapter;
    private MainSearchPresenter mMainSearchPresenter;
    /**
     * Replaced on every successful reply; null means there are no more pages.
     */
    private String nextPageUrl;
    /**
     * Starts as null, which every check here treats the same as NONE.
     */
    private State mState;
    /**
     * Last key sent. Without forceSearch, repeating it sends nothing.
     */
    private String mPrevSearchKey;
    /**
     * Newest search URL waiting for the running request to finish; a later key overwrites an
     * earlier one.
     */
    private String mPendingSearchUrl;
    private LoadingImageView mLoadingView;

    private enum State {
        NONE, REFRESHING, LOADING
    }

    /**
     * An empty result replacing the list, or an empty result when the list has no items, shows the
     * empty page and disables load-more. An empty next page with items already shown keeps them as
     * they are. Non-empty data either replaces the items (reset) or is appended.
     */
    private void setListData(List<MainPageSearchIssueModel.Data> list, boolean reset) {
        if ((list == null || list.size() == 0) && (reset || mAdapter.getItemCount() < 1)) {
            mRefreshLayout.setEnableLoadmore(false);
            showEmptyPage();
        } else {
            mEmptyRelativeLayout.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            if (list != null && list.size() != 0) {
                if (reset) {
                    mAdapter.resetItems(list);
                } else {
                    mAdapter.addItems(list);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainSearchPresenter = new MainSearchPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_fragment_tab_idol_post, container, false);
        return init(view);
    }

    @Override
    protected void initViews(View view) {
        mLoadingView = (LoadingImageView) view.findViewById(R.id.loading_image_view);
        // Both layouts must be bound before any presenter callback, since showEmptyPage and
        // setListData use both.
        initEmptyPage(view);
        initBodyLayout(view);
    }

    private void initEmptyPage(View view) {
        mEmptyRelativeLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
        ImageView imageView = (ImageView) view.findViewById(R.id.empty_img);
        TextView textView = (TextView) view.findViewById(R.id.empty_tip);
        imageView.setImageResource(R.mipmap.empty_nothing_2);
        textView.setText(R.string.search_no_issue);
    }

    private void showEmptyPage() {
        mRefreshLayout.setVisibility(View.GONE);
        mEmptyRelativeLayout.setVisibility(View.VISIBLE);
    }

    protected void initBodyLayout(View view) {
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        mIssueRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mAdapter = new MainPageIssueSearchAdapter(getContext());
        mIssueRecyclerView.setAdapter(mAdapter);
        mIssueRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        initAction();
    }

    private void initAction() {
        mRefreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // With no next page, only the load-more indicator is stopped and the state set to
                // NONE.
                if (mState != State.LOADING) {
                    if (nextPageUrl != null) {
                        mState = State.LOADING;
                        mMainSearchPresenter.searchIssue(nextPageUrl, MainPageSearchIssueFragment.this);
                    } else {
                        mState = State.NONE;
                        mRefreshLayout.finishLoadmore();
                    }
                }
            }
        });

        mOnScrollListener.setOnCommunityScrollListener(new EndlessRecyclerOnScrollListener.OnCommunityScrollListener() {
            @Override
            public void scroll(int dx, int dy) {

            }

            @Override
            public void scrollInFirstChild(int dy) {

            }

            @Override
            public void scrollToLast5() {
                // Paging on scroll is skipped while any request is running.
                if (mState != State.REFRESHING && mState != State.LOADING) {
                    if (nextPageUrl != null) {
                        mState = State.LOADING;
                        mMainSearchPresenter.searchIssue(nextPageUrl, MainPageSearchIssueFragment.this);
                    } else {
                        mState = State.NONE;
                        mRefreshLayout.finishLoadmore();
                    }
                }
            }
        });
        mIssueRecyclerView.addOnScrollListener(mOnScrollListener);

        mAdapter.setOnItemClickListener(new MainPageIssueSearchAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(MainPageSearchIssueModel.Data data) {
                Bundle bundle = new Bundle();
                // Items with status -3 ignore clicks. An answer with a non-empty search body opens
                // the answer detail by answer id; otherwise the question detail opens by question
                // id.
                if (data.getStatus() != -3) {
                    if (data.getAnswer() != null && data.getAnswer().getSearch() != null &&
                        !TextUtils.isEmpty(data.getAnswer().getSearch().getBody())) {
                        bundle.putInt("id", data.getAnswer().getId());
                        CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_ANSWER_DETAIL, bundle);
                    } else {
                        bundle.putInt("id", data.getId());
                        CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_QUESTION_DETAIL, bundle);
                    }
                }
            }
        });

        mAdapter.setOnItemTitleClickListener(new MainPageIssueSearchAdapter.OnRecyclerTitleClickListener() {
            @Override
            public void onItemClick(MainPageSearchIssueModel.Data data) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", data.getId());
                // A title click always opens the question, even when the row shows an answer.
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_QUESTION_DETAIL, bundle);
            }
        });

        mAdapter.setOnItemLabelClickListener(new MainPageIssueSearchAdapter.OnItemLabelClickListener() {
            @Override
            public void onClick(String labelName, int labelId) {
                Bundle bundle = new Bundle();
                bundle.putString("tag_name", labelName);
                bundle.putInt("tag_id", labelId);
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_ISSUE_LIST, bundle);
            }
        });
    }

    @Override
    public void searchIssueOk(MainPageSearchIssueModel mainPageSearchIssueModel) {
        // A parked search means this reply belongs to an older request, so it is discarded.
        if (sendPendingSearch()) {
            return;
        }
        nextPageUrl = mainPageSearchIssueModel.getNextPageUrl();
        if (nextPageUrl == null) {
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            mRefreshLayout.setEnableLoadmore(true);
        }
        // LOADING appends and stops the load-more indicator. REFRESHING replaces the list and
        // hides the loading view. Setting the state to NONE in the first branch keeps the second
        // from also running.
        if (mState == State.LOADING) {
            mState = State.NONE;
            setListData(mainPageSearchIssueModel.getData(), false);
            mRefreshLayout.finishLoadmore();
        }

        if (mState == State.REFRESHING) {
            mLoadingView.dismissWithAnimation();
            mState = State.NONE;
            setListData(mainPageSearchIssueModel.getData(), true);
        }
    }

    @Override
    public void searchIssueFail(String msg) {
        // A failed older request is discarded silently when a newer search is parked.
        if (sendPendingSearch()) {
            return;
        }
        CommonUtils.showToast(getContext(), msg);
        if (mState == State.LOADING) {
            mState = State.NONE;
            mRefreshLayout.finishLoadmore();
        }

        // search() hid the list, so a failed refresh shows it again with the previous items.
        // Load-more follows the previous nextPageUrl.
        if (mState == State.REFRESHING) {
            mLoadingView.dismissWithAnimation();
            mRefreshLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setEnableLoadmore(!TextUtils.isEmpty(nextPageUrl));
            mState = State.NONE;
        }
    }

    @Override
    public void search(String searchKey, boolean forceSearch) {
        // An empty key drops the loading view, forgets the last key and any parked search, and
        // shows the empty page.
        if (TextUtils.isEmpty(searchKey)) {
            if (mState == State.REFRESHING) {
                mLoadingView.dismissWithAnimation();
                mState = State.NONE;
            }
            mPrevSearchKey = null;
            mPendingSearchUrl = null;
            showEmptyPage();
            return;
        }
        // Example: search("wifi", false) twice sends a single request; with forceSearch set to
        // true, the second call sends another.
        if (forceSearch || !searchKey.equals(mPrevSearchKey)) {
            mLoadingView.showWithAnimation();
            mEmptyRelativeLayout.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.GONE);
            mPrevSearchKey = searchKey;

            // Load-more stays off until a reply sets it from the next page URL.
            mRefreshLayout.setEnableLoadmore(false);
            // The key is URL-encoded and appended. A key "wifi" gives SEARCH_QUESTION_URL followed by
            // "wifi".
            String search_post_url = URIConsts.SEARCH_QUESTION_URL +
                Uri.encode(searchKey);
            // A request still in flight is answered first; the search is sent when it returns.
            if (mState == State.LOADING || mState == State.REFRESHING) {
                mPendingSearchUrl = search_post_url;
                return;
            }
            // A new key always starts as a refresh, so its reply replaces the list.
            mState = State.REFRESHING;
            mMainSearchPresenter.searchIssue(search_post_url, this);
        }
    }

    /**
     * Returns true when it takes over a reply. The field is cleared before sending so the next
     * reply is handled normally. finishLoadmore stops any indicator left by an interrupted page
     * load.
     */
    private boolean sendPendingSearch() {
        if (mPendingSearchUrl == null) {
            return false;
        }
        String url = mPendingSearchUrl;
        mPendingSearchUrl = null;
        mRefreshLayout.finishLoadmore();
        mState = State.REFRESHING;
        mMainSearchPresenter.searchIssue(url, this);
        return true;
    }
}
