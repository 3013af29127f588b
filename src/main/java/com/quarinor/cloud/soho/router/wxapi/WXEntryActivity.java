package com.quarinor.cloud.soho.router.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat entry activity (the SDK finds it by the name {package}.wxapi.WXEntryActivity).
 * Opened by SharedBindWxAccountFragment with "requestCode" 1000, it asks WeChat for a login code;
 * WeChat answers here, and a granted code opens the binding confirmation page
 * (DelegateActivity F_CONFIRM_BINDING with "code"). Share results only close it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /** The request code of the WeChat account binding. */
    public static final int REQUEST_BIND_ACCOUNT = 1000;

    private static final String AUTH_SCOPE = "snsapi_userinfo";
    private static final String AUTH_STATE = "wx_bind_withdraw_account";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, RouterSession.WECHAT_APP_ID, true);
        api.registerApp(RouterSession.WECHAT_APP_ID);
        if (getIntent().getIntExtra("requestCode", 0) == REQUEST_BIND_ACCOUNT) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = AUTH_SCOPE;
            req.state = AUTH_STATE;
            if (!api.sendReq(req)) {
                Toast.makeText(this, R.string.install_wx_first, Toast.LENGTH_SHORT).show();
            }
            finish();
            return;
        }
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Bundle bundle = new Bundle();
            bundle.putString("code", ((SendAuth.Resp) resp).code);
            Intent intent = new Intent(this, DelegateActivity.class);
            intent.putExtra("type", DelegateActivity.F_CONFIRM_BINDING);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        }
        finish();
    }
}
