/*
 * Shows the chosen package and then pays for it in two steps. Tapping Alipay asks the server for
 * order info for the goods id. On success, AlipayHelper is given that order info and this
 * activity's handler. The handler receives the payment result string and sets the result text to
 * paid or unfinished.
 */
package com.quarinor.phicloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.GoodsBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.helper.AlipayHelper;
import com.quarinor.phicloud.util.ToastUtils;

import okhttp3.Request;

/**
 * Pays for a VIP package (extra "goods"; an upgrade also carries the "price_didderence" already
 * paid): the server creates the order, Alipay takes the payment, and the result is shown. Only
 * "resultStatus={9000}" counts as paid.
 */
public class PaymentActivity extends BaseActivity {
    private GoodsBean goods;
    private TextView resultText;

    /**
     * msg.obj is read as the payment result string, so any message sent here must carry one.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            // A null result or any other status, including one still being processed, is shown as
            // unfinished.
            boolean paid = result != null && result.contains("resultStatus={9000}");
            resultText.setText(paid ? R.string.pay_success : R.string.pay_unfinished);
            if (paid) {
                ToastUtils.showShortToast(getString(R.string.pay_success));
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        customTitle.setCenterText(getString(R.string.pay_title));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.leftImage.setOnClickListener(this);
        goods = (GoodsBean) getIntent().getSerializableExtra("goods");
        TextView goodsText = (TextView) findViewById(R.id.tv_pay_goods);
        resultText = (TextView) findViewById(R.id.tv_pay_result);
        // The amount already paid is added in brackets only when the extra is present and not
        // empty.
        String difference = getIntent().getStringExtra("price_didderence");
        if (goods != null) {
            goodsText.setText(goods.getTitle() + "  " + goods.getPrice()
                    + (TextUtils.isEmpty(difference) ? "" : "  (" + getString(R.string.pay_paid, difference) + ")"));
        }
        findViewById(R.id.tv_pay_alipay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();
        } else if (id == R.id.tv_pay_alipay && goods != null) {
            // The loading text stays until the order request fails or the handler reports a
            // payment result.
            resultText.setText(R.string.loading);
            ApiManager.getInstance().loadTwoStrings("alipay", goods.getId(), new JsonCallback(new ApiCallback() {
                @Override
                public void onRequestStart(Request request, int id) {
                }

                @Override
                public void onSuccess(String orderInfo, MetadataBean meta, String message) {
                    // On success the response data is the order info string, passed unchanged to
                    // Alipay.
                    new AlipayHelper(PaymentActivity.this, handler).pay(orderInfo);
                }

                @Override
                public void onFailure(String data, MetadataBean meta, String message) {
                    resultText.setText(getString(R.string.load_failed) + " " + message);
                }
            }));
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a payment result still queued after the screen is closed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
