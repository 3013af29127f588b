/*
 * Runs a stepwise internet diagnosis against the router and reports each finding through
 * FlagCallback. checkWanLink first asks whether the WAN link is up, then schedules the next step
 * 300 ms later. If the router supports the wifi-state check for its model and software version,
 * that step is checkInternet; otherwise it is checkNetworkType. checkNetworkType stores the WAN
 * DNS and gateway in fields, and pingDns then pings the DNS and afterwards the gateway, using
 * dnsRetryCount to know which ping is running. checkInternet turns the router's own check flags
 * into a string resource through mapErrorCode. The Handler is created with the presenter, so
 * delayed steps run on the looper of the constructing thread.
 */
package com.quarinor.zlapp.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.ExaminationInternetCheckModel;
import com.quarinor.zlapp.models.router.ExaminationWanLinkCheckModel;
import com.quarinor.zlapp.models.router.SettingNetworkTypeGetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.net.ExaminationNet;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.FlagCallback;
import com.quarinor.zlapp.presenter.view.ThreeStepCallback;
import com.quarinor.zlapp.utils.NetworkPinger;

public class NetworkDiagnosisPresenter {
    private FlagCallback view;
    /**
     * Used only to delay the second diagnosis step by 300 ms after the WAN link check.
     */
    private Handler handler = new Handler();
    /**
     * Filled by checkNetworkType and read later inside the ping callbacks. That is how the gateway
     * address reaches the second ping.
     */
    private String wanDns  = "", wanGateway = "";
    /**
     * Counts the pings started in the current round: 1 while the DNS is pinged, 2 while the
     * gateway is. checkNetworkType resets it before each round.
     */
    private int dnsRetryCount = 0;

    public NetworkDiagnosisPresenter(FlagCallback view) {
        this.view = view;
    }

    /**
     * 检查是否断网
     */
    public void checkWanLink() {
        // The flag is true when there is no wifi info, and otherwise the wifi info's encryption
        // support. It selects the parameter format for this request.
        final boolean encrypted = RouterSession.getInstance().getWifiInfo() == null ? true : RouterSession.getInstance().getWifiInfo().isSupportEncryption();

        ExaminationNet.checkWanLink(encrypted,
                RouterSession.getInstance().buildRequestUrl("WanLinkCheck.asp"),
                RouterSession.getInstance().wrapRemoteParams("WanLinkCheck.asp", ExaminationWanLinkCheckModel.getRequestParamsString(encrypted)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int errorCode,Object data) {
                        if (errorCode == NetHelper.NetCode_OK) {
                            ExaminationWanLinkCheckModel.Response response = (ExaminationWanLinkCheckModel.Response) data;
                            // The link counts as up only when the router reports "1"; any other
                            // value, including null, passes false.
                            String wanLink = response.getRetWanLinkCheckinfo().getWanLink();
                            //判断是否断网
                            view.onToggle("1".equals(wanLink));
                        } else {
                            // A failed request is reported, but the code below still schedules the
                            // next step, so the diagnosis goes on either way.
                            view.onWanCheckFailed();
                        }

                        // These stay empty when the session has no router info, and the empty
                        // values are then passed to isSupportWifiState.
                        String modelNum = "", swVer = "";
                        SettingRouterInfoGetModel.ResponseBean bean = RouterSession.getInstance().getRouterInfo();
                        if(bean != null) {
                            modelNum = bean.getMODEL();
                            swVer = bean.getSWVER();
                        }

                        // checkInternet runs only when wifi info exists and supports the
                        // wifi-state check for this model and version. In every other case,
                        // including missing wifi info, checkNetworkType runs instead.
                        if(RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupportWifiState(modelNum, swVer)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkInternet();
                                }
                            }, 300);
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkNetworkType();
                                }
                            }, 300);
                        }

                    }
                });
    }



    /**
     * 检查网络类型
     */
    public void checkNetworkType() {
        boolean encrypted = RouterSession.getInstance().getWifiInfo() == null ? true : RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        RouterSettingRequests.getNetworkType(encrypted,
                RouterSession.getInstance().buildRequestUrl("networktype.asp"),
                RouterSession.getInstance().wrapRemoteParams("networktype.asp", SettingNetworkTypeGetModel.getRequestParamsString(encrypted)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int errorCode,Object data) {
                        if (errorCode == NetHelper.NetCode_OK) {
                            SettingNetworkTypeGetModel.Response response = (SettingNetworkTypeGetModel.Response) data;
                            // Both values are saved to fields so pingDns can reach the gateway
                            // after the DNS ping's callback.
                            wanDns = response.getRetNetworkTypeInfo().getWanDns1();
                            wanGateway = response.getRetNetworkTypeInfo().getWanGateWay();

                            // The reset must come before pingDns, which increments first, so the
                            // DNS ping is seen as count 1.
                            dnsRetryCount = 0;
                            if (TextUtils.isEmpty(wanDns) || "0.0.0.0".equals(wanDns)) {
                                view.onToggleIndex(false, R.string.internet_exception_dns);
                            } else {
                                if(TextUtils.isEmpty(wanGateway) || "0.0.0.0".equals(wanGateway)) {
                                    view.onToggleIndex(false, R.string.internet_exception_gateWan);
                                } else {
                                    pingDns(wanDns);
                                }
                            }
                        } else {
                            // A failed request ends the diagnosis with onEnd and no error message.
                            view.onEnd();
                        }
                    }
                });
    }


    private void pingDns(String ip) {
        // The increment happens before the ping, so its callbacks see which ping they belong to.
        dnsRetryCount++;
        NetworkPinger.getInstance().ping(ip, new ThreeStepCallback() {
            @Override
            public void onStart() {

            }

            // Trace: onProgress for the DNS ping (count 1) starts a gateway ping and raises the
            // count to 2. onProgress for that gateway ping then reports exam_unknow1 and stops.
            @Override
            public void onProgress() {
                // 第一次 ping 的是 DNS, 之后再 ping 一次网关
                if(dnsRetryCount < 2) {
                    pingDns(wanGateway);
                } else {
                    view.onToggleIndex(false, R.string.exam_unknow1);
                }
            }

            @Override
            public void onFinish() {
                // onFinish at count 1 blames the DNS; at count 2 (the gateway ping) it reports the
                // WAN ping error.
                if(dnsRetryCount == 1) {
                    view.onToggleIndex(false, R.string.internet_error_dns);
                } else {
                    view.onToggleIndex(false, R.string.internet_error_pingWan);
                }
            }
        });
    }


    private void checkInternet() {
        // The flag is worked out again here because this method is reached from a delayed
        // Runnable, which does not share checkWanLink's local variable.
        boolean encrypted = RouterSession.getInstance().getWifiInfo() == null ? true : RouterSession.getInstance().getWifiInfo().isSupportEncryption();

        ExaminationNet.checkInternet(encrypted,
                RouterSession.getInstance().buildRequestUrl("InternetCheck.asp"),
                RouterSession.getInstance().wrapRemoteParams("InternetCheck.asp", ExaminationInternetCheckModel.getRequestParamsString(encrypted)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int errorCode,Object data) {
                        if (errorCode == NetHelper.NetCode_OK) {
                            ExaminationInternetCheckModel.Response response = (ExaminationInternetCheckModel.Response) data;
                            ExaminationInternetCheckModel.ResponseBean bean = response.getRetInternetCheckinfo();
                            if (bean != null) {
                                // Only the router's flags, all passed as strings, decide the
                                // message; nothing is pinged locally on this path.
                                int result = mapErrorCode(bean.getPingQQ(), bean.getNetworkType(), bean.getWanIp(), bean.getErrorCode(), bean.getPingWan(), bean.getDNS());

                                // mapErrorCode returns -1 for a working connection, so the view
                                // gets (true, -1) then, and otherwise (false, resource id).
                                view.onToggleIndex(result == -1, result);
                            } else {
                                // An OK reply with no check info ends the diagnosis without a
                                // message.
                                view.onEnd();
                            }
                        } else {
                            view.onEnd();
                        }
                    }
                });
    }


    /**
     * 将检测结果映射为提示文字资源, 网络正常时返回 -1
     */
    private int mapErrorCode(String pingQQ, String networkType, String wanIp, String
            errorCode, String pingWan, String dns) {
        // Each branch below sets its own value, so the result depends only on the branch taken.
        int truguard = R.string.internet_error_pingWan;
        // A pingQQ of "1" means the connection works, and it wins over every other flag.
        if ("1".equals(pingQQ)) {
            truguard = -1;
        } else if ("0".equals(networkType)) {
            if ("0".equals(wanIp)) {
                truguard = R.string.internet_error_wanIp;
            } else if ("1".equals(wanIp)) {
                if ("0".equals(pingWan)) {
                    truguard = R.string.internet_error_pingWan;
                } else if ("1".equals(pingWan)) {
                    // A dns of "2" and a dns of "0" each have their own message; "1" and any other
                    // value share exam_unknow1.
                    if ("2".equals(dns)) {
                        truguard = R.string.internet_error_dns2;
                    } else if ("0".equals(dns)) {
                        truguard = R.string.internet_error_dns0;
                    } else if ("1".equals(dns)) {
                        truguard = R.string.exam_unknow1;
                    } else {
                        truguard = R.string.exam_unknow1;
                    }
                } else {
                    truguard = R.string.exam_unknow1;
                }
            } else {
                truguard = R.string.exam_unknow1;
            }
        } else if ("1".equals(networkType)) {
            if ("0".equals(wanIp)) {
                // For networkType "1" with wanIp "0", the errorCode picks the message. Codes "646"
                // to "649" all map to internet_error_code646; for example, "647" gives
                // internet_error_code646 and an unlisted "650" gives exam_unknow1.
                if ("0".equals(errorCode)) {
                    truguard = R.string.internet_error_code0;
                } else if ("1".equals(errorCode)) {
                    truguard = R.string.internet_error_code1;
                } else if ("646".equals(errorCode) || "647".equals(errorCode) || "648".equals(errorCode) || "649".equals(errorCode)) {
                    truguard = R.string.internet_error_code646;
                } else if ("678".equals(errorCode)) {
                    truguard = R.string.internet_error_code678;
                } else if ("691".equals(errorCode)) {
                    truguard = R.string.internet_error_code691;
                } else if ("709".equals(errorCode)) {
                    truguard = R.string.internet_error_code709;
                } else {
                    truguard = R.string.exam_unknow1;
                }
            } else if ("1".equals(wanIp)) {
                // With wanIp "1", networkType "1" follows the same pingWan and dns ladder as
                // networkType "0".
                if ("0".equals(pingWan)) {
                    truguard = R.string.internet_error_pingWan;
                } else if ("1".equals(pingWan)) {
                    if ("2".equals(dns)) {
                        truguard = R.string.internet_error_dns2;
                    } else if ("0".equals(dns)) {
                        truguard = R.string.internet_error_dns0;
                    } else if ("1".equals(dns)) {
                        truguard = R.string.exam_unknow1;
                    } else {
                        truguard = R.string.exam_unknow1;
                    }
                } else {
                    truguard = R.string.exam_unknow1;
                }
            } else {
                truguard = R.string.exam_unknow1;
            }
        } else {
            // Any networkType other than "0" or "1", including null, gives the static-address
            // message, whatever the other flags are.
            truguard = R.string.internet_error_static;
        }

        return truguard;
    }
}
