/*
 * Shows a pull-up paged list of answers for a user id that comes from the arguments or from a
 * later CenterQuestionEvent, and opens answer or question details on tap. getData starts a
 * first-page request through a fresh presenter. getIssueListOk and getIssueListFail then use
 * mState to decide whether the page replaces or extends the list, and nextPageUrl drives further
 * loads from pull-up or from scrolling near the end. Only the newest presenter's replies are
 * applied, so switching users drops late replies for the previous one. getData touches
 * mRefreshLayout, so initBodyLayout must have run before it.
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
import com.quarinor.communitynative.adapters.HeaderAndFooterRecyclerViewAdapter;
import com.quarinor.communitynative.adapters.MyAnswerAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.interfaces.EndlessRecyclerOnScrollListener;
import com.quarinor.communitynative.model.AnswerForQuestionModel;
import com.quarinor.communitynative.model.CenterQuestionEvent;
import com.quarinor.communitynative.presenters.CenterAnswerPresenter;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.views.BottomEndView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyAnswerFragment extends BaseFragment
        implements CenterAnswerPresenter.CenterAnswerListener {

    private SmartRefreshLayout mRefreshLayout;
    private MyAnswerAdapter mAdapter;
    private RecyclerView mIssueRecyclerView;
    private EndlessRecyclerOnScrollListener mOnScrollListener
            = new EndlessRecyclerOnScrollListener();
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    private BottomEndView mBottomEndView;
    private CenterAnswerPresenter mCenterAnswerPresenter;
    /**
     * Link to the next page taken from the last reply; null means no further pages, and both
     * load-more triggers stop on null.
     */
    private String nextPageUrl;
    private RelativeLayout mEmptyRelativeLayout;
    /**
     * Marks which request is outstanding: REFRESHING replaces the list on reply, LOADING appends,
     * NONE means nothing is pending. It is null until the first request, and the callbacks treat
     * null like NONE.
     */
    private State mState;
    /**
     * Set as soon as getData sends a request, so later calls of initWorkers do not repeat the
     * first load.
     */
    private boolean haveInited = false;

    /**
     * getData only sends a request for ids of zero or more; onCreate overwrites this with the
     * argument value, which Bundle.getInt returns as 0 when the key is absent.
     */
    private int userId = -1;

    private enum State {
        NONE, REFRESHING, LOADING
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        userId = bundle.getInt("user_id");
        // Replies to this presenter go straight to the fragment; getData replaces it with a
        // filtered one from newPresenter before each first-page load.
        mCenterAnswerPresenter = new CenterAnswerPresenter(this);
        // Registration spans onCreate to onDestroy, matching the unregister call there.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater
                .inflate(R.layout.community_fragment_tab_idol_post, container, false);
        return init(root);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews(View rootView) {
        initEmptyPage(rootView);
        initBodyLayout(rootView);
        mBottomEndView = new BottomEndView(getContext());
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        // Once any load has started, whether from here or from an event, this does not fetch
        // again.
        if (!haveInited) {
            getData();
        }
    }

    private void initEmptyPage(View rootView) {
        mEmptyRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.empty_layout);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.empty_img);
        TextView textView = (TextView) rootView.findViewById(R.id.empty_tip);
        imageView.setImageResource(R.mipmap.empty_nothing_2);
        textView.setText(R.string.no_ask);
    }

    private void showEmptyPage() {
        mRefreshLayout.setVisibility(View.GONE);
        mEmptyRelativeLayout.setVisibility(View.VISIBLE);
    }

    protected void initBodyLayout(View rootView) {
        mRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        mIssueRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mAdapter = new MyAnswerAdapter(getContext());
        // The wrapper lets getIssueListOk add or remove the end-of-list footer without the answer
        // adapter being involved.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
        mIssueRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mIssueRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        initAction();
    }

    private void initAction() {
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Pull-up is ignored while a page is loading; unlike the scroll trigger, it does
                // not check for REFRESHING.
                if (mState == State.LOADING) {
                    return;
                }
                if (nextPageUrl != null) {
                    mState = State.LOADING;
                    mCenterAnswerPresenter.getIssueList(nextPageUrl);
                } else {
                    mState = State.NONE;
                    mRefreshLayout.finishLoadmore();
                }

            }
        });
        mOnScrollListener.setOnCommunityScrollListener(new EndlessRecyclerOnScrollListener.OnCommunityScrollListener() {
            @Override
            public void scrollToLast5() {
                // Scrolling near the end can fire repeatedly; this check allows one page request
                // at a time and none during a first-page load.
                if (mState == State.REFRESHING || mState == State.LOADING) {
                    return;
                }
                if (nextPageUrl != null) {
                    mState = State.LOADING;
                    mCenterAnswerPresenter.getIssueList(nextPageUrl);
                } else {
                    mState = State.NONE;
                    mRefreshLayout.finishLoadmore();
                }
            }

            @Override
            public void scrollInFirstChild(int firstCompletelyVisibleItemPosition) {

            }

            @Override
            public void scroll(int dx, int dy) {

            }
        });
        // Scroll events feed the near-end callback above, so pages load without pulling up.
        mIssueRecyclerView.addOnScrollListener(mOnScrollListener);
        mAdapter.setOnItemClickListener(new MyAnswerAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(AnswerForQuestionModel.Data data, int viewType) {
                // A question status of -3 disables both targets. Otherwise viewType 1 opens the
                // answer by its own id, unless the answer's status is -3, and any other viewType
                // opens the question by the question's id.
                int questionStatus = data.getQuestion().getStatus();
                if (questionStatus == -3) {
                    // nothing to open for this question
                } else if (viewType == 1) {
                    if (data.getStatus() != -3) {
                        Bundle args1 = new Bundle();
                        args1.putInt("id", data.getId());
                        FragmentUtils
                                .enterNewF(getActivity(),
                                        R.id.rootView,
                                        MyAnswerFragment.this,
                                        new AnswerDetailFragment(), args1);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", data.getQuestion().getId());
                    FragmentUtils
                            .enterNewF(getActivity(),
                                    R.id.rootView,
                                    MyAnswerFragment.this, new QuestionDetailFragment(),
                                    bundle);
                }
            }
        });
    }

    private void setListData(List<AnswerForQuestionModel.Data> list, boolean isRefresh) {
        boolean countNil = list == null || list.size() == 0;
        // The list is shown when the page has rows, or when an empty extra page arrives while rows
        // are already shown. Example: a refresh with 0 rows falls to the empty page even if rows
        // were shown before, while an empty second page keeps the list.
        if (!countNil || (!isRefresh && mAdapter.getItemCount() >= 1)) {
            mEmptyRelativeLayout.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            // An empty extra page only keeps the list visible; there is nothing to add.
            if (list == null || list.size() == 0) {
                return;
            }
            if (isRefresh) {
                mAdapter.resetItems(list);
            } else {
                mAdapter.addItems(list);
            }
        } else {
            mRefreshLayout.setEnableLoadmore(false);
            showEmptyPage();
        }
    }

    @Override
    public void getIssueListOk(AnswerForQuestionModel answer) {
        nextPageUrl = answer.getNextPageUrl();
        // The footer count is checked before adding, so the end footer is added at most once, and
        // it is removed again when a later reply has more pages.
        if (nextPageUrl == null) {
            if (mHeaderAndFooterRecyclerViewAdapter.getFooterViewsCount() == 0) {
                mHeaderAndFooterRecyclerViewAdapter.addFooterView(mBottomEndView);
            }
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            if (mHeaderAndFooterRecyclerViewAdapter.getFooterViewsCount() > 0) {
                mHeaderAndFooterRecyclerViewAdapter.removeFooterView(mBottomEndView);
            }
            mRefreshLayout.setEnableLoadmore(true);
        }
        // The reply is matched to its request by mState, which was set before sending; each branch
        // resets it to NONE so the next trigger can fire.
        if (mState == State.LOADING) {
            mState = State.NONE;
            setListData(answer.getData(), false);
            mRefreshLayout.finishLoadmore();
        }
        if (mState == State.REFRESHING) {
            mState = State.NONE;
            // TextUtils.isEmpty also treats an empty link as the last page, so this can turn load
            // more back off after the null check above enabled it.
            mRefreshLayout.setEnableLoadmore(!TextUtils.isEmpty(nextPageUrl));
            setListData(answer.getData(), true);
        }

    }

    @Override
    public void getIssueListFail(String mess) {
        CommonUtils.showToast(getContext(), mess);
        // A failed request only clears the state; the list and nextPageUrl stay, so the same page
        // is asked for again on the next trigger.
        if (mState == State.LOADING) {
            mState = State.NONE;
            mRefreshLayout.finishLoadmore();
        }
        if (mState == State.REFRESHING) {
            mState = State.NONE;
            mRefreshLayout.setEnableLoadmore(!TextUtils.isEmpty(nextPageUrl));
        }
    }

    /**
     * Delivered on the main thread, so views can be touched directly; a new id reloads from the
     * first page, and the reply replaces the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CenterQuestionEvent event) {
        userId = event.getId();
        getData();
    }

    private void getData() {
        if (userId >= 0) {
            haveInited = true;
            mRefreshLayout.setEnableLoadmore(false);
            // Load more stays off until the reply shows whether a next page exists.
            mState = State.REFRESHING;
            // A fresh presenter for each first-page load means replies to any earlier request,
            // including a page load still in flight, fail the identity check in newPresenter and
            // are dropped.
            mCenterAnswerPresenter = newPresenter();
            String url = String.format(URIConsts.CENTER_ANSWER_URL, userId);
            mCenterAnswerPresenter.getIssueList(url);
        }
    }

    /**
     * Replies reach this fragment only while their presenter is still the current one.
     */
    private CenterAnswerPresenter newPresenter() {
        // One-element array so the anonymous listener can refer to the presenter it is handed to,
        // which only exists after the constructor returns.
        final CenterAnswerPresenter[] holder = new CenterAnswerPresenter[1];
        holder[0] = new CenterAnswerPresenter(new CenterAnswerPresenter.CenterAnswerListener() {
            @Override
            public void getIssueListOk(AnswerForQuestionModel answer) {
                // Identity test against the field. Example: after switching from user 5 to user 7,
                // a reply for user 5 that arrives later comes from the old presenter and is
                // ignored.
                if (holder[0] == mCenterAnswerPresenter) {
                    MyAnswerFragment.this.getIssueListOk(answer);
                }
            }

            @Override
            public void getIssueListFail(String mess) {
                if (holder[0] == mCenterAnswerPresenter) {
                    MyAnswerFragment.this.getIssueListFail(mess);
                }
            }
        });
        return holder[0];
    }

}
