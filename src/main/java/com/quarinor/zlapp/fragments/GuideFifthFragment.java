/*
 * Final guide page whose button marks the guide as seen and then routes the user by cloud login
 * state. Users who are not logged in go to the account screen. A logged-in user whose stored
 * username is an email goes to the main screen. A mobile-number login is logged out first, through
 * the presenter when online and directly otherwise, and both logout callbacks then open the
 * account screen. Every navigation finishes the hosting activity, so Back cannot return to the
 * guide.
 */
package com.quarinor.zlapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.AccountActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.presenter.LogoutPresenter;
import com.quarinor.zlapp.presenter.MessageSyncManager;
import com.quarinor.zlapp.presenter.view.LogoutCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.NetworkUtils2;
import com.quarinor.zlapp.utils.StringUtils2;
import com.umeng.message.PushAgent;

public class GuideFifthFragment extends BaseFragment implements LogoutCallback {

    private LogoutPresenter presenter;
    private RelativeLayout rootLayout;
    private Button goButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_guide_fifth, container, false));
    }

    @Override
    protected void bindViews(View parentView) {
        super.bindViews(parentView);
        rootLayout = (RelativeLayout) parentView.findViewById(R.id.root_layout);
        goButton = (Button) parentView.findViewById(R.id.bt_go);
        // Button clicks arrive in onClick below.
        goButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // onClick calls this presenter for phone logins, so initData must have run before the
        // button can be used.
        presenter = new LogoutPresenter(this);
    }

    @Override
    public void onClick(View view) {
        // The flag is written before the activity null check, so the guide counts as seen even
        // when the fragment is detached and nothing else happens.
        AppPreferences.getInstance().setAppGuideV720(true);
        if (getActivity() == null) {
            return;
        }
        if (AppPreferences.getInstance().isCloudLoggedIn()) {
            // A username that is neither an email nor a mobile number matches no branch, so the
            // click only sets the guide flag.
            if (StringUtils2.isEmail(AppPreferences.getInstance().getCloudUsername())) {
                goToMain();
            } else if (StringUtils2.isMobilePhone(AppPreferences.getInstance().getCloudUsername())) {
                if (NetworkUtils2.isConnected(getContext())) {
                    presenter.logout();
                } else {
                    logoutOK();
                }
                // This runs right after the logout starts, whether or not the device is online,
                // with the push registration id and the fixed "" and "0" arguments.
                MessageSyncManager.getInstance()
                        .reportAppInfo(PushAgent.getInstance(getContext()).getRegistrationId(), "",
                                "0");
            }
        } else {
            goToAccount();
        }

    }

    private void goToMain() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        // Finishing the activity takes the guide off the back stack.
        getActivity().finish();
    }

    private void goToAccount() {
        Intent intent = new Intent(getActivity(), AccountActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void logoutOK() {
        goToAccount();
    }

    @Override
    public void logoutFail() {
        goToAccount();
    }
}
