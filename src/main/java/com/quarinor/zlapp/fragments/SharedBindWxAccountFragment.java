/*
 * Starts binding a Wx account for withdrawals. Tapping the text checks that the Wx package is
 * installed and then opens WXEntryActivity. The fragment registers on the EventBus in bindViews
 * and unregisters in onDestroy, so while it is alive a BindWxSuccessEvent pops it off the fragment
 * stack.
 */
package com.quarinor.zlapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.cloud.soho.router.wxapi.WXEntryActivity;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.BindWxSuccessEvent;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SharedBindWxAccountFragment extends BaseFragment {

    private TextView bindWxText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shared_bind_wx_account, container, false);
        return initView(v);
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        EventBus.getDefault().register(this);
        bindWxText = (TextView) v.findViewById(R.id.tv_bind_to_wx);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.bind_to_wx_withdraw_account);
        bindWxText.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_bind_to_wx:
                // Without the package installed, only a toast is shown and no activity starts.
                if (!isWxInstalled(ZLApplication.getInstance().getApplicationContext())) {
                    DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.install_wx_first);
                    return;
                }
                Intent intent = new Intent(getActivity(), WXEntryActivity.class);
                // The requestCode extra of 1000 is passed as plain data to WXEntryActivity.
                // Because startActivity is used, no result comes back to this fragment.
                intent.putExtra("requestCode", 1000);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Scans every installed package for an exact package-name match and stops at the first hit. A
     * null list or no match yields false.
     */
    private boolean isWxInstalled(Context context) {
        boolean isWXInstalled = false;
        List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(0);
        if (pkgList == null) {
            return isWXInstalled;
        } else {
            for (int i = 0; i < pkgList.size(); i ++) {
                String pkn = pkgList.get(i).packageName;
                if ("com.tencent.mm".equals(pkn)) {
                    isWXInstalled = true;
                    break;
                }
            }
        }
        return isWXInstalled;
    }

    /**
     * SharedBindWxSuccessFragment posts this event when the flow ends, so this screen leaves the
     * stack along with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindWxSuccessEvent event) {
        FragmentStackUtils.goBack(getActivity());
    }

}
