/*
 * Holds the event ID strings the app reports to UMeng analytics, plus two static helpers that send
 * them. A caller passes one of the constants as eventName to logEvent. The helper returns at once
 * if the Context is null. Otherwise it writes a debug line under the class's log tag and forwards
 * the ID to MobclickAgent.onEvent, with or without a String-to-String map of parameters. All
 * members are static, and the only field that is not an event ID is the log tag, so calls share no
 * changing state. Each call reports one event, and nothing here deduplicates, batches or checks
 * that the name is one of the constants.
 */
package com.quarinor.zlapp.utils;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Used only through its static members, and an instance would carry no state. The constants are
 * grouped by screen or feature, and many groups pair a base action with _SUCCESS and _FAIL
 * variants. They are compile-time String constants, which Java inlines into each class that reads
 * them. So editing a value takes effect in a calling class only after that class is recompiled.
 */
public class UMengUtils {
    //改密码
    public static final String cloudUserResetPwPageEnter = "CLOUDUSER_RESETPWPAGE_ENTER";
    //改密码提交
    public static final String cloudUserResetPw = "CLOUDUSER_RESETPW";
    //改密码成功
    public static final String cloudUserResetPwSuccess = "CLOUDUSER_RESETPW_SUCCESS";
    //改密码失败
    public static final String cloudUserResetPwFail = "CLOUDUSER_RESETPW_FAIL";
    //本页登陆功能
    public static final String localCountLogin = "LOCALCOUNT_LOGIN";
    //本页登陆功能成功
    public static final String localCountLoginSuccess = "LOCALCOUNT_LOGIN_SUCCESS";
    //本页登陆功能失败
    public static final String localCountLoginFail = "LOCALCOUNT_LOGIN_FAIL";
    //关于页面展示
    public static final String cloudUserAboutMePageEnter = "CLOUDUSER_ABOUTMEPAGE_ENTER";
    /**
     * The string value, not the field name, is the ID that reaches MobclickAgent.onEvent. Renaming
     * a field only touches Java sources. Editing the string makes every later report arrive under
     * a different ID, separate from counts already collected under the old one.
     */
    public static final String cloudUserCreditsFail = "CLOUDUSER_CREDITS_FAIL";
    //点击智慧国主页图标
    public static final String mineZhihuiguoClick = "MINE_ZHIHUIGUO_CLICK";
    //点击信息分享按钮
    public static final String phiInfoShareClick = "PHI_INFO_SHARE_CLICK";
    //分享成功
    public static final String phiInfoShareSuccess = "PHI_INFO_SHARE_SUCCESS";
    //点击检查升级
    public static final String appUpdateCheck = "APP_UPDATE_CHECK";
    //检查升级成功
    public static final String appUpdateCheckSuccess = "APP_UPDATE_CHECK_SUCCESS";
    //检查升级失败
    public static final String appUpdateCheckFail = "APP_UPDATE_CHECK_FAIL";
    //点击升级
    public static final String appUpdate = "APP_UPDATE";
    //一键发声失败
    public static final String appOneKeySpeakFail = "APP_ONE_KEY_SPEAK_FAIL";
    //点击确定频道修改
    public static final String channelSetConfirm = "CHANNEL_SET_CONFIRM";
    //频道修改发送成功
    public static final String channelSetSendSuccess = "CHANNEL_SET_SEND_SUCCESS";
    //频道修改发送失败
    public static final String channelSetSendFail = "CHANNEL_SET_SEND_FAIL";
    //------------------------------
    //路由器设置入口
    public static final String routerSetPageEnter = "ROUTERSET_PAGE_ENTER";
    //LAN设置页面进入
    public static final String lanPageEnter = "LAN_PAGE_ENTER";
    //LAN信息设置开始
    public static final String lanModifyStart = "LAN_MODIFY_START";
    //LAN设备信息设置成功
    public static final String lanModifySuccess = "LAN_MODIFY_SUCCESS";
    //LAN设备信息设置失败
    public static final String lanModifyFail = "LAN_MODIFY_FAIL";
    //无线设置页面进入
    public static final String wifiPageEnter = "WIFI_PAGE_ENTER";
    //闪屏页面广告展示
    public static final String splashAdvShow = "SPLASH_ADV_SHOW";
    //无线网络信息设置成功
    public static final String phyWifiModifySuccess = "PHY_WIFI_MODIFY_SUCCESS";
    //无线网络信息设置失败
    public static final String phyWifiModifyFail = "PHY_WIFI_MODIFY_FAIL";
    //Admin设置开始
    public static final String phyAdminModifyStart = "PHY_ADMIN_MODIFY_START";
    //Admin密码设置成功
    public static final String phyAdminModifySuccess = "PHY_ADMIN_MODIFY_SUCCESS";
    //Admin密码设置失败
    public static final String phyAdminModifyFail = "PHY_ADMIN_MODIFY_FAIL";
    //无线设置http页面24G  5G Alert弹框提示
    public static final String phy24g5gAlertShow = "PHY_24G_5G_ALERT_SHOW";
    //无线设置http页面24G  5G Alert弹框提示点击确定
    public static final String phy24g5gAlertConfirmClick = "PHY_24G_5G_ALERT_CONFIRM_CLICK";
    //上网检测页面进入
    public static final String speedPageEnter = "SPEED_PAGE_ENTER";
    //上网检测开始
    public static final String speedTestStart = "SPEED_TEST_START";
    //上网检测测试成功
    public static final String speedTestSuccess = "SPEED_TEST_SUCCESS";
    //上网检测测试失败
    public static final String speedTestFail = "SPEED_TEST_FAIL";
    //上网检测重新测试
    public static final String speedTestAgain = "SPEED_TEST_AGAIN";
    //上网检测重新检测成功
    public static final String speedTestAgainSuccess = "SPEED_TEST_AGAIN_SUCCESS";
    //上网检测重新检测失败
    public static final String speedTestAgainFail = "SPEED_TEST_AGAIN_FAIL";
    //测试站点获取
    public static final String speedTestSiteGet = "SPEED_TEST_SITE_GET";
    //测试站点获取失败
    public static final String speedTestSiteFail = "SPEED_TEST_SITE_FAIL";
    //测试站点获取成功
    public static final String speedTestSiteSuccess = "SPEED_TEST_SITE_SUCCESS";
    //取消上网检测
    public static final String speedTestCancel = "SPEED_TEST_CANCEL";
    //测试站点选择
    public static final String speedTestSiteChoose = "SPEED_TEST_SITE_CHOOSE";
    //获取本地网速测试服务器列表
    public static final String localSpeedTestServerGet = "LOCAL_SPEED_TEST_SERVER_GET";
    //获取备用网速测试服务器列表
    public static final String localQuarinorSpeedTestServerGet = "LOCAL_QUARINOR_SPEED_TEST_SERVER_GET";
    //使用备用服务器替代下载
    public static final String quarinorSpeedTestServerReplacedDownload = "QUARINOR_SPEED_TEST_SERVER_REPLACED_DOWNLOAD";
    //使用备用服务器替代上传
    public static final String quarinorSpeedTestServerReplacedUpload = "QUARINOR_SPEED_TEST_SERVER_REPLACED_UPLOAD";
    //终端管理页面进入
    public static final String clientmPageEnter = "CLIENTM_PAGE_ENTER";
    //终端管理页面列表获取成功
    public static final String clientmPageListSuccess = "CLIENTM_PAGE_LIST_SUCCESS";
    //终端管理页面列表获取失败
    public static final String clientmPageListFail = "CLIENTM_PAGE_LIST_FAIL";
    //手机原生无线设置开始
    public static final String wifiModifyStart = "WIFI_MODIFY_START";
    //无线网络信息设置成功
    public static final String wifiModifySuccess = "WIFI_MODIFY_SUCCESS";
    //无线网络信息设置失败
    public static final String wifiModifyFail = "WIFI_MODIFY_FAIL";
    //Admin流程设置页面进入
    public static final String admmPageEnter = "ADMM_PAGE_ENTER";
    //Admin设置开始
    public static final String admmModifyStart = "ADMM_MODIFY_START";
    //Admin密码设置成功
    public static final String admmModifySuccess = "ADMM_MODIFY_SUCCESS";
    //Admin密码设置失败
    public static final String admmModifyFail = "ADMM_MODIFY_FAIL";
    //Admin流程spw值错误
    public static final String admmModifyFailSpwError = "ADMM_MODIFY_FAIL_SPWERROR";
    //Admin流程spw回调没获取到
    public static final String admmModifyFailNoCallback = "ADMM_MODIFY_FAIL_NOCALLBACK";
    //AdminLogin页面进入
    public static final String admLoginPageEnter = "ADMLOGIN_PAGE_ENTER";
    //AdminLogin开始
    public static final String admLoginLogin = "ADMLOGIN_LOGIN";
    //AdminLogin成功
    public static final String admLoginLoginSuccess = "ADMLOGIN_LOGIN_SUCCESS";
    //AdminLogin失败
    public static final String admLoginLoginFail = "ADMLOGIN_LOGIN_FAIL";
    //AdminLogin流程回调没获取到
    public static final String admLoginLoginFailNoCallback = "ADMLOGIN_LOGIN_FAIL_NOCALLBACK";
    //线上固件版本检测
    public static final String firmwareUpdateCheck = "FIRMWARE_UPDATE_CHECK";
    //新版本点击更新
    public static final String firmwareUpdateConfirm = "FIRMWARE_UPDATE_CONFIRM";
    //查看路由器信息
    public static final String infoShow = "INFO_SHOW";
    //重启按钮点击确定
    public static final String rebootStartConfirm = "REBOOT_START_CONFIRM";
    //重启指令发送成功
    public static final String rebootStartSendSuccess = "REBOOT_START_SEND_SUCCESS";
    //重启指令发送失败
    public static final String rebootStartSendFail = "REBOOT_START_SEND_FAIL";
    //重置按钮点击确定
    public static final String resetStartConfirm = "RESET_START_CONFIRM";
    //重置指令发送成功
    public static final String resetStartSendSuccess = "RESET_START_SEND_SUCCESS";
    //重置指令发送失败
    public static final String resetStartSendFail = "RESET_START_SEND_FAIL";
    //无线扬声器无线设置入口
    public static final String phyWifiSetEnter = "PHY_WIFI_SET_ENTER";
    //无线扬声器无线设置页面进入
    public static final String phyPageEnter = "PHY_PAGE_ENTER";
    //无线扬声器无线设置开始
    public static final String phyWifiModifyStart = "PHY_WIFI_MODIFY_START";
    //闪屏页面广告点击
    public static final String splashAdvClick = "SPLASH_ADV_CLICK";
    //终端设备加入家庭设备成功
    public static final String clientmDeviceJoinFamilySuccess = "CLIENTM_DEVICE_JOINFAMILY_SUCCESS";
    //终端设备加入家庭设备失败
    public static final String clientmDeviceJoinFamilyFail = "CLIENTM_DEVICE_JOINFAMILY_FAIL";
    //终端移出确认
    public static final String clientmDeviceOutFamily = "CLIENTM_DEVICE_OUTFAMILY";
    //终端移出确认成功
    public static final String clientmDeviceOutFamilySuccess = "CLIENTM_DEVICE_OUTFAMILY_SUCCESS";
    //终端移出确认失败
    public static final String clientmDeviceOutFamilyFail = "CLIENTM_DEVICE_OUTFAMILY_FAIL";
    //限速上传修改
    public static final String deviceDetailUploadSpeedModify = "DEVICEDETAIL_UPLOAD_SPEED_MODIFY";
    //限速下载修改
    public static final String deviceDetailDownloadSpeedModify = "DEVICEDETAIL_DOWNLOAD_SPEED_MODIFY";
    //保存点击
    public static final String deviceDetailSaveClick = "DEVICEDETAIL_SAVE_CLICK";
    //保存成功
    public static final String deviceDetailSaveSuccess = "DEVICEDETAIL_SAVE_SUCCESS";
    //保存失败
    public static final String deviceDetailSaveFail = "DEVICEDETAIL_SAVE_FAIL";
    //无实质改变点击
    public static final String deviceDetailSaveUnchanged = "DEVICEDETAIL_SAVE_UNCHANGED";
    //网络管家页面进入
    public static final String parentPageEnter = "PARENT_PAGE_ENTER";
    //网络管家开启点击
    public static final String parentTurnOn = "PARENT_TURN_ON";
    //网络管家开启成功
    public static final String parentTurnOnSuccess = "PARENT_TURN_ON_SUCCESS";
    //网络管家开启失败
    public static final String parentTurnOnFail = "PARENT_TURN_ON_FAIL";
    //网络管家关闭点击
    public static final String parentTurnOff = "PARENT_TURN_OFF";
    //网络管家关闭点击成功
    public static final String parentTurnOffSuccess = "PARENT_TURN_OFF_SUCCESS";
    //网络管家关闭点击失败
    public static final String parentTurnOffFail = "PARENT_TURN_OFF_FAIL";
    //网络管家设备列表点击
    public static final String parentDeviceList = "PARENT_DEVICE_LIST";
    //网络管家设备列表点击成功
    public static final String parentDeviceListSuccess = "PARENT_DEVICE_LIST_SUCCESS";
    //网络管家设备列表点击失败
    public static final String parentDeviceListFail = "PARENT_DEVICE_LIST_FAIL";
    //规则列表页面展示
    public static final String parentRuleListPage = "PARENT_RULE_LIST_PAGE";
    //规则添加页面展示
    public static final String parentRuleAddPage = "PARENT_RULE_ADDPAGE";
    //规则添加
    public static final String parentRuleAdd = "PARENT_RULE_ADD";
    //规则添加成功
    public static final String parentRuleAddSuccess = "PARENT_RULE_ADD_SUCCESS";
    //规则添加失败
    public static final String parentRuleAddFail = "PARENT_RULE_ADD_FAIL";
    //终端列表陌生设备列表展示
    public static final String clientmListStrangerShow = "CLIENTM_LIST_STRANGER_SHOW";
    //终端列表陌生设备列表展示成功
    public static final String clientmListStrangerShowSuccess = "CLIENTM_LIST_STRANGER_SHOW_SUCCESS";
    //终端列表陌生设备列表展示失败
    public static final String clientmListStrangerShowFail = "CLIENTM_LIST_STRANGER_SHOW_FAIL";
    //终端列表已加入家庭设备列表展示
    public static final String clientmListFamilyShow = "CLIENTM_LIST_FAMILY_SHOW";
    //终端列表已加入家庭设备列表展示成功
    public static final String clientmListFamilyShowSuccess = "CLIENTM_LIST_FAMILY_SHOW_SUCCESS";
    //终端列表已加入家庭设备列表展示失败
    public static final String clientmListFamilyShowFail = "CLIENTM_LIST_FAMILY_SHOW_FAIL";
    //终端列表已禁止列表展示
    public static final String clientmListDenyShow = "CLIENTM_LIST_DENY_SHOW";
    //终端列表已禁止列表展示成功
    public static final String clientmListDenyShowSuccess = "CLIENTM_LIST_DENY_SHOW_SUCCESS";
    //终端列表已禁止列表展示失败
    public static final String clientmListDenyShowFail = "CLIENTM_LIST_DENY_SHOW_FAIL";
    //终端设备详情页面进入
    public static final String clientmDeviceDetailPage = "CLIENTM_DEVICE_DETAILPAGE";
    //终端设备禁用确认
    public static final String clientmDeviceDenyConfirm = "CLIENTM_DEVICE_DENY_CONFIRM";
    //终端设备禁用成功
    public static final String clientmDeviceDenySuccess = "CLIENTM_DEVICE_DENY_SUCCESS";
    //终端设备禁用失败
    public static final String clientmDeviceDenyFail = "CLIENTM_DEVICE_DENY_FAIL";
    //终端设备启用确认
    public static final String clientmDeviceAcceptConfirm = "CLIENTM_DEVICE_ACCEPT_CONFIRM";
    //终端设备启用成功
    public static final String clientmDeviceAcceptSuccess = "CLIENTM_DEVICE_ACCEPT_SUCCESS";
    //终端设备启用失败
    public static final String clientmDeviceAcceptFail = "CLIENTM_DEVICE_ACCEPT_FAIL";
    //终端设备名称修改确认
    public static final String clientmDeviceName = "CLIENTM_DEVICE_NAME";
    //终端设备名称修改确认成功
    public static final String clientmDeviceNameSuccess = "CLIENTM_DEVICE_NAME_SUCCESS";
    //终端设备名称修改确认失败
    public static final String clientmDeviceNameFail = "CLIENTM_DEVICE_NAME_FAIL";
    //终端设备设置限速
    public static final String clientmDeviceSpeedLimit = "CLIENTM_DEVICE_SPEEDLIMIT";
    //终端设备设置限速成功
    public static final String clientmDeviceSpeedLimitSuccess = "CLIENTM_DEVICE_SPEEDLIMIT_SUCCESS";
    //终端设备设置限速失败
    public static final String clientmDeviceSpeedLimitFail = "CLIENTM_DEVICE_SPEEDLIMIT_FAIL";
    //终端设备取消限速
    public static final String clientmDeviceSpeedUnlimit = "CLIENTM_DEVICE_SPEEDUNLIMIT";
    //终端设备取消限速成功
    public static final String clientmDeviceSpeedUnlimitSuccess = "CLIENTM_DEVICE_SPEEDUNLIMIT_SUCCESS";
    //终端设备取消限速失败
    public static final String clientmDeviceSpeedUnlimitFail = "CLIENTM_DEVICE_SPEEDUNLIMIT_FAIL";
    //加入家庭设备
    public static final String clientmDeviceJoinFamily = "CLIENTM_DEVICE_JOINFAMILY";
    //来访模式设置页面进入
    public static final String visitorPageEnter = "VISITOR_PAGE_ENTER";
    //来访模式开启确认
    public static final String visitorTurnOnConfirm = "VISITOR_TURN_ON_CONFIRM";
    //来访模式开启发送成功
    public static final String visitorTurnOnSendSuccess = "VISITOR_TURN_ON_SEND_SUCCESS";
    //来访模式开启发送失败
    public static final String visitorTurnOnSendFail = "VISITOR_TURN_ON_SEND_FAIL";
    //来访模式关闭确认
    public static final String visitorTurnOffConfirm = "VISITOR_TURN_OFF_CONFIRM";
    //来访模式关闭发送成功
    public static final String visitorTurnOffSendSuccess = "VISITOR_TURN_OFF_SEND_SUCCESS";
    //来访模式关闭发送失败
    public static final String visitorTurnOffSendFail = "VISITOR_TURN_OFF_SEND_FAIL";
    //个人中心登陆页面进入
    public static final String cloudUserPageEnter = "CLOUDUSER_PAGE_ENTER";
    //登陆页面进入
    public static final String cloudUserLoginPageEnter = "CLOUDUSER_LOGINPAGE_ENTER";
    //登陆
    public static final String cloudUserLogin = "CLOUDUSER_LOGIN";
    //登陆成功
    public static final String cloudUserLoginSuccess = "CLOUDUSER_LOGIN_SUCCESS";
    //登陆失败服务器用户未注册
    public static final String cloudUserLoginFailIdUnregister = "CLOUDUSER_LOGIN_FAIL_ID_UNREGISTER";
    //登陆失败服务器用户密码错误
    public static final String cloudUserLoginFailPwError = "CLOUDUSER_LOGIN_FAIL_PWERROR";
    //登陆失败登陆接口回调无
    public static final String cloudUserLoginFailNoCallback = "CLOUDUSER_LOGIN_FAIL_NOCALLBACK";
    //注册页面进入
    public static final String cloudUserRegisterPageEnter = "CLOUDUSER_REGISTERPAGE_ENTER";
    //注册
    public static final String cloudUserRegister = "CLOUDUSER_REGISTER";
    //注册成功
    public static final String cloudUserRegisterSuccess = "CLOUDUSER_REGISTER_SUCCESS";
    //注册成功-语音验证
    public static final String cloudUserRegisterSuccessVoice = "CLOUDUSER_REGISTER_SUCCESS_VOICE";
    //注册成功-短信发送
    public static final String cloudUserRegisterSuccessSms = "CLOUDUSER_REGISTER_SUCCESS_SMS";
    //注册失败
    public static final String cloudUserRegisterFail = "CLOUDUSER_REGISTER_FAIL";
    //手机号已经注册
    public static final String cloudUserRegisterFailRegistered = "CLOUDUSER_REGISTER_FAIL_REGISTERED";
    //验证码错误
    public static final String cloudUserRegisterFailVcodeError = "CLOUDUSER_REGISTER_FAIL_VCODE_ERROR";
    //验证码超时
    public static final String cloudUserRegisterFailVcodeExpired = "CLOUDUSER_REGISTER_FAIL_VCODE_EXPIRED";
    //注册回调无
    public static final String cloudUserRegisterFailNoCallback = "CLOUDUSER_REGISTER_FAIL_NOCALLBACK";
    //规则修改页面展示
    public static final String parentRuleModifyPage = "PARENT_RULE_MODIFYPAGE";
    //规则修改确定
    public static final String parentRuleModify = "PARENT_RULE_MODIFY";
    //规则修改成功
    public static final String parentRuleModifySuccess = "PARENT_RULE_MODIFY_SUCCESS";
    //规则修改失败
    public static final String parentRuleModifyFail = "PARENT_RULE_MODIFY_FAIL";
    //规则删除
    public static final String parentRuleDeleteConfirm = "PARENT_RULE_DELETE_CONFIRM";
    //规则删除成功
    public static final String parentRuleDeleteSuccess = "PARENT_RULE_DELETE_SUCCESS";
    //规则删除失败
    public static final String parentRuleDeleteFail = "PARENT_RULE_DELETE_FAIL";
    //家庭设备删除
    public static final String parentDeviceDeleteConfirm = "PARENT_DEVICE_DELETE_CONFIRM";
    //家庭设备删除成功
    public static final String parentDeviceDeleteSuccess = "PARENT_DEVICE_DELETE_SUCCESS";
    //家庭设备删除失败
    public static final String parentDeviceDeleteFail = "PARENT_DEVICE_DELETE_FAIL";
    //健康模式设置页面展示
    public static final String healthPageEnter = "HEALTH_PAGE_ENTER";
    //健康模式开启
    public static final String healthTurnOn = "HEALTH_TURN_ON";
    //健康模式开启成功
    public static final String healthTurnOnSuccess = "HEALTH_TURN_ON_SUCCESS";
    //健康模式开启失败
    public static final String healthTurnOnFail = "HEALTH_TURN_ON_FAIL";
    //健康模式关闭
    public static final String healthTurnOff = "HEALTH_TURN_OFF";
    //健康模式关闭成功
    public static final String healthTurnOffSuccess = "HEALTH_TURN_OFF_SUCCESS";
    //健康模式关闭失败
    public static final String healthTurnOffFail = "HEALTH_TURN_OFF_FAIL";
    //健康模式规则添加页面展示
    public static final String healthRuleAddPage = "HEALTH_RULE_ADDPAGE";
    //健康模式规则添加
    public static final String healthRuleAdd = "HEALTH_RULE_ADD";
    //健康模式规则添加成功
    public static final String healthRuleAddSuccess = "HEALTH_RULE_ADD_SUCCESS";
    //健康模式规则添加失败
    public static final String healthRuleAddFail = "HEALTH_RULE_ADD_FAIL";
    //健康模式规则修改页面展示
    public static final String healthRuleModifyPage = "HEALTH_RULE_MODIFYPAGE";
    //健康模式规则修改
    public static final String healthRuleModify = "HEALTH_RULE_MODIFY";
    //健康模式规则修改成功
    public static final String healthRuleModifySuccess = "HEALTH_RULE_MODIFY_SUCCESS";
    //健康模式规则修改失败
    public static final String healthRuleModifyFail = "HEALTH_RULE_MODIFY_FAIL";
    //健康模式规则删除
    public static final String healthRuleDelete = "HEALTH_RULE_DELETE";
    //健康模式规则删除成功
    public static final String healthRuleDeleteSuccess = "HEALTH_RULE_DELETE_SUCCESS";
    //健康模式规则删除失败
    public static final String healthRuleDeleteFail = "HEALTH_RULE_DELETE_FAIL";
    //wan口设置
    //wan口页面展示
    public static final String wanPageEnter = "WAN_PAGE_ENTER";
    //wan口信息设置开始
    public static final String wanModifyStart = "WAN_MODIFY_START";
    //wan口设置成功
    public static final String wanModifySuccess = "WAN_MODIFY_SUCCESS";
    //wan口设置失败
    public static final String wanModifyFail = "WAN_MODIFY_FAIL";
    //远程上网连接
    public static final String remoteClientConn = "REMOTE_CLIENT_CONN";
    //远程上网连接成功
    public static final String remoteClientConnSuccess = "REMOTE_CLIENT_CONN_SUCCESS";
    //远程上网连接失败
    public static final String remoteClientConnFail = "REMOTE_CLIENT_CONN_FAIL";
    //注册获取验证码操作开始
    public static final String cloudUserRegisterVcodeGetStart = "CLOUDUSER_REGISTER_VCODE_GET_START";
    //注册获取验证码操作失败
    public static final String cloudUserRegisterVcodeGetFail = "CLOUDUSER_REGISTER_VCODE_GET_FAIL";
    //注册获取验证码操作成功
    public static final String cloudUserRegisterVcodeGetSuccess = "CLOUDUSER_REGISTER_VCODE_GET_SUCCESS";
    //注册页FAQ进入
    public static final String cloudUserFaqEnter = "CLOUDUSER_FAQ_ENTER";
    //----------
    //路由器解绑定开始
    public static final String routerUnbindStart = "ROUTER_UNBIND_START";
    //路由器解绑定失败
    public static final String routerUnbindFail = "ROUTER_UNBIND_FAIL";
    //路由器解绑定成功
    public static final String routerUnbindSuccess = "ROUTER_UNBIND_SUCCESS";
    //账号端动作解绑定开始
    public static final String cloudUserUnbindStart = "CLOUDUSER_UNBIND_START";
    //账号端动作解绑定失败
    public static final String cloudUserUnbindFail = "CLOUDUSER_UNBIND_FAIL";
    //账号端动作解绑定成功
    public static final String cloudUserUnbindSuccess = "CLOUDUSER_UNBIND_SUCCESS";
    //点击绑定弹框的确认解绑动作
    public static final String cloudUserBoundDialogUnbindClick = "CLOUDUSER_BOUND_DIALOG_UNBIND_CLICK";
    //绑定弹框展示
    public static final String cloudUserBoundDialogShow = "CLOUDUSER_BOUND_DIALOG_SHOW";
    //---------------
    //设置页面点击解绑动作
    public static final String setPageCloudUserUnbindStart = "SETPAGE_CLOUDUSER_UNBIND_START";
    //设置页面点击解绑动作成功
    public static final String setPageCloudUserUnbindSuccess = "SETPAGE_CLOUDUSER_UNBIND_SUCCESS";
    //设置页面点击解绑动作失败
    public static final String setPageCloudUserUnbindFail = "SETPAGE_CLOUDUSER_UNBIND_FAIL";
    //本页连接路由器开始
    public static final String localRouterConnStart = "LOCAL_ROUTER_CONN_START";
    //本页连接路由器成功
    public static final String localRouterConnSuccess = "LOCAL_ROUTER_CONN_SUCCESS";
    //本页连接路由器失败
    public static final String localRouterConnFail = "LOCAL_ROUTER_CONN_FAIL";
    //备份路由器配置进入
    public static final String backupRouterSetEnter = "BACKUP_ROUTERSET_ENTER";
    //备份路由器配置开始
    public static final String backupRouterSetStart = "BACKUP_ROUTERSET_START";
    //备份路由器配置成功
    public static final String backupRouterSetSuccess = "BACKUP_ROUTERSET_SUCCESS";
    //备份路由器配置失败
    public static final String backupRouterSetFail = "BACKUP_ROUTERSET_FAIL";
    //恢复路由器配置进入
    public static final String restoreRouterSetEnter = "RESTORE_ROUTERSET_ENTER";
    //恢复路由器配置开始
    public static final String restoreRouterSetStart = "RESTORE_ROUTERSET_START";
    //恢复路由器配置成功
    public static final String restoreRouterSetSuccess = "RESTORE_ROUTERSET_SUCCESS";
    //恢复路由器配置失败
    public static final String restoreRouterSetFail = "RESTORE_ROUTERSET_FAIL";
    //远程列表无绑定路由器
    public static final String remoteClientConnListNoDevice = "REMOTE_CLIENT_CONN_LIST_NODEVICE";
    //远程列表加载失败
    public static final String remoteClientConnListLoadFail = "REMOTE_CLIENT_CONN_LIST_LOADFAIL";
    //云服务方式帮助绑定账号信息
    public static final String cloudUserBindStart = "CLOUDUSER_BIND_START";
    /**
     * One of the outcome IDs for the bind that cloudUserBindStart opens. Nothing in this class
     * links the start to its outcomes, so sending the start first and then one outcome is left
     * entirely to the calling code.
     */
    public static final String cloudUserBindSuccess = "CLOUDUSER_BIND_SUCCESS";
    /**
     * Reports a failed bind as one ID. The finer bind-check reasons (no network, timeout, DNS
     * error) are separate constants further down. A caller that wants both the overall failure and
     * its cause has to make two logEvent calls.
     */
    public static final String cloudUserBindFail = "CLOUDUSER_BIND_FAIL";
    //------------------------------------
    //WISP
    public static final String wispExecStart = "WISP_EXEC_START";
    /**
     * The send step and the final result of the WISP run have separate IDs, one with SEND in the
     * name and one without. This lets the two stages be counted apart; a single flow may report
     * both.
     */
    public static final String wispExecSendSuccess = "WISP_EXEC_SEND_SUCCESS";
    public static final String wispExecSuccess = "WISP_EXEC_SUCCESS";
    /**
     * The value ends in _FAL, not _FAIL. Reports match on this exact string, so any query or
     * dashboard for this failure has to use the value as written here rather than the field name.
     */
    public static final String wispExecSendFail = "WISP_EXEC_SEND_FAL";
    public static final String wispExecFail = "WISP_EXEC_FAL";
    //分享WIFI埋点
    public static final String sharedWifiFragment = "SHARED_WIFI__FRAGMENT";
    /**
     * The *_FRAGMENT IDs are named after screens of the shared Wi-Fi feature. They are still plain
     * event IDs passed to logEvent like every other constant. This class calls only
     * MobclickAgent.onEvent, never a page-tracking method.
     */
    public static final String sharedWifiWalletFragment =  "SHARED_WIFI_WALLET_FRAGMENT";
    public static final String sharedWifiSettingsFragment =  "SHARED_WIFI_SETTINGS_FRAGMENT";
    public static final String sharedWifiSeekLimitFragment =  "SHARED_WIFI_SEEK_LIMIT_FRAGMENT";
    public static final String sharedWifiSetNameFragment =  "SHARED_WIFI_SET_NAME_FRAGMENT";
    public static final String sharedWifiLooseChangeFragment =  "SHARED_WIFI_LOOSE_CHANGE_FRAGMENT";
    public static final String sharedWifiInputAccountFragment =  "SHARED_WIFI_INPUT_ACCOUNT_FRAGMENT";
    /**
     * Named for the screen shown after a withdrawal succeeds. It is a screen ID rather than an
     * outcome pair, and the withdraw action itself has only the single sharedWithdraw ID below.
     */
    public static final String sharedWifiWithdrawSuccessFragment =  "SHARED_WIFI_WITHDRAW_SUCCESS_FRAGMENT";
    /**
     * Entrance, open, close and wallet each come as three IDs: the base action, _SUCCESS and
     * _FAIL. A flow would send the base ID and then whichever outcome occurred.
     */
    public static final String sharedClickEntrance =  "SHARED_CLICK_ENTRANCE";
    public static final String sharedClickEntranceSuccess =  "SHARED_CLICK_ENTRANCE_SUCCESS";
    public static final String sharedClickEntranceFail =  "SHARED_CLICK_ENTRANCE_FAIL";
    /**
     * Opening the shared feature, with the success and fail outcomes on the next two lines.
     */
    public static final String sharedOpen =  "SHARED_OPEN";
    public static final String sharedOpenSuccess =  "SHARED_OPEN_SUCCESS";
    public static final String sharedOpenFail =  "SHARED_OPEN_FAIL";
    /**
     * Closing mirrors opening: a base ID followed by success and fail outcomes.
     */
    public static final String sharedClose =  "SHARED_CLOSE";
    public static final String sharedCloseSuccess =  "SHARED_CLOSE_SUCCESS";
    public static final String sharedCloseFail =  "SHARED_CLOSE_FAIL";
    /**
     * Wallet actions use the same three-ID pattern as entrance, open and close above.
     */
    public static final String sharedWallet =  "SHARED_WALLET";
    public static final String sharedWalletSuccess =  "SHARED_WALLET_SUCCESS";
    public static final String sharedWalletFail =  "SHARED_WALLET_FAIL";
    /**
     * A single ID with no matching success or failure constants in this class.
     */
    public static final String sharedWithdraw =  "SHARED_WITHDRAW";
    /**
     * The loose-change outcomes are split three ways: error, null value and success. They do not
     * use one generic fail ID, so the caller decides which of the three applies.
     */
    public static final String sharedLooseChange =  "SHARED_LOOSE_CHANGE";
    /**
     * The error outcome; the null-value case below has its own ID, so the two are counted
     * separately.
     */
    public static final String sharedLooseChangeError =  "SHARED_LOOSE_CHANGE_ERROR";
    /**
     * Kept apart from sharedLooseChangeError, so an empty or missing value shows up under its own
     * ID instead of being merged into general errors.
     */
    public static final String sharedLooseChangeNullValue =  "SHARED_LOOSE_CHANGE_NULL_VALUE";
    /**
     * The success outcome of the loose-change step, completing the three-way split.
     */
    public static final String sharedLooseChangeSuccess =  "SHARED_LOOSE_CHANGE_SUCCESS";


    /**
     * One ID per router mode, route here and WISP on the next line. The caller sends the one
     * matching the mode in effect; nothing here reads or compares modes.
     */
    public static final String routerModeRoute =  "ROUTER_MODE_ROUTE";
    public static final String routerModeWisp =  "ROUTER_MODE_WISP";
    /**
     * The wlan speed display has only success and fail IDs, with no separate start event.
     */
    public static final String routerWlanSpeedShowSuccess =  "ROUTER_WLAN_SPEEDSHOW_SUCCESS";
    public static final String routerWlanSpeedShowFail =  "ROUTER_WLAN_SPEEDSHOW_FAIL";
    //客服电话拨打开始
   public static final String feedbackCallStart = "FEEDBACK_CALL_START";
    //客服电话拨打功能成功
    public static final String feedbackCallSuccess = "FEEDBACK_CALL_SUCCESS";
    //无网络连接
    public static final String feedbackCallNoInternet = "FEEDBACK_CALL_NOINTERNET";
    //phone contact fail
    public static final String feedbackCallFail = "FEEDBACK_CALL_FAL";
    //无线扬声器
    public static final String phyFirmwareUpdateEnter = "PHY_FIRMWARE_UPDATE_ENTER";
    //路由器
    public static final String firmwareUpdateEnter = "FIRMWARE_UPDATE_ENTER";
    //版本检测返回成功
public static final String firmwareVersionCheckSuccess = "FIRMWARE_VERSIONCHECK_SUCCESS";
//版本检测返回newest
public static final String firmwareVersionCheckNew = "FIRMWARE_VERSIONCHECK_NEW";
//版本检测返回不新
public static final String firmwareVersionCheckNoNew = "FIRMWARE_VERSIONCHECK_NONEW";
//版本检测返回失败
public static final String firmwareVersionCheckFail = "FIRMWARE_VERSIONCHECK_FAL";
//升级检测来自app
public static final String firmwareVersionCheckApp = "FIRMWARE_VERSIONCHECK_APP";
//升级检测来自web
public static final String firmwareVersionCheckWeb = "FIRMWARE_VERSIONCHECK_WEB";
//固件开始下载
public static final String firmwareDownloadStart = "FIRMWARE_DOWNLOAD_START";
//固件下载成功
public static final String firmwareDownloadSuccess = "FIRMWARE_DOWNLOAD_SUCCESS";
//固件下载失败
public static final String firmwareDownloadFail = "FIRMWARE_DOWNLOAD_FAIL";
//固件推送开始
public static final String firmwareUploadStart = "FIRMWARE_UPLOAD_START";
//固件推送成功
public static final String firmwareUploadSuccess = "FIRMWARE_UPLOAD_SUCCESS";
//固件推送失败
public static final String firmwareUploadFail = "FIRMWARE_UPLOAD_FAIL";
//固件更新发送开始
public static final String firmwareUpdateSendStart = "FIRMWARE_UPDATE_SEND_START";
//固件更新发送成功
public static final String firmwareUpdateSendSuccess = "FIRMWARE_UPDATE_SEND_SUCCESS";
//固件更新发送失败
public static final String firmwareUpdateSendFail = "FIRMWARE_UPDATE_SEND_FAIL";
//固件更新成功
public static final String firmwareUpdateSuccess = "FIRMWARE_UPDATE_SUCCESS";
//固件更新失败
public static final String firmwareUpdateFail = "FIRMWARE_UPDATE_FAIL";
//自动固件检测成功
public static final String autoFirmwareVersionCheckSuccess = "AUTO_FIRMWARE_VERSIONCHECK_SUCCESS";
//自动固件检测失败
public static final String autoFirmwareVersionCheckFail = "AUTO_FIRMWARE_VERSIONCHECK_FAL";
//自动固件检测有更新
public static final String autoFirmwareVersionCheckNew = "AUTO_FIRMWARE_VERSIONCHECK_NEW";
//自动固件检测来自app
public static final String autoFirmwareVersionCheckApp = "AUTO_FIRMWARE_VERSIONCHECK_APP";
//自动固件检测来自web
public static final String autoFirmwareVersionCheckWeb = "AUTO_FIRMWARE_VERSIONCHECK_WEB";
//自动固件下载开始
public static final String autoFirmwareDownloadStart = "AUTO_FIRMWARE_DOWNLOAD_START";
//自动固件下载成功
public static final String autoFirmwareDownloadSuccess = "AUTO_FIRMWARE_DOWNLOAD_SUCCESS";
//自动固件下载失败
public static final String autoFirmwareDownloadFail = "AUTO_FIRMWARE_DOWNLOAD_FAIL";
//固件md5检测开始
public static final String firmwareMd5CheckStart = "FIRMWARE_MD5CHECK_START";
//固件md5检测成功
public static final String firmwareMd5CheckSuccess = "FIRMWARE_MD5CHECK_SUCCESS";
//固件md5检测失败
public static final String firmwareMd5CheckFail = "FIRMWARE_MD5CHECK_FAIL";
//新版本确认升级
public static final String firmwareUpdateSure = "FIRMWARE_UPDATE_SURE";
    /**
     * Named as an amount, yet logEvent takes no number. A count could only travel in the params
     * map of the three-argument overload, for example a map with one entry whose value is "3" as a
     * String.
     */
    public static final String familyDeviceAmount = "FAMILYDEVICE_AMOUNT";
    /**
     * Failure-page IDs come in two kinds, no router and load failure. Each has a matching
     * _URLCLICK variant two lines below for a click on that page's link, giving four IDs.
     */
    public static final String routerConnFailPageUrlNoRouter = "ROUTER_CONN_FAILPAGE_URL_NOROUTER";
    public static final String routerConnFailPageUrlLoadFail = "ROUTER_CONN_FAILPAGE_URL_LOADFAIL";
    /**
     * Click on the link of the no-router failure page, paired with routerConnFailPageUrlNoRouter
     * above.
     */
    public static final String routerConnFailPageUrlNoRouterUrlClick = "ROUTER_CONN_FAILPAGE_URL_NOROUTER_URLCLICK";
    public static final String routerConnFailPageUrlLoadFailUrlClick = "ROUTER_CONN_FAILPAGE_URL_LOADFAIL_URLCLICK";
    /**
     * Storage management has one success ID and two named failure reasons, Samba off and no
     * device, instead of a single fail ID.
     */
    public static final String storageManageSuccess = "STORAGE_MANAGE_SUCCESS";
    public static final String storageManageFailSambaOff = "STORAGE_MANAGE_FAIL_SAMBAOFF";
    public static final String storageManageFailNoDevice = "STORAGE_MANAGE_FAIL_NODEVICE";
    /**
     * Opening the storage task list; a single view event with no outcome variants.
     */
    public static final String storageManageTaskListView = "STORAGE_MANAGE_TASKLIST_VIEW";
    /**
     * An eject request followed by one of three result IDs: success, device in use, or no
     * call-back.
     */
    public static final String storageManageDeviceEject = "STORAGE_MANAGE_DEVICE_EJECT";
    public static final String storageManageDeviceEjectSuccess = "STORAGE_MANAGE_DEVICE_EJECT_SUCCESS";
    /**
     * The value spells USEING; reports are matched on this exact string, not on the field name.
     */
    public static final String storageManageDeviceEjectUsing = "STORAGE_MANAGE_DEVICE_EJECT_USEING";
    public static final String storageManageDeviceEjectNoCall = "STORAGE_MANAGE_DEVICE_EJECT_NOCALL";
    /**
     * A single click ID for the storage entry, separate from the upload, download and delete
     * actions that follow.
     */
    public static final String storageClick = "STORAGE_CLICK";
    /**
     * Upload and download each have a start ID and a success ID only. This class defines no
     * failure ID for either, so a failed transfer has no constant of its own here.
     */
    public static final String storageUpload = "STORAGE_UPLOAD";
    public static final String storageUploadSuccess = "STORAGE_UPLOAD_SUCCESS";
    public static final String storageDownload = "STORAGE_DOWNLOAD";
    public static final String storageDownloadSuccess = "STORAGE_DOWNLOAD_SUCCESS";
    /**
     * Deletion is split by where the file lives, on the phone or on the device. Each location has
     * its own start and success pair.
     */
    public static final String storageDeletePhone = "STORAGE_DELETE_PHONE";
    public static final String storageDeleteSuccessPhone = "STORAGE_DELETE_SUCCESS_PHONE";
    public static final String storageDeleteDevice = "STORAGE_DELETE_DEVICE";
    public static final String storageDeleteSuccessDevice = "STORAGE_DELETE_SUCCESS_DEVICE";
    /**
     * One event per video play, with no outcome variants.
     */
    public static final String storageVideoPlay = "STORAGE_VIDEO_PLAY";
    //登出
    public static final String cloudUserLogoutClick = "CLOUDUSER_LOGOUT_CLICK";
    //绑定失败原因
    //无网络
    public static final String cloudUserBindCheckFailNoNetwork = "CLOUDUSER_BIND_CHECK_FAIL_NONETWORK";
    //连接超时
    public static final String cloudUserBindCheckFailOutTime = "CLOUDUSER_BIND_CHECK_FAIL_OUTTIME";
    //DNS解析失败
    public static final String cloudUserBindCheckFailDnsError = "CLOUDUSER_BIND_CHECK_FAIL_DNSERROR";
    //商城页面展示
    public static final String mainPageMallShow = "MAIN_PAGE_MALL_SHOW";
    //商城页面加载成功
    public static final String mainPageMallLoadSuccess = "MAIN_PAGE_MALL_LOAD_SUCCESS";
    //商城页面加载失败
    public static final String mainPageMallLoadFail = "MAIN_PAGE_MALL_LOAD_FAIL";
    //社区页面展示
    public static final String mainPageForumShow = "MAIN_PAGE_FORUM_SHOW";
    //社区页面加载成功
    public static final String mainPageForumLoadSuccess = "MAIN_PAGE_FORUM_LOAD_SUCCESS";
    //社区页面加载失败
    public static final String mainPageForumLoadFail = "MAIN_PAGE_FORUM_LOAD_FAIL";
    //我页面展示
    public static final String mainPageMineShow = "MAIN_PAGE_MINE_SHOW";

    // 消息页面
    // 消息首页展示
    public static final String messageListPageShow = "MESSAGE_LIST_PAGE_SHOW";
    //消息内容页面展示
    public static final String messageContentPageShow = "MESSAGE_CONTENT_PAGE_SHOW";
    //推送消息社区帖子
    public static final String messageReceivedForum = "MESSAGE_RECIEVED_FORUM";

    /**
     * Store-related IDs: entering the store, explaining, verifying (click, success, fail) and
     * visiting the verify page. prizeEnter and forumShareClick on the lines between are standalone
     * single events.
     */
    public static final String kstoreEnter = "KSTORE_ENTER";
    /**
     * A standalone entry event with no outcome variants.
     */
    public static final String prizeEnter = "PRIZE_ENTER";
    public static final String kstoreExplainClick = "KSTORE_EXPLAIN_CLICK";
    /**
     * The verify click, with success and fail on the next two lines.
     */
    public static final String kstoreVerifyClick = "KSTORE_VERIFY_CLICK";
    public static final String kstoreVerifySuccess = "KSTORE_VERIFY_SUCCESS";
    public static final String kstoreVerifyFail = "KSTORE_VERIFY_FAIL";
    /**
     * A visit to the verify page itself, counted apart from the click that may lead to it.
     */
    public static final String kstoreVerifyPageVisit = "KSTORE_VERIFY_PAGE_VISIT";
    /**
     * A single click event for sharing from the forum, with no success ID here, unlike
     * h5ShareAdShareSuccess further down.
     */
    public static final String forumShareClick = "FORUM_SHARE_CLICK";
    //连网引导
    //首页进入连网引导
    public static final String wifiConnNoticePageEnter = "WIFI_CONN_NOTICE_PAGE_ENTER";
    //连网引导选网络模式
    public static final String wifiConnNoticeModeChoose = "WIFI_CONN_NOTICE_MODE_CHOOSE";
    //连网引导选网络模式成功
    public static final String wifiConnNoticeModeChooseSuccess = "WIFI_CONN_NOTICE_MODE_CHOOSE_SUCCESS";
    //关注连网引导页面增设
    public static final String wifiConnNoticeAttentionAdd = "WIFI_CONN_NOTICE_ATTENTION_ADD";
    //关注增设成功
    public static final String wifiConnNoticeAttentionAddSuccess = "WIFI_CONN_NOTICE_ATTENTION_ADD_SUCCESS";
    /**
     * Removing an attention item, with its success ID on the next line. This mirrors the add pair
     * above; neither pair has a fail ID.
     */
    public static final String wifiConnNoticeAttentionDelete = "WIFI_CONN_NOTICE_ATTENTION_DELETE";
    public static final String wifiConnNoticeAttentionDeleteSuccess = "WIFI_CONN_NOTICE_ATTENTION_DELETE_SUCCESS";
    /**
     * Entering the signal change page; the three mode IDs below report which mode was chosen.
     */
    public static final String signalChangePageEnter = "SIGNAL_CHANGE_PAGE_ENTER";

    /**
     * One ID per signal mode: through wall, normal and health. The caller sends the one matching
     * the selection, since no code here maps a setting value to an ID.
     */
    public static final String signalChangeThroughWall = "SIGNAL_CHANGE_THROUGH_WALL";
    public static final String signalChangeNormal = "SIGNAL_CHANGE_NORMAL";
    public static final String signalChangeHealth = "SIGNAL_CHANGE_HEALTH";
    /**
     * The scheduled reboot page has three groups: turn on or off with outcomes, a four-way
     * start-time bucket, and save click with outcomes.
     */
    public static final String regularRebootPageEnter = "REGULAR_REBOOT_PAGE_ENTER";
    /**
     * Turning the schedule on, with success and fail on the next two lines.
     */
    public static final String regularRebootTurnOn = "REGULAR_REBOOT_TURN_ON";
    public static final String regularRebootTurnOnSuccess = "REGULAR_REBOOT_TURN_ON_SUCCESS";
    public static final String regularRebootTurnOnFail = "REGULAR_REBOOT_TURN_ON_FAIL";
    /**
     * Turning the schedule off, with the same success and fail layout as turning it on.
     */
    public static final String regularRebootTurnOff = "REGULAR_REBOOT_TURN_OFF";
    public static final String regularRebootTurnOffSuccess = "REGULAR_REBOOT_TURN_OFF_SUCCESS";
    public static final String regularRebootTurnOffFail = "REGULAR_REBOOT_TURN_OFF_FAIL";
    /**
     * The four time IDs split a day into six-hour blocks, each ending at :55 of its last hour. A
     * reboot time of 7:30 lies between 6:00 and 11:55 and so matches regularRebootTime6h00To11h55.
     * Choosing the bucket from a time is done by the caller, not here.
     */
    public static final String regularRebootTime0h00To5h55 = "REGULAR_REBOOT_TIME_0H00_5H55";
    public static final String regularRebootTime6h00To11h55 = "REGULAR_REBOOT_TIME_6H00_11H55";
    public static final String regularRebootTime12h00To17h55 = "REGULAR_REBOOT_TIME_12H00_17H55";
    public static final String regularRebootTime18h00To23h55 = "REGULAR_REBOOT_TIME_18H00_23H55";
    /**
     * Saving the schedule, reported separately from turning it on or off, with its own success and
     * fail IDs.
     */
    public static final String regularRebootSaveClick = "REGULAR_REBOOT_SAVE_CLICK";
    public static final String regularRebootSaveSuccess = "REGULAR_REBOOT_SAVE_SUCCESS";
    public static final String regularRebootSaveFail = "REGULAR_REBOOT_SAVE_FAIL";
    /**
     * The scheduled Wi-Fi page follows the reboot layout. It adds three closing-duration buckets
     * after the four start-time buckets.
     */
    public static final String regularWifiPageEnter = "REGULAR_WIFI_PAGE_ENTER";
    public static final String regularWifiTurnOn = "REGULAR_WIFI_TURN_ON";
    public static final String regularWifiTurnOnSuccess = "REGULAR_WIFI_TURN_ON_SUCCESS";
    public static final String regularWifiTurnOnFail = "REGULAR_WIFI_TURN_ON_FAIL";
    public static final String regularWifiTurnOff = "REGULAR_WIFI_TURN_OFF";
    public static final String regularWifiTurnOffSuccess = "REGULAR_WIFI_TURN_OFF_SUCCESS";
    public static final String regularWifiTurnOffFail = "REGULAR_WIFI_TURN_OFF_FAIL";
    /**
     * Start-time buckets use the same four six-hour blocks as the reboot times. For example, 18:00
     * and 23:55 both map to regularWifiStartTime18h00To23h55.
     */
    public static final String regularWifiStartTime0h00To5h55 = "REGULAR_WIFI_START_TIME_0H00_5H55";
    public static final String regularWifiStartTime6h00To11h55 = "REGULAR_WIFI_START_TIME_6H00_11H55";
    public static final String regularWifiStartTime12h00To17h55 = "REGULAR_WIFI_START_TIME_12H00_17H55";
    public static final String regularWifiStartTime18h00To23h55 = "REGULAR_WIFI_START_TIME_18H00_23H55";
    /**
     * Closing-duration buckets are 0–6, 6–12 and 12–24 hours, so a 3-hour closure matches the
     * first. A value of exactly 6 or 12 hours appears in two names. No code here compares
     * durations, so the caller decides which one is sent.
     */
    public static final String regularWifiClose0HoursTo6Hours = "REGULAR_WIFI_CLOSE_0HOURS_6HOURS";
    public static final String regularWifiClose6HoursTo12Hours = "REGULAR_WIFI_CLOSE_6HOURS_12HOURS";
    public static final String regularWifiClose12HoursTo24Hours = "REGULAR_WIFI_CLOSE_12HOURS_24HOURS";
    /**
     * Saving the Wi-Fi schedule, with success and fail IDs following.
     */
    public static final String regularWifiSaveClick = "REGULAR_WIFI_SAVE_CLICK";
    public static final String regularWifiSaveSuccess = "REGULAR_WIFI_SAVE_SUCCESS";
    public static final String regularWifiSaveFail = "REGULAR_WIFI_SAVE_FAIL";
    /**
     * A store popup tracked three ways: shown, go clicked and cancel clicked.
     */
    public static final String kstorePopupShow = "KSTORE_POPUP_SHOW";
    public static final String kstorePopupGoClick = "KSTORE_POPUP_GO_CLICK";
    public static final String kstorePopupCancelClick = "KSTORE_POPUP_CANCEL_CLICK";
    //WAN 互联网断开
    public static final String wanDisconnectStart = "WAN_DISCONNECT_START";
    /**
     * Outcomes of the disconnect started by wanDisconnectStart, one ID each for success and
     * failure.
     */
    public static final String wanDisconnectSuccess = "WAN_DISCONNECT_SUCCESS";
    /**
     * Failure of the disconnect; the reconnect IDs below form a separate start, success and fail
     * set.
     */
    public static final String wanDisconnectFail = "WAN_DISCONNECT_FAIL";
    //WAN 互联网重新连接
    public static final String wanConnectStart = "WAN_CONNECT_START";
    /**
     * Outcomes of the reconnect started by wanConnectStart, kept separate from the disconnect
     * outcomes above.
     */
    public static final String wanConnectSuccess = "WAN_CONNECT_SUCCESS";
    /**
     * Failure of the reconnect, the last of the two three-ID WAN sets.
     */
    public static final String wanConnectFail = "WAN_CONNECT_FAIL";

    //休眠
    public static final String regularSleepPageEnter = "REGULAR_SLEEP_PAGE_NETER";
    /**
     * The sleep schedule uses the same on/off, start-time and duration layout as the Wi-Fi
     * schedule. Its page-enter value is spelled NETER on the line above, and reports match that
     * exact string.
     */
    public static final String regularSleepTurnOn = "REGULAR_SLEEP_TURN_ON";
    public static final String regularSleepTurnOnSuccess = "REGULAR_SLEEP_TURN_ON_SUCCESS";
    public static final String regularSleepTurnOnFail = "REGULAR_SLEEP_TURN_ON_FAIL";
    public static final String regularSleepTurnOff = "REGULAR_SLEEP_TURN_OFF";
    public static final String regularSleepTurnOffSuccess = "REGULAR_SLEEP_TURN_OFF_SUCCESS";
    public static final String regularSleepTurnOffFail = "REGULAR_SLEEP_TURN_OFF_FAIL";
    /**
     * Start-time buckets are the same four six-hour blocks used by the reboot and Wi-Fi schedules.
     */
    public static final String regularSleepStartTime0h00To5h55 = "REGULAR_SLEEP_START_TIME_0H00_5H55";
    public static final String regularSleepStartTime6h00To11h55= "REGULAR_SLEEP_START_TIME_6H00_11H55";
    public static final String regularSleepStartTime12h00To17h55 = "REGULAR_SLEEP_START_TIME_12H00_17H55";
    public static final String regularSleepStartTime18h00To23h55 = "REGULAR_SLEEP_START_TIME_18H00_23H55";
    /**
     * Duration buckets are 0–6, 6–12 and 12–24 hours, as for Wi-Fi closing. These names carry no
     * CLOSE part.
     */
    public static final String regularSleep0HoursTo6Hours = "REGULAR_SLEEP_0HOURS_6HOURS";
    public static final String regularSleep6HoursTo12Hours = "REGULAR_SLEEP_6HOURS_12HOURS";
    public static final String regularSleep12HoursTo24Hours = "REGULAR_SLEEP_12HOURS_24HOURS";
    /**
     * Saving the sleep schedule, with its success and fail IDs.
     */
    public static final String regularSleepSaveClick = "REGULAR_SLEEP_SAVE_CLICK";
    public static final String regularSleepSaveSuccess = "REGULAR_SLEEP_SAVE_SUCCESS";
    public static final String regularSleepSaveFail = "REGULAR_SLEEP_SAVE_FAIL";
    /**
     * Whitelist events: page entry and turning it on or off, each with outcomes.
     */
    public static final String whitelistPageEnter = "WHITELIST_PAGE_ENTER";
    public static final String whitelistTurnOn = "WHITELIST_TURN_ON";
    public static final String whitelistTurnOnSuccess = "WHITELIST_TURN_ON_SUCCESS";
    public static final String whitelistTurnOnFail = "WHITELIST_TURN_ON_FAIL";
    /**
     * Adding to the whitelist is counted separately for each entry point: the turn-on flow, the
     * offline list and the apply list. Each has its own click, success and fail IDs, so the nine
     * add IDs are never shared between entry points.
     */
    public static final String whitelistAddClickTurnOn = "WHITELIST_ADD_CLICK_TURN_ON";
    public static final String whitelistAddSuccessTurnOn = "WHITELIST_ADD_SUCCESS_TURN_ON";
    public static final String whitelistAddFailTurnOn = "WHITELIST_ADD_FAIL_TURN_ON";
    /**
     * The offline-list variant of the add action, with click, success and fail like the others.
     */
    public static final String whitelistAddClickOfflineList = "WHITELIST_ADD_CLICK_OFFLINE_LIST";
    public static final String whitelistAddSuccessOfflineList = "WHITELIST_ADD_SUCCESS_OFFLINE_LIST";
    public static final String whitelistAddFailOfflineList = "WHITELIST_ADD_FAIL_OFFLINE_LIST";
    /**
     * The apply-list variant of the add action, the third entry point with its own three IDs.
     */
    public static final String whitelistAddClickApplyList = "WHITELIST_ADD_CLICK_APPLY_LIST";
    public static final String whitelistAddSuccessApplyList = "WHITELIST_ADD_SUCCESS_APPLY_LIST";
    public static final String whitelistAddFailApplyList  = "WHITELIST_ADD_FAIL_APPLY_LIST";
    /**
     * Moving a device out and emptying the list each have four IDs. A cancel outcome sits next to
     * success and fail, so declining the confirmation is recorded as its own ID rather than as a
     * failure.
     */
    public static final String whitelistMoveOutClick = "WHITELIST_MOVE_OUT_CLICK";
    public static final String whitelistMoveOutSuccess = "WHITELIST_MOVE_OUT_SUCCESS";
    public static final String whitelistMoveOutFail = "WHITELIST_MOVE_OUT_FAIL";
    public static final String whitelistMoveOutCancel = "WHITELIST_MOVE_OUT_CANCEL";
    /**
     * Emptying the whole list, with the same click, success, fail and cancel set as moving one
     * device out.
     */
    public static final String whitelistEmptyClick = "WHITELIST_EMPTY_CLICK";
    public static final String whitelistEmptySuccess = "WHITELIST_EMPTY_SUCCESS";
    public static final String whitelistEmptyFail = "WHITELIST_EMPTY_FAIL";
    public static final String whitelistEmptyCancel = "WHITELIST_EMPTY_CANCEL";
    /**
     * Turning the whitelist off, with success and fail on the next two lines.
     */
    public static final String whitelistTurnOff = "WHITELIST_TURN_OFF";
    public static final String whitelistTurnOffSuccess = "WHITELIST_TURN_OFF_SUCCESS";
    public static final String whitelistTurnOffFail = "WHITELIST_TURN_OFF_FAIL";

    /**
     * A generic popup: shown, go clicked, and then one of three results. These are success,
     * failure for another reason, or failure because a required condition was not met. Cancel is a
     * separate click ID.
     */
    public static final String popupShow = "POPUP_SHOW";
    public static final String popupGoClick = "POPUP_GO_CLICK";
    public static final String popupGoSuccess = "POPUP_GO_SUCCESS";
    /**
     * The catch-all failure; a failure for an unmet condition has its own ID on the next line.
     */
    public static final String popupGoFailOther = "POPUP_GO_FAIL_OTHER";
    public static final String popupGoFailNoCondition = "POPUP_GO_FAIL_NOCONDITION";
    public static final String popupGoCancelClick = "POPUP_GO_CANCEL_CLICK";

    /**
     * Banner impression and banner click as two IDs, so clicks can be compared against
     * impressions.
     */
    public static final String bannerAdvShow = "BANNER_ADV_SHOW";
    public static final String bannerAdvClick = "BANNER_ADV_CLICK";

    //灯光开关
    public static final String lightSwichPageEnter = "LIGHT_SWICH_PAGE_ENTER";
    /**
     * The light switch has turn on and turn off, each followed by success and fail IDs. The
     * page-entry ID is on the line above. The values spell SWICH, and reports match that exact
     * string.
     */
    public static final String lightSwichTurnOn = "LIGHT_SWICH_TURN_ON";
    public static final String lightSwichTurnOnSuccess = "LIGHT_SWICH_TURN_ON_SUCCESS";
    public static final String lightSwichTurnOnFail = "LIGHT_SWICH_TURN_ON_FAIL";
    /**
     * Turning the light off, with the same success and fail layout as turning it on.
     */
    public static final String lightSwichTurnOff = "LIGHT_SWICH_TURN_OFF";
    public static final String lightSwichTurnOffSuccess = "LIGHT_SWICH_TURN_OFF_SUCCESS";
    public static final String lightSwichTurnOffFail= "LIGHT_SWICH_TURN_OFF_FAIL";

    //消息中心列表展示
    public static final String mcenterMessageListShow = "MCENTER_MESSAGE_LIST_SHOW";
    /**
     * Each message-center list (messages, notifications, chats) has its own show ID, so views of
     * each tab are counted apart.
     */
    public static final String mcenterNotificationListShow = "MCENTER_NOTIFICATION_LIST_SHOW";
    public static final String mcenterChatListShow = "MCENTER_CHAT_LIST_SHOW";

    //H5分享广告
    public static final String h5ShareAdShareClick = "H5_SHARE_AD_SHARE_CLICK";
    /**
     * The success outcome after h5ShareAdShareClick. No fail ID is defined for this share.
     */
    public static final String h5ShareAdShareSuccess = "H5_SHARE_AD_SHARE_SUCCESS";

    //游戏加速
    public static final String gameAuthorizePageEnter = "GAME_AUTHORIZE_PAGE_ENTER";
    /**
     * Game acceleration events: entering the authorize and accelerator pages, starting
     * acceleration, and its success.
     */
    public static final String gameAcceleratorPageEnter = "GAME_ACCELERATOR_PAGE_ENTER";
    public static final String gameStartAccelerateClick = "GAME_START_ACCELERATE_CLICK";
    /**
     * The plain success ID. The four ordinal *_VISIT variants below are separate constants, and
     * nothing here counts visits or picks between them.
     */
    public static final String gameAccelerateSuccess = "GAME_ACCELERATE_SUCCESS";

    /**
     * Four success IDs by visit ordinal, first to fourth. A caller that tracks its own visit count
     * would send, for example, gameAccelerateSuccessThirdVisit on the third. This class holds no
     * counter, so nothing here decides which ordinal applies.
     */
    public static final String gameAccelerateSuccessFirstVisit = "GAME_ACCELERATE_SUCCESS_FIRST_VISIT";
    public static final String gameAccelerateSuccessSecondVisit = "GAME_ACCELERATE_SUCCESS_SECOND_VISIT";
    public static final String gameAccelerateSuccessThirdVisit = "GAME_ACCELERATE_SUCCESS_THIRD_VISIT";
    /**
     * The fourth ordinal uses 4TH in both name and value, unlike the spelled-out first three.
     */
    public static final String gameAccelerateSuccess4thVisit = "GAME_ACCELERATE_SUCCESS_4TH_VISIT";

    /**
     * Acceleration failure, followed by stop click with its success and fail IDs.
     */
    public static final String gameAccelerateFail = "GAME_ACCELERATE_FAIL";
    public static final String gameStopAccelerateClick = "GAME_STOP_ACCELERATE_CLICK";
    public static final String gameStopAccelerateSuccess = "GAME_STOP_ACCELERATE_SUCCESS";
    public static final String gameStopAccelerateFail = "GAME_STOP_ACCELERATE_FAIL";
    /**
     * The search page has its own start-acceleration click, separate from gameStartAccelerateClick
     * on the main accelerator page.
     */
    public static final String gameSearchPageEnter = "GAME_SEARCHPAGE_ENTER";
    public static final String gameSearchPageStartAccelerateClick  = "GAME_SEARCHPAGE_START_ACCELERATE_CLICK";

    /**
     * A generic buy-page entry plus eight variants named after the button or popup that led there.
     * Nothing here sends the generic ID automatically alongside a variant.
     */
    public static final String gameBuyPageEnter = "GAME_BUY_PAGE_ENTER";
    /**
     * Entry via the buy button on the first page; the next two IDs cover the upper buy and renew
     * buttons on that same page.
     */
    public static final String gameBuyPageEnterFromFirstPageBuyButton = "GAME_BUY_PAGE_ENTER_FROM_FIRSTPAGE_BUY_BUTTON";
    public static final String gameBuyPageEnterFromFirstPageUpsideBuyButton = "GAME_BUY_PAGE_ENTER_FROM_FIRSTPAGE_UPSIDE_BUY_BUTTON";
    public static final String gameBuyPageEnterFromFirstPageUpsideRenewButton = "GAME_BUY_PAGE_ENTER_FROM_FIRSTPAGE_UPSIDE_RENEW_BUTTON";
    public static final String gameBuyPageEnterFromSearchPageBuyButton = "GAME_BUY_PAGE_ENTER_FROM_SEARCHPAGE_BUY_BUTTON";
    /**
     * Entry via the buy button in the no-service popup; the try-timeout popup has its own ID three
     * lines down.
     */
    public static final String gameBuyPageEnterFromNoServicePopupBuyButton = "GAME_BUY_PAGE_ENTER_FROM_NOSERVICE_POPUP_BUY_BUTTON";
    /**
     * Entry from the my-service page comes as two IDs, one for buy and one for renew.
     */
    public static final String gameBuyPageEnterFromMyServicePageBuyButton = "GAME_BUY_PAGE_ENTER_FROM_MYSERVICE_PAGE_BUY_BUTTON";
    public static final String gameBuyPageEnterFromMyServicePageRenewButton = "GAME_BUY_PAGE_ENTER_FROM_MYSERVICE_PAGE_RENEW_BUTTON";
    public static final String gameBuyPageEnterFromTryTimeoutPopupBuyButton = "GAME_BUY_PAGE_ENTER_FROM_TRY_TIMEOUT_POPUP_BUY_BUTTON";

    /**
     * A click on buy after a service has been chosen, reported apart from entering the buy page.
     */
    public static final String gameBuyButtonClickAfterChosenService = "GAME_BUY_BUTTON_CLICK_AFTER_CHOSEN_SERVICE";
    /**
     * Entering the payment confirmation page, before a payment channel is picked.
     */
    public static final String gamePayAffirmPageEnter = "GAME_PAY_AFFIRM_PAGE_ENTER";

    /**
     * Payment events split by channel: click, success and fail each have one ID per payment
     * method. The caller sends the one for the channel in use.
     */
    public static final String gamePayButtonClickWechat = "GAME_PAY_BUTTON_CLICK_WECHAT";
    public static final String gamePayButtonClickAlipay = "GAME_PAY_BUTTON_CLICK_ALIPAY";
    /**
     * Success by channel; a success does not also send a channel-neutral ID from this class.
     */
    public static final String gamePaySuccessWechat = "GAME_PAY_SUCCESS_WECHAT";
    public static final String gamePaySuccessAlipay = "GAME_PAY_SUCCESS_ALIPAY";
    /**
     * Failure by channel, the counterpart of the two success IDs above.
     */
    public static final String gamePayFailWechat = "GAME_PAY_FAIL_WECHAT";
    public static final String gamePayFailAlipay = "GAME_PAY_FAIL_ALIPAY";
    /**
     * Cancellation has a generic ID and an ID for one specific channel. This class defines no
     * cancel ID for the other channel.
     */
    public static final String gamePayCancel  = "GAME_PAY_CANCEL";
    public static final String gamePayCancelAlipay  = "GAME_PAY_CANCEL_ALIPAY";

    //个人设置
    //修改页面
    public static final String cloudUserModifyPage = "CLOUDUSER_MODIFY_PAGE";
    /**
     * Submitting the personal settings change, followed by success and fail IDs for its outcome.
     */
    public static final String cloudUserModifySubmit = "CLOUDUSER_MODIFY_SUBMIT";
    /**
     * The success outcome of the submit on the line above.
     */
    public static final String cloudUserModifySuccess = "CLOUDUSER_MODIFY_SUCCESS";
    /**
     * The failure outcome of the same submit; no reason-specific variants are defined.
     */
    public static final String cloudUserModifyFail = "CLOUDUSER_MODIFY_FAIL";

    //存储入口
    public static final String cStorageEnter = "C_STORAGE_ENTER";
    //工具页排序点击
    public static final String toolPageOrderClick = "TOOLPAGE_ORDER_CLICK";
    //工具页排序保存
    public static final String toolPageOrderSave = "TOOLPAGE_ORDER_SAVE";
    //首页 新设备点击
    public static final String homepageNewDeviceClick  = "HOMEPAGE_NEW_DEVICE_CLICK";
    //工具页 绑定入口 点击
    public static final String cloudUserBindClickToolPage = "CLOUDUSER_BIND_CLICK_TOOLPAGE";
    //首页显示
    public static final String mainHomepageShow = "MAIN_HOMEPAGE_SHOW";
    //工具页显示
    public static final String mainToolPageShow = "MAIN_TOOLPAGE_SHOW";
    //工具页加载成功
    public static final String mainToolPageLoadSuccess = "MAIN_TOOLPAGE_LOAD_SUCCESS";
    //备份点击
    public static final String storageBackupClick = "STORAGE_BACKUP_CLICK";
    //备份成功
    public static final String storageBackupSuccess = "STORAGE_BACKUP_SUCCESS";
    //客户中心页面展示
    public static final String customerServiceEnter = "CUSTOMER_SERVICE_ENTER";
    //DDW页面进入
    public static final String ddwPageEnter = "DDW_PAGE_ENTER";
    //获取硬盘标识
    public static final String ddwDiskIdenti = "DDW_DISK_IDENTI";
    //获取硬盘标识成功
    public static final String ddwDiskIdentiSuccess = "DDW_DISK_IDENTI_SUCCESS";
    //硬盘格式化
    public static final String ddwDiskFormat  = "DDW_DISK_FORMAT";
    //硬盘格式化成功
    public static final String ddwDiskFormatSuccess = "DDW_DISK_FORMAT_SUCCESS";
    //SN号比对
    public static final String ddwSnIdenti = "DDW_SN_IDENTI";
    //SN号比对成功
    public static final String ddwSnIdentiSuccess = "DDW_SN_IDENTI_SUCCESS";
    //分享wifi 展示
    public static final String sharedWifiFragmentShow = "SHARED_WIFI_FRAGMENT_SHOW";
    //分享wifi 进入失败
    public static final String sharedWifiEnterFail = "SHARED_WIFI_ENTER_FAIL";
    //分享wifi 从悬浮按钮入口进入
    public static final String sharedWifiFragmentShowFloat = "SHARED_WIFI_FRAGMENT_SHOW_FLOAT";
    //分享wifi 从工具页入口
    public static final String sharedWifiFragmentShowToolPage = "SHARED_WIFI_FRAGMENT_SHOW_TOOLPAGE";
    //分享wifi 其他入口
    public static final String sharedWifiFragmentShowOther = "SHARED_WIFI_FRAGMENT_SHOW_OTHER";

    //首页资讯点击埋点
    public static final String homepagePhiInfoClick =  "HOMEPAGE_PHI_INFO_CLICK";
    //签到点击埋点
    public static final String homepageSignClick =  "HOMEPAGE_SIGN_CLICK";
    //打开App
    public static final String phihomeOpenApp =  "PHIHOME_OPEN_APP";
    //昵称设置
    public static final String mineNicknameSet =  "MINE_NICKNAME_SET";
    //昵称设置 成功
    public static final String mineNicknameSetSuccess =  "MINE_NICKNAME_SET_SUCCESS";
    //发现页面 tab 切换
    public static final String findTabClick =  "FIND_TAB_CLICK";
    //发现页面版块 切换
    public static final String findPlateClick =  "FIND_PLATE_CLICK";
    //商城页 商品访问
    public static final String findMallGoodsVisit =  "FIND_MALL_GOODS_VISIT";
    //商城页 首页访问
    public static final String findMallHomepageVisit =  "FIND_MALL_HOMEPAGE_VISIT";

    /**
     * Tag for the debug lines written by both logEvent overloads, so their output can be filtered
     * on one tag.
     */
    private static final String logTag = "UMengUtils";

    //上报友盟事件,context 为空时不上报
    public static void logEvent(Context context, String eventName) {
        // The null check runs first, so a null Context sends nothing and writes no log line. The
        // method simply returns, with no exception and no sign to the caller that the event was
        // dropped.
        if (context == null) {
            // Returning early also skips the debug line, so a dropped event leaves no trace in the
            // log.
            return;
        }
        // Written before the report, so the line appears even if onEvent then throws. If eventName
        // is null, string concatenation prints "打点 null" instead of failing here.
        Log.d(logTag, "打点 " + eventName);
        // Hands over the event ID exactly as given. The method returns void and does not catch
        // anything, so whatever the call does is not reported back to the caller.
        MobclickAgent.onEvent(context, eventName);

    }
    /**
     * Same flow as the two-argument overload, plus a key/value map. The map object itself is
     * passed on and not copied here. For example, findTabClick with a map of one entry gives the
     * debug line "打点 FIND_TAB_CLICK", then onEvent with that ID and that same map.
     */
    public static void logEvent(Context context, String eventName, HashMap<String,String> params) {
        // Same null-Context rule as the other overload: nothing is sent and nothing is logged.
        if (context == null) {
            // Returns before the map is touched, so a null Context drops the event regardless of
            // params.
            return;
        }
        // Only the event name goes into the debug line; parameter keys and values never appear in
        // the log.
        Log.d(logTag, "打点 " + eventName);
        // Forwards Context, ID and the caller's map in one call. No null check is made on params
        // in this method.
        MobclickAgent.onEvent(context,eventName,params);
    }
}
