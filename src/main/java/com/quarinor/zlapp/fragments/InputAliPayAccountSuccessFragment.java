package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;

/**
 * 输入支付宝账号成功
 */
public class InputAliPayAccountSuccessFragment extends BaseFragment {
    private TextView successText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_alipay_success, container, false);
        return initView(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void bindViews(View view) {
        // The event is logged each time the views are bound, before the base class binds its own
        // views.
        UMengUtils.logEvent(ZLApplication.getInstance(), "SHARED_WIFI_WITHDRAW_SUCCESS_FRAGMENT");
        super.bindViews(view);
        successText = (TextView) view.findViewById(R.id.tv_i_know);

        titleView.setText(R.string.withdrawal);
        titleView.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void initData() {
        super.initData();
        // Click listeners are set in initData, after bindViews has looked up the views they use.
        backButton.setOnClickListener(this);
        successText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;

            case R.id.tv_i_know:
                // Finishes the hosting activity rather than popping one fragment, so every screen
                // in that activity closes together.
                getActivity().finish();
                break;
            default:
                break;

        }

    }

}
