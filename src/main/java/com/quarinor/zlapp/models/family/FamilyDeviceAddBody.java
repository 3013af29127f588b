package com.quarinor.zlapp.models.family;

import java.util.List;

/*
 *       {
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

public class FamilyDeviceAddBody {
    /**
     * The list is stored as given, not copied, so later changes by the caller show up here. The
     * header above shows the shape of one element.
     */
    private List<FamilyDevice> devicesList;

    /**
     * A null or empty list is kept with no check.
     */
    public FamilyDeviceAddBody(List<FamilyDevice> devicesList) {
        this.devicesList = devicesList;
    }
}
