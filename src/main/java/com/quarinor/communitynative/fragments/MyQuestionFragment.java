/*
 * Loads one user's questions page by page through a FollowedIssuePresenter and shows them in a
 * RecyclerView inside a SmartRefreshLayout. getData starts a first-page request and marks mState
 * REFRESHING. Load-more and scroll callbacks follow nextPageUrl and mark mState LOADING. The
 * presenter reports back through getIssueListOk/getIssueListFail, which use mState to decide
 * between replacing and appending the list. A generation counter makes each presenter's callbacks
 * count only while that presenter is the newest, so a CenterQuestionEvent that switches the user
 * id and reloads drops any replies still in flight.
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
import com.quarinor.communitynative.adapters.HeaderAndFooterRecyclerViewAdapter;
import com.quarinor.communitynative.adapters.MyQuestionAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.interfaces.EndlessRecyclerOnScrollListener;
import com.quarinor.communitynative.model.CenterQuestionEvent;
import com.quarinor.communitynative.model.IssueModel;
import com.quarinor.communitynative.presenters.FollowedIssuePresenter;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.views.BottomEndView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyQuestionFragment extends BaseFragment
        implements FollowedIssuePresenter.FollowedIssueListener {

    /**
     * REFRESHING marks a first-page request in flight, LOADING marks a next-page request, and NONE
     * means idle; the response callbacks read it to choose reset or append.
     */
    private enum State {NONE, REFRESHING, LOADING}

    private RecyclerView mIssueRecyclerView;

    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;

    private MyQuestionAdapter mAdapter;

    /**
     * Built at field initialisation so initAction can attach its callback before the listener is
     * added to the RecyclerView.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener();

    private RelativeLayout mEmptyRelativeLayout;

    private BottomEndView mBottomEndView;

    private FollowedIssuePresenter mFollowedIssuePresenter;
    /**
     * Bumped by newPresenter; a presenter's callbacks are forwarded only while the number they
     * captured still equals this value.
     */
    private int mGeneration;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Null until the first request; null is neither REFRESHING nor LOADING, so the first load-more
     * or scroll callback is not blocked.
     */
    private MyQuestionFragment.State mState;

    /**
     * Taken from the last successful response, and null when there is no further page; before any
     * response it is null, so paging callbacks only finish the load-more.
     */
    private String nextPageUrl;

    /**
     * Set by getData only when it actually sends a request, so initWorkers stops fetching after
     * that.
     */
    private boolean haveInited = false;

    /**
     * getData sends nothing while this is negative.
     */
    private int userId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments to be set; a missing "user_id" key makes getInt return 0, which still
        // passes getData's check.
        userId = getArguments().getInt("user_id");
        // This first presenter gets generation 1; getData replaces it before each first-page
        // request.
        mFollowedIssuePresenter = newPresenter();
        // Receives CenterQuestionEvent; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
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
        initEmptyPage(view);
        initBodyLayout(view);
        // One footer instance, added and removed as the last page is reached or left.
        mBottomEndView = new BottomEndView(getContext());
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        // Sends the first-page request only while no earlier getData call has sent one.
        if (!haveInited) {
            getData();
        }
    }


    private void initEmptyPage(View rootView) {
        mEmptyRelativeLayout = rootView.findViewById(R.id.empty_layout);
        ImageView emptyImageView = rootView.findViewById(R.id.empty_img);

        TextView emptyTipView = rootView.findViewById(R.id.empty_tip);
        emptyImageView.setImageResource(R.mipmap.empty_nothing_2);
        emptyTipView.setText(R.string.no_question);
    }

    private void showEmptyPage(){
        // The whole refresh layout is hidden, not only the list, so the empty layout takes its
        // place.
        mRefreshLayout.setVisibility(View.GONE);
        mEmptyRelativeLayout.setVisibility(View.VISIBLE);
    }

    protected void initBodyLayout(View view) {
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mIssueRecyclerView = view.findViewById(R.id.recyclerView);
        mAdapter = new MyQuestionAdapter(getContext());

        // Wrapped so the end-of-list footer can be appended without changing MyQuestionAdapter.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
        mIssueRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mIssueRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        initAction();
    }

    private void initAction() {

        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Only LOADING is checked here because getData disables load-more for the whole
                // refresh.
                if (mState != State.LOADING) {
                    if (nextPageUrl != null) {
                        mState = State.LOADING;
                        mFollowedIssuePresenter.getIssueList(nextPageUrl);
                    } else {
                        mState = State.NONE;
                        // With no next page, finishing the load-more stops its indicator instead
                        // of leaving it spinning.
                        mRefreshLayout.finishLoadmore();
                    }
                }
            }
        });


        mOnScrollListener
                .setOnCommunityScrollListener(new EndlessRecyclerOnScrollListener.OnCommunityScrollListener() {
                    @Override
                    public void scrollToLast5() {
                        // Skipped during either kind of request, so a scroll cannot start a
                        // next-page load while the first page is still loading.
                        if (mState == State.REFRESHING || mState == State.LOADING) {
                            return;
                        }
                        if (nextPageUrl != null) {
                            mState = State.LOADING;
                            mFollowedIssuePresenter.getIssueList(nextPageUrl);
                        } else {
                            mState = State.NONE;
                            mRefreshLayout.finishLoadmore();
                        }
                    }

                    @Override
                    public void scrollInFirstChild(int top) {
                    }

                    @Override
                    public void scroll(int dy, int totalScrollY) {
                    }
                });

        mIssueRecyclerView.addOnScrollListener(mOnScrollListener);

        mAdapter.setOnItemClickListener(new MyQuestionAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(IssueModel.Data data) {
                //问题已删除
                if (data.getStatus() != -3) {
                    // Items with status -3 do nothing on tap; any other item opens
                    // QuestionDetailFragment with its id under "id".
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", data.getId());
                    FragmentUtils.enterNewF(getActivity(), R.id.rootView, MyQuestionFragment.this, new QuestionDetailFragment(), bundle);
                }
            }
        });

        mAdapter.setOnItemLabelClickListener(new MyQuestionAdapter.OnItemLabelClickListener() {
            @Override
            public void onClick(String tag, int id) {
                // The tag's name and id go to the issue-list screen under "tag_name" and "tag_id".
                Bundle bundle = new Bundle();
                bundle.putString("tag_name", tag);
                bundle.putInt("tag_id", id);
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_ISSUE_LIST, bundle);
            }
        });
    }

    /**
     * refresh true replaces the adapter items and false appends to them.
     */
    private void setListData(List<IssueModel.Data> list, boolean refresh) {
        if (list == null || list.size() == 0) {
            // An empty result shows the empty page only on a refresh or when nothing is listed
            // yet; an empty append to 10 existing items falls through and leaves them shown.
            if (refresh || mAdapter.getItemCount() < 1) {
                mRefreshLayout.setEnableLoadmore(false);
                showEmptyPage();
                return;
            }
        }
        mEmptyRelativeLayout.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.VISIBLE);
        if (list != null && list.size() != 0) {
            if (refresh) {
                mAdapter.resetItems(list);
            } else {
                mAdapter.addItems(list);
            }
        }

    }

    @Override
    public void getIssueListOk(IssueModel issueModel) {
        nextPageUrl = issueModel.getNextPageUrl();
        // A null next URL means the last page: the end footer is added once, with the count check
        // stopping duplicates, and load-more is turned off.
        if (nextPageUrl == null) {
            if (mHeaderAndFooterRecyclerViewAdapter.getFooterViewsCount() == 0) {
                mHeaderAndFooterRecyclerViewAdapter.addFooterView(mBottomEndView);
            }
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            // The only footer ever added is mBottomEndView, so a non-zero count means it is
            // present.
            if(mHeaderAndFooterRecyclerViewAdapter.getFooterViewsCount() > 0) {
                mHeaderAndFooterRecyclerViewAdapter.removeFooterView(mBottomEndView);
            }
            mRefreshLayout.setEnableLoadmore(true);
        }
        // State is reset before setListData, so a later paging callback is accepted again.
        if (mState == State.LOADING) {
            mState = State.NONE;
            setListData(issueModel.getData(), false);
            mRefreshLayout.finishLoadmore();
        }
        if (mState == State.REFRESHING) {
            mState = State.NONE;
            // Unlike the check above, this also treats an empty string as having no next page.
            mRefreshLayout.setEnableLoadmore(!TextUtils.isEmpty(nextPageUrl));
            // setListData may turn load-more off again when the first page is empty.
            setListData(issueModel.getData(), true);
        }


    }

    @Override
    public void getIssueListFail(String msg) {
        CommonUtils.showToast(getContext(), msg);
        // Clears the in-flight state so that paging can be retried.
        if (mState == State.LOADING) {
            mState = State.NONE;
            mRefreshLayout.finishLoadmore();
        }
        if (mState == State.REFRESHING) {
            // After a failed refresh, load-more depends on the next URL left by the previous
            // successful response, if there was one.
            mRefreshLayout.setEnableLoadmore(!TextUtils.isEmpty(nextPageUrl));
            mState = State.NONE;
        }
    }

    /**
     * Delivered on the main thread because getData changes mRefreshLayout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CenterQuestionEvent event) {
        userId = event.getId();
        getData();
    }

    private void getData(){
        // Formats the user id into CENTER_QUESTION_URL to build the first-page URL.
        if(userId >= 0) {
            haveInited = true;
            mRefreshLayout.setEnableLoadmore(false);
            mState = State.REFRESHING;
            // A new presenter raises mGeneration. For example, a load-more sent under generation 2
            // answers after a reload has moved to generation 3, and its result is ignored.
            mFollowedIssuePresenter = newPresenter();
            String url = String.format(URIConsts.CENTER_QUESTION_URL, userId);
            mFollowedIssuePresenter.getIssueList(url);
        }
    }

    private FollowedIssuePresenter newPresenter() {
        // The pre-increment gives each presenter a distinct number, starting at 1.
        final int generation = ++mGeneration;
        return new FollowedIssuePresenter(new FollowedIssuePresenter.FollowedIssueListener() {
            @Override
            public void getIssueListOk(IssueModel issueModel) {
                if (generation == mGeneration) {
                    MyQuestionFragment.this.getIssueListOk(issueModel);
                }
            }

            @Override
            public void getIssueListFail(String msg) {
                if (generation == mGeneration) {
                    MyQuestionFragment.this.getIssueListFail(msg);
                }
            }
        });
    }

}
