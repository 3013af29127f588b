/*
 * Lists the user's experience (trial) coupons and lets an available one be redeemed. The list
 * comes either from the "experienceCoupon" argument that GameServicePurchaseFragment passes in or,
 * without it, from GameTrialCouponPresenter, whose results arrive in onCouponsLoaded. Tapping a
 * coupon whose use status is AVAILABLE asks the presenter to use it. When the presenter reports
 * that no coupons are left, the fragment returns to or opens GameAccelerateActivity and posts an
 * AcceleratorEvent.
 */
package com.quarinor.zlapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.GameAccelerateActivity;
import com.quarinor.zlapp.adapter.GameTrialCouponAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.AcceleratorEvent;
import com.quarinor.zlapp.presenter.GameTrialCouponPresenter;
import com.quarinor.zlapp.presenter.view.GameCouponListView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.models.GameCouponGetModel;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GameTrailCouponFragment extends BaseFragment implements GameTrialCouponAdapter.OnCouponClickListener, GameCouponListView, LoadingView {
    private static final String TAG = "GameTrailCouponFragment";
    private ListView couponList;
    private GameTrialCouponAdapter adapter;
    /**
     * Shared with the adapter by reference, so clearing and refilling it changes what the list
     * shows.
     */
    private List<GameCouponGetModel.GameCouponInfo> coupons = new ArrayList<>();
    private GameTrialCouponPresenter presenter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemContentView = inflater.inflate(R.layout.fragment_game_trial_coupon, container,
                false);
        return initView(itemContentView);
    }

    @Override
    protected void bindViews(View itemContentView) {
        super.bindViews(itemContentView);
        couponList = itemContentView.findViewById(R.id.lv_coupon);
        titleView.setText(R.string.trial_coupon);
    }

    @Override
    protected void initData() {
        super.initData();
        adapter = new GameTrialCouponAdapter(getContext(), coupons, this);
        couponList.setAdapter(adapter);
        presenter = new GameTrialCouponPresenter(getContext(), this, this);
        if (getArguments() != null) {
            // This local list shadows the field; the copy goes into this.coupons so the adapter
            // sees it.
            ArrayList<GameCouponGetModel.GameCouponInfo> coupons = getArguments().getParcelableArrayList("experienceCoupon");
            if (coupons != null) {
                this.coupons.clear();
                this.coupons.addAll(coupons);
            } else {
                presenter.getGameCouponList(AppPreferences.getInstance().getAccessToken(),
                        RouterSession.getInstance().getRouterInfo(), GameCouponGetModel.CouponType.EXPERIENCE.type);
            }
        } else {
            presenter.getGameCouponList(AppPreferences.getInstance().getAccessToken(),
                    RouterSession.getInstance().getRouterInfo(), GameCouponGetModel.CouponType.EXPERIENCE.type);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
        }
    }

    @Override
    public void onCouponClick(View v, int position) {
        if (coupons.get(position).getUseStatus() == GameCouponGetModel.UseState.AVAILABLE.state) {
            presenter.useTrialCoupon(AppPreferences.getInstance().getAccessToken(),
                    RouterSession.getInstance().getRouterInfo(), coupons.get(position).getCouponCode());
        }
    }

    @Override
    public void onCouponsEmpty() {
        if (getActivity() != null) {
            if (getActivity() instanceof GameAccelerateActivity) {
                FragmentStackUtils.popFragments(getActivity(), R.id.rootView, 1);
            } else {
                Intent intent = new Intent(getContext(), GameAccelerateActivity.class);
                intent.putExtra("fromWhichPage", "GAME_COUPON");
                startActivity(intent);
            }
            // Posted in both branches so listeners of AcceleratorEvent can react.
            EventBus.getDefault().post(new AcceleratorEvent());
        }
    }

    @Override
    public void onCouponError(String error) {
        DeviceUtils.showToast(getContext(), error);
    }

    @Override
    public void onCouponsLoaded(List<GameCouponGetModel.GameCouponInfo> coupons) {
        if (!coupons.isEmpty()) {
            this.coupons.clear();
            this.coupons.addAll(coupons);
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onCouponMessage(String successMessage) {
        DeviceUtils.showToast(getContext(), successMessage);
    }

    @Override
    public void showLoading(int stringId) {
        showDialog(stringId);
    }

    @Override
    public void updateLoadingTip(int stringId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }
}
