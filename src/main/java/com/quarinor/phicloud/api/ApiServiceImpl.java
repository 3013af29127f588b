/*
 * Implements ApiService by turning each call's arguments into a string-to-string map, adding the
 * session token from UserSession, serializing the map with JsonUtils2 and handing it with the
 * endpoint path and callback to HttpHelper. Optional values go through putIfPresent, so null or
 * empty strings stay out of the request, while some methods put values unconditionally. Six calls
 * skip the token: login, register, getVerificationCode, forgetPassword, getBanner and
 * refreshToken. getVerificationCode and getBanner use HttpHelper.getWithParams and getWithTag
 * instead of postJson, and getAppVersion alone names its base URL. The class holds no fields; its
 * only shared inputs are UserSession and UploadConfig.
 */
package com.quarinor.phicloud.api;

import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.UploadConfig;
import com.quarinor.phicloud.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServiceImpl implements ApiService {
    @Override
    public void login(String phone, String pwd, JsonCallback callback) {
        // Sends mobile, password and a fixed devicetype of "0", and, unlike most calls here, no
        // session token.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("mobile", phone);
        paramMap.put("password", pwd);
        paramMap.put("devicetype", "0");
        String loginJson = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(loginPath, loginJson, callback);
    }

    @Override
    public void register(String phone, String pwd, String code, String nick, String gender, String birthday, JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("mobile", phone);
        paramMap.put("password", pwd);
        paramMap.put("code", code);

        // Nickname, sex and birthday are optional and left out when null or empty, while mobile,
        // password and code are always put, even when null.
        if (!TextUtils.isEmpty(nick)) {
            paramMap.put("nickname", nick);
        }

        if (!TextUtils.isEmpty(gender)) {
            paramMap.put("sex", gender);
        }

        if (!TextUtils.isEmpty(birthday)) {
            paramMap.put("birthday", birthday);
        }

        // registersrc is the app id from UploadConfig, added only when that id is non-empty;
        // activate sends the same value.
        if (!TextUtils.isEmpty(UploadConfig.getAppId())) {
            paramMap.put("registersrc", UploadConfig.getAppId());
        }

        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(registerPath, json, callback);
    }

    @Override
    public void getVerificationCode(String mobile, JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("mobile", mobile);
        // The map goes to HttpHelper.getWithParams as is, without JSON serialization and without
        // the session token.
        HttpHelper.getWithParams(verificationCodePath, paramMap, callback);
    }

    @Override
    public void forgetPassword(String mobile, String password, String code, JsonCallback callback) {
        // Like login, no session token is added, and all three fields are put even when null or
        // empty.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("mobile", mobile);
        paramMap.put("password", password);
        paramMap.put("code", code);
        String forgetPassJson = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(forgetPasswordPath, forgetPassJson, callback);
    }

    @Override
    public void updateUserInfo(UserBean user, JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        // user must be non-null. Nickname and birthday are dropped when empty, but sex is always
        // sent, turned into text by string concatenation.
        if (!TextUtils.isEmpty(user.getNickname())) {
            paramMap.put("nickname", user.getNickname());
        }

        paramMap.put("sex", user.getSex() + "");

        if (!TextUtils.isEmpty(user.getBirthday())) {
            paramMap.put("birthday", user.getBirthday());
        }
        addCommonParams(paramMap);
        String updateJson = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(updateUserInfoPath, updateJson, callback);
    }

    @Override
    public void updateAvatar(String avatar, JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        // With a null or empty avatar only the session token is posted.
        if (!TextUtils.isEmpty(avatar)) {
            paramMap.put("avatar", avatar);
        }
        addCommonParams(paramMap);
        String updateJson = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(updateAvatarPath, updateJson, callback);
    }

    @Override
    public void deleteFile(String path, String key, JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        // Path and key are each optional; if both are empty the request carries just the token.
        if (!TextUtils.isEmpty(path)) {
            paramMap.put("path", path);
        }

        if (!TextUtils.isEmpty(key)) {
            paramMap.put("key", key);
        }
        addCommonParams(paramMap);
        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(deleteFilePath, json, callback);
    }

    @Override
    public void getDownloadAddress(String key, String path, String deadline, JsonCallback callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        // The interface calls the third argument fromValue, but it is posted under "deadline"; all
        // three values are optional.
        addCommonParams(paramMap);
        putIfPresent("path", path, paramMap);
        putIfPresent("key", key, paramMap);
        putIfPresent("deadline", deadline, paramMap);
        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(downloadAddressPath, json, callback);
    }

    @Override
    public void logout(JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        // The id comes from UserSession rather than from the caller; this call and
        // getAccountDetails serialize with JsonUtils2.toJson instead of mapToJson.
        paramMap.put("id", UserSession.getUidText());
        addCommonParams(paramMap);
        String logoutJson = JsonUtils2.toJson(paramMap);
        HttpHelper.postJson(logoutPath, logoutJson, callback);
    }

    @Override
    public void getAccountDetails(JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("id", UserSession.getUidText());
        addCommonParams(paramMap);
        String json = JsonUtils2.toJson(paramMap);
        HttpHelper.postJson(accountDetailsPath, json, callback);
    }

    @Override
    public void cleanRecycleBin(String key, JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        // The key is put without an emptiness check, so a null key still becomes an entry; the
        // interface calls this argument pathName.
        addCommonParams(paramMap);
        paramMap.put("key", key);
        String json = JsonUtils2.toJson(paramMap);
        HttpHelper.postJson(cleanRecycleBinPath, json, callback);
    }

    @Override
    public void recoverFromRecycle(String path, String key, String override, JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        // All three values are put as given; the interface's recoverState argument is sent under
        // "override".
        addCommonParams(paramMap);
        paramMap.put("key", key);
        paramMap.put("path", path);
        paramMap.put("override", override);
        String json = JsonUtils2.toJson(paramMap);
        HttpHelper.postJson(recoverFromRecyclePath, json, callback);
    }

    @Override
    public void getQuota(JsonCallback callback) {
        // The body is only the session token; getBaseDirInfo below builds the same body for
        // baseDirInfoPath.
        HashMap<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        String json = JsonUtils2.toJson(paramMap);
        HttpHelper.postJson(quotaPath, json, callback);
    }

    @Override
    public void getBaseDirInfo(JsonCallback callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        String json = JsonUtils2.toJson(paramMap);
        HttpHelper.postJson(baseDirInfoPath, json, callback);
    }

    @Override
    public void deleteFolder(String pathName, String fileKey, JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        // Same optional path and key pattern as deleteFile, keyed by the ParamKeys constants and
        // posted to deleteFolderPath.
        if (!TextUtils.isEmpty(pathName)) {
            paramMap.put(ParamKeys.pathParam, pathName);
        }

        if (!TextUtils.isEmpty(fileKey)) {
            paramMap.put(ParamKeys.keyParam, fileKey);
        }
        addCommonParams(paramMap);
        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(deleteFolderPath, json, callback);
    }

    @Override
    public void changeFilename(String key, String path, String newPath, String parentKey, JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        if (!TextUtils.isEmpty(path)) {
            paramMap.put("path", path);
        }

        if (!TextUtils.isEmpty(newPath)) {
            paramMap.put("newpath", newPath);
        }

        if (!TextUtils.isEmpty(key)) {
            paramMap.put("key", key);
        }

        if (!TextUtils.isEmpty(parentKey)) {
            paramMap.put("newparentkey", parentKey);
        }
        addCommonParams(paramMap);
        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(changeFilenamePath, json, callback);
    }

    @Override
    public void changeFolder(String key, String path, String newPath, String parentKey, JsonCallback callback) {
        // Same body as changeFilename, posted to changeFolderPath instead.
        HashMap<String, String> paramMap = new HashMap<>();
        putIfPresent("path", path, paramMap);
        putIfPresent("newpath", newPath, paramMap);
        putIfPresent("key", key, paramMap);
        putIfPresent("newparentkey", parentKey, paramMap);
        addCommonParams(paramMap);
        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(changeFolderPath, json, callback);
    }

    @Override
    public void newFolder(String fileKey, String pathName, JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();

        // Both the path and the key are optional; only the non-empty ones go out with the token.
        if (!TextUtils.isEmpty(pathName)) {
            paramMap.put(ParamKeys.pathParam, pathName);
        }

        if (!TextUtils.isEmpty(fileKey)) {
            paramMap.put(ParamKeys.keyParam, fileKey);
        }

        addCommonParams(paramMap);
        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(newFolderPath, json, callback);
    }

    /**
     * Puts the current session token from UserSession under ParamKeys.tokenParam. Because a
     * HashMap keeps the last put for a key, methods that call this first would have the token
     * replaced by a later put under the same key, and methods that call it last override any such
     * value.
     */
    private void addCommonParams(Map params) {
        params.put(ParamKeys.tokenParam, UserSession.getToken());
    }

    /**
     * Skips null and empty values, as TextUtils.isEmpty covers both: putIfPresent("path", "", m)
     * leaves m unchanged, while putIfPresent("path", "/a", m) adds path=/a. A value of only spaces
     * is still added.
     */
    private void putIfPresent(String key, String value, Map map) {
        if (value != null && !TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    @Override
    public void getUploadToken(String keyname, String length, String fileName, String fileType, String filePath, String cameraTime, String operType, int fromFlag, JsonCallback callback) {
        // The file details are optional, but the expiry value and fromFlag are always sent, since
        // a literal and String.valueOf of an int are never empty; fromFlag 2 goes out as "2".
        HashMap<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        //需要上传到云存储的文件名字
        putIfPresent(ParamKeys.keyNameParam, keyname, paramMap);
        //失效时间
        putIfPresent(ParamKeys.tokenTimeParam, "345600", paramMap);
        //文件名字
        putIfPresent(ParamKeys.fileNameParam, fileName, paramMap);
        //文件后缀名
        putIfPresent(ParamKeys.fileTypeParam, fileType, paramMap);
        //文件路径
        putIfPresent(ParamKeys.filePathParam, filePath, paramMap);
        //文件拍摄时间
        putIfPresent(ParamKeys.cameraTimeParam, cameraTime, paramMap);
        //操作类型
        putIfPresent(ParamKeys.operTypeParam, operType, paramMap);
        putIfPresent(ParamKeys.fromFlagParam, String.valueOf(fromFlag), paramMap);

        String uploadtokenJson = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(uploadTokenPath, uploadtokenJson, callback);
    }

    @Override
    public void getUploadTokenExt(String keyname, String length, String fileName, String fileType, String filePath, String cameraTime, String operType, int fromFlag, JsonCallback callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        //需要上传到云存储的文件名字
        putIfPresent(ParamKeys.keyNameParam, keyname, paramMap);
        //失效时间
        putIfPresent(ParamKeys.tokenTimeParam, "345600", paramMap);
        //文件名字
        putIfPresent(ParamKeys.fileNameParam, fileName, paramMap);
        //文件后缀名
        putIfPresent(ParamKeys.fileTypeParam, fileType, paramMap);
        //文件路径
        putIfPresent(ParamKeys.filePathParam, filePath, paramMap);
        //文件拍摄时间
        putIfPresent(ParamKeys.cameraTimeParam, cameraTime, paramMap);
        //操作类型
        putIfPresent(ParamKeys.operTypeParam, operType, paramMap);
        putIfPresent(ParamKeys.fromFlagParam, String.valueOf(fromFlag), paramMap);

        String uploadtokenJson = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(uploadTokenExtPath, uploadtokenJson, callback);
    }

    @Override
    public void uploadFile(String path, String key, String fsize, String bucketName, String listState, String uploadToken, String operType, String cameraTime, String rootKey, JsonCallback callback) {
        // Every field is optional. The uploadToken argument goes under
        // ParamKeys.fileUploadTokenParam, a separate entry from the session token added by
        // addCommonParams.
        HashMap<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        putIfPresent(ParamKeys.pathParam, path, paramMap);
        putIfPresent(ParamKeys.keyParam, key, paramMap);
        putIfPresent(ParamKeys.fsizeParam, fsize, paramMap);
        putIfPresent(ParamKeys.bucketNameParam, bucketName, paramMap);
        putIfPresent(ParamKeys.listStateParam, listState, paramMap);
        putIfPresent(ParamKeys.fileUploadTokenParam, uploadToken, paramMap);
        putIfPresent(ParamKeys.operTypeParam, operType, paramMap);
        putIfPresent(ParamKeys.cameraTimeParam, cameraTime, paramMap);
        putIfPresent(ParamKeys.rootKeyParam, rootKey, paramMap);

        String uploadFileJson = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(uploadFilePath, uploadFileJson, callback);
    }

    @Override
    public void getFolder(String key, String path, String filter, String fileType, int page, JsonCallback callback) {
        // Every value is put without an emptiness check, so a null path, sort order, type or key
        // is still an entry. The page size is fixed at AppConstants.maxLimitText, and the argument
        // named filter is sent under sortByParam.
        Map<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        paramMap.put(ParamKeys.pathParam, path);
        paramMap.put(ParamKeys.sortByParam, filter);
        paramMap.put(ParamKeys.fileTypeParam, fileType);
        paramMap.put(ParamKeys.pageParam, String.valueOf(page));
        paramMap.put(ParamKeys.perPageParam, AppConstants.maxLimitText);
        paramMap.put(ParamKeys.keyParam, key);
        paramMap.put(ParamKeys.thumbnailFlagParam, "3");

        String listJson = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(folderPath, listJson, callback);
    }

    @Override
    public void getFolderPaged(String key, String path, String filter, String fileType, int page, int per_page, JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        paramMap.put(ParamKeys.pathParam, path);
        paramMap.put(ParamKeys.sortByParam, filter);
        paramMap.put(ParamKeys.fileTypeParam, fileType);
        paramMap.put(ParamKeys.pageParam, String.valueOf(page));
        paramMap.put(ParamKeys.perPageParam, per_page + "");
        paramMap.put(ParamKeys.keyParam, key);
        paramMap.put(ParamKeys.thumbnailFlagParam, "3");

        String listJson = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(folderPath, listJson, callback);
    }


    @Override
    public void moveToRecycleBin(String key, String path, JsonCallback callback) {
        // Path and key are put as given, even when null or empty.
        Map<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        paramMap.put(ParamKeys.pathParam, path);
        paramMap.put(ParamKeys.keyParam, key);

        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(moveToRecycleBinPath, json, callback);
    }

    @Override
    public void copyFile(String fileKey, String pathName, String parentFileKey, String parentPathName, JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        // The file's own path and key use the shared ParamKeys names, and the target folder goes
        // under newparentkey and newparentpath; all four are put unconditionally.
        paramMap.put(ParamKeys.pathParam, pathName);
        paramMap.put(ParamKeys.keyParam, fileKey);
        paramMap.put("newparentkey", parentFileKey);
        paramMap.put("newparentpath", parentPathName);
        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(copyFilePath, json, callback);
    }

    @Override
    public void getNoteFolder(String page, JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        // The page arrives as text; per_page is always AppConstants.successCodeText, whatever the
        // caller wants.
        paramMap.put("page", page);
        paramMap.put("per_page", AppConstants.successCodeText);
        String listJson = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(noteFolderPath, listJson, callback);
    }

    @Override
    public void getPhonebookUploadToken(String length, JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        // The caller's length goes under ParamKeys.tokenTimeParam, the same key getUploadToken
        // fills with a fixed literal.
        paramMap.put(ParamKeys.tokenTimeParam, length);

        String json = JsonUtils2.mapToJson(paramMap);
        //http提交过程
        HttpHelper.postJson(phonebookUploadTokenPath, json, callback);
    }

    @Override
    public void getPhonebookListsByType(String page, String type, JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        // The type argument serves as the page size: type "50" posts per_page "50", and a null or
        // empty type falls back to AppConstants.successCodeText.
        paramMap.put(ParamKeys.pageParam, page);if(TextUtils.isEmpty(type)){
            paramMap.put(ParamKeys.perPageParam, AppConstants.successCodeText);
        }else{
            paramMap.put(ParamKeys.perPageParam, type);
        }
        String listJson = JsonUtils2.mapToJson(paramMap);
        //http提交过程
        HttpHelper.postJson(phonebookLists, listJson, callback);
    }

    @Override
    public void uploadPhonebookFile(String fileList, String listState, String isFinish, JsonCallback callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        // The fileList text is sent under ParamKeys.keyParam; each of the three values is left out
        // when empty.
        putIfPresent(ParamKeys.keyParam, fileList, paramMap);
        putIfPresent(ParamKeys.listStateParam, listState, paramMap);

        //上传手机的事务是否上传成功
        putIfPresent(ParamKeys.isFinishParam, isFinish, paramMap);
        String phonebookUploadFileJson = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(phonebookUploadFilePath, phonebookUploadFileJson, callback);
    }


    @Override
    public void filenameSearch(String pathName, String keyname, String page, String traversal, JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        // per_page is put directly, so it is always sent; the caller's values are optional, and
        // the thumbnail flag is always "3".
        paramMap.put(ParamKeys.perPageParam, AppConstants.successCodeText);
        putIfPresent(ParamKeys.pathParam, pathName, paramMap);
        putIfPresent(ParamKeys.keyNameParam, keyname, paramMap);
        putIfPresent(ParamKeys.pageParam, page, paramMap);
        putIfPresent(ParamKeys.traversalParam, traversal, paramMap);
        //搜索所有文件类型
        putIfPresent(ParamKeys.fileTypeParam, "0", paramMap);
        putIfPresent(ParamKeys.thumbnailFlagParam, "3", paramMap);

        String filterJson = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(filenameSearchPath, filterJson, callback);
    }

    @Override
    public void fileSearch(String pathName, String fileKey, String fileType, String filter, String page, String traversal, JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        paramMap.put(ParamKeys.perPageParam, AppConstants.successCodeText);
        putIfPresent(ParamKeys.pathParam, pathName, paramMap);
        putIfPresent(ParamKeys.keyParam, fileKey, paramMap);
        putIfPresent(ParamKeys.pageParam, page, paramMap);
        putIfPresent(ParamKeys.sortByParam, filter, paramMap);
        putIfPresent(ParamKeys.traversalParam, traversal, paramMap);
        putIfPresent(ParamKeys.fileTypeParam, fileType, paramMap);
        putIfPresent(ParamKeys.thumbnailFlagParam, "3", paramMap);


        String filterJson = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(fileSearchPath, filterJson, callback);
    }

    @Override
    public void getBanner(Object tag, JsonCallback callback) {
        // The caller's tag goes to HttpHelper.getWithTag with an empty, raw-typed parameter map,
        // so no session token or other value is sent.
        HttpHelper.getWithTag(bannerPath, tag, new HashMap(), callback);
    }

    @Override
    public void deleteNote(String key, JsonCallback callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        // With an empty key only the session token is posted.
        putIfPresent(ParamKeys.keyParam, key, paramMap);

        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(deleteNotePath, json, callback);
    }

    @Override
    public void getAppVersion(JsonCallback callback) {
        Map<String, String> paramMap = new HashMap<>();

        addCommonParams(paramMap);
        // The type is fixed at "1"; postJsonWithBase receives UploadConfig.apiBaseUrl explicitly
        // along with appVersionPath.
        paramMap.put("type", "1");
        HttpHelper.postJsonWithBase(UploadConfig.apiBaseUrl, appVersionPath, JsonUtils2.mapToJson(paramMap), callback);
    }

    @Override
    public void findNode(String path, JsonCallback callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        putIfPresent(ParamKeys.pathParam, path, paramMap);

        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(findNodePath, json, callback);

    }

    @Override
    public void moveNodes(String srcDirKey, String destDirKey, String isWhiteList, ArrayList<MoveFileBean> fileBeanArrayList, JsonCallback callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        putIfPresent(ParamKeys.srcDirKeyParam, srcDirKey, paramMap);
        putIfPresent(ParamKeys.destDirKeyParam, destDirKey, paramMap);
        putIfPresent(ParamKeys.isWhiteListParam, isWhiteList, paramMap);

        Log.i("fcr","keyList::::"+fileBeanArrayList.size());
        JSONArray jsonArray=new JSONArray();

        try {
            // Each bean adds one object holding only its key: beans with keys a and b give
            // [{"key":"a"},{"key":"b"}].
            for (int i = 0; i <fileBeanArrayList.size() ; i++) {
                JSONObject jsonKeyFile=new JSONObject();

                jsonKeyFile.put("key",fileBeanArrayList.get(i).getKey());
                jsonArray.put(jsonKeyFile);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("fcr","jsonObject::::"+jsonArray.toString());

        // The map holds only strings, so the array goes in as its text; an empty list still yields
        // "[]", which is non-empty, so "Data" is always sent.
        putIfPresent("Data", jsonArray.toString(), paramMap);
        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(moveNodeBulkPath, json, callback);

    }

    @Override
    public void deleteNodes(String dirKey, String isWhiteList, ArrayList<MoveFileBean> fileBeanArrayList, JsonCallback callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        putIfPresent(ParamKeys.dirKeyParam, dirKey, paramMap);
        putIfPresent(ParamKeys.isWhiteListParam, isWhiteList, paramMap);

        JSONArray jsonArray=new JSONArray();

        try {
            for (int i = 0; i <fileBeanArrayList.size() ; i++) {
                JSONObject jsonKeyFile=new JSONObject();

                jsonKeyFile.put("key",fileBeanArrayList.get(i).getKey());
                jsonArray.put(jsonKeyFile);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("fcr","jsonObject::::"+jsonArray.toString());

        putIfPresent("Data", jsonArray.toString(), paramMap);
        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(deleteNodeBulkPath, json, callback);

    }

    @Override
    public void getFolderStamp(String fileList, JsonCallback callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        // The interface calls this argument keyname; it is sent under ParamKeys.keyParam and
        // dropped when empty.
        putIfPresent(ParamKeys.keyParam, fileList, paramMap);
        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(folderStampPath, json, callback);
    }

    @Override
    public void createOrder(String type, String goodsId, JsonCallback callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        // The payment type and goods id become pay_type and goods_id, each omitted when empty.
        putIfPresent("pay_type", type, paramMap);
        putIfPresent("goods_id", goodsId, paramMap);
        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(vipOrderPath, json, callback);
    }

    @Override
    public void getVipPrivilegeList(JsonCallback callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        // The body is only the session token, as it is for getVipGoodsList below.
        addCommonParams(paramMap);
        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(vipPrivilegeListPath, json, callback);
    }

    @Override
    public void getVipGoodsList(JsonCallback callback) {
        HashMap<String, String> paramMap = new HashMap<>();

        addCommonParams(paramMap);
        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(vipGoodsListPath, json, callback);
    }

    @Override
    public void queryOrderInfo(String outTradeNo, JsonCallback callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        // The interface's tradeNumber argument is sent as out_trade_no.
        putIfPresent("out_trade_no", outTradeNo, paramMap);

        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(vipOrderQueryPath, json, callback);
    }

    @Override
    public void deletePhonebookFile(String filesList, JsonCallback callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);

        // The file list text goes under the literal key "key" and is omitted when empty.
        putIfPresent("key", filesList, paramMap);

        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(phonebookDeleteFilePath, json, callback);
    }

    @Override
    public void refreshToken(String refreshToken, JsonCallback callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        // No session token is added: the body holds only refreshToken, and it is an empty map when
        // that argument is null or empty.
        putIfPresent("refreshToken", refreshToken, paramMap);

        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(refreshTokenPath, json, callback);
    }

    @Override
    public void activate(JsonCallback callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        addCommonParams(paramMap);
        // registersrc is the same app id register attaches, and it is omitted when
        // UploadConfig.getAppId() is empty.
        putIfPresent("registersrc", UploadConfig.getAppId(), paramMap);
        String json = JsonUtils2.mapToJson(paramMap);
        HttpHelper.postJson(activatePath, json, callback);
    }

}
