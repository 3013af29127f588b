/*
 * Drives the community user-center screen. Each public method starts one network request through
 * the net managers, and its callback makes at most one success or failure call on the listener
 * held in mCommunityUserCenterListener. A null result object is treated as having no connection
 * and is reported with the shared no-internet string. A non-null result with a non-OK code carries
 * the server message instead. Fetching the current user also stores the id, name and admin flag
 * through CookieUtils, and a completed avatar upload clears the local avatar folder and saves the
 * new filename. The listener may be null, and every callback checks it before use.
 */
package com.quarinor.communitynative.presenters;

import android.os.Environment;
import android.text.TextUtils;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.AvatarUpload;
import com.quarinor.communitynative.model.CommunityUserInfoModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.CommunityUserCenterNetManager;
import com.quarinor.communitynative.net.MainSearchNetManager;
import com.quarinor.communitynative.presenters.interfaces.CommunityUserCenterListener;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.SDCardUtil;

import java.io.File;
import java.util.Map;

public class CommunityUserCenterPresenter {
    /**
     * Public and checked for null in every callback, so a caller can detach the view by setting it
     * to null while requests are still in flight.
     */
    public CommunityUserCenterListener mCommunityUserCenterListener;
    /**
     * Folder on external storage that caches avatar images locally. It is built once when the
     * class loads, and uploadAvatar deletes it whenever the server answers an upload, whatever the
     * answer contains.
     */
    private static  final String AVATAR_LOCAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "ZLApp" + File.separator + "Avatar" + File.separator;

    public CommunityUserCenterPresenter(CommunityUserCenterListener communityUserCenterListener) {
        mCommunityUserCenterListener = communityUserCenterListener;
    }

    /**
     * Loads the signed-in user's profile. On success, the id, user name and admin flag are written
     * through CookieUtils before getDataOk runs, so the listener is called after the cached values
     * have been updated.
     */
    public void getCurrentUserInfo() {
        CommunityUserCenterNetManager.getCurrentUserInfo(new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int errorCode, Object data) {
                // A null payload is taken as a network failure whatever errorCode says. A non-null
                // payload is cast to CommunityUserInfoModel on both the OK and the error path, so
                // the net manager must return that type for errors too.
                if (data != null) {
                    if (errorCode == BaseNetManager.NetCode_OK) {
                        CommunityUserInfoModel communityUserInfoModel = (CommunityUserInfoModel) data;
                        CookieUtils.getInstance().saveCommunityUserId(communityUserInfoModel.getId());
                        CookieUtils.getInstance().setCommunityUserName(communityUserInfoModel.getUserName());
                        CookieUtils.getInstance().setCommunityIsAdmin(communityUserInfoModel.getAdmin());
                        if (mCommunityUserCenterListener != null) {
                            mCommunityUserCenterListener.getDataOk(communityUserInfoModel);
                        }
                    } else {
                        CommunityUserInfoModel communityUserInfoModel = (CommunityUserInfoModel) data;
                        // Comparing on the constant side keeps a null message from throwing. When
                        // the message matches this fixed text exactly, the cached community user
                        // name is cleared before the failure is reported; any other message leaves
                        // the cache alone.
                        if ("请先关联社区账号".equals(communityUserInfoModel.getMsg())) {
                            CookieUtils.getInstance().clearCommunityUserName();
                        }
                        if (mCommunityUserCenterListener != null) {
                            mCommunityUserCenterListener.getDataFail(communityUserInfoModel.getMsg());
                        }
                    }
                } else {
                    if (mCommunityUserCenterListener != null) {
                        mCommunityUserCenterListener.getDataFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    /**
     * Loads another user's profile by id, with the same null, OK and error branching as
     * getCurrentUserInfo. Nothing is written to CookieUtils, so viewing someone else never
     * overwrites the signed-in user's stored details.
     */
    public void getOtherUserInfo(final int id) {
        CommunityUserCenterNetManager.getOterUserInfo(id, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int errorCode, Object data) {
                if (data != null) {
                    if (errorCode == BaseNetManager.NetCode_OK) {
                        CommunityUserInfoModel communityUserInfoModel = (CommunityUserInfoModel) data;
                        if (mCommunityUserCenterListener != null) {
                            mCommunityUserCenterListener.getDataOk(communityUserInfoModel);
                        }
                    } else {
                        CommunityUserInfoModel communityUserInfoModel = (CommunityUserInfoModel) data;
                        if (mCommunityUserCenterListener != null) {
                            mCommunityUserCenterListener.getDataFail(communityUserInfoModel.getMsg());
                        }
                    }
                } else {
                    if (mCommunityUserCenterListener != null) {
                        mCommunityUserCenterListener.getDataFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    /**
     * Sends a follow request to FOLLOW_USER with the id appended; for example, userId 42 gives
     * FOLLOW_USER + "42". Both success and error payloads are read as string maps: the "followed"
     * entry goes to followUserOk and the "msg" entry to followUserFail, and a missing key arrives
     * as null.
     */
    public void follow(int userId) {
        MainSearchNetManager.followUser(URIConsts.FOLLOW_USER + userId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int errorCode, Object data) {
                if (data != null) {
                    if (errorCode == BaseNetManager.NetCode_OK) {
                        Map<String, String> map = (Map<String, String>) data;
                        if (mCommunityUserCenterListener != null) {
                            mCommunityUserCenterListener.followUserOk(map.get("followed"));
                        }
                    } else {
                        Map<String, String> map = (Map<String, String>) data;
                        if (mCommunityUserCenterListener != null) {
                            mCommunityUserCenterListener.followUserFail(map.get("msg"));
                        }
                    }
                } else {
                    if (mCommunityUserCenterListener != null) {
                        mCommunityUserCenterListener.followUserFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    /**
     * Uploads the file at filePath together with the current access token. Once the request
     * completes, success is decided by the response body rather than by the transport: a null or
     * empty msg means the upload worked.
     */
    public void uploadAvatar(String filePath) {
        File file = new File(filePath);
        CommunityUserCenterNetManager.uploadAvatar(file, CookieUtils.getInstance().getAccessToken(),
                new CommunityUserCenterNetManager.RequestCallback() {

                    @Override
                    public void onRequestOK(Object result) {
                        AvatarUpload.Response response = (AvatarUpload.Response) result;

                        // The cached avatar folder is removed as soon as any reply arrives, before
                        // the response is inspected, so even a rejected or null response clears
                        // the old local copy.
                        File avatarFile = new File(AVATAR_LOCAL_PATH);
                        if (avatarFile.exists()) {
                            SDCardUtil.deleteFiles(avatarFile);//清理本地头像缓存
                        }
                        if (response != null) {
                            String msg = response.getMsg();
                            // TextUtils.isEmpty treats null and "" alike, so a response without a
                            // message counts as success and its filename is passed on.
                            if (TextUtils.isEmpty(msg)) {
                                //上传成功
                                String filename = response.getFilename();
                                // The listener gets the new filename before setAvatarDownloadInfo
                                // persists it just below.
                                if (mCommunityUserCenterListener != null) {
                                    mCommunityUserCenterListener.uploadAvatarOk(filename);
                                }
                                //保存下载的信息
                                CookieUtils.getInstance().setAvatarDownloadInfo(filename);
                            } else {
                                if (mCommunityUserCenterListener != null) {
                                    mCommunityUserCenterListener.uploadAvatarFail(String.valueOf(msg));
                                }
                            }
                        } else {
                            if (mCommunityUserCenterListener != null) {
                                // A null response to a completed request is reported with this
                                // fixed busy-service text, not the shared no-internet string.
                                mCommunityUserCenterListener.uploadAvatarFail("上传失败，服务繁忙");
                            }
                        }
                    }

                    @Override
                    public void onRequestFail(boolean isError) {
                        if (mCommunityUserCenterListener != null) {
                            mCommunityUserCenterListener.uploadAvatarFail(CommonUtils.getString(R.string.community_no_internet));
                        }
                    }
                });
    }
}
