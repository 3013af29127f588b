/*
 * Switches the router to "wisp" operation mode using one access point picked from a scan list. The
 * screen shows that network's SSID and asks for its password unless its security mode is
 * "noEncryp". The save button validates the password, records the phone's current Wi-Fi SSID and
 * BSSID, builds an ordered parameter map and, after a confirm dialog, hands the map to
 * RouterSettingPresenter2.switchOperationMode with this fragment as the WirelessView. Of the
 * callbacks, only the WirelessExapndSetModel one has a body. On success it marks the session as
 * wisp, starts RebootManager's staged reconnect and pops two fragments off the stack.
 */
package com.quarinor.zlapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.rebootsdk.callback.StageListener;
import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.events.ToggleEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.router.ApModel;
import com.quarinor.zlapp.models.router.SettingNetworkTypeGetModel;
import com.quarinor.zlapp.models.router.WirelessExapndSetModel;
import com.quarinor.zlapp.models.router.WirelessExpandModel;
import com.quarinor.zlapp.presenter.RouterSettingPresenter2;
import com.quarinor.zlapp.presenter.view.WirelessView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WifiUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.TitleField;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ApExpandFragment extends BaseFragment implements WirelessView {

    private TitleField nameField;
    private TitleField passwordField;
    private LinearLayout bottomLayout;

    private Button saveAgainButton;


    /**
     * The scanned network passed under "router". A securityMode of "noEncryp" decides throughout
     * whether a password is shown, checked and sent.
     */
    private ApModel.AccessPoint accessPoint;

    private RouterSettingPresenter2 wispPresenter;

    /**
     * These hold the phone's current Wi-Fi SSID and BSSID at save time, not the target network's.
     * They are handed to rebootWithBssid after success.
     */
    private String ssid = "";
    private String bssid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ap_expand, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        this.nameField = (TitleField) view.findViewById(R.id.tf_name);
        this.passwordField = (TitleField) view.findViewById(R.id.tf_password);
        this.saveAgainButton = (Button) view.findViewById(R.id.try_save_again);
        saveAgainButton.setOnClickListener(this);
        this.bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);

        accessPoint = (ApModel.AccessPoint) getArguments().getSerializable("router");
        // For an open network the password field is hidden and the name field takes the bottom
        // line in its place.
        if ("noEncryp".equals(accessPoint.getSecurityMode())) {
            nameField.setBottomLineVisibility(true);
            nameField.setShowLine(false);
            passwordField.setVisibility(View.GONE);
        }
        nameField.setContent(accessPoint.getSsid());

    }

    @Override
    protected void initData() {
        super.initData();

        titleView.setText(R.string.wireless_expand_sure);

        wispPresenter = new RouterSettingPresenter2();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.try_save_again:

                // validatePassword returns -1 when the password is acceptable; any other value is
                // a string resource id shown as a toast.
                int result = validatePassword(passwordField.getContent());
                if (result != -1) {
                    DeviceUtils.showToast(ZLApplication.getInstance(), result);
                    return;
                }

                // Captured at the moment of saving, before anything is sent to the router, and
                // later passed to rebootWithBssid.
                ssid = WifiUtils.getCurrentSsid(getContext());
                bssid = WifiUtils.getCurrentBssid(getContext());
                submitWispSettings();

                break;


            default:
                break;
        }

    }

    /**
     * Returns -1 for an open network without looking at pwd. Otherwise an empty or null pwd gives
     * password_is_empty, and any character outside 32..126 gives wifi_pwd_illegal before the
     * length is checked. For example, "abc" passes the character check but fails the length check
     * with expand_wifi_password.
     */
    private int validatePassword(String pwd) {
        if (accessPoint != null && "noEncryp".equals(accessPoint.getSecurityMode())) {
            return -1;
        }

        if (!TextUtils.isEmpty(pwd)) {
            for (int i = 0; i < pwd.length(); i++) {
                int ch = pwd.codePointAt(i);
                // only printable ASCII characters are allowed
                if (ch < 32 || ch > 126) {
                    return R.string.wifi_pwd_illegal;
                }
            }

            // The allowed length is 8 to 63 characters inclusive: 8 and 63 pass, while 7 and 64
            // fail.
            if (pwd.length() < 8 || pwd.length() > 63) {
                return R.string.expand_wifi_password;
            }
        } else {
            return R.string.password_is_empty;
        }

        return -1;

    }

    private void submitWispSettings() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        // Stays null for an open network, so fillWispParams leaves the password key out
        // altogether.
        String pwd = null;
        if (!"noEncryp".equals(accessPoint.getSecurityMode())) {
            pwd = passwordField.getContent();
        }

        fillWispParams(accessPoint.getConnType(), accessPoint.getSsid(), accessPoint.getBssid(),
                accessPoint.getSecurityMode(), accessPoint.getEncryptAlgo(), pwd, params);

        startExpand(R.string.expand_tip, params);

    }

    /**
     * Puts keys in insertion order: operationMode, connType, ssid, then an optional bssid,
     * securityMode, encryptAlgo and an optional password. SSID and password are URL-encoded with
     * the one-argument URLEncoder.encode, which uses the platform default charset. An empty or
     * null bssid is skipped, and a null encryptAlgo is sent as "".
     */
    private void fillWispParams(String conType, String ssid, String bssid,
                                String secuMode, String encAlgo,
                                String password,
                                LinkedHashMap<String, String> params) {
        params.put("operationMode", "wisp");
        params.put("connType", conType);
        params.put("ssid", URLEncoder.encode((ssid)));

        if (!TextUtils.isEmpty(bssid)) {
            params.put("bssid", bssid);
        }

        params.put("securityMode", secuMode);
        params.put("encryptAlgo", encAlgo == null ? "" : encAlgo);

        if (password != null) {
            params.put("password", URLEncoder.encode((password)));
        }
    }


    /**
     * Nothing is sent until the user confirms; cancel only closes the dialog. On confirm a
     * progress dialog is shown, and the WirelessExapndSetModel handler below dismisses it.
     */
    public void startExpand(int tipId, final Map<String, String> params) {
        DialogManager.getInstance().showConfirmDialogById(getContext(), tipId, new ConfirmDialog2.ConfirmClickCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                UMengUtils.logEvent(ZLApplication.getInstance(), "WISP_EXEC_START");
                showDialog(R.string.expanding);
                wispPresenter.switchOperationMode(params, ApExpandFragment.this);
            }
        });
    }

    @Override
    public void onApInfo(int what, ApModel.Response response) {

    }

    @Override
    public void onApInfo(int what, WirelessExpandModel.Response response) {

    }

    /**
     * For what 12 and 11 the response is not read: 12 shows the network-timeout text and 11 the
     * setting-failure text. For any other what, an errCode of 0 is success and any other errCode
     * is failure.
     */
    @Override
    public void onApInfo(int what, WirelessExapndSetModel.Response response) {

        dismissDialog();
        if (what == 12) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "WISP_EXEC_SEND_FAL");
            DeviceUtils.showToast(ZLApplication.getInstance(), R.string.net_timeout);
            return;
        } else if (what == 11) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "WISP_EXEC_SEND_FAL");
            DeviceUtils.showToast(ZLApplication.getInstance(), R.string.setting_fail);
            return;
        }

        if (response.getErrCode() == 0) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "WISP_EXEC_SEND_SUCCESS");
            int waitTimeout = response.getWaitTimeout();
            // A non-positive timeout falls back to 120000. For example, 0 becomes 120000, while
            // 90000 is kept as it is.
            if (waitTimeout <= 0) {
                waitTimeout = 120000;
            }

            // The cached router info is marked as wisp before the reboot flow starts.
            RouterSession.getInstance().getRouterInfo().setWisp("wisp");

            boolean jdCloudFlag = RouterSession.getInstance().isRemoteAccessOnly();

            final RebootManager rebootManager = RebootManager.getInstance(getActivity());
            // The stages run after this fragment is popped below, when getActivity() is null.
            final Activity activity = getActivity();

            // Stage one closes the reboot screen and posts ToggleEvent(true). Stage two posts the
            // theme colour, clears RouterSession and relaunches MainActivity with "reload" set,
            // using the activity captured above. Stage three does nothing.
            rebootManager.rebootWithBssid(getActivity(),
                    jdCloudFlag,
                    "\u65e0\u7ebf\u6269\u5c55",
                    ssid, bssid, waitTimeout, new StageListener() {
                        @Override
                        public void onStageOne() {
                            rebootManager.closeRebootActivity(true);
                            EventBus.getDefault().post(new ToggleEvent(true));
                        }

                        @Override
                        public void onStageTwo() {
                            EventBus.getDefault().post(new IntValueEvent(ZLApplication.getInstance().getResources().getColor(R.color.theme)));
                            RouterSession.getInstance().reset();
                            rebootManager.closeRebootActivity(true);
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra("reload", true);
                            activity.startActivity(intent);
                        }

                        @Override
                        public void onStageThree() {

                        }
                    });

            // Runs right after the reboot flow is started, without waiting for any stage. It pops
            // two entries, for example this screen and the list screen that pushed it.
            FragmentStackUtils.popFragments(getActivity(), R.id.rootView, 2);
        } else {
            UMengUtils.logEvent(ZLApplication.getInstance(), "WISP_EXEC_SEND_FAL");
            DeviceUtils.showToast(ZLApplication.getInstance(), R.string.setting_fail);
        }


    }

    @Override
    public void onWirelessError(int what, String error) {

    }

    @Override
    public void onApInfo(int what, SettingNetworkTypeGetModel.Response response) {

    }

}
