/*
 * Keeps community user data in one private SharedPreferences file named by SP_NAME, reached
 * through a lazily created shared instance or through a separately constructed one that opens the
 * same file. Most per-user values are namespaced by the cloud username read from CLOUD_USERNAME:
 * profile fields use keys of the form cloud-field, while the three unread flags join the two parts
 * with no hyphen. Guide flags, the access token and the avatar download info use fixed keys that
 * every account on the device shares. Every write uses an editor and commit, so the value is saved
 * synchronously before the setter returns.
 */
package com.quarinor.communitynative.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quarinor.communitynative.consts.CommunityConfig;

/**
 * This class only reads CLOUD_USERNAME and ACCESS_TOKEN and never writes them, so their values
 * come from whatever else writes to the same preferences file.
 */
public class CookieUtils {
    /**
     * 项目配置文件名
     */
    public static final String SP_NAME = "sp_name";
    /**
     * 昵称的Key
     */
    private String USERNAME = "USER_NAME";
    /**
     * 是否是圈子管理员的Key
     */
    private String IS_ADMIN = "is_admin";
    /**
     * access_token 的key
     */
    private static final String ACCESS_TOKEN = "access_token";
    /**
     * 社区用户id的key
     */
    private String COMMUNITY_USER_ID = "community_user_id";
    /**
     * 用户头像url的key
     */
    private String AVATAR_URL = "avatar_url";
    /**
     * 记录用户体验标签的key
     */
    private String COMMUNITY_EXPERIENCE_TIP_ID = "community_experience_tip_id";
    /**
     * 记录用户是否有未读消息的key
     */
    private String IS_MESSAGE_UNREAD = "is_message_unread";
    /**
     * 记录用户是否有未读私信的key
     */
    private String IS_PRIVATE_MESSAGE_UNREAD = "is_private_message_unread";
    /**
     * 记录用户是否有未读通知的key
     */
    private String IS_NOTIFICATION_UNREAD = "is_notification_unread";

    /**
     * 论坛问答是否显示过指引
     */
    public static final String QUESTION_GUIDE = "question_guide";

    /**
     * 记录是否显示过赠果指引
     */
    public static final String OFFER_FRUIT_GUIDE = "offer_fruit_guide";

    /**
     * 用户头像信息的key
     */
    private static final String AVATAR_DOWNLOAD_INFO = "avatar_download_info";

    /**
     * 每个云平台账号的key 用户区分每个用户一些信息
     */
    public static final String CLOUD_USERNAME = "cloud_username";

    /**
     * 论坛问答是否已经引导过
     */
    private String COMMUNITY_ISSUE_HAS_GUIDED = "COMMUNITY_ISSUE_HAS_GUIDED";

    /**
     * SharedPreferences
     */
    private SharedPreferences mSharedPreferences;
    /**
     * 唯一实例
     */
    private static CookieUtils mCookieUtils = null;

    /**
     * 使用全局Application获取SharedPreferences
     */
    private CookieUtils() {
        // Needs CommunityConfig.ZLApplication to be set before the first getInstance call, because
        // the singleton opens its preferences through that field.
        mSharedPreferences = CommunityConfig.ZLApplication.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Bypasses the singleton but opens the same SP_NAME file in private mode, so an instance built
     * here shares its data with getInstance().
     */
    public CookieUtils(Application application) {
        mSharedPreferences = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取唯一实例
     *
     * @return CookieUtils
     */
    public static CookieUtils getInstance() {
        // Double-checked creation: the outer check avoids locking once the instance exists, and
        // the inner check under the class lock stops two threads that both saw null from each
        // building one.
        if (mCookieUtils == null) {
            synchronized (CookieUtils.class) {
                if (mCookieUtils == null) {
                    mCookieUtils = new CookieUtils();
                }
            }
        }
        return mCookieUtils;
    }

    /**
     * 获取cloud username
     *
     * @return username
     */
    public String getCloudUsername() {
        return mSharedPreferences.getString(CLOUD_USERNAME, "");
    }

    /**
     * 设置昵称
     */
    public void setCommunityUserName(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // For example, with cloud username u1 the nickname is stored under u1-USER_NAME. Null
            // or empty names are ignored here, so they never overwrite a stored nickname;
            // clearCommunityUserName removes it instead.
            editor.putString(String.format("%s-%s", getCloudUsername(), USERNAME), userName);
            editor.commit();
        }
    }

    /**
     * 清除存储的昵称
     */
    public void clearCommunityUserName() {
        String name = String.format("%s-%s", getCloudUsername(), USERNAME);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(name);
        editor.commit();
    }

    /**
     * 返回昵称
     */
    public String getCommunityUserName() {
        String name = String.format("%s-%s", getCloudUsername(), USERNAME);
        return mSharedPreferences.getString(name, "");
    }

    /**
     * 保存社区用户的Id
     */
    public void saveCommunityUserId(int userId) {
        // Negative ids are silently ignored. Because getCommunityUserId falls back to -1 when
        // nothing is stored, -1 means no id and can never be written.
        if (userId >= 0) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt(String.format("%s-%s", getCloudUsername(), COMMUNITY_USER_ID), userId);
            editor.commit();
        }
    }

    /**
     * 拿到社区用户的Id
     */
    public int getCommunityUserId() {
        String userId = String.format("%s-%s", getCloudUsername(), COMMUNITY_USER_ID);
        return mSharedPreferences.getInt(userId, -1);
    }

    /**
     * 设置当前用户是否是圈子的Admin
     *
     * @param isAdmin 是否是圈子的Admin
     */
    public void setCommunityIsAdmin(boolean isAdmin) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(String.format("%s-%s", getCloudUsername(), IS_ADMIN), isAdmin);
        editor.commit();
    }

    /**
     * 返回当前用户是否是圈子的Admin
     */
    public boolean getCommunityIsAdmin() {
        String userName = String.format("%s-%s", getCloudUsername(), IS_ADMIN);
        return mSharedPreferences.getBoolean(userName, false);
    }

    /**
     * 储存头像url
     */
    public void saveCommunityAvatarUrl(String userAvatarUrl) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String userName = String.format("%s-%s", getCloudUsername(), AVATAR_URL);
        // There is no emptiness check here, unlike in setCommunityUserName, so an empty url
        // replaces a stored one.
        editor.putString(userName, userAvatarUrl);
        editor.commit();
    }

    /**
     * 返回头像url
     */
    public String getCommunityAvatarUrl() {
        String userName = String.format("%s-%s", getCloudUsername(), AVATAR_URL);
        return mSharedPreferences.getString(userName, "");
    }

    /**
     * 记录用户体验标签
     *
     */
    public void saveCommunityExperienceTipId() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // This only ever writes true; nothing in this class sets the flag back to false.
        editor.putBoolean(String.format("%s-%s", getCloudUsername(),
                COMMUNITY_EXPERIENCE_TIP_ID), true);
        editor.commit();
    }

    /**
     * 返回用户体验标签是否已记录
     *
     */
    public boolean getCommunityExperienceTipId() {
        String userName = String.format("%s-%s", getCloudUsername(), COMMUNITY_EXPERIENCE_TIP_ID);
        return mSharedPreferences.getBoolean(userName, false);
    }

    /**
     * 返回头像下载信息
     */
    public String getAvatarDownloadInfo() {
        return mSharedPreferences.getString(AVATAR_DOWNLOAD_INFO, "");
    }

    /**
     * 储存头像下载信息
     */
    public void setAvatarDownloadInfo(String info) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Formatting with %s turns a null argument into the four-character text null, so a null
        // info is stored as that text rather than removing the key.
        editor.putString(AVATAR_DOWNLOAD_INFO, String.format("%s", info));
        editor.commit();
    }


    /**
     * 返回access token
     */
    public String getAccessToken() {
        return mSharedPreferences.getString(ACCESS_TOKEN, "");
    }

    /**
     * 是否有未读通知
     */
    public boolean isNotificationUnread() {
        // The unread keys have no hyphen: cloud username u1 gives u1is_notification_unread. This
        // class never writes any of the three unread flags, so each reads false unless something
        // else sets it in the same file.
        return mSharedPreferences.getBoolean(getCloudUsername() + IS_NOTIFICATION_UNREAD, false);
    }

    /**
     * 是否有未读消息
     */
    public boolean isMessageUnread() {
        String userName = String.format("%s%s", getCloudUsername(), IS_MESSAGE_UNREAD);
        return mSharedPreferences.getBoolean(userName, false);
    }

    /**
     * 是否有未读私信
     */
    public boolean isPrivateMessageUnread() {
        String userName = String.format("%s%s", getCloudUsername(), IS_PRIVATE_MESSAGE_UNREAD);
        return mSharedPreferences.getBoolean(userName, false);
    }

    /**
     * 论坛问答页是否显示过指引
     */
    public void setQuestionGuide(boolean isGuide) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // This flag uses a fixed key, so it is shared by every cloud account on the device, as is
        // the offer-fruit guide flag below.
        editor.putBoolean(QUESTION_GUIDE, isGuide);
        editor.commit();
    }

    /**
     * 检查论坛问答是否显示过指引
     *
     * @return 如果显示过返回true，没有则返回false
     */
    public boolean getQuestionGuide() {
        return mSharedPreferences.getBoolean(QUESTION_GUIDE, false);
    }

    /**
     * 储存显示过赠果指引
     */
    public void setOfferFruitGuide(boolean isShowed) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(OFFER_FRUIT_GUIDE, isShowed);
        editor.commit();
    }

    /**
     * 拿到赠果指引是否显示过
     *
     * @return 如果显示过返回true，未显示过返回false
     */
    public boolean getOfferFruitGuide() {
        return mSharedPreferences.getBoolean(OFFER_FRUIT_GUIDE, false);
    }


    /**
     * 论坛问答下的问题是否已经引导过
     *
     */
    public boolean communityIssueHasGuided() {
        // Formatting a single %s gives back the key text itself, so this reads exactly the key
        // that setCommunityIssueHasGuided writes.
        return mSharedPreferences.getBoolean(String.format("%s", COMMUNITY_ISSUE_HAS_GUIDED), false);
    }

    /**
     * 论坛问答下的问题已经引导过
     *
     */
    public void setCommunityIssueHasGuided() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(COMMUNITY_ISSUE_HAS_GUIDED, true);
        editor.commit();
    }
}
