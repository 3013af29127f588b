package com.quarinor.communitynative.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.adapters.SimpleFragmentPagerAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.events.CommunityCenterMsgCenterEvent;
import com.quarinor.communitynative.events.CommunityMainPageRefreshEndEvent;
import com.quarinor.communitynative.events.CommunityMainPageRefreshEvent;
import com.quarinor.communitynative.events.FloatButtonAnimationEvent;
import com.quarinor.communitynative.events.IdolPostEvent;
import com.quarinor.communitynative.events.SetNickOkEvent;
import com.quarinor.communitynative.presenters.CommunityMainPagePresenter;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CommunityUmengUtil;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.ModuleInteractionUtil;
import com.quarinor.communitynative.utils.NetworkUtils;
import com.quarinor.communitynative.utils.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 最新首页fragment
 */
public class CommunityMainPageFragment extends BaseFragment {
    /**
     * The fragment's fields are all touched on the main thread: lifecycle calls, click listeners
     * and the event handlers marked ThreadMode.MAIN.
     */
    private TabLayout mTabLayout;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Cleared the first time the page becomes visible. After that, setUserVisibleHint only takes
     * the branch that retries loading the nickname.
     */
    private boolean isFirst = true;

    private ImageView mIvMessageHotPoint;
    private ImageView mIvIdolPostHotPoint;
    private LinearLayout mFloatingLayout;

    /**
     * Each new float-button animation starts from the translationX recorded by the previous one,
     * so a reversal mid-way does not jump. inAnimatorPosition starts at 0, which is fully shown.
     * outAnimatorPosition is set to 47dp in initFloatView, which is fully pushed out.
     */
    private volatile ObjectAnimator inAnimator;
    private volatile ObjectAnimator outAnimator;
    private volatile float inAnimatorPosition = 0;
    private volatile float outAnimatorPosition = 0;

    /**
     * One-time guide image, placed 84dp above the floating buttons at the top-right of the window.
     */
    private class TipGuideDialog extends Dialog {

        private Context mContext;

        private TipGuideDialog(@NonNull Context context) {
            super(context, R.style.DialogStyle);
            mContext = context;
            setCancelable(false);
            // This must follow setCancelable(false): enabling cancel on outside touch makes the
            // dialog cancelable again, so a tap outside dismisses it. The back key is swallowed by
            // onBackPressed instead.
            setCanceledOnTouchOutside(true);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            View viewGroup = getWindow().getDecorView();
            WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) viewGroup.getLayoutParams();
            wlp.gravity = Gravity.TOP | Gravity.RIGHT;
            // The float view's on-screen top is only meaningful once the fragment's layout has
            // run. This is read when the dialog window attaches, not at construction.
            wlp.y = getWindowTopOfFloatView() - CommonUtils.dip2px(mContext, 84);
            getWindow().getWindowManager().updateViewLayout(viewGroup, wlp);
        }

        @Override
        public void onBackPressed() {
            // 屏蔽返回键
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(R.mipmap.tiwen_tishi);

            View viewGroup = getWindow().getDecorView();
            // The 6dp right padding keeps the image off the screen edge under RIGHT gravity.
            viewGroup.setPadding(0, 0, CommonUtils.dip2px(mContext, 6), 0);
            getWindow().addContentView(imageView, new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 如果是第一次进入社区，显示指导图
     */
    private void initIssueGuide() {
        if (!CookieUtils.getInstance().communityIssueHasGuided()) {
            // The flag is stored before the dialog is shown, so the guide appears at most once,
            // even if the dialog never closes.
            CookieUtils.getInstance().setCommunityIssueHasGuided();
            new TipGuideDialog(getContext()).show();
        }
    }

    /**
     * 设置沉浸式状态栏并初始化社区
     *
     * @param savedInstanceState 保存的instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a translucent status bar the content starts under it. initSearchLayout adds the bar
        // height to the search bar's top margin to compensate.
        StatusBarUtil.setTranslucentForImageViewInFragment(getActivity(), 0, null);
        // 初始化社区
        CommunityConfig.initApplication(getActivity().getApplication());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater.inflate(R.layout.fragment_community_main_page, container, false));
    }

    @Override
    protected void initViews(View contentView) {
        mRefreshLayout = contentView.findViewById(R.id.refreshLayout);
        // Order matters. initSearchLayout sets mIvMessageHotPoint, which initWorkers uses.
        // initFloatView and initBodyLayout set mFloatingLayout and mTabLayout, which the listeners
        // in initAction use.
        initSearchLayout(contentView);
        initFloatView(contentView);
        initBodyLayout(contentView);
        initAction();
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        EventBus.getDefault().register(this);
        // The message dot is only switched on here. Hiding it is left to the
        // CommunityCenterMsgCenterEvent handler.
        if (CookieUtils.getInstance().isMessageUnread() || CookieUtils.getInstance().isPrivateMessageUnread()
                || CookieUtils.getInstance().isNotificationUnread()) {
            mIvMessageHotPoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 懒加载 当页面显示时刷新数据
     *
     * @param isVisibleToUser 是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // First visible time: show the guide, load the user info, and refresh both lists. Indexes
        // 0 and 1 follow the fragment order in initBodyLayout. On later visits the user info is
        // only refetched when the nickname is empty, mNoResponse is set and the network is up.
        if (isFirst && isVisibleToUser) {
            // 第一次进入社区，加载数据，并且获取头像昵称
            isFirst = false;
            // 首次进入社区，提示用户功能
            initIssueGuide();
            // 首次进入社区，重新获取头像昵称等
            CommunityMainPagePresenter.getCurrentUserInfo();
            // 刷新热门推荐列表
            EventBus.getDefault().post(new CommunityMainPageRefreshEvent(0));
            // 刷新关注列表
            EventBus.getDefault().post(new CommunityMainPageRefreshEvent(1));
        } else if (isVisibleToUser && CookieUtils.getInstance().getCommunityUserName().isEmpty()
                && CommunityMainPagePresenter.mNoResponse
                && NetworkUtils.isNetworkAvailable(CommunityConfig.ZLApplication)) {
            // 页面可见、没有昵称且网络可用时重新获取头像和昵称
            CommunityMainPagePresenter.getCurrentUserInfo();
        }
    }

    /**
     * 初始化标题搜索菜单布局
     *
     * @param v 父view
     */
    private void initSearchLayout(View v) {
        Toolbar titleLayout = v.findViewById(R.id.toolbar);
        // 适配沉浸式状态栏margin
        RelativeLayout searchLayout = titleLayout.findViewById(R.id.search_layout);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) searchLayout.getLayoutParams();
        // Added to the XML margin, once per view creation, so repeated onCreateView calls do not
        // stack it.
        lp.topMargin += StatusBarUtil.getStatusBarHeight(getActivity());

        // 我的
        titleLayout.findViewById(R.id.yonghu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check recurs in several places. When mNoResponse is false, the nickname is
                // empty and the network is up, route 115 opens before anything else. Otherwise
                // route 112 opens with the stored user id.
                if (!CommunityMainPagePresenter.mNoResponse && CookieUtils.getInstance().getCommunityUserName()
                        .isEmpty() && NetworkUtils.isNetworkAvailable(CommunityConfig.ZLApplication)) {
                    CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", CookieUtils.getInstance().getCommunityUserId());
                    CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_USER, true, bundle);
                }
            }
        });

        mIvMessageHotPoint = titleLayout.findViewById(R.id.community_message_point);
        // 消息中心
        titleLayout.findViewById(R.id.message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("action", "open");
                bundle.putString("fragment", "message");
                ModuleInteractionUtil.openFragment(getActivity(), bundle);
            }
        });

        // 搜索
        titleLayout.findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityUmengUtil.record("FORUM_SEARCH_ICON_CLICK");
                gotoCommuntiyActivity(CommunityDelegateActivity.F_SEARCH);
            }
        });
    }

    /**
     * 初始化浮动控件
     *
     * @param v 父view
     */
    private void initFloatView(View v) {
        // Matches the end value of the out animation, so the first in animation starts from the
        // hidden offset.
        outAnimatorPosition = CommonUtils.dip2px(getContext(), 47);
        mFloatingLayout = v.findViewById(R.id.float_layout);
        // 发布问题
        v.findViewById(R.id.issue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommunityMainPagePresenter.mNoResponse && CookieUtils.getInstance().getCommunityUserName()
                        .isEmpty() && NetworkUtils.isNetworkAvailable(CommunityConfig.ZLApplication)) {
                    CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
                } else {
                    CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_PUT_QUESTION);
                }
            }
        });

        v.findViewById(R.id.post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommunityMainPagePresenter.mNoResponse && CookieUtils.getInstance()
                        .getCommunityUserName().isEmpty() && NetworkUtils.isNetworkAvailable
                        (CommunityConfig.ZLApplication)) {
                    CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
                } else {
                    gotoCommuntiyActivity(CommunityDelegateActivity.F_EDIT_ARTICLE);
                }
            }
        });
    }

    /**
     * 初始化tab和刷新布局
     *
     * @param v 父view
     */
    private void initBodyLayout(View v) {
        mIvIdolPostHotPoint = v.findViewById(R.id.idol_post);
        // 数据加载
        List<Fragment> fragments = new ArrayList<>();
        // The list order defines the tab indexes: 0 is the hot recommendation tab, 1 is the cared
        // people and issues tab.
        fragments.add(new MainPageTabHotRecommendationFragment());
        fragments.add(new PeopleAndIssuesByCaredFragment());
        SimpleFragmentPagerAdapter pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), fragments);
        pagerAdapter.setTabTitles(new String[]{CommonUtils.getString(R.string.hot_recommendation), CommonUtils
                .getString(R.string.cared_people_and_issue)});
        ViewPager viewPager = v.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        mTabLayout = v.findViewById(R.id.sliding_tabs);
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.getTabAt(0).select();
        viewPager.setCurrentItem(0);
        setIndicator(mTabLayout);
        //选中加粗
        setSelectedTextBold(mTabLayout);
    }

    public void setIndicator(TabLayout tabs) {
        final int screenWidth = CommonUtils.getScreenWidth(getContext());
        final int marginLeft = 0;
        int textWidth = (int) CommonUtils.getTextWidth(getContext(), CommonUtils.getString(R.string.hot_recommendation),
                15);
        // Each tab gets half the screen, and these margins shrink it to roughly the title width.
        // Example: screen 1080px, text 120px, 1dp = 3px gives 270 - 60 - 0 - 3 = 207. That leaves
        // 540 - 414 = 126px, just wider than the text.
        final int lrMargin = screenWidth / 4 - textWidth / 2 - marginLeft - CommonUtils.dip2px(getContext(), 1);
        try {
            // Reads TabLayout's private "slidingTabIndicator" by name. If the field is absent, the exception
            // is caught, the tabs keep their default layout, and the dot below is still
            // positioned.
            Field field = tabs.getClass().getDeclaredField("slidingTabIndicator");
            field.setAccessible(true);
            LinearLayout mTabsLinearLayout = (LinearLayout) field.get(tabs);

            for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
                View tabView = mTabsLinearLayout.getChildAt(i);
                tabView.setPadding(0, 0, CommonUtils.dip2px(getContext(), 1.5f), 0);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layoutParams.leftMargin = lrMargin;
                layoutParams.rightMargin = lrMargin;
                tabView.setLayoutParams(layoutParams);
                tabView.invalidate();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int textHeight = (int) CommonUtils.getTextHeight(getContext(), CommonUtils.getString(R.string
                .hot_recommendation), 15);
        // The value is 4px. Half of it is the gap after the text, and all of it raises the dot.
        int fivePixel = 4;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mIvIdolPostHotPoint.getLayoutParams();
        // Puts the dot just right of the second tab's title, assuming that title is as wide as the
        // first one. With the numbers above: 540 + 207 + 120 + 2 = 869px.
        lp.leftMargin = marginLeft + (screenWidth / 2 + lrMargin + textWidth) + fivePixel / 2;
        // Half the 34dp tab bar height, less half the text height, gives the text's top edge. The
        // dot sits 4px above it.
        lp.topMargin = CommonUtils.dip2px(getContext(), 34) / 2 - textHeight / 2 - fivePixel;
    }

    /**
     * 将选中的tab加粗
     */
    private void setSelectedTextBold(TabLayout tabs) {
        try {
            Field field = tabs.getClass().getDeclaredField("slidingTabIndicator");
            field.setAccessible(true);
            LinearLayout mTabsLinearLayout = (LinearLayout) field.get(tabs);

            for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
                View tabView = mTabsLinearLayout.getChildAt(i);
                // Expects the title TextView at child index 1 of each tab view. Tabs built
                // differently are skipped by the instanceof check or stop the loop through the
                // caught exception.
                if (((LinearLayout) tabView).getChildAt(1) instanceof TextView) {
                    TextView tabTextView = (TextView) ((LinearLayout) tabView).getChildAt(1);
                    if (mTabLayout.getSelectedTabPosition() == i) {
                        // Fake bold is set as well as the bold typeface, and both are reset on
                        // unselected tabs.
                        tabTextView.getPaint().setFakeBoldText(true);
                        tabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        tabTextView.getPaint().setFakeBoldText(false);
                        tabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                    tabView.invalidate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化动作监听
     */
    private void initAction() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Only the selected tab's list reloads. The spinner stops when
                // CommunityMainPageRefreshEndEvent arrives.
                EventBus.getDefault().post(new CommunityMainPageRefreshEvent(mTabLayout.getSelectedTabPosition()));
            }
        });
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setSelectedTextBold(mTabLayout);
                // Shown again on every selection. It is hidden only on tab 1 for a user who still
                // needs a nickname, and SetNickOkEvent restores it.
                mFloatingLayout.setVisibility(View.VISIBLE);

                if (tab.getPosition() == 1) {
                    // Opening the cared tab clears its new-post dot.
                    mIvIdolPostHotPoint.setVisibility(View.GONE);
                    if (!CommunityMainPagePresenter.mNoResponse && CookieUtils.getInstance()
                            .getCommunityUserName()
                            .isEmpty() && NetworkUtils.isNetworkAvailable(CommunityConfig.ZLApplication)) {
                        mFloatingLayout.setVisibility(View.INVISIBLE);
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommunityCenterMsgCenterEvent event) {
        if (event.isHaveUnread() || CookieUtils.getInstance().isMessageUnread() || CookieUtils.getInstance
                ().isPrivateMessageUnread()
                || CookieUtils.getInstance().isNotificationUnread()) {
            mIvMessageHotPoint.setVisibility(View.VISIBLE);
        } else {
            mIvMessageHotPoint.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IdolPostEvent event) {
        // The new-post dot is only shown while the hot recommendation tab is selected.
        if (mTabLayout.getSelectedTabPosition() == 0) {
            // 如果在热门推荐页面则直接显示
            mIvIdolPostHotPoint.setVisibility(event.hasNewPost() || event.hasNewIssue() ? View.VISIBLE : View.GONE);
        } else {
            // 不在热门推荐页面，隐藏标志
            mIvIdolPostHotPoint.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommunityMainPageRefreshEndEvent event) {
        mRefreshLayout.finishRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FloatButtonAnimationEvent event) {
        try {
            // Stops the previous animators from recording positions and from moving
            // mFloatingLayout. Retargeting to a throwaway view leaves any running animation
            // without effect on the real layout.
            if (inAnimator != null) {
                inAnimator.removeAllUpdateListeners();
                inAnimator.setTarget(new TextView(getContext()));
            }
            if (outAnimator != null) {
                outAnimator.removeAllUpdateListeners();
                outAnimator.setTarget(new TextView(getContext()));
            }

            if (event.isScrolling()) {
                // The out animation uses the default duration and interpolator. The in animation
                // below runs 500ms linear.
                outAnimator = ObjectAnimator.ofFloat(mFloatingLayout, "translationX", inAnimatorPosition, CommonUtils
                        .dip2px(getContext(), 47));
                outAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        outAnimatorPosition = (Float) animation.getAnimatedValue();
                    }
                });
                outAnimator.start();
            } else {
                inAnimator = ObjectAnimator.ofFloat(mFloatingLayout, "translationX", outAnimatorPosition, 0);
                inAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        inAnimatorPosition = (Float) animation.getAnimatedValue();
                    }
                });
                inAnimator.setDuration(500);
                inAnimator.setInterpolator(new LinearInterpolator());
                inAnimator.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SetNickOkEvent event) {
        mFloatingLayout.setVisibility(View.VISIBLE);
    }

    private int getWindowTopOfFloatView() {
        int[] rect = new int[2];
        mFloatingLayout.getLocationOnScreen(rect);
        // Index 1 is the view's top in screen pixels.
        return rect[1];
    }
}
