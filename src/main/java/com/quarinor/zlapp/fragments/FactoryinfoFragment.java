/*
 * Shows a tester-facing list of build settings, service addresses, manifest metadata and router
 * state in a two-column ListView. It also lets the user change the mall and community URLs, choose
 * a speed-test link, fire two analytics test events and scan a QR code to open in a web view.
 * initData builds a list of detail strings whose positions must match the labels array
 * one-for-one, then wraps each pair into a map for a SimpleAdapter. The click handlers and the
 * EventBus subscriber later rewrite fixed rows by position (24, 25, 31, 32), so reordering either
 * list shifts what they overwrite. The URL overrides live in public static fields, so they outlive
 * this fragment and are reused the next time the list is built.
 */
package com.quarinor.zlapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.qrcodesdk.activity.CaptureActivity;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.IndexEvent2;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.views.ToastUtil;
import com.tencent.smtt.sdk.WebView;
import com.umeng.message.PushAgent;
import com.wbtech.ums.UniqueIdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FactoryinfoFragment extends BaseFragment {

    /**
     * Request code sent with the scanner intent and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_QRCODE = 0;
    private Button qrCodeButton;
    private Button alterMarketButton;
    private Button alterCommunityButton;
    private TextView titleText;
    private Button btnLink1;
    private Button btnLink2;
    private Button btnLink3;
    private ListView factoryListView;
    private SimpleAdapter listAdapter;
    private EditText marketUrlEdit;
    private EditText communityUrlEdit;
    private LinearLayout marketLayout;
    private LinearLayout communityLayout;
    private LinearLayout speedTestLayout;
    /**
     * Shared across instances and read by initData only when marketUrlOverridden is true; the %s
     * placeholder is not filled when the alter_market button replaces this value with typed text.
     */
    public static String marketUrl = "%s/appmall.php?channel_type=android&agentid=Njg3OQ==";// 商城URL
    public static String communityUrl = "https://bbs.example/";// 社区URL
    /**
     * Set once a URL is edited and never reset here, so the edited value wins over stored
     * preferences for the rest of the process.
     */
    public static boolean marketUrlOverridden = false;
    public static boolean communityUrlOverridden = false;

    private WebView testWebView;

    /**
     * Row labels by position; index 24 is the mall URL, 25 the community URL, 31 the X5 download
     * status and 32 the speed-test site, which onClick and onEventMainThread address directly.
     */
    private final String[] itemLabels = {
            "点击测试友盟打点 ",
            "点击测试友盟打点 ",
            "targetSdkVersion: ",
            "渠道号：",
            "APP后台服务器：",
            "云账号服务器：",
            "云账号设备服务器：",
            "FLAVOR：",
            "BUILD_TYPE：",
            "UMENG_APPKEY：",
            "UMENG_CHANNEL：",
            "支持百川：",
            "Bugly",
            "BUGLY_APPID：",
            "BUGLY_ENABLE_DEBUG：",
            "个推",
            "PUSH_APPID：",
            "PUSH_APPKEY：",
            "PUSH_APPSECRET：",
            "android:authorities：",
            "远程开关状态：",
            "远程路由信息：",
            "友盟推送Device token：",
            "商城社区当前环境：",
            "商城url：",
            "社区url：",
            "K码url:",
            "抽奖url：",
            "奖品详情url：",
            "我的订单url:",
            "是否为X5内核：",
            "下载X5状态：",
            "测速站点接口：",
            "当前url：",
            "后台数据平台url：",
            "静态资源url：",
            "DOTCOLLECT_URL：",
            "积分平台url：",
            "路由器product_ID：",
            "路由器hw_ID："
    };

    /**
     * Backing data for listAdapter; each map holds an "Item" label and a "Detail" value, keyed to
     * the ids item and detail in the row layout.
     */
    private List<Map<String, String>> itemMaps = new ArrayList<Map<String, String>>();
    /**
     * Current router from RouterSession, captured in initData to fill the remote-router row.
     */
    CloudBindRouterListGetModel.Router router = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, then passed to the base class's initView, whose returned
        // view becomes this fragment's view.
        View rootView = inflater.inflate(R.layout.fragment_factory_info,
                container, false);

        return initView(rootView);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        // Kept only so initData can ask whether the X5 kernel extension is present.
        testWebView = (WebView) rootView.findViewById(R.id.test_webview);

        factoryListView = (ListView) rootView.findViewById(R.id.factory_list);
        alterMarketButton = (Button) rootView.findViewById(R.id.alter_market);
        alterCommunityButton = (Button) rootView
                .findViewById(R.id.alter_community);
        qrCodeButton = (Button) rootView.findViewById(R.id.btn_qrcode);
        btnLink1 = (Button) rootView.findViewById(R.id.btn_link1);
        btnLink2 = (Button) rootView.findViewById(R.id.btn_link2);
        btnLink3 = (Button) rootView.findViewById(R.id.btn_link3);
        marketUrlEdit = (EditText) rootView.findViewById(R.id.market_url);
        communityUrlEdit = (EditText) rootView.findViewById(R.id.community_url);
        marketLayout = (LinearLayout) rootView.findViewById(R.id.market);
        communityLayout = (LinearLayout) rootView.findViewById(R.id.community);
        speedTestLayout = (LinearLayout) rootView.findViewById(R.id.ll_speedtest);
    }

    @Override
    protected void initData() {
        super.initData();

        alterMarketButton.setOnClickListener(this);
        alterCommunityButton.setOnClickListener(this);
        qrCodeButton.setOnClickListener(this);

        btnLink1.setOnClickListener(this);
        btnLink2.setOnClickListener(this);
        btnLink3.setOnClickListener(this);
        // EventBus throws if the same subscriber registers twice, and this runs again when the
        // view is recreated, so it registers only once per instance; onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The flavor constant is compared with qa, beta and share; since it equals none of them,
        // the mall, community, QR and speed-test controls are hidden.
        if (!"0HWM".equals("qa") && !"0HWM".equals("beta") && !"0HWM".equals("share")) {
            marketLayout.setVisibility(View.GONE);
            communityLayout.setVisibility(View.GONE);
            qrCodeButton.setVisibility(View.GONE);
            speedTestLayout.setVisibility(View.GONE);
        }

        String manifestChannel = AppInfoUtils.getChannel(getActivity());
        int versionCode = AppInfoUtils.getVersionCode(getActivity());
        // Prefix N_ in production mode and Y_ otherwise, e.g. production, channel "abc" and
        // version code 12 give "N_abc_12".
        String manifestPackageVersion = (RouterSession.isProductionMode() ? "N_" : "Y_") + manifestChannel + "_" + versionCode;


        // Open-ports value from cached Wi-Fi info; an empty string keeps the row present when that
        // info has not been loaded, so positions stay aligned.
        SettingWifiInfoGetModel.ResponseBean responseBean = RouterSession.getInstance().getWifiInfo();
        String enabledStatus;
        if (responseBean != null) {
            enabledStatus = responseBean.getOpenPorts();
        } else {
            enabledStatus = "";
        }

        int targetSdkVersion = AppInfoUtils.getTargetSdkVersion(getActivity());
        router = RouterSession.getInstance().getCurrentRouter();
        // Each add below fills the row at the same position in itemLabels; exactly 40 values are
        // added to match 40 labels.
        List<String> itemDetails = new ArrayList<String>();
        itemDetails.add("FIRMWARE_UPDATE_CHECK");
        itemDetails.add("APP_UPDATE_CHECK");
        itemDetails.add(targetSdkVersion + "");
        itemDetails.add(manifestPackageVersion);
        itemDetails.add("https://routerapp.example");
        itemDetails.add("https://accountsym.example");
        itemDetails.add("https://cloudsym.example");
        itemDetails.add("0HWM");
        itemDetails.add("release");
        itemDetails.add(String.valueOf(DeviceUtils.getMetaData(getActivity(), "UMENG_APPKEY")));
        itemDetails.add(String.valueOf(DeviceUtils.getMetaData(getActivity(), "UMENG_CHANNEL")));
        itemDetails.add(String.valueOf(true));
        // Empty value for the "Bugly" heading row; the same is done for the "个推" heading below.
        itemDetails.add("");
        itemDetails.add(String.valueOf(DeviceUtils.getMetaData(getActivity(), "BUGLY_APPID")));
        itemDetails.add(String.valueOf(DeviceUtils.getMetaData(getActivity(), "BUGLY_ENABLE_DEBUG")));
        itemDetails.add("");
        itemDetails.add(String.valueOf(DeviceUtils.getMetaData(getActivity(), "PUSH_APPID")));
        itemDetails.add(String.valueOf(DeviceUtils.getMetaData(getActivity(), "PUSH_APPKEY")));
        itemDetails.add(String.valueOf(DeviceUtils.getMetaData(getActivity(), "PUSH_APPSECRET")));
        itemDetails.add(String.valueOf(DeviceUtils.getMetaData(getActivity(), "android:authorities")));
        itemDetails.add(enabledStatus);
        // Adds the literal text "null" when no router is selected so the row count is unchanged.
        if (router == null) {
            itemDetails.add("null");
        } else {
            // Router fields joined by two spaces: other name, MAC, network type, port and control
            // value.
            itemDetails.add(router.getOtherNm() + "  " + router.getMacAdd() + "  " + router.getNetType() + "  " + router.getPort() + "  " + router.getDevcCntro());
        }

        itemDetails.add(PushAgent.getInstance(getActivity().getApplicationContext()).getRegistrationId());
        // Neither comparison matches the flavor constant, so this row always reads 正式环境.
        if ("0HWM".equals("qa") || "0HWM".equals("beta")) {
            itemDetails.add("测试环境");
        } else {
            itemDetails.add("正式环境");
        }
        if (marketUrlOverridden) itemDetails.add(marketUrl);
        else {
            if (!TextUtils.isEmpty(AppPreferences.getInstance().getMarketDomain())) {
                itemDetails
                        .add(String.format(
                                "%s/appmall.php?channel_type=android&agentid=Njg3OQ==&app_deviceid=" + UniqueIdManager.getInstance(ZLApplication.getInstance()).getUserIdentity()
                                        , AppPreferences.getInstance().getMarketDomain()));
            } else {
                itemDetails
                        .add(String
                                .format(
                                        "%s/appmall.php?channel_type=android&agentid=Njg3OQ==&app_deviceid=" + UniqueIdManager.getInstance(
                                                ZLApplication.getInstance()).getUserIdentity(),
                                        "https://www.mall.example"));
            }
        }

        // Community URL: the edited value if set, otherwise the stored forum domain, falling back
        // to the static default.
        if (communityUrlOverridden) itemDetails.add(communityUrl);
        else {
            if (!TextUtils.isEmpty(AppPreferences.getInstance().getForumDomain())) {
                itemDetails.add(AppPreferences.getInstance().getForumDomain());
            } else {
                itemDetails.add(communityUrl);
            }
        }
        itemDetails.add("https://routerfile.example/apph5/list.html");
        itemDetails.add("https://routerfile.example/apph5/signlotto.html\u200b");
        itemDetails.add("https://routerfile.example/apph5/detail.html");
        // Orders URL uses the stored mall domain when present, else the default domain, with no
        // device id appended.
        if (!TextUtils.isEmpty(AppPreferences.getInstance().getMarketDomain()))
            itemDetails.add(String.format("%s/appmall.php?m=appmall&c=orders&a=index&channel_type=android&agentid=Njg3OQ==", AppPreferences.getInstance().getMarketDomain()));
        else
            itemDetails.add(String.format("%s/appmall.php?m=appmall&c=orders&a=index&channel_type=android&agentid=Njg3OQ==", "https://www.mall.example"));
        // A null X5 extension means the web view is not running on the X5 kernel, shown as 否;
        // otherwise 是.
        if (testWebView.getX5WebViewExtension() == null) {
            itemDetails.add("否");
        } else {
            itemDetails.add("是");
        }
        // Placeholder for the X5 download row, later filled with a percentage by
        // onEventMainThread.
        itemDetails.add("");
        // Stored type 50 maps to 链接1 and 51 to 链接2; any other value, including the 52 written by
        // btn_link3, shows 链接3.
        if (AppPreferences.getInstance().getSpeedTestType() == 50) {
            itemDetails.add("链接1");
        } else if (AppPreferences.getInstance().getSpeedTestType() == 51) {
            itemDetails.add("链接2");
        } else {
            itemDetails.add("链接3");
        }
        itemDetails.add("https://sharedwifi.example");
        itemDetails.add(String.valueOf("https://homedata.example"));
        itemDetails.add(String.valueOf("http://routerfile.example:8004"));
        itemDetails.add(String.valueOf("http://dotcollect.wifi.example:80"));
        itemDetails.add(String.valueOf("https://homepoint.example/api/v1/"));
        // Product and hardware ids come from cached router info; two "null" strings keep the last
        // two rows present when it is absent.
        SettingRouterInfoGetModel.ResponseBean devidceInfo = RouterSession.getInstance().getRouterInfo();
        if(devidceInfo != null) {
            itemDetails.add(devidceInfo.getPRODUCT_ID());
            itemDetails.add(devidceInfo.getHW_ID());
        } else {
            itemDetails.add("null");
            itemDetails.add("null");
        }
        // Pairs label i with detail i; if fewer details than labels were added, get(i) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < itemLabels.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Item", itemLabels[i]);
            map.put("Detail", itemDetails.get(i));
            itemMaps.add(map);
        }
        listAdapter = new SimpleAdapter(getActivity(), itemMaps,
                R.layout.factory_info_listview_item, new String[]{"Item",
                "Detail"}, new int[]{R.id.item, R.id.detail});

        factoryListView.setAdapter(listAdapter);
        factoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first two rows react to taps: each logs its event name to analytics and
                // toasts it.
                switch (position) {
                    case 0:
                        UMengUtils.logEvent(getActivity().getApplicationContext(), "FIRMWARE_UPDATE_CHECK");
                        DeviceUtils.showToast(getActivity().getApplicationContext(), "打点" + "FIRMWARE_UPDATE_CHECK");
                        break;
                    case 1:
                        UMengUtils.logEvent(getActivity().getApplicationContext(), "APP_UPDATE_CHECK");
                        DeviceUtils.showToast(getActivity().getApplicationContext(), "打点" + "APP_UPDATE_CHECK");
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent aIntent;
        switch (v.getId()) {
            case R.id.alter_market:
                ToastUtil.show(getActivity(), "修改商城url成功！",
                        Toast.LENGTH_SHORT);
                // Setting the flag makes later list builds use the typed text instead of the
                // stored mall domain.
                marketUrlOverridden = true;
                marketUrl = marketUrlEdit.getText().toString();
                Map<String, String> map = new HashMap<String, String>();
                // Takes the existing row map, swaps its Detail value and puts it back at the same
                // index so the row keeps its place before the adapter is told to redraw.
                map = itemMaps.get(24);
                map.remove("Detail");
                map.put("Detail", marketUrl);
                itemMaps.remove(24);
                itemMaps.add(24, map);
                listAdapter.notifyDataSetChanged();

                break;
            case R.id.alter_community:
                ToastUtil.show(getActivity(), "修改社区url成功！",
                        Toast.LENGTH_SHORT);
                // Same row-replacement steps as the mall case, applied to row 25.
                communityUrlOverridden = true;
                communityUrl = communityUrlEdit.getText().toString();
                Map<String, String> mapCommunity = new HashMap<String, String>();
                mapCommunity = itemMaps.get(25);
                mapCommunity.remove("Detail");
                mapCommunity.put("Detail", communityUrl);
                itemMaps.remove(25);
                itemMaps.add(25, mapCommunity);
                listAdapter.notifyDataSetChanged();
                break;

            case R.id.btn_link1:
                // Persists the choice as 50 so the next list build shows 链接1, and updates row 32
                // right away.
                AppPreferences.getInstance().setSpeedTestType(50);
                Map<String, String> mapurl1 = new HashMap<String, String>();
                mapurl1 = itemMaps.get(32);
                mapurl1.remove("Detail");
                mapurl1.put("Detail", "链接1");
                itemMaps.remove(32);
                itemMaps.add(32, mapurl1);
                listAdapter.notifyDataSetChanged();
                break;

            case R.id.btn_link2:
                // Persists 51 and shows 链接2 in row 32.
                AppPreferences.getInstance().setSpeedTestType(51);
                Map<String, String> mapurl2 = new HashMap<String, String>();
                mapurl2 = itemMaps.get(32);
                mapurl2.remove("Detail");
                mapurl2.put("Detail", "链接2");
                itemMaps.remove(32);
                itemMaps.add(32, mapurl2);
                listAdapter.notifyDataSetChanged();
                break;

            case R.id.btn_link3:
                // Persists 52 and shows 链接3 in row 32.
                AppPreferences.getInstance().setSpeedTestType(52);
                Map<String, String> mapurl3 = new HashMap<String, String>();
                mapurl3 = itemMaps.get(32);
                mapurl3.remove("Detail");
                mapurl3.put("Detail", "链接3");
                itemMaps.remove(32);
                itemMaps.add(32, mapurl3);
                listAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_qrcode:
                aIntent = new Intent(getActivity(), CaptureActivity.class);
                // The scanner's result comes back through onActivityResult under
                // REQUEST_CODE_QRCODE.
                startActivityForResult(aIntent, REQUEST_CODE_QRCODE);
                break;
            default:
                break;
        }

    }

    /**
     * Delivered on the main thread, so the adapter can be changed directly; writes the event's
     * index as a percentage into row 31, e.g. 45 becomes "45%".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IndexEvent2 indexEvent) {
        int index = indexEvent.getIndex();
        Map<String, String> map2 = new HashMap<String, String>();
        map2 = itemMaps.get(31);
        map2.remove("Detail");
        map2.put("Detail", index + "%");
        itemMaps.remove(31);
        itemMaps.add(31, map2);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Balances the one-time registration made in initData so EventBus no longer holds this
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed scans are ignored; on success the "result" extra is toasted and
        // opened in a web view titled 二维码扫描.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_QRCODE:
                    Bundle bundleResult = data.getExtras();
                    String result = bundleResult.getString("result");
                    ToastUtil.show(getActivity(), result, Toast.LENGTH_SHORT);
                    WebViewUtils2.openUrl(getActivity(), result, "二维码扫描");
                    break;

                default:
                    break;
            }
        }
    }
}
