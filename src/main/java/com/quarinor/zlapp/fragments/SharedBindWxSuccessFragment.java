/*
 * Final screen of the Wx binding flow. Pressing back or the finish text both post a
 * BindWxSuccessEvent and then pop this fragment. The account and confirm screens in this package
 * subscribe to that event and pop themselves too, so the whole flow unwinds together.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.BindWxSuccessEvent;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import org.greenrobot.eventbus.EventBus;

public class SharedBindWxSuccessFragment extends BaseFragment {

    TextView finishText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shared_bind_wx_success, container, false);
        return initView(v);
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        finishText = (TextView) v.findViewById(R.id.tv_finish);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.bind_to_wx_withdraw_account);
        finishText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back is treated the same as finishing, so leaving by either route tells the
                // earlier screens the flow is done.
                EventBus.getDefault().post(new BindWxSuccessEvent());
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_finish:
                EventBus.getDefault().post(new BindWxSuccessEvent());
                FragmentStackUtils.goBack(getActivity());
                break;
            default:
                break;
        }
    }
}
