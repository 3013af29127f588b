/*
 * Diagnostic screen that places a FactoryinfoFragment, with no arguments, into the layout's
 * container. The back key goes through the fragment stack helper. It extends AppCompatActivity
 * directly rather than the app's base activity, so none of the base class's page setup applies
 * here.
 */
package com.quarinor.zlapp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.fragments.FactoryinfoFragment;
import com.quarinor.zlapp.utils.FragmentStackUtils;

public class FactoryInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * A format string whose single %s takes a host prefix in front of the path and query.
     */
    public static String MARKET_URL = "%s/appmall.php?channel_type=android&agentid=Njg3OQ==";
    public static String COMMUNITY_URL = "https://bbs.example/";

    private final String[] infoLabels = {"点击测试友盟打点 ", "点击测试友盟打点 ", "targetSdkVersion: ", "渠道号：",
            "APP后台服务器：", "云账号服务器：", "云账号设备服务器：", "FLAVOR：", "BUILD_TYPE：", "UMENG_APPKEY：", "UMENG_CHANNEL：", "支持百川：", "Bugly", "BUGLY_APPID：",
            "BUGLY_ENABLE_DEBUG：", "个推", "PUSH_APPID：", "PUSH_APPKEY：", "PUSH_APPSECRET：", "android:authorities：", "远程开关状态：", "远程路由信息：",
            "友盟推送Device token：", "商城社区当前环境：", "商城url：", "社区url：", "K码url:", "是否为X5内核：", "下载X5状态："};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.factory_info_layout);
        // A null bundle is passed, so the fragment starts without arguments.
        FragmentStackUtils.replaceFragment(this, R.id.activity_factory_info, new FactoryinfoFragment(), null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onBackPressed() {
        FragmentStackUtils.goBack(this);
    }
}
