/*
 * Collects an account for a withdrawal, checks it locally, asks the user to confirm it, then
 * submits it through AliPayAccountPresenter and reacts to the outcome. bindViews and initData wire
 * up the views, the click handling and the presenter. onClick validates the text and opens a
 * ConfirmDialog2 whose confirm callback does the submit. The presenter reports back through the
 * AliPayView methods for the result and the LoadingView methods for the progress dialog.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.beans.InputAliPayBean;
import com.quarinor.zlapp.presenter.AliPayAccountPresenter;
import com.quarinor.zlapp.presenter.view.AliPayView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;

public class InputAlipayAccountFragment extends BaseFragment
        implements View.OnClickListener, AliPayView, LoadingView {
    private EditText accountInput;
    private TextView commitButton;
    /**
     * Created in initData, so it is null until the base class has run that step.
     */
    private AliPayAccountPresenter alipayPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_alipay_account, container, false);
        return initView(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void bindViews(View v) {
        // The analytics event is logged each time the views are bound, before the base class binds
        // its shared views.
        UMengUtils.logEvent(ZLApplication.getInstance(), "SHARED_WIFI_INPUT_ACCOUNT_FRAGMENT");
        super.bindViews(v);
        accountInput = (EditText) v.findViewById(R.id.et_input_alipay_account);
        commitButton = (TextView) v.findViewById(R.id.tv_commit);
        // titleView is inherited from BaseFragment and is used here after super.bindViews has run.
        titleView.setText(R.string.withdrawal);
        titleView.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void initData() {
        super.initData();
        backButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // The fragment is passed twice: once as the result view and once as the loading view.
        alipayPresenter = new AliPayAccountPresenter(this, this);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                DeviceUtils.hideSoftInput(getActivity(), view);
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_commit:
                // A new dialog is built on each commit click, but it is shown only when the input
                // passes both checks below.
                popupWindow = new ConfirmDialog2(getActivity());
                popupWindow.setCallback(new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onConfirm() {
                        // The field is read when confirm is pressed, so whatever text it holds at
                        // that moment is what gets submitted.
                        alipayPresenter.commitAliPayAccount(accountInput.getText().toString());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // The second test rejects input made only of spaces. For example, "   " is not
                // empty, but it becomes "" once the spaces are removed.
                if (!TextUtils.isEmpty(accountInput.getText())
                        && !TextUtils.isEmpty(accountInput.getText().toString().replaceAll(" ", ""))) {
                    // Both checks run on the text with its spaces removed, so "138 0000 1234" is
                    // tested as "13800001234".
                    if (StringUtils2.isMobilePhone(accountInput.getText().toString().replaceAll(" ", ""))
                            || StringUtils2.isEmail(accountInput.getText().toString().replaceAll(" ", ""))) {
                        // The confirmation message shows the text exactly as typed, placed on its
                        // own line under the prompt.
                        popupWindow.setContent(
                                getActivity().getResources().getString(R.string.identify_withdrawal_to_alipay_account)
                                        + "\n"
                                        + accountInput.getText().toString());
                        popupWindow.show();
                    } else {
                        DeviceUtils.showToast(getActivity(), R.string.input_right_alipay_account);
                    }
                } else {
                    DeviceUtils.showToast(getActivity(), R.string.input_right_alipay_account);
                }
                break;
        }
    }

    @Override
    public void showLoading(int tipId) {
        showDialog(tipId);
    }

    /**
     * Left empty, so the loading tip stays as it was first shown.
     */
    @Override
    public void updateLoadingTip(int tipId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onAliPayInput(InputAliPayBean inputAliPayBean) {
        // A null bean and a nonzero ret_code with an empty ret_msg both fall back to the generic
        // commit_fail toast.
        if (null == inputAliPayBean) {
            DeviceUtils.showToast(getActivity(), R.string.commit_fail);
        } else if (0 == inputAliPayBean.getRet_code()) {
            // On ret_code 0, the next screen is opened and this activity is then finished.
            startDelegateActivity(237);
            getActivity().finish();
        } else {
            if (TextUtils.isEmpty(inputAliPayBean.getRet_msg())) {
                DeviceUtils.showToast(getActivity(), R.string.commit_fail);
            } else {
                DeviceUtils.showToast(getActivity(), inputAliPayBean.getRet_msg());
            }
        }
    }

    @Override
    public void onAliPayError(String errorMsg) {
        // An empty or null message falls back to commit_fail, so the toast always has text.
        if (TextUtils.isEmpty(errorMsg)) {
            DeviceUtils.showToast(getActivity(), R.string.commit_fail);
        } else {
            DeviceUtils.showToast(getActivity(), errorMsg);
        }
    }
}
