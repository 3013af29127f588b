/*
 * Collects absolute HTTPS endpoint URLs for several remote services. Most are built by joining a
 * private or public base with a path through String.format, which makes them ordinary static
 * fields computed once when the class initializes instead of compile-time constants; the plain
 * literals are the exception. Several names hold identical strings.
 */
package com.quarinor.zlapp.constants;

public class ServiceUrls {
    //和用户相关的url
    public static final String portraitBaseUrl = "https://portrait.example/pic/";
    /**
     * Each of these repeats its full address as a literal with no shared base, so moving the
     * service means editing every line.
     */
    public static final String bbsUserInfoUrl = "https://bbs.example/app/v1/user/info";
    public static final String bbsUserBindUrl = "https://bbs.example/app/v1/user/bind";
    public static final String bbsFeedbackNodesUrl = "https://bbs.example/app/v1/nodes/feedback";
    public static final String bbsUploadUrl = "https://bbs.example/app/v1/upload";
    public static final String bbsFeedbackRepliesUrl = "https://bbs.example/app/v1/feedbacks/replies";
    public static final String bbsUserThreadFeedbacksUrl = "https://bbs.example/app/v1/user/thread/feedbacks";
    public static final String bbsUserReplyFeedbacksUrl = "https://bbs.example/app/v1/user/reply/feedbacks";
    public static final String bbsChatsUrl = "https://bbs.example/app/v1/chats";
    /**
     * Unlike the lines above it, this points at a different host and is a separate literal,
     * unaffected by any base constant in this class.
     */
    public static final String popupsInfoListUrl = "https://routerapp.example/Service/Popups/getPopupsInfoList";

    /**
     * The "%s%s" pattern is plain concatenation: this yields portraitBaseUrl followed by "upload",
     * with no slash added.
     */
    public static final String portraitUploadUrl = String.format("%s%s", portraitBaseUrl, "upload");
    public static final String portraitAvatarUrl = String.format("%s%s", portraitBaseUrl, "avatarUrl");

    /**
     * Private, so callers reach the account service only through the derived URLs below; changing
     * this one value moves all twenty of them.
     */
    private static final String accountBaseUrl = "https://account.example/v1/";
    public static final String accountAuthorizationUrl = String.format("%s%s", accountBaseUrl, "authorization");
    public static final String accountCaptchaUrl = String.format("%s%s", accountBaseUrl, "captcha");
    public static final String accountVerificationMsgUrl = String.format("%s%s", accountBaseUrl, "verificationMsg");
    public static final String accountLoginUrl = String.format("%s%s", accountBaseUrl, "login");
    public static final String accountUrl = String.format("%s%s", accountBaseUrl, "account");
    public static final String accountCheckPhoneNumberUrl = String.format("%s%s", accountBaseUrl, "checkPhonenumber");
    public static final String accountVerifyTokenUrl = String.format("%s%s", accountBaseUrl, "verifyToken");
    public static final String accountDetailUrl = String.format("%s%s", accountBaseUrl, "accountDetail");
    public static final String accountVerificationCodeUrl = String.format("%s%s", accountBaseUrl, "verificationCode");
    public static final String accountVerifyVerificationCodeUrl = String.format("%s%s", accountBaseUrl, "verifyVerificationCode");
    public static final String accountLogoutUrl = String.format("%s%s", accountBaseUrl, "logout");
    public static final String accountForgetPasswordUrl = String.format("%s%s", accountBaseUrl, "forgetpassword");
    public static final String accountPasswordMailUrl = String.format("%s%s", accountBaseUrl, "passwordmail");
    public static final String accountTokenUrl = String.format("%s%s", accountBaseUrl, "token");
    public static final String accountPasswordUrl = String.format("%s%s", accountBaseUrl, "password");
    public static final String accountPropertyUrl = String.format("%s%s", accountBaseUrl, "property");
    public static final String accountOldVerificationUrl = String.format("%s%s", accountBaseUrl, "oldAccountVerification");
    public static final String accountRebindUrl = String.format("%s%s", accountBaseUrl, "rebind");
    public static final String accountBindingStatusUrl = String.format("%s%s", accountBaseUrl, "bindingStatus");
    public static final String accountPhoneBindUrl = String.format("%s%s", accountBaseUrl, "phoneBind");

    /**
     * Base for the remaining fields; its trailing slash lets paths such as "device/bindaccount" be
     * appended directly.
     */
    private static final String routerCloudBaseUrl = "https://routercloud.example/routerappservicev1/routerapp/";

    /**
     * Built like the account URLs: routerCloudBaseUrl followed by "toollist".
     */
    public static final String toolListUrl = String.format("%s%s", routerCloudBaseUrl, "toollist");

    /**
     * routerDeviceUrlA, B and C hold the same string; each is its own field, so editing one leaves
     * the others as they are.
     */
    public static final String routerDeviceUrlA = String.format("%s%s", routerCloudBaseUrl, "device");
    public static final String routerDeviceUrlB = String.format("%s%s", routerCloudBaseUrl, "device");
    public static final String deviceBindAccountUrl = String.format("%s%s", routerCloudBaseUrl, "device/bindaccount");
    public static final String deviceBindStateUrl = String.format("%s%s", routerCloudBaseUrl, "device/bindstate");
    public static final String routerDeviceUrlC = String.format("%s%s", routerCloudBaseUrl, "device");
    public static final String deviceUnbindAccountUrl = String.format("%s%s", routerCloudBaseUrl, "device/unbindaccount");
    public static final String unbindDeviceUrl = String.format("%s%s", routerCloudBaseUrl, "unbinddevice");
    public static final String deviceFirmwareUrl = String.format("%s%s", routerCloudBaseUrl, "device/firmware");
    public static final String deviceCommandUrl = String.format("%s%s", routerCloudBaseUrl, "device/command");

    /**
     * The mode and blacklist URLs come in A and B pairs with equal values, like the device URLs
     * above.
     */
    public static final String accountLoginTerminalInfoUrl = String.format("%s%s", routerCloudBaseUrl, "accountlogin/terminalinfo");
    public static final String terminalOnlineModeUrlA = String.format("%s%s", routerCloudBaseUrl, "terminalonline/mode");
    public static final String terminalOnlineModeUrlB = String.format("%s%s", routerCloudBaseUrl, "terminalonline/mode");
    public static final String terminalOnlineBlacklistUrlA = String.format("%s%s", routerCloudBaseUrl, "terminalonline/blacklist");
    public static final String terminalOnlineBlacklistUrlB = String.format("%s%s", routerCloudBaseUrl, "terminalonline/blacklist");
}
