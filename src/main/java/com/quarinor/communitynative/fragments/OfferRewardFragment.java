/*
 * Lets the user pick a reward for a question, either from grade buttons loaded by
 * OfferRewardPresenter or as a custom amount typed into a dialog. The choice is posted as a
 * FruitRewardEvent when Complete is tapped. initWorkers starts two independent loads. The grades
 * arrive in getRewardGradsSuccess and also set mMinScore, the lower bound for custom amounts. The
 * user's total arrives from CommunityConfig and fills mTotalScore and mFruitTextView. Both
 * selection paths write mChosenScore, keep at most one of the grades or the custom button marked,
 * and enable the right action-bar button, which starts grey and unclickable.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.adapters.RewardPointAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.events.FruitRewardEvent;
import com.quarinor.communitynative.manager.CommunityDialogManager;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.RewardGradsModel;
import com.quarinor.communitynative.presenters.OfferRewardPresenter;
import com.quarinor.communitynative.presenters.interfaces.IOfferRewardPriceView;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CommunityUmengUtil;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.views.OfferRewardDialog;
import com.quarinor.communitynative.views.TagGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 悬赏界面
 */

public class OfferRewardFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, IOfferRewardPriceView {

    /**
     * Label of the custom button, also used as the prefix when an accepted amount is shown as
     * "label:amount".
     */
    private static final String RICH_CUSTOM = "土豪自定义";
    private TextView mCustomTextView;
    private RewardPointAdapter mRewardPointAdapter;
    /**
     * The same list instance is handed to RewardPointAdapter, so filling it and calling
     * notifyDataSetChanged is how grades reach the grid.
     */
    private List<RewardGradsModel> mRewardGrads = new ArrayList<>();
    private OfferRewardPresenter mOfferRewardPresenter;
    private TagGridView mGridView;
    private TextView mFruitTextView;
    /**
     * True when the custom amount, not a grade, is the current choice; updateCustomColor styles
     * the custom button from it.
     */
    private boolean mIsCustom = false;
    /**
     * Stays 0 until the total-score callback runs, so before then every grade tap is rejected as
     * not enough.
     */
    private int mTotalScore = 0;
    /**
     * Stays 0 until grades load, so until then any custom amount that passes the other checks is
     * accepted.
     */
    private int mMinScore = 0;
    private int mCustomScore;
    /**
     * The amount sent in FruitRewardEvent on Complete; 0 if nothing was chosen.
     */
    private int mChosenScore = 0;
    private TextView mGetFruitTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return init(inflater.inflate(R.layout.fragment_offer_reward, container, false));
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mFruitTextView = (TextView) view.findViewById(R.id.tv_fruit);
        mGridView = (TagGridView) view.findViewById(R.id.tgv);
        mCustomTextView = (TextView) view.findViewById(R.id.tv_custom);
        mGetFruitTextView = (TextView) view.findViewById(R.id.tv_get_fruit);
        mLeftTextView.setVisibility(View.VISIBLE);
        mRightTextView.setVisibility(View.VISIBLE);
        mBackImageView.setVisibility(View.GONE);
        mTitleTextView.setText(R.string.choose_reward);
        mLeftTextView.setText(R.string.cancel);
        mRightTextView.setText(R.string.complete);
        // 默认设置确定不可点击
        mRightTextView.setClickable(false);
        mRightTextView.setTextColor(getResources().getColor(R.color.warm_grey));

        mRewardPointAdapter = new RewardPointAdapter(getContext(), mRewardGrads);
        mGridView.setAdapter(mRewardPointAdapter);
        mGridView.setOnItemClickListener(this);
        mCustomTextView.setText(RICH_CUSTOM);
        // The custom button and the get-fruit link report to this fragment's onClick.
        mCustomTextView.setOnClickListener(this);
        mGetFruitTextView.setOnClickListener(this);
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        mOfferRewardPresenter = new OfferRewardPresenter(this);
        // The result comes back through getRewardGradsSuccess or getRewardGradsFail.
        mOfferRewardPresenter.getRewardGrads();

        // Runs asynchronously; on success the total is kept in two places: mTotalScore for grade
        // checks and the text view for custom checks.
        CommunityConfig.mCommunityConfigListener
                .getTotalScore(new CommunityConfig.TotalScoresListener() {
                    @Override
                    public void getTotalScores(int scores) {
                        mTotalScore = scores;
                        mFruitTextView.setText(String.valueOf(scores));
                    }

                    @Override
                    public void getScoreFail() {
                        CommonUtils.showToast(getContext(), "获取总智慧果失败");
                    }
                });
    }

    /**
     * Dispatches by view id. The base class sees every click first, and the action-bar ids belong
     * to the title bar it provides.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_actionbar_left) {
            FragmentUtils.exitF(getActivity());
        } else if (v.getId() == R.id.tv_get_fruit) {
            CommunityConfig.mCommunityConfigListener.goGetFruitPage(getActivity());
        } else if (v.getId() == R.id.tv_actionbar_right) {
            // Publishes the chosen amount to EventBus subscribers before closing, so they have it
            // once this screen is gone.
            EventBus.getDefault().post(new FruitRewardEvent(mChosenScore));
            FragmentUtils.exitF(getActivity());
        } else if (v.getId() == R.id.tv_custom) {
            CommunityUmengUtil.record("FORUM_QA_ASK_REWARD_CUSTOM");
            // The dialog opens with the current mChosenScore.
            CommunityDialogManager.getInstance().showOfferRewardDialog(getContext(),
                    mChosenScore, new OfferRewardDialog.OnOfferRewardClickListener() {
                        @Override
                        public void onCancel() {
                            
                        }

                        @Override
                        public void onSure(OfferRewardDialog dialog, String reward) {
                            // More than 8 characters is rejected before parsing; 8 digits is at
                            // most 99,999,999, which fits in an int.
                            if (reward.length() > 8) {
                                CommonUtils.showToast(getContext(), R.string.no_enough_fruit);
                            } else {
                                mCustomScore = Integer.valueOf(reward);
                                // Compares against the number shown in mFruitTextView, which the
                                // total-score callback sets together with mTotalScore.
                                if (mCustomScore > Integer
                                        .valueOf(mFruitTextView.getText().toString())) {
                                    CommonUtils.showToast(getContext(), R.string.no_enough_fruit);
                                } else if (mCustomScore < mMinScore) {
                                    CommonUtils.showToast(getContext(),
                                            "最低" + mMinScore + "个哟~");
                                } else {
                                    mCustomTextView.setText(RICH_CUSTOM + ":" + mCustomScore);
                                    mIsCustom = true;// 是否选择的是自定义按钮
                                    mChosenScore = mCustomScore;
                                    updateCustomColor();
                                    // Clears every grade's selection so that only the custom
                                    // button appears chosen.
                                    for (int i = 0; i < mRewardGrads.size(); i++) {
                                        mRewardGrads.get(i).setSelected(false);
                                    }
                                    mRewardPointAdapter.notifyDataSetChanged();
                                    mRightTextView.setClickable(true);
                                    mRightTextView.setTextColor(getResources().getColor(R.color
                                            .white));
                                    // The dialog closes on an accepted amount; each rejection
                                    // above leaves it open for another try.
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
        }
    }

    // 获取悬赏金额等级成功
    @Override
    public void getRewardGradsSuccess(List<RewardGradsModel> rewardGrads) {
        // Appends to the list shared with the adapter.
        mRewardGrads.addAll(rewardGrads);
        mRewardPointAdapter.notifyDataSetChanged();
        // The minimum is computed from this batch of grades.
        mMinScore = getMinScore(rewardGrads);
    }

    @Override
    public void getRewardGradsFail(ErrorModel errorModel) {
        // A failure with an empty message shows nothing.
        if (!TextUtils.isEmpty(errorModel.getMsg())) {
            CommonUtils.showToast(getContext(), errorModel.getMsg());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grade points are strings and are parsed here. Example: with a total of 30, tapping a
        // grade of "50" shows the not-enough toast and leaves the selection unchanged.
        if (Integer.valueOf(mRewardGrads.get(position).getPoint()) > mTotalScore) {
            CommonUtils.showToast(getContext(), R.string.no_enough_fruit);
        } else {
            for (int i = 0; i < mRewardGrads.size(); i++) {
                // Marks exactly the tapped grade and unmarks every other one.
                mRewardGrads.get(i).setSelected(i == position);
            }
            mRightTextView.setClickable(true);
            mRightTextView.setTextColor(getResources().getColor(R.color.white));
            mRewardPointAdapter.notifyDataSetChanged();
            mIsCustom = false;// 设置不出现自定义按钮的选中状态
            mChosenScore = Integer.valueOf(mRewardGrads.get(position).getPoint());
            // With mIsCustom now false, this also resets the custom button's text to the bare
            // label.
            updateCustomColor();
        }
    }

    /**
     * 获取自定义的字体和背景
     */
    private void updateCustomColor() {
        // Orange text on the chosen-tag background when custom is selected, otherwise black on the
        // normal grade background.
        mCustomTextView.setTextColor(getResources().
                getColor(mIsCustom ? R.color.theme_orange : R.color.black));
        mCustomTextView.setBackgroundResource(mIsCustom ? R.drawable.bg_chosen_tag :
                R.drawable.bg_reward_grads);
        // Dropping custom also drops the ":amount" suffix.
        if (!mIsCustom) {
            mCustomTextView.setText(RICH_CUSTOM);
        }
    }

    /**
     * 获取悬赏的最低积分
     *
     * @param rewardGrads 等级模型
     * @return 最低的分数
     */
    private int getMinScore(List<RewardGradsModel> rewardGrads) {
        // An empty list gives 0. Example: points "20", "10", "50" start at 20, then drop to 10 and
        // stay there, giving 10.
        int minScore = 0;
        if (rewardGrads.size() >= 1) {
            minScore = Integer.valueOf(rewardGrads.get(0).getPoint());
            for (RewardGradsModel model : rewardGrads) {
                minScore = Integer.valueOf(model.getPoint()) < minScore ? Integer
                        .valueOf(model.getPoint()) : minScore;
            }
        }
        return minScore;
    }
}
