/*
 * A header for a board's detail screen: it lays out the icon, post count, description, up to four
 * moderators, watch count, follow button, a horizontal tag strip and a two-tab bar (index 0 hot, 1
 * new). Data comes in through setHeaderData, setTags, setFollowState and syncTab, and tag or tab
 * choices go out through OnPlateTagSelectListener and the presenter given to setPresenter. Both
 * tabs share one tag RecyclerView, so the view keeps a selected tag index and a horizontal scroll
 * offset for each tab. It scrolls the strip by the difference between them whenever the tab
 * changes or an outside caller reports a new offset.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.adapters.HeaderAndFooterRecyclerViewAdapter;
import com.quarinor.communitynative.adapters.SingleLineScrollAdapter;
import com.quarinor.communitynative.interfaces.EndlessRecyclerOnScrollListener;
import com.quarinor.communitynative.manager.CommunityDialogManager;
import com.quarinor.communitynative.model.PlateDetailModel;
import com.quarinor.communitynative.model.TagModel;
import com.quarinor.communitynative.presenters.PlatePresenter;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.utils.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PlateDetailHeaderView extends RelativeLayout {

    private RecyclerView mTagRecyclerView;
    private ImageView detailIcon;
    private TextView postNumText;
    private TextView descriptionText;
    private TextView watchNumTextView;
    private TextView followTextView;
    private TextView mFirstModeratorTextView;
    private TextView mSecondModeratorTextView;
    private TextView mThirdModeratorTextView;
    private TextView mFourthModeratorTextView;
    private ImageView mFirstModeratorImageView;
    private ImageView mSecondModeratorImageView;
    private ImageView mThirdModeratorImageView;
    private ImageView mFourthModeratorImageView;
    private TabLayout mTabLayout;

    /**
     * Its height is set from the screen width in initHeaderHeight. Its on-screen position is the
     * baseline for scrollTabUtilGone and toggleLayoutIfNoData.
     */
    private RelativeLayout headerLayout;
    private LinearLayout noPostLayout;
    private OnPlateTagSelectListener mOnPlateTagSelectListener;
    private SingleLineScrollAdapter mSingleLineScrollAdapter;
    private LinearLayout mModeratorLayout;
    private LinearLayout mFirstModeratorLayout;
    private LinearLayout mSecondModeratorLayout;
    private LinearLayout mThirdModeratorLayout;
    private LinearLayout mFourthModeratorLayout;

    private View mModeratorBelowLineView;

    PlatePresenter mPlatePresenter;

    /**
     * Always begins with the synthetic "all posts" entry added by setTags, so tag indices passed
     * to the listener count that entry as position 0.
     */
    private List<TagModel> tags = new ArrayList<>();
    /**
     * Screen Y of headerLayout, captured in setHeaderData. It stays 0 until that runs.
     */
    private int headLayoutY;
    private int plateId = -1;
    private int currentMainTabIndex = 0;//0--hot; 1--new
    /**
     * Last selected tag index for the hot tab, restored when the user switches back to it.
     */
    private int currentHotSubNode = 0;
    private int currentNewSubNode = 0;
    /**
     * Set by syncTab just before it selects a tab from code, so the next onTabSelected call only
     * clears it and does not notify the listener back.
     */
    private boolean isSyncing = false;
    /**
     * Horizontal tag-strip offset last recorded for the hot tab. The next field holds the same for
     * the new tab.
     */
    private int mHeadPrevTagScrollDistance = 0;
    private int mHeadNewPrevTagScrollDistance = 0;


    public PlateDetailHeaderView(Context context) {
        super(context);
        init(context);
    }

    public PlateDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlateDetailHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout into this view, then sizes the header before looking up the child views,
     * because initView's listeners use fields set along the way.
     */
    public void init(Context context) {
        View view = inflate(context, R.layout.plate_detail_header, this);
        initHeaderHeight(view);
        initView(view);
    }

    /**
     * Header height is a fixed fraction of the screen width, so a 1000 px wide screen gives 361
     * px. The params are cast to LinearLayout.LayoutParams, so the layout's parent of head_layout
     * must be a LinearLayout.
     */
    private void initHeaderHeight(View view) {
        int screenWidth = CommonUtils.getScreenWidth(getContext());
        int headerHeight = (int) (0.3611111f * screenWidth);
        headerLayout = (RelativeLayout) view.findViewById(R.id.head_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        layoutParams.height = headerHeight;
        headerLayout.setLayoutParams(layoutParams);
    }

    /**
     * Total height: the header block plus 96dp when the moderator row is visible, or 40dp when it
     * is hidden. These are the same two values getModeratorAndFollowHeight returns.
     */
    public int getHeaderHeight() {
        int height = headerLayout.getLayoutParams().height;
        int heightOne = CommonUtils.dip2px(getContext(), 40);
        int heightTwo = CommonUtils.dip2px(getContext(), 96);
        return height + (mModeratorLayout.getVisibility() == View.VISIBLE ? heightTwo : heightOne);
    }

    private void initView(View view) {
        detailIcon = (ImageView) view.findViewById(R.id.plate_detail_icon);
        postNumText = (TextView) view.findViewById(R.id.post_num);
        descriptionText = (TextView) view.findViewById(R.id.description);
        initModeratorLayout(view);
        initTagLayout(view);
        watchNumTextView = (TextView) view.findViewById(R.id.watch_num);
        followTextView = (TextView) view.findViewById(R.id.follow);
        followTextView.setSelected(false);
        noPostLayout = (LinearLayout) view.findViewById(R.id.no_post_layout);
        // Tabs are added in hot-then-new order, which gives the 0/1 meaning used throughout. The
        // selection listener is attached later in initActionEvent, so this setup selection fires
        // no callback.
        mTabLayout = ((TabLayout) view.findViewById(R.id.sliding_tabs));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.hot_most));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.new_most));
        mTabLayout.getTabAt(0).select();

        initActionEvent();
    }

    public TabLayout getTabLayot() {
        return mTabLayout;
    }

    /**
     * One click listener serves all four moderator slots. It reads the user id from the slot's
     * view tag, which setModeratorData stores, and opens the user-center fragment with it under
     * "user_id".
     */
    private void initModeratorLayout(View view) {
        mModeratorLayout = (LinearLayout) view.findViewById(R.id.moderator_layout);

        mFirstModeratorLayout = (LinearLayout) view.findViewById(R.id.first_moderator);
        mFirstModeratorImageView = (ImageView) view.findViewById(R.id.first_moderator_photo);
        mFirstModeratorTextView = (TextView) view.findViewById(R.id.first_moderator_name);

        mSecondModeratorLayout = (LinearLayout) view.findViewById(R.id.second_moderator);
        mSecondModeratorImageView = (ImageView) view.findViewById(R.id.second_moderator_photo);
        mSecondModeratorTextView = (TextView) view.findViewById(R.id.second_moderator_name);

        mThirdModeratorLayout = (LinearLayout) view.findViewById(R.id.third_moderator);
        mThirdModeratorImageView = (ImageView) view.findViewById(R.id.third_moderator_photo);
        mThirdModeratorTextView = (TextView) view.findViewById(R.id.third_moderator_name);

        mFourthModeratorLayout = (LinearLayout) view.findViewById(R.id.fourth_moderator);
        mFourthModeratorImageView = (ImageView) view.findViewById(R.id.fourth_moderator_photo);
        mFourthModeratorTextView = (TextView) view.findViewById(R.id.fourth_moderator_name);

        mModeratorBelowLineView = view.findViewById(R.id.moderator_below_line);

        View.OnClickListener moderatorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int userId = (int) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", userId);
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_USER, true, bundle);
            }
        };

        mFirstModeratorLayout.setOnClickListener(moderatorClickListener);
        mSecondModeratorLayout.setOnClickListener(moderatorClickListener);
        mThirdModeratorLayout.setOnClickListener(moderatorClickListener);
        mFourthModeratorLayout.setOnClickListener(moderatorClickListener);
    }

    /**
     * Expects a non-empty list; setHeaderData only calls it in that case. Slot one is always
     * filled, and slots two to four are shown only when the list has that many entries, otherwise
     * hidden. Entries past the fourth are ignored. Each slot's tag gets the moderator id so the
     * click listener can cast it back to an int.
     */
    private void setModeratorData(List<PlateDetailModel.Moderator> moderators) {
        mFirstModeratorLayout.setVisibility(View.VISIBLE);
        mFirstModeratorLayout.setTag(moderators.get(0).getId());
        ImageUtil.loadImageByPath(getContext(),
                moderators.get(0).getAvatarUrl(), mFirstModeratorImageView,
                R.mipmap.avatar, null, new CircleTransformation(getContext()));
        mFirstModeratorTextView.setText(moderators.get(0).getUsername());
        if (moderators.size() > 1) {
            mSecondModeratorLayout.setVisibility(View.VISIBLE);
            mSecondModeratorLayout.setTag(moderators.get(1).getId());
            ImageUtil.loadImageByPath(getContext(),
                    moderators.get(1).getAvatarUrl(), mSecondModeratorImageView,
                    R.mipmap.avatar, null, new CircleTransformation(getContext()));
            mSecondModeratorTextView.setText(moderators.get(1).getUsername());
        } else {
            mSecondModeratorLayout.setVisibility(View.GONE);
        }
        if (moderators.size() > 2) {
            mThirdModeratorLayout.setVisibility(View.VISIBLE);
            mThirdModeratorLayout.setTag(moderators.get(2).getId());
            ImageUtil.loadImageByPath(getContext(),
                    moderators.get(2).getAvatarUrl(), mThirdModeratorImageView,
                    R.mipmap.avatar, null, new CircleTransformation(getContext()));
            mThirdModeratorTextView.setText(moderators.get(2).getUsername());
        } else {
            mThirdModeratorLayout.setVisibility(View.GONE);
        }
        if (moderators.size() > 3) {
            mFourthModeratorLayout.setVisibility(View.VISIBLE);
            mFourthModeratorLayout.setTag(moderators.get(3).getId());
            ImageUtil.loadImageByPath(getContext(),
                    moderators.get(3).getAvatarUrl(), mFourthModeratorImageView,
                    R.mipmap.avatar, null, new CircleTransformation(getContext()));
            mFourthModeratorTextView.setText(moderators.get(3).getUsername());
        } else {
            mFourthModeratorLayout.setVisibility(View.GONE);
        }
    }

    private void initTagLayout(View view) {
        mTagRecyclerView = (RecyclerView) view.findViewById(R.id.tag_recyclerView);
        mSingleLineScrollAdapter = new SingleLineScrollAdapter(getContext());
        mSingleLineScrollAdapter.setOnItemClickLitener(new SingleLineScrollAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, String tagName) {
                // Records the tab whose offset the strip now reflects, so headTagsScrollby
                // measures its next delta from the right stored offset.
                mLastScrollMainTab = currentMainTabIndex;
                boolean isHotTabSelected = false;
                // The position is stored as the sub-node of whichever main tab is selected, and
                // the listener is told which tab with headerTag true.
                if (mTabLayout.getSelectedTabPosition() == 0) {
                    currentHotSubNode = position;
                    isHotTabSelected = true;
                } else {
                    currentNewSubNode = position;
                }
                if (mOnPlateTagSelectListener != null) {
                    mOnPlateTagSelectListener.selectTag(isHotTabSelected, position, true);
                }
            }

        });
        // Wrapped in HeaderAndFooterRecyclerViewAdapter so setHeadAndFoot can attach spacer views
        // at both ends.
        mTagRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(mSingleLineScrollAdapter));

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTagRecyclerView.setLayoutManager(manager);
        setHeadAndFoot();
        mTagRecyclerView.addOnScrollListener(mTagOnScrollListener);
    }

    /**
     * Adds a blank 16dp-wide view before the first tag and after the last, giving the horizontal
     * strip end padding that scrolls with the content.
     */
    private void setHeadAndFoot() {
        int headW = CommonUtils.dip2px(getContext(), 16);
        int footW = CommonUtils.dip2px(getContext(), 16);

        ViewGroup.LayoutParams layoutParamsHead = new ViewGroup.LayoutParams(headW, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams layoutParamsFoot = new ViewGroup.LayoutParams(footW, ViewGroup
                .LayoutParams.WRAP_CONTENT);

        View head = new View(getContext());
        head.setLayoutParams(layoutParamsHead);
        RecyclerViewUtils.setHeaderView(mTagRecyclerView, head);

        View foot = new View(getContext());
        foot.setLayoutParams(layoutParamsFoot);
        RecyclerViewUtils.setFooterView(mTagRecyclerView, foot);
    }

    /**
     * Fills the static header fields and records the header's current screen Y for
     * scrollTabUtilGone. A null icon URL skips loading, and a null description shows as empty
     * text. A null or empty moderator list hides the moderator row and its divider, which also
     * switches getHeaderHeight to the smaller extra height.
     */
    public void setHeaderData(String iconUrl, int postNum, String description,
                              List<PlateDetailModel.Moderator> moderatorList, int watchNum, String followed) {
        int[] position = new int[2];
        headerLayout.getLocationOnScreen(position);
        headLayoutY = position[1];
        if (iconUrl != null) {
            ImageUtil.loadImage(getContext(), iconUrl, detailIcon);
        }
        postNumText.setText(String.valueOf(postNum));
        if (description == null) {
            description = "";
        }
        descriptionText.setText(description);

        if (moderatorList == null || moderatorList.size() == 0) {
            mModeratorLayout.setVisibility(View.GONE);
            mModeratorBelowLineView.setVisibility(View.GONE);
        } else {
            mModeratorLayout.setVisibility(View.VISIBLE);
            mModeratorBelowLineView.setVisibility(View.VISIBLE);
            setModeratorData(moderatorList);
        }

        watchNumTextView.setText(String.valueOf(watchNum));
        // Case-insensitive match on "followed" picks the selected style. Any other value,
        // including null, gives the unfollowed label and orange text.
        if ("followed".equalsIgnoreCase(followed)) {
            followTextView.setText("已关注");
            followTextView.setSelected(true);
            followTextView.setTextColor(getResources().getColor(R.color.text5));
        } else {
            followTextView.setText("+关注");
            followTextView.setSelected(false);
            followTextView.setTextColor(getResources().getColor(R.color.theme_orange));
        }
    }

    private int getModeratorAndFollowHeight() {
        int heightTwo = CommonUtils.dip2px(getContext(), 96);
        int heightOne = CommonUtils.dip2px(getContext(), 40);
        return mModeratorLayout.getVisibility() == View.VISIBLE ? heightTwo : heightOne;
    }

    /**
     * Sizes the empty-state layout to fill the screen below the header block. From screen height
     * it subtracts: the header's bottom edge on screen, the moderator/follow height (96dp or
     * 40dp), another 52dp when tags exist, and 42dp more when the tab bar stays visible.
     * isPostAllFavored hides the tab bar, and needShow toggles the empty layout.
     */
    public void toggleLayoutIfNoData(boolean isPostAllFavored, boolean needShow) {
        int screenHeight = CommonUtils.getScreenHeight(getContext());

        int[] location = new int[2];
        headerLayout.getLocationOnScreen(location);
        int heightHead = location[1];
        int headLayoutAxis = heightHead + headerLayout.getHeight();
        mTabLayout.setVisibility(isPostAllFavored ? View.GONE : View.VISIBLE);
        noPostLayout.setVisibility(needShow ? View.VISIBLE : View.GONE);

        // With no tags the strip is hidden here, and only setTags makes it visible again.
        if (tags.size() == 0) {
            mTagRecyclerView.setVisibility(View.GONE);
            noPostLayout.getLayoutParams().height = screenHeight - headLayoutAxis
                    - getModeratorAndFollowHeight() - (isPostAllFavored ? 0
                    : CommonUtils.dip2px(getContext(), 42));
        } else {
            int paddingBelowTag = CommonUtils.dip2px(getContext(), 52);
            noPostLayout.getLayoutParams().height = screenHeight - headLayoutAxis
                    - getModeratorAndFollowHeight()
                    - paddingBelowTag
                    - (isPostAllFavored ? 0 : CommonUtils.dip2px(getContext(), 42));
        }
    }

    /**
     * True once the tab bar has scrolled up to or above the header's top Y captured in
     * setHeaderData, meaning the tab bar has moved past the header's original position.
     */
    public boolean scrollTabUtilGone() {
        int[] location = new int[2];
        mTabLayout.getLocationOnScreen(location);
        int heightTab = location[1];
        if (heightTab <= headLayoutY) {
            return true;
        }
        return false;
    }

    public void updateAdapter() {
        mSingleLineScrollAdapter.notifyDataSetChanged();
    }

    private void initActionEvent() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A selection made by syncTab only resets the flag, so an externally driven tab
                // change is not echoed back to the listener.
                if (isSyncing) {
                    isSyncing = false;
                    return;
                }
                currentMainTabIndex = mTabLayout.getSelectedTabPosition();
                mLastScrollMainTab = currentMainTabIndex;
                // A left edge of 0 on the first child means the strip is at its start (the 16dp
                // head spacer). In that case it scrolls by the full stored offset of the new tab.
                // Otherwise it scrolls by the difference between the two tabs' offsets. For
                // example, hot 300 and new 100 while mid-strip gives scrollBy(200) on switching to
                // hot.
                int firstPosition = mTagRecyclerView.getChildAt(0).getLeft();
                if (currentMainTabIndex == 0) {
                    if(firstPosition == 0) {
                        mTagRecyclerView.scrollBy(mHeadPrevTagScrollDistance, 0);
                    } else {
                        mTagRecyclerView.scrollBy(mHeadPrevTagScrollDistance - mHeadNewPrevTagScrollDistance, 0);
                    }
                } else {
                    if(firstPosition == 0) {
                        mTagRecyclerView.scrollBy(mHeadNewPrevTagScrollDistance, 0);
                    } else {
                        mTagRecyclerView.scrollBy(mHeadNewPrevTagScrollDistance - mHeadPrevTagScrollDistance, 0);
                    }
                }
                // Restores the tag that was last chosen under the newly selected tab and reports
                // it, but only when tags exist.
                int tagIndex = currentMainTabIndex == 0 ? currentHotSubNode : currentNewSubNode;

                if (tags.size() != 0) {
                    mSingleLineScrollAdapter.selectTag(tagIndex);
                    if (mOnPlateTagSelectListener != null) {
                        mOnPlateTagSelectListener.selectTag(currentMainTabIndex == 0, tagIndex, true);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        });

        // Does nothing until setPresenter has supplied a plate id above -1. The button is disabled
        // for the request and stays so until enableFollowTextView is called, or the unfollow
        // dialog is cancelled. The same presenter call is used for both following and unfollowing.
        // Only the current-state check decides whether a confirm dialog comes first.
        followTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (plateId > -1) {
                    final String btnText = followTextView.getText().toString();
                    followTextView.setEnabled(false);
                    // Compared against the same literal setHeaderData and setFollowState write for
                    // the followed state.
                    if ("已关注".equalsIgnoreCase(btnText)) {
                        CommunityDialogManager.getInstance().showConfirmDialog(getContext(),
                                R.string.unfollow_plate, new ConfirmDialog.OnConfirmButtonClickListener() {

                                    @Override
                                    public void onCancel() {
                                        followTextView.setEnabled(true);
                                    }

                                    @Override
                                    public void onSure() {
                                        mPlatePresenter.follow(plateId);
                                    }

                                });
                    } else {
                        mPlatePresenter.follow(plateId);
                    }
                }
            }
        });
    }

    public void enableFollowTextView() {
        followTextView.setEnabled(true);
    }

    public void setPresenter(PlatePresenter presenter, int pId) {
        mPlatePresenter = presenter;
        plateId = pId;
    }

    /**
     * Adjusts the displayed watch count by one in step with the new follow state. If the current
     * text does not parse, the count starts from 0, so it shows 1 or -1. For example, "12" becomes
     * "13" on follow and "11" on unfollow.
     */
    public void setFollowState(String followed) {
        int watch_num = 0;
        try {
            watch_num = Integer.parseInt(watchNumTextView.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("followed".equalsIgnoreCase(followed)) {
            watch_num += 1;
            watchNumTextView.setText(String.valueOf(watch_num));
            followTextView.setText("已关注");
            followTextView.setSelected(true);
            followTextView.setTextColor(getResources().getColor(R.color.text5));
        } else {
            watch_num -= 1;
            watchNumTextView.setText(String.valueOf(watch_num));
            followTextView.setText("+关注");
            followTextView.setSelected(false);
            followTextView.setTextColor(getResources().getColor(R.color.theme_orange));
        }
    }

    /**
     * Replaces all tags with a new "all posts" entry, marked selected, followed by the given list,
     * so list must not be null. The strip is made visible even if the list is empty.
     */
    public void setTags(List<TagModel> list) {
        tags.clear();
        TagModel tagModel = new TagModel();
        tagModel.setName(CommonUtils.getString(R.string.all_post));
        tagModel.setSelected(true);
        tags.add(tagModel);
        tags.addAll(list);
        mSingleLineScrollAdapter.refreshAdpater(tags);
        mTagRecyclerView.setVisibility(View.VISIBLE);
    }

    public void setOnPlateTagSelectListener(OnPlateTagSelectListener listener) {
        mOnPlateTagSelectListener = listener;
    }

    /**
     * Lets an outside caller set the tab and tag. The tab is changed only if it differs, with
     * isSyncing set first so onTabSelected stays silent. The tag index is stored for the given tab
     * and highlighted in the adapter in either case.
     */
    public void syncTab(int index, int tagIndex) {
        if (mTabLayout.getSelectedTabPosition() != index) {
            isSyncing = true;
            currentMainTabIndex = index;
            mTabLayout.getTabAt(index).select();
        }
        if (index == 0) {
            currentHotSubNode = tagIndex;
            mSingleLineScrollAdapter.selectTag(tagIndex);
        } else {
            currentNewSubNode = tagIndex;
            mSingleLineScrollAdapter.selectTag(tagIndex);
        }
    }

    /**
     * Moves the shared strip so it matches an absolute offset reported for one tab, scrolling by
     * the delta from the offset the strip last reflected. For example, hot reported 200 after a
     * hot offset of 120 gives scrollBy(80). If the last scroll belonged to the other tab, the
     * delta is taken from that tab's offset. If the strip is at its start, the full distance is
     * used. The reported value then becomes that tab's stored offset.
     */
    public void headTagsScrollby(boolean isTabHot, int scrollDistance) {
        int firstPosition = mTagRecyclerView.getChildAt(0).getLeft();
        Log.e("headTagsScrollby", mLastScrollMainTab + "--" + scrollDistance + "--" + mHeadPrevTagScrollDistance + "--" + firstPosition);
        if(isTabHot) {
            if (mLastScrollMainTab == 0) {
                if(firstPosition == 0) {
                    mHeadPrevTagScrollDistance = 0;
                }
                mTagRecyclerView.scrollBy(scrollDistance - mHeadPrevTagScrollDistance, 0);
            } else {
                if(firstPosition == 0) {
                    mTagRecyclerView.scrollBy(scrollDistance, 0);
                } else {
                    mTagRecyclerView.scrollBy(scrollDistance - mHeadNewPrevTagScrollDistance, 0);
                }
            }
            mHeadPrevTagScrollDistance = scrollDistance;
        } else {
            if (mLastScrollMainTab == 0) {
                if(firstPosition == 0) {
                    mTagRecyclerView.scrollBy(scrollDistance, 0);
                } else {
                    mTagRecyclerView.scrollBy(scrollDistance - mHeadPrevTagScrollDistance, 0);
                }
            } else {
                if(firstPosition == 0) {
                    mHeadNewPrevTagScrollDistance = 0;
                }
                mTagRecyclerView.scrollBy(scrollDistance - mHeadNewPrevTagScrollDistance, 0);
            }
            mHeadNewPrevTagScrollDistance = scrollDistance;
        }
        // Records which tab the strip now reflects for the next call.
        mLastScrollMainTab = currentMainTabIndex;
    }

    /**
     * Main tab whose stored offset the strip position matches. It is updated by tab selection, tag
     * clicks and headTagsScrollby.
     */
    private int mLastScrollMainTab = 0;

    /**
     * When the user's own scroll of the strip stops, the remaining offset is stored for the
     * current tab and forwarded through syncTagXaxis. This expects setOnPlateTagSelectListener to
     * have run before any scroll.
     */
    private EndlessRecyclerOnScrollListener mTagOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void stopScroll(int remain, int total) {
            mOnPlateTagSelectListener.syncTagXaxis(remain);
            if (currentMainTabIndex == 0) {
                mHeadPrevTagScrollDistance = remain;
            } else {
                mHeadNewPrevTagScrollDistance = remain;
            }
        }
    };

    /**
     * Callbacks to the host. selectTag reports the tab (true for hot), tag index and whether the
     * header made the choice. syncTagXaxis reports the strip's offset after a user scroll.
     */
    public interface OnPlateTagSelectListener {
        void selectTag(boolean isTabHot, int tagIndex, boolean headerTag);

        void syncTagXaxis(int scrollDistance);
    }
}
