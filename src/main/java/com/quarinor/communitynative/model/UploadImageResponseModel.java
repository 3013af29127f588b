/*
 * Holds one private path string, and the class gives no accessor for it.
 */
package com.quarinor.communitynative.model;

/**
 * 上传图片返回对象
 */

public class UploadImageResponseModel {
    private String path;
}
