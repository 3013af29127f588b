package com.quarinor.communitynative.views.editor;

/**
 * The editor asks its screen to show or hide the face panel and the face/photo tool bar.
 */
public interface FaceAndPhotoStatusListener {
    void showFaceView();

    void hideFaceView();

    void showFaceAndPhotoLayout();

    void hideFaceAndPhotoLayout();
}
