/*
 * Hosts two tabs, followed people's posts and followed questions, in a ViewPager. When the
 * signed-in user has no community nickname, the tabs are hidden and a CommunityNickFragment is
 * stacked over them in R.id.container. State is driven by main-thread EventBus events. A
 * CommunityMainPageRefreshEvent for position 1 fetches user info, shows the nickname screen or
 * forwards a refresh to the current tab. An IdolPostEvent records the first load, sets the
 * question hot point, removes the nickname screen and finishes a pending refresh. A SetNickOkEvent
 * removes the nickname screen now, or defers it until the page is visible again. Registration
 * happens in initWorkers and unregistration in onDestroy.
 */
package com.quarinor.communitynative.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.adapters.SimpleFragmentPagerAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.events.CommunityMainPageRefreshEndEvent;
import com.quarinor.communitynative.events.CommunityMainPageRefreshEvent;
import com.quarinor.communitynative.events.IdolPostEvent;
import com.quarinor.communitynative.events.NoIdolEvent;
import com.quarinor.communitynative.events.SetNickOkEvent;
import com.quarinor.communitynative.presenters.CommunityMainPagePresenter;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CommunityUmengUtil;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 圈子,我关注的人 & 问答
 */
public class PeopleAndIssuesByCaredFragment extends BaseFragment {
    /**
     * Value of mScene while the nickname screen is shown; null means it is not.
     */
    private static final String NO_NICK = "NO_NICK";
    private RelativeLayout mTabLayout;
    private TextView mIdolPostTextView;
    private TextView mIssueTextView;
    private ViewPager mViewPager;
    private ImageView mIvIssueUpdateHotPoint;
    /**
     * 0 for the posts tab, 1 for the questions tab; only the tab clicks change it, and swiping the
     * pager does not.
     */
    private int mCurrentTabPosition;
    /**
     * Set by the first qualifying IdolPostEvent or by removeNickFragment; until then refresh
     * events are not forwarded to the tabs.
     */
    private boolean mPageFirstLoadOk;
    private String mScene;
    /**
     * Set when the nickname was saved from source 1, so the nickname screen is removed on the next
     * visible setUserVisibleHint or onResume instead of at once.
     */
    private boolean mModifyNickFromOtherEntry;
    private boolean mCurrentPageVisibility;
    /**
     * Set while a refresh is waiting for an IdolPostEvent, which then either ends the refresh or
     * fans it out to both tabs.
     */
    private boolean mIsRefreshing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return init(inflater.inflate(R.layout.community_fragment_people_and_issues, container,
                false));
    }

    @Override
    protected void initViews(View contentView) {
        initBodyLayout(contentView);
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        EventBus.getDefault().register(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (mModifyNickFromOtherEntry) {
                mModifyNickFromOtherEntry = false;
                removeNickFragment();
            }
        }
        if (!isVisibleToUser && NO_NICK.equals(mScene) && getView() != null) {
            CommonUtils.hideSoftInputFromWindow(getContext(), getView());
        }
        mCurrentPageVisibility = isVisibleToUser;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the deferred removal on resume, but only if the last visibility hint was
        // visible.
        if (mCurrentPageVisibility) {
            if (mModifyNickFromOtherEntry) {
                mModifyNickFromOtherEntry = false;
                removeNickFragment();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard when stopping while the nickname screen is shown.
        if (NO_NICK.equals(mScene) && getView() != null) {
            CommonUtils.hideSoftInputFromWindow(getContext(), getView());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The fragment list and the tab titles must stay in the same order: index 0 is the posts tab
     * and index 1 the questions tab, matching the positions the tab clicks use.
     */
    private void initBodyLayout(View contentView) {
        mTabLayout = (RelativeLayout) contentView.findViewById(R.id.tab_layout);
        mIvIssueUpdateHotPoint = (ImageView) contentView.findViewById(R.id.issue_update_hot_point);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MainPageSubTabIdolPostFragment());
        fragments.add(new MainpageSubTabIssueFragment());
        SimpleFragmentPagerAdapter mAdapter = new SimpleFragmentPagerAdapter
                (getChildFragmentManager(), fragments);
        mAdapter.setTabTitles(new String[]{CommonUtils.getString(R.string.idol_post),
                CommonUtils.getString(R.string.cared_issue)});
        mViewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        initTabLayout(contentView);
    }

    private void initTabLayout(View contentView) {
        mIdolPostTextView = (TextView) contentView.findViewById(R.id.idol_post);
        mIssueTextView = (TextView) contentView.findViewById(R.id.cared_issue);
        mIdolPostTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting the posts tab styles it as active and moves the pager to page 0.
                setSelectedTextBold(true);
                mCurrentTabPosition = 0;
                mViewPager.setCurrentItem(0);
            }
        });
        mIssueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityUmengUtil.record("FORUM_QA_VISIT_ATTENPAGE");
                setSelectedTextBold(false);
                // Opening the questions tab hides its update hot point.
                mIvIssueUpdateHotPoint.setVisibility(View.GONE);
                mCurrentTabPosition = 1;
                mViewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * true styles the posts tab as active (theme colour, size 17, bold) and the questions tab as
     * inactive (text5, size 12, normal); false swaps the two.
     */
    private void setSelectedTextBold(boolean bold) {
        mIdolPostTextView.getPaint().setFakeBoldText(bold);
        mIdolPostTextView.setTextColor(bold ? CommonUtils.getColor(R.color.theme) : CommonUtils
                .getColor(R.color.text5));
        mIdolPostTextView.setTextSize(bold ? 17 : 12);
        mIdolPostTextView.setTypeface(bold ? Typeface.defaultFromStyle(Typeface.BOLD) :
                Typeface.defaultFromStyle(Typeface.NORMAL));
        mIssueTextView.getPaint().setFakeBoldText(!bold);
        mIssueTextView.setTextColor(!bold ? CommonUtils.getColor(R.color.theme) : CommonUtils.getColor(R
                .color.text5));
        mIssueTextView.setTextSize(bold ? 12 : 17);
        mIssueTextView.setTypeface(!bold ? Typeface.defaultFromStyle(Typeface.BOLD) :
                Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    /**
     * Hides the tabs and pager, flags the fragment with from_nested_fragment, and adds it over
     * R.id.container under its class name as both tag and back-stack entry.
     */
    private void setRootLayout(Fragment instance) {
        setContentVisibility(false);
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_nested_fragment", true);
        instance.setArguments(bundle);
        getChildFragmentManager().beginTransaction().add(R.id.container,
                instance, instance.getClass().getName()).addToBackStack
                (instance.getClass().getName()).commit();
    }

    /**
     * Clears the scene, marks the first load done, then removes the first fragment in the child
     * list and pops the back stack. With no child fragments it returns early, and the tabs stay
     * hidden.
     */
    private void removeNickFragment() {
        mScene = null;
        mPageFirstLoadOk = true;
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null || fragments.size() == 0) {
            return;
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.remove(fragments.get(0));
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        }
        fragmentTransaction.commit();
        // The rebuild runs 100 ms later on a Handler for the calling thread. It installs a fresh
        // adapter with new tab fragments on page 0, then posts NoIdolEvent and a refresh for the
        // questions tab.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setContentVisibility(true);
                List<Fragment> fragments = new ArrayList<>();
                fragments.add(new MainPageSubTabIdolPostFragment());
                fragments.add(new MainpageSubTabIssueFragment());
                SimpleFragmentPagerAdapter mAdapter = new SimpleFragmentPagerAdapter
                        (getChildFragmentManager(), fragments);
                mAdapter.setTabTitles(new String[]{CommonUtils.getString(R.string.idol_post),
                        CommonUtils.getString(R.string.cared_issue)});
                mViewPager.setAdapter(mAdapter);
                mViewPager.setCurrentItem(0);
                EventBus.getDefault().post(new NoIdolEvent());
                EventBus.getDefault().post(new CommunityMainPageRefreshEvent(1, 1, true));
            }
        }, 100);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SetNickOkEvent setNickOkEvent) {
        mScene = null;
        if (setNickOkEvent.getSource() == 1) {
            mModifyNickFromOtherEntry = true;
        } else {
            removeNickFragment();
        }
    }

    private void setContentVisibility(boolean state) {
        mTabLayout.setVisibility(state ? View.VISIBLE : View.GONE);
        mViewPager.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommunityMainPageRefreshEvent refreshEvent) {
        if (refreshEvent.getRefreshPostion() != 1 || refreshEvent.isSubTabRefreshed()) {
            return;
        }
        if (NO_NICK.equals(mScene) || CommunityMainPagePresenter.mNoResponse) {
            mIsRefreshing = true;
            CommunityMainPagePresenter.getCurrentUserInfo();
        } else if (!CommunityMainPagePresenter.mNoResponse && CookieUtils.getInstance()
                .getCommunityUserName().isEmpty() && NetworkUtils.isNetworkAvailable
                (CommunityConfig.ZLApplication)) {
            mScene = NO_NICK;
            setRootLayout(new CommunityNickFragment());
        } else {
            if (mPageFirstLoadOk) {
                EventBus.getDefault().post(new CommunityMainPageRefreshEvent(1, mCurrentTabPosition,
                        true));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IdolPostEvent idolPostEvent) {
        if (!CommunityMainPagePresenter.mNoResponse && !mPageFirstLoadOk) {
            if (idolPostEvent.getIdolNum() >= 0) {
                if (mCurrentTabPosition == 0) {
                    mIvIssueUpdateHotPoint.setVisibility(idolPostEvent.hasNewIssue() ? View.VISIBLE : View.GONE);
                } else {
                    mIvIssueUpdateHotPoint.setVisibility(View.GONE);
                }
                mPageFirstLoadOk = true;
                mIsRefreshing = true;
            }
        }

        if (!CommunityMainPagePresenter.mNoResponse && CookieUtils.getInstance()
                .getCommunityUserName().isEmpty() && NetworkUtils.isNetworkAvailable
                (CommunityConfig.ZLApplication)) {
            // The null-scene check keeps the nickname screen from being added a second time.
            if (mScene == null) {
                mScene = NO_NICK;
                setRootLayout(new CommunityNickFragment());
            }
        } else if (NO_NICK.equals(mScene) && !CommunityMainPagePresenter.mNoResponse) {
            // A count of 0 or more removes the nickname screen and drops the pending refresh. A
            // negative count, for example -1, falls through to the block below, which posts the
            // end event because the scene is still NO_NICK.
            if (idolPostEvent.getIdolNum() == 0) {
                removeNickFragment();
                mIsRefreshing = false;
                return;
            } else if (idolPostEvent.getIdolNum() > 0) {
                removeNickFragment();
                mIsRefreshing = false;
                return;
            }
        }
        // A pending refresh either ends, when there is no response or the nickname screen is still
        // up, or is sent on to both tabs 0 and 1.
        if (mIsRefreshing) {
            mIsRefreshing = false;
            if (CommunityMainPagePresenter.mNoResponse || NO_NICK.equals(mScene)) {
                EventBus.getDefault().post(new CommunityMainPageRefreshEndEvent());
            } else {
                EventBus.getDefault().post(new CommunityMainPageRefreshEvent(1, 0, true));
                EventBus.getDefault().post(new CommunityMainPageRefreshEvent(1, 1, true));
            }
        }
    }
}
