/*
 * Lists the user's rewards, either entitlements (type 1) or prizes (type 2) as chosen by the
 * "type" argument, and pages through them with a RewardsPresenter that calls back through
 * RewardsView. The page switches among five panels (content, loading, retry, no-gift and no-right)
 * as the callbacks arrive. Loaded pages are appended to the rewards list the adapter shows, and
 * pageOffset holds the offset the presenter returns for the next request. Tapping a reward that
 * has an activation code stores its ids in AppPreferences and opens a web detail page.
 * Long-pressing an expired reward offers deletion, and the result comes back through
 * onRewardsRetry or onRewardsFail.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.GiftListAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.GetRightClickEvent;
import com.quarinor.zlapp.models.scores.RewardsResponse;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.presenter.RewardsPresenter;
import com.quarinor.zlapp.presenter.view.RewardsView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.views.DeleteDialog;
import com.quarinor.zlapp.views.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyGiftFragment extends BaseFragment implements RewardsView {

    private ListView giftListView;
    private RewardsPresenter presenter;
    private GiftListAdapter adapter;
    private LoadingView loadingView;
    private LinearLayout retryLayout;
    private RelativeLayout contentLayout;
    private LinearLayout noGiftLayout;
    private LinearLayout noRightLayout;
    private Button getRightButton;
    private TextView hintText;
    /**
     * The adapter is built on this same list, so appending or removing here and then calling
     * notifyDataSetChanged updates the rows.
     */
    private List<RewardsResponse.Reward> rewards = new ArrayList<>();
    /**
     * Offset sent with each load. It starts at 0 and is replaced only by the value passed to
     * onRewardsLoaded when the combined list is non-empty.
     */
    private int pageOffset = 0;
    /**
     * Only 1 and 2 pick a title and an empty panel. With no arguments it stays 0: no title is set
     * and neither empty panel is ever shown.
     */
    private int type;//1我的权益列表，2我的奖品列表
    private DeleteDialog expiredDialog;
    /**
     * Index and log id of the last long-pressed reward. The delete callback and onRewardsRetry
     * both rely on the long press having set them before the dialog's delete is pressed.
     */
    private int selectedPosition;
    private int selectedLogId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mygift, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View fragmentContainerView) {
        giftListView = (ListView) fragmentContainerView.findViewById(R.id.my_gift);
        loadingView = (LoadingView) fragmentContainerView.findViewById(R.id.iv_loading);
        contentLayout = (RelativeLayout) fragmentContainerView.findViewById(R.id.detail);
        retryLayout = (LinearLayout) fragmentContainerView.findViewById(R.id.ll_retry);
        noGiftLayout = (LinearLayout) fragmentContainerView.findViewById(R.id.ll_no_gift);
        noRightLayout = (LinearLayout) fragmentContainerView.findViewById(R.id.ll_no_right);
        getRightButton = (Button) fragmentContainerView.findViewById(R.id.btn_get_right);
        super.bindViews(fragmentContainerView);
    }

    @Override
    protected void initData() {
        super.initData();
        if (getArguments() != null) {
            // Arguments without a "type" key fall back to 1, the entitlement list.
            type = getArguments().getInt("type", 1);
            if (type == 1) {
                titleView.setText(R.string.my_right);
            } else if (type == 2) {
                titleView.setText(R.string.my_gift);
            }
        }

        presenter = new RewardsPresenter(this);
        expiredDialog = new DeleteDialog(getActivity());
        adapter = new GiftListAdapter(getContext(), rewards, type);
        giftListView.setAdapter(adapter);
        // Starts in the loading state, with only the spinner visible until the first presenter
        // callback switches panels.
        contentLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        noGiftLayout.setVisibility(View.GONE);
        noRightLayout.setVisibility(View.GONE);
        getRightButton.setOnClickListener(this);
        presenter.loadRewards(pageOffset, type);
        giftListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Requests the next page when scrolling stops with the last row visible; e.g. with
                // 20 rows, that is when position 19 is on screen.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    presenter.loadRewards(pageOffset, type);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        giftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rewards with a non-empty activation code react to a tap; the others do
                // nothing.
                String activationCode = rewards.get(position).getReward_item_activation_code();
                if (!TextUtils.isEmpty(activationCode)) {
                    // Both preference values are cleared and then set from this reward, so the
                    // detail page reads this reward's ids. The numeric log id becomes a string by
                    // appending "".
                    AppPreferences.getInstance().setRewardTypeId("");
                    AppPreferences.getInstance().setUserRewardLogId("");
                    String userRewardLogId = rewards.get(position).getUser_reward_log_id() + "";
                    AppPreferences.getInstance().setUserRewardLogId(userRewardLogId);
                    String rewardTypeId = rewards.get(position).getReward_type_id();
                    AppPreferences.getInstance().setRewardTypeId(rewardTypeId);
                    // Both types open the same page and differ only in the title; any other type
                    // value opens nothing.
                    if (type == 1) {
                        WebViewUtils2.openUrl(getContext(), "https://h5.vendor.example/apph5/detail.html", "特权详情");
                    } else if (type == 2) {
                        WebViewUtils2.openUrl(getContext(), "https://h5.vendor.example/apph5/detail.html", "奖品详情");
                    }
                }
            }
        });

        giftListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is cast to an index into rewards; both the index and the log id are
                // kept for the delete callback.
                selectedLogId = rewards.get((int) id).getUser_reward_log_id();
                selectedPosition=(int) id;
                // Only rewards with isExpired == 1 show the delete dialog. The press is consumed
                // either way (returns true), so no item click follows.
                if (rewards.get((int) id).getIsExpired() == 1) {
                    expiredDialog.show();
                }
                return true;
            }
        });

        expiredDialog.setCallback(new DeleteDialog.DeleteClickCallback() {
            @Override
            public void onDelete() {
                // Deletes by the log id saved at the most recent long press.
                presenter.deleteReward(selectedLogId);
            }
        });
    }

    @Override
    public void onRewardsLoaded(List<RewardsResponse.Reward> rewards, int pageOffset) {
        // Each page is appended to what is already shown, never replacing it.
        for (int i = 0; i < rewards.size(); i++) {
            this.rewards.add(rewards.get(i));
        }
        // Tests the combined list, so an empty later page keeps earlier rows visible. Only an
        // empty first load shows the empty panel for the current type.
        if (this.rewards.size() > 0) {
            adapter.notifyDataSetChanged();
            // The offset advances only here; while the list stays empty it remains 0 and every
            // retry asks for the first page.
            this.pageOffset = pageOffset;
            contentLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            noGiftLayout.setVisibility(View.GONE);
            noRightLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            if (type == 1) {
                noRightLayout.setVisibility(View.VISIBLE);
                noGiftLayout.setVisibility(View.GONE);
            } else if (type == 2) {
                noGiftLayout.setVisibility(View.VISIBLE);
                noRightLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onRewardsEmpty() {
        // Shows only the retry panel, whose click handler reloads the same page.
        contentLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        noGiftLayout.setVisibility(View.GONE);
        noRightLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRewardsStart() {
        // Hides the spinner and shows the empty panel for the current type, the same panels as an
        // empty first load.
        contentLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        if (type == 1) {
            noRightLayout.setVisibility(View.VISIBLE);
            noGiftLayout.setVisibility(View.GONE);
        } else if (type == 2) {
            noGiftLayout.setVisibility(View.VISIBLE);
            noRightLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRewardsRetry() {
        // Reached after a delete succeeds: removes the row at the index saved by the long press,
        // refreshes the adapter and shows a success toast.
        rewards.remove(selectedPosition);
        adapter.notifyDataSetChanged();
        DeviceUtils.showShortToast(getContext(),R.string.delete_success);
    }

    @Override
    public void onRewardsFail() {
        DeviceUtils.showToast(getContext(),R.string.delete_fail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.ll_retry:
                // Retry returns to the loading state and asks again for the current pageOffset.
                contentLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
                noGiftLayout.setVisibility(View.GONE);
                noRightLayout.setVisibility(View.GONE);
                presenter.loadRewards(pageOffset, type);
                break;
            case R.id.btn_get_right:
                // On first launch, a web list page opens and the flag is cleared, so later presses
                // close this page after 500 ms instead.
                if (RouterSession.getInstance().isFirstLaunch()) {
                    WebViewUtils2.openUrl(getContext(), "https://h5.vendor.example/apph5/list.html", "K码特权");
                    RouterSession.getInstance().setFirstLaunch(false);
                }else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FragmentStackUtils.goBack(getActivity());
                        }
                    },500);
                }
                // Posted in both branches; the case then falls into default, which does nothing.
                EventBus.getDefault().post(new GetRightClickEvent());
            default:
                break;
        }
    }

}
