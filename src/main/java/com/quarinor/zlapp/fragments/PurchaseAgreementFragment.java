/*
 * Shows the fixed purchase-agreement layout under its title string. The back button gets its own
 * listener in bindViews that goes back one screen.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.utils.FragmentStackUtils;

public class PurchaseAgreementFragment extends BaseFragment {
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_purchase_agreement, container, false));
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentStackUtils.goBack(getActivity());
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.purchase_agreement);
    }
}
