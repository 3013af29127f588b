/*
 * Shows the withdrawal amount passed in the "withdrawAmount" argument, under the same title string
 * as the input screen. The page is left through either the back button or the acknowledge button.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.utils.FragmentStackUtils;

public class SharedWithdrawSuccessFragment extends BaseFragment {
    private TextView mAmountView;
    private TextView mKnowView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_withdraw_success, container, false));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        mAmountView = (TextView) view.findViewById(R.id.tv_withdraw_amount);
        mKnowView = (TextView) view.findViewById(R.id.tv_i_know);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.withdraw_to_wx);
        // The text is shown exactly as given, with no formatting or currency unit added.
        String withdrawAmount = getArguments().getString("withdrawAmount");

        mAmountView.setText(withdrawAmount);
        // onClick handles back and acknowledge the same way: both pop the fragment stack.
        mKnowView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_i_know:
                FragmentStackUtils.goBack(getActivity());
                break;
            default:
                break;
        }
    }
}
