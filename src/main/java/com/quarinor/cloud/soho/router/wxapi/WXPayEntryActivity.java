/*
 * Receives WeChat payment callbacks and turns each pay result into a PayResultFragment shown
 * inside this activity, while any other response just closes it. Both onCreate and onNewIntent
 * hand the incoming intent to the WeChat API, which calls back onResp on this handler.
 */
package com.quarinor.cloud.soho.router.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.fragments.ConfirmPayFragment;
import com.quarinor.zlapp.fragments.PayResultFragment;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat pay callback activity (the SDK finds it by the name {package}.wxapi.WXPayEntryActivity).
 * PayManager.payWithWeChat hands the order to WeChat; the result arrives here and is shown by
 * PayResultFragment, as ConfirmPayFragment does for Alipay ("payWay", "isSuccessFromPayClient",
 * and "prePayId" for the order query).
 */
public class WXPayEntryActivity extends FragmentActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        api = WXAPIFactory.createWXAPI(this, RouterSession.WECHAT_APP_ID);
        // When the API cannot handle the launching intent, the activity closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Unlike onCreate, a false result is ignored here, so the activity keeps its current
        // content.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses lead to the result page, and any other response type closes the
        // activity.
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            finish();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("payWay", ConfirmPayFragment.PAY_WAY_WECHAT);
        // Only ERR_OK counts as success, so a cancel or any error code gives false.
        bundle.putBoolean("isSuccessFromPayClient", resp.errCode == BaseResp.ErrCode.ERR_OK);
        // prePayId is added only when resp is a PayResp, so otherwise the bundle lacks it.
        if (resp instanceof PayResp) {
            bundle.putString("prePayId", ((PayResp) resp).prepayId);
        }
        // The activity stays open, showing the result page in rootView of activity_base.
        FragmentStackUtils.replaceFragment(this, R.id.rootView, new PayResultFragment(), bundle);
    }
}
