/*
 * Lets the user change the router administrator password and reports the result back to them.
 * initData sets up the title bar's save button, which starts disabled and is enabled by the text
 * listeners once the required fields are filled. In remote mode the original-password field is
 * hidden and netMode is set to ALL. On save, onClick checks that the remote/local state still
 * matches what was recorded on entry before calling presenter.changePassword. The presenter
 * reports back through the LoadingView and CountdownCallback methods, which show dialogs and
 * toasts, and go back on success. When the previous fragment is ExaminationFragment, the
 * presenter's physical-admin mode is enabled and success or failure is logged as an analytics
 * event.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.RouterNetMode;
import com.quarinor.zlapp.presenter.AdminPasswordPresenter;
import com.quarinor.zlapp.presenter.view.CountdownCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.TitleField;

/**
 * 路由器管理权限界面
 */
public class SettingAdminPasswordFragment extends BaseFragment
        implements LoadingView, CountdownCallback {
    private TitleField originalPasswordField;
    private TitleField newPasswordField;
    private AdminPasswordPresenter presenter;
    /**
     * Set to ALL only when the screen opens in remote mode; otherwise it stays null. onClick
     * compares it with the current session mode to detect a network change.
     */
    private RouterNetMode netMode; //首次进入store保存netmode

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting_adminpwd, container, false);
        return initView(rootView);
    }

    @Override
    protected void bindViews(View rootView) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "ADMM_PAGE_ENTER");
        super.bindViews(rootView);
        originalPasswordField = (TitleField) rootView.findViewById(R.id.tf_original_password);
        newPasswordField = (TitleField) rootView.findViewById(R.id.tf_new_password);

    }

    @Override
    protected void initData() {
        super.initData();
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(R.string.save);
        // Only updateSubmitButton turns this back on, after the user types into the fields.
        rightTextView.setEnabled(false); // 默认为不可点击
        // Remote mode does not ask for the old password. Hiding the field also makes
        // updateSubmitButton ignore it, because that check requires the field to be VISIBLE.
        if (RouterSession.getInstance().isRemoteMode()) {
            netMode = RouterNetMode.ALL;
            titleView.setText(R.string.administrator_password_reset);
            originalPasswordField.setVisibility(View.GONE);
        } else {
            titleView.setText(R.string.administrator_password_setting);
        }
        // This fragment serves as both the loading view and the countdown callback for the
        // presenter.
        presenter = new AdminPasswordPresenter(this, this);
        // This is called during setup, so physical-admin mode is already enabled before any
        // changePassword call from the save button.
        if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ExaminationFragment) {
            presenter.enablePhysicalAdmin();
        }
        originalPasswordField.setTextChangeListener(new TitleField.TextChangeListener() {
            @Override
            public void beforeChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterChanged(Editable s) {
                updateSubmitButton();
            }
        });
        newPasswordField.setTextChangeListener(new TitleField.TextChangeListener() {
            @Override
            public void beforeChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterChanged(Editable s) {
                updateSubmitButton();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                DeviceUtils.hideSoftInput(getActivity(), v);
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_actionbar_right:
                // The request is aborted if the mode changed since entry. For example, entering
                // remotely (netMode ALL) and now being local aborts, and so does entering locally
                // (netMode null) and now being remote. The toast says the network environment
                // changed and the operation cannot be done.
                if ((netMode == RouterNetMode.ALL
                        && !RouterSession.getInstance().isRemoteMode())
                        || (netMode != RouterNetMode.ALL
                        && RouterSession.getInstance().isRemoteMode())) {
                    DeviceUtils.hideSoftInput(getActivity(), v);
                    DeviceUtils.showToast(getContext(), "您的网络环境变化，无法进行此操作");
                    FragmentStackUtils.goBack(getActivity());
                } else {
                    // In remote mode the hidden original field's content is still passed as the
                    // first argument.
                    presenter.changePassword(originalPasswordField.getContent(),
                            newPasswordField.getContent());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading(int loadingTipId) {
        showDialog(loadingTipId);
    }

    /**
     * The loading tip is left unchanged here; only showLoading and hideLoading affect the dialog.
     */
    @Override
    public void updateLoadingTip(int loadingTipId) {
        // no op
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * The success event is logged only for the ExaminationFragment flow. The screen then closes
     * after the "saved" toast.
     */
    @Override
    public void onSuccess() {
        if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ExaminationFragment) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "PHY_ADMIN_MODIFY_SUCCESS");
        }
        DeviceUtils.showToast(getActivity(), R.string.save_success);
        FragmentStackUtils.goBack(getActivity());
    }

    /**
     * Shows a "setting failed" toast and stays on the page so the user can retry.
     */
    @Override
    public void onStopped() {
        if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ExaminationFragment) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "PHY_ADMIN_MODIFY_FAIL");
        }
        DeviceUtils.showToast(getActivity(), "设置失败");
    }

    /**
     * Logs the same fail event as onStopped, but the toast says the setting timed out. The page
     * stays open.
     */
    @Override
    public void onFinish() {
        if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ExaminationFragment) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "PHY_ADMIN_MODIFY_FAIL");
        }
        DeviceUtils.showToast(getActivity(), "设置超时");
    }

    /**
     * admin_pwd_not_same gets a blocking alert with a confirm button and no click listener. Every
     * other message id is shown as a brief toast.
     */
    @Override
    public void onTick(int messageId) {
        if (messageId == R.string.admin_pwd_not_same) {
            DialogManager.getInstance()
                    .showAlertDialogWithResId(getActivity(),
                            R.string.admin_pwd_not_same,
                            com.quarinor.communitynative.R.string.sure,
                            null);
        } else {
            DeviceUtils.showToast(getActivity(), messageId);
        }
    }

    /**
     * Save is enabled only when the new password is non-empty, and the original is non-empty or
     * hidden. For example, local mode with the old password "a" and an empty new password gives
     * disabled; remote mode with only the new password filled gives enabled.
     */
    private void updateSubmitButton() {
        if ((TextUtils.isEmpty(originalPasswordField.getContent())
                && originalPasswordField.getVisibility() == View.VISIBLE)
                || TextUtils.isEmpty(newPasswordField.getContent())) {
            rightTextView.setEnabled(false);
        } else {
            rightTextView.setEnabled(true);
        }
    }
}
