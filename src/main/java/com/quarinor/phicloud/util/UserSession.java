/*
 * Persists the signed-in user as separate string preferences and rebuilds a UserBean from them.
 * saveUser writes the fields and hands the bean to BasePhiboxApp; loadUser reads them back,
 * parsing the numeric id and sex with fallbacks; clearUser blanks the same keys and several
 * CloudPaths entries. Login state depends only on whether the stored token is non-empty, and
 * startLoginActivity opens the login screen with IS_REFRESH_LOGIN set.
 */
package com.quarinor.phicloud.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.bean.UserBean;

public class UserSession {

    public static void saveUser(UserBean user) {
        // id and sex are stored as text through + "", and loadUser and getUid parse them back with
        // Integer.valueOf.
        PrefsHelper.putString("uid", user.getId() + "");
        PrefsHelper.putString("mobile", user.getMobile());
        PrefsHelper.putString("nickname", user.getNickname());
        PrefsHelper.putString("birthday", user.getBirthday());
        // token, refreshToken and tag are written only when non-empty, so saving a bean without a
        // token keeps the previously stored one, and isLoggedIn stays true.
        if (!TextUtils.isEmpty(user.getToken())) {
            PrefsHelper.putString("token", user.getToken());
        }

        if (!TextUtils.isEmpty(user.getRefreshToken())) {
            PrefsHelper.putString("refreshToken", user.getRefreshToken());
        }
        if (!TextUtils.isEmpty(user.getTag())) {
            PrefsHelper.putString("tag", user.getTag());
        }
        PrefsHelper.putString("avatar", user.getAvatar());
        PrefsHelper.putString("sex", user.getSex() + "");
        PrefsHelper.putString("expiredDate", user.getExpiredDate());
        PrefsHelper.putString("userType", user.getUserType());

        // Keeps the in-memory copy in BasePhiboxApp in step with what was just written; loadUser
        // does not update it.
        BasePhiboxApp.setPhiboxUser(user);
    }

    public static UserBean loadUser() {
        UserBean user = new UserBean();

        try {
            // After clearUser the stored uid is "", which Integer.valueOf rejects with
            // NumberFormatException, so the id falls back to -1; sex falls back to 1 the same way.
            user.setId(Integer.valueOf(PrefsHelper.getString("uid", "-1")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            user.setId(-1);
        }

        try {
            user.setSex(Integer.valueOf(PrefsHelper.getString("sex", "1")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            user.setSex(1);
        }

        user.setMobile(PrefsHelper.getString("mobile", ""));
        user.setToken(PrefsHelper.getString("token", ""));
        user.setRefreshToken(PrefsHelper.getString("refreshToken", ""));
        user.setNickname(PrefsHelper.getString("nickname", ""));
        user.setBirthday(PrefsHelper.getString("birthday", ""));
        user.setAvatar(PrefsHelper.getString("avatar", ""));
        user.setTag(PrefsHelper.getString("tag", ""));
        // userType defaults to "1", while the other string fields default to an empty string.
        user.setUserType(PrefsHelper.getString("userType", "1"));
        user.setExpiredDate(PrefsHelper.getString("expiredDate", ""));

        return user;
    }

    public static void setAvatar(String avatar) {
        PrefsHelper.putString("avatar", avatar);
    }

    /**
     * Get the uid, and if no uid exists, -1.
     *
     * @return the uid
     */
    public static int getUid() {
        // Unlike loadUser, this method swallows a parse failure without logging and returns the -1
        // set before the try.
        int uid = -1;
        try {
            uid = Integer.valueOf(PrefsHelper.getString("uid", "-1"));
        } catch (NumberFormatException e) {

        }
        return uid;
    }

    /**
     * Returns the raw text, so an absent uid gives "" rather than getUid's -1.
     */
    public static String getUidText() {
        return PrefsHelper.getString("uid", "");
    }

    public static String getToken() {
        return PrefsHelper.getString("token", "");
    }

    public static void setToken(String token) {
        PrefsHelper.putString("token", token);
    }

    public static String getRefreshToken() {
        return PrefsHelper.getString("refreshToken", "");
    }

    /**
     * True exactly when a non-empty token is stored; clearUser and setToken("") both make it
     * false.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(PrefsHelper.getString("token", ""));
    }

    public static void clearUser() {
        PrefsHelper.putString("uid", "");
        PrefsHelper.putString("mobile", "");
        PrefsHelper.putString("token", "");
        PrefsHelper.putString("refreshToken", "");
        PrefsHelper.putString("nickname", "");
        PrefsHelper.putString("birthday", "");
        PrefsHelper.putString("avatar", "");
        PrefsHelper.putString("sex", "");
        PrefsHelper.putString("tag", "");
        PrefsHelper.putString("userType", "");
        PrefsHelper.putString("expiredDate", "");

        // Only these seven CloudPaths entries are reset; the per-type WECHAT_* entries, the album
        // path and the device backup paths keep their values.
        CloudPaths.setRootFilePath("");
        CloudPaths.setNotesPath("");
        CloudPaths.setRecyclePath("");
        CloudPaths.setWechatPath("");
        CloudPaths.setAlbumVideoPath("");
        CloudPaths.setContactsPath("");
        CloudPaths.setAlbumImagePath("");
    }

    public static void startLoginActivity(Context context) {
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, so the
        // null case adds it. A passed-in context is used as it is, without that flag.
        if (context == null) {
            BasePhiboxApp.getApplication().startActivity(new Intent(BasePhiboxApp.getApplication(), LoginActivity.class)
                    .putExtra(IntentKeys.IS_REFRESH_LOGIN, true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            context.startActivity(new Intent(context, LoginActivity.class)
                    .putExtra(IntentKeys.IS_REFRESH_LOGIN, true));
        }
    }
}
