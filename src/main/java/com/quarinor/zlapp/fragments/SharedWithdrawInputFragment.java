/*
 * Collects a withdrawal amount against a total passed in the fragment arguments, next to the
 * avatar and nickname also passed there. A TextWatcher reshapes the input as the user types: the
 * withdraw button is enabled only for non-empty text, a leading zero is dropped, and at most two
 * decimals survive. On the withdraw click, the text is padded to two decimals and checked against
 * a minimum of 1, the total and a cap of 20000, then handed to WithdrawPresenter. The presenter's
 * answer comes back through onBaseResult or onFailure. Both open a delegate activity carrying the
 * padded amount, then pop this fragment.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.beans.BaseBean;
import com.quarinor.zlapp.presenter.WithdrawPresenter;
import com.quarinor.zlapp.presenter.view.BaseCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.math.BigDecimal;

public class SharedWithdrawInputFragment extends BaseFragment implements LoadingView, BaseCallback {
    private LinearLayout mRootLayout;
    private ImageView mPortraitView;
    private EmojiconTextView mNicknameView;
    private TextView mAllWithdrawView;
    private TextView mWithdrawAccountView;
    private EditText mAccountInputEt;
    private TextView mWithDrawBtn;
    /**
     * Set in onClick just before the presenter call, so the result callbacks forward the same
     * padded text that was validated, e.g. "5.00".
     */
    private String mWithdrawAmount = "";
    private final String mZeroString = "0";
    private final String mDotString = ".";
    /**
     * Raw total text, used for display and for the withdraw-all fill; mTotalAmount is its parsed
     * value and is used only for the upper-bound check.
     */
    private String mTotalAmountStr;
    private BigDecimal mTotalAmount;
    private WithdrawPresenter mPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_withdraw_input, container, false));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        mRootLayout = (LinearLayout) view.findViewById(R.id.ll_root_layout);
        mPortraitView = (ImageView) view.findViewById(R.id.iv_head_portrait);
        mNicknameView = (EmojiconTextView) view.findViewById(R.id.tv_nickname);
        mAllWithdrawView = (TextView) view.findViewById(R.id.tv_all_withdraw);
        mWithdrawAccountView = (TextView) view.findViewById(R.id.tv_withdrawal_account);
        mAccountInputEt = (EditText) view.findViewById(R.id.et_withdraw_account);
        mWithDrawBtn = (TextView) view.findViewById(R.id.tv_withdrawal);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.withdraw_to_wx);
        String imageUrl = getArguments().getString("imageUrl");
        String nickname = getArguments().getString("nickname");
        mTotalAmountStr = getArguments().getString("totalAmount");
        // A null argument throws NullPointerException and text such as "abc" throws
        // NumberFormatException. Both leave a zero total, so every amount of 1 or more then fails
        // the total check.
        try {
            mTotalAmount = new BigDecimal(mTotalAmountStr);
        } catch (NumberFormatException | NullPointerException e) {
            mTotalAmount = new BigDecimal(0);
        }
        ImageLoader2.loadCircleImage(getActivity(), imageUrl, mPortraitView, R.mipmap.withdraw_placeholder);
        if (nickname == null) {
            nickname = "";
        }
        mNicknameView.setText(nickname);
        // Runs after parsing, so only the shown text and the withdraw-all fill become "0.00";
        // mTotalAmount is already zero by then.
        if (TextUtils.isEmpty(mTotalAmountStr)) {
            mTotalAmountStr = "0.00";
        }
        String moneyStr = getActivity().getString(R.string.rmb_unit) + mTotalAmountStr;
        mWithdrawAccountView.setText(moneyStr);
        // The fragment is the shared click listener, and onClick tells these three views apart by
        // id.
        mAllWithdrawView.setOnClickListener(this);
        mWithDrawBtn.setOnClickListener(this);
        mRootLayout.setOnClickListener(this);

        mAccountInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty input greys out and disables the button, and both empty branches return
                // before the reshaping steps, which need at least one character.
                if (editable == null) {
                    mWithDrawBtn.setBackgroundDrawable(getResources().getDrawable
                            (R.drawable.btn_orange_disable));
                    mWithDrawBtn.setTextColor(getResources().getColor(R.color.white_light));
                    mWithDrawBtn.setEnabled(false);
                    return;
                }
                if (TextUtils.isEmpty(editable.toString())) {
                    mWithDrawBtn.setBackgroundDrawable(getResources().getDrawable
                            (R.drawable.btn_orange_disable));
                    mWithDrawBtn.setTextColor(getResources().getColor(R.color.white_light));
                    mWithDrawBtn.setEnabled(false);
                    return;
                } else {
                    mWithDrawBtn.setBackgroundDrawable(getResources().getDrawable
                            (R.drawable.btn_orange_enable));
                    mWithDrawBtn.setTextColor(getResources().getColor(R.color.white));
                    mWithDrawBtn.setEnabled(true);
                }

                // Strip a leading zero unless it starts a decimal like "0."
                if (editable.toString().startsWith(mZeroString) && editable.toString().length() > 1 && !
                        mDotString.equals(String.valueOf(editable.toString().charAt(1)))) {
                    // For example "05" becomes "5", while "0" and "0.5" stay as they are. The
                    // cursor moves to the end. The rewrite's own call has cut the decimals, so
                    // this one stops here.
                    String afterStr = editable.toString().substring(1);
                    // setText fires this watcher again on the shorter text, so "005" loses one
                    // zero per pass: first "05", then "5".
                    mAccountInputEt.setText(afterStr);
                    mAccountInputEt.setSelection(mAccountInputEt.length());
                    return;
                }

                // Keep at most two decimal places
                if (editable.toString().contains(mDotString)) {
                    int pos = editable.toString().indexOf(mDotString);
                    // A leading dot gets a zero in front and is cut to two decimals in the same
                    // pass. ".567" becomes "0.567" with pos 1 and lest 4, so it is written back as
                    // "0.56", while ".5" only becomes "0.5".
                    if (pos == 0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(mZeroString).append(editable.toString());
                        String preFxd = sb.toString();
                        pos = preFxd.indexOf(mDotString);
                        int lest = preFxd.length() - pos;
                        if (lest > 3) {
                            preFxd = preFxd.substring(0, pos + 3);
                        }
                        mAccountInputEt.setText(preFxd);
                        mAccountInputEt.setSelection(preFxd.length());
                        return;
                    }
                    // lest counts the dot plus the digits after it, so more than 3 means more than
                    // two decimals: "12.345" has pos 2 and lest 4 and is cut to "12.34". Text
                    // already within two decimals is left alone, which ends the re-entry that
                    // setText causes.
                    int lest = editable.toString().length() - pos;
                    if (lest > 3) {
                        String afterStr = editable.toString().substring(0, pos + 3);
                        mAccountInputEt.setText(afterStr);
                        mAccountInputEt.setSelection(afterStr.length());
                    }
                }
            }
        });
        // The fragment is passed for both constructor parameters, serving as the LoadingView and
        // the BaseCallback.
        mPresenter = new WithdrawPresenter(this, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.ll_root_layout:
                // Tapping outside the field hides the soft keyboard.
                DeviceUtils.hideSoftInput(ZLApplication.getInstance().getApplicationContext(), mRootLayout);
                break;
            case R.id.tv_all_withdraw:
                // The filled total also goes through the watcher, so the button state and the
                // decimal limit apply to it as they do to typed text.
                mAccountInputEt.setText(mTotalAmountStr);
                mAccountInputEt.setSelection(mTotalAmountStr.length());
                break;
            case R.id.tv_withdrawal:
                // Empty or null input shows a prompt toast and sends nothing.
                if (mAccountInputEt.getText() == null || TextUtils.isEmpty(mAccountInputEt.getText()
                        .toString())) {
                    DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string
                            .input_withdraw_account);
                    return;
                }
                mWithdrawAmount = mAccountInputEt.getText().toString();
                BigDecimal amount;
                try {
                    // Pads to exactly two decimals before parsing, so the forwarded text is
                    // uniform: "5" and "5." become "5.00", "5.5" becomes "5.50", and "5.55" is
                    // kept.
                    if (mWithdrawAmount.contains(mDotString)) {
                        int pos = mWithdrawAmount.indexOf(mDotString);
                        if (pos == mWithdrawAmount.length() - 1) {
                            mWithdrawAmount = mWithdrawAmount + "00";
                        } else if (pos == mWithdrawAmount.length() - 2) {
                            mWithdrawAmount = mWithdrawAmount + "0";
                        }
                    } else {
                        mWithdrawAmount = mWithdrawAmount + ".00";
                    }
                    amount = new BigDecimal(mWithdrawAmount);
                    // Checks run in the order minimum, total, then the 20000 cap, and the first
                    // one that fails shows its toast and returns without calling the presenter.
                    // With a total of 300, "500" passes the minimum and fails the total check.
                    if (amount.compareTo(new BigDecimal("1")) < 0) {
                        DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string
                                .withdraw_must_more_than_one_yuan);
                        return;
                    }

                    if (amount.compareTo(mTotalAmount) > 0) {
                        DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string
                                .withdraw_must_less_than_total_amount);
                        return;
                    }

                    if (amount.compareTo(new BigDecimal(20000)) > 0) {
                        DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string
                                .withdraw_must_less_than_twenty_thousand);
                        return;
                    }
                } catch (NumberFormatException e) {
                    // Text that BigDecimal cannot parse gets the same toast as an amount under 1.
                    DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string
                            .withdraw_must_more_than_one_yuan);
                    return;
                }
                // Only reached when all three checks pass; the validated BigDecimal goes to the
                // presenter, while the padded string stays for the result callbacks.
                mPresenter.withdraw(amount);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBaseResult(BaseBean baseBean) {
        // A null bean and any non-zero ret_code both take the failure path.
        if (baseBean == null) {
            onFailure(1, null);
        } else if (baseBean.getRet_code() == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("withdrawAmount", mWithdrawAmount);
            // Success opens the delegate activity with code 243 and failure uses 244; both carry
            // the padded amount and then pop this fragment.
            startDelegateActivityWithBundle(243, bundle);
            FragmentStackUtils.goBack(getActivity());
        } else {
            onFailure(1, null);
        }
    }

    @Override
    public void onFailure(int what, String error) {
        // what and error are ignored, so every failure reaches the next screen the same way: code
        // 244 with the submitted amount.
        Bundle bundle = new Bundle();
        bundle.putString("withdrawAmount", mWithdrawAmount);
        startDelegateActivityWithBundle(244, bundle);
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void showLoading(int id) {
        // Loading display is delegated to the base fragment's dialog for the given id.
        showDialog(id);
    }

    @Override
    public void updateLoadingTip(int id) {
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }
}
