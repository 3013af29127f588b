package com.quarinor.zlapp.models.family;

import java.util.List;

/*
 * formList:
    {
        "id": "1",  //string  非必填
        "uid": "545454",  //string    必填，用户id
        "mac": "5678",  //string 非必填
        "deviceIdentity": "aes(123456)", //string 必填，设备唯一标识，aes加密，设备mac
        "deviceManufacturer": "aes(华为)", //string 非必填，aes加密，设备厂商
        "deviceName": "aes(华为1603)", //string 非必填，aes加密，设备网络名称
        "appDeviceName": "aes(Hauwei P8)", //string 非必填，aes加密，自定义设备名称
        "deviceType": "0", //int 非必填，0手机，1 平板 2 电脑 3 路由器 4摄像机 5 电视
        "downSpeedLimit": "13",    //非必填，下载限速值 bit
        "upSpeedLimit": "22", //非必填， 上传限速值 bit
        "deviceConnectType": "2", //非必填 0 有线 2无线
        "deviceIp": "23",    //非必填
    }
 */

public class FamilyDeviceUpdateBody {
    /**
     * Same shape as FamilyDeviceAddBody. The list is stored as given, not copied, and null or
     * empty is not checked.
     */
    public FamilyDeviceUpdateBody(List<FamilyDevice> devicesList) {
        this.devicesList = devicesList;
    }

    private List<FamilyDevice> devicesList;
}
