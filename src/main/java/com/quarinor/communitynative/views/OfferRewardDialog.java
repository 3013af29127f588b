/*
 * Modal dialog that asks for a whole-number reward price. The constructor inflates the layout and
 * wires the buttons, and a text watcher strips a leading zero and keeps the Sure button enabled
 * only while the field has text. Results go to an optional OnOfferRewardClickListener. Sure passes
 * the dialog and the typed string and leaves closing to the listener, while Cancel always closes
 * the dialog.
 */
package com.quarinor.communitynative.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.utils.CommonUtils;

public class OfferRewardDialog extends Dialog implements View.OnClickListener {


    private OnOfferRewardClickListener mOnOfferRewardClickListener;
    private EditText mPriceEditText;
    private Button mSureButton;
    private Button mCancelButton;

    public OfferRewardDialog(@NonNull Context context) {
        this(context, R.style.ZLDialog);
    }

    public OfferRewardDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Taps outside the window do not close it.
        setCanceledOnTouchOutside(false);
        initWidget();
    }

    public void setOnOfferRewardClickListener(OnOfferRewardClickListener onOfferRewardClickListener) {
        mOnOfferRewardClickListener = onOfferRewardClickListener;
    }

    public void setHintContent(String hintStr) {
        mPriceEditText.setHint(hintStr);
    }

    private void initWidget() {
        setContentView(R.layout.layout_offer_reward_dialog);
        mPriceEditText = (EditText) findViewById(R.id.et_reward_price);
        mSureButton = (Button) findViewById(R.id.bt_sure);
        mCancelButton = (Button) findViewById(R.id.bt_cancel);
        mSureButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        // Starts disabled and grey to match the empty field; afterTextChanged keeps this state in
        // step afterwards.
        mSureButton.setEnabled(false);
        mSureButton.setTextColor(getContext().getResources().getColor(R.color.warm_grey));
        // Number class input without decimal or sign flags, so only digits can be typed.
        mPriceEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPriceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("duruochen", "afterTextChanged");
                // Drops one leading zero when more than one character is present, so "05" becomes
                // "5". setText re-enters this watcher, so "007" loses a zero on each pass until it
                // is "7"; a lone "0" stays.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    String newText = s.subSequence(1, s.length()).toString();
                    mPriceEditText.setText(newText);
                    mPriceEditText.setSelection(1);
                }
                // Orange and enabled for any non-empty text, grey and disabled when cleared.
                if (s.length() > 0) {
                    mSureButton.setEnabled(true);
                    mSureButton.setTextColor(getContext().getResources().getColor(R.color.theme_orange));
                } else {
                    mSureButton.setEnabled(false);
                    mSureButton.setTextColor(getContext().getResources().getColor(R.color.warm_grey));
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Puts focus in the price field once the window is shown.
        mPriceEditText.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Sure does not dismiss; the listener gets the dialog so it can check the price and close
        // it itself. The keyboard is hidden only when a listener is set.
        if (v.getId() == R.id.bt_sure) {
            if (mOnOfferRewardClickListener != null) {
                CommonUtils.hideSoftInputFromWindow(getContext(), mPriceEditText);
                mOnOfferRewardClickListener.onSure(this, mPriceEditText.getText().toString());
            }
        } else if (v.getId() == R.id.bt_cancel) {
            if (mOnOfferRewardClickListener != null) {
                CommonUtils.hideSoftInputFromWindow(getContext(), mPriceEditText);
                mOnOfferRewardClickListener.onCancel();
            }
            // Runs whether or not a listener is set.
            dismiss();
        }
    }

    public interface OnOfferRewardClickListener {
        void onSure(OfferRewardDialog offerRewardDialog, String price);

        void onCancel();
    }
}
