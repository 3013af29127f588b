/*
 * Defines a one-method callback that receives a ReplyImage through deleteImage.
 */
package com.quarinor.communitynative.views;

public interface IDeleteImage {
    void deleteImage(ReplyImage image);
}
