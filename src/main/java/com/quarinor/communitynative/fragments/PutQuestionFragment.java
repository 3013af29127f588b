/*
 * Entry screen for asking a question. It first checks that the user's score reaches the required
 * minimum, then lets the user type a title while matching issues and posts are searched in two
 * tabs, and finally passes the title on to AskQuestionFragment. initTitleBar creates
 * PutQuestionPresenter and requests the minimum; requireMinScore then gets the user's total
 * through CommunityConfig's listener and shows either the empty page or the form. Title edits are
 * debounced through mHandler and posted on EventBus as SearchEvent, or as ClearDataEvent when the
 * field is emptied. mClickNextStep makes leaving ask for confirmation once next step has been
 * pressed.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.adapters.SimpleFragmentPagerAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.events.ClearDataEvent;
import com.quarinor.communitynative.events.SearchEvent;
import com.quarinor.communitynative.manager.CommunityDialogManager;
import com.quarinor.communitynative.presenters.PutQuestionPresenter;
import com.quarinor.communitynative.presenters.interfaces.ILoadingView;
import com.quarinor.communitynative.presenters.interfaces.IPutQuestionView;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.utils.StringUtil;
import com.quarinor.communitynative.views.ConfirmDialog;
import com.quarinor.communitynative.views.NoScrollViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 我要提问的页面入口界面
 */

public class PutQuestionFragment extends BaseFragment implements ILoadingView, IPutQuestionView {

    /**
     * Hidden until the score check passes; on failure the empty page is shown instead.
     */
    private LinearLayout mRootLayout;
    private TextView mTtEmptyTip;
    private RelativeLayout mEmptyRelativeLayout;
    private PutQuestionPresenter mPutQuestionPresenter;
    private EditText mTitleEditText;
    private LinearLayout mSearchLayout;
    /**
     * Time of the latest title edit; the handler compares against it so a search runs only after
     * typing pauses.
     */
    private volatile long mTextChangedTime;
    /**
     * Every edit queues a message for 500ms later, but only a message whose wait covers a full
     * pause acts. With edits at 0ms and 300ms, messages arrive at 500ms and 800ms; at 500ms only
     * 200ms have passed since the last edit, so nothing happens, and at 800ms 500ms have passed,
     * so one search runs.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (System.currentTimeMillis() - mTextChangedTime >= 500
                    && mTitleEditText.getText().toString().length() >= 1) {
                // Special characters are stripped first; a title made only of them becomes empty
                // and gets a toast instead of a search.
                String titleString = StringUtil.getStringRemoveSpecialChar(mTitleEditText.getText().toString());
                if (titleString.isEmpty()) {
                    CommonUtils
                            .showToast(getContext(), R.string.please_input_correct_char);
                } else {
                    EventBus.getDefault().post(new SearchEvent(titleString));
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
    /**
     * Set as soon as next step is pressed, even when the title is then rejected, and never cleared
     * in this class.
     */
    private boolean mClickNextStep;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.community_fragment_put_question_entry, container, false);
        return init(view);
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);

        mRootLayout = (LinearLayout) contentView.findViewById(R.id.root_layout);
        // Stays hidden until requireMinScore decides what to show.
        mRootLayout.setVisibility(View.GONE);
        initEmptyPage(contentView);

        // initTitleBar also starts the score request, so its callbacks can arrive after the rest
        // of initViews has run.
        initTitleBar();
        initIssueTitle(contentView);
        initBodyLayout(contentView);
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
    }

    private void initTitleBar() {
        mActionBarRelativeLayout.setVisibility(View.VISIBLE);
        mTitleTextView.setText(R.string.put_question);
        mPutQuestionPresenter = new PutQuestionPresenter(this, this);
        mPutQuestionPresenter.getRequireMinScore();
    }

    private void initEmptyPage(View contentView) {
        mEmptyRelativeLayout = (RelativeLayout) contentView.findViewById(R.id.empty_layout);
        ImageView emptyImg = (ImageView) contentView.findViewById(R.id.empty_img);
        emptyImg.setImageResource(R.mipmap.big_zhihuiguo);
        mTtEmptyTip = (TextView) contentView.findViewById(R.id.empty_tip);
        // Formatted with 5 until requireMinScore formats it again with the minimum the presenter
        // reports.
        mTtEmptyTip.setText(String.format(CommonUtils.getString(R.string.gold_inadequate), 5, 5));
        Button btToGetFruit = (Button) contentView.findViewById(R.id.to_find);
        btToGetFruit.setText(R.string.how_get);
        btToGetFruit.setVisibility(View.VISIBLE);
        btToGetFruit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The earning page is opened by the host app through the static CommunityConfig
                // listener.
                CommunityConfig.mCommunityConfigListener.goGetFruitPage(getActivity());
            }
        });
    }

    private void initIssueTitle(View contentView) {
        mTitleEditText = (EditText) contentView.findViewById(R.id.question_title);
        // The watcher uses mSearchLayout, which initBodyLayout assigns later in initViews; this
        // works only because no text change arrives before setup ends.
        mTitleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text shows the search area, records the edit time and queues a
                // debounce message; empty text hides the area and tells the search pages to clear
                // their results.
                if (!s.toString().isEmpty()) {
                    mSearchLayout.setVisibility(View.VISIBLE);
                    mTextChangedTime = System.currentTimeMillis();
                    mHandler.sendEmptyMessageDelayed(1, 500);
                } else {
                    mSearchLayout.setVisibility(View.GONE);
                    EventBus.getDefault().post(new ClearDataEvent());
                }
            }
        });
    }

    private void initBodyLayout(View contentView) {
        List<Fragment> fragmentList = new ArrayList<>();
        // Page order must match the titles array: issues first, then posts; the post search page
        // also gets hide_filter set to true.
        fragmentList.add(new SearchIssueFragment());
        SearchPostFragment searchPostFragment = new SearchPostFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("hide_filter", true);
        searchPostFragment.setArguments(bundle);
        fragmentList.add(searchPostFragment);
        SimpleFragmentPagerAdapter pagerAdapter = new SimpleFragmentPagerAdapter(
                getChildFragmentManager(), fragmentList);

        String[] titles = {CommonUtils.getString(R.string.cared_issue),
                CommonUtils.getString(R.string.search_post)};
        pagerAdapter.setTabTitles(titles);

        ViewPager mViewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        mViewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) contentView.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(mViewPager);
        // getTabAt(0) is non-null here because setupWithViewPager has just created one tab per
        // adapter page, two in all.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tab.select();
        mViewPager.setCurrentItem(0);
        setIndicator(tabLayout);
        ((NoScrollViewPager) mViewPager)
                .setOnViewPagerTouchEventListener(new NoScrollViewPager.OnViewPagerTouchEvent() {
                    @Override
                    public void onTouchDown() {
                        CommonUtils.hideSoftInputFromWindow(getContext(), mTitleEditText);
                    }

                    @Override
                    public void onTouchUp() {

                    }
                });
        mSearchLayout = (LinearLayout) contentView.findViewById(R.id.content_layout);
        // The search area stays hidden until the title has text.
        mSearchLayout.setVisibility(View.GONE);
    }

    /**
     * Reaches the private "slidingTabIndicator" field by reflection. getDeclaredField looks only at the
     * exact runtime class, so a TabLayout subclass or a renamed field ends in the catch and the
     * tabs keep their default layout. Each tab gets width 0 and weight 1, so all tabs share the
     * width equally, with 16dp margins on both sides.
     */
    public void setIndicator(TabLayout tabLayout) {
        int indicatorPadding = 16;
        int leftDis = CommonUtils.dip2px(getContext(), indicatorPadding);
        int rightDis = leftDis;
        try {
            Class<?> tabLayout1 = tabLayout.getClass();
            Field tabStrip = tabLayout1.getDeclaredField("slidingTabIndicator");
            tabStrip.setAccessible(true);
            LinearLayout ll_tab = (LinearLayout) tabStrip.get(tabLayout);
            // Each child of the indicator strip is one tab view.
            for (int i = 0; i < ll_tab.getChildCount(); i++) {
                View child = ll_tab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = leftDis;
                params.rightMargin = rightDis;
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Cancel and back both hide the keyboard; after next step has been pressed, leaving needs
        // confirmation, otherwise it leaves at once.
        if (i == R.id.tv_actionbar_left || i == R.id.iv_back) {
            CommonUtils.hideSoftInputFromWindow(getContext(), v);
            if (mClickNextStep) {
                CommunityDialogManager.getInstance()
                        .showConfirmDialog(getContext(), R.string.issue_editing,
                                new ConfirmDialog.OnConfirmButtonClickListener() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onSure() {
                                        FragmentUtils.exitF(getActivity());
                                    }
                                });
            } else {
                FragmentUtils.exitF(getActivity());
            }
        } else if (i == R.id.tv_actionbar_right_another) {
            mClickNextStep = true;
            // The title must be 5 to 40 characters inclusive, counted on the raw text with spaces;
            // 4 or 41 characters only show a toast.
            if (mTitleEditText.getText().toString().length() < 5
                    || mTitleEditText.getText().toString().length() > 40) {
                CommonUtils.showToast(getContext(), R.string.input_title);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("title", mTitleEditText.getText().toString());
                // The title travels in the bundle to AskQuestionFragment, which is entered over
                // this fragment in R.id.rootView.
                FragmentUtils.enterNewF(getActivity(), R.id.rootView, this,
                        new AskQuestionFragment(), bundle);
            }
        }
    }

    @Override
    public void requireMinScore(final int minScore) {
        CommunityConfig.mCommunityConfigListener
                .getTotalScore(new CommunityConfig.TotalScoresListener() {
                    @Override
                    public void getTotalScores(int totalScores) {
                        // A total below the minimum, e.g. 3 against 5, shows the empty page with
                        // the minimum in both placeholders. An equal or higher total reveals the
                        // form and swaps the back arrow for cancel and next-step text buttons.
                        if (totalScores < minScore) {
                            mEmptyRelativeLayout.setVisibility(View.VISIBLE);
                            mTtEmptyTip.setText(String
                                    .format(CommonUtils.getString(R.string.gold_inadequate),
                                            minScore, minScore));
                            mRootLayout.setVisibility(View.VISIBLE);
                        } else {
                            mRootLayout.setVisibility(View.VISIBLE);
                            mBackImageView.setVisibility(View.GONE);
                            mLeftTextView.setText(R.string.cancel);
                            mLeftTextView.setTextSize(15);
                            mLeftTextView.setVisibility(View.VISIBLE);
                            mRightAnotherTextView.setText(R.string.next_step);
                            mRightAnotherTextView.setTextSize(15);
                            mRightAnotherTextView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void getScoreFail() {
                        // If the total cannot be read, the empty page shows and the form stays
                        // hidden.
                        mEmptyRelativeLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void getMinScoreFail() {
        // If the minimum cannot be fetched, the empty page shows the same way, still with its
        // first text.
        mEmptyRelativeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading(int hint) {
        // The hint is ignored; BaseFragment's default loading view is shown.
        loading();
    }

    @Override
    public void updateLoadingTip(int hid) {

    }

    @Override
    public void hideLoading() {
        loaded();
    }
}
