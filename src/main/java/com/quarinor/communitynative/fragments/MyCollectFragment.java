/*
 * Shows a paged list of the threads a user has collected, fetched through MyCollectPresenter,
 * which answers with getMyCollectOk or getMyCollectFail. initViews reads the user id and builds
 * the views, and initWorkers then uses that id to request the first page. Pull-to-refresh and
 * load-more share isLoading, so only one request is sent at a time. isRefreshing tells the success
 * callback to clear the old rows before the new page goes in. The nextPageUrl from each reply
 * decides whether load-more stays enabled and whether an end-of-list footer is shown.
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
import com.quarinor.communitynative.model.MyCollectModel;
import com.quarinor.communitynative.model.PostModel;
import com.quarinor.communitynative.presenters.MyCollectPresenter;
import com.quarinor.communitynative.presenters.interfaces.GetMyCollectListener;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.views.BottomEndView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */

public class MyCollectFragment extends BaseFragment implements GetMyCollectListener {
    private RecyclerView mPostRecyclerView;
    private PostAdapter mAdapter;
    /**
     * Wraps mAdapter so an end-of-list footer can be added and removed. The RecyclerView is given
     * this wrapper, not mAdapter.
     */
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    private MyCollectPresenter presenter;
    private SmartRefreshLayout mRefreshLayout;
    private TextView mEmptyTextView;
    private ImageView mEmptyImageView;
    private LinearLayout mEmptyLayout;
    /**
     * The user whose collection is shown. It is compared with the logged-in community user id to
     * choose between the "my" and "other" title and empty-tip strings.
     */
    private int userId;
    /**
     * Next-page URL from the last successful reply. A null value means there are no more pages.
     */
    private String nextPageUrl;
    /**
     * True while a list request is in flight. Both the refresh and load-more listeners check it
     * before sending.
     */
    private boolean isLoading = false;
    /**
     * Set by a pull-down. The next successful reply then clears the rows and the footer before
     * adding its page.
     */
    private boolean isRefreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_my_collect, container, false);
        return init(view);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The arguments must be present. Bundle.getInt returns 0 if the key is missing.
        userId = getArguments().getInt("user_id");
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        initRefreshAction();
        mActionBarRelativeLayout.setVisibility(View.VISIBLE);
        mTitleTextView
                .setText(userId == CookieUtils.getInstance().getCommunityUserId() ? R.string.my_collect : R.string.other_collect);
        mPostRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        mAdapter = new PostAdapter(getContext());
        mAdapter.setHideFirstImg(true);
        mAdapter.setDeletedStatus(true);
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
        mPostRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mPostRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mEmptyTextView = (TextView) view.findViewById(R.id.empty_tip);
        LinearLayout.MarginLayoutParams params = (LinearLayout.MarginLayoutParams) mEmptyTextView
                .getLayoutParams();
        // Converts 21 dp to pixels and writes it straight into the tip's existing layout params.
        params.topMargin = CommonUtils.dip2px(getContext(), 21);

        mEmptyImageView = (ImageView) view.findViewById(R.id.empty);
        mEmptyImageView.setImageResource(R.mipmap.empty_shoucang);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_post_layout);

        mAdapter.setOnItemClickListener(new PostAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(PostModel.Data data) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", data.getId());
                // The tapped thread must carry a non-null node, because its name is passed on to
                // the detail screen.
                bundle.putString("nodeName", data.getNode().getName());
                gotoCommuntiyActivity(
                        CommunityDelegateActivity.F_THREAD_DETAIL, bundle);
            }
        });

        mAdapter.setDisplayTimeType(1);
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        presenter = new MyCollectPresenter(this);
        // Set before the first request, so a pull-down during it does not send a second request.
        isLoading = true;
        String url = String.format(URIConsts.MY_COLLECT_URL, String.valueOf(userId));
        presenter.getMyCollectList(url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            FragmentUtils.exitF(getActivity());
        }
    }

    private void initRefreshAction() {
        // Pulling down reloads the first page, whose answer replaces the rows. A first fetch
        // still in flight is taken as that answer.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefreshing = true;
                if (!isLoading) {
                    isLoading = true;
                    presenter.getMyCollectList(String.format(URIConsts.MY_COLLECT_URL, String.valueOf(userId)));
                }
            }
        });

        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // While a request runs, this load-more is ignored. The running request's callback
                // stops the spinner, because both callbacks call finishLoadmore.
                if (!isLoading) {
                    if (nextPageUrl != null) {
                        isLoading = true;
                        presenter.getMyCollectList(nextPageUrl);
                    } else {
                        mRefreshLayout.finishLoadmore();
                    }
                }
            }
        });
    }


    /**
     * Appends a page of collected threads, or shows the empty layout when the reply has no rows
     * and the adapter has none either. Entries that are null or have no thread are skipped. The
     * footer check reads the nextPageUrl that getMyCollectOk has just stored, so it describes the
     * page being added.
     */
    public void setListData(List<MyCollectModel.DataDetail> list) {
        //这里有两处判断来避免空白界面的存在
        if ((list == null || list.size() == 0) && mAdapter.getItemCount() < 1) {
            mPostRecyclerView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyTextView.setText(
                    userId == CookieUtils.getInstance().getCommunityUserId() ? R.string.no_collect
                            : R.string.other_no_collect);
        } else {
            if (TextUtils.isEmpty(nextPageUrl)) {
                // The last page has arrived, so the end marker goes below the rows.
                mHeaderAndFooterRecyclerViewAdapter.addFooterView(new BottomEndView(getContext()));
            }
            mPostRecyclerView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            List<PostModel.Data> datas = new ArrayList<>();
            if (list != null) {
                for (MyCollectModel.DataDetail dataDetail : list) {
                    if (dataDetail != null && dataDetail.getThread() != null) {
                        datas.add(dataDetail.getThread());
                    }
                }
            }
            //添加数据
            mAdapter.addItems(datas);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getMyCollectOk(MyCollectModel myCollectModel) {
        isLoading = false;
        // Stored before setListData runs, because setListData decides on the footer from this
        // value.
        nextPageUrl = myCollectModel.getNextPageUrl();
        if (nextPageUrl == null) {
            // Only null turns load-more off here. An empty string keeps it on, yet setListData
            // still adds the end footer for it.
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            mRefreshLayout.setEnableLoadmore(true);
        }
        // Clearing first makes the refresh reply replace the rows. The old footer is removed so
        // that setListData can add it again if this page is also the last one.
        if (isRefreshing) {
            isRefreshing = false;
            mAdapter.clearDataList();
            mHeaderAndFooterRecyclerViewAdapter.removeFooterView(mHeaderAndFooterRecyclerViewAdapter.getFooterView());
            mRefreshLayout.finishRefresh();
        }
        setListData(myCollectModel.getData());
        mRefreshLayout.finishLoadmore();
    }

    @Override
    public void getMyCollectFail(String msg) {
        // Both flags are cleared, so the next reply is not taken as a refresh. Rows already on
        // screen stay, and the empty layout appears only when nothing has been loaded.
        isLoading = false;
        isRefreshing = false;
        mRefreshLayout.finishRefresh();
        CommonUtils.showToast(getContext(), msg);
        if (mAdapter.getItemCount() == 0) {
            mPostRecyclerView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyTextView.setText(
                    userId == CookieUtils.getInstance().getCommunityUserId() ? R.string.no_collect
                            : R.string.other_no_collect);
        }
        mRefreshLayout.finishLoadmore();
    }
}
