/*
 * Stores the app's preference key names and default storage folders as mutable static strings, and
 * offers a getter and setter for each setting. The getters and setters pass through PrefsHelper,
 * so every value sits in one shared preferences file. After login, initUserKeys rebuilds most key
 * names with a per-user prefix taken from UserSession's uid, so each account reads and writes its
 * own copies of the settings. SessionHelper.startSession makes that call once the uid is known.
 * Any read made before then uses the bare, unprefixed names.
 */
package com.quarinor.phicloud.util;

import android.os.Environment;

public class AppSettings {

    /**
     * These key fields are not final. They hold bare names until initUserKeys replaces them, so a
     * getter's result depends on whether that call has happened yet.
     */
    public static String downloadPathKey = "download_path";
    public static String voiceReminderKey = "voice_reminder";
    public static String msgReminderKey = "msg_reminder";
    public static String vibrationReminderKey = "vibration_reminder";
    public static String mobileFlowKey = "mobile_flow";

    public static String autoBackupPhotoKey = "auto_backup_photo";
    public static String autoBackupVideoKey = "auto_backup_video";
    //flag only backup in wifi mode,
    //all data lost will switch to state that only backup in wifi mode after reinstall app
    public static String backupOnlyInWifiKey = "backup_only_in_wifi";
    //flag backup is auto paused while power charging
    public static String autoPauseBackupByChargeKey = "auto_pause_backup_by_charge";

    /**
     * Quota values are stored and returned as strings, not numbers. An unset quota reads as "0".
     */
    public static String quotaTotalKey = "quota_total";
    public static String quotaUsedKey = "quota_used";

    public static String autoWxPhotoKey = "auto_wx_photo";
    public static String autoWxVideoKey = "auto_wx_video";
    public static String autoWxFileKey = "auto_wx_file";
    public static String wxBackupOnlyInWifiKey = "wx_backup_only_in_wifi";
    public static String wxBackupByChargeKey = "wx_backup_by_charge";


    //flag to skip the pv guide
    public static String skipPvGuideKey = "is_skip_pv_guide";
    //key for save serial of box
    public static String serialKey = "serial";

    //default download directory
    public static String downloadDirectory = Environment.getExternalStorageDirectory() + "/PhiBox/download/";
    /**
     * Both folders are built once, when the class is initialized, from the external storage root.
     * initUserKeys leaves them alone, so every user on the device shares them.
     */
    public static String avatarDirectory = Environment.getExternalStorageDirectory() + "/PhiBox/avatar/";
    public static String glideCacheDirectory = Environment.getExternalStorageDirectory() + "/PhiBox/GlideCache/";
    //path for backup cloud sms to local directory
    public static String smsVcfPath = avatarDirectory + "sms.vcf";

    //per-user prefix for preference keys
    public static String keyPrefix;
    //flag has image data transfer between cloud and pv
    public static String transferImgKey = "transfer_img";

    /**
     * initUserKeys never rewrites this key, so the token stamp stays under the bare name whichever
     * user is signed in.
     */
    public static String tokenStampKey = "token_stamp";

    public static String firstLoginOnKey = "is_first_login_on";
    //flag first photo pick
    public static String firstPhotoPickKey = "is_first_photo_pick";
    //flag first video pick
    public static String firstVideoPickKey = "is_first_video_pick";

    /**
     * Rebuilds the key names for the current uid. Call it before any per-user setting is read;
     * otherwise reads go to the unprefixed names.
     */
    public static void initUserKeys() {
        String userName = UserSession.getUidText();
        // Example: a uid text of "42" gives the prefix "42_", so the download path key becomes
        // "42_download_path".
        keyPrefix = userName + "_";
        // Each key is rebuilt from a literal suffix, not from the field's current value. Calling
        // this again for another user swaps the prefix rather than stacking it into "42_42_...".
        downloadPathKey = keyPrefix + "download_path";
        voiceReminderKey = keyPrefix + "voice_reminder";
        msgReminderKey = keyPrefix + "msg_reminder";
        vibrationReminderKey = keyPrefix + "vibration_reminder";
        mobileFlowKey = keyPrefix + "mobile_flow";
        autoBackupPhotoKey = keyPrefix + "auto_backup_photo";
        autoBackupVideoKey = keyPrefix + "auto_backup_video";
        backupOnlyInWifiKey = keyPrefix + "backup_only_in_wifi";
        autoPauseBackupByChargeKey = keyPrefix + "auto_pause_backup_by_charge";
        quotaTotalKey = keyPrefix + "quota_total";
        quotaUsedKey = keyPrefix + "quota_used";
        autoWxPhotoKey = keyPrefix + "auto_wx_photo";
        autoWxVideoKey = keyPrefix + "auto_wx_video";
        autoWxFileKey = keyPrefix + "auto_wx_file";
        wxBackupOnlyInWifiKey = keyPrefix + "wx_backup_only_in_wifi";
        wxBackupByChargeKey = keyPrefix + "wx_backup_by_charge";
        skipPvGuideKey = keyPrefix + "is_skip_pv_guide";
        serialKey = keyPrefix + "serial";
        transferImgKey = keyPrefix + "transfer_img";
        firstLoginOnKey = keyPrefix + "is_first_login_on";
        firstPhotoPickKey = keyPrefix + "is_first_photo_pick";
        firstVideoPickKey = keyPrefix + "is_first_video_pick";

        // Four key names owned by AppConstants are also rewritten, so backup folder paths and
        // backup counts are kept per user too.
        AppConstants.backupImageFolderKey = keyPrefix + "backup_image_folder_path";
        AppConstants.backupVideoFolderKey = keyPrefix + "backup_video_folder_path";
        AppConstants.backupImageCountKey = keyPrefix + "backup_image_count";
        AppConstants.backupVideoCountKey = keyPrefix + "backup_video_count";
    }


    public static String getDownloadPath() {
        // When no path has been stored under the current key, this returns the shared
        // downloadDirectory.
        return PrefsHelper.getString(downloadPathKey, downloadDirectory);
    }

    public static void setDownloadPath(String path) {
        PrefsHelper.putString(downloadPathKey, path);
    }

    public static boolean isMsgReminder() {
        return PrefsHelper.getBoolean(msgReminderKey, false);
    }

    public static void setMsgReminder(boolean flag) {
        PrefsHelper.putBoolean(msgReminderKey, flag);
    }

    public static boolean isVoiceReminder() {
        return PrefsHelper.getBoolean(voiceReminderKey, false);
    }

    public static void setVoiceReminder(boolean flag) {
        PrefsHelper.putBoolean(voiceReminderKey, flag);
    }

    public static boolean isVibrationReminder() {
        return PrefsHelper.getBoolean(vibrationReminderKey, false);
    }

    public static void setVibrationReminder(boolean flag) {
        PrefsHelper.putBoolean(vibrationReminderKey, flag);
    }

    public static boolean isMobileFlow() {
        // Defaults to true, so mobile data use is allowed until a value of false is stored.
        return PrefsHelper.getBoolean(mobileFlowKey, true);
    }

    public static void setMobileFlow(boolean flag) {
        PrefsHelper.putBoolean(mobileFlowKey, flag);
    }

    public static boolean isAutoBackupPhoto() {
        return PrefsHelper.getBoolean(autoBackupPhotoKey, false);
    }

    public static void setAutoBackupPhoto(boolean flag) {
        PrefsHelper.putBoolean(autoBackupPhotoKey, flag);
    }

    public static boolean isAutoBackupVideo() {
        return PrefsHelper.getBoolean(autoBackupVideoKey, false);
    }

    public static void setAutoBackupVideo(boolean flag) {
        PrefsHelper.putBoolean(autoBackupVideoKey, flag);
    }

    public static boolean isBackupOnlyInWifi() {
        // Defaults to true. A user whose prefixed key has never been written therefore starts in
        // Wi-Fi-only mode.
        return PrefsHelper.getBoolean(backupOnlyInWifiKey, true);
    }

    public static void setBackupOnlyInWifi(boolean flag) {
        PrefsHelper.putBoolean(backupOnlyInWifiKey, flag);
    }

    public static boolean isAutoPauseBackupByCharge() {
        return PrefsHelper.getBoolean(autoPauseBackupByChargeKey, false);
    }

    public static void setAutoPauseBackupByCharge(boolean flag) {
        PrefsHelper.putBoolean(autoPauseBackupByChargeKey, flag);
    }

    public static String getQuotaTotal() {
        return PrefsHelper.getString(quotaTotalKey, "0");
    }

    public static void setQuotaTotal(String quota) {
        PrefsHelper.putString(quotaTotalKey, quota);
    }

    public static String getQuotaUsed() {
        return PrefsHelper.getString(quotaUsedKey, "0");
    }

    public static void setQuotaUsed(String quota) {
        PrefsHelper.putString(quotaUsedKey, quota);
    }

    public static boolean isAutoWxPhoto() {
        return PrefsHelper.getBoolean(autoWxPhotoKey, false);
    }

    public static void setAutoWxPhoto(boolean flag) {
        PrefsHelper.putBoolean(autoWxPhotoKey, flag);
    }

    public static boolean isAutoWxVideo() {
        return PrefsHelper.getBoolean(autoWxVideoKey, false);
    }

    public static void setAutoWxVideo(boolean flag) {
        PrefsHelper.putBoolean(autoWxVideoKey, flag);
    }

    public static boolean isAutoWxFile() {
        return PrefsHelper.getBoolean(autoWxFileKey, false);
    }

    public static void setAutoWxFile(boolean flag) {
        PrefsHelper.putBoolean(autoWxFileKey, flag);
    }

    public static boolean isWxBackupOnlyInWifi() {
        // Defaults to true, the same as the main backup Wi-Fi flag.
        return PrefsHelper.getBoolean(wxBackupOnlyInWifiKey, true);
    }

    public static void setWxBackupOnlyInWifi(boolean flag) {
        PrefsHelper.putBoolean(wxBackupOnlyInWifiKey, flag);
    }

    public static boolean isWxBackupByCharge() {
        return PrefsHelper.getBoolean(wxBackupByChargeKey, false);
    }

    public static void setWxBackupByCharge(boolean flag) {
        PrefsHelper.putBoolean(wxBackupByChargeKey, flag);
    }

    public static void setSkipPvGuide(boolean flag) {
        PrefsHelper.putBoolean(skipPvGuideKey, flag);
    }

    public static boolean isSkipPvGuide() {
        return PrefsHelper.getBoolean(skipPvGuideKey, false);
    }

    public static void setSerial(int serial) {
        PrefsHelper.putInt(serialKey, serial);
    }

    public static int getSerial() {
        // Returns 0 when no serial has been stored for the current key.
        return PrefsHelper.getInt(serialKey, 0);
    }

    public static boolean isTransferImg() {
        return PrefsHelper.getBoolean(transferImgKey, false);
    }

    public static void setTransferImg(boolean transferImg) {
        PrefsHelper.putBoolean(transferImgKey, transferImg);
    }

    public static long getTokenStamp() {
        // Returns 0 until a stamp has been stored.
        return PrefsHelper.getLong(tokenStampKey, 0);
    }

    public static void setTokenStamp(long tokenStamp) {
        PrefsHelper.putLong(tokenStampKey, tokenStamp);
    }

    public static boolean isFirstLoginOn() {
        // The three "first" flags default to true, so each reports true until its setter stores
        // false.
        return PrefsHelper.getBoolean(firstLoginOnKey, true);
    }

    public static void setFirstLoginOn(boolean firstLoginOn) {
        PrefsHelper.putBoolean(firstLoginOnKey, firstLoginOn);
    }

    public static boolean isFirstPhotoPick() {
        return PrefsHelper.getBoolean(firstPhotoPickKey, true);
    }

    public static void setFirstPhotoPick(boolean firstPhotoPick) {
        PrefsHelper.putBoolean(firstPhotoPickKey, firstPhotoPick);
    }

    public static boolean isFirstVideoPick() {
        return PrefsHelper.getBoolean(firstVideoPickKey, true);
    }

    public static void setFirstVideoPick(boolean firstVideoPick) {
        PrefsHelper.putBoolean(firstVideoPickKey, firstVideoPick);
    }
}
