/*
 * Callback that receives the bracketed text code of a tapped face.
 */
package com.quarinor.communitynative.views.faceview;

public interface InsertFaceListener {
    void insertFace(String text);
}
