/*
 * Declares the client's server calls: relative endpoint paths grouped by feature (phonebook,
 * search, home page, VIP, account, storage, recycle bin, notes), two complete URLs, and one
 * asynchronous method per call. Every method returns void and takes a JsonCallback, which the
 * implementation hands to HttpHelper together with a path from this list. Interface fields are
 * implicitly public static final, so the implementation uses each path by its simple name. Each
 * path here is relative and carries no host; only agreementUrl and memberContentUrl are joined to
 * a base from UploadConfig.
 */
package com.quarinor.phicloud.api;

import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.UploadConfig;

import java.util.ArrayList;

/**
 * 接口服务类
 */
public interface ApiService {
    //======================== 路径相关 =======================//

    //联系人相关
    String phonebookLists = "phibox/phonebook/getLists";
    /**
     * uploadPhonebookFile posts here; deletePhonebookFile uses the next path, and
     * getPhonebookListsByType posts to phonebookLists.
     */
    String phonebookUploadFilePath = "phibox/phonebook/uploadFile";
    String phonebookDeleteFilePath = "phibox/phonebook/deleteFile";

    //云+手机
    String filenameSearchPath = "phibox/handlefile/filenameSearch";//手机文件文件名搜索
    /**
     * fileSearch posts here with a caller-chosen file type, while filenameSearch uses the path
     * above and always sends type "0".
     */
    String fileSearchPath = "phibox/myfiles/fileSearch";//手机所有文件搜索


    //首页
    String bannerPath = "public/advertise/getAd/banner";//banner地址
    String deleteNotePath = "phibox/handlefile/deleteNote";//备忘录便签
    /**
     * getAppVersion is the only call that names a base URL for its path, UploadConfig.apiBaseUrl.
     */
    String appVersionPath = "public/appVersion/version";//版本更新
    /**
     * findNode posts a path here with the session token; an empty path leaves only the token in
     * the body.
     */
    String findNodePath = "phibox/myfiles/findNode";//根据路径查key
    /**
     * moveNodes and deleteNodes post to these two paths, each with a JSON array of file keys under
     * the "Data" entry.
     */
    String moveNodeBulkPath = "phibox/myfiles/moveNodeBulk";//移动文件
    String deleteNodeBulkPath = "phibox/myfiles/deleteNodeBulk";//删除文件
    String folderStampPath = "phibox/myfiles/getFolderStamp";//图片抓拍

    //vip相关
    String vipOrderPath = "phibox/vip/order";//VIP时长支付
    String vipPrivilegeListPath = "phibox/vip/privilegelist";//VIP特权列表
    String vipGoodsListPath = "phibox/vip/goodslist";//vip时长列表
    /**
     * queryOrderInfo posts the trade number here as out_trade_no.
     */
    String vipOrderQueryPath = "phibox/vip/orderquery";//VIP支付成功后是否能升级

    //账号相关
    String refreshTokenPath = "phibox/service/refreshToken";
    /**
     * activate posts the session token and the app id from UploadConfig here.
     */
    String activatePath = "phibox/service/activate";
    /**
     * login posts mobile, password and a fixed devicetype here without any session token.
     */
    String loginPath = "phibox/service/login";
    String registerPath = "phibox/service/register";
    String verificationCodePath = "phibox/service/getVerificationCode";
    String forgetPasswordPath = "phibox/service/forgetPassword";
    String updateUserInfoPath = "phibox/service/updateUserInfo";
    String updateAvatarPath = "phibox/service/updateAvatar";

    //存储服务
    String uploadTokenPath = "phibox/handlefile/getUploadtoken";//存储服务-获取token
    /**
     * getUploadTokenExt sends a body built exactly as getUploadToken's, only to this path.
     */
    String uploadTokenExtPath = "phibox/handlefile/getUploadtokenExt";//存储服务-获取token
    /**
     * Shared by getFolder and getFolderPaged, which differ only in where the page size comes from.
     */
    String folderPath = "phibox/myfiles/getFolder";//存储服务-获取文件列表
    String newFolderPath = "phibox/myfiles/newFolder";//创建文件夹
    String changeFolderPath = "phibox/myfiles/changeFolder";//重命名文件夹
    String deleteFolderPath = "phibox/myfiles/deleteFolder";//删除文件夹
    String uploadFilePath = "phibox/handlefile/uploadFile";//文件存储
    String deleteFilePath = "phibox/handlefile/deleteFile";//删除文件
    String changeFilenamePath = "phibox/handlefile/changeFilename";//重命名文件
    String downloadAddressPath = "phibox/handlefile/getDownloadAddress";//文件下载

    //账号服务
    String logoutPath = "phibox/service/logout";
    String accountDetailsPath = "phibox/service/getAccountDetails";

    //回收站相关
    String baseDirInfoPath = "phibox/myfiles/getBaseDirInfo";//获取可用容量
    String moveToRecycleBinPath = "phibox/myfiles/moveToRecycleBin";
    String copyFilePath = "phibox/handlefile/copyFile";
    /**
     * recoverFromRecycle sends its third argument here under the name "override".
     */
    String recoverFromRecyclePath = "phibox/myfiles/recoverFromRecycle";
    String cleanRecycleBinPath = "phibox/myfiles/cleanRecycleBin";
    /**
     * getQuota posts only the session token here, just as getBaseDirInfo does to baseDirInfoPath.
     */
    String quotaPath = "phibox/wechat/getQuota";//获取已用空间

    //备忘录相关
    String noteFolderPath = "phibox/myfiles/getNoteFolder";//获取备忘录列表

    //联系人相关
    String phonebookUploadTokenPath = "phibox/phonebook/getUploadtoken";//先获取上传token

    /**
     * Unlike the relative paths above, these two are complete URLs, joined when the interface is
     * initialized: agreementUrl to UploadConfig.PHIBOX_BASE_URL and memberContentUrl to
     * UploadConfig.apiBaseUrl.
     */
    String agreementUrl = UploadConfig.PHIBOX_BASE_URL + "phibox/agreement";
    String memberContentUrl = UploadConfig.apiBaseUrl + "public/member/content";


    /**
     * The implementation takes the user id from UserSession and adds the session token itself, so
     * the caller passes only the callback.
     */
    void logout(JsonCallback callback);

    // 1.修改用户信息
    void updateUserInfo(UserBean user, JsonCallback callback);

    // 0.取得banner信息
    void getBanner(Object tag, JsonCallback callback);

    // 1.获取手机验证码
    void getVerificationCode(String mobile, JsonCallback callback);

    // 2.登录
    void login(String phone, String pwd, JsonCallback callback);

    // 3.忘记密码
    void forgetPassword(String phone, String pwd, String code, JsonCallback callback);

    // 获取文件列表（指定每页数量）
    void getFolderPaged(String key, String path, String sort, String fileType, int page, int per_page, JsonCallback callback);

    // 获取文件列表
    void getFolder(String key, String path, String filter, String fileType, int page, JsonCallback callback);

    // 修改文件/夹路径
    void changeFilename(String key, String path, String newPath, String parentKey, JsonCallback callback);

    // 4.注册
    void register(String phone, String pwd, String code, String nick, String gender, String birthday, JsonCallback callback);

    // 5.获取上传凭证
    void getUploadToken(String keyname, String length, String fileName, String fileType, String filePath, String cameraTime, String operType, int fromFlag, JsonCallback callback);

    // 6.文件上传
    void uploadFile(String path, String key, String fsize, String bucketName, String listState, String uploadToken, String operType, String cameraTime, String rootKey, JsonCallback callback);

    //移动文件接口
    void moveNodes(String keyList, String newParentKey, String isSpace, ArrayList<MoveFileBean> fileBeanArrayList, JsonCallback callback);

    //删除文件接口
    void deleteNodes(String parentKey, String isSpace, ArrayList<MoveFileBean> fileBeanArrayList, JsonCallback callback);

    //获取账户信息
    void getAccountDetails(JsonCallback callback);

    //修改头像
    void updateAvatar(String avatar, JsonCallback callback);

    //删除文件夹
    void deleteFolder(String pathName, String fileKey, JsonCallback callback);

    //文件或文件夹下载地址
    void getDownloadAddress(String key, String pathName, String fromValue, JsonCallback callback);

    //更换文件夹路径
    void changeFolder(String key, String path, String newPath, String parentKey, JsonCallback callback);

    //云＋手机搜索
    void fileSearch(String pathName, String fileKey, String fileType, String filter, String page, String traversal, JsonCallback callback);

    // 上传凭证获取,异步提交上传文件表单中获取
    void getUploadTokenExt(String keyname, String length, String fileName, String fileType, String filePath, String cameraTime, String operType, int fromFlag, JsonCallback callback);

    //获空间容量信息
    void getBaseDirInfo(JsonCallback callback);

    //清空回收站文件
    void cleanRecycleBin(String pathName, JsonCallback callback);

    //删除文件
    void deleteFile(String pathName, String fileKey, JsonCallback callback);

    //恢复云盘文件
    void recoverFromRecycle(String pathName, String fileKey, String recoverState, JsonCallback callback);

    //复制文件
    void copyFile(String fileKey, String pathName, String parentFileKey, String parentPathName, JsonCallback callback);

    //获取空间
    void getQuota(JsonCallback callback);

    //创建文件夹
    void newFolder(String fileKey, String pathName, JsonCallback callback);

    //上传手机联系人文件
    void uploadPhonebookFile(String fileList, String listState, String isFinish, JsonCallback callback);

    //手机文件文件名搜索
    void filenameSearch(String pathName, String keyname, String page, String traversal, JsonCallback callback);

    //获取备忘录
    void getNoteFolder(String page, JsonCallback callback);

    //版本更新
    void getAppVersion(JsonCallback callback);

    //先获取上传备份token
    void getPhonebookUploadToken(String length, JsonCallback callback);

    //移入回收站
    void moveToRecycleBin(String key, String path, JsonCallback callback);

    //删除备忘录
    void deleteNote(String key, JsonCallback callback);

    //获取phonebook列表 ext
    void getPhonebookListsByType(String page, String type, JsonCallback callback);

    //获取VIP特权列表
    void getVipPrivilegeList(JsonCallback callback);

    //vip时长列表
    void getVipGoodsList(JsonCallback callback);

    //VIP支付成功后是否能升级
    void queryOrderInfo(String tradeNumber, JsonCallback callback);

    //删除手机联系人
    void deletePhonebookFile(String filesList, JsonCallback callback);

    //根据路径查key
    void findNode(String path, JsonCallback callback);

    //图片抓拍
    void getFolderStamp(String keyname, JsonCallback callback);

    //调起VIP金额
    void createOrder(String type, String goodsId, JsonCallback callback);

    //refresh token
    void refreshToken(String refreshToken, JsonCallback callback);

    /**
     * Sends the session token and, when UploadConfig.getAppId() is non-empty, that id as
     * registersrc.
     */
    void activate(JsonCallback callback);

}
