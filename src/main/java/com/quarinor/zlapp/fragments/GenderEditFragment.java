/*
 * Lets the user choose male or female for the cloud account and saves the choice through
 * AccountPresenter. initData marks the stored gender for the current cloud username. A tap on
 * either row updates the tick and sends "1" for male or "2" for female with the access token. The
 * presenter reports back through onFinishWithFlag, which posts UserInfoUpdatedEvent when the
 * update went through and then leaves the screen. The other CloudUserCallback methods are left
 * empty.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.UserInfoUpdatedEvent;
import com.quarinor.zlapp.models.cloudv1.CloudV1UserInfo;
import com.quarinor.zlapp.presenter.AccountPresenter;
import com.quarinor.zlapp.presenter.view.CloudUserCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.CheckView;

import org.greenrobot.eventbus.EventBus;

public class GenderEditFragment extends BaseFragment implements View.OnClickListener,
        LoadingView , CloudUserCallback{
    private RelativeLayout maleLayout;
    private RelativeLayout femaleLayout;
    private CheckView maleCheck;
    private CheckView femaleCheck;
    private AccountPresenter presenter;
    /**
     * Holds the stored gender code read in initData; taps call saveGender with their own value
     * instead of reading this field.
     */
    private String gender;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemContentView = inflater.inflate(R.layout.fragment_gender_edit, container,
                false);
        return initView(itemContentView);
    }

    @Override
    protected void bindViews(View itemContentView) {
        super.bindViews(itemContentView);
        maleLayout = itemContentView.findViewById(R.id.rl_male);
        femaleLayout = itemContentView.findViewById(R.id.rl_female);
        maleCheck = itemContentView.findViewById(R.id.tick_male);
        femaleCheck = itemContentView.findViewById(R.id.tick_female);

    }

    @Override
    protected void initData() {
        super.initData();

        titleView.setText(R.string.gender);

        gender = AppPreferences.getInstance().getCloudGender(AppPreferences.getInstance().getCloudUsername());
        if(gender == null){
            maleCheck.uncheck();
            femaleCheck.uncheck();
        }else if(gender.equals("1")){
            maleCheck.check();
        }else{
            femaleCheck.check();
        }
        // The presenter gets this fragment as both its loading view and its user callback; the row
        // listeners are only set after it exists, so saveGender never runs without it.
        presenter = new AccountPresenter(this,this);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;

            case R.id.rl_male:
                femaleCheck.setVisibility(View.INVISIBLE);
                maleCheck.setVisibility(View.VISIBLE);
                maleCheck.check();
                saveGender("1");
                break;
            case R.id.rl_female:
                maleCheck.setVisibility(View.INVISIBLE);
                femaleCheck.setVisibility(View.VISIBLE);
                femaleCheck.check();
                saveGender("2");
                break;
        }
    }

    /**
     * Sends the username, the new code and the access token; the result arrives in
     * onFinishWithFlag.
     */
    private void saveGender(String gender) {
        presenter.saveUserInfo(AppPreferences.getInstance().getCloudUsername(),
                gender, AppPreferences.getInstance().getAccessToken());
    }

    @Override
    public void onUserInfoLoaded(CloudV1UserInfo info) {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onToggled(boolean toggled) {

    }

    @Override
    public void onCode(int errorCode) {

    }

    @Override
    public void onFinishWithFlag(boolean update) {
        if (update) {
            EventBus.getDefault().post(new UserInfoUpdatedEvent());
        }
        // Logs whether the fragment is already detached just before navigating back.
        FileLogger.debug("devtag",""+(getActivity() == null));
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void onLevelChange(int level) {
        // Passes level straight to the application-context toast helper.
        DeviceUtils.showToast(ZLApplication.getInstance(), level);
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onFinish() {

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
