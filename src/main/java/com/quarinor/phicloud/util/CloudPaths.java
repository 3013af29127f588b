/*
 * Stores and reads remote folder paths. Each getter and setter pair shares one key, the matching
 * AppConstants path string, and a getter returns "" until its setter has run. createKeyBeanForFile
 * picks one of the four per-type WECHAT_* folders by file extension and pairs the stored value
 * with its key. UserSession.clearUser resets several of these entries by calling the setters with
 * empty strings.
 */
package com.quarinor.phicloud.util;

import com.quarinor.phicloud.bean.KeyBean;

public class CloudPaths {

    /**
     * The key is the constant "root/file"; the returned value is whatever setRootFilePath last
     * stored, which can differ from that text.
     */
    public static String getRootFilePath() {
        return PrefsHelper.getString(AppConstants.ROOT_FILE_PATH, "");
    }

    public static void setRootFilePath(String rootFilePath) {
        PrefsHelper.putString(AppConstants.ROOT_FILE_PATH, rootFilePath);
    }

    public static String getAlbumImagePath() {
        return PrefsHelper.getString(AppConstants.ALBUM_IMAGE_PATH, "");
    }

    public static void setAlbumImagePath(String albumImagePath) {
        PrefsHelper.putString(AppConstants.ALBUM_IMAGE_PATH, albumImagePath);
    }

    public static String getAlbumVideoPath() {
        return PrefsHelper.getString(AppConstants.ALBUM_VIDEO_PATH, "");
    }

    public static void setAlbumVideoPath(String albumVideoPath) {
        PrefsHelper.putString(AppConstants.ALBUM_VIDEO_PATH, albumVideoPath);
    }

    public static String getWechatPath() {
        return PrefsHelper.getString(AppConstants.WECHAT_PATH, "");
    }

    public static void setWechatPath(String wxPath) {
        PrefsHelper.putString(AppConstants.WECHAT_PATH, wxPath);
    }

    public static String getContactsPath() {
        return PrefsHelper.getString(AppConstants.CONTACTS_PATH, "");
    }

    public static void setContactsPath(String contactsPath) {
        PrefsHelper.putString(AppConstants.CONTACTS_PATH, contactsPath);
    }

    public static String getRecyclePath() {
        return PrefsHelper.getString(AppConstants.RECYCLE_PATH, "");
    }

    public static void setRecyclePath(String recyclePath) {
        PrefsHelper.putString(AppConstants.RECYCLE_PATH, recyclePath);
    }

    public static void setNotesPath(String notesPath) {
        PrefsHelper.putString(AppConstants.NOTES_PATH, notesPath);
    }

    public static String getNotesPath() {
        return PrefsHelper.getString(AppConstants.NOTES_PATH, "");
    }

    public static String getWechatNotePath() {
        return PrefsHelper.getString(AppConstants.WECHAT_NOTE_PATH, "");
    }

    public static void setWechatNotePath(String wxNotePath) {
        PrefsHelper.putString(AppConstants.WECHAT_NOTE_PATH, wxNotePath);
    }

    public static String getAlbumPath() {
        return PrefsHelper.getString(AppConstants.ALBUM_PATH, "");
    }

    public static void setAlbumPath(String albumPath) {
        PrefsHelper.putString(AppConstants.ALBUM_PATH, albumPath);
    }

    public static String getWechatImagePath() {
        return PrefsHelper.getString(AppConstants.WECHAT_IMAGE_PATH, "");
    }

    public static void setWechatImagePath(String wxImagePath) {
        PrefsHelper.putString(AppConstants.WECHAT_IMAGE_PATH, wxImagePath);
    }

    public static String getWechatVoicePath() {
        return PrefsHelper.getString(AppConstants.WECHAT_VOICE_PATH, "");
    }

    public static void setWechatVoicePath(String wxVoicePath) {
        PrefsHelper.putString(AppConstants.WECHAT_VOICE_PATH, wxVoicePath);
    }

    public static String getWechatVideoPath() {
        return PrefsHelper.getString(AppConstants.WECHAT_VIDEO_PATH, "");
    }

    public static void setWechatVideoPath(String wxVideoPath) {
        PrefsHelper.putString(AppConstants.WECHAT_VIDEO_PATH, wxVideoPath);
    }

    public static String getWechatFilePath() {
        return PrefsHelper.getString(AppConstants.WECHAT_FILE_PATH, "");
    }

    public static void setWechatFilePath(String wxFilePath) {
        PrefsHelper.putString(AppConstants.WECHAT_FILE_PATH, wxFilePath);
    }

    /**
     * The key includes the device model appended at class load, so a value stored under one model
     * is not found under a different model string.
     */
    public static String getImageBackupPath() {
        return PrefsHelper.getString(AppConstants.ALBUM_IMAGE_BACKUP_PATH, "");
    }

    public static void setImageBackupPath(String imageBackupPath) {
        PrefsHelper.putString(AppConstants.ALBUM_IMAGE_BACKUP_PATH, imageBackupPath);
    }

    public static String getVideoBackupPath() {
        return PrefsHelper.getString(AppConstants.ALBUM_VIDEO_BACKUP_PATH, "");
    }

    public static void setVideoBackupPath(String videoBackupPath) {
        PrefsHelper.putString(AppConstants.ALBUM_VIDEO_BACKUP_PATH, videoBackupPath);
    }

    /**
     * Picks the stored folder and its key by extension. Matching is case-sensitive and uses only
     * the text after the last dot, so "a.JPG" and "b.tar.gz" go to the file folder. A null name
     * throws.
     */
    public static KeyBean createKeyBeanForFile(String fileName) {
        KeyBean keyBean;

        // A name without an extension falls through to the default (file) folder
        int dotIndex = fileName.lastIndexOf(".");
        // lastIndexOf keeps the dot, so the cases below include it. For example, "voice.amr" gives
        // dotIndex 5 and fileType ".amr", which selects the voice folder.
        String fileType = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        switch (fileType) {
            case ".jpg":
            case ".jpeg":
            case ".png":
            case ".bmp":
            case ".gif":
                // The first argument is the stored folder value, empty if never set; the second is
                // the constant used as its key.
                keyBean = new KeyBean(getWechatImagePath(), AppConstants.WECHAT_IMAGE_PATH);
                break;
            case ".amr":
                keyBean = new KeyBean(getWechatVoicePath(), AppConstants.WECHAT_VOICE_PATH);
                break;
            case ".mp4":
            case ".m3u8":
                keyBean = new KeyBean(getWechatVideoPath(), AppConstants.WECHAT_VIDEO_PATH);
                break;
            // ".txt" shares the default branch, so text files and unknown extensions get the same
            // file folder.
            case ".txt":
            default:
                keyBean = new KeyBean(getWechatFilePath(), AppConstants.WECHAT_FILE_PATH);
                break;
        }
        return keyBean;
    }
}
