package com.quarinor.communitynative.views.editor;

/**
 * Told by the editor whenever its content changes, so the screen can enable or grey out its send
 * button.
 */
public interface IUploadArticleListener {
    void changeUploadColor();
}
