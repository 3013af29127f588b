/*
 * Shows post search results for one search key in a paged list, with an optional time filter
 * chosen from a popup. A search arrives through search() from the tab host or through a
 * SearchEvent, and getData() starts a fresh first-page request. Later pages are requested from
 * nextPageUrl, either by the refresh layout's load-more gesture or by the scroll listener. mState
 * keeps a refresh and a page load from overlapping, and mRequestId makes responses from any
 * earlier search be ignored. Success and failure come back through listenerFor() to searchPostOk()
 * and searchPostFail(), which decide between replacing and appending rows.
 */
package com.quarinor.communitynative.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.adapters.PopupAdapter;
import com.quarinor.communitynative.adapters.SearchPostAdapter;
import com.quarinor.communitynative.adapters.SearchPostAdapter.OnRecyclerItemClickListener;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.events.ClearDataEvent;
import com.quarinor.communitynative.events.SearchEvent;
import com.quarinor.communitynative.interfaces.EndlessRecyclerOnScrollListener;
import com.quarinor.communitynative.model.SearchPostModel;
import com.quarinor.communitynative.model.SearchPostModel.PostData;
import com.quarinor.communitynative.presenters.MainSearchPresenter;
import com.quarinor.communitynative.presenters.interfaces.SearchPostListener;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.views.LoadingImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class SearchPostFragment extends BaseFragment implements SearchTypeFragment.SearchListener,
        SearchPostListener {
    private MainSearchPresenter presenter;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mPostRecyclerView;
    private SearchPostAdapter mAdapter;
    /**
     * Reports scroll positions of the post list; only its scrollToLast5 callback is used, to
     * trigger the next page.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener =
            new EndlessRecyclerOnScrollListener();
    private LoadingImageView mLoadingView;
    /**
     * Key of the current search, reused when the time filter changes.
     */
    private String mSearchKey;
    /**
     * Last key that actually triggered a request from search(), so reselecting a tab with the same
     * key does not query again.
     */
    private String mPrevSearchKey;
    private LinearLayout mFilterLayout;
    private ListPopupWindow mListPopupWindow;
    private TextView mFilterTextView;
    private View mTabLineView;
    private RelativeLayout mEmptyRelativeLayout;
    /**
     * Day window sent with every request of the current search (0, 7, 30 or 90), captured in
     * getData() so later pages use the same filter as the first.
     */
    private int mFilterTime = 0;

    /**
     * URL of the next result page from the latest accepted response; null means no more pages and
     * disables load-more.
     */
    private String nextPageUrl;
    private State mState;
    private boolean hideFilter;
    /**
     * Generation counter raised by each getData(); a response is handled only if its captured id
     * still equals this value.
     */
    private int mRequestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // When hide_filter is true the tab line is hidden and setListData() never shows the
            // filter bar.
            hideFilter = getArguments().getBoolean("hide_filter");
        }
        // Registered for the fragment's whole life so SearchEvent and ClearDataEvent arrive on the
        // main thread; unregistered in onDestroy().
        EventBus.getDefault().register(this);
        presenter = new MainSearchPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_fragment_tab_idol_post, container, false);
        return init(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews(View view) {
        mLoadingView = (LoadingImageView) view.findViewById(R.id.loading_image_view);
        initPopupWindow(view);
        initEmptyPage(view);
        initBodyLayout(view);
    }

    private void initPopupWindow(View view) {
        mFilterLayout = (LinearLayout) view.findViewById(R.id.view_filter);
        mFilterTextView = (TextView) view.findViewById(R.id.filter_text);
        mTabLineView = view.findViewById(R.id.tab_line);
        mFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopupWindow();
            }
        });
        mTabLineView.setVisibility(hideFilter?View.GONE:View.VISIBLE);
    }

    /**
     * Built lazily on the first tap and reused after that, but its option list is rebuilt on every
     * opening.
     */
    private void initPopupWindow() {
        if (mListPopupWindow == null) {
            mListPopupWindow = new ListPopupWindow(getActivity());
            mListPopupWindow.setAnchorView(mTabLineView);
            mListPopupWindow.setWidth(CommonUtils.dip2px(getContext(), 93));
            mListPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            mListPopupWindow.setModal(true);
            mListPopupWindow.setDropDownGravity(Gravity.BOTTOM | Gravity.RIGHT);
            mListPopupWindow.setVerticalOffset(0);
            mListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String item = (String) parent.getAdapter().getItem(position);
                    mFilterTextView.setText(item);
                    mListPopupWindow.dismiss();
                    // Refetches the first page for the current key; getData() reads the new filter
                    // from the label just set.
                    getData(mSearchKey);
                }
            });
        }
        List<String> stringList = new ArrayList<>();
        stringList.add(CommonUtils.getString(R.string.all_time));
        stringList.add(CommonUtils.getString(R.string.last_week));
        stringList.add(CommonUtils.getString(R.string.last_month));
        stringList.add(CommonUtils.getString(R.string.last_three_month));
        // Drops the option matching the current label, so the popup offers only the other three
        // windows when one is selected.
        stringList.remove(mFilterTextView.getText()
                .toString());
        final PopupAdapter adapter = new PopupAdapter(getActivity(), stringList);
        mListPopupWindow.setAdapter(adapter);
        mListPopupWindow.show();
        mListPopupWindow.getListView()
                .setDivider(new ColorDrawable(CommonUtils.getColor(R.color.gray_line)));
        mListPopupWindow.getListView().setDividerHeight(CommonUtils.dip2px(getActivity(), 0.3f));
        if (getView() != null) {
            // Refreshes the adapter 200 ms after the popup shows, and only while the fragment
            // still has a view.
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 200);
        }
    }

    private void initEmptyPage(View view) {
        mEmptyRelativeLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
        ImageView emptyImage = (ImageView) view.findViewById(R.id.empty_img);
        TextView emptyTip = (TextView) view.findViewById(R.id.empty_tip);
        emptyImage.setImageResource(R.mipmap.empty_nothing);
        emptyTip.setText(R.string.search_no_issue);
    }

    private void showEmptyPage() {
        mRefreshLayout.setVisibility(View.GONE);
        mEmptyRelativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the list and its adapter before initAction() wires listeners onto them.
     */
    protected void initBodyLayout(View view) {
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        mPostRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mAdapter = new SearchPostAdapter(getContext());
        mPostRecyclerView.setAdapter(mAdapter);
        mPostRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        initAction();
    }

    private void initAction() {

        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // A refresh already disables load-more in getData(), so only a running page load
                // needs to be excluded here.
                if (mState == State.LOADING) {
                    return;
                }
                if (nextPageUrl != null) {
                    mState = State.LOADING;
                    presenter.searchPost(nextPageUrl, mFilterTime, true,
                            listenerFor(mRequestId));
                } else {
                    mState = State.NONE;
                    mRefreshLayout.finishLoadmore();
                }
            }
        });
        mOnScrollListener.setOnCommunityScrollListener(
                new EndlessRecyclerOnScrollListener.OnCommunityScrollListener() {

                    @Override
                    public void scrollInFirstChild(int visibility) {

                    }

                    @Override
                    public void scroll(int dx, int dy) {

                    }

                    @Override
                    public void scrollToLast5() {
                        // Unlike the load-more gesture, this path also has to skip during a
                        // refresh, because scrolling is not disabled.
                        if (mState == State.REFRESHING || mState == State.LOADING) {
                            return;
                        }
                        if (nextPageUrl != null) {
                            mState = State.LOADING;
                            // Uses the current generation, so a new search started during this
                            // page load makes its response be ignored.
                            presenter.searchPost(nextPageUrl, mFilterTime, true,
                                    listenerFor(mRequestId));
                        } else {
                            mState = State.NONE;
                            mRefreshLayout.finishLoadmore();
                        }
                    }
                });
        mPostRecyclerView.addOnScrollListener(mOnScrollListener);
        mAdapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(PostData data) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", data.getId());
                bundle.putString("nodeName", data.getNode().getName());
                gotoCommuntiyActivity(CommunityDelegateActivity.F_THREAD_DETAIL, bundle);
            }
        });
    }

    /**
     * Replaces the rows when isClearAll is true and appends them otherwise. The empty page is
     * shown only when no rows would remain: an empty first page, or an empty append to an empty
     * list.
     */
    private void setListData(List<PostData> data, boolean isClearAll) {
        if ((data == null || data.size() == 0) && (isClearAll || mAdapter.getItemCount() < 1)) {
            mRefreshLayout.setEnableLoadmore(false);
            showEmptyPage();
            // In this branch the data is empty, so the filter bar stays only when a non-zero
            // window is active, letting the user widen the window after, for example, "last week"
            // finds nothing.
            if (!hideFilter&&(getCurrentFilterTime() != 0 || (data != null && data.size() >= 1))) {
                mFilterLayout.setVisibility(View.VISIBLE);
            } else {
                mFilterLayout.setVisibility(View.GONE);
            }
            return;
        }
        mEmptyRelativeLayout.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.VISIBLE);
        if (data == null || data.size() == 0) {
            // An empty later page keeps the rows already shown.
            return;
        }
        if (isClearAll) {
            if (!hideFilter &&( getCurrentFilterTime() != 0 || data.size() >= 1)) {
                mFilterLayout.setVisibility(View.VISIBLE);
            } else {
                mFilterLayout.setVisibility(View.GONE);
            }
            mAdapter.resetItems(data);
        } else {
            mAdapter.addItems(data);
        }
    }

    @Override
    public void searchPostOk(SearchPostModel model) {
        // Set before the state checks; responses to superseded searches are dropped before here.
        nextPageUrl = model.getNextPageUrl();
        if (nextPageUrl == null) {
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            mRefreshLayout.setEnableLoadmore(true);
        }
        // LOADING and REFRESHING are mutually exclusive, so at most one of these branches runs and
        // the state returns to NONE.
        if (mState == State.LOADING) {
            mState = State.NONE;
            setListData(model.getData(), false);
            mRefreshLayout.finishLoadmore();
        }
        if (mState == State.REFRESHING) {
            mLoadingView.dismissWithAnimation();
            mState = State.NONE;
            setListData(model.getData(), true);
        }
    }

    @Override
    public void searchPostFail(String msg) {
        // The toast shows for every failure of a request that belongs to the current search.
        CommonUtils.showToast(getContext(), msg);
        if (mState == State.LOADING) {
            mState = State.NONE;
            mRefreshLayout.finishLoadmore();
        }
        // A failed refresh shows the empty page; load-more follows the nextPageUrl left from the
        // last accepted response.
        if (mState == State.REFRESHING) {
            mState = State.NONE;
            mLoadingView.dismissWithAnimation();
            showEmptyPage();
            mRefreshLayout.setEnableLoadmore(!TextUtils.isEmpty(nextPageUrl));
        }
    }

    /**
     * Maps the label to a day count: 7, 30, 90, or 0 for all time or any other text, including a
     * null label view.
     */
    private int getCurrentFilterTime() {
        int res = 0;
        if (mFilterTextView != null) {
            String text = mFilterTextView.getText()
                    .toString();
            if (text.equals(CommonUtils.getString(R.string.last_week))) {
                res = 7;
            } else if (text.equals(CommonUtils.getString(R.string.last_month))) {
                res = 30;
            } else if (text.equals(CommonUtils.getString(R.string.last_three_month))) {
                res = 90;
            }
        }
        return res;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchEvent event) {
        // Unlike search(), this always refetches and leaves mPrevSearchKey unchanged.
        mSearchKey = event.getInput();
        getData(mSearchKey);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClearDataEvent event) {
        // Empties the list without changing state, nextPageUrl or the request id.
        mAdapter.resetItems(new ArrayList<PostData>());
    }

    private void getData(String searchKey) {
        // Hides both the list and the empty page while the loading view plays; searchPostOk() or
        // searchPostFail() makes one of them visible again.
        mLoadingView.showWithAnimation();
        mRefreshLayout.setVisibility(View.GONE);
        mEmptyRelativeLayout.setVisibility(View.GONE);
        mRefreshLayout.setEnableLoadmore(false);
        mState = State.REFRESHING;
        mFilterTime = getCurrentFilterTime();
        // The key is URL-encoded and appended to the base URL.
        String url = URIConsts.SEARCH_POST_URL + Uri.encode(searchKey);
        mRequestId++;
        presenter.searchPost(url, mFilterTime, false, listenerFor(mRequestId));
    }

    /**
     * Wraps this fragment as a listener bound to one generation. For example, after searches A (id
     * 1) and B (id 2), a late response for A sees 1 != 2 and is dropped.
     */
    private SearchPostListener listenerFor(final int requestId) {
        return new SearchPostListener() {
            @Override
            public void searchPostOk(SearchPostModel model) {
                if (requestId == mRequestId) {
                    SearchPostFragment.this.searchPostOk(model);
                }
            }

            @Override
            public void searchPostFail(String msg) {
                if (requestId == mRequestId) {
                    SearchPostFragment.this.searchPostFail(msg);
                }
            }
        };
    }

    @Override
    public void search(String searchKey,boolean isForce) {
        mSearchKey = searchKey;
        // An empty key resets both keys, so the next non-empty key always fetches.
        if (TextUtils.isEmpty(searchKey)) {
            mSearchKey = "";
            mPrevSearchKey = "";
            showEmptyPage();
        } else if (isForce||!searchKey.equals(mPrevSearchKey)) {
            mPrevSearchKey = searchKey;
            getData(searchKey);
        }
    }

    private enum State {
        NONE, REFRESHING, LOADING
    }
}
