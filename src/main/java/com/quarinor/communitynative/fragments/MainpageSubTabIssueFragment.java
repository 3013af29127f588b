/*
 * Shows the issues the current user follows in a pull-to-refresh list, fetched page by page
 * through FollowedIssuePresenter. A refresh starts only when a matching
 * CommunityMainPageRefreshEvent arrives. Load-more starts either from the refresh layout's
 * load-more gesture or when the scroll listener reports nearing the end, and both follow
 * nextPageUrl from the last response. mState records which request is in flight, so the presenter
 * callbacks know whether to replace or append the items and which indicator or end event to
 * finish. Scrolling also posts FloatButtonAnimationEvent, and an empty result swaps the list for a
 * placeholder.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.adapters.IssueRecyclerAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.events.CommunityMainPageRefreshEndEvent;
import com.quarinor.communitynative.events.CommunityMainPageRefreshEvent;
import com.quarinor.communitynative.events.FloatButtonAnimationEvent;
import com.quarinor.communitynative.interfaces.EndlessRecyclerOnScrollListener;
import com.quarinor.communitynative.model.IssueModel;
import com.quarinor.communitynative.presenters.FollowedIssuePresenter;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/*
 * Description : 关注的问题
 */
public class MainpageSubTabIssueFragment extends BaseFragment implements
        FollowedIssuePresenter.FollowedIssueListener {

    /**
     * startScroll and endScroll post FloatButtonAnimationEvent with true and then false, so a
     * subscriber elsewhere can hide and re-show a floating button; initAction attaches this
     * listener to the RecyclerView.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new
            EndlessRecyclerOnScrollListener(1) {
                @Override
                public void startScroll(int distanceX, int distanceY) {
                    // 发送隐藏按钮广播
                    EventBus.getDefault().post(new FloatButtonAnimationEvent(true));
                }

                @Override
                public void endScroll() {
                    // 发送可以显示按钮广播
                    EventBus.getDefault().post(new FloatButtonAnimationEvent(false));
                }
            };
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mIssueRecyclerView;
    private IssueRecyclerAdapter mAdapter;
    /**
     * Holds the next-page URL from the last successful response; null means no further pages,
     * which disables load-more and makes every load-more trigger just finish.
     */
    private String nextPageUrl;
    private RelativeLayout mEmptyRelativeLayout;
    private ImageView mIvEmpty;
    private TextView mTtEmptyTip;
    private FollowedIssuePresenter mFollowedIssuePresenter;
    /**
     * Starts as null, which matches neither LOADING nor REFRESHING, so the first load-more is
     * allowed; a response that arrives while the state is neither only updates nextPageUrl and
     * load-more enabling.
     */
    private State mState;

    private enum State {
        NONE,
        REFRESHING,
        LOADING,
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return init(inflater.inflate(
                R.layout.community_fragment_tab_idol_post, container, false));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes EventBus.getDefault().register(this) from initWorkers, at the matching end of the fragment's life.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews(View view) {
        initEmptyPage(view);
        initBodyLayout(view);
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        // Registration is needed for onEventMainThread to receive refresh events.
        EventBus.getDefault().register(this);
        mFollowedIssuePresenter = new FollowedIssuePresenter(this);
    }


    private void initEmptyPage(View view) {
        mEmptyRelativeLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
        mIvEmpty = (ImageView) view.findViewById(R.id.empty_img);
        mTtEmptyTip = (TextView) view.findViewById(R.id.empty_tip);
        // The empty page's button opens the issue list, so a user with no followed issues has
        // somewhere to find some.
        Button button = (Button) view.findViewById(R.id.to_find);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_ISSUE_LIST);
            }
        });
    }

    private void showEmptyPage(int emptyDrawableID, int emptyTextID) {
        // Hiding the whole refresh layout also removes pull-to-refresh while empty; setListData
        // makes it visible again once data arrives.
        mRefreshLayout.setVisibility(View.GONE);
        mEmptyRelativeLayout.setVisibility(View.VISIBLE);
        mIvEmpty.setImageResource(emptyDrawableID);
        mTtEmptyTip.setText(emptyTextID);
    }

    protected void initBodyLayout(View view) {
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        mIssueRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mAdapter = new IssueRecyclerAdapter(getContext());
        mIssueRecyclerView.setAdapter(mAdapter);
        mIssueRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.findViewById(R.id.root).setBackgroundColor(CommonUtils.getColor(R.color
                .white));
        // initAction uses mRefreshLayout, mIssueRecyclerView and mAdapter, so it must run after
        // they are assigned above.
        initAction();
    }

    private void initAction() {
        mRefreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Only LOADING blocks here; during a refresh the gesture is kept off by
                // setEnableLoadmore(false) in onEventMainThread.
                if (mState != State.LOADING) {
                    if (nextPageUrl != null) {
                        mState = State.LOADING;
                        mFollowedIssuePresenter.getIssueList(nextPageUrl);
                    } else {
                        mState = State.NONE;
                        // With no next page, the load-more indicator is finished at once instead
                        // of waiting for a response that will never come.
                        mRefreshLayout.finishLoadmore();
                    }
                }
            }
        });
        mOnScrollListener.setOnCommunityScrollListener(new
                EndlessRecyclerOnScrollListener.OnCommunityScrollListener() {
                    @Override
                    public void scroll(int distanceX, int distanceY) {
                    }

                    @Override
                    public void scrollInFirstChild(int lastVisible) {
                    }

                    @Override
                    public void scrollToLast5() {
                        // Unlike the gesture, scrolling is not disabled during a refresh, so
                        // REFRESHING must be checked here too.
                        if (mState != State.REFRESHING && mState != State.LOADING) {
                            if (nextPageUrl != null) {
                                mState = State.LOADING;
                                mFollowedIssuePresenter.getIssueList(nextPageUrl);
                            } else {
                                mState = State.NONE;
                                mRefreshLayout.finishLoadmore();
                            }
                        }
                    }
                });
        mIssueRecyclerView.addOnScrollListener(mOnScrollListener);
        mAdapter.setOnItemClickListener(new IssueRecyclerAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(IssueModel.Data data) {
                // Items whose status is -3 open nothing on click.
                if (data.getStatus() != -3) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", data.getId());
                    CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_QUESTION_DETAIL,
                            bundle);
                }
            }
        });
        mAdapter.setOnItemLabelClickListener(new IssueRecyclerAdapter.OnItemLabelClickListener() {
            @Override
            public void onClick(String label, int id) {
                Bundle bundle = new Bundle();
                // A label click opens the issue list with the tag's name and id, under the keys
                // "tag_name" and "tag_id".
                bundle.putString("tag_name", label);
                bundle.putInt("tag_id", id);
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_ISSUE_LIST, bundle);
            }
        });
    }

    private void getFollowedIssues() {
        // Builds the first-page URL by formatting FOLLOW_ISSUE_URL with the community user id from
        // CookieUtils; later pages use nextPageUrl instead.
        mFollowedIssuePresenter.getIssueList(String.format(URIConsts.FOLLOW_ISSUE_URL,
                CookieUtils.getInstance().getCommunityUserId()));
    }

    private void setListData(List<IssueModel.Data> data, boolean isRefresh) {
        // The empty page appears when the page is empty and it is either a refresh or the adapter
        // has no items. For example, a refresh returning 0 items shows the empty page even if 10
        // items were listed, while a load-more returning 0 items after 10 keeps the list.
        if ((data == null || data.size() == 0) && (isRefresh || mAdapter.getItemCount() < 1)) {
            mRefreshLayout.setEnableLoadmore(false);
            showEmptyPage(R.mipmap.empty_nothing_2, R.string.no_issue);
        } else {
            mEmptyRelativeLayout.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            // The else branch can still get an empty page (a load-more with no items); the list is
            // only made visible then, not changed.
            if (data != null && data.size() != 0) {
                if (isRefresh) {
                    mAdapter.resetItems(data);
                } else {
                    mAdapter.addItems(data);
                }
            }
        }
    }

    @Override
    public void getIssueListOk(IssueModel model) {
        // nextPageUrl and load-more enabling are updated before the state checks, so they take
        // effect even when the state matches neither branch.
        nextPageUrl = model.getNextPageUrl();
        if (nextPageUrl == null) {
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            mRefreshLayout.setEnableLoadmore(true);
        }

        // The two checks run in sequence, but the first resets mState to NONE, so at most one of
        // them runs per response.
        if (mState == State.LOADING) {
            mState = State.NONE;
            setListData(model.getData(), false);
            mRefreshLayout.finishLoadmore();
        }

        if (mState == State.REFRESHING) {
            mState = State.NONE;
            setListData(model.getData(), true);
            // Tells the main page that this tab's refresh has ended, whether the page was empty or
            // not.
            EventBus.getDefault().post(new CommunityMainPageRefreshEndEvent());
        }

    }

    @Override
    public void getIssueListFail(String message) {
        CommonUtils.showToast(getContext(), message);
        if (mState == State.LOADING) {
            mState = State.NONE;
            mRefreshLayout.finishLoadmore();
        }

        if (mState == State.REFRESHING) {
            // After a failed refresh, nextPageUrl still holds the value from the earlier response,
            // so load-more is re-enabled only if that value is neither null nor empty.
            mRefreshLayout.setEnableLoadmore(!TextUtils.isEmpty(nextPageUrl));
            mState = State.NONE;
            EventBus.getDefault().post(new CommunityMainPageRefreshEndEvent());
        }
    }


    /**
     * Acts only when the refresh position is 1, the sub-tab position is 1 and isSubTabRefreshed is
     * true; other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommunityMainPageRefreshEvent event) {
        //  刷新数据，关注的问题tab
        if (event.getRefreshPostion() == 1 && event.getSubTagPosition() == 1 && event
                .isSubTabRefreshed()) {
            if (mRefreshLayout.isLoading() || mState == State.LOADING) {
                // A refresh is not started while a load-more is running, but the end event is
                // still posted so the main page's refresh does not wait on this tab.
                EventBus.getDefault().post(new CommunityMainPageRefreshEndEvent());
            } else {
                // 防止刷新时，进行上拉加载更多操作
                mRefreshLayout.setEnableLoadmore(false);
                // Set before the request so the callback takes the replace path and posts the
                // refresh-end event.
                mState = State.REFRESHING;
                getFollowedIssues();
            }
        }
    }
}
