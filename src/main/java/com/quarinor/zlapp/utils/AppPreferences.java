/*
 * Persists the app's settings, account tokens, per-router data and small flags in one private
 * SharedPreferences file named by spName, reached through a lazily created shared instance. Most
 * methods come in typed pairs: a getter that reads a fixed key with a default, and a setter that
 * writes that key and commits synchronously; a few writes use apply instead. Many keys are built
 * at call time by joining a fixed name with a router MAC address or with the cloud username from
 * getCloudUsername. Those values must therefore be written and read with the same MAC casing, and
 * while the same username is stored. Serializable objects are stored as uppercase hex text through
 * putObject and getObject, which rely on bytesToHex and hexToBytes, while flagSet lives only in
 * memory and is never written to the file.
 */
package com.quarinor.zlapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import anet.channel.util.StringUtils;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.models.bussiness.BussinessCheckUpdateModel;
import com.quarinor.zlapp.models.game.GameQualificationGet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理APP数据类
 */
public class AppPreferences {
    /**
     * Key names in the preference file. Renaming any of these strings leaves earlier saved values
     * under the old key, where the getters no longer find them and return their defaults instead.
     */
    private static final String downloadPathKey = "download_path";
    private static final String uploadPathKey = "upload_path";
    private static final String backupPathKey = "backup_path";
    private static final String autoBackupStateKey = "auto_backup_state";
    private static final String autoBackupFreqKey = "auto_backup_freq";
    private static final String autoBackupTimeKey = "auto_backup_time";
    private static final String smbUsernameKey = "smb_username";
    private static final String smbPasswordKey = "smb_password";
    private static final String smbEncryptKey = "smb_encrypt";
    private static final String smbUsableSpaceKey = "smb_usable_space";
    private static final String smbTotalSpaceKey = "smb_total_space";
    private static final String accessTokenKey = "access_token";
    private static final String refreshTokenKey = "refresh_token";
    private static final String accessTokenGetTimeKey = "access_token_get_time";
    private static final String refreshTokenGetTimeKey = "refresh_token_get_time";
    private static final String accessTokenExpiredTimeKey = "access_token_expired_time";
    private static final String refreshTokenExpiredTimeKey = "refresh_token_expired_time";
    private static final String authorizationCodeKey = "authorization_code";
    private static final String rewardTypeIdKey = "reward_type_id";
    private static final String userRewardLogIdKey = "user_reward_log_id";
    private static final String connectGuideKey = "connect_guide";
    private static final String marketGuideKey = "market_guide";
    private static final String cloudUidKey = "cloud_uid";
    private static final String familyDataBindDialogShowKey = "family_data_bind_dialog_show";
    private static final String isAppUpgradeKey = "is_app_upgrade";
    private static final String avatarDownloadInfoKey = "avatar_download_info";
    /**
     * Name of the preference file opened by both constructors. It is public so other code can open
     * the same file directly.
     */
    public static final String spName = "sp_name";
    private static final String needCountdownForLeftChanceKey = "NEED_COUNTDOWN_FOR_LEFT_CHANCE";
    private static final String speedTestTypeKey = "speedtest_type";
    private static final String appVersionKey = "app_version";
    private static final String appVersionCodeKey = "app_version_code";
    private static final String showPointKey = "show_point";
    private static final String showKcodeKey = "show_kcode";
    private static final String shouldAddBannerShowAmountKey = "should_add_banner_show_amount";
    private static final String email_user_key = "email_user";
    private static final String cloud_gender_key = "cloud_gender";
    private static final String functionGuideKey = "function_guide";
    private static final String marketTokenKey = "market_token";
    private static final String regionsVersionKey = "regions_version";
    private static final String terminalMacKey = "terminal_mac";
    private static final String routerMacKey = "router_mac";
    private static final String uploadMacFlagKey = "upload_mac_flag";
    private static final String toolsGuideKey = "tools_guide";
    private static final String userConnKey = "user_conn";
    private static final String gameDeadDateKey = "game_dead_date";
    private static final String gameFreeTimeKey = "game_free_time";
    private static final String gameVpnAccountKey = "game_vpn_account";
    private static final String gameVpnPasswordKey = "game_vpn_password";
    private static final String gameAcceleratedNameKey = "game_accelerated_name";
    private static final String gameAcceleratedIconKey = "game_accelerated_icon";
    private static final String gameSearchRecordsKey = "game_search_records";
    private static final String leftChancesWhenStartAccelerateKey = "LEFT_CHANCES_WHEN_START_ACCELERATE";
    private static final String useLeftChancesKey = "USE_LEFT_CHANCES";
    public static final String cloudLoginStatusKey = "cloud_login_status";
    public static final String wifiInfoKey = "wifi_info";
    public static final String routerInfoKey = "router_info";
    public static final String cloudUsernameKey = "cloud_username";
    public static final String cloudPasswordKey = "cloud_password";
    public static final String appGuideV720Key = "app_guide_v720";
    public static final String lastLoginRouterModelKey = "sp_key_last_login_router_model";
    public static final String lastLoginRouterMacKey = "sp_key_last_login_router_mac";
    public static final String lastLoginRouterHwKey = "sp_key_last_login_router_hw";
    public static final String lastLoginRouterSwKey = "sp_key_last_login_router_sw";
    public static final String appUpdatePassVerCodeKey = "sp_key_app_update_pass_ver_code";
    public static final String feedbackPhoneNumberKey = "sp_key_feedback_phonenumber";
    public static final String lastManageRouterMacKey = "last_manage_router_mac";
    public static final String localRouterRenameKey = "local_router_rename";
    public static final String appUpdateQueryStatusKey = "app_update_query_status";
    public static final String appUpdateQueryTimeKey = "app_update_query_time";
    public static final String appUpdateQueryResponseKey = "app_update_query_response";
    public static final String backupInfoKey = "backup_info";
    public static final String nick_key = "nick";
    public static final String showBindDialogKey = "show_bind_dialog";
    public static final String routerLanIpKey = "router_lanip";
    public static final String bestSpeedServerKey = "best_speed_server";
    public static final String valueOne = "1";
    public static final String valueTwo = "2";
    private static final String adminPasswordSetStateKey = "admin_password_setstate";
    private static final Object accountPhoneNumberKey;

    static {
        accountPhoneNumberKey = "account_phonenumber";
    }

    /**
     * Shared object created by the first getInstance call and reused after that. Objects built
     * with the public constructor are separate from it.
     */
    private static AppPreferences instance;
    /**
     * The single SharedPreferences handle through which every stored value in this class is read
     * and written.
     */
    private SharedPreferences preferences;
    /**
     * Held only in this object's memory, so it starts false for every new object and every new
     * process. The singleton and any object from the public constructor each keep their own copy.
     */
    private boolean flagSet = false;
    /**
     * Third segment of the keys built by isBindOtherFlagSet and setBindOtherFlag. It keeps those
     * flags apart from the two-segment keys that isDeviceFlagSet uses for the same MAC and key.
     */
    private String bindOtherSuffix = "bindother";
    /**
     * Instance key names. Several of them, such as userNameKey, communityUserIdKey and
     * messageUnreadKey, are combined with the cloud username before use, so each cloud account
     * gets its own value.
     */
    private String userNameKey = "USER_NAME";
    private String permitWifiSwitchKey = "is_permit_wifi_switch";
    private String toolListOkKey = "is_get_tool_list_ok";
    private String marketDomainKey = "market_domain";
    private String forumDomainKey = "forum_domain";
    private String tabVersionKey = "tab_version";
    private String gameAccelerateNewKey = "is_game_accelerate_new";
    private String sharedWifiNewKey = "is_shared_wifi_new";
    private String phiBoxNewKey = "is_phi_box_new";
    private String whiteListNewKey = "is_white_list_new";
    private String messageUnreadKey = "is_message_unread";
    private String notificationUnreadKey = "is_notification_unread";
    private String privateMessageUnreadKey = "is_private_message_unread";
    private String communityUserIdKey = "community_user_id";
    private String toolsSortClickedKey = "is_tools_sort_clicked";
    private String toolsSortGuidedKey = "is_tools_sort_guided";
    private String storageNewKey = "is_storage_new";
    private String storageNewAltKey = "is_storage_new_alt";
    private String onlineReportNewKey = "is_online_report_new";
    private String remainingBackupSpaceKey = "remaining_backup_space";
    private String routerHiddenCodeKey = "router_hidden_code";
    private String sapientialFruitGuideKey = "is_sapiential_fruit_guide";
    private String signInForTreasureKey = "sign_in_for_treasure";
    private String extenderNoTargetSsidKey = "extender_no_target_ssid";

    /**
     * 私有构造方法，供单例使用
     */
    private AppPreferences() {
        // Relies on ZLApplication.getInstance() already returning the running application. Only
        // getInstance calls this constructor.
        preferences = ZLApplication.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Opens the same named file through the given application. Values written here are visible to
     * the singleton because both use spName, but flagSet is kept separately.
     */
    public AppPreferences(ZLApplication zlApplication) {
        preferences = zlApplication.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * 同步方法，保证多线程取单例对象不为空
     *
     * @return 实例化后的对象
     */
    public static AppPreferences getInstance() {
        // The first check runs without locking, so calls after creation pay no synchronization
        // cost. The second check inside the lock stops two threads that both saw null from each
        // creating an object.
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences();
                }
            }
        }
        return instance;
    }

    /**
     * 将byte数组转换为表示16进制值的字符串
     *
     * @param b 需要转换的byte数组
     * @return 转换结果的字符串
     */
    public static String bytesToHex(byte[] b) {
        // Null input gives null and an empty array gives an empty string, so callers can tell the
        // two cases apart.
        if (b == null) {
            return null;
        }
        if (b.length == 0) {
            return "";
        }

        // Capacity starts at one character per byte and grows as needed, since the output has two
        // characters per byte.
        StringBuffer result = new StringBuffer(b.length);
        for (int i = 0; i < b.length; ++i) {
            // Masking with 0xFF turns a signed byte into a value from 0 to 255. Byte -1 becomes
            // 255 and prints as ff rather than a sign-extended ffffffff.
            String hex = Integer.toHexString(b[i] & 0xFF);
            // Single-digit values get a leading zero, so every byte yields exactly two characters.
            // For example, byte 10 gives a, which is padded and uppercased to 0A.
            if (hex.length() < 2) {
                result.append(0);
            }
            result.append(hex.toUpperCase());
        }
        return result.toString();
    }

    /**
     * 将16进制字符串转换为byte数组
     *
     * @param hex 需要转换的字符串
     * @return 转换结果数组
     */
    public static byte[] hexToBytes(String hex) {
        // The input must be non-null. Uppercasing lets lowercase digits decode the same as the
        // output of bytesToHex, and trimming ignores surrounding whitespace.
        hex = hex.toUpperCase().trim();
        // An odd length cannot be split into pairs, so the method returns null instead of a
        // partial array.
        if ((hex.length() % 2) != 0) {
            return null;
        }

        byte[] b = new byte[hex.length() / 2];
        // Each pass reads two characters: the first as the high nibble times 16, the second as the
        // low nibble. i is advanced inside the body rather than in the loop header.
        for (int i = 0; i < hex.length();) {
            int c, n;
            c = hex.charAt(i);
            // Any character outside 0-9 and A-F, including a space inside the string, ends the
            // decode with null.
            if (c >= '0' && c <= '9') {
                n = (c - '0') * 16;
            } else if (c >= 'A' && c <= 'F') {
                n = (c - 'A' + 10) * 16;
            } else {
                /* !!error */
                return null;
            }
            ++i;

            c = hex.charAt(i);
            if (c >= '0' && c <= '9') {
                n += c - '0';
            } else if (c >= 'A' && c <= 'F') {
                n += c - 'A' + 10;
            } else {
                /* !!error */
                return null;
            }
            ++i;
            // After the two increments i is even, so i / 2 - 1 is the index of the pair just read.
            // For FF, i reaches 2 and b[0] gets 15 * 16 + 15 = 255, which the cast stores as byte
            // -1.
            b[i / 2 - 1] = (byte) n;
        }
        return b;
    }

    /**
     * 设置设备的名字。
     *
     * @param deviceMac 设备MAC地址
     * @param nick      设定的名字
     */
    public void setControlRuleDeviceName(String deviceMac, String nick) {
        SharedPreferences.Editor editor = preferences.edit();
        // The key is the MAC exactly as passed, followed by .controlRuleDeviceName. A name saved
        // with an uppercase MAC is not found with a lowercase one.
        String key = String.format("%s.controlRuleDeviceName", deviceMac);
        editor.putString(key, nick);
        editor.commit();
    }

    /**
     * 获得设备名字
     *
     * @param deviceMac 设置MAC地址
     * @return 设置的名字
     */
    public String getControlRuleDeviceName(String deviceMac) {
        String key = String.format("%s.controlRuleDeviceName", deviceMac);
        // Returns null when no name has been saved for this MAC.
        return preferences.getString(key, null);
    }

    /**
     * 保存用户昵称与邮箱。
     *
     * @param email 用户邮箱
     * @param phone 用户手机
     * @param nick  用户昵称
     */
    public void saveUserNickAndEmail(String email, String phone, String nick) {
        SharedPreferences.Editor editor = preferences.edit();

        // The nickname is stored under the phone key and under the email key, whenever each is
        // non-empty, so getUserNick finds it with either identifier.
        if (!TextUtils.isEmpty(phone)) {
            editor.putString(String.format("%s.%s", phone, nick_key), nick);
        }
        if (!TextUtils.isEmpty(email)) {
            editor.putString(String.format("%s.%s", email, nick_key), nick);
        }

        // The two identifiers are linked only when both are present and at least one contains @.
        // The phone key then holds the email and the email key holds the phone, which is what
        // getUserEmail returns.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(email)) {
            if (phone.indexOf("@") >= 0 || email.indexOf("@") >= 0) {
                editor.putString(String.format("%s.%s", phone, email_user_key), email);
                editor.putString(String.format("%s.%s", email, email_user_key), phone);
            }
        }
        // One commit writes every entry from this call, so the nick and link entries are stored
        // together.
        editor.commit();
    }

    /**
     * 保存用户性别
     *
     * @param username 用户名
     * @param gender   性别
     */
    public void saveCloudGender(String username, String gender) {
        SharedPreferences.Editor editor = preferences.edit();
        // An empty or null gender leaves any earlier stored gender in place. The commit still
        // runs, with no changes.
        if (!TextUtils.isEmpty(gender)) {
            editor.putString(String.format("%s.%s", username, cloud_gender_key), gender);
        }
        editor.commit();
    }

    /**
     * 游戏加速是否为第一次使用
     */
    public boolean isGameAccelerateNew() {
        // Defaults to true, so the feature counts as new until setGameAccelerateNew(false) is
        // stored. The other ...New flags below follow the same pattern.
        return preferences.getBoolean(gameAccelerateNewKey, true);
    }

    public void setGameAccelerateNew(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(gameAccelerateNewKey, state);
        editor.commit();
    }

    /**
     * 存储功能是否为第一次使用
     */
    public boolean isStorageNew() {
        return preferences.getBoolean(storageNewKey, true);
    }

    public void setStorageNew(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(storageNewKey, state);
        editor.commit();
    }

    public boolean isStorageNewAlt() {
        return preferences.getBoolean(storageNewAltKey, true);
    }

    public void setStorageNewAlt(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(storageNewAltKey, state);
        editor.commit();
    }

    public boolean isOnlineReportNew() {
        return preferences.getBoolean(onlineReportNewKey, true);
    }

    public void setOnlineReportNew(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(onlineReportNewKey, state);
        editor.commit();
    }

    public boolean isSharedWifiNew() {
        return preferences.getBoolean(sharedWifiNewKey, true);
    }

    public void setSharedWifiNew(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(sharedWifiNewKey, state);
        editor.commit();
    }

    public boolean isPhiBoxNew() {
        return preferences.getBoolean(phiBoxNewKey, true);
    }

    public void setPhiBoxNew(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(phiBoxNewKey, state);
        editor.commit();
    }

    public boolean isWhiteListNew() {
        return preferences.getBoolean(whiteListNewKey, true);
    }

    public void setWhiteListNew(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(whiteListNewKey, state);
        editor.commit();
    }

    /**
     * Can only set the flag to true, and nothing in this class clears it. isToolsSortClicked
     * reports false until this has run once.
     */
    public void setToolsSortClicked() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(toolsSortClickedKey, true);
        editor.commit();
    }

    public boolean isToolsSortClicked() {
        return preferences.getBoolean(toolsSortClickedKey, false);
    }

    public void setToolsSortGuided() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(toolsSortGuidedKey, true);
        editor.commit();
    }

    public boolean isToolsSortGuided() {
        return preferences.getBoolean(toolsSortGuidedKey, false);
    }

    public boolean isMessageUnread() {
        // The key is the cloud username read from the singleton, even when called on an object
        // from the public constructor, with the key name appended without a separator. For user u
        // it is uis_message_unread. With no username stored, it is the bare key name.
        return preferences.getBoolean(AppPreferences.getInstance().getCloudUsername() + messageUnreadKey, false);
    }

    public void setMessageUnread(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        // Must be called while the intended account's username is stored, since that username
        // decides which key is written. The notification and private message flags below work the
        // same way.
        editor.putBoolean(AppPreferences.getInstance().getCloudUsername() + messageUnreadKey, state);
        editor.commit();
    }

    public boolean isNotificationUnread() {
        return preferences.getBoolean(AppPreferences.getInstance().getCloudUsername() + notificationUnreadKey, false);
    }

    public void setNotificationUnread(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(AppPreferences.getInstance().getCloudUsername() + notificationUnreadKey, state);
        editor.commit();
    }

    public boolean isPrivateMessageUnread() {
        return preferences.getBoolean(AppPreferences.getInstance().getCloudUsername() + privateMessageUnreadKey, false);
    }

    public void setPrivateMessageUnread(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(AppPreferences.getInstance().getCloudUsername() + privateMessageUnreadKey, state);
        editor.commit();
    }

    /**
     * 获取用户性别
     *
     * @param username 用户名
     */
    public String getCloudGender(String username) {
        // Looks up <username>.cloud_gender. Returns null when saveCloudGender never stored a
        // non-empty value for this user.
        return preferences.getString(String.format("%s.%s", username, cloud_gender_key), null);
    }

    /**
     * 获取用户邮箱
     *
     * @param emailOrPhone 用户邮箱
     * @return 邮箱字符串值
     */
    public String getUserEmail(String emailOrPhone) {
        // Returns the partner identifier stored by saveUserNickAndEmail: passing the phone gives
        // the email, and passing the email gives the phone. Returns null when the two were never
        // linked.
        return preferences.getString(String.format("%s.%s", emailOrPhone, email_user_key), null);
    }

    /**
     * 获取用户昵称
     *
     * @param emailOrPhone 用户邮箱或手机
     * @return 昵称字符串
     */
    public String getUserNick(String emailOrPhone) {
        // Reads the nickname saved under this phone or email. If both were given when saving,
        // either one finds the same value.
        return preferences.getString(String.format("%s.%s", emailOrPhone, nick_key), null);
    }

    /**
     * 是否允许WIFI转存。
     *
     * @return 是或者否
     */
    public boolean isPermitWifiSwitch() {
        // Defaults to true when never set.
        return preferences.getBoolean(permitWifiSwitchKey, true);
    }

    /**
     * 设置是否允许WIFI转存。
     *
     * @param state 是或否
     */
    public void setPermitWifiSwitch(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(permitWifiSwitchKey, state);
        editor.commit();
    }

    /**
     * 工具列表是否加载成功。
     *
     * @return 是或否
     */
    public boolean isToolListOk() {
        // Defaults to true, so the tool list counts as loaded until setToolListOk(false) is
        // stored.
        return preferences.getBoolean(toolListOkKey, true);
    }

    /**
     * 设置工具列表加载是否成功。
     *
     * @param state 是或否
     */
    public void setToolListOk(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(toolListOkKey, state);
        editor.commit();
    }

    /**
     * 保存管理员用户名和密码
     *
     * @param macAddress MAC地址
     * @param adminName  管理员用户名
     * @param adminPwd   管理员密码
     */
    public void saveAdminCredentials(String macAddress, String adminName, String adminPwd) {
        SharedPreferences.Editor editor = preferences.edit();
        // Both keys use the MAC exactly as passed. hasAdminCredentials, getAdminName, getAdminPwd
        // and removeAdminCredentials must use the same casing to find them.
        String keyName = String.format("%s.adminName", macAddress);
        editor.putString(keyName, adminName);
        String keyPwd = String.format("%s.adminPwd", macAddress);
        editor.putString(keyPwd, adminPwd);

        editor.commit();
    }

    /**
     * 删除保存的管理员用户名和密码
     *
     * @param macAddress MAC地址
     */
    public void removeAdminCredentials(String macAddress) {
        // Removes both entries in one commit, so hasAdminCredentials returns false afterwards.
        SharedPreferences.Editor editor = preferences.edit();
        String keyName = String.format("%s.adminName", macAddress);
        editor.remove(keyName);
        String keyPwd = String.format("%s.adminPwd", macAddress);
        editor.remove(keyPwd);

        editor.commit();
    }

    /**
     * 判断管理员用户名密码是否存在
     *
     * @param macAddress MAC地址
     * @return 存在或者不存在
     */
    public boolean hasAdminCredentials(String macAddress) {
        String keyName = String.format("%s.adminName", macAddress);
        String adminName = preferences.getString(keyName, null);
        String keyPwd = String.format("%s.adminPwd", macAddress);
        String adminPwd = preferences.getString(keyPwd, null);
        // Both entries must exist. An empty string still counts as present, because only null
        // means missing.
        return (adminName != null && adminPwd != null);
    }

    /**
     * 获得路由器管理员用户名
     *
     * @param macAddress MAC地址
     * @return 管理员用户名
     */
    public String getAdminName(String macAddress) {
        String keyName = String.format("%s.adminName", macAddress);
        return preferences.getString(keyName, null);
    }

    /**
     * 获得路由器管理员密码
     *
     * @param macAddress MAC地址
     * @return 获得路由器管理员密码
     */
    public String getAdminPwd(String macAddress) {
        String keyPwd = String.format("%s.adminPwd", macAddress);
        return preferences.getString(keyPwd, null);
    }

    /**
     * 获得云帐号登录状态
     *
     * @return 云帐号登录状态，已登录或者未登录
     */
    public boolean isCloudLoggedIn() {
        // Defaults to false, so a fresh install starts logged out.
        return preferences.getBoolean(cloudLoginStatusKey, false);
    }

    /**
     * 设置云帐号登录状态
     *
     * @param state 云帐号登录状态，已登录或者未登录
     */
    public void setCloudLoggedIn(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(cloudLoginStatusKey, state);
        editor.commit();
    }

    /**
     * 获得云帐号
     *
     * @return 用户名
     */
    public String getCloudUsername() {
        // Returns an empty string when unset. Many key builders in this class use this value, so
        // changing it switches which per-account entries they read and write.
        return preferences.getString(cloudUsernameKey, "");
    }

    /**
     * 保存用户名
     *
     * @param username 用户名
     */
    public void setCloudUsername(String username) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(cloudUsernameKey, username);
        editor.commit();
    }

    /**
     * 清除用户账号相关数据
     */
    public void clearUserAccountData() {
        // The username is read before anything is removed, so this must run while the account to
        // clear is still stored. Called after setCloudUsername changes the name, it clears the new
        // account's entries instead.
        String username = getCloudUsername();
        // These locals shadow the fields of the same name and hold the full per-account keys, such
        // as <username>-USER_NAME.
        String userNameKey = String.format("%s-%s", username, this.userNameKey);
        String communityUserIdKey = String.format("%s-%s", username, this.communityUserIdKey);
        SharedPreferences.Editor editor = preferences.edit();
        // Only the user name and community user ID entries are removed. Other per-account keys,
        // such as the unread flags and the router MAC, stay stored.
        editor.remove(userNameKey);
        editor.remove(communityUserIdKey);
        editor.commit();
    }

    /**
     * 获取用户昵称
     *
     * @return 存储的昵称
     */
    public String getUserName() {
        // The key is <cloud username>-USER_NAME. Returns an empty string when this account has no
        // name saved.
        String key = String.format("%s-%s", getCloudUsername(), userNameKey);
        return preferences.getString(key, "");

    }

    /**
     * 保存昵称
     *
     * @param userName 昵称
     */
    public void setUserName(String userName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(String.format("%s-%s", getCloudUsername(), userNameKey), userName);
        editor.commit();
    }

    /**
     * 获得社区用户ID
     *
     * @return 社区用户ID
     */
    public int getCommunityUserId() {
        String key = String.format("%s-%s", getCloudUsername(), communityUserIdKey);
        // Returns -1 when this account has no ID stored.
        return preferences.getInt(key, -1);
    }

    /**
     * 保存社区用户ID
     *
     * @param userId 社区用户ID
     */
    public void setCommunityUserId(int userId) {
        // Negative IDs are ignored without writing, so -1 can never be stored and always means
        // unset. For example, setCommunityUserId(-5) leaves the previous ID unchanged.
        if (userId >= 0) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(String.format("%s-%s", getCloudUsername(), communityUserIdKey), userId);
            editor.commit();
        }
    }

    /**
     * 获得云帐号密码
     *
     * @return 云帐号密码
     */
    public String getCloudPassword() {
        // Returns an empty string when no password is saved.
        return preferences.getString(cloudPasswordKey, "");
    }

    /**
     * 保存云帐号密码
     *
     * @param password 密码
     */
    public void setCloudPassword(String password) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(cloudPasswordKey, password);
        editor.commit();
    }

    /**
     * 获取app是否重启状态
     *
     * @return 是或者否
     */
    public boolean isAppUpgrade() {
        // Defaults to false, as does the V720 guide flag below.
        return preferences.getBoolean(isAppUpgradeKey, false);
    }

    /**
     * 设置app是否重启状态
     *
     * @param state 是或者否
     */
    public void setAppUpgrade(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(isAppUpgradeKey, state);
        editor.commit();
    }

    /**
     * 是否APP重大更新
     *
     * @return 是或者否
     */
    public boolean isAppGuideV720() {
        return preferences.getBoolean(appGuideV720Key, false);
    }

    /**
     * 设置APP重大更新标志
     *
     * @param state 是或者否
     */
    public void setAppGuideV720(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(appGuideV720Key, state);
        editor.commit();
    }

    /**
     * 获得功能指导
     *
     * @return 是指导功能
     */
    public boolean isFunctionGuide() {
        return preferences.getBoolean(functionGuideKey, false);
    }

    /**
     * 设置功能指导
     *
     * @param state 是与否
     */
    public void setFunctionGuide(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(functionGuideKey, state);
        editor.commit();
    }

    /**
     * 是否工具制导功能
     *
     * @return 是或者否
     */
    public boolean isToolsGuide() {
        return preferences.getBoolean(toolsGuideKey, false);
    }

    /**
     * 设置工具指导标志
     *
     * @param state 是或者否
     */
    public void setToolsGuide(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(toolsGuideKey, state);
        editor.commit();
    }

    /**
     * 获取是否已显示过智能连接页面
     *
     * @return 否则是
     */
    public boolean isConnectGuide() {
        return preferences.getBoolean(connectGuideKey, false);
    }

    /**
     * 更新显示连接页面的状态
     */
    public void setConnectGuideShown() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(connectGuideKey, true);
        editor.commit();
    }

    /**
     * 获得最后管理路由器地址
     *
     * @return 路由器MAC地址
     */
    public String getLastManageRouterMac() {
        return preferences.getString(lastManageRouterMacKey, "");
    }

    /**
     * 设置等一管理路由器的地址
     *
     * @param macAddress MAC地址
     */
    public void setLastManageRouterMac(String macAddress) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(lastManageRouterMacKey, macAddress);
        editor.commit();
    }

    /**
     * 获得路由器的重命名结果
     *
     * @param macAddress MAC地址
     * @return 重命名的名称
     */
    public String getLocalRouterRename(String macAddress) {
        // A null or empty MAC returns an empty string without reading the file.
        if (TextUtils.isEmpty(macAddress)) {
            return "";
        }
        String keyUpperCase = String.format("%s.%s", macAddress, localRouterRenameKey);
        String keyLowerCase = String.format("%s.%s", macAddress.toLowerCase(), localRouterRenameKey);
        // 先按原MAC查找，找不到再按小写MAC查找
        String result = preferences.getString(keyUpperCase, "");
        // An empty stored name counts as not found. For MAC AA:BB the keys tried are
        // AA:BB.local_router_rename and then aa:bb.local_router_rename.
        if (result.isEmpty()) {
            result = preferences.getString(keyLowerCase, "");
        }
        return result;
    }

    /**
     * 判断标志位是否被设置
     *
     * @return 已设置或者未设置
     */
    public boolean isFlagSet() {
        // Returns the in-memory flag only; nothing is read from the preference file.
        return flagSet;
    }

    /**
     * 设置标志位
     *
     * @param flagSet 已设置或者未设置
     */
    public void setFlagSet(boolean flagSet) {
        this.flagSet = flagSet;
    }

    /**
     * 设置路由器
     *
     * @param macAddress MAC地址
     * @param nick       路由器名字
     */
    public void setLocalRouterRename(String macAddress, String nick) {
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the name under the MAC exactly as passed. getLocalRouterRename also tries the
        // lowercase form when reading.
        editor.putString(String.format("%s.%s", macAddress, localRouterRenameKey), nick);
        editor.commit();
    }

    /**
     * 移除路由器的名称修改
     *
     * @param macAddress MAC地址
     */
    public void removeLocalRouterRename(String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        String keyUpperCase = String.format("%s.%s", macAddress, localRouterRenameKey);
        String keyLowerCase = String.format("%s.%s", macAddress.toLowerCase(), localRouterRenameKey);
        String resultUpperCase = preferences.getString(keyUpperCase, "");
        String resultLowerCase = preferences.getString(keyLowerCase, "");
        // Only one entry is removed: the exact-case key if it holds a non-empty name, otherwise
        // the lowercase key. If both hold names, the lowercase one remains and
        // getLocalRouterRename then returns it. Nothing is committed when neither has a value.
        if (!resultUpperCase.isEmpty()) {
            editor.remove(keyUpperCase);
            editor.commit();
        } else if (!resultLowerCase.isEmpty()) {
            editor.remove(keyLowerCase);
            editor.commit();
        }
    }

    /**
     * 判断标志位是否被设置
     *
     * @param macAddress MAC地址
     * @param key        key值
     * @return 已设置或者未设置
     */
    public boolean isDeviceFlagSet(String macAddress, String key) {
        // The key is <mac>_<key>. Returns false when unset.
        String keyName = String.format("%s_%s", macAddress, key);
        return preferences.getBoolean(keyName, false);
    }

    /**
     * 保存标志位
     *
     * @param macAddress MAC地址
     * @param key        key值
     */
    public void setDeviceFlag(String macAddress, String key) {
        SharedPreferences.Editor editor = preferences.edit();
        // Only ever writes true; this class has no method that clears it.
        editor.putBoolean(String.format("%s_%s", macAddress, key), true);
        editor.commit();
    }

    /**
     * 是否标志位被设置
     *
     * @param macAddress MAC地址
     * @param key        key值
     * @return 标志位是否被设置
     */
    public boolean isBindOtherFlagSet(String macAddress, String key) {
        // The key is <mac>_<key>_bindother, separate from the isDeviceFlagSet key for the same
        // arguments.
        String keyName = String.format("%s_%s_%s", macAddress, key, bindOtherSuffix);
        return preferences.getBoolean(keyName, false);
    }

    /**
     * 设置绑定其他正常的标志位
     *
     * @param macAddress MAC地址
     * @param key        key值
     */
    public void setBindOtherFlag(String macAddress, String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(String.format("%s_%s_%s", macAddress, key, bindOtherSuffix), true);
        editor.commit();
    }

    /**
     * 是否升级版本号
     *
     * @param value 版本号
     * @return 已升级或者未升级
     */
    public boolean isPassVersionCode(int value) {
        // The default -1 means nothing is stored and yields false. Otherwise the result is true
        // only for an exact match, so storing 7 and then asking about 8 gives false.
        int passVersionCode = getInt(appUpdatePassVerCodeKey, -1);
        if (passVersionCode == -1) {
            return false;
        } else {
            return passVersionCode == value;
        }
    }

    /**
     * 设置版本号
     *
     * @param value 版本号
     */
    public void setPassVersionCode(int value) {
        putInt(appUpdatePassVerCodeKey, value);
    }

    /**
     * 获得反馈电话
     *
     * @return 反馈电话，未设置时为null
     */
    public String getFeedbackPhoneNumber() {
        // The empty default and the StringUtils.isBlank check together make an unset value, or any
        // value it reports as blank, return null. setFeedbackPhoneNumber with an empty string
        // therefore reads back as null.
        String mobile = getString(AppPreferences.feedbackPhoneNumberKey, "");
        if (StringUtils.isBlank(mobile)) {
            return null;
        } else {
            return mobile;
        }
    }

    /**
     * 设置反馈电话
     *
     * @param phoneNumber 反馈电话
     */
    public void setFeedbackPhoneNumber(String phoneNumber) {
        putString(AppPreferences.feedbackPhoneNumberKey, phoneNumber);
    }

    public int getAppUpdateQueryStatus() {
        // Returns 1 when no status has been stored.
        return getInt(AppPreferences.appUpdateQueryStatusKey, 1);
    }

    public void setAppUpdateQueryStatus(int status) {
        putInt(AppPreferences.appUpdateQueryStatusKey, status);
    }

    public long getAppUpdateQueryTime() {
        // Returns 0 when no query time has been stored.
        return getLong(AppPreferences.appUpdateQueryTimeKey, 0);
    }

    public void setAppUpdateQueryTime(long time) {
        putLong(AppPreferences.appUpdateQueryTimeKey, time);
    }

    public BussinessCheckUpdateModel.Response getAppUpdateQueryResponse() {
        Object result = getObject(AppPreferences.appUpdateQueryResponseKey);
        // The type check turns a missing entry, an entry that failed to decode, and an object of
        // another class all into null.
        if (result instanceof BussinessCheckUpdateModel.Response) {
            return (BussinessCheckUpdateModel.Response) result;
        } else {
            return null;
        }
    }

    public void setAppUpdateQueryResponse(BussinessCheckUpdateModel.Response queryResponse) {
        // Stores the response through putObject, so the response object must be serializable to be
        // saved.
        putObject(AppPreferences.appUpdateQueryResponseKey, queryResponse);
    }

    public void putObject(String key, Object obj) {
        // Serializes obj with Java object serialization and stores the bytes as uppercase hex
        // text, which doubles their size. If serialization throws an IOException, for example for
        // a non-serializable object, the error is printed and the key keeps its old value, because
        // putString is never reached.
        try {
            SharedPreferences.Editor editor = preferences.edit();
            // 创建字节输出流
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            // 创建对象输出流，并封装字节流
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(arrayOutputStream);
            // 将对象写入字节流
            objectOutputStream.writeObject(obj);
            // 将字节流编码成16进制基本类型字符串
            String oAuth_Base64 = bytesToHex(arrayOutputStream.toByteArray());
            // 将编码的字符串写到基本类型数据中
            editor.putString(key, oAuth_Base64);

            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Object getObject(String key) {
        Object result = null;
        try {
            // A missing key or an empty stored string skips decoding, and the method returns null.
            if (preferences.contains(key)) {
                String oAuthBase64 = preferences.getString(key, "");
                // 将16进制基本类型字符串解码成字节数组
                if (!TextUtils.isEmpty(oAuthBase64)) {
                    // Expects the hex text written by putObject. The bytes are then deserialized
                    // back into an object of the class that was stored.
                    byte[] base64 = hexToBytes(oAuthBase64);
                    // 创建字节输入流
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(base64);
                    ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                    result = objectInputStream.readObject();
                }
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Generic accessors over the same file, used by the typed methods above and available for any
     * key. Each put method commits synchronously on the calling thread.
     */
    public String getString(String name, String defValue) {
        return preferences.getString(name, defValue);
    }

    public boolean getBoolean(String name, boolean defValue) {
        return preferences.getBoolean(name, defValue);
    }

    public int getInt(String name, int defValue) {
        return preferences.getInt(name, defValue);
    }

    public long getLong(String name, long defValue) {
        return preferences.getLong(name, defValue);
    }

    public void putString(String name, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name, value);
        editor.commit();
    }

    public void putBoolean(String name, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public void putInt(String name, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public void putLong(String name, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(name, value);
        editor.commit();
    }

    /**
     * 获得路由器的IP
     *
     * @param macAddress MAC地址
     * @return 该路由器IP
     */
    public String getRouterLanIp(String macAddress) {
        // The key is <mac>.router_lanip, with the MAC exactly as passed. Returns an empty string
        // when unset.
        String keyLanIp = String.format("%s.%s", macAddress, routerLanIpKey);
        return preferences.getString(keyLanIp, "");
    }

    /**
     * 设置路由器的IP
     *
     * @param macAddress MAC地址
     * @param LanIp      局域网IP
     */
    public void setRouterLanIp(String macAddress, String LanIp) {
        String keyLanIp = String.format("%s.%s", macAddress, routerLanIpKey);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(keyLanIp, LanIp);
        editor.commit();
    }

    /**
     * 获得最近访问速度测试服务器
     *
     * @return 访问服务器
     */
    public String getBestSpeedServer() {
        return preferences.getString(bestSpeedServerKey, "");
    }

    /**
     * 设置最佳访问速度服务器地址
     *
     * @param serverUrl 服务器地址
     */
    public void setBestSpeedServer(String serverUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(bestSpeedServerKey, serverUrl);
        editor.commit();
    }

    /**
     * 判断管理员密码是否已设置
     *
     * @param macAddress MAC地址
     * @return 是否已设置
     */
    public boolean isAdminPasswordSet(String macAddress) {
        // The key is <mac>_admin_password_setstate. Returns false when nothing is stored for this
        // MAC.
        String keyName = String.format("%s_%s", macAddress, adminPasswordSetStateKey);
        return preferences.getBoolean(keyName, false);
    }

    /**
     * 设置管理员密码是否已设置
     *
     * @param macAddress MAC地址
     * @param set        设置值
     */
    public void setAdminPasswordSet(String macAddress, boolean set) {
        String keyName = String.format("%s_%s", macAddress, adminPasswordSetStateKey);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(keyName, set);
        editor.commit();
    }

    /**
     * 获得下载路径
     *
     * @return 下载路径
     */
    public String getDownloadPath() {
        return preferences.getString(downloadPathKey, "");
    }

    /**
     * 设置下载路径
     *
     * @param path 下载路径
     */
    public void setDownloadPath(String path) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(downloadPathKey, path);
        editor.commit();
    }

    /**
     * 获得上传路径
     *
     * @return 上传路径
     */
    public String getUploadPath() {
        return preferences.getString(uploadPathKey, "");
    }

    /**
     * 设置上传路径
     *
     * @param path 上传路径
     */
    public void setUploadPath(String path) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(uploadPathKey, path);
        editor.commit();
    }

    /**
     * 获得备份路径
     *
     * @return 备份路径
     */
    public String getBackupPath() {
        return preferences.getString(backupPathKey, "");
    }

    /**
     * 设置备份路径
     *
     * @param path 备份路径
     */
    public void setBackupPath(String path) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(backupPathKey, path);
        editor.commit();
    }

    /**
     * 获得自动备份状态
     *
     * @return 自动备份状态
     */
    public int getAutoBackupState() {
        // Returns 11 when no state has been stored.
        return preferences.getInt(autoBackupStateKey, 11);
    }

    /**
     * 设置自动备份状态
     *
     * @param state 备份状态
     */
    public void setAutoBackupState(int state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(autoBackupStateKey, state);
        editor.commit();
    }

    /**
     * 获得自动备份的频率
     *
     * @return 备份的频率
     */
    public String getAutoBackupFreq() {
        return preferences.getString(autoBackupFreqKey, "");
    }

    /**
     * 设置自动备份的频率
     *
     * @param state 备份的频率
     */
    public void setAutoBackupFreq(String state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(autoBackupFreqKey, state);
        editor.commit();
    }

    /**
     * 获得自动备份的时间
     *
     * @return 备份的时间
     */
    public long getAutoBackupTime() {
        // Returns 0 when no time has been stored. The backup and SMB space values below also
        // default to 0.
        return preferences.getLong(autoBackupTimeKey, 0);
    }

    /**
     * 设置自动备份的时间
     *
     * @param value 备份时间
     */
    public void setAutoBackupTime(long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(autoBackupTimeKey, value);
        editor.commit();
    }

    /**
     * 获得备份剩余空间
     *
     * @return 备份路径的剩余空间
     */
    public long getRemainingBackupSpace() {
        return preferences.getLong(remainingBackupSpaceKey, 0);
    }

    /**
     * 设置备份剩余空间
     *
     * @param value 剩余空间大小
     */
    public void setRemainingBackupSpace(long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(remainingBackupSpaceKey, value);
        editor.commit();
    }

    /**
     * 获得SMB可用空间
     *
     * @return SMB可用空间
     */
    public long getSmbUsableSpace() {
        return preferences.getLong(smbUsableSpaceKey, 0);
    }

    /**
     * 设置SMB可用空间
     *
     * @param value 可用空间容量
     */
    public void setSmbUsableSpace(long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(smbUsableSpaceKey, value);
        editor.commit();
    }

    /**
     * 获得SMB的总容量
     *
     * @return SMB的总容量
     */
    public long getSmbTotalSpace() {
        return preferences.getLong(smbTotalSpaceKey, 0);
    }

    /**
     * 设置SMB总容量
     *
     * @param value SMB总容量
     */
    public void setSmbTotalSpace(long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(smbTotalSpaceKey, value);
        editor.commit();
    }

    /**
     * 获得SMB用户名
     *
     * @return SMB用户名
     */
    public String getSmbUsername() {
        // Falls back to a fixed default name when none is stored; getSmbPassword does the same for
        // the password.
        return preferences.getString(smbUsernameKey, "admin");
    }

    /**
     * 设置SMB用户名
     *
     * @param username 用户名
     */
    public void setSmbUsername(String username) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(smbUsernameKey, username);
        editor.commit();
    }

    /**
     * 获得SMB帐号的密码
     *
     * @return SMB帐号密码
     */
    public String getSmbPassword() {
        return preferences.getString(smbPasswordKey, "admin");
    }

    /**
     * 设置SMB帐号的密码
     *
     * @param password SMB帐号密码
     */
    public void setSmbPassword(String password) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(smbPasswordKey, password);
        editor.commit();
    }

    /**
     * 判断是否加密
     *
     * @return 加密或者不加密
     */
    public Boolean isSmbEncrypt() {
        // Returns a boxed Boolean, but getBoolean never yields null here, so the result is false
        // when unset.
        return preferences.getBoolean(smbEncryptKey, false);
    }

    /**
     * 设置是否加密状态
     *
     * @param state 状态
     */
    public void setSmbEncrypt(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(smbEncryptKey, state);
        editor.commit();
    }

    /**
     * 获得刷新访问的Token
     *
     * @return 刷新访问Token
     */
    public String getRefreshToken() {
        // Returns an empty string when unset. needsReauthentication treats an empty refresh token
        // as requiring reauthentication.
        return preferences.getString(refreshTokenKey, "");
    }

    /**
     * 设置刷新访问Token
     *
     * @param token 刷新访问Token
     */
    public void setRefreshToken(String token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(refreshTokenKey, token);
        editor.commit();
    }

    /**
     * 获得访问的Token
     *
     * @return 访问Token
     */
    public String getAccessToken() {
        // An empty string means no token, which both isAccessTokenValid and needsReauthentication
        // check for.
        return preferences.getString(accessTokenKey, "");
    }

    /**
     * 设置访问的Token
     *
     * @param token 访问Token
     */
    public void setAccessToken(String token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(accessTokenKey, token);
        editor.commit();
    }

    /**
     * 获得应用商店Token
     *
     * @return 应用商店Token
     */
    public String getMarketToken() {
        return preferences.getString(marketTokenKey, "");
    }

    /**
     * 设置应用商店Token
     *
     * @param token 应用商店Token
     */
    public void setMarketToken(String token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(marketTokenKey, token);
        editor.commit();
    }

    /**
     * 获得访问Token的时间
     *
     * @return Token访问时间
     */
    public long getAccessTokenGetTime() {
        // Returns 0 when unset. This time and the string expiry from getAccessTokenExpiredTime are
        // passed together to TimeFormatter.isTimeElapsed.
        return preferences.getLong(accessTokenGetTimeKey, 0);
    }

    /**
     * 设置访问Token的时间
     *
     * @param value Token访问时间
     */
    public void setAccessTokenGetTime(long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(accessTokenGetTimeKey, value);
        editor.commit();
    }

    /**
     * 获得刷新访问Token的时间
     *
     * @return 访问Token的时间
     */
    public long getRefreshTokenGetTime() {
        return preferences.getLong(refreshTokenGetTimeKey, 0);
    }

    /**
     * 设置刷新访问Token的时间
     *
     * @param value 刷新访问Token的时间
     */
    public void setRefreshTokenGetTime(long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(refreshTokenGetTimeKey, value);
        editor.commit();
    }

    /**
     * 获得访问Token的过期时间
     *
     * @return Token的过期时间
     */
    public String getAccessTokenExpiredTime() {
        // Stored as text, unlike the get time, which is a long. Returns an empty string when
        // unset.
        return preferences.getString(accessTokenExpiredTimeKey, "");
    }

    /**
     * 设置访问Token的过期时间
     *
     * @param token Token的过期时间
     */
    public void setAccessTokenExpiredTime(String token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(accessTokenExpiredTimeKey, token);
        editor.commit();
    }

    /**
     * 获得刷新访问Token的过期时间
     *
     * @return 刷新访问Token的过期时间
     */
    public String getRefreshTokenExpiredTime() {
        return preferences.getString(refreshTokenExpiredTimeKey, "");
    }

    public void setRefreshTokenExpiredTime(String token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(refreshTokenExpiredTimeKey, token);
        editor.commit();
    }

    /**
     * 获得验证授权码
     *
     * @return 验证授权码
     */
    public String getAuthorizationCode() {
        return preferences.getString(authorizationCodeKey, "");
    }

    /**
     * 设置验证授权码
     *
     * @param token 验证授权码
     */
    public void setAuthorizationCode(String token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(authorizationCodeKey, token);
        editor.commit();
    }

    /**
     * 获得UID
     *
     * @return 云帐号UID
     */
    public String getUid() {
        // Logs the stored UID at error level on every call, then reads the same key again for the
        // return value.
        Log.e("=====uid", "getUid: " + preferences.getString(cloudUidKey, ""));
        return preferences.getString(cloudUidKey, "");
    }

    /**
     * 设置UID
     *
     * @param uid 云帐号UID
     */
    public void setUid(String uid) {
        // Logs the new UID at error level before writing it.
        Log.e("=====uid", "setUid: " + uid);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(cloudUidKey, uid);
        editor.commit();
    }

    /**
     * 获得头像下载信息
     *
     * @return 头像下载信息
     */
    public String getAvatarDownloadInfo() {
        return preferences.getString(AppPreferences.avatarDownloadInfoKey, "");
    }

    /**
     * 设置头像下载信息
     *
     * @param url 下载地址
     */
    public void setAvatarDownloadInfo(String url) {
        SharedPreferences.Editor editor = preferences.edit();
        // String.format with %s turns a null url into the text null, so the getter then returns
        // that text rather than its empty default.
        editor.putString(AppPreferences.avatarDownloadInfoKey, String.format("%s", url));
        editor.commit();
    }

    /**
     * 获得速度测试类型
     *
     * @return 速度测试类型
     */
    public int getSpeedTestType() {
        // Returns 50 when no type has been stored.
        return preferences.getInt(AppPreferences.speedTestTypeKey, 50);
    }

    /**
     * 设置速度测试类型
     *
     * @param value 速度测试类型
     */
    public void setSpeedTestType(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AppPreferences.speedTestTypeKey, value);
        editor.commit();
    }

    /**
     * 判断Token是否有效
     *
     * @return 是或者否
     */
    public boolean isAccessTokenValid() {
        // Valid only when a token is present and TimeFormatter.isTimeElapsed reports that its saved
        // time and expiry have not run out.
        if (TextUtils.isEmpty(getAccessToken())
                || TimeFormatter.isTimeElapsed(getAccessTokenGetTime(), getAccessTokenExpiredTime())) {
            return false;
        }

        return true;
    }

    /**
     * 刷新Token是否有效
     *
     * @return 是或者否
     */
    public boolean isRefreshTokenValid() {
        // True only when the access token is not valid, a refresh token is present, and the
        // refresh token's time has not elapsed. It is therefore false whenever the access token is
        // still valid.
        if (!isAccessTokenValid() && !TextUtils.isEmpty(getRefreshToken())
                && !TimeFormatter.isTimeElapsed(getRefreshTokenGetTime(), getRefreshTokenExpiredTime())) {
            return true;
        }

        return false;
    }

    /**
     * 是否需要验证
     *
     * @return 是否需要验证
     */
    public boolean needsReauthentication() {
        // True when either token is empty, or when both have elapsed. With both present, an
        // elapsed access token and a live refresh token give false, which is the case where
        // isRefreshTokenValid returns true.
        return (getAccessToken().equals("") || getRefreshToken().equals("") || (
                TimeFormatter.isTimeElapsed(getAccessTokenGetTime(), getAccessTokenExpiredTime())
                        && TimeFormatter.isTimeElapsed(getRefreshTokenGetTime(), getRefreshTokenExpiredTime())));
    }

    /**
     * 获得APP版本名称
     *
     * @return APP版本名称
     */
    public String getAppVersion() {
        return preferences.getString(appVersionKey, "");
    }

    /**
     * 设置APP版本名称
     *
     * @param appVersion APP版本名称
     */
    public void setAppVersion(String appVersion) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(appVersionKey, appVersion);
        editor.commit();
    }

    /**
     * 获得APP版本号
     *
     * @return APP版本号
     */
    public int getAppVersionCode() {
        // Returns 0 when no version code is stored.
        return preferences.getInt(appVersionCodeKey, 0);
    }

    /**
     * 设置APP版本号
     *
     * @param value APP版本号
     */
    public void setAppVersionCode(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(appVersionCodeKey, value);
        editor.commit();
    }

    /**
     * 获得奖励类型id
     *
     * @return 奖励类型id
     */
    public String getRewardTypeId() {
        return preferences.getString(rewardTypeIdKey, "");
    }

    /**
     * 设置奖励类型id
     *
     * @param id 奖励类型id
     */
    public void setRewardTypeId(String id) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(rewardTypeIdKey, id);
        editor.commit();
    }

    /**
     * 获得用户奖励log_id
     *
     * @return 用户奖励log_id
     */
    public String getUserRewardLogId() {
        return preferences.getString(userRewardLogIdKey, "");
    }

    /**
     * 设置用户奖励log_id
     *
     * @param id 用户奖励log_id
     */
    public void setUserRewardLogId(String id) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(userRewardLogIdKey, id);
        editor.commit();
    }

    /**
     * 获取是否显示积分
     *
     * @return 是或者否
     */
    public boolean isShowPoint() {
        return preferences.getBoolean(showPointKey, false);
    }

    /**
     * 设置是否显示积分
     *
     * @param value 是或者否
     */
    public void setShowPoint(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(showPointKey, value);
        editor.commit();
    }

    /**
     * 是否增加banner显示的量
     *
     * @return 是或者否
     */
    public boolean shouldAddBannerShowAmount() {
        // Defaults to true when unset, unlike isShowPoint, which defaults to false.
        return preferences.getBoolean(shouldAddBannerShowAmountKey, true);
    }

    /**
     * 设置是否增加banner显示的量
     *
     * @param value 是或者否
     */
    public void setShouldAddBannerShowAmount(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(shouldAddBannerShowAmountKey, value);
        editor.commit();
    }

    /**
     * 获取是否显示kcode积分
     *
     * @return 是或者否
     */
    public boolean isShowKcode() {
        // Defaults to true when unset.
        return preferences.getBoolean(showKcodeKey, true);
    }

    /**
     * 设置是否显示kcode积分
     *
     * @param value 是或者否
     */
    public void setShowKcode(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(showKcodeKey, value);
        editor.commit();
    }

    /**
     * 获取省市区版本号
     *
     * @return 省市区版本号
     */
    public int getRegionsVersion() {
        return preferences.getInt(regionsVersionKey, 0);
    }

    /**
     * 设置省市区版本号
     *
     * @param version 省市区版本号
     */
    public void setRegionsVersion(int version) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(regionsVersionKey, version);
        editor.commit();
    }

    /**
     * 获取是不是商店的导引
     *
     * @return 是导引或不是
     */
    public boolean isMarketGuide() {
        // Defaults to true, so the market guide counts as pending until it is set to false.
        return preferences.getBoolean(marketGuideKey, true);
    }

    /**
     * 设置是不是商店的导引
     *
     * @param value 是或者否
     */
    public void setMarketGuide(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(marketGuideKey, value);
        editor.commit();
    }

    /**
     * 获取终端设备的Mac地址
     *
     * @return 终端设备的Mac地址
     */
    public String getTerminalMac() {
        return preferences.getString(terminalMacKey, "");
    }

    /**
     * 设置终端设备的Mac地址
     *
     * @param mac 终端设备的Mac地址
     */
    public void setTerminalMac(String mac) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(terminalMacKey, mac);
        editor.commit();
    }

    /**
     * 获取当前云帐号对应的路由器Mac地址
     *
     * @return 路由器的Mac地址
     */
    public String getRouterMac() {
        // The key is router_mac_ followed by the cloud username, a suffix rather than the prefix
        // used by the unread flags. With no user stored, the key is router_mac_.
        String key = String.format("%s_%s", routerMacKey, getCloudUsername());
        return preferences.getString(key, "");
    }

    /**
     * 设置当前云帐号对应的路由器Mac地址
     *
     * @param mac 路由器的Mac地址
     */
    public void setRouterMac(String mac) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(String.format("%s_%s", routerMacKey, getCloudUsername()), mac);
        editor.commit();
    }

    /**
     * 是否上传Mac地址
     *
     * @return 是或者否
     */
    public boolean isUploadMacFlagSet() {
        // Uses the same suffix scheme as getRouterMac, so each cloud account has its own upload
        // flag.
        String key = String.format("%s_%s", uploadMacFlagKey, getCloudUsername());
        return preferences.getBoolean(key, false);
    }

    /**
     * 设置是否上传Mac地址的标志位
     *
     * @param value 是或者否
     */
    public void setUploadMacFlag(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(String.format("%s_%s", uploadMacFlagKey, getCloudUsername()), value);
        editor.commit();
    }

    /**
     * 获得用户连接标志
     *
     * @return 用户连接标志
     */
    public int getUserConn() {
        return preferences.getInt(userConnKey, 0);
    }

    /**
     * 设置用户连接标志
     *
     * @param value 用户连接标志
     */
    public void setUserConn(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(userConnKey, value);
        // apply updates the in-memory value at once and writes to disk in the background. A read
        // right after sees the new value, even though the disk write may not have finished when
        // this returns.
        editor.apply();
    }

    /**
     * 获得应用商店页面域名地址
     *
     * @return 域名地址字符串
     */
    public String getMarketDomain() {
        return preferences.getString(marketDomainKey, "");
    }

    /**
     * 设置应用商店域名地址
     *
     * @param value 域名字符串
     */
    public void setMarketDomain(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(marketDomainKey, value);
        editor.commit();
    }

    /**
     * 获得论坛地址
     *
     * @return 论坛地址字符串
     */
    public String getForumDomain() {
        return preferences.getString(forumDomainKey, "");
    }

    /**
     * 设置论坛域名地址
     *
     * @param value 域名字符串
     */
    public void setForumDomain(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(forumDomainKey, value);
        editor.commit();
    }

    /**
     * 获得tab版本号
     *
     * @return tab版本号，未设置时为-1
     */
    public int getTabVersion() {
        // Returns -1 when unset.
        return preferences.getInt(tabVersionKey, -1);
    }

    /**
     * 设置tab版本号
     *
     * @param value tab版本号
     */
    public void setTabVersion(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(tabVersionKey, value);
        editor.commit();
    }

    /**
     * 保存用户资格信息
     *
     * @param info 登陆加速器返回的用户信息
     */
    public void saveGameUserInfo(GameQualificationGet.UserInfo info) {
        // A null info is ignored. Otherwise the four values are written together in one commit.
        if (info != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(gameDeadDateKey, info.getDeadDate());
            editor.putString(gameFreeTimeKey, info.getFreeTime());
            editor.putString(gameVpnAccountKey, info.getVpnAccount());
            editor.putString(gameVpnPasswordKey, info.getVpnPwd());
            editor.commit();
        }
    }

    public String getGameDeadDate() {
        return preferences.getString(gameDeadDateKey, "");
    }

    public String getGameFreeTime() {
        return preferences.getString(gameFreeTimeKey, "");
    }

    public String getGameVpnAccount() {
        return preferences.getString(gameVpnAccountKey, "");
    }

    public String getGameVpnPassword() {
        return preferences.getString(gameVpnPasswordKey, "");
    }


    /**
     * 保存用户游戏加速id、名称信息
     *
     * @param id   游戏id
     * @param name 游戏名称
     */
    public void saveGameAccelerated(String id, String name, String iconUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        // Each key joins the key name, by and the game id with no separator, for example
        // game_accelerated_nameby followed by the id.
        editor.putString(gameAcceleratedNameKey + "by" + id, name);
        editor.putString(gameAcceleratedIconKey + "by" + id, iconUrl);

        editor.commit();
    }

    public String getGameAcceleratedName(String gameId) {
        // Returns the text Unknown, not null or empty, when nothing was saved for this game id;
        // the icon getter does the same.
        return preferences.getString(gameAcceleratedNameKey + "by" + gameId, "Unknown");
    }

    public String getGameAcceleratedIcon(String gameId) {
        return preferences.getString(gameAcceleratedIconKey + "by" + gameId, "Unknown");
    }

    public List<String> getGameSearchRecords() {
        // The stored object is used only when it is an ArrayList. A missing or undecodable entry,
        // or any other List type saved through setGameSearchRecords, yields a new empty list. The
        // cast does not check element types.
        Object o = getObject(gameSearchRecordsKey);
        ArrayList<String> records;
        if (o instanceof ArrayList) {
            records = (ArrayList<String>) o;
            if (records == null) {
                records = new ArrayList<>();
            }
        } else {
            records = new ArrayList<>();
        }
        return records;
    }

    public void setGameSearchRecords(List<String> records) {
        // The list goes through putObject, so its elements must be serializable. Store an
        // ArrayList, because getGameSearchRecords returns an empty list for other List types.
        putObject(gameSearchRecordsKey, records);
    }


    /**
     * 保存加速前的剩余次数及是否需要使用剩余次数
     *
     * @param leftChances  加速前的剩余次数
     * @param useLeftTimes 是否需要使用剩余次数
     */
    public void saveLeftChances(int leftChances, boolean useLeftTimes) {
        SharedPreferences.Editor editor = preferences.edit();
        // Both values are written in one commit, so they are stored together.
        editor.putInt(leftChancesWhenStartAccelerateKey, leftChances);
        editor.putBoolean(useLeftChancesKey, useLeftTimes);
        editor.commit();
    }

    public int getLeftChancesWhenStartAccelerate() {
        return preferences.getInt(leftChancesWhenStartAccelerateKey, 0);
    }

    public boolean isUseLeftChances() {
        return preferences.getBoolean(useLeftChancesKey, false);
    }

    public boolean isNeedCountdownForLeftChance() {
        return preferences.getBoolean(needCountdownForLeftChanceKey, false);
    }

    public void setNeedCountdownForLeftChance(boolean isNeedCountdownForLeftChance) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(needCountdownForLeftChanceKey, isNeedCountdownForLeftChance);
        // Uses apply, so the disk write may finish after this returns, though reads see the new
        // value at once.
        editor.apply();
    }

    /**
     * 获得路由器的隐藏密码
     *
     * @param macAddress MAC地址
     * @return 该路由器的隐藏密码
     */
    public String getRouterHiddenCode(String macAddress) {
        // The MAC is uppercased for the key, so any casing finds the same code. macAddress must be
        // non-null, because toUpperCase is called on it.
        return preferences.getString(String.format("%s_%s", routerHiddenCodeKey, macAddress.toUpperCase()), "");
    }

    /**
     * 设置路由器的隐藏密码
     *
     * @param macAddress MAC地址
     * @param hiddenCode 隐藏密码
     */
    public void setRouterHiddenCode(String macAddress, String hiddenCode) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(String.format("%s_%s", routerHiddenCodeKey, macAddress.toUpperCase()), hiddenCode);
        // Uses apply rather than commit; reads see the value at once.
        editor.apply();
    }

    /**
     * 智慧果引导是否已显示
     */
    public boolean isSapientialFruitGuide() {
        return preferences.getBoolean(sapientialFruitGuideKey, false);
    }

    public void setSapientialFruitGuide(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(sapientialFruitGuideKey, state);
        editor.commit();
    }

    public boolean isSignInForTreasure() {
        return preferences.getBoolean(signInForTreasureKey, false);
    }

    public void setSignInForTreasure(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(signInForTreasureKey, state);
        editor.commit();
    }


    /**
     * Instance fields declared here are still initialized before the constructor body runs, so
     * they are set before any method uses them.
     */
    private String dailyGainNewKey = "is_daily_gain_new";
    private String deviceCodeKey = "device_code";

    /**
     * 每日收益功能是否为第一次使用
     */
    public boolean isDailyGainNew() {
        return preferences.getBoolean(dailyGainNewKey, true);
    }

    public void setDailyGainNew(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(dailyGainNewKey, state);
        editor.commit();
    }

    /**
     * 路由器的序列号（设备码），按MAC保存
     */
    public String getDeviceCode(String macAddress) {
        // String.valueOf turns a null MAC into null, giving the key device_code_NULL instead of
        // throwing. Uppercasing the MAC makes its casing irrelevant.
        return preferences.getString(String.format("%s_%s", deviceCodeKey, String.valueOf(macAddress).toUpperCase()), "");
    }

    public void saveDeviceCode(String macAddress, String deviceCode) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(String.format("%s_%s", deviceCodeKey, String.valueOf(macAddress).toUpperCase()), deviceCode);
        editor.commit();
    }

    /**
     * 保存云账户的手机、邮箱与昵称
     */
    public void setCloudAccountInfo(String phone, String email, String nick) {
        // Reorders the arguments for saveUserNickAndEmail, which takes email before phone.
        saveUserNickAndEmail(email, phone, nick);
    }

    /**
     * 删除该路由器在本机保存的数据：管理员账号、本地别名、LAN IP、隐藏密码与设备码
     */
    public void removeRouterData(String macAddress) {
        // A null or empty MAC returns without touching the file.
        if (TextUtils.isEmpty(macAddress)) {
            return;
        }
        // Admin credentials use the MAC exactly as passed, while the hidden code and device code
        // keys below use it uppercased, matching how each was saved.
        removeAdminCredentials(macAddress);
        // Removes at most one of the exact-case and lowercase rename entries.
        removeLocalRouterRename(macAddress);
        // The hidden code and device code are removed in their own commit. Each step in this
        // method is a separate write, not one atomic change.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(String.format("%s_%s", routerHiddenCodeKey, macAddress.toUpperCase()));
        editor.remove(String.format("%s_%s", deviceCodeKey, macAddress.toUpperCase()));
        editor.commit();
        // The LAN IP is overwritten with an empty string rather than removed. This reads the same,
        // because getRouterLanIp defaults to an empty string.
        setRouterLanIp(macAddress, "");
    }

    private String boundAccountKey = "bound_account";
    private String registeredAccountKey = "registered_account";
    private String accountUsernameKey = "account_username";

    /**
     * 保存账号信息里的绑定账号、注册账号与用户名
     */
    public void saveAccount(String bindAccount, String regAccount, String username) {
        // All three values are written in one commit under fixed keys that do not include the
        // cloud username.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(boundAccountKey, bindAccount);
        editor.putString(registeredAccountKey, regAccount);
        editor.putString(accountUsernameKey, username);
        editor.commit();
    }
}
