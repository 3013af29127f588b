/*
 * Records security check results as ModuleInfo points and hands them to PointUploadService for
 * upload. recordModule first stores a point through ModuleInfoDAO. If the service is already
 * running, it posts the point on the default EventBus; otherwise it starts the service with the
 * point in a one-item list. uploadModules does the same for a whole list. The two check methods
 * query the router through RouterSession and ExaminationNet, and their asynchronous callbacks
 * record a point code when a reported security level is "2" or "3".
 */
package com.quarinor.zlapp.utils;

import android.content.Intent;
import android.util.Log;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.ModuleInfoEvent;
import com.quarinor.zlapp.events.ModuleInfoListEvent;
import com.quarinor.zlapp.models.router.ExaminationAdminPwdCheckModel;
import com.quarinor.zlapp.models.router.ExaminationWifiPwdCheckModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.models.scores.ModuleInfoDAO;
import com.quarinor.zlapp.net.ExaminationNet;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.services.PointUploadService;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PointUploader {
    /**
     * Point codes are fixed strings of the form "1_NNN"; of these, only 1_005, 1_006 and 1_018 are
     * recorded in this class.
     */
    public final static String POINT_CODE_1_001 = "1_001";
    public final static String POINT_CODE_1_003 = "1_003";
    public final static String POINT_CODE_1_004 = "1_004";
    public final static String POINT_CODE_1_005 = "1_005";//路由器口令接口：RouterPasswordCheck.asp
    public final static String POINT_CODE_1_006 = "1_006";//wifi密码接口：WifiPasswordCheck.asp
    public final static String POINT_CODE_1_007 = "1_007";
    public final static String POINT_CODE_1_008 = "1_008";
    public final static String POINT_CODE_1_009 = "1_009";
    public final static String POINT_CODE_1_010 = "1_010";
    public final static String POINT_CODE_1_011 = "1_011";
    public final static String POINT_CODE_1_012 = "1_012";
    public final static String POINT_CODE_1_013 = "1_013";
    public final static String POINT_CODE_1_014 = "1_014";
    public final static String POINT_CODE_1_018 = "1_018";//5G wifi密码
    public final static String POINT_CODE_1_019 = "1_019";
    public final static String POINT_CODE_1_020 = "1_020";
    public final static String POINT_CODE_1_021 = "1_021";
    public final static String POINT_CODE_1_022 = "1_022";
    public final static String POINT_CODE_1_023 = "1_023";
    public final static String POINT_CODE_1_024 = "1_024";
    public final static String POINT_CODE_1_025 = "1_025";
    public final static String POINT_CODE_1_026 = "1_026";
    public final static String POINT_CODE_1_027 = "1_027";

    public static void uploadModules(List<ModuleInfo> list) {
        // While the service is running, the list is sent as a ModuleInfoListEvent instead of an
        // Intent; otherwise the service is started and gets the list under the "list" extra.
        if (ZLApplication.isServiceRunning(ZLApplication.getInstance().getApplicationContext(), PointUploadService.class.getName())) {
            EventBus.getDefault().post(new ModuleInfoListEvent(list));
        } else {
            Intent intent = new Intent(ZLApplication.getInstance().getApplicationContext(), PointUploadService.class);
            // The cast needs a Serializable List implementation such as ArrayList; any other type
            // makes it throw ClassCastException at runtime.
            intent.putExtra("list", (Serializable) list);
            ZLApplication.getInstance().startService(intent);
        }
    }

    public static void recordModule(ModuleInfo moduleInfo) {
        Log.d("PointUploadService", "moduleInfo:" + moduleInfo.toString());
        // The point is stored before either branch runs, so it is stored whether the service is
        // running or not.
        ModuleInfoDAO.getInstance(ZLApplication.getInstance().getApplicationContext()).insertModule(moduleInfo);
        if (ZLApplication.isServiceRunning(ZLApplication.getInstance().getApplicationContext(), PointUploadService.class.getName())) {
            EventBus.getDefault().post(new ModuleInfoEvent(moduleInfo));
        } else {
            // A single point is wrapped in an ArrayList so the service gets the same Serializable
            // "list" extra that uploadModules sends.
            List<ModuleInfo> list = new ArrayList<>();
            list.add(moduleInfo);
            Intent intent = new Intent(ZLApplication.getInstance().getApplicationContext(), PointUploadService.class);
            intent.putExtra("list", (Serializable) list);
            ZLApplication.getInstance().startService(intent);
        }
    }
    /**
     * 获取路由器管理口令的安全级别
     */
    public static void checkAdminPwdSecurity() {
        boolean isDualFirmware = false;
        SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
        // With no cached wifi info, the request falls back to the dual-firmware form (true).
        if (wifiInfo != null) {
            isDualFirmware = wifiInfo.isSupportEncryption();
        } else {
            isDualFirmware = true;
        }
        final String url = "RouterPasswordCheck.asp";
        // RouterSession builds both the request parameters and the request URL from the same page
        // name.
        final String paramStr = RouterSession.getInstance().wrapRemoteParams(
                url,
                ExaminationAdminPwdCheckModel.getRequestParamsString(isDualFirmware)
        );
        ExaminationNet.checkRouterPassword(isDualFirmware, RouterSession.getInstance().buildRequestUrl(url), paramStr, new NetHelper.ResultCallback() {
            @Override
            public void onResult(int what, Object result) {
                // Strips the four-character ".asp" suffix, so "RouterPasswordCheck.asp" becomes
                // "RouterPasswordCheck", and then "RouterPasswordCheck_remote" when the session is
                // remote-access only.
                String apiName = url.substring(0, url.length() - 4);
                if (RouterSession.getInstance().isRemoteAccessOnly()) {
                    apiName += "_remote";
                }
                // Only a successful call is examined; any other result code records nothing. A
                // RouterSecurity of "2" or "3" records point 1_005, stamped with the current time
                // in milliseconds.
                if (what == NetHelper.NetCode_OK) {
                    ExaminationAdminPwdCheckModel.Response resp = (ExaminationAdminPwdCheckModel.Response) result;
                    if (resp.getRetRouterPasswordCheckinfo().getRouterSecurity().equals("2") || resp.getRetRouterPasswordCheckinfo().getRouterSecurity().equals("3")) {
                        recordModule(new ModuleInfo(System.currentTimeMillis(), PointUploader.POINT_CODE_1_005));
                    }
                }
            }
        });
    }
    /**
     * 获取wifi密码的安全级别
     */
    public static void checkWifiPwdSecurity() {
        boolean isDualFirmware = false;
        SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
        // support5G is false whenever wifi info is missing, so the 5G check below is skipped in
        // that case, even though isDualFirmware then defaults to true.
        final boolean support5G = wifiInfo != null && wifiInfo.isSupport5G();
        if (wifiInfo != null) {
            isDualFirmware = wifiInfo.isSupportEncryption();
        } else {
            isDualFirmware = true;
        }
        final String url = "WifiPasswordCheck.asp";
        final String paramStr = RouterSession.getInstance().wrapRemoteParams(
                url,
                ExaminationWifiPwdCheckModel.getRequestParamsString(isDualFirmware)
        );
        ExaminationNet.checkWifiPassword(isDualFirmware, RouterSession.getInstance().buildRequestUrl(url), paramStr, new NetHelper.ResultCallback() {
            @Override
            public void onResult(int what, Object result) {
                String apiName = url.substring(0, url.length() - 4);
                if (RouterSession.getInstance().isRemoteAccessOnly()) {
                    apiName += "_remote";
                }
                if (what == NetHelper.NetCode_OK) {
                    ExaminationWifiPwdCheckModel.Response resp = (ExaminationWifiPwdCheckModel.Response) result;
                    // The 2.4G and 5G levels are judged separately, so one response can record
                    // both 1_006 and 1_018.
                    if (resp.getRetWifiPasswordCheckinfo().getWIFISecurity_24G().equals("2") || resp.getRetWifiPasswordCheckinfo().getWIFISecurity_24G().equals("3")) {
                        recordModule(new ModuleInfo(System.currentTimeMillis(), PointUploader.POINT_CODE_1_006));
                    }
                    if (support5G) {
                        if (resp.getRetWifiPasswordCheckinfo().getWIFISecurity_5G().equals("2") || resp.getRetWifiPasswordCheckinfo().getWIFISecurity_5G().equals("3")) {
                            recordModule(new ModuleInfo(System.currentTimeMillis(), PointUploader.POINT_CODE_1_018));
                        }
                    }

                }
            }
        });
    }
}
