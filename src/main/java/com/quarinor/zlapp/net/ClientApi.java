/*
 * Sends client-list, device-name, block-list and MAC-entry requests to a caller-chosen url. Each
 * reply goes to NetHelper's doSuccessInfo together with one or two response key strings and the
 * target model's TypeToken. Methods that compare url with ServiceUrls.deviceCommandUrl send a
 * matching url through executePostCommand and any other url through a GET with params as the
 * query; the remaining methods always use the GET. Both routes of a method pass the same keys and
 * model type, so a reply decodes the same way on either transport. The encrypted flag is only
 * forwarded, and HTTP failure or timeout becomes NetCode_Fail or NetCode_Timeout with null data.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.models.router.ClientNameNumModel;
import com.quarinor.zlapp.models.router.ClientNewItemDeleteModel;
import com.quarinor.zlapp.models.router.ClientNewItemUpdateModel;
import com.quarinor.zlapp.models.router.ClientNewListGetModel;
import com.quarinor.zlapp.models.router.ClientOldBlackItemAddModel;
import com.quarinor.zlapp.models.router.ClientOldBlackItemDeleteModel;
import com.quarinor.zlapp.models.router.ClientOldListBlackGetModel;
import com.quarinor.zlapp.models.router.ClientOldListGetModel;
import com.quarinor.zlapp.models.router.ClientOldNameDeleteModel;
import com.quarinor.zlapp.models.router.ClientOldNameUpdateModel;
import com.quarinor.zlapp.utils.HttpUtils;

public class ClientApi extends NetHelper {
    /**
     * Uses the keys "retClientInfo" and "Clientlist" and always passes false for encryption, since
     * this method takes no flag. url must not be null: url.equals is called on it, so a null url
     * throws NullPointerException before any request is made.
     */
    public static void getOldClientList(String url, String params, final ResultCallback callback) {
        // The route is chosen by string equality, not identity, so any url whose text equals
        // deviceCommandUrl goes through executePostCommand.
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, params, false, "retClientInfo", "Clientlist",
                    new TypeToken<ClientOldListGetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    // These keys and this model must stay identical to the ones given to
                    // executePostCommand above, so that both routes produce the same result type
                    // for the callback.
                    doSuccessInfo(responseBody, false, "retClientInfo", "Clientlist",
                            new TypeToken<ClientOldListGetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onFail(String responseBody) {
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
     * Uses a single key, "retDeviceRenameresult", and decodes into
     * ClientOldNameUpdateModel.Response. The caller's encrypted flag reaches whichever route is
     * taken.
     */
    public static void setDeviceName(final boolean encrypted, String url, String params,
            final ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, params, encrypted, "retDeviceRenameresult",
                    new TypeToken<ClientOldNameUpdateModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    doSuccessInfo(responseBody, encrypted, "retDeviceRenameresult",
                            new TypeToken<ClientOldNameUpdateModel.Response>() {
                            }, callback);
                }

                @Override
                public void onFail(String responseBody) {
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
     * Private and GET only, with no deviceCommandUrl branch. It passes the same key as
     * setDeviceName but decodes into ClientOldNameDeleteModel.Response.
     */
    private static void deleteClientName(final boolean encrypted, String url, String params,
            final ResultCallback callback) {
        HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String responseBody) {
                doSuccessInfo(responseBody, encrypted, "retDeviceRenameresult",
                        new TypeToken<ClientOldNameDeleteModel.Response>() {
                        }, callback);
            }

            @Override
            public void onFail(String responseBody) {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    /**
     * Has no deviceCommandUrl check, so even that url is sent as a GET query. Uses the keys
     * "retBlockmac" and "Blocklist" and decodes into ClientOldListBlackGetModel.Response.
     */
    public static void getOldBlockList(final boolean encrypted, String url, String params,
            final ResultCallback callback) {
        HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String responseBody) {
                doSuccessInfo(responseBody, encrypted, "retBlockmac", "Blocklist",
                        new TypeToken<ClientOldListBlackGetModel.Response>() {
                        }, callback);
            }

            @Override
            public void onFail(String responseBody) {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    /**
     * Routes by url like getOldClientList and decodes both replies with key "retBlockaddresult"
     * into ClientOldBlackItemAddModel.Response.
     */
    public static void addBlockItem(final boolean encrypted, String url, String params,
            final ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, params, encrypted, "retBlockaddresult",
                    new TypeToken<ClientOldBlackItemAddModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    doSuccessInfo(responseBody, encrypted, "retBlockaddresult",
                            new TypeToken<ClientOldBlackItemAddModel.Response>() {
                            }, callback);
                }

                @Override
                public void onFail(String responseBody) {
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
     * Mirrors addBlockItem with key "retBlockdelresult" and
     * ClientOldBlackItemDeleteModel.Response.
     */
    public static void deleteBlockItem(final boolean encrypted, String url, String params,
            final ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, params, encrypted, "retBlockdelresult",
                    new TypeToken<ClientOldBlackItemDeleteModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    doSuccessInfo(responseBody, encrypted, "retBlockdelresult",
                            new TypeToken<ClientOldBlackItemDeleteModel.Response>() {
                            }, callback);
                }

                @Override
                public void onFail(String responseBody) {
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
     * Uses the same keys and fixed false encryption as getOldClientList and differs only in
     * decoding into ClientNewListGetModel.Response. Callers pick the method to match the reply
     * layout they expect.
     */
    public static void getNewClientList(String url, String params, final ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, params, false, "retClientInfo", "Clientlist",
                    new TypeToken<ClientNewListGetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    doSuccessInfo(responseBody, false, "retClientInfo", "Clientlist",
                            new TypeToken<ClientNewListGetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onFail(String responseBody) {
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
     * Routes by url and decodes with key "retMACConfigresult" into
     * ClientNewItemUpdateModel.Response on both branches.
     */
    public static void updateClientMac(final boolean encrypted, String url, String params,
            final ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, params, encrypted, "retMACConfigresult",
                    new TypeToken<ClientNewItemUpdateModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    doSuccessInfo(responseBody, encrypted, "retMACConfigresult",
                            new TypeToken<ClientNewItemUpdateModel.Response>() {
                            }, callback);
                }

                @Override
                public void onFail(String responseBody) {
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
     * GET only, whatever the url. It decodes with key "retMACConfigDelresult" into
     * ClientNewItemDeleteModel.Response.
     */
    public static void deleteClientMac(final boolean encrypted, String url, String params,
            final ResultCallback callback) {
        HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String responseBody) {
                doSuccessInfo(responseBody, encrypted, "retMACConfigDelresult",
                        new TypeToken<ClientNewItemDeleteModel.Response>() {
                        }, callback);
            }

            @Override
            public void onFail(String responseBody) {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    /**
     * GET only, whatever the url. It decodes with key "retMacConfigNumInfo" into
     * ClientNameNumModel.Response, and the caller's encrypted flag goes straight to doSuccessInfo.
     */
    public static void getClientNameNum(final boolean encrypted, String url,
            String params, final ResultCallback callback) {
        HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String responseBody) {
                doSuccessInfo(responseBody, encrypted, "retMacConfigNumInfo",
                        new TypeToken<ClientNameNumModel.Response>() {
                        }, callback);
            }

            @Override
            public void onFail(String responseBody) {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }
}
