package com.quarinor.phicloud.bean;

public class ImageOperateBean {
}
