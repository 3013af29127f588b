/*
 * Wraps one file name as the image field; nothing here reads it back.
 */
package com.quarinor.zlapp.models.community;

public class PhotoModel {
    private String image;

    public PhotoModel(String fileName) {
        image = fileName;
    }

}
