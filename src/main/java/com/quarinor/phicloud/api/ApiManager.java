/*
 * Gives the app one entry point for its server calls. Each public method first asks NetworkUtils2
 * whether a network is available for the application context. Only then does it pass its
 * arguments, in the same order, to the matching ApiService method on a single ApiServiceImpl. When
 * no network is found, no request is made; instead the callback's listener gets onFailure at once,
 * on the caller's thread, with an empty error, null metadata and a fixed message. Results of a
 * forwarded call reach the caller only through the JsonCallback, and the object itself is reached
 * only through getInstance, since the constructor is private.
 */
package com.quarinor.phicloud.api;

import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.NetworkUtils2;

import java.util.ArrayList;

public class ApiManager {

    /**
     * Created lazily by getInstance and then kept for the life of the process; it stays null until
     * the first call.
     */
    private static ApiManager instance = null;
    /**
     * Set once in the constructor to an ApiServiceImpl and never replaced, so every request from
     * every caller goes through this one service object.
     */
    private ApiService apiService;

    private ApiManager() {
        apiService = new ApiServiceImpl();
    }

    public static ApiManager getInstance() {
        // The outer check lets later calls return without taking the lock once the instance
        // exists.
        if (instance == null) {
            synchronized (ApiManager.class) {
                // Checked again under the lock, so two threads that both saw null before locking
                // do not each build an instance.
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    /**
     * Online, this passes phone and pwd to ApiService.login and returns, and the outcome arrives
     * later through the callback. Offline, onFailure runs before this method returns, and
     * onRequestStart is never called because no request is built.
     */
    public void login(String phone, String pwd, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.login(phone, pwd, callback);
        } else {
            // Reads callback.listener directly with no null check, so a callback must carry a
            // listener whenever the device may be offline.
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Same check-then-forward rule as login; all six strings reach ApiService.register unchanged,
     * with no validation done here.
     */
    public void register(String phone, String pwd, String code, String nick, String gender, String birthday, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.register(phone, pwd, code, nick, gender, birthday, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * The mobile number is forwarded as is; nothing in this method limits how often it may be
     * called.
     */
    public void getVerificationCode(String mobile, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getVerificationCode(mobile, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }


    /**
     * Sends the new password together with the code to ApiService.forgetPassword, in the order
     * mobile, password, code.
     */
    public void forgetPassword(String mobile, String password, String code, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.forgetPassword(mobile, password, code, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * The UserBean object itself is handed on, not its separate fields.
     */
    public void updateUserInfo(UserBean user, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.updateUserInfo(user, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    public void updateAvatar(String avatar, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.updateAvatar(avatar, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Takes the same nine arguments as getUploadTokenExt, with fromFlag the only int; the two
     * differ only in which ApiService method receives them.
     */
    public void getUploadToken(String keyname, String length, String fileName, String fileType, String filePath, String cameraTime, String operType, int fromFlag, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getUploadToken(keyname, length, fileName, fileType, filePath, cameraTime, operType, fromFlag, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    public void getUploadTokenExt(String keyname, String length, String fileName, String fileType, String filePath, String cameraTime, String operType, int fromFlag, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getUploadTokenExt(keyname, length, fileName, fileType, filePath, cameraTime, operType, fromFlag, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Nine strings are forwarded in this exact order, so swapping two of them still compiles but
     * sends the wrong values.
     */
    public void uploadFile(String path, String key, String fsize, String bucketName, String listState, String uploadToken, String operType, String cameraTime, String rootKey, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.uploadFile(path, key, fsize, bucketName, listState, uploadToken, operType, cameraTime, rootKey, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    public void deleteFile(String path, String key, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.deleteFile(path, key, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Folder deletion takes pathName then fileKey, while deleteFile takes path then key; both
     * orders are passed through unchanged.
     */
    public void deleteFolder(String pathName, String fileKey, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.deleteFolder(pathName, fileKey, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * deadline is a string here and reaches the service untouched.
     */
    public void getDownloadAddress(String key, String path, String deadline, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getDownloadAddress(key, path, deadline, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * changeFilename and changeFolder share one signature but forward to different ApiService
     * methods.
     */
    public void changeFilename(String key, String path, String newPath, String parentKey, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.changeFilename(key, path, newPath, parentKey, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    public void changeFolder(String key, String path, String newPath, String parentKey, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.changeFolder(key, path, newPath, parentKey, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    public void newFolder(String fileKey, String pathName, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.newFolder(fileKey, pathName, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * page is an int here; getFolderPaged takes the same arguments plus per_page.
     */
    public void getFolder(String key, String path, String filter, String fileType, int page, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getFolder(key, path, filter, fileType, page, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    public void getFolderPaged(String key, String path, String filter, String fileType, int page, int per_page, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getFolderPaged(key, path, filter, fileType, page, per_page, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Only the network check happens here; this method clears no local session state itself.
     */
    public void logout(JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.logout(callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    public void getAccountDetails(JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getAccountDetails(callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Like getAccountDetails, takes only the callback and forwards it.
     */
    public void getBaseDirInfo(JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getBaseDirInfo(callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }


    /**
     * Takes key before path, whereas recoverFromRecycle takes path before key.
     */
    public void moveToRecycleBin(String key, String path, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.moveToRecycleBin(key, path, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    public void copyFile(String fileKey, String pathName, String parentFileKey, String parentPathName, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.copyFile(fileKey, pathName, parentFileKey, parentPathName, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Only a single key is forwarded with the callback.
     */
    public void cleanRecycleBin(String key, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.cleanRecycleBin(key, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * override is a string and is passed through as is, after path and key.
     */
    public void recoverFromRecycle(String path, String key, String override, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.recoverFromRecycle(path, key, override, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * page and traversal are strings here, unlike the int page of getFolder.
     */
    public void filenameSearch(String pathName, String keyname, String page, String traversal, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.filenameSearch(pathName, keyname, page, traversal, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * fileList, listState and isFinish are all forwarded as strings.
     */
    public void uploadPhonebookFile(String fileList, String listState, String isFinish, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.uploadPhonebookFile(fileList, listState, isFinish, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }


    /**
     * page arrives as a string and is forwarded unchanged.
     */
    public void getNoteFolder(String page, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getNoteFolder(page, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.getQuota with only the callback.
     */
    public void refreshNoArgs(JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getQuota(callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * length is a string and is the only value forwarded besides the callback.
     */
    public void getPhonebookUploadToken(String length, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getPhonebookUploadToken(length, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    public void getAppVersion(JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getAppVersion(callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * page and type are forwarded as strings, in that order.
     */
    public void getPhonebookListsByType(String page, String type, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getPhonebookListsByType(page, type, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    public void deletePhonebookFile(String filesList, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.deletePhonebookFile(filesList, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.getVipGoodsList with only the callback.
     */
    public void syncNoArgs(JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getVipGoodsList(callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards param0 and param1, in that order, to ApiService.createOrder.
     */
    public void loadTwoStrings(String param0, String param1, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.createOrder(param0, param1, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.deleteNote, with the same offline rule.
     */
    public void deleteNote(String key, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.deleteNote(key, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.getVipPrivilegeList with only the callback.
     */
    public void resetNoArgs(JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getVipPrivilegeList(callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * A single path string is forwarded to ApiService.findNode.
     */
    public void findNode(String path, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.findNode(path, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.activate with only the callback.
     */
    public void verifyNoArgs(JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.activate(callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * fileList is one string and is forwarded as is.
     */
    public void getFolderStamp(String fileList, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getFolderStamp(fileList, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards param0 to ApiService.queryOrderInfo.
     */
    public void searchOne(String param0, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.queryOrderInfo(param0, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards param0 to ApiService.refreshToken; like any other call here, its outcome comes only
     * through the callback.
     */
    public void verifyOne(String param0, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.refreshToken(param0, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * The tag object is passed through unchanged; offline, no request exists to carry it.
     */
    public void getBanner(Object tag, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getBanner(tag, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * The list is handed on as the same object, after dirKey and isWhiteList.
     */
    public void deleteNodes(String dirKey, String isWhiteList, ArrayList<MoveFileBean> fileBeanArrayList, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.deleteNodes(dirKey, isWhiteList, fileBeanArrayList, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Source and destination keys come first, then isWhiteList, then the list, matching the
     * service call.
     */
    public void moveNodes(String srcDirKey, String destDirKey, String isWhiteList, ArrayList<MoveFileBean> fileBeanArrayList, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.moveNodes(srcDirKey, destDirKey, isWhiteList, fileBeanArrayList, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Adds fileKey, fileType and filter to the inputs of filenameSearch; page and traversal stay
     * strings.
     */
    public void fileSearch(String pathName, String fileKey, String fileType, String filter, String page, String traversal, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.fileSearch(pathName, fileKey, fileType, filter, page, traversal, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }


}
