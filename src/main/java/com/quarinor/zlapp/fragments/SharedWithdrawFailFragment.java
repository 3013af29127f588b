/*
 * Shows the withdrawal-failed notice, whose only action is leaving: the back arrow and the
 * acknowledgement text both call FragmentStackUtils.goBack.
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

public class SharedWithdrawFailFragment extends BaseFragment {
    private TextView knowText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_withdraw_fail, container, false));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        knowText = (TextView) view.findViewById(R.id.tv_i_know);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.withdraw_to_wx);
        // Clicks on the acknowledgement text go to onClick, where they are handled exactly like
        // the back arrow.
        knowText.setOnClickListener(this);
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
        }
    }
}
