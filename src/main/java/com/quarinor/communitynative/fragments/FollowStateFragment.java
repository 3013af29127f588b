/*
 * Shows a paged list of featured posts from URIConsts.EXCELLENT_POST_URL, with pull-to-refresh,
 * load-more and an empty-state layout. The refresh and load-more listeners set isRefreshing or
 * isLoading and ask FollowStatePresenter for a page. The presenter answers through getPostListOk
 * or getPostListFail. Those callbacks use the flags to choose between replacing and appending
 * rows, and store nextPageUrl, which controls both whether load-more is enabled and the
 * end-of-list footer.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.adapters.HeaderAndFooterRecyclerViewAdapter;
import com.quarinor.communitynative.adapters.PostAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.PostModel;
import com.quarinor.communitynative.presenters.FollowStatePresenter;
import com.quarinor.communitynative.presenters.interfaces.GetFollowStateListener;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CommunityUmengUtil;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.views.BottomEndView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class FollowStateFragment extends BaseFragment implements GetFollowStateListener {

    /**
     * URL of the next page from the last successful response; null means no more pages. Both
     * load-more and the footer logic read it.
     */
    private String nextPageUrl;
    /**
     * Set when a load-more request starts and cleared by its callback, so the response is
     * appended.
     */
    private boolean isLoading = false;
    /**
     * Set when a refresh request starts and cleared by its callback, so the response replaces the
     * list.
     */
    private boolean isRefreshing = false;
    private SmartRefreshLayout mRefreshLayout;
    private LinearLayout mEmptyLayout;
    private PostAdapter mAdapter;
    private RecyclerView mPostRecyclerView;
    private FollowStatePresenter presenter;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_state, container, false);
        return init(view);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        mPostRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mAdapter = new PostAdapter(getContext());
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
        mPostRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mPostRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ((TextView) view.findViewById(R.id.empty_tip)).setText(R.string.no_post);
        ((ImageView) view.findViewById(R.id.empty)).setImageResource(R.mipmap.empty_nothing);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_post_layout);

        initRefreshAction();
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        CommunityUmengUtil.record("FORUM_QA_FEATURED_ARTICLE_CLICK");
        mTitleTextView.setText(CommonUtils.getString(R.string.excellent_post));
        // Set before the first request so the first response is treated as a refresh that fills
        // the empty adapter.
        isRefreshing = true;
        presenter = new FollowStatePresenter(this);
        presenter.getPostList(URIConsts.EXCELLENT_POST_URL);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                FragmentUtils.exitF(getActivity());
                break;
            default:
                break;

        }
    }

    private void initRefreshAction() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefreshing = true;
                presenter.getPostList(URIConsts.EXCELLENT_POST_URL);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // With no next page, the load-more spinner is stopped at once and no request is
                // made.
                if (nextPageUrl != null) {
                    isLoading = true;
                    presenter.getPostList(nextPageUrl);
                } else {
                    mRefreshLayout.finishLoadmore();
                }
            }
        });
        mAdapter.setOnItemClickListener(new PostAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(PostModel.Data postModel) {
                // Posts with status -3 do not open the thread detail screen.
                if (postModel.getStatus() != -3) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", postModel.getId());
                    bundle.putString("nodeName", postModel.getNode().getName());
                    gotoCommuntiyActivity(CommunityDelegateActivity.F_THREAD_DETAIL, bundle);
                }
            }
        });
    }

    /**
     * Must be called after nextPageUrl is updated, because the footer choice depends on it.
     */
    public void setListData(List<PostModel.Data> data, boolean isFresh) {
        if (isFresh) {
            mAdapter.clearDataList();
        }
        // The empty view is shown when no rows arrived and the call is a refresh, or the adapter
        // has no rows. For example, a load-more that returns nothing while 10 posts are shown goes
        // to the else branch and keeps the list.
        if ((data == null || data.size() == 0) && !(!isFresh && mAdapter.getItemCount() >= 1)) {
            mAdapter.notifyDataSetChanged();
            mRefreshLayout.setEnableLoadmore(false);
            mPostRecyclerView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            // On the last page a single end footer is added; the footer count check keeps it from
            // being added twice. When more pages exist, any footer is removed.
            if (TextUtils.isEmpty(nextPageUrl)) {
                if (mHeaderAndFooterRecyclerViewAdapter.getFooterViewsCount() == 0) {
                    mHeaderAndFooterRecyclerViewAdapter.addFooterView(new BottomEndView(getContext()));
                }
            } else {
                if (mHeaderAndFooterRecyclerViewAdapter.getFooterViewsCount() > 0) {
                    mHeaderAndFooterRecyclerViewAdapter.removeFooterView(mHeaderAndFooterRecyclerViewAdapter.getFooterView());
                }
            }
            mPostRecyclerView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            if (data != null && data.size() != 0) {
                mAdapter.addItems(data);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void getPostListOk(PostModel model) {
        // Stored first because setListData reads it to place or remove the end footer.
        nextPageUrl = model.getNextPageUrl();
        if (nextPageUrl == null) {
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            mRefreshLayout.setEnableLoadmore(true);
        }

        // Each flag is checked and cleared on its own, so the page is applied according to the
        // request that is pending.
        if (isLoading) {
            isLoading = false;
            setListData(model.getData(), false);
            mRefreshLayout.finishLoadmore();
        }
        if (isRefreshing) {
            isRefreshing = false;
            setListData(model.getData(), true);
            mRefreshLayout.finishRefresh();
        }
    }

    @Override
    public void getPostListFail(String msg) {
        CommonUtils.showToast(getContext(), msg);
        if (isLoading) {
            isLoading = false;
            mRefreshLayout.finishLoadmore();

        }
        if (isRefreshing) {
            isRefreshing = false;
            // After a failed refresh, load-more stays available only if an earlier response left a
            // next page URL.
            mRefreshLayout.setEnableLoadmore(!TextUtils.isEmpty(nextPageUrl));
            mRefreshLayout.finishRefresh();
        }
        // A failure leaves rows already shown in place. The empty view appears only when the
        // adapter holds no posts.
        if (mAdapter.getItemCount() == 0) {
            mPostRecyclerView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
