/*
 * Shows the stored user's membership line, then fills a privilege grid and a package list from two
 * server calls started in onCreate. Each list lives in a field that its adapter wraps, so a reply
 * refills the list in place and notifies the adapter. Both calls share one status text, which
 * reads "loading" at first. Any success hides it and any failure shows the failure message through
 * the shared ListCallback base. Because both replies write to the same view, the reply handled
 * last decides what it shows.
 */
package com.quarinor.phicloud.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.GoodsAdapter;
import com.quarinor.phicloud.adapter.PrivilegeAdapter2;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.GoodsBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.PrivilegeBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.UserSession;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * The VIP centre: the user's membership and expiry, the privileges, and the packages on sale; a
 * package's "open" button leads to PaymentActivity. Lists that fail to load show why.
 */
public class VIPActivity extends BaseActivity {
    /**
     * The adapters hold these same list objects, so the lists are cleared and refilled when data
     * arrives and are never reassigned.
     */
    private final List<PrivilegeBean> privileges = new ArrayList<>();
    private final List<GoodsBean> goods = new ArrayList<>();
    private PrivilegeAdapter2 privilegeAdapter;
    private GoodsAdapter goodsAdapter;
    /**
     * Shared by both requests' callbacks, which is why it is a field rather than a local.
     */
    private TextView stateText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        customTitle.setCenterText(getString(R.string.vip_title));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.leftImage.setOnClickListener(this);
        TextView userText = (TextView) findViewById(R.id.tv_vip_user);
        UserBean user = UserSession.loadUser();
        // userType "1" shows the no-membership text, and any other value shows the stored expiry
        // date. Comparing from the literal side means a null userType takes the expiry branch
        // instead of throwing.
        userText.setText(user.getNickname() + "  " + ("1".equals(user.getUserType())
                ? getString(R.string.vip_none) : getString(R.string.vip_expiry, user.getExpiredDate())));
        stateText = (TextView) findViewById(R.id.tv_vip_state);
        privilegeAdapter = new PrivilegeAdapter2(this, privileges);
        ((GridView) findViewById(R.id.gv_vip_privilege)).setAdapter(privilegeAdapter);
        goodsAdapter = new GoodsAdapter(this, goods);
        ((ListView) findViewById(R.id.lv_vip_goods)).setAdapter(goodsAdapter);
        stateText.setText(R.string.loading);
        // Privileges come from resetNoArgs and packages from syncNoArgs. The two calls are started
        // back to back, and each reply is handled only by its own callback.
        ApiManager.getInstance().resetNoArgs(new JsonCallback(new ListCallback() {
            @Override
            public void onSuccess(String data, MetadataBean meta, String message) {
                // The old contents are dropped first, so a repeated reply replaces the rows
                // instead of adding duplicates. The data string is parsed as a JSON array of
                // PrivilegeBean.
                privileges.clear();
                privileges.addAll(JsonUtils2.fromJsonArray(PrivilegeBean.class, data));
                privilegeAdapter.notifyDataSetChanged();
                stateText.setVisibility(View.GONE);
            }
        }));
        ApiManager.getInstance().syncNoArgs(new JsonCallback(new ListCallback() {
            @Override
            public void onSuccess(String data, MetadataBean meta, String message) {
                // Same clear-then-fill pattern as the privileges, parsing the reply as a JSON
                // array of GoodsBean.
                goods.clear();
                goods.addAll(JsonUtils2.fromJsonArray(GoodsBean.class, data));
                goodsAdapter.notifyDataSetChanged();
                stateText.setVisibility(View.GONE);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img) {
            finish();
        }
    }

    /**
     * Base shared by both requests. It ignores the start of a request and turns any failure into a
     * visible status line, so each request supplies only onSuccess.
     */
    private abstract class ListCallback implements ApiCallback {
        @Override
        public void onRequestStart(Request request, int id) {
        }

        @Override
        public void onFailure(String data, MetadataBean meta, String message) {
            stateText.setVisibility(View.VISIBLE);
            // For example, a failure message "timeout" shows as the load_failed string, a space,
            // and then "timeout".
            stateText.setText(getString(R.string.load_failed) + " " + message);
        }
    }
}
