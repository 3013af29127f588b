/*
 * Handles login and logout. Both save methods mark the user as logged in, tag the token, store the
 * user, and then ask the server to verify it. One path then starts the session and fetches the
 * cloud base folders without reporting back. The other fetches the folders, starts the session
 * inside that step, and reports "200" or "400" to its caller. Fetching the folders maps known
 * cloud folder paths to their keys in CloudPaths. startSession switches AppSettings to per-user
 * keys, broadcasts the login and starts BackupService. logout releases the managers, clears the
 * user and stops the service.
 */
package com.quarinor.phicloud.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.activity.SplashActivity;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.bean.KeyBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.db.FileItemManager;
import com.quarinor.phicloud.db.MediaItemManager;
import com.quarinor.phicloud.db.TransferItemManager;
import com.quarinor.phicloud.db.WXFileItemManager;
import com.quarinor.phicloud.db.WxCacheManager;
import com.quarinor.phicloud.service.BackupService;

import java.util.List;

import okhttp3.Request;

public class SessionHelper {
    /**
     * Both save methods set this to true before the server has verified the token, and
     * startSession sets it to true again.
     */
    public static boolean loggedIn = false;
    private final int apiVersion = 1;
    private static final String LOG_TAG = "PhiboxApi";

    public static void saveLoginAndSync(UserBean user) {
        loggedIn = true;
        if (user != null) {
            // The "###0" suffix is added only when the token is non-empty and lacks it, so saving
            // twice does not stack it. For example, "abc" becomes "abc###0", while "abc###0" is
            // left as it is.
            if (!TextUtils.isEmpty(user.getToken()) && !user.getToken().endsWith("###0")) {
                user.setToken(user.getToken() + "###0");
            }
            // A null user skips saving, but verification below still runs with whatever session
            // UserSession already holds.
            UserSession.saveUser(user);
        }
        initSessionSync();
    }

    public static void saveLoginWithCallback(UserBean user, final ApiCallback callback) {
        loggedIn = true;
        if (user != null) {
            if (!TextUtils.isEmpty(user.getToken()) && !user.getToken().endsWith("###0")) {
                user.setToken(user.getToken() + "###0");
            }
            UserSession.saveUser(user);
        }
        verifyThenSync(callback);
    }

    public static String getTokenFailedAction() {
        return "com_quarinor_phibox_token_failed";
    }

    public static void openSplashIfTokenExists(Context context) {
        // Only checks that a stored token is non-empty; nothing here asks the server whether the
        // token is still valid.
        if (!TextUtils.isEmpty(UserSession.getToken())) {
            Intent intent = new Intent(context, SplashActivity.class);
            context.startActivity(intent);
        } else {
            ToastUtils.showShortToast("token不存在");
        }
    }

    /**
     * Verifies the token. On success it starts the session and then requests the base folders with
     * no callback. A failure only shows a toast of the action text.
     */
    private static void initSessionSync() {
        ApiManager.getInstance().verifyNoArgs(new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int action) {
            }

            @Override
            public void onSuccess(String res, MetadataBean metadata, String action) {
                // The session starts before the folder request is sent, so per-user keys, the
                // login broadcast and BackupService are in place even if that request later fails.
                startSession();
                applyKeyBeansQuietly();
            }

            @Override
            public void onFailure(String err, MetadataBean metadata, String action) {
                ToastUtils.showShortToast(action);
            }
        }));
    }


    /**
     * Any verification failure reaches the caller as code "400", with null metadata and an empty
     * action, so the server's own error text is not passed on.
     */
    private static void verifyThenSync(final ApiCallback callback) {
        ApiManager.getInstance().verifyNoArgs(new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int action) {
            }

            @Override
            public void onSuccess(String res, MetadataBean metadata, String action) {
                // startSession is not called here. It runs inside applyKeyBeans on success, so a
                // failed folder request leaves the session unstarted.
                applyKeyBeans(callback);
            }

            @Override
            public void onFailure(String err, MetadataBean metadata, String action) {
                callback.onFailure("400", null, "");
            }
        }));
    }

    private static void applyKeyBeans(final ApiCallback callback) {
        ApiManager.getInstance().getBaseDirInfo(new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int action) {
            }

            @Override
            public void onSuccess(String res, MetadataBean metadata, String action) {
                Log.i(LOG_TAG, "res:" + res);
                // startSession runs before the folder list is parsed, so the login broadcast and
                // BackupService start happen before CloudPaths is filled in.
                startSession();
                // Each entry's filepath is matched against a fixed set of paths. For example,
                // "root/file/相册/图片" stores its key through setAlbumImagePath. Unmatched paths are
                // skipped, and if a path appears twice the later key wins.
                List<KeyBean> keyBeanList = JsonUtils2.fromJsonArray(KeyBean.class, res);
                for (KeyBean kb : keyBeanList) {
                    if (kb.getFilepath().equals("root/file")) {
                        CloudPaths.setRootFilePath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/file/相册")) {
                        CloudPaths.setAlbumPath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/contacts")) {
                        CloudPaths.setContactsPath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/file/相册/图片")) {
                        CloudPaths.setAlbumImagePath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/file/相册/视频")) {
                        CloudPaths.setAlbumVideoPath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/file/微信")) {
                        CloudPaths.setWechatPath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/recycle")) {
                        CloudPaths.setRecyclePath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/notes")) {
                        CloudPaths.setNotesPath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/file/微信/图片")) {
                        CloudPaths.setWechatImagePath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/file/微信/笔记")) {
                        CloudPaths.setWechatNotePath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/file/微信/视频")) {
                        CloudPaths.setWechatVideoPath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/file/微信/语音")) {
                        CloudPaths.setWechatVoicePath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/file/微信/文件")) {
                        CloudPaths.setWechatFilePath(kb.getKey());
                    }
                }
                // Success is reported only after every entry has been mapped.
                callback.onSuccess("200", null, "");
            }

            @Override
            public void onFailure(String err, MetadataBean metadata, String action) {
                callback.onFailure("400", null, "");
            }
        }));
    }

    /**
     * Does the same path-to-key mapping as applyKeyBeans, but does not start the session and gives
     * no callback. Errors only show a toast.
     */
    private static void applyKeyBeansQuietly() {
        ApiManager.getInstance().getBaseDirInfo(new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int action) {
            }

            @Override
            public void onSuccess(String res, MetadataBean metadata, String action) {
                Log.i(LOG_TAG, "res:" + res);
                List<KeyBean> keyBeanList = JsonUtils2.fromJsonArray(KeyBean.class, res);
                for (KeyBean kb : keyBeanList) {
                    if (kb.getFilepath().equals("root/file")) {
                        CloudPaths.setRootFilePath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/file/相册")) {
                        CloudPaths.setAlbumPath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/contacts")) {
                        CloudPaths.setContactsPath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/file/相册/图片")) {
                        CloudPaths.setAlbumImagePath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/file/相册/视频")) {
                        CloudPaths.setAlbumVideoPath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/file/微信")) {
                        CloudPaths.setWechatPath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/recycle")) {
                        CloudPaths.setRecyclePath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/notes")) {
                        CloudPaths.setNotesPath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/file/微信/图片")) {
                        CloudPaths.setWechatImagePath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/file/微信/笔记")) {
                        CloudPaths.setWechatNotePath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/file/微信/视频")) {
                        CloudPaths.setWechatVideoPath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/file/微信/语音")) {
                        CloudPaths.setWechatVoicePath(kb.getKey());
                    } else if (kb.getFilepath().equals("root/file/微信/文件")) {
                        CloudPaths.setWechatFilePath(kb.getKey());
                    }
                }
            }

            @Override
            public void onFailure(String err, MetadataBean metadata, String action) {
                ToastUtils.showShortToast(action);
            }
        }));
    }

    public static void startSession() {
        // Does nothing when the stored token is empty. With a token but an empty uid, it blanks
        // the token on the object loadUser returns and shows a toast. It then returns before
        // loggedIn is set and before any per-user setup.
        if (!TextUtils.isEmpty(UserSession.loadUser().getToken())) {
            if (TextUtils.isEmpty(UserSession.getUidText())) {
                UserSession.loadUser().setToken("");

                ToastUtils.showLongToast("Token已失效,请退出重新登录");
                return;
            }
            loggedIn = true;
            // Runs after the uid check above, so the prefix is never built from an empty uid. It
            // must come before anything started below reads AppSettings.
            AppSettings.initUserKeys();
            BasePhiboxApp.setPhiboxUser(UserSession
                    .loadUser());

            BasePhiboxApp.initAppVersion();
            // Sends a local broadcast with the action "login_broadcast_action" so other components
            // can react to the completed login.
            BasePhiboxApp.getApplication()
                    .sendLocalBroadcast(
                            new Intent().setAction("login_broadcast_action"));

            Intent i = new Intent(BasePhiboxApp.getApplication(), BackupService.class);
            BasePhiboxApp.getApplication().startService(i);

            TransferItemManager.getInstance().resetAllTransfers();
        }
    }

    /**
     * Releases the database and cache managers, closes the box connection, drops the app user,
     * clears the stored user and stops BackupService. It does not change loggedIn or the
     * AppSettings key names, which keep the previous prefix until initUserKeys runs again.
     */
    public static void logout() {
        FileItemManager.release();
        WxCacheManager.release();
        MediaItemManager.release();
        WXFileItemManager.releaseInstance();
        TransferItemManager.releaseInstance();
        BasePhiboxApp.getApplication().closePhiboxConnection();
        BasePhiboxApp.setPhiboxUser(null);
        UserSession.clearUser();
        Intent i = new Intent(BasePhiboxApp.getApplication(), BackupService.class);
        BasePhiboxApp.getApplication().stopService(i);
    }
}
