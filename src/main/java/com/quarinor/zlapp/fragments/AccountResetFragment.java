/*
 * Runs the password-reset screen, which has two ViewPager pages: one for mobile number, SMS code
 * and new password, and one for the registered email. initPages inflates both pages into
 * pageViews, and ResetPagerAdapter serves them by index. NavBar and ViewPager are kept in step
 * through onNavChanged, onPageScrolled and onPageSelected. Input goes to ResetPasswordPresenter
 * for validation and submission, and results come back through the ResetPasswordView and
 * NetworkStatusView callbacks as toasts, returning to the previous screen on success.
 * onMobileChecked sends an SMS code only for a number that is already registered.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.presenter.ResetPasswordPresenter;
import com.quarinor.zlapp.presenter.view.NetworkStatusView;
import com.quarinor.zlapp.presenter.view.ResetPasswordView;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.ToastUtils;
import com.quarinor.zlapp.views.NavBar;
import com.quarinor.zlapp.views.TextField;

import java.util.ArrayList;
import java.util.List;

public class AccountResetFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener, TextWatcher, ResetPasswordView,
        NetworkStatusView, NavBar.OnNavChangeListener, TextField.ExtraClickListener {

    /**
     * Assigned at the end of initData, after the pages and their listeners are wired.
     */
    private ResetPasswordPresenter presenter;

    private NavBar navBar;
    private ViewPager viewPager;
    /**
     * Insertion order defines page indexes. onNavChanged and onPageSelected rely on mobile being 0
     * and email 1.
     */
    private List<View> pageViews = new ArrayList<View>();

    /**
     * The fields from here to resetMobileButton belong to the mobile page, and they are only set
     * once initPages has run.
     */
    private TextField mobileField;
    private TextField msgCodeField;
    private TextField passwordField;
    private TextField passwordAgainField;
    private Button resetMobileButton;

    /**
     * These belong to the email page, which is inflated second and therefore has index 1.
     */
    private TextField emailField;
    private Button resetEmailButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_reset, container, false);
        return initView(rootView);
    }

    @Override
    protected void bindViews(View view) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_RESETPWPAGE_ENTER");
        super.bindViews(view);
        navBar = (NavBar) view.findViewById(R.id.navbar);
        viewPager = (ViewPager) view.findViewById(R.id.vp);
    }

    @Override
    protected void initData() {

        super.initData();

        // Must run before setAdapter, because the adapter's getCount and instantiateItem read
        // pageViews.
        initPages();

        titleView.setText(R.string.find_password);

        viewPager.setAdapter(new ResetPagerAdapter());
        viewPager.addOnPageChangeListener(this);
        navBar.setOnNavChangeListener(this);

        presenter = new ResetPasswordPresenter(this, this);

    }

    private void initPages() {
        // Pages are inflated without a parent. The adapter attaches them to the pager when it
        // instantiates them.
        View view = View.inflate(getActivity(), R.layout.layout_reset_mobile, null);
        mobileField = (TextField) view.findViewById(R.id.tf_mobile);
        msgCodeField = (TextField) view.findViewById(R.id.tf_msg_code);
        passwordField = (TextField) view.findViewById(R.id.tf_password);
        passwordAgainField = (TextField) view.findViewById(R.id.tf_password_again);
        resetMobileButton = (Button) view.findViewById(R.id.bt_reset_mobile);
        pageViews.add(view);

        view = View.inflate(getActivity(), R.layout.layout_reset_email, null);
        emailField = (TextField) view.findViewById(R.id.tf_registered_email);
        resetEmailButton = (Button) view.findViewById(R.id.bt_reset_email);
        pageViews.add(view);

        // Listeners are attached here because these fields only exist once both pages are
        // inflated.
        msgCodeField.setOnExtraButtonClickListener(this);
        resetMobileButton.setOnClickListener(this);
        resetEmailButton.setOnClickListener(this);
        mobileField.addTextWatcher(this);

    }

    // 10 selects the mobile page, anything else the email page.
    @Override
    public void onNavChanged(int errorCode) {
        if (errorCode == 10) {
            // The second argument animates the move. The smooth scroll then drives onPageScrolled
            // and onPageSelected, which update the bar.
            viewPager.setCurrentItem(0, true);
        } else {
            viewPager.setCurrentItem(1, true);
        }
    }

    @Override
    public void onMobileChecked(boolean isRegisted) {
        // This is the reverse of registration: a registered number gets a code, while an
        // unregistered one ends with the dialog dismissed and a toast.
        if (isRegisted) {
            presenter.sendVerifyCode(mobileField.getContent().trim());
        } else {
            dismissDialog();
            ToastUtils.showToast(getActivity(), R.string.mobile_number_not_registered);
        }

    }

    @Override
    public void onExtraButtonClick() {
        // Here the number is trimmed before the request, whereas onClick sends the untrimmed
        // content.
        presenter.requestResetCode(false, mobileField.getContent().trim(), false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String phoneNumber = mobileField.getContent();
        boolean isAllow = presenter.isMobileValid(phoneNumber);
        // Only the SMS button is gated by the number check, since this screen has no voice-code
        // option.
        msgCodeField.setExtraButtonDependenceAllowed(isAllow);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onResetSuccess() {

        // Mobile success uses a success toast, while email success uses a plain toast. Both then
        // go back.
        ToastUtils.showSuccessToast(getActivity(), R.string.reset_success);
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void onResetError(int errorId) {

        ToastUtils.showToast(getActivity(), errorId);
    }

    @Override
    public void onResetTimeout() {

        ToastUtils.showToast(getActivity(), R.string.reset_timeout);
    }

    @Override
    public void onEmailResetSuccess() {
        ToastUtils.showToast(getActivity(), R.string.reset_success);
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void onEmailResetError(int errorId) {
        ToastUtils.showToast(getActivity(), errorId);
    }

    @Override
    public void onEmailResetTimeout() {
        ToastUtils.showToast(getActivity(), R.string.reset_timeout);
    }

    @Override
    public void onMsgCodeSent() {
        ToastUtils.showSuccessToast(getActivity(), R.string.get_msg_code_success);
        msgCodeField.startCountdown();
    }

    @Override
    public void onMsgCodeFailed() {
        ToastUtils.showToast(getActivity(), R.string.get_msg_code_fail);
    }

    @Override
    public void onMsgCodeTimeout() {
        ToastUtils.showToast(getActivity(), R.string.get_msg_code_timeout);
    }

    @Override
    public void showError(int resId) {
        showDialog(resId);
    }

    @Override
    public void dismissLoading() {
        dismissDialog();
    }

    private class ResetPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Returns 2 once initPages has added both pages.
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same View instances are reused each time, so text typed into the fields stays in
            // them after the pager removes and re-adds a page.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        // Removes the page view when the pager drops it.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffsetPixels is 0 once the page settles. Those calls are skipped so the bar
        // is not reset.
        if (positionOffsetPixels != 0) {
            // The pixel offset is passed without the position. For example, halfway between the
            // pages on a pager 1080 pixels wide gives 540.
            navBar.setBarX(positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Index 0 is the mobile page because initPages adds it first.
        if (position == 0) {
            navBar.setLeftTextViewSelected();
        } else {
            navBar.setRightTextViewSelected();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.bt_reset_mobile:
                String phone = mobileField.getContent();
                String msgCode = msgCodeField.getContent();
                String psw = passwordField.getContent();
                String confirmPassword = passwordAgainField.getContent();
                // -1 means valid. Any other value is a string resource id shown as a toast, and
                // the second argument is passed as null.
                int errorCode = presenter.validateResetInput(phone, null, msgCode, psw, confirmPassword);
                if (errorCode != -1) {
                    ToastUtils.showToast(getActivity(), errorCode);
                } else if (!NetworkHelper.getInstance(getActivity()).isConnected()) {
                    ToastUtils.showToast(getActivity(), R.string.disconnected_please_check);
                } else {
                    // confirmPassword is only compared in validateResetInput and is not sent.
                    presenter.resetPassword(phone, psw, msgCode);
                }
                break;
            case R.id.bt_reset_email:

                String email = emailField.getContent();
                // Despite its name, this returns an error code rather than a boolean, with -1
                // meaning the address passed.
                int currentErrorCode = presenter.isEmailValid(email);
                if (currentErrorCode != -1) {
                    ToastUtils.showToast(getActivity(), currentErrorCode);
                } else if (!NetworkHelper.getInstance(getActivity()).isConnected()) {
                    ToastUtils.showToast(getActivity(), R.string.disconnected_please_check);
                } else {
                    presenter.resetByEmail(emailField.getContent());
                }
                break;
            default:
                break;
        }

    }

}
