/*
 * Shows one link in three forms, a short URL, a long URL or a QR code image, behind three tabs
 * over a dimmed background. setDate fills all three forms. onClick then switches which form is
 * visible, copies the selected URL to the clipboard with a toast, or hides the whole view. The
 * selected tab is kept in no field: the text colors that onClick sets are the state, and the copy
 * branch reads them back to choose which text to copy.
 */
package com.quarinor.zlapp.views;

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

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.utils.DeviceUtils;

public class ShareUrlView extends RelativeLayout implements View.OnClickListener {

    private TextView shortTab;
    private TextView longTab;
    private TextView qrcodeTab;
    private LinearLayout shortUrlLayout;
    private TextView shortUrlText;
    private TextView longUrlText;
    private ImageView qrcodeImage;
    private LinearLayout bottomLayout;
    private TextView cancelButton;
    private TextView copyButton;
    /**
     * Shown only while the QR code tab is selected, in place of bottomLayout.
     */
    private TextView cancelQrcodeButton;

    public ShareUrlView(Context context) {
        super(context);
        initViews();
        bindListeners();
    }

    public ShareUrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        bindListeners();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_shareurl, this);
        // Black at alpha 0x44 dims whatever lies behind the view.
        setBackgroundColor(Color.parseColor("#44000000"));

        shortTab = (TextView) findViewById(R.id.tv_short);
        longTab = (TextView) findViewById(R.id.tv_long);
        qrcodeTab = (TextView) findViewById(R.id.tv_qrcode);
        shortUrlLayout = (LinearLayout) findViewById(R.id.ll_short_url);
        shortUrlText = (TextView) findViewById(R.id.tv_short_url);
        longUrlText = (TextView) findViewById(R.id.tv_long_url);
        qrcodeImage = (ImageView) findViewById(R.id.iv_qrcode);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        copyButton = (TextView) findViewById(R.id.tv_copy_url);
        cancelQrcodeButton = (TextView) findViewById(R.id.tv_cancel_qrcode);
    }

    /**
     * Every clickable child sends its clicks to this view's onClick, which dispatches on the view
     * id.
     */
    private void bindListeners() {
        shortTab.setOnClickListener(this);
        longTab.setOnClickListener(this);
        qrcodeTab.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        cancelQrcodeButton.setOnClickListener(this);
    }

    // The selected tab is tracked by its text color: black means not selected.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_short:
                // Acts only when this tab is black, so tapping the tab that is already selected
                // changes nothing. It turns this tab theme_orange and the other two black, then
                // shows the short URL row and the bottom bar.
                if (shortTab.getCurrentTextColor() == getResources().getColor(R.color.black)) {
                    shortTab.setTextColor(getResources().getColor(R.color.theme_orange));
                    longTab.setTextColor(getResources().getColor(R.color.black));
                    qrcodeTab.setTextColor(getResources().getColor(R.color.black));

                    shortUrlLayout.setVisibility(View.VISIBLE);
                    longUrlText.setVisibility(View.GONE);
                    qrcodeImage.setVisibility(View.GONE);

                    bottomLayout.setVisibility(View.VISIBLE);
                    cancelQrcodeButton.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_long:
                // Same pattern as the short tab, but it shows the long URL text.
                if (longTab.getCurrentTextColor() == getResources().getColor(R.color.black)) {
                    shortTab.setTextColor(getResources().getColor(R.color.black));
                    longTab.setTextColor(getResources().getColor(R.color.theme_orange));
                    qrcodeTab.setTextColor(getResources().getColor(R.color.black));

                    shortUrlLayout.setVisibility(View.GONE);
                    longUrlText.setVisibility(View.VISIBLE);
                    qrcodeImage.setVisibility(View.GONE);

                    bottomLayout.setVisibility(View.VISIBLE);
                    cancelQrcodeButton.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_qrcode:
                // The QR code tab hides bottomLayout, so copy cannot be tapped while it is
                // selected, and it shows its own cancel button instead.
                if (qrcodeTab.getCurrentTextColor() == getResources().getColor(R.color.black)) {
                    shortTab.setTextColor(getResources().getColor(R.color.black));
                    longTab.setTextColor(getResources().getColor(R.color.black));
                    qrcodeTab.setTextColor(getResources().getColor(R.color.orange));

                    shortUrlLayout.setVisibility(View.GONE);
                    longUrlText.setVisibility(View.GONE);
                    qrcodeImage.setVisibility(View.VISIBLE);

                    bottomLayout.setVisibility(View.GONE);
                    cancelQrcodeButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_cancel:
                // Both cancel buttons only set the view to GONE, so the URLs and image stay loaded
                // for the next time it is shown.
                this.setVisibility(View.GONE);
                break;
            case R.id.tv_cancel_qrcode:
                this.setVisibility(View.GONE);
                break;
            case R.id.tv_copy_url:
                // The tab colored theme_orange decides which text is copied. If neither the short
                // tab nor the long tab has that color, nothing is copied, yet the view still
                // closes.
                if (shortTab.getCurrentTextColor() == getResources().getColor(R.color.theme_orange)) {
                    copyToClipboard(shortUrlText.getText().toString());
                } else if (longTab.getCurrentTextColor() == getResources()
                        .getColor(R.color.theme_orange)) {
                    copyToClipboard(longUrlText.getText().toString());
                }
                this.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch, so taps on the dimmed area neither close the view nor reach the
        // views underneath. Only the cancel and copy buttons close it.
        return true;
    }

    private void copyToClipboard(String content) {
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(
                Context.CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held with this plain text, and the toast confirms it.
        cmb.setText(content);
        DeviceUtils.showShortToast(getContext(), R.string.copy_success);
    }

    /**
     * Sets all three forms at once, whatever tab is selected. The copy action later reads the text
     * back from these views, so the strings passed here are the ones that get copied.
     */
    public void setDate(String shortUrl, String longUrl, Bitmap qrcodeBitmap) {
        shortUrlText.setText(shortUrl);
        longUrlText.setText(longUrl);
        qrcodeImage.setImageBitmap(qrcodeBitmap);
    }

}
