/*
 * Runs the change-password screen. Text watchers on the old and new password fields switch the
 * Save action between clickable white and unclickable gray. On Save, submitChange checks both
 * entries and calls AccountPresenter.updatePassword. The presenter takes this fragment as both its
 * loading view and its result callback, so progress and results come back through the overrides at
 * the end. After a successful change it waits 700 ms, may post logout and cache-clear events and
 * clear cookies, and then goes back.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.ClearCacheEvent;
import com.quarinor.zlapp.events.ClearCacheEvent2;
import com.quarinor.zlapp.events.LogoutEvent;
import com.quarinor.zlapp.presenter.AccountPresenter;
import com.quarinor.zlapp.presenter.view.CloudUserCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.models.cloudv1.CloudV1UserInfo;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.TitleField;
import com.tencent.smtt.sdk.CookieManager;

import org.greenrobot.eventbus.EventBus;

public class AccountEditPasswordFragment extends BaseFragment
        implements LoadingView, CloudUserCallback {

    /**
     * Arbitrary tags that the text watchers pass to markFilled and markCleared to say which field
     * changed.
     */
    private static final int ORIGINAL_PASSWORD_FIELD = 11;

    private static final int NEW_PASSWORD_FIELD = 12;

    private static final int CONFIRM_PASSWORD_FIELD = 13;

    private TitleField originalPasswordField;
    private boolean originalFilled = false;

    private TitleField newPasswordField;
    private boolean newFilled = false;

    private boolean confirmFilled = false;

    private AccountPresenter presenter;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return initView(inflater
                .inflate(R.layout.fragment_account_edit_password, container, false));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        originalPasswordField = (TitleField) view.findViewById(R.id.tf_original_password);
        newPasswordField = (TitleField) view.findViewById(R.id.tf_new_password);
    }

    @Override
    protected void initData() {
        super.initData();
        UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_MODIFY_PAGE");
        titleView.setText(R.string.modify_account_password);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(R.string.save);
        rightTextView.setClickable(false);
        // Save starts gray and unclickable until at least one field has text.
        rightTextView.setTextColor(getContext().getResources().getColor(R.color.unedit_gray));

        // The fragment is passed as both the loading view and the result callback.
        presenter = new AccountPresenter(this, this);

        originalPasswordField.setTextChangeListener(new TitleField.TextChangeListener() {
            @Override
            public void beforeChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text counts as filled. Deleting the last character counts as
                // cleared.
                if (!TextUtils.isEmpty(s.toString())) {
                    markFilled(ORIGINAL_PASSWORD_FIELD);
                } else {
                    markCleared(ORIGINAL_PASSWORD_FIELD);
                }
            }

            @Override
            public void afterChanged(Editable s) {

            }
        });

        newPasswordField.setTextChangeListener(new TitleField.TextChangeListener() {
            @Override
            public void beforeChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    markFilled(NEW_PASSWORD_FIELD);
                } else {
                    markCleared(NEW_PASSWORD_FIELD);
                }
            }

            @Override
            public void afterChanged(Editable s) {

            }
        });

    }

    private void markFilled(int type) {
        switch (type) {
            case ORIGINAL_PASSWORD_FIELD:
                originalFilled = true;
                break;
            case NEW_PASSWORD_FIELD:
                newFilled = true;
                break;
            case CONFIRM_PASSWORD_FIELD:
                confirmFilled = true;
                break;
            default:
                break;
        }
        // One filled field is enough to enable Save.
        rightTextView.setClickable(true);
        rightTextView.setTextColor(getContext().getResources().getColor(R.color.white));
    }

    private void markCleared(int type) {
        switch (type) {
            case ORIGINAL_PASSWORD_FIELD:
                originalFilled = false;
                break;
            case NEW_PASSWORD_FIELD:
                newFilled = false;
                break;
            case CONFIRM_PASSWORD_FIELD:
                confirmFilled = false;
                break;
            default:
                break;
        }
        // Save is disabled again only when all three flags are false, so clearing one field leaves
        // it on while another still has text.
        if (!originalFilled && !newFilled && !confirmFilled) {
            rightTextView.setClickable(false);
            rightTextView.setTextColor(getContext().getResources().getColor(R.color.unedit_gray));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                DeviceUtils.hideSoftInput(getContext(), v);
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_actionbar_right:
                submitChange();
                break;
            default:
                break;
        }
    }

    private void submitChange() {
        String originalPwd = originalPasswordField.getContent();
        String newPwd = newPasswordField.getContent();
        String account = AppPreferences.getInstance().getCloudUsername();
        AppPreferences.getInstance().getUserNick(account);
        // Both fields empty gives a "no changes" toast. Otherwise the checks below run in order
        // and stop at the first failure: old password missing, new password missing, disallowed
        // symbol, length, then old equal to new.
        if (TextUtils.isEmpty(originalPwd) && TextUtils.isEmpty(newPwd)) {
            DeviceUtils.showToast(ZLApplication.getInstance(), R.string.without_making_any_changes);
            return;
        }

        if (!TextUtils.isEmpty(originalPwd) || !TextUtils.isEmpty(newPwd)) {
            if (TextUtils.isEmpty(originalPwd)) {
                DeviceUtils.showToast(ZLApplication.getInstance(), R.string.old_pwd_is_null);
                return;
            }
            if (TextUtils.isEmpty(newPwd)) {
                DeviceUtils.showToast(ZLApplication.getInstance(), R.string.new_pwd_is_null);
                return;
            }
            if (StringUtils2.containsDisallowedSymbol(newPwd)) {
                DeviceUtils.showToast(ZLApplication.getInstance(), R.string.pwd_is_invalidate);
                return;
            }
            // The allowed length is 6 to 20 characters inclusive, so 5 or 21 is rejected while 6
            // and 20 pass.
            if (newPwd.length() > 20 || newPwd.length() < 6) {
                DeviceUtils
                        .showToast(ZLApplication.getInstance(), R.string.pwd_len_is_from_6_to_20);
                return;
            }
            if (StringUtils2.containsDisallowedSymbol(newPwd)) {
                DeviceUtils.showToast(ZLApplication.getInstance(), R.string.pwd_is_invalidate);
                return;
            }
            if (originalPwd.equals(newPwd)) {
                DeviceUtils.showToast(ZLApplication.getInstance(), R.string.pwd_identical);
                return;
            }
        }
        UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_MODIFY_SUBMIT");
        // Both strings are non-empty here, and the new one has passed every check above.
        presenter.updatePassword(originalPwd, newPwd);
    }

    @Override
    public void showLoading(int s) {
        showDialog(s);
    }

    @Override
    public void updateLoadingTip(int stringId) {
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onUserInfoLoaded(CloudV1UserInfo cloudV1UserInfo) {
    }

    @Override
    public void onLoading() {
        DeviceUtils.showToast(ZLApplication.getInstance(), "获取云账户信息失败");
    }

    @Override
    public void onToggled(final boolean toggled) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_MODIFY_SUCCESS");
        // The view or activity may already be gone when the result arrives, so the keyboard and
        // toast steps are skipped in that case.
        if(getView() != null && getActivity() != null) {
            DeviceUtils.hideSoftInput(getActivity(), getView());
            DeviceUtils.showToast(getActivity(), R.string.modify_succ);
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Only when toggled is true are the logout and both cache-clear events posted and
                // all cookies removed. Navigation back happens either way.
                if (toggled) {
                    // 发送消息
                    EventBus.getDefault().post(new LogoutEvent());
                    EventBus.getDefault().post(new ClearCacheEvent2());
                    EventBus.getDefault().post(new ClearCacheEvent());
                    final CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.hasCookies();
                    // 清除所有cookie
                    cookieManager.removeAllCookie();
                }
                FragmentStackUtils.goBack(getActivity());
            }
        };
        // new Handler() binds to the calling thread's Looper, so this callback must arrive on a
        // thread that has one. The 700 ms delay gives the success toast time to show before the
        // fragment is popped.
        new Handler().postDelayed(r, 700);
    }

    @Override
    public void onCode(int msgId) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_MODIFY_FAIL");
        DeviceUtils.showToast(ZLApplication.getInstance(), msgId);
    }

    @Override
    public void onFinishWithFlag(boolean isChinaUser) {
    }

    @Override
    public void onLevelChange(int level) {

    }

    @Override
    public void onConnected() {
        // Both onConnected and onFinish post a LogoutEvent and close the hosting activity if it is
        // still attached.
        EventBus.getDefault().post(new LogoutEvent());
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onFinish() {
        EventBus.getDefault().post(new LogoutEvent());
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
