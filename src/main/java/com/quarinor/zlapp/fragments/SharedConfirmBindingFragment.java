/*
 * Loads the Wx user's avatar and nickname for an access code passed in the arguments and, on
 * confirm, asks AccountBindPresenter to bind that account. The presenter reports the profile
 * request through onUserInfoLoaded and onFailure, the bind through onBaseResult and onError, and
 * progress through the LoadingView methods. Any bind result from onBaseResult starts the delegate
 * activity with 247. The fragment stays registered on the EventBus from bindViews to onDestroy, so
 * a BindWxSuccessEvent pops it.
 */
package com.quarinor.zlapp.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.beans.BaseBean;
import com.quarinor.zlapp.beans.UserInfoForWxBean;
import com.quarinor.zlapp.events.BindWxSuccessEvent;
import com.quarinor.zlapp.presenter.AccountBindPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.UserInfoCallback;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 确认绑定提现微信账号界面
 */
public class SharedConfirmBindingFragment extends BaseFragment implements LoadingView, UserInfoCallback {
    TextView bindWxAccountText;
    TextView confirmText;
    ImageView headImage;
    EmojiconTextView nicknameText;
    private AccountBindPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shared_confirm_binding, container, false);
        return initView(v);
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        EventBus.getDefault().register(this);
        bindWxAccountText = (TextView) v.findViewById(R.id.tv_bind_to_wx_account);
        headImage = (ImageView) v.findViewById(R.id.iv_head_portrait);
        nicknameText = (EmojiconTextView) v.findViewById(R.id.tv_nickname);
        confirmText = (TextView) v.findViewById(R.id.tv_confirm);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.bind_to_wx_withdraw_account);
        confirmText.setOnClickListener(this);
        String text = getString(R.string.bind_to_wx_account);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#00c901"));
        // Colours the characters at indices 2 and 3 of the resource text green (end index 4 is
        // exclusive), so the string must be at least 4 characters long.
        builder.setSpan(redSpan, 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bindWxAccountText.setText(builder);
        presenter = new AccountBindPresenter(this, this);
        // Arguments are required and must carry the "code" string. The presenter is created just
        // above so that it exists before this load.
        Bundle bundle = getArguments();
        String accessCode = bundle.getString("code");
        presenter.loadWxUserInfo(accessCode);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_confirm:
                // Starts the bind; its outcome arrives in onBaseResult or onError.
                presenter.bindAccount();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindWxSuccessEvent event) {
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void showLoading(int tip) {
        showDialog(tip);
    }

    @Override
    public void updateLoadingTip(int tip) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onUserInfoLoaded(UserInfoForWxBean data) {
        // A null bean and a nonzero ret_code both go to onFailure with code 1. A null or empty
        // message there falls back to the default text.
        if (data == null) {
            onFailure(1, (String) null);
        } else if (data.getRet_code() == 0) {
            String headUrl = data.getHeadimgurl();
            String nickname = data.getNickname();
            // Loads the avatar as a circle and passes the Wx placeholder resource to the loader.
            ImageLoader2.loadCircleImage(getActivity(), headUrl, headImage, R.mipmap.wx_icon_place_holder);
            // A null nickname is shown as an empty string.
            nicknameText.setText((nickname == null ? "" : nickname));
        } else {
            onFailure(1, data.getRet_msg());
        }
    }

    @Override
    public void onFailure(int code, String message) {
        // Null or empty messages fall back to the profile-failure string; any other message is
        // shown as received.
        if (TextUtils.isEmpty(message)) {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.get_wx_user_info_fail);
        } else {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), message);
        }
    }

    @Override
    public void onBaseResult(BaseBean baseBean) {
        // The bean is not inspected: any result delivered here opens the delegate activity with
        // 247.
        startDelegateActivity(247);
    }

    @Override
    public void onError(int code, String message) {
        // Same fallback as onFailure, but with the authorization-failure string.
        if (TextUtils.isEmpty(message)) {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.authorization_failure);
        } else {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), message);
        }
    }
}
