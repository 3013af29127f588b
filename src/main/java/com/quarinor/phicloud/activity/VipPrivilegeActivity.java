/*
 * Shows the VIP privilege screen: a fixed list of five privilege entries in a list view, a web
 * view loading the member content page, and an open button. onCreate fills the list before
 * initViews so the adapter receives the populated data. Clicks on the title's back image finish
 * the screen, while the open button starts VipRechargeSuccessActivity.
 */
package com.quarinor.phicloud.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.PrivilegeAdapter;
import com.quarinor.phicloud.api.ApiService;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.MainItemBean;
import com.quarinor.phicloud.view.MyListView;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class VipPrivilegeActivity extends BaseActivity {

    private WebView webView;
    private TextView openButton;
    private MyListView listView;

    private PrivilegeAdapter adapter;
    private List<MainItemBean> privilegeItems = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip_privilege);

        loadPrivilegeItems();
        initViews();
    }

    /**
     * Builds the entries in order with ids 0 to 4, each pairing an icon with a title and
     * description; it appends, so calling it twice would duplicate the rows.
     */
    private void loadPrivilegeItems() {
        privilegeItems.add(new MainItemBean(0, R.drawable.privilege_icon_folder_default, "超大存储空间", "VIP会员可享有最大2T存储容量，容量有效期和会员时长一致。"));
        privilegeItems.add(new MainItemBean(1, R.drawable.privilege_icon_video_default, "手机视频备份", "VIP会员可在Android、iPhone、iPad的客户端，对拍摄视频开启自动备份功能。"));
        privilegeItems.add(new MainItemBean(2, R.drawable.privilege_icon_delete_default, "回收站特权", "普通用户回收站文件保存天数为7天，升级VIP会员后延长至30天。"));
        privilegeItems.add(new MainItemBean(3, R.drawable.privilege_icon_share_default, "分享链接有效期", "普通用户分享链接有效期保存天数为7天，升级VIP会员后延长至30天。"));
        privilegeItems.add(new MainItemBean(4, R.drawable.privilege_icon_member_default, "尊贵身份标识", "VIP会员身份标识是会员用户的专属身份标识，开通后即可点亮身份标识。"));

    }

    /**
     * The title bar comes from the base class and this activity handles its left image clicks in
     * onClick.
     */
    private void initViews() {
        customTitle.setCenterText(getString(R.string.vip_privilege));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.leftImage.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.web_privilege);
        listView = (MyListView) findViewById(R.id.main_list);
        openButton = (TextView) findViewById(R.id.tv_open);

        openButton.setOnClickListener(this);

        adapter = new PrivilegeAdapter(this, privilegeItems);
        listView.setAdapter(adapter);

        initWebView();
    }

    private void initWebView() {
        // JavaScript is enabled, zoom is disabled, and the page is laid out with a wide viewport
        // scaled to fit the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);

        webView.loadUrl(ApiService.memberContentUrl);
    }

    @Override
    public void onClick(View v) {
        // Only the title back image and the open button are handled; other views that call this
        // listener do nothing.
        if (v.getId() == R.id.title_left_img) {
            finish();

        } else if (v.getId() == R.id.tv_open) {
            startActivity(new Intent(this, VipRechargeSuccessActivity.class));

        }
    }
}
