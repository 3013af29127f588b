package com.quarinor.zlapp.presenter;

import android.content.Context;

import com.quarinor.zlapp.events.LabelCountEvent;
import com.quarinor.zlapp.events.TimestampEvent;
import com.quarinor.zlapp.models.router.WriteFlashModel;
import com.quarinor.zlapp.net.FirmwareNet;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.UMengUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 写 flash：固件上传成功后，让路由器把固件写入 flash 并重启。
 * The router answers with the seconds it needs before it is back; that wait goes out in ms as a
 * TimestampEvent, which starts the reconnect. A refusal goes out as a LabelCountEvent carrying the
 * router's error code, and a failed request with code -1.
 */
public class FirmwareFlashPresenter {
    private static final String TAG = "FirmwareFlashPresenter";

    public static void writeFlash(final Context context) {
        FileLogger.verbose(TAG, "写flash开始");
        FirmwareNet.requestWriteFlash(new NetHelper.ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
                WriteFlashModel.Response response = code == NetHelper.NetCode_OK ? (WriteFlashModel.Response) data : null;
                if (response != null && response.getErr_code() == 0) {
                    UMengUtils.logEvent(context, "FIRMWARE_WRITE_FLASH_SUCCESS");
                    EventBus.getDefault().post(new TimestampEvent(response.getWait_time() * 1000L));
                } else {
                    UMengUtils.logEvent(context, "FIRMWARE_WRITE_FLASH_FAIL");
                    EventBus.getDefault().post(new LabelCountEvent(
                            response == null ? -1 : response.getErr_code(),
                            response == null ? null : response.getErr_msg()));
                }
            }
        });
    }
}
