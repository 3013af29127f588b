/*
 * Shows the failure screen after a first-time router setup and decides where the user goes next.
 * bindViews looks up the tip text, the back button and the close text, and routes both clicks to
 * onClick. initData then reads the tip type and source page from the arguments and styles the
 * screen, so it needs those views bound first. The tipType chosen there later also picks the back
 * button's action, while fromPage alone decides what the close text does.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.utils.FragmentStackUtils;

/**
 * 第一次配置路由器的失败页面
 */
public class FirstConfigFailFragment extends BaseFragment {
    /**
     * Argument keys a caller must use: an int tip type (1 to 4, where any other value falls to the
     * default text) and a string naming the page that opened this screen.
     */
    private static final String ARG_WHICH_TIP = "whichTip";
    private static final String ARG_FROM_PAGE = "fromWhichPage";
    /**
     * Stays 0 when there are no arguments or no int under the key, which selects the default tip
     * and the pop-to-root back action.
     */
    private int tipType;

    private Button backButton4;
    private TextView closeText;
    private TextView failTipText;
    private String fromPage;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_first_config_fail, container, false);
        return initView(v);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        backButton4 = view.findViewById(R.id.bt_back);
        closeText = view.findViewById(R.id.tv_close);
        failTipText = view.findViewById(R.id.tv_fail_tip);
        backButton4.setOnClickListener(this);
        closeText.setOnClickListener(this);
        FragmentStackUtils.getFragmentList(getActivity());
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle args = getArguments();
        if (args != null) {
            this.tipType = args.getInt(ARG_WHICH_TIP);
            this.fromPage = args.getString(ARG_FROM_PAGE);
        }
        // Types 1, 2 and the default keep the orange colour and the plain back label. Types 3 and
        // 4 switch to red and relabel the button with the reconfig or reset string, matching the
        // re-setup path they take in onClick.
        switch (tipType) {
            case 1:
                failTipText.setText("设备配置失败!");
                failTipText.setTextColor(getResources().getColor(R.color.theme_orange));
                backButton4.setText(R.string.back_text);
                break;
            case 2:
                failTipText.setText("该设备已被配置过");
                failTipText.setTextColor(getResources().getColor(R.color.theme_orange));
                backButton4.setText(R.string.back_text);
                break;
            case 3:
                failTipText.setText("设备配置失败!");
                failTipText.setTextColor(getResources().getColor(R.color.tip_red));
                backButton4.setText(R.string.reconfig);
                break;
            case 4:
                failTipText.setText("管理员密码设置成功，WiFi设置失败");
                failTipText.setTextColor(getResources().getColor(R.color.tip_red));
                backButton4.setText(R.string.reset);
                break;
            default:
                failTipText.setText("设备配置失败，请手动连接网络");
                failTipText.setTextColor(getResources().getColor(R.color.theme_orange));
                backButton4.setText(R.string.back_text);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                // Types 1, 2 and the default all leave the setup flow by popping to the root. Only
                // 3 and 4 reopen SettingNetworkFragment, with flags saying which step failed.
                switch (tipType) {
                    case 1:
                    case 2:
                        FragmentStackUtils.popToRoot(getActivity());
                        break;
                    case 3:
                        //第一次配置设备，管理员密码失败
                        Bundle adminFailArgs = new Bundle();
                        adminFailArgs.putBoolean("isFirstConfig", true);
                        adminFailArgs.putBoolean("isAdminPasswordFail", true);
                        adminFailArgs.putBoolean("isWifiSettingFail", false);
                        // The index handed over is the last position in the activity's fragment
                        // list, e.g. 2 when the list holds three entries.
                        FragmentStackUtils.popAndShowFragment(getActivity(),
                                R.id.rootView,
                                FragmentStackUtils.getFragmentList(getActivity()).size() - 1,
                                new SettingNetworkFragment(),
                                adminFailArgs);
                        break;
                    case 4:
                        //第一次配置管理员密码成功，第二步wifi设置失败
                        Bundle wifiFailArgs = new Bundle();
                        wifiFailArgs.putBoolean("isFirstConfig", true);
                        wifiFailArgs.putBoolean("isAdminPasswordFail", false);
                        wifiFailArgs.putBoolean("isWifiSettingFail", true);
                        // Same call as type 3 with the flags swapped: the admin password succeeded
                        // and the Wi-Fi setting failed.
                        FragmentStackUtils.popAndShowFragment(getActivity(),
                                R.id.rootView,
                                FragmentStackUtils.getFragmentList(getActivity()).size() - 1,
                                new SettingNetworkFragment(),
                                wifiFailArgs);
                        break;
                    default:
                        FragmentStackUtils.popToRoot(getActivity());
                        break;
                }
                break;
            case R.id.tv_close:
                // A switch on a null String throws NullPointerException, so a missing fromPage is
                // mapped to the empty string and lands in the no-op default.
                switch (fromPage == null ? "" : fromPage) {
                    case "HomeBanner":
                        startMainActivity(true);
                        break;
                    case "AccountLogin":
                        // Coming from account login, the whole hosting activity is closed rather
                        // than only this fragment.
                        getActivity().finish();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
