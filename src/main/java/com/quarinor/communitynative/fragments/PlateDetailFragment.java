/*
 * Shows one forum plate: a details header, hot and new main tabs, a row of sub-node tags and a
 * pull-to-refresh post list. PlatePresenter fetches the plate detail first. getDetailOk then
 * builds the tags and requests the first hot and new pages, and getMorePostOK caches each result
 * per tag name with its next-page URL. Selections from the in-list header or the fixed top bar
 * update shared state, then clickCurrentTab shows the cached list, restores saved scroll offsets
 * or starts a load. The isRefreshing and isLoading flags gate overlapping requests, and
 * disableRefreshIfNoNextPage then settles load-more, the end footer and the empty layout.
 */
package com.quarinor.communitynative.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.adapters.HeaderAndFooterRecyclerViewAdapter;
import com.quarinor.communitynative.adapters.PostAdapter;
import com.quarinor.communitynative.adapters.SingleLineScrollAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.interfaces.EndlessRecyclerOnScrollListener;
import com.quarinor.communitynative.model.PlateClassificationModel;
import com.quarinor.communitynative.model.PlateDetailModel;
import com.quarinor.communitynative.model.PostModel;
import com.quarinor.communitynative.model.TagModel;
import com.quarinor.communitynative.presenters.PlatePresenter;
import com.quarinor.communitynative.presenters.interfaces.PlateListener;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CommunityUmengUtil;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.utils.RecyclerViewUtils;
import com.quarinor.communitynative.views.BottomEndView;
import com.quarinor.communitynative.views.PlateDetailHeaderView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlateDetailFragment extends BaseFragment implements PlateListener {
    /**
     * Its background turns to the reply_split colour only after the plate detail loads, and back
     * to white when the detail fails.
     */
    private FrameLayout mContentFramelayout;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Fixed bar holding the main tabs and a second tag row. The scroll callbacks make it visible
     * once the header's own tab area scrolls away and invisible when that area comes back, so one
     * tag row shows at a time.
     */
    private LinearLayout mFixHeaderLayout;
    private PostAdapter mPostAdapter;
    /**
     * Wraps mPostAdapter. Its footer count is checked before every BottomEndView is added or
     * removed, so at most one end footer is attached.
     */
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    /**
     * Set when a load-more request is sent; getMorePostFail reads it to decide whether a failure
     * ends a load-more or a refresh.
     */
    private boolean isLoading = false;
    /**
     * True while a first-page request is outstanding. Pull-to-refresh and load-more are refused
     * while it is set, and getMorePostOK picks its branch by it.
     */
    private boolean isRefreshing = false;
    /**
     * Selects which caches, next-page URLs and selected tag index drive the list: true for the hot
     * tab at index 0, false for the new tab at index 1.
     */
    private boolean isHotTab = true;
    /**
     * Tells clickCurrentTab whether the offset of previousSubNode is read from hotPositionMap or
     * newPositionMap.
     */
    private boolean isPreviousTabHot = true;
    /**
     * Post caches per main tab, keyed by tag name, with the all-posts string as the key for index
     * 0. Tags that share one name share one entry.
     */
    private Map<String, List<PostModel.Data>> hotPostMap = new HashMap<>();
    private Map<String, List<PostModel.Data>> newPostMap = new HashMap<>();
    /**
     * Vertical list offsets per tag name, saved from distance when a tag or main tab is left and
     * read back by clickCurrentTab.
     */
    private Map<String, Integer> hotPositionMap = new HashMap<>();
    private Map<String, Integer> newPositionMap = new HashMap<>();
    /**
     * Next-page URL per tag name; null means no further page. Entries start as first-page URLs, so
     * an empty cache that still has a URL makes clickCurrentTab load it.
     */
    private Map<String, String> nextHotPageUrl = new HashMap<>();
    private Map<String, String> nextNewPageUrl = new HashMap<>();
    /**
     * Tag list behind both tag rows. Index 0 is the all-posts tag that setTags prepends, and
     * indexes here are the subNode values sent to the presenter and echoed back as clickDistance.
     */
    private List<TagModel> tags = new ArrayList<>();
    private PlateDetailHeaderView mPlateDetailHeaderView;
    /**
     * Main tab index at the time the fixed tag row was last aligned; it picks which applied
     * offset, hot or new, is subtracted when the row is aligned again.
     */
    private int mDetailLastScrollMainTab = 0;
    private TabLayout mTabLayout;
    private RecyclerView mDetailTagRecyclerView;
    private SingleLineScrollAdapter mDetailSingleLineScrollAdapter;
    /**
     * Latest dy from mOnScrollListener's scroll callback, zeroed together with resetDistance
     * before a reload; this is the value saved into the position maps.
     */
    private int distance = 0;
    /**
     * Horizontal tag-row offsets for the hot and new tabs. The Pre values hold the offset already
     * applied to the fixed row for that tab, so alignment scrolls only the difference.
     */
    private int mTagScrollDistance = 0;
    private int mPreTagScrollDistance = 0;
    private int mNewTagScrollDistance = 0;
    private int mNewPreTagScrollDistance = 0;
    private PlatePresenter platePresenter;
    /**
     * Both come from the fragment arguments and feed the request URLs, the thread screen and the
     * post editor.
     */
    private int plateId;
    private String plateTitle;
    private int currentMainTabIndex = 0;
    /**
     * Selected tag index per main tab, kept apart so switching main tabs brings back each tab's
     * own tag.
     */
    private int currentHotSubNode = 0;
    private int previousSubNode = 0; //当前选中的tab的下标，变量仅作用于初始化tab的position时
    private int currentNewSubNode = 0;
    /**
     * Set by getDetailOk and cleared by getDetailError; while it is false, refresh fetches the
     * whole plate detail instead of a post page.
     */
    private boolean isInitSuccessful;
    private RelativeLayout loadingLayout;
    /**
     * Set by syncTab just before it selects a tab in code, so onTabSelected skips that one call
     * and clears the flag.
     */
    private boolean isSyncing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plate_detail_fragment, container, false);
        return init(view);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mContentFramelayout = (FrameLayout) view.findViewById(R.id.community_content);
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Post button; initWorkers and later getDetailOk decide whether it is visible.
        mRightImageView.setImageResource(R.mipmap.float_fatie);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
        // initAdapter sets the wrapping adapter before initHeader adds the header view, and
        // initTopFixedHeader creates mDetailTagRecyclerView, which the scroll callbacks registered
        // in initRefreshAction read.
        initAdapter();
        initTopFixedHeader(view);
        initHeader(view);
        initRefreshAction();
    }

    private void initAdapter() {
        // PostAdapter is wrapped so the plate header and the end footer sit around the posts in
        // one list.
        mPostAdapter = new PostAdapter(getActivity());
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mPostAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void initTopFixedHeader(View view) {
        mFixHeaderLayout = (LinearLayout) view.findViewById(R.id.top_tab);
        mTabLayout = (TabLayout) view.findViewById(R.id.top_sliding_tabs);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.hot_most));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.new_most));
        // Tab 0 is hot and tab 1 is new, the same convention as isHotTab. This selection happens
        // before initActionEvent adds the listener, so it starts no load.
        mTabLayout.getTabAt(0).select();
        initTagLayout(view);
        initActionEvent();
    }

    private void initHeader(View view) {
        mPlateDetailHeaderView = new PlateDetailHeaderView(getActivity());
        mPlateDetailHeaderView
            .setOnPlateTagSelectListener(new PlateDetailHeaderView.OnPlateTagSelectListener() {
                @Override
                public void selectTag(boolean isHot, int curTagIndex, boolean isSelectAll) {
                    // The footer belongs to the list being left; disableRefreshIfNoNextPage adds
                    // it again if the next list has no further page.
                    if (mHeaderAndFooterRecyclerViewAdapter.getFooterViewsCount() > 0) {
                        RecyclerViewUtils.removeFooterView(mRecyclerView);
                    }
                    // syncTab stores the old offset, previousSubNode and the new selection before
                    // clickCurrentTab reads them.
                    syncTab(isHot ? 0 : 1, curTagIndex);
                    clickCurrentTab(isHot, curTagIndex, isSelectAll);
                }

                @Override
                public void syncTagXaxis(int distance) {
                    // The header tag row's offset is kept for whichever main tab is shown, so the
                    // fixed row can be aligned to it later.
                    if (isHotTab) {
                        mTagScrollDistance = distance;
                    } else {
                        mNewTagScrollDistance = distance;
                    }
                }
            });
        RecyclerViewUtils.setHeaderView(mRecyclerView, mPlateDetailHeaderView);
    }

    private void clickCurrentTab(boolean isHot, int pos, final boolean isSelectedAll) {
        loadingLayout.setVisibility(View.GONE);
        // Any running load-more animation is ended because the list is about to change.
        mRefreshLayout.finishLoadmore();
        // Every later lookup in this method and in updateSubTab follows this value.
        isHotTab = isHot;
        String key = tags.get(pos).getName();
        List<PostModel.Data> data = null;
        String nexturl = null;
        if (isHotTab) {
            data = hotPostMap.get(key);
            nexturl = nextHotPageUrl.get(key);
        } else {
            data = newPostMap.get(key);
            nexturl = nextNewPageUrl.get(key);
        }
        // An empty cache that has a URL is reloaded from it as a refresh: the list is cleared, the
        // loading view shown and the page requested, and getMorePostOK displays the result.
        // Without a URL the empty list falls through to the display path below.
        if (data == null || data.size() <= 0) {
            // The distance reset below targets the field, since the local distance is declared
            // later; with the listener also reset, offsets for the new list start at 0.
            if (!TextUtils.isEmpty(nexturl)) {
                // 数据为空自动尝试刷新
                distance = 0;
                mOnScrollListener.resetDistance();
                loadingLayout.setVisibility(View.VISIBLE);
                mPostAdapter.resetItems(new ArrayList<>());
                isRefreshing = true;
                platePresenter.getPostList(true, isHotTab, pos, nexturl);
                return;
            }
        }
        // 同步展示当前
        updateSubTab();
        // Offset saved for the tag being left, from the map of the tab it belonged to; 0 when none
        // was saved. updateSubTab above has already put the new list in the adapter.
        String lastKey = tags.get(previousSubNode).getName();
        int lastDistance = 0;
        if (isPreviousTabHot) {
            if (hotPositionMap.get(lastKey) == null) {
                lastDistance = 0;

            } else {
                lastDistance = hotPositionMap.get(lastKey);
            }
        } else {
            if (newPositionMap.get(lastKey) == null) {
                lastDistance = 0;
            } else {
                lastDistance = newPositionMap.get(lastKey);
            }
        }
        int topTabH = mPlateDetailHeaderView.getHeaderHeight();
        // Offset saved for the tag being shown; this local shadows the distance field.
        int distance = 0;
        if (isHotTab) {
            if (hotPositionMap.get(key) != null) {
                distance = hotPositionMap.get(key);
            }
        } else {
            if (newPositionMap.get(key) != null) {
                distance = newPositionMap.get(key);
            }
        }
        // 内容超过一屏时
        if (lastDistance >= topTabH && data != null && canScroll(data.size())) {
            // 滚到当标签
            if (distance < topTabH) {
                // Applies only when the previous tag had scrolled past the header and canScroll
                // reports that the new list outgrows the screen; the new tag then starts no higher
                // than the header bottom.
                distance = topTabH;
            }
        }
        // Scrolls by the difference of the two offsets. Example: header 300 px, old offset 500,
        // new tag saved 0 with more than a screen of posts: distance is raised to 300 and the list
        // moves by -200, keeping the header out of view. With an old offset of 100, distance stays
        // 0, the list moves -100 to the top and the listener is reset.
        mRecyclerView.scrollBy(0, distance - lastDistance);
        if (distance == 0) {
            mOnScrollListener.resetDistance();
        }
        // Load-more, footer and empty layout now follow the next URL of the tag just shown.
        disableRefreshIfNoNextPage();
    }

    /**
     * Estimates the list height as size rows of 138dp plus 94dp minus the header height and
     * compares it with the screen height. Example with 138dp at 414 px, 94dp at 282 px, a 600 px
     * header and a 1920 px screen: 5 rows give 1752, false; 6 rows give 2166, true.
     */
    private boolean canScroll(int size) {
        return CommonUtils.getScreenHeight(getContext()) < (size * (CommonUtils.dip2px(getContext(), 138)) +
            CommonUtils.dip2px(getContext(), 94) - mPlateDetailHeaderView.getHeaderHeight());
    }

    /**
     * Wires post clicks, pull-to-refresh, load-more and the list scroll callbacks; the scroll
     * callbacks switch between the header's tag row and the fixed bar.
     */
    private void initRefreshAction() {
        mPostAdapter.setOnItemClickListener(new PostAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(PostModel.Data post) {
                // Opens the thread with the post id and this plate's title as node name.
                Bundle arguments = new Bundle();
                arguments.putInt("id", post.getId());
                arguments.putString("nodeName", plateTitle);
                gotoCommuntiyActivity(CommunityDelegateActivity.F_THREAD_DETAIL, arguments);
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh already in flight ends the new pull at once instead of sending a
                // second request.
                if (isRefreshing) {
                    mRefreshLayout.finishRefresh();
                    return;
                }
                refresh();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshlayout) {
                // While a first page is pending, load-more is refused with a busy toast.
                if (isRefreshing) {
                    mRefreshLayout.finishLoadmore();
                    CommonUtils.showToast(getContext(), "系统繁忙，请稍后重试");
                    return;
                }
                String key = null;
                String nextPageUrl = null;
                int subNode = 0;
                if (isHotTab) {
                    key = tags.get(currentHotSubNode).getName();
                    subNode = currentHotSubNode;
                    nextPageUrl = nextHotPageUrl.get(key);
                } else {
                    key = tags.get(currentNewSubNode).getName();
                    subNode = currentNewSubNode;
                    nextPageUrl = nextNewPageUrl.get(key);
                }
                // The next URL of the shown tab's selected tag decides: a URL loads the next page
                // as a non-refresh request, while null ends paging.
                if (nextPageUrl != null) {
                    isLoading = true;
                    platePresenter.getPostList(false, isHotTab, subNode, nextPageUrl);
                } else {
                    // 禁止上拉，添加footer
                    mRefreshLayout.finishLoadmore();
                    mRefreshLayout.setEnableLoadmore(false);
                    // Guarded so that only one end footer is ever added.
                    if (mHeaderAndFooterRecyclerViewAdapter.getFooterViewsCount() == 0) {
                        RecyclerViewUtils.setFooterView(mRecyclerView,
                            new BottomEndView(PlateDetailFragment.this.getActivity()));
                    }
                }
            }
        });
        mOnScrollListener
            .setOnCommunityScrollListener(
                new EndlessRecyclerOnScrollListener.OnCommunityScrollListener() {
                    @Override
                    public void scrollInFirstChild(int distance) {
                        // Below the header height the header's own tag row is in view, so the
                        // fixed bar hides and the header row is scrolled to this tab's stored
                        // offset.
                        if (!(mPlateDetailHeaderView.getHeaderHeight() <= Math.abs(distance))) {
                            if (mFixHeaderLayout.getVisibility() == View.VISIBLE) {
                                mFixHeaderLayout.setVisibility(View.INVISIBLE);
                                mPlateDetailHeaderView
                                    .headTagsScrollby(isHotTab,
                                        isHotTab ? mTagScrollDistance : mNewTagScrollDistance);
                            }
                        } else {
                            // Once the header is scrolled away the fixed bar appears, aligned
                            // first. A first visible child with left edge 0 is taken as an
                            // unscrolled row and gets the full offset; otherwise only the
                            // difference from the offset last applied for the tab shown then is
                            // scrolled. Example: hot offset 240, row last aligned for hot at 100:
                            // scrollBy 140.
                            if (mFixHeaderLayout.getVisibility() != View.VISIBLE) {
                                int curScrollCount = mDetailTagRecyclerView.getChildAt(0)
                                    .getLeft();
                                if (isHotTab) {
                                    if (mDetailLastScrollMainTab == 0) {
                                        mDetailTagRecyclerView.scrollBy((curScrollCount == 0) ?
                                            mTagScrollDistance :
                                            mTagScrollDistance - mPreTagScrollDistance, 0);
                                    } else {
                                        mDetailTagRecyclerView.scrollBy(
                                            (curScrollCount == 0) ? mTagScrollDistance :
                                                mTagScrollDistance - mNewPreTagScrollDistance, 0);
                                    }
                                    mPreTagScrollDistance = mTagScrollDistance;
                                } else {
                                    if (mDetailLastScrollMainTab == 0) {
                                        mDetailTagRecyclerView.scrollBy(
                                            (curScrollCount == 0) ? mNewTagScrollDistance :
                                                mNewTagScrollDistance - mPreTagScrollDistance, 0);
                                    } else {
                                        mDetailTagRecyclerView.scrollBy(
                                            (curScrollCount == 0) ? mNewTagScrollDistance :
                                                mNewTagScrollDistance - mNewPreTagScrollDistance, 0);
                                    }
                                    mNewPreTagScrollDistance = mNewTagScrollDistance;
                                }
                                // Records which tab's applied offset the fixed row now holds.
                                mDetailLastScrollMainTab = currentMainTabIndex;
                                mFixHeaderLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void scrollToLast5() {
                    }

                    @Override
                    public void scroll(int dx, int dy) {
                        // Stores dy as the current list offset, then runs the same bar switch as
                        // scrollInFirstChild, using the header's scrollTabUtilGone result in place
                        // of the distance check.
                        distance = dy;
                        if (!mPlateDetailHeaderView.scrollTabUtilGone()) {
                            if (mFixHeaderLayout.getVisibility() == View.VISIBLE) {
                                mFixHeaderLayout.setVisibility(View.INVISIBLE);
                                mPlateDetailHeaderView
                                    .headTagsScrollby(isHotTab,
                                        isHotTab ? mTagScrollDistance : mNewTagScrollDistance);
                            }
                        } else {
                            if (mFixHeaderLayout.getVisibility() != View.VISIBLE) {
                                int curScrollCount = mDetailTagRecyclerView.getChildAt(0)
                                    .getLeft();
                                if (isHotTab) {
                                    if (mDetailLastScrollMainTab == 0) {
                                        mDetailTagRecyclerView.scrollBy((curScrollCount == 0) ?
                                            mTagScrollDistance :
                                            mTagScrollDistance - mPreTagScrollDistance, 0);
                                    } else {
                                        mDetailTagRecyclerView.scrollBy(
                                            (curScrollCount == 0) ? mTagScrollDistance :
                                                mTagScrollDistance - mNewPreTagScrollDistance, 0);
                                    }
                                    mPreTagScrollDistance = mTagScrollDistance;
                                } else {
                                    if (mDetailLastScrollMainTab == 0) {
                                        mDetailTagRecyclerView.scrollBy(
                                            (curScrollCount == 0) ? mNewTagScrollDistance :
                                                mNewTagScrollDistance - mPreTagScrollDistance, 0);
                                    } else {
                                        mDetailTagRecyclerView.scrollBy(
                                            (curScrollCount == 0) ? mNewTagScrollDistance :
                                                mNewTagScrollDistance - mNewPreTagScrollDistance, 0);
                                    }
                                    mNewPreTagScrollDistance = mNewTagScrollDistance;
                                }
                                mDetailLastScrollMainTab = currentMainTabIndex;
                                mFixHeaderLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        mRecyclerView.addOnScrollListener(mOnScrollListener);
    }

    /**
     * Created during field initialisation, so it already exists when initViews registers its
     * callbacks and when clickCurrentTab calls resetDistance.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener =
        new EndlessRecyclerOnScrollListener();

    @Override
    public void onClick(View view) {
        // Back leaves through FragmentUtils; the right button posts to this plate.
        if (view.getId() == R.id.iv_back) {
            FragmentUtils.exitF(getActivity());
        }
        if (view.getId() == R.id.iv_right) {
            // An empty community user name sends the user to the nickname screen instead of the
            // editor.
            if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                // 登录
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
            } else {
                Bundle arguments = new Bundle();
                arguments.putInt("plate_id", plateId);
                arguments.putString("plate_name", plateTitle);
                gotoCommuntiyActivity(CommunityDelegateActivity.F_EDIT_ARTICLE, arguments);
            }
        }
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        // Arguments carry id, name and show. A show value of 1 or an admin user makes the post
        // button visible; getDetailOk decides again from the server's value.
        Bundle arguments = getArguments();
        this.plateId = arguments.getInt("id");
        this.plateTitle = arguments.getString("name");
        mTitleTextView.setText(this.plateTitle == null ? "" : this.plateTitle);
        int isHaveRight = arguments.getInt("show", 0);
        if (isHaveRight == 1 || CookieUtils.getInstance().getCommunityIsAdmin()) {
            mRightImageView.setVisibility(View.VISIBLE);
        } else {
            mRightImageView.setVisibility(View.GONE);
        }

        // The presenter must exist before initPlateDetailData requests the detail and before the
        // header view receives it.
        platePresenter = new PlatePresenter(this);
        initPlateDetailData();
        mPlateDetailHeaderView.setPresenter(platePresenter, plateId);
        // Records a FORUM_NODES_VISIT event carrying the plate id.
        HashMap<String, String> map = new HashMap<>();
        map.put("PLATE_ID", String.valueOf(plateId));
        CommunityUmengUtil.record("FORUM_NODES_VISIT", map);
        // Both tab rows get 6dp side margins through setIndicator.
        int diPx = CommonUtils.dip2px(getContext(), 6);
        setIndicator(mPlateDetailHeaderView.getTabLayot(), diPx, diPx);
        setIndicator(mTabLayout, diPx, diPx);
    }

    /**
     * Reads the private slidingTabIndicator field of TabLayout by reflection. If the field is missing,
     * tabStrip stays null, and the resulting NullPointerException is caught below, which returns
     * with the tabs unchanged.
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        LinearLayout llTab = null;
        try {
            tabStrip.setAccessible(true);
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Margins are converted with the system display metrics and the 5dp padding with dip2px.
        // Each tab view gets zero width and weight 1, so all tabs split the strip equally, inset
        // by the margins.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip,
            Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip,
            Resources.getSystem().getDisplayMetrics());
        int dis = CommonUtils.dip2px(getContext(), 5);
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(dis, 0, dis, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Pull-to-refresh entry. Example: hot tab with tag 2 selected requests PLATE_SUBNODE_HOT
     * formatted with tags.get(2).getId(), while tag 0 uses the plate-level URL with plateId.
     * Before the detail has loaded, it fetches the detail again, whose success requests both first
     * pages.
     */
    private void refresh() {
        isRefreshing = true;
        //无数据加载引导 刷新
        if (isInitSuccessful) {
            String nextUrl = null;
            int subNode = 0;
            if (isHotTab) {
                subNode = currentHotSubNode;
                if (subNode == 0) {
                    nextUrl = String.format(URIConsts.PLATE_NODE_HOT, plateId);
                } else {
                    int subId = tags.get(subNode).getId();
                    nextUrl = String.format(URIConsts.PLATE_SUBNODE_HOT, subId);
                }
            } else {
                subNode = currentNewSubNode;
                if (subNode == 0) {
                    nextUrl = String.format(URIConsts.PLATE_NODE_RECENT, plateId);
                } else {
                    int subId = tags.get(subNode).getId();
                    nextUrl = String.format(URIConsts.PLATE_SUBNODE_RECENT, subId);
                }
            }
            platePresenter.getPostList(true, isHotTab, subNode, nextUrl);
        } else {
            // 布局和全部帖子获取
            platePresenter.getPlateDetail(true, true, 0,
                String.format(URIConsts.PLATE_NODE, plateId));
        }
    }

    /**
     * Seeds the all-posts key with first-page URLs and empty lists before any tag exists, then
     * requests the plate detail with isRefreshing set, so user refresh and load-more wait for it.
     */
    private void initPlateDetailData() {
        isRefreshing = true;
        nextHotPageUrl
            .put(CommonUtils.getString(R.string.all_post),
                String.format(URIConsts.PLATE_NODE_HOT, plateId));
        nextNewPageUrl
            .put(CommonUtils.getString(R.string.all_post),
                String.format(URIConsts.PLATE_NODE_RECENT, plateId));
        hotPostMap.put(CommonUtils.getString(R.string.all_post), new ArrayList<PostModel.Data>());
        newPostMap.put(CommonUtils.getString(R.string.all_post), new ArrayList<PostModel.Data>());
        // 布局和全部帖子获取
        platePresenter.getPlateDetail(true, true, 0,
            String.format(URIConsts.PLATE_NODE, plateId));
    }

    @Override
    public void getMorePlatesOk(List<PlateClassificationModel> models) {
    }

    @Override
    public void getMorePlatesError(String error) {
    }

    // 初始化所有数据
    @Override
    public void getDetailOk(final boolean isRefresh, final boolean isRefreshPost, int clickPosition,
        PlateDetailModel model) {
        //有数据时，再显示当前页面背景
        mContentFramelayout.setBackgroundColor(CommonUtils.getColor(R.color.reply_split));
        // From here on, pulls refresh posts rather than the detail.
        isInitSuccessful = true;
        // After setTags the list holds at least the all-posts entry, so header data, post-button
        // visibility and tags are built only on the first successful detail.
        if (tags.isEmpty()) {
            final int isHaveRight = model.getPostedShow();
            if (isHaveRight == 1 || CookieUtils.getInstance().getCommunityIsAdmin()) {
                mRightImageView.setVisibility(View.VISIBLE);
            } else {
                mRightImageView.setVisibility(View.GONE);
            }
            mPlateDetailHeaderView
                .setHeaderData(model.getIconDetail(), model.getThreadCount(),
                    model.getDescription(),
                    model.getModerators(), model.getFollowerCount(), model.getFollowed());
            updatePlate(model);
        }
        // Both first pages use index 0, the all-posts tag, whatever tag is shown; the response for
        // the main tab not shown lands in getMorePostOK's other-selection branches.
        isRefreshing = true;
        platePresenter.getPostList(true, true, 0,
            String.format(URIConsts.PLATE_NODE_HOT, plateId));
        platePresenter.getPostList(true, false, 0,
            String.format(URIConsts.PLATE_NODE_RECENT, plateId));
    }

    /**
     * Turns the sub-nodes into tags, skipping null entries and entries without a name, and seeds
     * each name with first-page URLs and empty hot and new lists. A repeated name overwrites the
     * earlier seed. The field receives the all-posts tag plus these through setTags, while the
     * header view gets this list without it.
     */
    private void updatePlate(PlateDetailModel model) {
        List<TagModel> tags = new ArrayList<>();
        if (model.getSubNodeList() != null) {
            for (PlateDetailModel.SubNode subModel : model.getSubNodeList()) {
                if (subModel == null) {
                    continue;
                }
                if (subModel.getName() != null && subModel != null) {
                    TagModel tagModel = new TagModel();
                    tagModel.setName(subModel.getName());
                    tagModel.setId(subModel.getId());
                    tags.add(tagModel);
                    nextHotPageUrl.put(subModel.getName(),
                        String.format(URIConsts.PLATE_SUBNODE_HOT, subModel.getId()));
                    nextNewPageUrl.put(subModel.getName(),
                        String.format(URIConsts.PLATE_SUBNODE_RECENT, subModel.getId()));
                    hotPostMap.put(subModel.getName(), new ArrayList<PostModel.Data>());
                    newPostMap.put(subModel.getName(), new ArrayList<PostModel.Data>());
                }
            }
        }
        setTags(tags);
        mPlateDetailHeaderView.setTags(tags);
    }

    /**
     * Applies a response for the shown tab's tag at index clickDis. getMorePostOK calls it only
     * when the response's tab equals isHotTab and clickDis is that tab's selected tag, so reading
     * the field here matches the response. The next URL is stored first, null ending paging. A
     * refresh replaces the cached list with the response list, a load-more appends to it, and
     * updateSubTab then shows the result.
     */
    private void updateData(int clickDis, PostModel data, boolean isRefresh) {
        // Nothing is applied before tags exist or when the response is missing.
        if (tags.isEmpty() || data == null) {
            return;
        }
        if (isHotTab) {
            nextHotPageUrl.put(tags.get(clickDis).getName(), data.getNextPageUrl());
        } else {
            nextNewPageUrl.put(tags.get(clickDis).getName(), data.getNextPageUrl());
        }
        if (isRefresh) {
            if (isHotTab) {
                String hotKey = tags.get(clickDis).getName();
                if (hotPostMap.get(hotKey) == null) {
                    hotPostMap.put(hotKey, new ArrayList<PostModel.Data>());
                } else {
                    hotPostMap.get(hotKey).clear();
                }
                hotPostMap.put(hotKey, data.getData());
            } else {
                String recentKey = tags.get(clickDis).getName();
                if (newPostMap.get(recentKey) == null) {
                    newPostMap.put(recentKey, new ArrayList<PostModel.Data>());
                } else {
                    newPostMap.get(recentKey).clear();
                }
                newPostMap.put(recentKey, data.getData());
            }
        } else {
            if (isHotTab) {
                String key = tags.get(clickDis).getName();
                if (hotPostMap.get(key) == null) {
                    hotPostMap.put(key, new ArrayList<PostModel.Data>());
                }
                hotPostMap.get(key).addAll(data.getData());
            } else {
                String key = tags.get(clickDis).getName();
                if (newPostMap.get(key) == null) {
                    newPostMap.put(key, new ArrayList<PostModel.Data>());
                }
                newPostMap.get(key).addAll(data.getData());
            }
        }
        updateSubTab();
    }

    /**
     * Shows the cached list of the shown tab's selected tag; a missing entry passes null to
     * resetItems.
     */
    private void updateSubTab() {
        List<PostModel.Data> show = null;
        if (isHotTab) {
            String key = tags.get(currentHotSubNode).getName();
            show = hotPostMap.get(key);
        } else {
            String key = tags.get(currentNewSubNode).getName();
            show = newPostMap.get(key);
        }
        mPostAdapter.resetItems(show);
    }

    @Override
    public void getDetailError(String error) {
        mContentFramelayout.setBackgroundColor(CommonUtils.getColor(R.color.white));//避免加载失败时点击刷新后，有选项卡与无选项卡切换出问题的情况
        // Cleared so the next pull fetches the detail again. isRefreshing is cleared too, since
        // the pull listener would otherwise refuse every later refresh.
        isInitSuccessful = false;
        // 初始化失败
        isRefreshing = false;
        CommonUtils.showToast(getContext(), error);
        // No posts are loaded yet, so load-more stays off.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.finishRefresh();
    }

    /**
     * Routes every post-list response. While isRefreshing is set, a first-page result for the
     * current tab and tag replaces its cache and ends the refresh. A first-page result for any
     * other tab or tag replaces that tag's cache and also ends the refresh, and a load-more page
     * for it is appended with isRefreshing still set. When not refreshing, a
     * result for the current selection is appended through updateData, and one for another
     * selection is appended to its cache. Only the current-selection paths reach
     * disableRefreshIfNoNextPage.
     */
    @Override
    public void getMorePostOK(final boolean isRefresh, final boolean isHotTab,
        final int clickDistance, PostModel data) {
        // Any response hides the full-screen loading view that clickCurrentTab may have shown.
        loadingLayout.setVisibility(View.GONE);
        if (isRefreshing) {//正在刷新
            // 加载
            isLoading = false;
            // 刷新
            if (this.isHotTab == isHotTab && ((isHotTab && clickDistance == currentHotSubNode) ||
                (!isHotTab && clickDistance == currentNewSubNode))) {
                // 当前选中更新
                if (isRefresh) {
                    // 刷新普通帖子需要重置标签加载列表
                    updateData(clickDistance, data, true);
                    isRefreshing = false;
                    mRefreshLayout.finishRefresh();
                } else {
                    // A load-more page for the shown selection that arrives during a refresh is
                    // dropped, leaving the cache, the next URL and the load-more animation as they
                    // are.
                    return;
                }
            } else { //只更新其它tab下子节点的帖子数据
                // A first page replaces that tag's list and ends the refresh, and a later page is
                // appended. Each tag's list starts empty in initPlateDetailData, updatePlate, or a
                // clearing refresh. getDetailOk asks for the new-tab first page while hot is
                // shown, and that page arrives here or in the load-more branch below.
                String key = tags.get(clickDistance).getName();
                if (isHotTab) {
                    if (data != null) {
                        nextHotPageUrl.put(key, data.getNextPageUrl());
                        if (data.getData() != null) {
                            if (hotPostMap.get(key) == null || isRefresh) {
                                hotPostMap.put(key, new ArrayList<PostModel.Data>());
                            }
                            hotPostMap.get(key).addAll(data.getData());
                        }
                    }
                } else {
                    if (data != null) {
                        nextNewPageUrl.put(key, data.getNextPageUrl());
                        if (data.getData() != null) {
                            if (newPostMap.get(key) == null || isRefresh) {
                                newPostMap.put(key, new ArrayList<PostModel.Data>());
                            }
                            newPostMap.get(key).addAll(data.getData());
                        }
                    }
                }
                if (isRefresh) {
                    isRefreshing = false;
                    mRefreshLayout.finishRefresh();
                }
                return;
            }
        } else { //加载更多
            // True when the response's tab is not the one shown or its index is not that tab's
            // selected tag. Example: the hot tab shows tag 2 and a hot response for tag 0 arrives;
            // it is cached here without touching the list.
            if (this.isHotTab != isHotTab || (!(isHotTab && clickDistance == currentHotSubNode) &&
                !(!isHotTab && clickDistance == currentNewSubNode))) {
                // 不是当前选择更新
                String key = tags.get(clickDistance).getName();
                if (isHotTab) {
                    if (data != null) {
                        nextHotPageUrl.put(key, data.getNextPageUrl());
                        if (data.getData() != null) {
                            if (hotPostMap.get(key) == null) {
                                hotPostMap.put(key, new ArrayList<PostModel.Data>());
                            }
                            hotPostMap.get(key).addAll(data.getData());
                        }
                    }
                } else {
                    if (data != null) {
                        nextNewPageUrl.put(key, data.getNextPageUrl());
                        if (data.getData() != null) {
                            if (newPostMap.get(key) == null) {
                                newPostMap.put(key, new ArrayList<PostModel.Data>());
                            }
                            newPostMap.get(key).addAll(data.getData());
                        }
                    }
                }
                isLoading = false;
                return;
            }
            // 当前选中更新
            updateData(clickDistance, data, false);
            isLoading = false;
            mRefreshLayout.finishLoadmore();
        }
        // Reached only by the current-selection paths, after the list shows the new data.
        disableRefreshIfNoNextPage();
    }

    /**
     * isLoading tells a failed load-more from a failed refresh; a failed refresh clears
     * isRefreshing so pulls are accepted again.
     */
    @Override
    public void getMorePostFail(String error) {
        CommonUtils.showToast(getContext(), error);
        loadingLayout.setVisibility(View.GONE);
        // 区分刷新和加载
        if (isLoading) {
            isLoading = false;
            mRefreshLayout.finishLoadmore();
        } else {
            isRefreshing = false;
            mRefreshLayout.finishRefresh();
        }
    }

    /**
     * Any state string updates the header, but the success toast shows only for followed, compared
     * case-insensitively.
     */
    @Override
    public void followPlateOk(String state) {
        mPlateDetailHeaderView.enableFollowTextView();
        if ("followed".equalsIgnoreCase(state)) {
            CommonUtils.showToast(getContext(), R.string.follow_plate_ok);
        }
        mPlateDetailHeaderView.setFollowState(state);
    }

    @Override
    public void followPlateFail(String error) {
        mPlateDetailHeaderView.enableFollowTextView();
        CommonUtils.showToast(getContext(), error);
    }

    /**
     * True when every hot list is empty, and also when the map has no entries;
     * disableRefreshIfNoNextPage pairs it with isNewEmpty to pick the no-data layout.
     */
    private boolean isHotEmpty() {
        for (String key : hotPostMap.keySet()) {
            if (hotPostMap.get(key).size() > 0) {
                return false;
            }
        }
        return true;
    }

    private boolean isNewEmpty() {
        for (String key : newPostMap.keySet()) {
            if (newPostMap.get(key).size() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Settles the list from the shown tag's next URL. With no next page, load-more is off. If all
     * hot lists are empty the header gets isNewEmpty and true; otherwise it gets false and whether
     * the adapter is empty, and the end footer is added when posts exist, removed when not. A next
     * URL re-enables load-more and removes the footer. The new tab mirrors this with the maps
     * swapped. Example: hot tag 1 empty and final while all-posts holds 20:
     * toggleLayoutIfNoData(false, true), footer removed.
     */
    private void disableRefreshIfNoNextPage() {
        if (isHotTab) {
            String key = tags.get(currentHotSubNode).getName();
            if (nextHotPageUrl.get(key) == null) {
                mRefreshLayout.setEnableLoadmore(false);
                if (isHotEmpty()) {
                    mPlateDetailHeaderView.toggleLayoutIfNoData(isNewEmpty(), true);
                } else {
                    mPlateDetailHeaderView.toggleLayoutIfNoData(false, mPostAdapter.getItemCount() == 0);
                    if (mPostAdapter.getItemCount() > 0) {
                        // 添加永无底footer
                        if (mHeaderAndFooterRecyclerViewAdapter.getFooterViewsCount() == 0) {
                            RecyclerViewUtils.setFooterView(mRecyclerView,
                                new BottomEndView(PlateDetailFragment.this.getActivity()));
                        }
                    } else {
                        if (mHeaderAndFooterRecyclerViewAdapter.getFooterViewsCount() > 0) {
                            RecyclerViewUtils.removeFooterView(mRecyclerView);
                        }
                    }
                }
            } else {
                mPlateDetailHeaderView.toggleLayoutIfNoData(false, false);
                mRefreshLayout.setEnableLoadmore(true);
                if (mHeaderAndFooterRecyclerViewAdapter.getFooterViewsCount() > 0) {
                    // 如果有则去除永无底footer
                    RecyclerViewUtils.removeFooterView(mRecyclerView);
                }
            }
        } else {
            String key = tags.get(currentNewSubNode).getName();
            if (nextNewPageUrl.get(key) == null) {
                mRefreshLayout.setEnableLoadmore(false);
                if (isNewEmpty()) {
                    mPlateDetailHeaderView.toggleLayoutIfNoData(isHotEmpty(), true);
                } else {
                    mPlateDetailHeaderView.toggleLayoutIfNoData(false, mPostAdapter.getItemCount() == 0);
                    if (mPostAdapter.getItemCount() > 0) {
                        // 添加永无底footer
                        if (mHeaderAndFooterRecyclerViewAdapter.getFooterViewsCount() == 0) {
                            RecyclerViewUtils.setFooterView(mRecyclerView,
                                new BottomEndView(PlateDetailFragment.this.getActivity()));
                        }
                    } else {
                        // 如果有则去除永无底footer
                        if (mHeaderAndFooterRecyclerViewAdapter.getFooterViewsCount() > 0) {
                            RecyclerViewUtils.removeFooterView(mRecyclerView);
                        }
                    }
                }
            } else {
                mPlateDetailHeaderView.toggleLayoutIfNoData(false, false);
                if (mHeaderAndFooterRecyclerViewAdapter.getFooterViewsCount() > 0) {
                    // 如果有则去除永无底footer
                    RecyclerViewUtils.removeFooterView(mRecyclerView);
                }
                mRefreshLayout.setEnableLoadmore(true);
            }
        }
    }

    /**
     * Fixed-row tag clicks. The main tab is read from mTabLayout, the offset in distance is saved
     * under the tag being left, that tag becomes previousSubNode and the clicked index the current
     * one, all before clickCurrentTab reads them and resets distance. syncTab on the header keeps
     * its tag row in step.
     */
    private SingleLineScrollAdapter.OnItemClickListener onSelectListener =
        new SingleLineScrollAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int clickPosition, String name) {
                if (mHeaderAndFooterRecyclerViewAdapter.getFooterViewsCount() > 0) {
                    RecyclerViewUtils.removeFooterView(mRecyclerView);
                }
                //记录上次的滑动距离
                isPreviousTabHot = isHotTab;
                // The fixed row now holds this tab's applied offset.
                mDetailLastScrollMainTab = currentMainTabIndex;
                String key;
                if (mTabLayout.getSelectedTabPosition() == 0) { //是 最热
                    key = tags.get(currentHotSubNode).getName();
                    hotPositionMap.put(key, distance);  //记录当前tab滑动位置
                } else {
                    key = tags.get(currentNewSubNode).getName();
                    newPositionMap.put(key, distance);
                }

                if (mTabLayout.getSelectedTabPosition() == 0) {
                    previousSubNode = currentHotSubNode;
                    currentHotSubNode = clickPosition;
                } else {
                    previousSubNode = currentNewSubNode;
                    currentNewSubNode = clickPosition;
                }
                mPlateDetailHeaderView.syncTab(currentMainTabIndex, clickPosition);
                clickCurrentTab(mTabLayout.getSelectedTabPosition() == 0, clickPosition, true);
            }
        };

    /**
     * Replaces the field list with a fresh all-posts tag, marked selected, followed by the given
     * tags, and hands the result to the fixed tag row; updatePlate calls it with the sub-node
     * tags.
     */
    public void setTags(List<TagModel> tags) {
        this.tags.clear();
        TagModel allPostTag = new TagModel();
        allPostTag.setName(CommonUtils.getString(R.string.all_post));
        allPostTag.setSelected(true);
        this.tags.add(allPostTag);
        this.tags.addAll(tags);
        mDetailSingleLineScrollAdapter.refreshAdpater(this.tags);
    }

    /**
     * Builds the fixed horizontal tag row. The wrapping adapter carries the 16dp spacers from
     * setHeadAndFoot, and mTagOnScrollListener records the row's offset.
     */
    private void initTagLayout(View root) {
        mDetailTagRecyclerView = (RecyclerView) root.findViewById(R.id.top_tag_recyclerView);
        mDetailSingleLineScrollAdapter = new SingleLineScrollAdapter(getContext());
        mDetailSingleLineScrollAdapter.setOnItemClickLitener(onSelectListener);
        mDetailTagRecyclerView
            .setAdapter(new HeaderAndFooterRecyclerViewAdapter(mDetailSingleLineScrollAdapter));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mDetailTagRecyclerView.setLayoutManager(linearLayoutManager);
        setHeadAndFoot();
        mDetailTagRecyclerView.addOnScrollListener(mTagOnScrollListener);
    }

    /**
     * When the fixed row stops, its offset becomes both the stored and the applied value for the
     * shown tab, since the row already sits there.
     */
    private EndlessRecyclerOnScrollListener mTagOnScrollListener =
        new EndlessRecyclerOnScrollListener() {
            @Override
            public void stopScroll(int distance, int second) {
                if (isHotTab) {
                    mPreTagScrollDistance = distance;
                    mTagScrollDistance = distance;
                } else {
                    mNewTagScrollDistance = distance;
                    mNewPreTagScrollDistance = distance;
                }
            }
        };

    /**
     * Adds blank 16dp-wide views before the first tag and after the last as edge spacing.
     */
    private void setHeadAndFoot() {
        int headew = CommonUtils.dip2px(getContext(), 16);
        int footw = CommonUtils.dip2px(getContext(), 16);
        ViewGroup.LayoutParams head = new ViewGroup.LayoutParams(headew,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams foot = new ViewGroup.LayoutParams(footw,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        View headView = new View(getContext());
        headView.setLayoutParams(head);
        RecyclerViewUtils.setHeaderView(mDetailTagRecyclerView, headView);
        View footView = new View(getContext());
        footView.setLayoutParams(foot);
        RecyclerViewUtils.setFooterView(mDetailTagRecyclerView, footView);
    }

    /**
     * Listens for selections of the fixed main tabs; only onTabSelected acts.
     */
    private void initActionEvent() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selections made by syncTab were already handled there.
                if (isSyncing) {
                    isSyncing = false;
                    return;
                }
                currentMainTabIndex = mTabLayout.getSelectedTabPosition();
                mDetailLastScrollMainTab = currentMainTabIndex;
                // Aligns the tag row to the new tab's offset: the full offset from an unscrolled
                // row, else the difference between the two tabs' offsets. Example: hot 300, new
                // 120, switching to new with the row scrolled: scrollBy -180.
                int curScrollCount = mDetailTagRecyclerView.getChildAt(0).getLeft();
                //切换时，得到上次记录的滑动距离
                if (currentMainTabIndex == 0) {
                    if (curScrollCount == 0) {
                        mDetailTagRecyclerView.scrollBy(mTagScrollDistance, 0);
                    } else {
                        mDetailTagRecyclerView.scrollBy(mTagScrollDistance-mNewTagScrollDistance, 0);
                    }
                    mPreTagScrollDistance = mTagScrollDistance;
                } else {
                    if (curScrollCount == 0) {
                        mDetailTagRecyclerView.scrollBy(mNewTagScrollDistance, 0);
                    } else {
                        mDetailTagRecyclerView.scrollBy(mNewTagScrollDistance-mTagScrollDistance, 0);
                    }
                    mNewPreTagScrollDistance = mNewTagScrollDistance;
                }
                isPreviousTabHot = currentMainTabIndex == 0 ? false : true;//记录切换到另一个tab时，要运用到的上个位置在哪个tab上

                // Tag the new tab had selected. The offset in distance is saved under the old
                // tab's tag, which becomes previousSubNode for clickCurrentTab.
                int curCickPos = (currentMainTabIndex == 0) ? currentHotSubNode : currentNewSubNode;
                if (currentMainTabIndex == 0) {
                    previousSubNode = currentNewSubNode;
                    String key = tags.get(currentNewSubNode).getName();
                    newPositionMap.put(key, distance);  //记录当前tab滑动位置
                } else {
                    previousSubNode = currentHotSubNode;
                    String key = tags.get(currentHotSubNode).getName();
                    hotPositionMap.put(key, distance);
                }
                mDetailSingleLineScrollAdapter.selectTag(curCickPos);
                mPlateDetailHeaderView.syncTab(currentMainTabIndex, curCickPos);
                // clickCurrentTab sets isHotTab from the new tab and shows or loads its selected
                // tag.
                clickCurrentTab(currentMainTabIndex == 0 ? true : false, curCickPos, curCickPos != 0
                    ? false : true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Handles header selections. It records the tab being left in isPreviousTabHot, stores the
     * current offset under the tag being left and sets previousSubNode to it, moves the fixed main
     * tab if needed and stores subPosition as the new tab's selected tag.
     */
    public void syncTab(int selectedTabPosition, int subPosition) {
        isPreviousTabHot = isHotTab;//记录当前tab
        isHotTab = selectedTabPosition == 0 ? true : false;
        //切换时，记录上次的滑动距离
        if (mTabLayout.getSelectedTabPosition() != selectedTabPosition) {
            // On a main-tab change the shown list belonged to the other tab, so the offset goes
            // under that tab's tag; otherwise it goes under this tab's tag before that index is
            // overwritten below.
            if (selectedTabPosition == 0) {
                String key = tags.get(currentNewSubNode).getName();
                newPositionMap.put(key, distance);  //记录当前tab滑动位置
            } else {
                String key = tags.get(currentHotSubNode).getName();
                hotPositionMap.put(key, distance);
            }
            previousSubNode = isHotTab ? currentNewSubNode : currentHotSubNode;//记录切换到另一个tab时，要运用到的上个位置
        } else {
            if (selectedTabPosition == 0) {
                String key = tags.get(currentHotSubNode).getName();
                hotPositionMap.put(key, distance);  //记录当前tab滑动位置
            } else {
                String key = tags.get(currentNewSubNode).getName();
                newPositionMap.put(key, distance);
            }
            previousSubNode = isHotTab ? currentHotSubNode : currentNewSubNode;//记录当前tab中，要运用到的上个位置
        }

        // Only a real change selects the tab, because TabLayout reports a reselection to
        // onTabReselected instead; isSyncing would then stay set and swallow the next user
        // selection.
        if (mTabLayout.getSelectedTabPosition() != selectedTabPosition) {
            // 标记为同步切换，onTabSelected 中跳过处理
            isSyncing = true;
            // Set here because onTabSelected returns early for this selection.
            currentMainTabIndex = selectedTabPosition;
            mTabLayout.getTabAt(selectedTabPosition).select();
        }
        if (isHotTab) {
            currentHotSubNode = subPosition;
            mDetailSingleLineScrollAdapter.selectTag(subPosition);
        } else {
            currentNewSubNode = subPosition;
            mDetailSingleLineScrollAdapter.selectTag(subPosition);
        }
    }
}
