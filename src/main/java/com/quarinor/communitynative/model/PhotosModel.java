package com.quarinor.communitynative.model;

/**
 * Uploaded photos result.
 */
public class PhotosModel {
}
