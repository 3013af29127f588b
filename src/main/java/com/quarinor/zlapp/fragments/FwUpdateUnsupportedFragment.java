/*
 * Shows the firmware update screen for a router that cannot update online. The screen names the
 * router model and shows a message that contains the router's LAN IP. It posts a ThemeColorEvent
 * with the orange theme when created and one with the normal theme when destroyed, so other
 * subscribers recolor while it is open. The back icon is its only control.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.ThemeColorEvent;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 不支持在线升级的固件更新页面
 *
 */

public class FwUpdateUnsupportedFragment extends BaseFragment implements View.OnClickListener {

    private ProgressBar progressBar;
    private TextView titleView;
    private TextView contentView;
    private ImageView backButton;
    private TextView routerNameView;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_firmware_update, container, false));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted in onCreate, before any view exists, so subscribers change color before this
        // screen is drawn.
        EventBus.getDefault().post(new ThemeColorEvent(getResources().getColor(R.color.theme_orange)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sets the normal theme color again when the screen goes away.
        EventBus.getDefault().post(new ThemeColorEvent(getResources().getColor(R.color.theme)));
    }

    @Override
    protected void bindViews(final View view) {
        super.bindViews(view);
        progressBar = (ProgressBar) view.findViewById(R.id.firmware_update_progress);
        titleView = (TextView) view.findViewById(R.id.firmware_update_title);
        contentView = (TextView) view.findViewById(R.id.firmware_update_content);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        routerNameView = (TextView) view.findViewById(R.id.router_name);
        // If the router info or its model is missing, the name view keeps its layout text.
        if (RouterSession.getInstance().getRouterInfo() != null
                && RouterSession.getInstance().getRouterInfo().getMODEL() != null) {
            String text = String.format(getString(R.string.fw_upgrade_router_name),
                    RouterSession.getInstance().getRouterInfo().getMODEL());
            routerNameView.setText(text);
        }
        // The action bar and back icon are restyled for this screen only.
        actionBar.setBackgroundColor(getResources().getColor(R.color.fw_upgrade_bg));
        backButton.setImageDrawable(getResources().getDrawable(R.drawable.fw_update_back_selector));
        titleView.setText(R.string.dialog_title_firmware_update);
        titleView.setTextColor(getResources().getColor(R.color.theme));
        contentView.setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    protected void initData() {
        super.initData();
        // The progress bar is removed and the title made INVISIBLE, so the title still takes up
        // its space in the layout.
        progressBar.setVisibility(View.GONE);
        titleView.setVisibility(View.INVISIBLE);
        // Without router info an empty string is put into the message where the LAN IP would go.
        String lanIp = RouterSession.getInstance().getRouterInfo() == null ? ""
                : RouterSession.getInstance().getRouterInfo().getLANIP();
        String text = String.format(getString(R.string.web_upgrade_unsupport), lanIp);
        contentView.setText(text);
    }

    @Override
    public void onClick(final View v) {
        // Back is the only click that is handled.
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            default:
                break;
        }
    }
}
