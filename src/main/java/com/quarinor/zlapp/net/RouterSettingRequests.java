/*
 * Wraps router setting reads and writes in static calls that each pick one of two transports by
 * comparing deviceId with ServiceUrls.deviceCommandUrl. On a match the command goes to the
 * inherited executePostCommand together with a response key, when one is given, and a Gson
 * TypeToken. Otherwise deviceId itself is the target of an HttpUtils query call, and the raw reply
 * goes to the inherited doSuccessInfo with matching arguments. Transport failures and timeouts
 * reach the caller through callbackOnMainThread as NetCode_Fail or NetCode_Timeout with a null
 * result. The class declares no fields, so its methods can be called in any order.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.models.router.ExtendWifiGetModel;
import com.quarinor.zlapp.models.router.RouterSerialNumberSetModel;
import com.quarinor.zlapp.models.router.RouterTimeRebootGetModel;
import com.quarinor.zlapp.models.router.RouterTimeRebootSetModel;
import com.quarinor.zlapp.models.router.SettingGuideSetModel;
import com.quarinor.zlapp.models.router.SettingLanIPSetModel;
import com.quarinor.zlapp.models.router.SettingNetworkConnectModel;
import com.quarinor.zlapp.models.router.SettingNetworkTypeAutoGetModel;
import com.quarinor.zlapp.models.router.SettingNetworkTypeGetModel;
import com.quarinor.zlapp.models.router.SettingNetworkTypeSetModel;
import com.quarinor.zlapp.models.router.SettingRouterAdminGetModel;
import com.quarinor.zlapp.models.router.SettingRouterAdminSetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingSpeedStatusGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiSetModel;
import com.quarinor.zlapp.models.router.WifiPowerGetModel;
import com.quarinor.zlapp.models.router.WifiPowerSetModel;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.HttpUtils;

/**
 * 路由器设置API
 */
public class RouterSettingRequests extends NetHelper {

    /**
     * Wi-Fi info request whose reply is read under key retWlanInfo into
     * SettingWifiInfoGetModel.Response. Unlike most siblings it takes no getModel parameter and
     * passes false on both branches.
     */
    public static void getWlanInfo(final String deviceId, final String command,
            final ResultCallback callback) {
        // equals is called on deviceId, so a null deviceId throws NullPointerException before any
        // request is made. Only an exact match picks the post path. For example, deviceId equal to
        // ServiceUrls.deviceCommandUrl becomes executePostCommand(deviceId, command, false,
        // "retWlanInfo", token, callback), and any other string takes the HttpUtils branch.
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            // The empty anonymous TypeToken subclass keeps the generic response type available at
            // runtime, which Gson needs to build SettingWifiInfoGetModel.Response.
            executePostCommand(deviceId, command, false, "retWlanInfo",
                    new TypeToken<SettingWifiInfoGetModel.Response>() {
                    }, callback);
        } else {
            // In this branch deviceId is passed as the request target rather than used as an
            // identifier. Each of the three overrides below turns one outcome into a single
            // callback.
            HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    // The error text is dropped, so the caller only receives NetCode_Fail and a
                    // null result.
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    // Uses the same key and type as the post branch, so both transports hand the
                    // caller the same kind of model.
                    doSuccessInfo(response, false, "retWlanInfo",
                            new TypeToken<SettingWifiInfoGetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    // Timeout has its own code, which lets callers tell it apart from a plain
                    // failure, for example to retry.
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }

    }

    /**
     * Same flow as getWlanInfo, but it writes a start entry to FileLogger and the direct branch
     * calls getWithQueryNoLog instead of getUrlWithQuery.
     */
    public static void getWlanInfoRemote(final String deviceId, final String command,
            final ResultCallback callback) {
        // The entry is tagged remoteData and joins deviceId and command with ":::". It is written
        // before the branch, so it is logged on both paths.
        FileLogger.verbose("remoteData", "start:::" + deviceId + ":::" + command);
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, false, "retWlanInfo",
                    new TypeToken<SettingWifiInfoGetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getWithQueryNoLog(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    doSuccessInfo(response, false, "retWlanInfo",
                            new TypeToken<SettingWifiInfoGetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }

    }

    /**
     * System info request. Unlike getWlanInfo, getModel is passed through unchanged to whichever
     * helper runs, and the reply is read under retSysInfo into SettingRouterInfoGetModel.Response.
     */
    public static void getSysInfo(final boolean getModel, final String deviceId,
            final String command,
            final ResultCallback callback) {
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, getModel, "retSysInfo",
                    new TypeToken<SettingRouterInfoGetModel.Response>() {
                    }, callback);
        } else {
            // Failure and timeout handling below matches getWlanInfo; only the key, type and
            // getModel differ.
            HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    doSuccessInfo(response, getModel, "retSysInfo",
                            new TypeToken<SettingRouterInfoGetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }

    }

    /**
     * Mirrors getSysInfo, with the direct branch using getWithQueryNoLog. Unlike
     * getWlanInfoRemote, it writes no FileLogger entry.
     */
    public static void getSysInfoRemote(final boolean getModel, final String deviceId,
            final String command, final ResultCallback callback) {
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, getModel, "retSysInfo",
                    new TypeToken<SettingRouterInfoGetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getWithQueryNoLog(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    doSuccessInfo(response, getModel, "retSysInfo",
                            new TypeToken<SettingRouterInfoGetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }

    }

    /**
     * Sends a Wi-Fi settings command. Both branches read the reply under retWlansetresult into
     * SettingWifiSetModel.Response and forward getModel.
     */
    public static void setWlan(final boolean getModel, final String deviceId,
            final String command,
            final ResultCallback callback) {
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, getModel, "retWlansetresult",
                    new TypeToken<SettingWifiSetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    doSuccessInfo(response, getModel, "retWlansetresult",
                            new TypeToken<SettingWifiSetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Private variant with no deviceCommandUrl check, so it always goes through
     * HttpUtils.getUrlWithQuery with deviceId as the target. The reply is read under
     * retRouteAdminInfo into SettingRouterAdminGetModel.Response.
     */
    private static void getRouteAdmin(final boolean getModel, final String deviceId,
            final String command,
            final ResultCallback callback) {
        HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
            @Override
            public void onFail(String error) {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onSuccess(String response) {
                doSuccessInfo(response, getModel, "retRouteAdminInfo",
                        new TypeToken<SettingRouterAdminGetModel.Response>() {
                        }, callback);
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    /**
     * Sends an admin setup command. The reply key retRouteAdminSetupresult and the type
     * SettingRouterAdminSetModel.Response are the same on both branches.
     */
    public static void setRouteAdmin(final boolean getModel, final String deviceId,
            final String command,
            final ResultCallback callback) {
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, getModel, "retRouteAdminSetupresult",
                    new TypeToken<SettingRouterAdminSetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    doSuccessInfo(response, getModel, "retRouteAdminSetupresult",
                            new TypeToken<SettingRouterAdminSetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }

    }

    /**
     * Sends a LAN IP change command. Both branches read the reply under retLANIPresult into
     * SettingLanIPSetModel.Response and forward getModel.
     */
    public static void setLanIp(final boolean getModel, final String deviceId,
            final String command,
            final ResultCallback callback) {
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, getModel, "retLANIPresult",
                    new TypeToken<SettingLanIPSetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    doSuccessInfo(response, getModel, "retLANIPresult",
                            new TypeToken<SettingLanIPSetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }

    }

    /**
     * Reads the configured network type under retNetworkTypeInfo into
     * SettingNetworkTypeGetModel.Response on either transport.
     */
    public static void getNetworkType(final boolean getModel, final String deviceId,
            final String command,
            final ResultCallback callback) {
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, getModel, "retNetworkTypeInfo",
                    new TypeToken<SettingNetworkTypeGetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    doSuccessInfo(response, getModel, "retNetworkTypeInfo",
                            new TypeToken<SettingNetworkTypeGetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Reads the WAN detection result under retWanDetectioninfo. Its type,
     * SettingNetworkTypeAutoGetModel.Response, differs from getNetworkType's type.
     */
    public static void getWanDetection(final boolean getModel, final String deviceId,
            final String command,
            final ResultCallback callback) {
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, getModel, "retWanDetectioninfo",
                    new TypeToken<SettingNetworkTypeAutoGetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    doSuccessInfo(response, getModel, "retWanDetectioninfo",
                            new TypeToken<SettingNetworkTypeAutoGetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Sends a network type change. The reply is read under retNetworkTyperesult into
     * SettingNetworkTypeSetModel.Response on both branches.
     */
    public static void setNetworkType(final boolean getModel, final String deviceId,
            final String command,
            final ResultCallback callback) {
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, getModel, "retNetworkTyperesult",
                    new TypeToken<SettingNetworkTypeSetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    doSuccessInfo(response, getModel, "retNetworkTyperesult",
                            new TypeToken<SettingNetworkTypeSetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Sends a quick start command, with the reply read under retQuickStartresult into
     * SettingGuideSetModel.Response on both branches.
     */
    public static void setQuickStart(final boolean getModel, final String deviceId,
            final String command,
            final ResultCallback callback) {
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, getModel, "retQuickStartresult",
                    new TypeToken<SettingGuideSetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    doSuccessInfo(response, getModel, "retQuickStartresult",
                            new TypeToken<SettingGuideSetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Speed status request. Both branches call the executePostCommand and doSuccessInfo overloads
     * that take no response key, and getModel is fixed at false.
     */
    public static void getSpeedStatus(final String deviceId, final String command,
            final ResultCallback callback) {
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, false,
                    new TypeToken<SettingSpeedStatusGetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    doSuccessInfo(response, false,
                            new TypeToken<SettingSpeedStatusGetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Reboot info request. The post branch passes key retRebootInfo, and both branches parse into
     * RouterTimeRebootGetModel.Response with getModel forwarded.
     */
    public static void getReboot(final boolean getModel, final String deviceId,
            final String command,
            final ResultCallback callback) {
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, getModel, "retRebootInfo",
                    new TypeToken<RouterTimeRebootGetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    // This branch calls the doSuccessInfo overload without a key, so parsing here
                    // is not given retRebootInfo.
                    doSuccessInfo(response, getModel,
                            new TypeToken<RouterTimeRebootGetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Sends a reboot setting. The post branch passes key retRebootresult, and both branches parse
     * into RouterTimeRebootSetModel.Response.
     */
    public static void setReboot(final boolean getModel, final String deviceId,
            final String command,
            final ResultCallback callback) {
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, getModel, "retRebootresult",
                    new TypeToken<RouterTimeRebootSetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    // Keyless doSuccessInfo overload, so retRebootresult is passed only on the
                    // post branch.
                    doSuccessInfo(response, getModel,
                            new TypeToken<RouterTimeRebootSetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Wi-Fi power read. Both branches pass key retWIFIPowerInfo and type
     * WifiPowerGetModel.Response, with getModel forwarded.
     */
    public static void getWifiPower(final boolean getModel, final String deviceId,
            final String command,
            final ResultCallback callback) {
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, getModel, "retWIFIPowerInfo",
                    new TypeToken<WifiPowerGetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    doSuccessInfo(response, getModel, "retWIFIPowerInfo",
                            new TypeToken<WifiPowerGetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Wi-Fi power write. The post branch passes retWIFIPowerResult, and both branches parse into
     * WifiPowerSetModel.Response.
     */
    public static void setWifiPower(final boolean getModel, final String deviceId,
            final String command,
            final ResultCallback callback) {
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, getModel, "retWIFIPowerResult",
                    new TypeToken<WifiPowerSetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    // The direct branch uses the overload without a key.
                    doSuccessInfo(response, getModel,
                            new TypeToken<WifiPowerSetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Network connect command. The post branch passes key retNetworkTyperesult, the same key used
     * by setNetworkType, but it parses into SettingNetworkConnectModel.Response.
     */
    public static void setNetworkConnect(final boolean getModel, final String deviceId,
            final String command,
            final ResultCallback callback) {
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, getModel, "retNetworkTyperesult",
                    new TypeToken<SettingNetworkConnectModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    // Keyless overload, so only the type guides parsing on this branch.
                    doSuccessInfo(response, getModel,
                            new TypeToken<SettingNetworkConnectModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Extend Wi-Fi read. Both branches use the keyless overloads with ExtendWifiGetModel.Response
     * and forward getModel.
     */
    public static void getExtendWifi(final boolean getModel, final String deviceId,
            final String command,
            final ResultCallback callback) {
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, getModel,
                    new TypeToken<ExtendWifiGetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    doSuccessInfo(response, getModel,
                            new TypeToken<ExtendWifiGetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }

    }
    /**
     * Serial number write. The post branch passes key retSetSN, the direct branch uses the keyless
     * overload, and both parse into RouterSerialNumberSetModel.Response.
     */
    public static void setSerialNumber(final boolean getModel, final String deviceId,
            final String command,
            final ResultCallback callback) {
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, getModel, "retSetSN",
                    new TypeToken<RouterSerialNumberSetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    doSuccessInfo(response, getModel,
                            new TypeToken<RouterSerialNumberSetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    // A timeout is reported like in every other method here, as NetCode_Timeout
                    // with a null result.
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }

    }


}
