/*
 * Sends two satellite-router commands, fetching the router list and setting a router alias, each
 * decoded into its own response model through a Gson TypeToken. A URL equal to
 * ServiceUrls.deviceCommandUrl is handed to executePostCommand with a response key. Any other URL
 * is fetched with HttpUtils.getUrlWithQuery, and its result goes to doSuccessInfo with the same
 * key and type. Failure and timeout are reported through callbackOnMainThread as NetCode_Fail or
 * NetCode_Timeout with null data.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.models.router.SatRouterListModel;
import com.quarinor.zlapp.models.router.SetSatRouterNameModel;
import com.quarinor.zlapp.utils.HttpUtils;

public class SatRouterRequests extends NetHelper {
    /**
     * url must not be null, because equals is called on it. The anonymous TypeToken subclass keeps
     * the generic response type available to Gson at runtime.
     */
    public static void getSatRouterList(final boolean isPost, String url, String request, final ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, request, isPost, "retReListInfo", new TypeToken<SatRouterListModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, request, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    doSuccessInfo(result, isPost, "retReListInfo", new TypeToken<SatRouterListModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String url) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Same routing as getSatRouterList, but with its own response key and
     * SetSatRouterNameModel.Response as the decoded type.
     */
    public static void setSatRouterAlias(final boolean isPost, String url, String request, final ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, request, isPost, "retSetReAliasResult", new TypeToken<SetSatRouterNameModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, request, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    doSuccessInfo(result, isPost, "retSetReAliasResult", new TypeToken<SetSatRouterNameModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String url) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }
}
