/*
 * Shows a paged list of issues, filtered by an optional tag, with pull-to-refresh, load-more and
 * an empty page. The tag comes from the fragment arguments, from the TagView picker, or from
 * tapping a label on an item; each of these rebuilds mFilterUrl and starts a refresh. Every list
 * request goes through FollowedIssuePresenter, and its getIssueListOk/getIssueListFail callbacks
 * check mState to decide whether the answer replaces or extends the list. nextPageUrl, taken from
 * each successful response, drives load-more: while it is null no further page is requested.
 */
package com.quarinor.communitynative.fragments;

import android.graphics.drawable.Drawable;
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
import com.quarinor.communitynative.adapters.IssueRecyclerAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.interfaces.EndlessRecyclerOnScrollListener;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.IssueModel;
import com.quarinor.communitynative.model.TagTypeModel;
import com.quarinor.communitynative.presenters.FollowedIssuePresenter;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.views.TagView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class IssueFilterFragment extends BaseFragment implements FollowedIssuePresenter.FollowedIssueListener,
        FollowedIssuePresenter.GetIssueTagListener, TagView.ChooseTagListener {

    /**
     * Tracks the one list request in flight. NONE means idle; the callbacks drop a successful
     * response that arrives while the state is NONE.
     */
    private State mState;
    private FollowedIssuePresenter mFollowedIssuePresenter;
    /**
     * Next-page link from the last successful response; null means the last page has been reached.
     */
    private String nextPageUrl;
    private String mFilterUrl = URIConsts.REWARD_ISSUE_FILTER_URL;
    private RecyclerView mPostRecyclerView;
    private IssueRecyclerAdapter mAdapter;
    private TagView mTagView;
    /**
     * -1 means no tag filter.
     */
    private int tagId = -1;
    private SmartRefreshLayout mRefreshLayout;
    private RelativeLayout mEmptyRelativeLayout;
    /**
     * True only when the fragment was opened with tag arguments; only then do label taps retitle
     * the bar.
     */
    private boolean titleChanged = false;
    private boolean mGetTagSuccess = false; // 是否获取标签成功

    private enum State {
        NONE, REFRESHING, LOADING
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = init(inflater.inflate(R.layout.community_fragment_tab_idol_post,
                container, false));

        return view;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        initTitleBar();
        initEmptyPage(view);
        initBodyLayout(view);
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        // Set before the first request so getIssueListOk treats the first page as a refresh and
        // replaces the list.
        mState = State.REFRESHING;
        mFollowedIssuePresenter = new FollowedIssuePresenter(this);
        mFollowedIssuePresenter.getIssueList(mFilterUrl);
        mFollowedIssuePresenter.getTagTypes(this);
    }

    private void initEmptyPage(View view) {
        mEmptyRelativeLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
        ImageView emptyImgView = (ImageView) view.findViewById(R.id.empty_img);
        TextView emptyTipView = (TextView) view.findViewById(R.id.empty_tip);
        emptyImgView.setImageResource(R.mipmap.empty_nothing_2);
        emptyTipView.setText(R.string.search_no_issue);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_back) {
            FragmentUtils.exitF(getActivity());
        } else if (i == R.id.tv_actionbar_right_another) {
            // The filter button only toggles the picker once tag types have loaded; until then
            // each tap retries the fetch instead.
            if (!mGetTagSuccess) {
                mFollowedIssuePresenter.getTagTypes(this);
                return;
            }

            // The arrow shows what the next tap does: it points down when the picker is about to
            // close and up when it is about to open.
            Drawable drawable;
            if(mTagView.getVisibility() == View.VISIBLE){
                drawable = getResources().getDrawable(R.mipmap.jiantou);
            }else{
                drawable = getResources().getDrawable(R.mipmap.jiantou_up);
            }
            int height = drawable.getIntrinsicHeight();
            // setCompoundDrawables draws a drawable at its own bounds, so without setBounds the
            // arrow would have zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), height);
            mRightAnotherTextView.setCompoundDrawables(null, null, drawable, null);

            mTagView.setVisibility(mTagView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (i == R.id.tag_view) {
            hideTagView();
        }
    }

    private void initTitleBar() {
        Bundle bundle = getArguments();
        // With arguments the list is pinned to one tag: a tag_id of 7 gives the filter URL
        // REWARD_ISSUE_FILTER_URL?tag_id=7. This branch does not show the filter button.
        // Bundle.getInt returns 0 when the key is missing.
        if (bundle != null) {
            titleChanged = true;
            mActionBarRelativeLayout.setVisibility(View.VISIBLE);
            mTitleTextView.setText(bundle.getString("tag_name"));
            tagId = bundle.getInt("tag_id");
            mFilterUrl = URIConsts.REWARD_ISSUE_FILTER_URL + String.format("?tag_id=%s", tagId);
        } else {
            mActionBarRelativeLayout.setVisibility(View.VISIBLE);
            mTitleTextView.setText(R.string.cared_issue);

            mRightAnotherTextView.setText(R.string.filter);
            mRightAnotherTextView.setTextSize(15);
            Drawable drawable = getResources().getDrawable(R.mipmap.jiantou);
            int height = drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), height);
            mRightAnotherTextView.setCompoundDrawables(null, null, drawable, null);
            mRightAnotherTextView.setCompoundDrawablePadding(CommonUtils.dip2px(getContext(), 7));
            mRightAnotherTextView.setVisibility(View.VISIBLE);
        }
    }

    private void initBodyLayout(View view) {
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableRefresh(true);
        // Load-more stays off until a response brings a next-page link.
        mRefreshLayout.setEnableLoadmore(false); // 初始禁用当滚动到最底部时自动加载更多

        mPostRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mAdapter = new IssueRecyclerAdapter(getContext());
        // Tells the adapter which label is the active filter; tagId already holds the argument
        // value here because initViews runs initTitleBar before initBodyLayout.
        mAdapter.setFilterLabelId(tagId);
        mPostRecyclerView.setAdapter(mAdapter);
        mPostRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mTagView = (TagView) view.findViewById(R.id.tag_view);
        mTagView.setOnClickListener(this);

        initAction();
    }

    private void initAction() {
        mRefreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Ignores a second load-more while one page is already being fetched. With no next
                // page it resets to NONE and just stops the spinner.
                if (mState != State.LOADING) {
                    if (nextPageUrl != null) {
                        mState = State.LOADING;

                        // Adds the tag filter to the server's link, so a link U with tagId 5 is
                        // requested as U&tag_id=5. The combined value is stored back, and the next
                        // response replaces it.
                        nextPageUrl = nextPageUrl + (tagId == -1 ? "" : String.format("&tag_id=%s", tagId));

                        mFollowedIssuePresenter.getIssueList(nextPageUrl);
                    } else {
                        mState = State.NONE;
                        mRefreshLayout.finishLoadmore();
                    }
                }
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Ignores a pull while a refresh is already running.
                if (mState != State.REFRESHING) {
                    mState = State.REFRESHING;
                    mFollowedIssuePresenter.getIssueList(mFilterUrl);
                }
            }
        });

        EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener();
        endlessRecyclerOnScrollListener.setOnCommunityScrollListener(new EndlessRecyclerOnScrollListener.OnCommunityScrollListener() {
            @Override
            public void scrollInFirstChild(int childPosition) {
            }

            @Override
            public void scrollToLast5() {
                // Scroll-triggered prefetch runs the same load-more logic as the listener, but it
                // also stays idle while a refresh is running, so a page is never appended to a
                // list about to be replaced.
                if (mState == State.REFRESHING) {
                    return;
                }
                if (mState == State.LOADING) {
                    return;
                }
                if (nextPageUrl != null) {
                    mState = State.LOADING;

                    nextPageUrl = nextPageUrl + (tagId == -1 ? "" : String.format("&tag_id=%s", tagId));

                    mFollowedIssuePresenter.getIssueList(nextPageUrl);
                } else {
                    mState = State.NONE;
                    mRefreshLayout.finishLoadmore();
                }
            }

            @Override
            public void scroll(int dx, int dy) {
            }
        });
        mPostRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);

        mAdapter.setOnItemClickListener(new IssueRecyclerAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(IssueModel.Data data) {

                // Items with status -3 cannot be opened.
                if (data.getStatus() == -3) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("id", data.getId());
                FragmentUtils.enterNewF(getActivity(), R.id.rootView, IssueFilterFragment.this,
                        new QuestionDetailFragment(), bundle);
            }
        });

        mAdapter.setOnItemLabelClickListener(new IssueRecyclerAdapter.OnItemLabelClickListener() {
            @Override
            public void onClick(String name, int id) {
                // Selecting a label also moves the adapter and the TagView to that tag, so all
                // three show the same filter.
                if (titleChanged) {
                    mTitleTextView.setText(name);
                }
                tagId = id;
                mAdapter.setFilterLabelId(id);
                mTagView.tagChanged(id);
                mFilterUrl = URIConsts.REWARD_ISSUE_FILTER_URL + String.format("?tag_id=%s", id);
                loading();
                // Forcing REFRESHING, even over a pending LOADING, makes the next successful
                // response replace the list instead of appending to it.
                mState = State.REFRESHING;
                mFollowedIssuePresenter.getIssueList(mFilterUrl);
            }
        });
    }

    private void showEmptyPage() {
        mRefreshLayout.setVisibility(View.GONE);
        mEmptyRelativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * With refresh true the adapter is cleared first. The empty page appears when no items arrive
     * on a refresh, or on a load-more while the adapter is empty. An empty load-more page under
     * existing items leaves the list as it is.
     */
    private void setListData(List<IssueModel.Data> list, boolean refresh) {
        if (refresh) {
            mAdapter.resetItems(new ArrayList<IssueModel.Data>());
        }
        if ((list == null || list.size() == 0) &&
                (refresh || (!refresh && mAdapter.getItemCount() < 1))) {
            mRefreshLayout.setEnableLoadmore(false); // 禁用当滚动到最底部时自动加载更多
            showEmptyPage();
            return;
        }
        mRefreshLayout.setVisibility(View.VISIBLE);
        mEmptyRelativeLayout.setVisibility(View.GONE);
        if (list == null || list.size() == 0) {
            return;
        }
        if (refresh) {
            mAdapter.resetItems(list);
        } else {
            mAdapter.addItems(list);
        }
    }

    @Override
    public void getIssueListOk(IssueModel info) {
        loaded();
        // The next-page link is stored whatever the state, and load-more is enabled only while
        // that link is non-null.
        nextPageUrl = info.getNextPageUrl();

        if (nextPageUrl == null) {
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            mRefreshLayout.setEnableLoadmore(true);
        }

        // Each branch resets mState to NONE first, so at most one of the two blocks runs for a
        // given response.
        if (mState == State.LOADING) {
            mState = State.NONE;
            setListData(info.getData(), false);
            mRefreshLayout.finishLoadmore();
        }

        if (mState == State.REFRESHING) {
            mState = State.NONE;
            setListData(info.getData(), true);
            mRefreshLayout.finishRefresh();
        }
    }

    /**
     * On failure the current list is kept and only the spinners and state are reset.
     */
    @Override
    public void getIssueListFail(String msg) {
        loaded();
        CommonUtils.showToast(getContext(), msg);
        if (mState == State.LOADING) {
            mState = State.NONE;
            mRefreshLayout.finishLoadmore();
        }
        if (mState == State.REFRESHING) {
            // A failed refresh re-enables load-more only if a next-page link from an earlier
            // response is still stored.
            mRefreshLayout.setEnableLoadmore(!TextUtils.isEmpty(nextPageUrl));
            mState = State.NONE;
            mRefreshLayout.finishRefresh();
        }
    }

    @Override
    public void getTagTypesSuccess(List<TagTypeModel> data) {
        // Filling the picker and registering the listener happen only here, so chooseTag cannot
        // fire before tag types arrive.
        mTagView.setTagTypes(data, 1);
        mTagView.setChooseTagListener(this);

        mGetTagSuccess = true;
    }

    @Override
    public void getTagTypesFail(ErrorModel data) {
        // Keeping this false makes the next tap on the filter button fetch the tag types again.
        mGetTagSuccess = false;
    }

    @Override
    public void chooseTag(TagTypeModel.TagModel tagModel) {
        // Choosing the tag with id -1 drops the query, so the plain REWARD_ISSUE_FILTER_URL is
        // requested; any other id, such as 3, gives ?tag_id=3. The title and the picker's
        // visibility stay unchanged here.
        tagId = tagModel.getId();
        mFilterUrl = URIConsts.REWARD_ISSUE_FILTER_URL + (tagId == -1 ? "" : String.format("?tag_id=%s", tagId));
        mAdapter.setFilterLabelId(tagId);
        loading();
        mState = State.REFRESHING;
        mFollowedIssuePresenter.getIssueList(mFilterUrl);
    }

    @Override
    public void hideTagView() {
        Drawable drawable = getResources().getDrawable(R.mipmap.jiantou);
        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), height);
        mRightAnotherTextView.setCompoundDrawables(null, null, drawable, null);
        mTagView.setVisibility(View.GONE);
    }
}
