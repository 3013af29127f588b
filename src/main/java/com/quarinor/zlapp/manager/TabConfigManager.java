/*
 * Fetches the server's tab configuration and, when its version differs from the stored one, saves
 * new market and forum domains, then rebuilds the shop API URLs in ApiEndpoints. The URLs are
 * built from stored preferences before the request and rebuilt after it on every outcome. They are
 * therefore usable at once and pick up any new domain when the reply arrives.
 */
package com.quarinor.zlapp.manager;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.zlapp.constants.ApiEndpoints;
import com.quarinor.zlapp.models.market.TabInfo;
import com.quarinor.zlapp.models.scores.DevInfo;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.GsonUtils;
import com.quarinor.zlapp.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Load the domains of market and forum
 */
public class TabConfigManager extends NetHelper {

    /**
     * Matched exactly against each tab's name in the reply; other names are skipped.
     */
    public static final String SHOP_TAB = "商城";
    public static final String COMMUNITY_TAB = "社区";

    /**
     * get tabInfo
     **/
    public static void loadTabInfo() {
        initEndpoints();
        Map<String, String> map = new HashMap<>();
        // The stored version is sent as tabVersion and compared with the version in the reply
        // below.
        map.put("tabVersion", String.valueOf(AppPreferences.getInstance().getTabVersion()));
        HttpUtils.requestWithAuthHeader(HttpUtils.METHOD_GET, "https://routerapp.example/Service/Tab/tabInfo", map,
            AppPreferences.getInstance().getAccessToken(), "DevInfo",
            com.quarinor.zlapp.models.scores.DevInfo.getDevInfo(),
            new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null && isJsonLegal(result)) {
                    TabInfo info = GsonUtils.fromJson(result, new TypeToken<TabInfo>() {
                    });
                    // Requires error 0 and a different version. The new version is saved only
                    // after all tabs are applied, so a reply carrying the stored version changes
                    // nothing. Tab URLs are trimmed before storing.
                    if (null != info && info.getError() == 0 &&
                        info.getTabVersion() != AppPreferences.getInstance().getTabVersion()) {
                        for (TabInfo.TabData data : info.getData()) {
                            switch (data.getTabName()) {
                                case SHOP_TAB:
                                    AppPreferences.getInstance().setMarketDomain(data.getTabUrl().trim());
                                    break;
                                case COMMUNITY_TAB:
                                    AppPreferences.getInstance().setForumDomain(data.getTabUrl().trim());
                                    // Besides being stored, the forum domain is handed to
                                    // CommunityConfig together with a boolean from a comparison of
                                    // two fixed strings.
                                    CommunityConfig.setUrlDomainPart(data.getTabUrl().trim(),
                                        "0HWM".equalsIgnoreCase("qa"));
                                    break;
                                default:// we don't care other tabs.
                                    break;
                            }
                        }
                        AppPreferences.getInstance().setTabVersion(info.getTabVersion());
                    }
                }
                initEndpoints();
            }

            @Override
            public void onFail(String error) {
                initEndpoints();
            }

            @Override
            public void onTimeout() {
                initEndpoints();
            }
        });
    }

    /**
     * The base is the stored market domain, or the built-in default when that is empty, plus a
     * trailing slash, and each endpoint appends its path. Example: stored domain D gives a base of
     * D/ and an addresses URL of D/openapi/shop/addresses.
     */
    private static void initEndpoints() {
        ApiEndpoints.baseUrlFormat = String.format("%s/",
            TextUtils.isEmpty(AppPreferences.getInstance().getMarketDomain()) ? "https://www.mall.example"
                : AppPreferences.getInstance().getMarketDomain());
        ApiEndpoints.addressesUrlFormat = ApiEndpoints.baseUrlFormat + "openapi/shop/addresses";
        ApiEndpoints.addressUrlFormat = ApiEndpoints.baseUrlFormat + "openapi/shop/address";
        ApiEndpoints.tokenUrlFormat = ApiEndpoints.baseUrlFormat + "openapi/uccenter/token";
        ApiEndpoints.regionsUrlFormat = ApiEndpoints.baseUrlFormat + "openapi/shop/regions";
    }
}
