/*
 * Share-link panel with three tabs (short URL, long URL and QR code) and actions to copy or
 * cancel. The selected tab is recorded only through text colour: the chosen tab turns orange and
 * the others black. Both the tab handlers and the copy action read those colours back. setDate
 * fills the two URL texts and the QR bitmap; cancel and copy hide the panel with GONE.
 */
package com.quarinor.communitynative.views;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.utils.CommonUtils;

public class ShareUrlView extends RelativeLayout implements View.OnClickListener {

    private TextView mShortTextView;
    private TextView mLongTextView;
    private TextView mQrcodeTextView;
    private LinearLayout mShortLayout;
    private TextView mShortUrlTextView;
    private TextView mLongUrlTextView;
    private ImageView mQrcodeImage;
    private LinearLayout mBottomLayout;
    private TextView mCancelTextView;
    private TextView mCancelQrcodeTextView;
    private TextView mCopyUrlTextView;

    /**
     * Both constructors run init and then initWork, since the listeners are attached to views that
     * init looks up.
     */
    public ShareUrlView(Context context) {
        super(context);
        init();
        initWork();
    }

    public ShareUrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initWork();
    }

    private void init() {
        View.inflate(getContext(), R.layout.view_shareurl, this);
        setBackgroundColor(Color.parseColor("#44000000"));
        mShortTextView = (TextView) findViewById(R.id.tv_short);
        mLongTextView = (TextView) findViewById(R.id.tv_long);
        mQrcodeTextView = (TextView) findViewById(R.id.tv_qrcode);
        mShortLayout = (LinearLayout) findViewById(R.id.ll_short_url);
        mShortUrlTextView = (TextView) findViewById(R.id.tv_short_url);
        mLongUrlTextView = (TextView) findViewById(R.id.tv_long_url);
        mQrcodeImage = (ImageView) findViewById(R.id.iv_qrcode);
        mBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        mCancelTextView = (TextView) findViewById(R.id.tv_cancel);
        mCopyUrlTextView = (TextView) findViewById(R.id.tv_copy_url);
        mCancelQrcodeTextView = (TextView) findViewById(R.id.tv_cancel_qrcode);
    }

    private void initWork() {
        mShortTextView.setOnClickListener(this);
        mLongTextView.setOnClickListener(this);
        mQrcodeTextView.setOnClickListener(this);
        mCancelTextView.setOnClickListener(this);
        mCopyUrlTextView.setOnClickListener(this);
        mCancelQrcodeTextView.setOnClickListener(this);
    }

    /**
     * Consuming every touch keeps taps from reaching views underneath; tapping the backdrop does
     * not close this panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // A tab reacts only while its text is black, i.e. while it is not selected, so tapping the
        // current tab again changes nothing. The short and long tabs show the copy/cancel bar; the
        // QR tab hides it and shows its own cancel button.
        if (v.getId() == R.id.tv_short) {
            if (mShortTextView.getCurrentTextColor() == getResources().getColor(R.color.black)) {
                mShortTextView.setTextColor(getResources().getColor(R.color.theme_orange));
                mLongTextView.setTextColor(getResources().getColor(R.color.black));
                mQrcodeTextView.setTextColor(getResources().getColor(R.color.black));
                mShortLayout.setVisibility(VISIBLE);
                mLongUrlTextView.setVisibility(GONE);
                mQrcodeImage.setVisibility(GONE);
                mBottomLayout.setVisibility(VISIBLE);
                mCancelQrcodeTextView.setVisibility(GONE);
            }
        } else if (v.getId() == R.id.tv_long) {
            if (mLongTextView.getCurrentTextColor() == getResources().getColor(R.color.black)) {
                mShortTextView.setTextColor(getResources().getColor(R.color.black));
                mLongTextView.setTextColor(getResources().getColor(R.color.theme_orange));
                mQrcodeTextView.setTextColor(getResources().getColor(R.color.black));
                mShortLayout.setVisibility(GONE);
                mLongUrlTextView.setVisibility(VISIBLE);
                mQrcodeImage.setVisibility(GONE);
                mBottomLayout.setVisibility(VISIBLE);
                mCancelQrcodeTextView.setVisibility(GONE);
            }
        } else if (v.getId() == R.id.tv_qrcode) {
            if (mQrcodeTextView.getCurrentTextColor() == getResources().getColor(R.color.black)) {
                mShortTextView.setTextColor(getResources().getColor(R.color.black));
                mLongTextView.setTextColor(getResources().getColor(R.color.black));
                // The QR tab turns R.color.orange, not theme_orange, so neither copy branch below
                // matches this selection.
                mQrcodeTextView.setTextColor(getResources().getColor(R.color.orange));
                mShortLayout.setVisibility(GONE);
                mLongUrlTextView.setVisibility(GONE);
                mQrcodeImage.setVisibility(VISIBLE);
                mBottomLayout.setVisibility(GONE);
                mCancelQrcodeTextView.setVisibility(VISIBLE);
            }
        } else if (v.getId() == R.id.tv_cancel) {
            setVisibility(View.GONE);
        } else if (v.getId() == R.id.tv_copy_url) {
            // The URL copied belongs to whichever of the short or long tab is theme_orange. If
            // neither is, nothing is copied, and the panel is hidden either way.
            if (mShortTextView.getCurrentTextColor() == getResources().getColor(R.color.theme_orange)) {
                copyUrl(mShortUrlTextView.getText().toString());
            } else if (mLongTextView.getCurrentTextColor() == getResources().getColor(R.color.theme_orange)) {
                copyUrl(mLongUrlTextView.getText().toString());
            }
            setVisibility(View.GONE);
        } else if (v.getId() == R.id.tv_cancel_qrcode) {
            setVisibility(View.GONE);
        }
    }

    /**
     * Puts the URL on the system clipboard as plain text and confirms with a toast.
     */
    private void copyUrl(String url) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(url);
        CommonUtils.showToast(getContext(), R.string.copy_success);
    }

    /**
     * Inputs are shown as given; the two URL texts set here are what the copy action later reads
     * back.
     */
    public void setDate(String shortUrl, String longUrl, Bitmap qrcodeBitmap) {
        mShortUrlTextView.setText(shortUrl);
        mLongUrlTextView.setText(longUrl);
        mQrcodeImage.setImageBitmap(qrcodeBitmap);
    }
}
