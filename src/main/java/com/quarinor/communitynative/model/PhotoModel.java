/*
 * Wraps a single image string that is set once through the constructor; no getter exposes it in
 * this class.
 */
package com.quarinor.communitynative.model;

/**
 * Uploaded photo result.
 */
public class PhotoModel {

    private String image;

    public PhotoModel(String image) {
        this.image = image;
    }

}
