package com.quarinor.phicloud.api;

import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.NetworkUtils2;

import java.util.ArrayList;

/**
 * Single entry point for API calls. Each method checks connectivity first, then either forwards
 * its arguments unchanged and in order to one ApiService call, or fails at once without sending a
 * request.
 */
public class ApiManager {

    /**
     * Created lazily by getInstance. All callers share this one instance and its single
     * ApiService.
     */
    private static ApiManager instance = null;
    private ApiService apiService;

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private ApiManager() {
        apiService = new ApiServiceImpl();
    }

    public static ApiManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating a manager.
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    /**
     * Forwards to ApiService.login. Like every method here, it calls the service only when
     * NetworkUtils2 reports a network for the application context.
     */
    public void sendTwoStrings(String param0, String param1, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.login(param0, param1, callback);
        } else {
            // When offline, the call fails synchronously on the calling thread with an empty code,
            // null metadata and a fixed message, and onRequestStart is never called. The callback
            // and its listener must be non-null, since neither is checked on this path.
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.register, with the same offline rule.
     */
    public void sendSixStrings(String param0, String param1, String param2, String param3, String param4, String param5, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.register(param0, param1, param2, param3, param4, param5, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.getVerificationCode, with the same offline rule.
     */
    public void sendOneString(String param0, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getVerificationCode(param0, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }


    /**
     * Forwards to ApiService.forgetPassword, with the same offline rule.
     */
    public void sendThreeStrings(String param0, String param1, String param2, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.forgetPassword(param0, param1, param2, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards the UserBean to ApiService.updateUserInfo.
     */
    public void sendUser(UserBean user, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.updateUserInfo(user, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.updateAvatar, with the same offline rule.
     */
    public void deleteOne(String param0, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.updateAvatar(param0, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards seven strings and the int to ApiService.getUploadToken.
     */
    public void sendSevenStringsInt(String param0, String param1, String param2, String param3, String param4, String param5, String param6, int param7, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getUploadToken(param0, param1, param2, param3, param4, param5, param6, param7, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards the same argument shape to ApiService.getUploadTokenExt.
     */
    public void deleteSevenStringsInt(String param0, String param1, String param2, String param3, String param4, String param5, String param6, int param7, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getUploadTokenExt(param0, param1, param2, param3, param4, param5, param6, param7, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards nine strings to ApiService.uploadFile.
     */
    public void sendNineStrings(String param0, String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.uploadFile(param0, param1, param2, param3, param4, param5, param6, param7, param8, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.deleteFile, with the same offline rule.
     */
    public void deleteTwoStrings(String param0, String param1, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.deleteFile(param0, param1, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.deleteFolder, with the same offline rule.
     */
    public void queryTwoStrings(String param0, String param1, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.deleteFolder(param0, param1, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.getDownloadAddress, with the same offline rule.
     */
    public void deleteThreeStrings(String param0, String param1, String param2, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getDownloadAddress(param0, param1, param2, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.changeFilename, with the same offline rule.
     */
    public void sendFourStrings(String param0, String param1, String param2, String param3, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.changeFilename(param0, param1, param2, param3, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.changeFolder, with the same offline rule.
     */
    public void deleteFourStrings(String param0, String param1, String param2, String param3, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.changeFolder(param0, param1, param2, param3, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.newFolder, with the same offline rule.
     */
    public void putTwoStrings(String param0, String param1, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.newFolder(param0, param1, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards four strings and the int to ApiService.getFolder.
     */
    public void sendFourStringsInt(String param0, String param1, String param2, String param3, int param4, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getFolder(param0, param1, param2, param3, param4, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards four strings and both ints to ApiService.getFolderPaged.
     */
    public void sendFourStringsTwoInts(String param0, String param1, String param2, String param3, int param4, int param5, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getFolderPaged(param0, param1, param2, param3, param4, param5, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.logout, which also requires a network.
     */
    public void sendNoArgs(JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.logout(callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.getAccountDetails, with the same offline rule.
     */
    public void deleteNoArgs(JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getAccountDetails(callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.getBaseDirInfo, with the same offline rule.
     */
    public void queryNoArgs(JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getBaseDirInfo(callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }


    /**
     * Forwards to ApiService.moveToRecycleBin, with the same offline rule.
     */
    public void getTwoStrings(String param0, String param1, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.moveToRecycleBin(param0, param1, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.copyFile, with the same offline rule.
     */
    public void queryFourStrings(String param0, String param1, String param2, String param3, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.copyFile(param0, param1, param2, param3, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.cleanRecycleBin, with the same offline rule.
     */
    public void queryOneString(String param0, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.cleanRecycleBin(param0, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.recoverFromRecycle, with the same offline rule.
     */
    public void queryThreeStrings(String param0, String param1, String param2, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.recoverFromRecycle(param0, param1, param2, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.filenameSearch, with the same offline rule.
     */
    public void putFourStrings(String param0, String param1, String param2, String param3, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.filenameSearch(param0, param1, param2, param3, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.uploadPhonebookFile, with the same offline rule.
     */
    public void putThreeStrings(String param0, String param1, String param2, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.uploadPhonebookFile(param0, param1, param2, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }


    /**
     * Forwards to ApiService.getNoteFolder, with the same offline rule.
     */
    public void removeOne(String param0, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getNoteFolder(param0, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.getQuota, with the same offline rule.
     */
    public void refreshNoArgs(JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getQuota(callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.getPhonebookUploadToken, with the same offline rule.
     */
    public void fetchOneString(String param0, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getPhonebookUploadToken(param0, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.getAppVersion, with the same offline rule.
     */
    public void loadNoArgs(JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getAppVersion(callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.getPhonebookListsByType, with the same offline rule.
     */
    public void fetchTwoStrings(String param0, String param1, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getPhonebookListsByType(param0, param1, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.deletePhonebookFile, with the same offline rule.
     */
    public void dropOne(String param0, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.deletePhonebookFile(param0, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.getVipGoodsList, with the same offline rule.
     */
    public void syncNoArgs(JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getVipGoodsList(callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.createOrder, with the same offline rule.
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
    public void loadOne(String param0, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.deleteNote(param0, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.getVipPrivilegeList, with the same offline rule.
     */
    public void resetNoArgs(JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getVipPrivilegeList(callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.findNode, with the same offline rule.
     */
    public void checkOne(String param0, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.findNode(param0, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.activate, with the same offline rule.
     */
    public void verifyNoArgs(JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.activate(callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.getFolderStamp, with the same offline rule.
     */
    public void checkString(String param0, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getFolderStamp(param0, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.queryOrder, with the same offline rule.
     */
    public void searchOne(String param0, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.queryOrderInfo(param0, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.refreshToken, with the same offline rule.
     */
    public void verifyOne(String param0, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.refreshToken(param0, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards the object as given to ApiService.getBanner.
     */
    public void sendObject(Object param0, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.getBanner(param0, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards the MoveFileBean list, as passed, to ApiService.deleteNodes.
     */
    public void sendFiles(String param0, String param1, ArrayList<MoveFileBean> param2, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.deleteNodes(param0, param1, param2, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards three strings and the list to ApiService.moveNodes.
     */
    public void sendFilesWithBase(String param0, String param1, String param2, ArrayList<MoveFileBean> param3, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.moveNodes(param0, param1, param2, param3, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Forwards to ApiService.fileSearch, with the same offline rule.
     */
    public void deleteSixStrings(String param0, String param1, String param2, String param3, String param4, String param5, JsonCallback callback) {
        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            apiService.fileSearch(param0, param1, param2, param3, param4, param5, callback);
        } else {
            callback.listener.onFailure("", null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }


}
