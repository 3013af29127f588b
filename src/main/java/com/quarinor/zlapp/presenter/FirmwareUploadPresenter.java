/*
 * Uploads a firmware file to the router and reports the outcome through EventBus events rather
 * than a callback, so listeners must already be registered on the default bus. On success it posts
 * a progress event and hands off to FirmwareFlashPresenter.writeFlash. On any failure it posts a
 * CodeMessageEvent carrying either the router's error code and message or the network code.
 * Callers reach one shared instance through getInstance.
 */
package com.quarinor.zlapp.presenter;

import android.content.Context;

import com.quarinor.zlapp.events.CodeMessageEvent;
import com.quarinor.zlapp.events.ProgressMessageEvent;
import com.quarinor.zlapp.models.router.UploadFirmwareModel;
import com.quarinor.zlapp.net.FirmwareNet;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.UMengUtils;

import org.greenrobot.eventbus.EventBus;

/*
 * 上传固件
 * 
 */
public class FirmwareUploadPresenter {
    /**
     * Progress value posted once the upload has succeeded, just before flashing starts.
     */
    private static final int UPGRADE_PROGRESS = 30;
    private static final String TAG = "UploadFirmwarePresenter";
    private static FirmwareUploadPresenter instance = null;

    /**
     * Creates the shared instance lazily, taking the class lock only while it is still null.
     */
    public static FirmwareUploadPresenter getInstance() {
        if (instance == null) {
            synchronized (FirmwareUploadPresenter.class) {
                if (instance == null) {
                    instance = new FirmwareUploadPresenter();
                }
            }
        }
        return instance;
    }

    public void uploadFirmware(final Context context, String path) {
        UMengUtils.logEvent(context, "FIRMWARE_UPLOAD_START");
        // Clears the manual-check flag on the update checker before the upload begins.
        CheckFwUpdatePresenter.getInstance().setManualCheck(false);
        String url = UploadFirmwareModel.getUrl();
        FileLogger.verbose(TAG, "上传开始");
        FirmwareNet.uploadFirmware(url, path, new NetHelper.ResultCallback() {
            @Override
            public void onResult(int code, Object result) {
                if (code == NetHelper.NetCode_OK) {
                    UploadFirmwareModel.Response response = (UploadFirmwareModel.Response) result;
                    // A network success can still carry a router error code; only 0 goes on to
                    // flashing.
                    if (response.getErr_code() == 0) {
                        UMengUtils.logEvent(context, "FIRMWARE_UPLOAD_SUCCESS");
                        FileLogger.verbose(TAG, "上传成功");
                        EventBus.getDefault().post(new ProgressMessageEvent(UPGRADE_PROGRESS, "正在升级中..."));
                        FirmwareFlashPresenter.writeFlash(context);
                    } else {
                        UMengUtils.logEvent(context, "FIRMWARE_UPLOAD_FAIL");
                        EventBus.getDefault().post(new CodeMessageEvent(response.getErr_code(), response.getErr_msg()));
                        FileLogger.verbose(TAG, "上传失败，" + "错误号 = " + response.getErr_msg());
                    }
                } else if (code == NetHelper.NetCode_Fail) {
                    UMengUtils.logEvent(context, "FIRMWARE_UPLOAD_FAIL");
                    EventBus.getDefault().post(new CodeMessageEvent(code, "请求失败"));
                    FileLogger.verbose(TAG, "上传失败" + "error = " + code);
                } else {
                    // Any code other than NetCode_OK or NetCode_Fail is posted with the timeout
                    // message.
                    UMengUtils.logEvent(context, "FIRMWARE_UPLOAD_FAIL");
                    EventBus.getDefault().post(new CodeMessageEvent(code, "请求超时"));
                    FileLogger.verbose(TAG, "上传失败" + "error = " + code);
                }
            }
        });
    }
}
